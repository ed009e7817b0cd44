/*
 * Lists the kinds of messages a Message can carry, and Message.validate maps each one to the
 * payload class it requires, or to no payload.
 */
package com.ralnoro.ep.sascoder.rest.representations;

public enum MessageType {
    JobQueued,
    JobDispatched,
    JobCompleted,
    JobCanceled,
    ProcessFlowCompleted,
    ExecutionStatusUpdate,
    SubmitComplete,
    SubmitCancel,
    InteractiveSubmitComplete,
    SubmitException,
    LogChunk,
    LogEnd,
    SessionEnd,
    BatchJobQueued,
    BatchJobComplete,
    BatchJobFailed,
    BatchJobCancelled,
    ServerMessage
}
