/*
 * Declares the operations behind the submission REST endpoints: creating, closing and cancelling
 * submissions, fetching their outputs, reading or resetting sessions, and running and tracking
 * batch jobs. Most methods take the servlet request and response, and most are keyed either by a
 * session id (to create work) or by a submit id (to act on existing work). The batch listing and
 * status methods take a MessageService or a RestSession instead of servlet objects. Only
 * signatures are declared here, so the order of calls and any shared state are up to each
 * implementation.
 */
package com.ralnoro.ep.sascoder.service.submission;

import com.ralnoro.ep.sascoder.rest.representations.BatchJob;
import com.ralnoro.ep.sascoder.rest.representations.BatchJobStatus;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.Submission;
import com.ralnoro.ep.sascoder.session.MessageService;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface SubmissionProvider
{
   /**
    * createSubmit returns the Submission object, while the other create methods on session ids
    * return a String; each takes the SAS code as a string read from the POST body.
    */
   public Submission    createSubmit(String sessionId, HttpServletRequest nativeRequest, String sasCodeStringFromPost, HttpServletResponse response);
   /**
    * bAutoExecute is passed by the caller to choose between running the submission at once and
    * holding it.
    */
   public String        createSubmitAsync(String sessionId, HttpServletRequest nativeRequest, String sasCodeStringFromPost, HttpServletResponse response, boolean bAutoExecute);
   public void          augmentSubmitAsync(String submitId, HttpServletRequest nativeRequest, String label, HttpServletResponse response);
   public String        createStepSubmit(String sessionId, HttpServletRequest nativeRequest, String sasCodeStringFromPost, HttpServletResponse response) ;
   public String        createFlowSubmit(String sessionId, HttpServletRequest nativeRequest, String sasCodeStringFromPost, HttpServletResponse response);
   public String        writeFlowCode(String sessionId, HttpServletRequest nativeRequest, String sasCodeStringFromPost, HttpServletResponse response);
   /**
    * closeSubmit and getSubmission return the Submission; the cancel methods split cancellation
    * into plain, step and flow submissions, each keyed by submit id.
    */
   public Submission    closeSubmit(String submitId, HttpServletRequest nativeRequest, HttpServletResponse response);
   public Submission    getSubmission(String submitId, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception;
   public void          cancelSubmission(String submitId, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception;
   public void          cancelStepSubmission(String submitId, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception;
   public void          cancelFlow(String submitId, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception;
   /**
    * The output methods from getImage to getData return nothing, so in their signatures the
    * response is the only channel for what they produce; getImage also takes the image name within
    * the submission.
    */
   public void          getImage(String submitId, String imageName, HttpServletRequest request, HttpServletResponse response) throws Exception;
   public void          getCode(String submitId, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception;
   public void          getLog(String submitId, HttpServletRequest request, HttpServletResponse response) throws Exception;
   public void          getResults(String submitId, HttpServletRequest request, HttpServletResponse response) throws Exception;
   public void          resetLog(String submitId, HttpServletRequest request, HttpServletResponse response) throws Exception;
   public void          resetResults(String submitId, HttpServletRequest request, HttpServletResponse response) throws Exception;
   public void          getPDF(String submitId, HttpServletRequest request, HttpServletResponse response) throws Exception;
   public void          getRTF(String submitId, HttpServletRequest request, HttpServletResponse response) throws Exception;
   public void          getData(String submitId, HttpServletRequest request, HttpServletResponse response) throws Exception;
   /**
    * Both session methods return the RestSession for a session id; resetSession is the only one of
    * the two whose name implies a change of state.
    */
   public RestSession   getSession(String sessionId, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception;
   public RestSession   resetSession(String sessionId, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception;
   /**
    * batchSubmit takes the batch definition string and a map of request parameters besides the
    * servlet objects, and returns a String.
    */
   public String        batchSubmit(String batchString, Map<String, Object> requestParams, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception;
   /**
    * embedStatusCheckForallChildren is passed through to decide whether status is checked for
    * every child job in the returned list.
    */
   public Vector<BatchJob>    getBatchSubmissionList(String batchSubmitId, boolean embedStatusCheckForallChildren, MessageService msgService) throws Exception;
   public Vector<BatchJob> getSavedBatchSubmissionList(String batchSubmitId,
           String fileName,
           boolean embedStatusCheckForallChildren,
           MessageService msgService, RestSession restSession) throws Exception;
   public void          cancelBatchSubmission(String batchSubmitId, HttpServletRequest request, HttpServletResponse response) throws Exception;
   /**
    * cleanupStaleBatchAssets takes only the batch string, with no servlet objects and no throws
    * clause.
    */
   public void          cleanupStaleBatchAssets(String batchString);
   public BatchJob      checkBatchJobAssets(String jobId, String batchString, HttpServletRequest request, HttpServletResponse response) throws Exception;
   /**
    * Takes the status list and a list of batch jobs along with the session, and reports the
    * outcome as a boolean.
    */
   public boolean       updateBatchJobStatusAfterLogin(List<BatchJobStatus> batchJobStatuses, List<BatchJob> updatedBatchJobList, RestSession restSession) throws Exception;

}
