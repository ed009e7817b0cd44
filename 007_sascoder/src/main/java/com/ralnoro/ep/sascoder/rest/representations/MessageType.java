package com.ralnoro.ep.sascoder.rest.representations;

/**
 * Enumeration used by WebSockets to classify message content
 * to facilitate proper routing in the client.
 */
public enum MessageType
{
   JobQueued,
   JobDispatched,
   JobCompleted,
   JobCanceled,

   ProcessFlowCompleted,

   ExecutionStatusUpdate,

   SubmitComplete, //Used in 4gl only (Not 100% of the time) - Sent by application, see pm code (sasapq)
   SubmitCancel, //Used in 4gl only (Not 100% of the time) - Sent by application, see pm code (sasapq)
   /**
    * Added on every new interactive submission so queued messages can be filtered by submission.
    */
   InteractiveSubmitComplete, //Artificial; submission tab should add this everytime the user enters a new submission for an easy message we can append to queue to filter on later
   SubmitException,


   LogChunk, 
   LogEnd, //4gl specific, see sasapq log interface

   SessionEnd,

   BatchJobQueued,
   BatchJobComplete, 
   BatchJobFailed, 
   BatchJobCancelled, 
   BatchJobUnknown,
   
   ServerMessage,

}
