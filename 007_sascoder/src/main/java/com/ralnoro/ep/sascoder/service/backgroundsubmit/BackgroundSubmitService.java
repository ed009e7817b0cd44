/*
 * Drives background batch submission. createSession puts a key from Negotiation on the request and
 * logs on through the AuthenticationProvider. It returns the new session id. terminateSession logs
 * a session out. executeJob checks five request parameters for control characters, has
 * SubmissionProviderIntegrated build a BatchJob, copies it into a map and hands that map to
 * batchSubmit. The session methods report failure through their returned string, while the job
 * methods throw.
 */
package com.ralnoro.ep.sascoder.service.backgroundsubmit;

import com.ralnoro.ep.sascoder.rest.representations.BatchJob;
import com.ralnoro.ep.sascoder.rest.representations.LoginRequest;
import com.ralnoro.ep.sascoder.service.auth.AuthenticationProvider;
import com.ralnoro.ep.sascoder.service.submission.SubmissionProviderIntegrated;
import com.ralnoro.ep.sascoder.utilities.Negotiation;
import com.ralnoro.ep.sascoder.utilities.Result;
import com.ralnoro.ep.sascoder.utilities.Terms;
import com.ralnoro.ep.sascoder.webdms.service.sas.SasWorkspaceService;
import com.ralnoro.util.SasPasswordEncodingException;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class BackgroundSubmitService {
  /**
   * \PC matches any character outside the Unicode "Other" category, so the whole value must be
   * free of control, format, surrogate, private-use and unassigned characters. "out/a.sas" passes,
   * "a\nb" fails, and an empty string passes.
   */
  private static final Pattern noCtrlCharsPattern = Pattern.compile("^(\\PC)*$");

  @Autowired
  SasWorkspaceService sasWorkspaceService;

  /**
   * This field has no injection annotation and is null until setAuthProvider is called. A null
   * provider makes createSession and terminateSession end in their catch blocks.
   */
  AuthenticationProvider authProvider;
  
  /**
   * Created with the service instead of being injected, so every call on this service shares one
   * instance.
   */
  SubmissionProviderIntegrated submissionProviderIntegrated = new SubmissionProviderIntegrated();

  Logger logger = LogManager.getLogger(getClass());

  public String createSession(HttpServletRequest backgroundSubmitRequest,
                              LoginRequest loginRequest,
                              HttpServletResponse response) {
    // Any exception message is appended to this prefix. A message "bad password" gives "session
    // creation failed. bad password", and a null message gives "session creation failed. null".
    String returnMsg = "session creation failed. ";

    Negotiation n = Negotiation.getNegotiator();
    Terms t = n.mutate();

    // hand the negotiated key to the logon through the request
    backgroundSubmitRequest.setAttribute("key", t.getKey());

    try {
      Result authResult = authProvider.logon(backgroundSubmitRequest, loginRequest, response);
      // On success the caller gets only the session id. It can tell an id from a failure only by
      // the returned text.
      return authResult.getRestSession().getId();
      
    } catch (SasPasswordEncodingException e) {
      // Handled the same way as the generic catch below, apart from the log text.
      logger.debug("Unable to decode password.", e);
      returnMsg += e.getMessage();
    } catch (Exception e) {
      logger.debug("Unable to logon", e);
      returnMsg += e.getMessage();
    }
    
    return returnMsg;
    
  }

  public String terminateSession(String uuid,
                                 HttpServletRequest backgroundSubmitRequest,
                                 HttpServletResponse response) {
    // Built before logout runs and returned unchanged if logout completes normally.
    String returnMsg = "session with id" + uuid + " is terminated.";
    try {
      authProvider.logout(uuid, backgroundSubmitRequest);

    } catch (SasPasswordEncodingException e) {
      logger.debug("Unable to decode password.", e);
      // Replaces the whole message with no prefix, so the caller may get null back.
      returnMsg = e.getMessage();
    } catch (Exception e) {
      logger.debug("Unable to logout.", e);
      returnMsg = e.getMessage();
    }
    return returnMsg;
  }

  /**
   * Reads fileURI, outputLocation, logFileURI, htmlFileURI and outputChoice from the request and
   * rejects any value with control characters. The job is built only after all five pass. Its
   * eight fields are then copied into a map for batchSubmit.
   */
  public Map<String, Object> getBatchJobMap(HttpServletRequest nativeRequest, String uuid) {
    Map<String, Object> payload = new HashMap<String, Object>();
    try {
      String fileURI = nativeRequest.getParameter("fileURI");
      // A missing parameter gives null here, and Pattern.matcher(null) throws
      // NullPointerException, which the catch below turns into IllegalArgumentException.
      Matcher m = noCtrlCharsPattern.matcher(fileURI);
      if (!m.matches()) {
        throw new IllegalArgumentException("Invalid file uri");
      }

      String outputLocation = nativeRequest.getParameter("outputLocation");
      m = noCtrlCharsPattern.matcher(outputLocation);
      if (!m.matches()) {
        throw new IllegalArgumentException("Invalid output location");
      }     
      
      String logFileURI = nativeRequest.getParameter("logFileURI");
      m = noCtrlCharsPattern.matcher(logFileURI);
      if (!m.matches()) {
        throw new IllegalArgumentException("Invalid log file uri");
      }
      
      String htmlFileURI = nativeRequest.getParameter("htmlFileURI");
      m = noCtrlCharsPattern.matcher(htmlFileURI);
      if (!m.matches()) {
        throw new IllegalArgumentException("Invalid html file uri");
      }
      
      String outputChoice = nativeRequest.getParameter("outputChoice");
      m = noCtrlCharsPattern.matcher(outputChoice);
      if (!m.matches()) {
        throw new IllegalArgumentException("Invalid output choice");
      }     

      // Runs only if all five parameters pass the check; any failure is thrown to the caller.
      BatchJob newJob = submissionProviderIntegrated.getBatchJob(uuid, outputLocation, logFileURI, htmlFileURI, outputChoice, fileURI);
      payload.put("fileURI", newJob.getFileURI());
      payload.put("outputLocation", newJob.getOutputLocation());
      payload.put("fileType", newJob.getFileType());
      payload.put("htmlFileURI", newJob.getHtmlFileURI());
      payload.put("logFileURI", newJob.getLogFileURI());
      payload.put("fileName", newJob.getFileName());
      payload.put("outputChoice", newJob.getOutputChoice());
      payload.put("fileNameRoot", newJob.getFileNameRoot());
    } catch (Exception e) {
      logger.debug("Unable to build batch job.", e);
      // This also wraps the IllegalArgumentExceptions thrown above. For example, "Invalid file
      // uri" becomes the message of a new IllegalArgumentException whose cause is the original.
      throw new IllegalArgumentException(e.getMessage(), e);
    }
    // All eight keys are present when this returns.
    return payload;
  }

  public String executeJob(String uuid,
                           HttpServletRequest nativeRequest,
                           HttpServletResponse response) throws Exception {
    // An invalid or missing parameter throws here and never reaches batchSubmit.
    Map<String, Object> payload = getBatchJobMap(nativeRequest, uuid);
    // The uuid and request go to batchSubmit along with the map built from them.
    return submissionProviderIntegrated.batchSubmit(uuid, payload, nativeRequest, response);
  }
  

  public SasWorkspaceService getSasWorkspaceService() {
    return sasWorkspaceService;
  }

  public void setSasWorkspaceService(SasWorkspaceService sasWorkspaceService) {
    this.sasWorkspaceService = sasWorkspaceService;
  }

  public AuthenticationProvider getAuthProvider() {
    return authProvider;
  }

  public void setAuthProvider(AuthenticationProvider authProvider) {
    this.authProvider = authProvider;
  }

}
