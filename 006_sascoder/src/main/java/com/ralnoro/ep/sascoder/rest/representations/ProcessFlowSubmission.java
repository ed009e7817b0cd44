/*
 * Holds one process flow run: a display label, a freshly generated id, caller-supplied client
 * data, the array of Submission steps, the elapsed time and a status. The constructor fixes the
 * label, id, client data and submissions, and only elapsed and status change afterwards through
 * their setters.
 */
package com.ralnoro.ep.sascoder.rest.representations;

import com.ralnoro.ep.sascoder.utilities.GeneralUtilities;
import com.ralnoro.ep.sascoder.utilities.StringUtil;

/**
 * Entity to encapsulate a process flow submission, containing relevant user
 * inputs and unique server-generated information.
 *
 */
public class ProcessFlowSubmission {

   private final static String DefaultLabel = "Process Flow";

   private String _label;
   private String _uuid;
   private String _clientData;
   private Submission[] _submissions;
   private long _elapsed;
   private SubmissionStatus _status;

   public ProcessFlowSubmission(String label, String clientData, Submission[] submissions) {
      // Each new instance starts in INIT status and receives its own id, so two flows built from
      // the same inputs still differ by id.
      _status = SubmissionStatus.INIT;
      _uuid = GeneralUtilities.generateUuid();
      // A null or empty label falls back to the default, so an empty string becomes Process Flow.
      if (StringUtil.isNullOrEmpty(label)){
         _label = ProcessFlowSubmission.DefaultLabel;
      }
      else {
         _label = label;
      }
      _clientData = clientData;
      _submissions = submissions;
   }

   public String getLabel(){
      return _label;
   }

   public String getId(){
      return _uuid;
   }

   public String getClientData(){
      return _clientData;
   }

   public Submission[] getSubmissions(){
      return _submissions;
   }

   public long getElapsed() {
      return _elapsed;
   }

   public void setElapsed(long value) {
      _elapsed = value;
   }

   public SubmissionStatus getStatus()
   {
      return _status;
   }

   public void setStatus(SubmissionStatus status)
   {
      _status = status;
   }

}
