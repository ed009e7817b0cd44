/*
 * Runs one SAS code submission on its own thread. run binds the submission's remote session to the
 * thread through Util, sends the code to the provider's interactive or plain execute method with
 * the stream-log flag, and logs any exception, since nothing above run can catch it.
 */
package com.ralnoro.ep.sascoder.service.submission;

import com.ralnoro.ep.sascoder.rest.representations.Submission;
import com.ralnoro.ep.sascoder.utilities.Util;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class SubmissionThread extends Thread
{
   private static Logger _logger = LogManager.getLogger(SubmissionThread.class);

   private boolean interactive = false;
   private SubmissionProviderIntegrated provider = null;
   private Submission submission = null;
   private String sasCode = null;
   private Boolean streamLog = false;

   SubmissionThread(SubmissionProviderIntegrated provider, boolean interactive, Submission submission, String sasCode, boolean streamLog )
   {
      super("SubmissionThread");

      this.provider = provider;
      this.interactive = interactive;
      this.submission = submission;
      this.sasCode = sasCode;
      this.streamLog = streamLog;
   }

   public void run()
   {
      try
      {

          Util.setCurrentSession(this.submission.findSession().getRemoteSession());

          if (this.interactive )
             provider.executeInteractiveSubmit(this.submission, this.sasCode, streamLog);
          else
             provider.executeSubmit(this.submission, this.sasCode, streamLog);

      }
      catch(Exception e)
      {
           _logger.error("Exception executing submit.", e);
      } finally {
           // Clearing in finally unbinds the session even when the submit throws, so no session
           // stays attached to this thread.
           Util.clearCurrentSession();
      }
   }
}
