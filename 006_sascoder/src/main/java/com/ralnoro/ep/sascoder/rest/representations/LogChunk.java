package com.ralnoro.ep.sascoder.rest.representations;

/**
 * Entity to encapsulate a log chunk of a submission.
 *
 */
public class LogChunk 
{
   private String _submissionId;
   private String _chunk;
   /**
    * Immutable pair of a submission id and one piece of its log text.
    */
   public LogChunk(String submissionId, String chunk){_submissionId = submissionId; _chunk = chunk;}
   public String getSubmissionId(){ return _submissionId; }
   public String getChunk(){ return _chunk; }
}
