/*
 * Pairs a MessageType with a payload object and checks, as soon as it is built, that the payload
 * fits that type. The constructor stores both fields and then calls validate, which switches on
 * the type and delegates to one of two assertion helpers. Any mismatch surfaces as a checked
 * Exception from the constructor, so a Message that failed the check is never returned. Instances
 * have no setters and cannot change after construction.
 */
package com.ralnoro.ep.sascoder.rest.representations;

public class Message {

  private MessageType _messageType;
  private Object _payload;

  public Message(MessageType messageType, Object payload) throws Exception {
    _messageType = messageType;
    _payload = payload;
    // Validation must run after both fields are assigned, because the helpers read them.
    this.validate();
  }

  public MessageType getMessageType(){
    return _messageType;
  }

  public Object getPayload(){
    return _payload;
  }

  private void validate() throws Exception {

    // Every MessageType constant has its own case; the default branch fires only for a constant
    // added to the enum without a matching case here.
    switch (_messageType){
      case JobQueued:
        this.assertPayloadClass(Submission.class);
        break;
      case JobDispatched:
        this.assertPayloadClass(Submission.class);
        break;
      case JobCompleted:
        this.assertPayloadClass(Submission.class);
        break;
      case JobCanceled:
        this.assertPayloadClass(Submission.class);
        break;
      case ProcessFlowCompleted:
        this.assertPayloadClass(ProcessFlowSubmission.class);
        break;
      case ExecutionStatusUpdate:
        this.assertPayloadClass(ExecutionStatus.class);
        break;
      case SubmitComplete:
        this.assertPayloadClass(Submission.class);
        break;
      case SubmitCancel:
        this.assertPayloadClass(Submission.class);
        break;
      case InteractiveSubmitComplete:
        this.assertPayloadClass(Submission.class);
        break;
      case SubmitException:
        this.assertPayloadClass(Submission.class);
        break;
      case LogChunk:
        this.assertPayloadClass(LogChunk.class);
        break;
      case LogEnd:
        this.assertPayloadClass(LogChunk.class);
        break;
      // SessionEnd is the one type whose payload must be absent.
      case SessionEnd:
        this.assertPayloadNull();
        break;
      case BatchJobQueued:
        this.assertPayloadClass(BatchJob.class);
        break;
      case BatchJobComplete:
        this.assertPayloadClass(BatchJob.class);
        break;
      case BatchJobFailed:
        this.assertPayloadClass(BatchJob.class);
        break;
      case BatchJobCancelled:
        this.assertPayloadClass(BatchJob.class);
        break;
      case ServerMessage:
        this.assertPayloadClass(LogMessage.class);
        break;
      default:
        throw new Exception("Unexpected message type.");
    }
  }

  private void assertPayloadClass(Class<?> clazz) throws Exception {
    // The test is an exact class match, so a subclass of the expected class is rejected; for
    // example, a payload extending Submission fails for JobQueued.
    if (_payload.getClass() != clazz){
      throw new Exception("Unexpected payload type for message type.");
    }
  }

  private void assertPayloadNull() throws Exception {
    if (_payload != null){
      throw new Exception("Expected paylod to be null for message type.");
    }
  }

  @Override
  public String toString(){
    StringBuilder sb = new StringBuilder();
    sb.append("MessageType: ");
    sb.append(_messageType);
    sb.append(", Payload: ");
    // A null payload prints as the word null, for example "MessageType: SessionEnd, Payload:
    // null".
    if (null != _payload){
      sb.append(_payload.toString());
    }
    else {
      sb.append("null");
    }

    return sb.toString();

  }
}
