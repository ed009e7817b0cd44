package com.ralnoro.ep.sascoder.web;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnoro.ep.sascoder.rest.representations.GitAuthentication;
import com.ralnoro.ep.sascoder.rest.representations.GitRepository;
import com.ralnoro.ep.sascoder.rest.representations.GitSettings;
import com.ralnoro.ep.sascoder.rest.representations.QueryResults;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.service.git.GitService;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.GitUtilities;
import com.ralnoro.ep.sascoder.utilities.NLSUtils;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.utilities.SecureString;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.util.UriUtils;

/***
 * GitController - Provides REST services to support getting, adding and removing Git profiles and Git repositories
 * for a session.  Additionally, profiles and repositories can be associated.
 *
 */
@Controller
public class GitController implements ApplicationContextAware
{
	// regEx pattern that matches a String containing no control characters
	private final static Pattern noCtrlCharsPattern = Pattern.compile("^(\\PC)*$");

	/**
	 * Injected by Spring; every profile, settings and repository change goes through this service.
	 */
	@Autowired
	GitService gitService;

	/**
	 * Filled by setApplicationContext when Spring creates the bean.
	 */
	ApplicationContext appContext;

	/**
	 * Keyed by the runtime class, so a subclass logs under its own name.
	 */
	Logger logger = LogManager.getLogger(this.getClass());

	/**
	 * Used in consumes; Spring answers a request with any other Content-Type with 415 before these
	 * handlers run.
	 */
	public static final String MEDIATYPE_JSON = "application/json";

	// Git REST function path segments
	private final static String GITFN_NEW_BRANCH = "/sasexec/{session}/git/newbranch";
	private final static String GITFN_CO_BRANCH = "/sasexec/{session}/git/checkoutbranch";
	private final static String GITFN_MRG_BRANCH = "/sasexec/{session}/git/mergebranch";
	private final static String GITFN_CLONE = "/sasexec/{session}/git/clone";
	private final static String GITFN_STAGE = "/sasexec/{session}/git/stage";
	private final static String GITFN_UNSTAGE = "/sasexec/{session}/git/unstage";
	private final static String GITFN_COMMIT = "/sasexec/{session}/git/commit";
	private final static String GITFN_PULL = "/sasexec/{session}/git/pull";
	private final static String GITFN_COMMITLOG = "/sasexec/{session}/git/commitlog";
	private final static String GITFN_DIFF = "/sasexec/{session}/git/diff";
	private final static String GITFN_STATUS = "/sasexec/{session}/git/status";
	private final static String GITFN_PUSH = "/sasexec/{session}/git/push";
	private final static String GITFN_RESET = "/sasexec/{session}/git/reset";
	private final static String GITFN_RESET_FILE = "/sasexec/{session}/git/resetfile";
	private final static String GITFN_DIFF_IDX_F = "/sasexec/{session}/git/diffidxf";

	/**
	 * Register and store a new Git profile.
	 * @param request HttpServletRequest object.
	 * @param response HttpServletRespnse object.
	 * @param sessionId unique identifier of the session registering the Git profile.
	 * @param jsonProfile JSON formed data which describes the Git profile.
	 * @return updated GitSettings data.
	 * @throws Exception if the profile cannot be added.
	 */	
	@RequestMapping(value = "{sessionId}/profile", method = RequestMethod.POST, consumes = MEDIATYPE_JSON)
	public @ResponseBody GitSettings addProfile(HttpServletRequest request, HttpServletResponse response, @PathVariable("sessionId") String sessionId,
			@RequestBody String jsonProfile) throws Exception
	{
		GitSettings rc = null;
		// A null or empty body gets a plain 400 with no message and never reaches the service.
		if (jsonProfile != null && jsonProfile.length() != 0)
		{
			// The session is fetched outside the try, so anything thrown by the lookup bypasses
			// the 400/500 mapping below and reaches the framework. The raw path id is used without
			// the control-character check or trim applied in the /sasexec handlers.
			RestSession session = SessionManager.getSessionManager().getSession(sessionId);
			try
			{
				// IllegalStateException must stay caught before Exception, or the compiler rejects
				// the unreachable handler. It is the one failure answered with 400 and the encoded
				// exception header. Everything else becomes 500.
				rc = gitService.addProfile(session, jsonProfile);
			}
			catch (IllegalStateException isex)
			{
				logger.debug("Error adding Git profile", isex);
				// The client reads the failure from the encoded "Exception" header. Status is set
				// with setStatus, so no error page replaces the response.
				response.setHeader("Exception", SASUtils.encodeException(isex));
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return rc;
			}
			catch (Exception ex)
			{
				logger.debug("Error adding Git profile", ex);
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex.getLocalizedMessage());
				return null;
			}
			// 201 is set only after the service returned without throwing.
			response.setStatus(HttpServletResponse.SC_CREATED);
		}
		else
		{
			logger.debug("Invalid data passed to addProfile");
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
		}		
		return rc;
	}
	
	/**
	 * Update an existing Git profile.
	 * @param sessionId unique identifier of the session registering the Git profile.
	 * @param jsonProfile JSON formed data which describes the Git profile.
	 * @param nativeRequest native request, containing the ProfileName parameter of the profile to be updated
	 * @param response HttpServletRespnse object.
	 * @return updated GitSettings data.
	 * @throws Exception if the profile cannot be updated.
	 */
	@RequestMapping(value = "{sessionId}/profile/UpdateProfile", method = RequestMethod.PUT, consumes = MEDIATYPE_JSON)
	public @ResponseBody GitSettings updateProfile(@PathVariable("sessionId") String sessionId, @RequestBody String jsonProfile, HttpServletRequest nativeRequest, 
							HttpServletResponse response) throws Exception
	{
		GitSettings rc = null;
		if (jsonProfile != null && jsonProfile.length() != 0)
		{
			RestSession session = SessionManager.getSessionManager().getSession(sessionId);
			try
			{
				// The name comes from the "ProfileName" query parameter, not from the JSON body.
				// getParameter has already percent-decoded it, and UriUtils.decode decodes it once
				// more. A literal '%' therefore has to arrive encoded twice, and a stray '%' makes
				// the decode throw, which ends as 500.
				String decodedName = nativeRequest.getParameter("ProfileName");
				if(decodedName != null)
				{
					decodedName = UriUtils.decode(decodedName, "UTF-8");
				}
				// Measured on the decoded string in UTF-16 units: a 255-character name passes, 256
				// fails.
				if (decodedName.length() > 255)
					throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale()).getString("InvalidProfileNameLength.txt"));
				rc = gitService.updateProfile(session, decodedName, jsonProfile);
			}
			catch (Exception ex)
			{
				logger.debug("Error updating Git profile", ex);
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex.getLocalizedMessage());
				return null;
			}
			// Answers 201 even though this updates an existing profile.
			response.setStatus(HttpServletResponse.SC_CREATED);
		}
		else
		{
			logger.debug("Invalid data passed to updateProfile");
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
		}		
		return rc;
	}	

	/**
	 * Retrieve a GitProfile for a session.  If a profile name is provided, then the profile is returned.  If no profile is provided,
	 * then the default profile is returned.  If a profile or default profile is not found, the method returns a null and sendError
	 * status 404.
	 * @param request HttpServletRequest object.
	 * @param response HttpServletRespnse object.
	 * @param sessionId unique identifier of the session.
	 * @param profileName URL encoded name of the Git profile.
	 * @return GitAuthentication data of the profile.
	 * @throws Exception if the profile cannot be read.
	 */
	@RequestMapping(value = "{sessionId}/profile", method = RequestMethod.GET)
	public @ResponseBody GitAuthentication getProfile(HttpServletRequest request, HttpServletResponse response, @PathVariable("sessionId") String sessionId,
			@RequestParam("profileName") String profileName) throws Exception
	{
		RestSession session = SessionManager.getSessionManager().getSession(sessionId);
		GitAuthentication rc = null;
		try
		{
			// @RequestParam makes profileName mandatory, but an empty value (?profileName=)
			// selects the session's default profile instead of a named one.
			if (profileName != null && profileName.length() > 0)
			{
				// URLDecoder turns '+' into a space, while UriUtils.decode used by the ProfileName
				// endpoints leaves '+' alone. The same stored name can need different encoding per
				// endpoint.
				String decodedName = URLDecoder.decode(profileName, "UTF-8");
				rc = gitService.getProfile(session, decodedName);
			}
			else
				rc = gitService.getDefaultProfile(session);
		}
		catch (Exception ex)
		{
			logger.debug("Error retrieving profile " + profileName, ex);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex.getLocalizedMessage());
			return null;
		}
		// A null result with no exception means not found and becomes 404 with a localized text.
		if (null == rc)
		{
			ResourceBundle bundle = NLSUtils.getResourceBundle(null, session.lookupLocale());
			response.sendError(HttpServletResponse.SC_NOT_FOUND, bundle.getString("GitProfileNotFound.txt"));
		}
		else
			response.setStatus(HttpServletResponse.SC_OK);
		return rc;
	}

	/***
	 * Delete profile.
	 * @param sessionId unique identifier of the REST session.
	 * @param nativeRequest native request, containing the ProfileName parameter of the profile to be deleted
	 * @param response http response object
	 * @return remaining GitSettings
	 * @throws Exception
	 */
	@RequestMapping(value = "{sessionId}/profile/DeleteProfile", method = RequestMethod.DELETE)
	public @ResponseBody GitSettings deleteProfile(@PathVariable("sessionId") String sessionId, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception
	{
		GitSettings rc = null;
		RestSession session = SessionManager.getSessionManager().getSession(sessionId);
		try
		{
			// Same double decoding as updateProfile: getParameter decodes once and UriUtils.decode
			// again.
			String decodedName = nativeRequest.getParameter("ProfileName");
			if(decodedName != null)
			{
				decodedName = UriUtils.decode(decodedName, "UTF-8");
			}
			// Same 255-character limit as the other profile endpoints. The error text comes from
			// the session's locale.
			if (decodedName.length() > 255)
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale()).getString("InvalidProfileNameLength.txt"));
			rc = gitService.deleteProfile(session, decodedName);
		}
		catch (Exception ex)
		{
			logger.debug("Error deleting profile", ex);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex.getLocalizedMessage());
			return rc;
		}
		response.setStatus(HttpServletResponse.SC_OK);
		return rc;
	}

	/**
	 * Retrieve the GitSettings for this session.
	 * @param response HttpServletResponse object.
	 * @param sessionId unique identifier of the session.
	 * @throws Exception if an error occurs.
	 */
	@RequestMapping(value = "{sessionId}/settings", method = RequestMethod.GET)
	public @ResponseBody GitSettings getSettings(HttpServletRequest request, HttpServletResponse response, @PathVariable("sessionId") String sessionId) throws Exception
	{
		RestSession session = SessionManager.getSessionManager().getSession(sessionId);
		GitSettings rc = null;
		try
		{
			// No explicit status on success, so the container default of 200 applies.
			rc = gitService.getSettings(session);
		}
		catch (Exception ex)
		{
			logger.debug("Error Reading GitSettings", ex);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex.getLocalizedMessage());
			rc = null;
		}
		// rc is null after a failure, and sendError has already written the 500.
		return rc;
	}

	/***
	 * Sets the default profile.  If the profile name is not accepted, sendError status 404 is called.
	 * @param sessionId session identifier.
	 * @param profileName name of the profile to set as the default profile
	 * @return remaining GitSettings
	 * @throws Exception if an error occurs.
	 */
	@RequestMapping(value = "{sessionId}/defaultProfile/{profileName}", method = RequestMethod.PUT)
	public @ResponseBody GitSettings setDefaultProfile(HttpServletRequest request, HttpServletResponse response, @PathVariable("sessionId") String sessionId,
			@PathVariable("profileName") String profileName) throws Exception
	{
		GitSettings rc = null;
		// Set before the try because the IllegalArgumentException handler logs it, and Java needs
		// it definitely assigned there. It stays "" when decoding fails before the assignment.
		String decodedName = "";
		RestSession session = SessionManager.getSessionManager().getSession(sessionId);
		try
		{
			// Spring has already decoded the path segment, and URLDecoder decodes it again,
			// turning '+' into a space.
			decodedName = URLDecoder.decode(profileName, "UTF-8");
			if (decodedName.length() > 255)
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale()).getString("InvalidProfileNameLength.txt"));
			rc = gitService.setDefaultProfile(session, decodedName);
		}
		catch (IllegalArgumentException iax)
		{
			// Every IllegalArgumentException lands here as a bare 404. That includes the
			// 255-character check above and a malformed %-escape rejected by URLDecoder, not only
			// an unknown profile name.
			logger.debug("Unable to set default profile, profile name " + decodedName + " not found");
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return rc;
		}
		catch (Exception ex)
		{
			logger.debug("Error setting default Git profile", ex);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex.getLocalizedMessage());
			return rc;
		}
		// 201 signals success even though no new resource is created.
		response.setStatus(HttpServletResponse.SC_CREATED);
		return rc;
	}	


	/**
	 * Add a Git repository to the settings of this session.  
	 * @param response HttpServletResponse object.
	 * @param sessionId unique identifier of the session.
	 * @return GitSettings object that describes the Git repositories for this session.
	 * @throws Exception if an error occurs.
	 */
	@RequestMapping(value = "{sessionId}/repository", method = RequestMethod.POST, consumes = MEDIATYPE_JSON)
	public @ResponseBody GitSettings addRepository(HttpServletRequest request, HttpServletResponse response, @PathVariable("sessionId") String sessionId,
			@RequestBody String jsonRepo) throws Exception
	{
		GitSettings rc = null;
		if (jsonRepo != null && jsonRepo.length() != 0)
		{
			RestSession session = SessionManager.getSessionManager().getSession(sessionId);
			try
			{
				// An IllegalStateException from the service is answered with 400 and the localized
				// conflict text through sendError, not through the "Exception" header used by
				// addProfile.
				rc = gitService.addRepository(session, jsonRepo);
			}
			catch (IllegalStateException isex)
			{
				logger.debug("Error adding Git repository", isex);
				ResourceBundle bundle = NLSUtils.getResourceBundle(null, session.lookupLocale());
				response.sendError(HttpServletResponse.SC_BAD_REQUEST, bundle.getString("GitAddRepoConflict.txt"));
				return rc;
			}
			catch (Exception ex)
			{
				logger.debug("Error adding repository", ex);
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex.getLocalizedMessage());
				return rc;
			}
			response.setStatus(HttpServletResponse.SC_CREATED);
		}
		else
		{
			logger.debug("Invalid data passed to addRepository");
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
		}		
		return rc;
	}

	/***
	 * Delete Git repository.
	 * @param sessionId session identifier.
	 * @param nativeRequest native request, containing the RepositoryName parameter
	 * @param response HTTPServletResponse object
	 * @return remaining GitSettings
	 * @throws Exception if an error occurs.
	 */
	@RequestMapping(value = "{sessionId}/repository/DeleteRepository", method = RequestMethod.DELETE)
	public @ResponseBody GitSettings deleteRepository(@PathVariable("sessionId") String sessionId, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception
	{
		GitSettings rc = null;
		RestSession session = SessionManager.getSessionManager().getSession(sessionId);
		try
		{
			// The "RepositoryName" parameter holds a local path and is limited to 1024 characters
			// after decoding.
			String decodedPath = nativeRequest.getParameter("RepositoryName");
			if(decodedPath != null)
			{
				decodedPath = UriUtils.decode(decodedPath, "UTF-8");
			}
			if (decodedPath.length() > 1024)
			throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale()).getString("InvalidLocalRepoPathLength.txt"));
			rc = gitService.deleteRepository(session, decodedPath);
		}
		catch (Exception ex)
		{
			logger.debug("Error deleting repository", ex);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex.getLocalizedMessage());
			return rc;
		}
		response.setStatus(HttpServletResponse.SC_OK);
		return rc;
	}


	/**
	 * This method assumes the repository exists and adds it to repositoryHistory.  Only the length of the passed String path is validated.  
	 * @param sessionId unique identifier of the session.
	 * @param nativeRequest native request, containing the repoPath parameter
	 * @param response HttpServletRespnse object.
	 * @return GitSettings object that describes the Git repositories for this session.
	 * @throws Exception if an error occurs.
	 */
	@RequestMapping(value = "{sessionId}/repoHistory/AddRepoToHistory", method = RequestMethod.PUT)
	public @ResponseBody GitSettings addRepositoryToHistory(@PathVariable("sessionId") String sessionId, HttpServletRequest nativeRequest, 
							HttpServletResponse response) throws Exception
	{
		GitSettings rc = null;
		RestSession session = SessionManager.getSessionManager().getSession(sessionId);
		try
		{
			// Only the decoded length is checked here. Unlike the /sasexec handlers, the path is
			// not run through the control-character pattern.
			String decodedPath = nativeRequest.getParameter("repoPath");
			if(decodedPath != null)
			{
				decodedPath = UriUtils.decode(decodedPath, "UTF-8");
			}
			if (decodedPath.length() > 1024)
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale()).getString("InvalidLocalRepoPathLength.txt"));
			rc = gitService.addRepoToHistory(session, decodedPath);
		}
		catch (Exception ex)
		{
			logger.debug("Error adding repository to history", ex);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex.getLocalizedMessage());
			return rc;
		}
		response.setStatus(HttpServletResponse.SC_CREATED);
		return rc;
	}

	/**
	 * Deletes a repository entry from repositoryHistory.  Only the length of the passed String path is validated.  
	 * @param sessionId unique identifier of the session.
	 * @param nativeRequest native request, containg repoPath parameter
	 * @param response HTTPServletResponse object
	 * @return GitSettings object that describes the remaining Git repositories for this session.
	 * @throws Exception if an error occurs.
	 */
	@RequestMapping(value = "{sessionId}/repoHistory/DeleteRepoHistory", method = RequestMethod.DELETE)
	public @ResponseBody GitSettings deleteRepositoryFromHistory(@PathVariable("sessionId") String sessionId, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception
	{
		GitSettings rc = null;
		RestSession session = SessionManager.getSessionManager().getSession(sessionId);
		try
		{
			String decodedPath = nativeRequest.getParameter("repoPath");
			if(decodedPath != null)
			{
				decodedPath = UriUtils.decode(decodedPath, "UTF-8");
			}
			// Same 1024-character limit as the other local repository paths.
			if (decodedPath.length() > 1024)
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale()).getString("InvalidLocalRepoPathLength.txt"));
			rc = gitService.deleteRepoFromHistory(session, decodedPath);
		}
		catch (Exception ex)
		{
			logger.debug("Error deleting repository from history", ex);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex.getLocalizedMessage());
			return rc;
		}
		response.setStatus(HttpServletResponse.SC_OK);
		return rc;
	}

    /**
     * Deletes a repository directory.
     * 
     * @param sessionId session identifier.
     * @param nativeRequest native request, containg fileSystemPath parameter
     * @param response HTTPServletResponse object
     * @throws Exception if an error occurs.
     */
    @RequestMapping(value="{sessionId}/repositoryDirectory/DeleteRepoDirectory", method=RequestMethod.DELETE)
    public @ResponseBody void deleteRepositoryDirectory(@PathVariable("sessionId") String sessionId, 
    									HttpServletRequest nativeRequest,
    									HttpServletResponse response
    									) throws Exception
    {
    	// This handler does no session lookup; the id is only pattern-checked before it is passed
    	// on.
    	try
		{
			String decodedPath = nativeRequest.getParameter("fileSystemPath");
			if(decodedPath != null)
			{
				decodedPath = UriUtils.decode(decodedPath, "UTF-8");
			}
			// noCtrlCharsPattern uses \PC, so it rejects any code point in Unicode category C:
			// control, format, private-use, unassigned and lone surrogates, not only ASCII
			// controls. An empty string matches, so an empty id or path gets past this check.
			Matcher m = noCtrlCharsPattern.matcher(sessionId);
			if (!m.matches())
				throw new Exception("Invalid session id");
			
			m = noCtrlCharsPattern.matcher(decodedPath);
			if (!m.matches())
				throw new Exception("Invalid session id");

			// Runs only after both the session id and the decoded path passed the
			// control-character check.
			GitUtilities.gitDeleteRepository(sessionId, decodedPath);
		}
		catch (Exception ex)
		{
			logger.debug("Error deleting repository from history", ex);
			// Header and status are set before rethrowing, so the framework's handling of the
			// exception still runs after them.
			response.setHeader("Exception", SASUtils.encodeException(ex));
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			throw ex;
		}
		response.setStatus(HttpServletResponse.SC_OK);
    }

	/**
	 * For a repository identified by the passed String path, issue a Git 
	 * command that deletes the passed branch.
	 *
	 * @param request HTTP request.
	 * @param sessionId unique identifier for this session.
	 * @param response HTTP response.
	 * @param path path of the local repository.
	 * @param branch name of the branch to delete
	 * @return a value of 0 indicates the branch was deleted successfully.
	 * @throws Exception if an error occurred
	 */
	@RequestMapping(value = "{sessionId}/branch", method = RequestMethod.DELETE)
	public @ResponseBody int deleteBranch(HttpServletRequest request, HttpServletResponse response,
					@PathVariable("sessionId") String sessionId, 
				    @RequestParam("uri") String path,
				    @RequestParam("branch") String branch) throws Exception
	{
		int rc = 0;
	    try
	    {
	    	// Spring has already decoded the request parameter, and URLDecoder decodes it a second
	    	// time.
	    	String decodedPath = URLDecoder.decode(path, "UTF-8");

			// validate parms
			Matcher m;
			if (!(m=noCtrlCharsPattern.matcher(sessionId)).matches())
				throw new Exception("Invalid session id");
	
			// The matcher is assigned inline only for the test; its value is not used afterwards.
			if (!(m=noCtrlCharsPattern.matcher(decodedPath)).matches())
				throw new IllegalArgumentException("Invalid path");
			if (!(m=noCtrlCharsPattern.matcher(branch)).matches())
				throw new IllegalArgumentException("Invalid branch");
			
	    	// Delete the branch
	    	rc = GitUtilities.gitDeleteBranch(sessionId, decodedPath, branch);
		} 
	    catch (Exception ex) 
	    {
	    	// -1 is the body for every failure, together with status 500 and the encoded exception
	    	// header. 0 is the success value from the javadoc.
	    	rc = (-1);
	      logger.debug("Error deleting repository from history", ex);
		  response.setHeader("Exception", SASUtils.encodeException(ex));
		  response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		  return rc;
	    }
	    response.setStatus(HttpServletResponse.SC_OK);
	    return rc;
	}



	/**
	 * Create new branch from a commitId.  The force parm is passed on to the branch creation.  
	 * @param uuid session id
	 * @param requestBody REST parameters
	 * @param nativeRequest HTTP request
	 * @param response HTTP response
	 * @return query results instance that lists the files that were checked out as a result of this command
	 * @throws Exception if a problem occurred.
	 */
	@RequestMapping(value = GITFN_NEW_BRANCH, method=RequestMethod.POST, consumes=MEDIATYPE_JSON)
	public @ResponseBody QueryResults gitNewBranch(
	    @PathVariable("session") String uuid, 
	    @RequestBody String requestBody,
	    HttpServletRequest nativeRequest,
	    HttpServletResponse response
	  ) throws Exception
	{
	  QueryResults qr = null;
		try
	  {
			// The check runs on the raw id, but the lookup below uses uuid.trim(). With controls
			// already rejected, trim only strips leading and trailing spaces: " abc " finds
			// session "abc", while GitUtilities still receives " abc ".
			Matcher m = noCtrlCharsPattern.matcher(uuid);
			if (!m.matches())
				throw new Exception("Invalid session id");

			// Get the session
	    	RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
	      if (session == null)
	      {
		 	  // No access or invalid session id
	        throw new Exception("Invalid session.");
	      }
	      
	      ObjectMapper mapper = new ObjectMapper();
	      // The payload is an untyped map. A missing key makes the following get(...).toString()
	      // throw NullPointerException, which lands in the catch as 400. Non-string JSON values
	      // are accepted through toString, so a numeric commit id arrives as its decimal text.
	      Map<String, Object> payload = mapper.readValue(requestBody, Map.class);
	      String repoPath = payload.get("repoPath").toString();
	  	  m = noCtrlCharsPattern.matcher(repoPath);
	  	  if (!m.matches())
	  	    throw new IllegalArgumentException("Invalid repository path");
	      String commitId = payload.get("commitId").toString();
	  	  m = noCtrlCharsPattern.matcher(commitId);
	  	  if (!m.matches())
	  	    throw new IllegalArgumentException("Invalid commit id");
	      String branchName = payload.get("branchName").toString();
	      m = noCtrlCharsPattern.matcher(branchName);
	  	  if (!m.matches())
	  	    throw new IllegalArgumentException("Invalid branch name");
	      // Boolean(String) is true only for "true" in any letter case, so "True" and a JSON true
	      // pass, while "yes", "1" or "on" silently become false.
	      boolean force = new Boolean(payload.get("force").toString()).booleanValue();
	      	  
      	  // test parms encoded sizes
      	  if (repoPath.length() > 1024)
      		throw new IllegalArgumentException("Illegal repository path");
      	  // Limits: repoPath and commitId up to 1024 characters, branchName up to 255. They are
      	  // checked after the pattern checks, so a control character is reported before an
      	  // over-long value.
      	  if (commitId.length() > 1024)
      		throw new IllegalArgumentException("Illegal commit id");
      	  if (branchName.length() > 255)
      		throw new IllegalArgumentException("Illegal branch name");

      	  // Create the branch
          qr = GitUtilities.gitNewBranch(uuid, repoPath, commitId, branchName, force);
      
      	  // On failure qr stays null and the exception is not rethrown. The client sees 400 with
      	  // the "Exception" header and an empty body, unlike the stage/commit/pull handlers, which
      	  // rethrow.
      	  return qr;
	  } 
	  catch (Exception e)
	  {
		// Failures are not rethrown here. The client gets 400 and the encoded exception in the
		// "Exception" header.
		response.setHeader("Exception", SASUtils.encodeException(e));
		response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		logger.error("New branch failed.", e);
	  }
	  return qr;
	}

	/**
	 * Check out the branch identified by the branchName.  
	 * @param uuid session id
	 * @param requestBody REST parameters
	 * @param nativeRequest HTTP request
	 * @param response HTTP response
	 * @throws Exception if a problem occurred.
	 */
	@RequestMapping(value = GITFN_CO_BRANCH, method=RequestMethod.POST, consumes=MEDIATYPE_JSON)
	public @ResponseBody void gitCheckoutBranch(
	    @PathVariable("session") String uuid, 
	    @RequestBody String requestBody,
	    HttpServletRequest nativeRequest,
	    HttpServletResponse response
	  ) throws Exception
	{
		try
	  {
			Matcher m = noCtrlCharsPattern.matcher(uuid);
			if (!m.matches())
				throw new Exception("Invalid session id");

			// Get the session
	    	RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
	      if (session == null)
	      {
		 	  // No access or invalid session id
	        throw new Exception("Invalid session.");
	      }
	      
	      // Get the run-time parms parsed out of the requestBody JSON REST payload.
	      ObjectMapper mapper = new ObjectMapper();
	      Map<String, Object> payload = mapper.readValue(requestBody, Map.class);
	      String repoPath = payload.get("repoPath").toString();
	      String branchName = payload.get("branchName").toString();
      	  // test parms encoded sizes
      	  if (repoPath.length() > 1024)
      		throw new IllegalArgumentException("Illegal repository path");
		  // Here the path length is tested before the pattern, so an over-long path containing a
		  // control character reports the length error first.
		  m = noCtrlCharsPattern.matcher(repoPath);
		  if (!m.matches())
		    throw new IllegalArgumentException("Invalid repository path");
		  m = noCtrlCharsPattern.matcher(branchName);
		  if (!m.matches())
		    throw new IllegalArgumentException("Invalid branch name");
      	  // Branch names share the 255-character limit with gitNewBranch.
      	  if (branchName.length() > 255)
      		throw new IllegalArgumentException("Illegal branch name");

      	  // Check out the branch
          GitUtilities.gitCheckoutBranch(uuid, repoPath, branchName);          
	  	
	 } 
	  catch (Exception e)
	  {
		response.setHeader("Exception", SASUtils.encodeException(e));
		response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		logger.error("New branch failed.", e);
	  }
	}
	
	/**
	 * Merge the identified branch into the current branch
	 * @param uuid session id
	 * @param requestBody REST parameters
	 * @param nativeRequest HTTP request
	 * @param response HTTP response
	 * @return int return code of the merge
	 * @throws Exception if a problem occurred.
	 */
	@RequestMapping(value = GITFN_MRG_BRANCH, method=RequestMethod.POST, consumes=MEDIATYPE_JSON)
	public @ResponseBody int gitMergeBranch(
	    @PathVariable("session") String uuid, 
	    @RequestBody String requestBody,
	    HttpServletRequest nativeRequest,
	    HttpServletResponse response
	  ) throws Exception
	{
		int rc = 0;
		try
	  {
			// validate session id
			Matcher m = noCtrlCharsPattern.matcher(uuid);
			// The exception type makes no difference to the client, since every exception in this
			// try ends as 400.
			if (!m.matches())
				throw new IllegalArgumentException("Invalid session id");

			// Get the session
	    	RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
	      if (session == null)
	      {
		 	  // No access or invalid session id
	        throw new Exception("Invalid session.");
	      }
	      
	      // Get payload parms
	      ObjectMapper mapper = new ObjectMapper();
	      Map<String, Object> payload = mapper.readValue(requestBody, Map.class);
	      String path = payload.get("localRepo").toString();
		  m = noCtrlCharsPattern.matcher(path);
		  if (!m.matches())
		    throw new IllegalArgumentException("Invalid local repository path");
	      String branch = payload.get("branch").toString();
		  m = noCtrlCharsPattern.matcher(branch);
		  if (!m.matches())
		    throw new IllegalArgumentException("Invalid branch");
	      // profileName is required; a missing key throws and ends as 400.
	      String profileName = payload.get("profileName").toString();
  		  m = noCtrlCharsPattern.matcher(profileName);
  		  if (!m.matches())
  		    throw new IllegalArgumentException("Invalid profile name");

      	  // test parms encoded sizes
      	  if (path.length() > 1024)
      		throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale()).getString("InvalidLocalRepoPathLength.txt"));
      	  // The length checks use localized texts from the session's locale, unlike the fixed
      	  // English texts of the pattern checks.
      	  if (profileName.length() > 255)
      		throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale()).getString("InvalidProfileNameLength.txt"));

          // look up the profile named in the payload
	      GitAuthentication profile = gitService.getProfile(session, profileName);

	      // gitService.getProfile can return null for an unknown name, as the getProfile endpoint
	      // shows, and that value is passed on unchanged.
	      rc = GitUtilities.gitMergeBranch(uuid, path, branch, profile);
      
	    } 
	  catch (Exception e)
	  {
		logger.error("Git Merge Branch failed.", e);
		response.setHeader("Exception", SASUtils.encodeException(e));
		response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
	  }
	  // rc stays 0 when any step throws, so a 0 body does not mean success. Clients must look at
	  // the 400 status and the "Exception" header.
	  return rc;
	}

	/**
	 * Update the Git profile used for a repository.  If the repository or the profile doesn't exist, 
	 * sendError is called.  
	 * @param request HttpServletRequest object.
	 * @param response HttpServletRespnse object.
	 * @param sessionId unique identifier of the session registering the Git repository.
	 * @param profileName URL encoded name of the profile to use for the repository.
	 * @param jsonRepo payload that describes the repository.
	 * @return Updated GitSettings data.
	 * @throws Exception if the repository cannot be updated.
	 */
	@RequestMapping(value = "{sessionId}/repository/{profileName}", method = RequestMethod.PUT, consumes = MEDIATYPE_JSON)
	public @ResponseBody GitSettings updateRepoProfile(HttpServletRequest request, HttpServletResponse response,
			@PathVariable("sessionId") String sessionId, @PathVariable("profileName") String profileName, @RequestBody String jsonRepo) throws Exception
	{
		GitSettings rc = null;
		if (jsonRepo != null && jsonRepo.length() != 0)
		{
			RestSession session = SessionManager.getSessionManager().getSession(sessionId);
			try
			{
				// The profile name comes from the path, while the repository it applies to is
				// described by the JSON body.
				String decodedName = URLDecoder.decode(profileName, "UTF-8");
				if (decodedName.length() > 255)
					throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale()).getString("InvalidProfileNameLength.txt"));
				rc = gitService.updateRepositoryProfile(session, decodedName, jsonRepo);
			}
			catch (IllegalStateException ise)
			{
				String msg = "";
				ResourceBundle bundle = NLSUtils.getResourceBundle(null, session.lookupLocale());
				// The service signals which lookup failed through the exception message, compared
				// ignoring case. "Repository" and "Profile" pick a localized text, and any other
				// message gives a 404 with an empty message.
				if (ise.getMessage().equalsIgnoreCase("Repository"))
				{
					msg = bundle.getString("GitRepositoryNotFound.txt");
				}
				else if (ise.getMessage().equalsIgnoreCase("Profile"))
				{
					msg = bundle.getString("GitProfileNotFound.txt");
				}
				response.sendError(HttpServletResponse.SC_NOT_FOUND, msg);
			}
			catch (Exception ex)
			{
				logger.debug("Error updating Git repository", ex);
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex.getLocalizedMessage());
				return null;
			}
			response.setStatus(HttpServletResponse.SC_CREATED);
		}
		else
		{
			logger.debug("Invalid data passed to updateRepositoryProfile");
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
		}		
		return rc;
	}	

	/**
	 * Update the Git repository merge state.  This serves to enable/disable the merge indicator on 
	 * the GIT Projects panel for a repository.
	 * @param sessionId unique identifier of the session registering the Git repository.
	 * @param jsonRepo payload that contains the merge-enabled state.
	 * @param nativeRequest HttpServletRequest object.
	 * @param response HttpServletRespnse object.
	 * @return Updated GitSettings data.
	 * @throws Exception if the repository cannot be updated.
	 */
	@RequestMapping(value = "{sessionId}/repository/mergestate", method = RequestMethod.POST, consumes = MEDIATYPE_JSON)
	public @ResponseBody GitSettings updateRepoMergeState(
			@PathVariable("sessionId") String sessionId, 
			@RequestBody String jsonRepo,
			HttpServletRequest nativeRequest,
			HttpServletResponse response
			) throws Exception
	{
		GitSettings rc = null;
		if (jsonRepo != null && jsonRepo.length() != 0)
		{
			RestSession session = SessionManager.getSessionManager().getSession(sessionId);
			try
			{
				rc = gitService.updateRepositoryMergeState(session, jsonRepo);
			}
			catch (IllegalStateException ise)
			{
				String msg = "";
				ResourceBundle bundle = NLSUtils.getResourceBundle(null, session.lookupLocale());
				// Only "Repository" maps to a text; any other message gives 404 with an empty
				// message.
				if (ise.getMessage().equalsIgnoreCase("Repository"))
				{
					msg = bundle.getString("GitRepositoryNotFound.txt");
				}
				response.sendError(HttpServletResponse.SC_NOT_FOUND, msg);
			}
			catch (Exception ex)
			{
				logger.debug("Error updating Git repository", ex);
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex.getLocalizedMessage());
				return null;
			}
			response.setStatus(HttpServletResponse.SC_CREATED);
		}
		else
		{
			logger.debug("Invalid data passed to updateRepositoryProfile");
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
		}		
		return rc;
	}

	/**
	 * Clone a remote repository to a new local path.  The profile, specified in the payload, is 
	 * used to authorize access and authenticate the Git user.  
	 * @param uuid session id
	 * @param requestBody REST parameters containing the remote repository, the clone destination and the Git profile name.
	 * @param nativeRequest HttpServletRequest object.
	 * @param response HttpServletRespnse object.
	 * @return int return code of the clone.
	 * @throws Exception if a problem occurred.
	 */
	@RequestMapping(value = GITFN_CLONE, method = RequestMethod.POST, consumes = MEDIATYPE_JSON)
	public @ResponseBody int gitClone(@PathVariable("session") String uuid, 
			@RequestBody String requestBody,
			HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception
	{
		// The body carries the clone return code. It stays 0 when validation fails, so the status
		// decides success.
		int rc = 0;
		try
	    {
			Matcher m = noCtrlCharsPattern.matcher(uuid);
			if (!m.matches())
				throw new Exception("Invalid session id");

			// Get the session
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
			if (session == null)
			{
				// No access or invalid session id
				throw new Exception("Invalid session.");
			}

			ObjectMapper mapper = new ObjectMapper();
			Map<String, Object> payload = mapper.readValue(requestBody, Map.class);
			String remoteGitRepo = payload.get("remoteGitRepo").toString();
	  	  	m = noCtrlCharsPattern.matcher(remoteGitRepo);
	  	    if (!m.matches())
	  	      throw new IllegalArgumentException("Invalid remote repository");

	      	String cloneDest = payload.get("cloneDest").toString();
	    	m = noCtrlCharsPattern.matcher(cloneDest);
		  	if (!m.matches())
		  	  throw new IllegalArgumentException("Invalid destination");
      	  
	      	String profileName = payload.get("profileName").toString();
	      	m = noCtrlCharsPattern.matcher(profileName);
	  	  	if (!m.matches())
	  	      throw new IllegalArgumentException("Invalid profile");
      	  
	      	// test parms encoded sizes
	      	if (remoteGitRepo.length() > 1024)
	      		throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale()).getString("InvalidRepositoryUriLength.txt"));
	      	if (cloneDest.length() > 1024)
	      		throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale()).getString("InvalidLocalRepoPathLength.txt"));
	      	if (profileName.length() > 255)
	      		throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale()).getString("InvalidProfileNameLength.txt"));

	      	// look up the profile named in the payload
	      	GitAuthentication profile = gitService.getProfile(session, profileName);
      		// An unknown profile name fails here, before any clone is attempted, and the request
      		// ends in the 400 branch.
      		String userName = profile.getUserName();
      	  	SecureString password = null;
      	  	// A password is wrapped only when the profile has one. Otherwise null is passed and
      	  	// the clone relies on the key or certificate paths.
      	  	if (profile.getPassword() != null)
      	  	{
      	  		password = SecureString.createFromString(profile.getPassword());
      	  	}
      	  	// These paths are passed as stored in the profile; none of them is checked here.
      	  	String publicKey = profile.getPublicSSHFile();
      	  	String privateKey = profile.getPrivateSSHFile();
      	  	String sslCertPath = profile.getSslCertPath();

      	  	// issue the clone request
      	  	rc = GitUtilities.gitClone(uuid, remoteGitRepo, cloneDest, userName, password, publicKey, privateKey, sslCertPath, logger);
      	  	
      	  	// If this call was successful, add the local repository to the Git settings
      	  	if (rc==0)
      	  	{
	      	    // add the new file system path to the repository history
	      		gitService.addRepoToHistory(session, cloneDest);

    			// add the repository to the settings object iff the cloneDest path does not 
    			// already exist in a repository entry on the settings object
    			GitSettings settings = gitService.getSettings(session);
    			// If this or any later step throws, the freshly cloned directory stays on disk.
    			// The request still answers 400 while returning rc 0 from the successful clone.
    			ArrayList<GitRepository> repositories = settings.getRepoList();
    			boolean found = false;
    			for (int i=0; i<repositories.size() && !found; i++)
    			{
    				GitRepository gr = repositories.get(i);
    				// Exact, case-sensitive String comparison. "/repo/a" and "/repo/a/" count as
    				// different folders, so a trailing slash adds a second entry.
    				if (gr.getWorkingFolder().equals(cloneDest))
    					found = true;
    			}
    			if (!found)
    			{
    				// add the repository to the settings object
    				GitRepository repo = new GitRepository();
    			    // "master" is recorded as the branch whatever the remote's default branch is.
    			    repo.setBranch("master");
    			    // A fresh clone starts with no commits waiting to be pushed.
    			    repo.setCommitsToPushCount((short)0);
    			    // The name is taken from the profile object returned by the service, not from
    			    // the payload text.
    			    repo.setProfileName(profile.getProfileName());
    			    repo.setRepositoryUri(remoteGitRepo);
    			    repo.setWorkingFolder(cloneDest);
    			    // Reached only when no settings entry has this working folder, so repeated
    			    // clones into the same path do not add duplicates.
    			    gitService.addRepository(session, repo);
    			}    				      	  	
      	  	}
	    } 
		catch (Exception e)
	    {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			logger.error("Clone failed.", e);
	    }
		return rc;
	}

	
	
	/**
	 * Stage the list of files for a local repository.  
	 * @param uuid session id
	 * @param requestBody REST parameters
	 * @param nativeRequest HTTP request
	 * @param response HTTP response
	 * @return void.
	 * @throws Exception if a problem occurred.
	 */
	@RequestMapping(value = GITFN_STAGE, method=RequestMethod.POST, consumes=MEDIATYPE_JSON)
	public @ResponseBody void gitRepositoryStage(
	    @PathVariable("session") String uuid, 
	    @RequestBody String requestBody,
	    HttpServletRequest nativeRequest,
	    HttpServletResponse response
	  ) throws Exception
	{
	  try
	  {
	      Matcher m = noCtrlCharsPattern.matcher(uuid);
	      if (!m.matches())
	    	  throw new Exception("Invalid session id");

	      // Get the session
	      RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
	      if (session == null)
	      {
		 	  // No access or invalid session id
	        throw new Exception("Invalid session.");
	      }

	      // Get payload parms
	      ObjectMapper mapper = new ObjectMapper();
	      Map<String, Object> payload = mapper.readValue(requestBody, Map.class);
	      // Jackson maps a JSON array in an untyped map to an ArrayList, so the cast holds for
	      // arrays. A missing "files" key yields null, and any non-array value throws
	      // ClassCastException into the 400 branch. File names themselves are not pattern-checked.
	      @SuppressWarnings("unchecked")
		  ArrayList<String> files = (ArrayList<String>)payload.get("files");
	      String localRepoPath = payload.get("localRepo").toString();
		  m = noCtrlCharsPattern.matcher(localRepoPath);
		  if (!m.matches())
		    throw new IllegalArgumentException("Invalid local repository");

      	  // test parms encoded sizes
      	  if (localRepoPath.length() > 1024)
      		throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale()).getString("InvalidLocalRepoPathLength.txt"));

      	  // stage the list of files
          GitUtilities.gitRepositoryStage(uuid, localRepoPath, files);          
	      
	  } 
	  catch (Exception e)
	  {
		logger.error("GIT Repository Stage failed.", e);
		response.setHeader("Exception", SASUtils.encodeException(e));
		response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		// Unlike the branch handlers, failures are rethrown after the header and status are set.
		throw e;
	  }
	}
	
	/**
	 * Unstage the list of files for a local repository.  
	 * @param uuid session id
	 * @param requestBody REST parameters
	 * @param nativeRequest HTTP request
	 * @param response HTTP response
	 * @return void.
	 * @throws Exception if a problem occurred.
	 */
	@RequestMapping(value = GITFN_UNSTAGE, method=RequestMethod.POST, consumes=MEDIATYPE_JSON)
	public @ResponseBody void gitRepositoryUnstage(
	    @PathVariable("session") String uuid, 
	    @RequestBody String requestBody,
	    HttpServletRequest nativeRequest,
	    HttpServletResponse response
	  ) throws Exception
	{
	  try
	  {
	      // verify session id
	      Matcher m = noCtrlCharsPattern.matcher(uuid);
		  if (!m.matches())
		    throw new Exception("Invalid session id");

		  // Get the session
	      RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
	      if (session == null)
	      {
		 	  // No access or invalid session id
	        throw new Exception("Invalid session.");
	      }

	      // Get payload parms
	      ObjectMapper mapper = new ObjectMapper();
	      Map<String, Object> payload = mapper.readValue(requestBody, Map.class);
	      @SuppressWarnings("unchecked")
		  ArrayList<String> files = (ArrayList<String>)payload.get("files");
	      String path = payload.get("localRepo").toString();
		  m = noCtrlCharsPattern.matcher(path);
		  if (!m.matches())
		    throw new IllegalArgumentException("Invalid local repository");

      	  // test parms encoded sizes
      	  if (path.length() > 1024)
      		throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale()).getString("InvalidLocalRepoPathLength.txt"));
      	  
	      GitUtilities.gitRepositoryUnstage(uuid, path, files);          
	      
	  } 
	  catch (Exception e)
	  {
		logger.error("GIT Repository Unstage failed.", e);
		response.setHeader("Exception", SASUtils.encodeException(e));
		response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		throw e;
	  }
	}

	/**
	 * Commit changes for staged files in a repository.  
	 * @param uuid session id
	 * @param requestBody REST parameters
	 * @param nativeRequest HTTP nativeRequest
	 * @param response HTTP response
	 * @return void
	 * @throws Exception if a problem occurred.
	 */
	@RequestMapping(value = GITFN_COMMIT, method=RequestMethod.POST, consumes=MEDIATYPE_JSON)
	public @ResponseBody void gitRepositoryCommit(
	    @PathVariable("session") String uuid, 
	    @RequestBody String requestBody,
	    HttpServletRequest nativeRequest,
	    HttpServletResponse response
	  ) throws Exception
	{
	  try
      {
		// verify session id
	    Matcher m = noCtrlCharsPattern.matcher(uuid);
	    if (!m.matches())
          throw new Exception("Invalid session id");

	    // Get the session
	    RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
        if (session == null)
        {
		 	  // No access or invalid session id
          throw new Exception("Invalid session.");
        }
        
        ObjectMapper mapper = new ObjectMapper();
        Map<String, Object> payload = mapper.readValue(requestBody, Map.class);
        // Same 1024-character limit as the other local paths. The branch name has no length limit
        // here.
        String path = payload.get("localRepo").toString();
        m = noCtrlCharsPattern.matcher(path);
  	    if (!m.matches())
  	      throw new IllegalArgumentException("Invalid local repository");
        String branch = payload.get("branch").toString();
        m = noCtrlCharsPattern.matcher(branch);
  	    if (!m.matches())
  	      throw new IllegalArgumentException("Invalid branch");
        // The commit message is the one payload text not run through the control-character check.
        // Adding it would refuse every multi-line message, because line feeds fall in the rejected
        // category.
        String comment = payload.get("comment").toString();
        // secondParentId is optional. An absent key and an explicit JSON null both give null, and
        // only a present value is pattern-checked.
        String secondParentId = (payload.get("secondParentId")!=null)? payload.get("secondParentId").toString() : null;
        if (secondParentId != null)
        {
        	m = noCtrlCharsPattern.matcher(secondParentId);
    	  	if (!m.matches())
    	  	  throw new IllegalArgumentException("Invalid second parent id");
        }
        String profileName = payload.get("profileName").toString();
        m = noCtrlCharsPattern.matcher(profileName);
  	    if (!m.matches())
  	      throw new IllegalArgumentException("Invalid profile name");

    	// test parms encoded sizes
    	if (path.length() > 1024)
    		throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale()).getString("InvalidLocalRepoPathLength.txt"));
    	// The profile name is limited to 255 characters, as in the profile endpoints.
    	if (profileName.length() > 255)
    		throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale()).getString("InvalidProfileNameLength.txt"));
    	  
	    // look up the profile named in the payload
	    GitAuthentication profile = gitService.getProfile(session, profileName);

	    // commit the staged files
        GitUtilities.gitCommit(uuid, path, branch, comment, secondParentId, profile);           
	      
	  } 
	  catch (Exception e)
	  {
	    logger.error("GIT Repository Commit failed.", e);
		response.setHeader("Exception", SASUtils.encodeException(e));
	    response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		throw e;
	  }
	}

	
	/**
	 * For a repository identified by the passed String path and based on the Git profile named in the payload, pull any changes
	 * to the local repository.  
	 * @param uuid session id
	 * @param requestBody REST parameters
	 * @param nativeRequest HTTP nativeRequest
	 * @param response HTTP response
	 * @return int return code from Git
	 * @throws Exception if a problem occurred.
	 */
	@RequestMapping(value = GITFN_PULL, method=RequestMethod.POST, consumes=MEDIATYPE_JSON)
	public @ResponseBody int gitRepositoryPull(
	    @PathVariable("session") String uuid, 
	    @RequestBody String requestBody,
	    HttpServletRequest nativeRequest,
	    HttpServletResponse response) throws Exception
	{
		// Starts at -1, but on failure the exception is rethrown, so this value is only returned
		// when gitPull itself returns it.
		int rc = (-1);		
		try
	    {
			Matcher m = noCtrlCharsPattern.matcher(uuid);
			if (!m.matches())
				throw new Exception("Invalid session id");

			// Get the session
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
			if (session == null)
			{
				// No access or invalid session id
				throw new Exception("Invalid session.");
			}

			// obtain payload parms
			ObjectMapper mapper = new ObjectMapper();
			Map<String, Object> payload = mapper.readValue(requestBody, Map.class);
			// Only the local path and profile name come from the payload; the remote URI is looked
			// up in the settings.
			String localRepoPath = payload.get("localRepo").toString();
	  	  	m = noCtrlCharsPattern.matcher(localRepoPath);
	  	  	if (!m.matches())
	  	  	throw new IllegalArgumentException("Invalid local repository");
      	  	String profileName = payload.get("profileName").toString();
      	  	m = noCtrlCharsPattern.matcher(profileName);
		  	if (!m.matches())
		  		throw new IllegalArgumentException("Invalid profile name");
      	  
      	  	// test parms encoded sizes
	      	if (localRepoPath.length() > 1024)
	      		throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale()).getString("InvalidLocalRepoPathLength.txt"));
	      	if (profileName.length() > 255)
	      		throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale()).getString("InvalidProfileNameLength.txt"));

      	  	// look up the profile named in the payload and the repository for the local path
	      	GitAuthentication profile = gitService.getProfile(session, profileName);
	      	// The remote URI is taken from the settings entry whose path matches localRepoPath, so
	      	// the repository must already be registered for this session.
	      	GitRepository repo = gitService.getSettings(session).repositoryByPath(session, localRepoPath);
      	  	
      	  	// gitPull takes the local path before the remote URI, the reverse of gitPush.
      	  	rc = GitUtilities.gitPull(uuid, localRepoPath, repo.getRepositoryUri(), profile); 	  	
      	  	
	    } 
		catch (Exception e)
	    {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			logger.error("GIT Repository Pull failed.", e);
			throw e;
	    }
		return rc;
	}
	
	
	
	
	/**
	 * For a repository identified by the passed String local path, return a cumulative list of ALL commits applied to this repository.  The 
	 * queryResults returned contain commitID, committer, email, commit date and commit comment. 
	 * 
	 * @param uuid session id
	 * @param requestBody REST parameters
	 * @param nativeRequest HTTP nativeRequest
	 * @param response HTTP response
	 * @return query results instance that is used to create a json formatted result the is returned to the client
	 * @throws Exception if a problem occurred.
	 */
	@RequestMapping(value = GITFN_COMMITLOG, method=RequestMethod.POST, consumes=MEDIATYPE_JSON)
	public @ResponseBody QueryResults gitRepositoryCommitLog(
	    @PathVariable("session") String uuid, 
	    @RequestBody String requestBody,
	    HttpServletRequest nativeRequest,
	    HttpServletResponse response) throws Exception
	{
	  try
      {
		// verify session id
	    Matcher m = noCtrlCharsPattern.matcher(uuid);
	    if (!m.matches())
          throw new Exception("Invalid session id");

	    // Get the session
	    RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
        if (session == null)
        {
		 	  // No access or invalid session id
          throw new Exception("Invalid session.");
        }

	    // obtain payload parms
        ObjectMapper mapper = new ObjectMapper();
        Map<String, Object> payload = mapper.readValue(requestBody, Map.class);
        // Only the local path is needed. The whole commit list comes back as one QueryResults.
        String path = payload.get("localRepo").toString();
        m = noCtrlCharsPattern.matcher(path);
  	    if (!m.matches())
  	      throw new IllegalArgumentException("Invalid local repository");
      	  
 	    // test parms encoded sizes
    	if (path.length() > 1024)
    		throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale()).getString("InvalidLocalRepoPathLength.txt"));
    	  
        // obtain the list of commits as a queryResults instance
        return GitUtilities.gitRepositoryCommitLog(uuid, path);          
	  } 
	  catch (Exception e)
	  {
		logger.error("GIT Repository Commit Log failed.", e);
		response.setHeader("Exception", SASUtils.encodeException(e));
		response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		throw e;
	  }
	}
	
	
	/**
	 * For a repository identified by the passed String local path, return the difference between the two commitIDs.  These are received as 
	 * Strings as part of the payload.    
	 * 
	 * @param uuid session id
	 * @param requestBody REST parameters
	 * @param nativeRequest HTTP nativeRequest
	 * @param response HTTP response
	 * @return query results instance that is serialized to a json formatted response that is returned to the client
	 * @throws Exception if a problem occurred.
	 */
	@RequestMapping(value = GITFN_DIFF, method=RequestMethod.POST, consumes=MEDIATYPE_JSON)
  public @ResponseBody QueryResults gitRepositoryDiff(
	    @PathVariable("session") String uuid, 
	    @RequestBody String requestBody,
	    HttpServletRequest nativeRequest,
	    HttpServletResponse response) throws Exception
	{
	  try
      {
		// verify session id
	    Matcher m = noCtrlCharsPattern.matcher(uuid);
	    if (!m.matches())
          throw new IllegalArgumentException("Invalid session id");

	    // Get the session
	    RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
        if (session == null)
        {
		 	  // No access or invalid session id
          throw new Exception("Invalid session.");
        }

	    // obtain payload parms
        ObjectMapper mapper = new ObjectMapper();
        Map<String, Object> payload = mapper.readValue(requestBody, Map.class);
        String path = payload.get("localRepo").toString();
        m = noCtrlCharsPattern.matcher(path);
      	if (!m.matches())
      		throw new IllegalArgumentException("Invalid local repository");
        // The commit ids are pattern-checked but have no length limit, unlike gitNewBranch.
        String olderCommitID = payload.get("olderCommitID").toString();
        m = noCtrlCharsPattern.matcher(olderCommitID);
      	if (!m.matches())
      		throw new IllegalArgumentException("Invalid older commit id");
        String newerCommitID = payload.get("newerCommitID").toString();
        m = noCtrlCharsPattern.matcher(newerCommitID);
      	if (!m.matches())
      		throw new IllegalArgumentException("Invalid newer commit id");
      	 
	    // test parms encoded sizes
	    if (path.length() > 1024)
	    	throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale()).getString("InvalidLocalRepoPathLength.txt"));
	      	  
	    // obtain the diff as a queryResults instance
	    return GitUtilities.gitRepositoryDiff(uuid, path, olderCommitID, newerCommitID);          
	   } 
	  catch (Exception e)
	  {
		  logger.error("GIT Repository Diff failed.", e);
		  response.setHeader("Exception", SASUtils.encodeException(e));
		  response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		  throw e;
	  }
	}
	
	
	/**
	 * For a repository identified by the passed String local path, return the status.
	 * 
	 * @param uuid session id
	 * @param requestBody REST parameters
	 * @param nativeRequest HTTP nativeRequest
	 * @param response HTTP response
	 * @return query results instance that is serialized to a json formatted response that is returned to the client
	 * @throws Exception if a problem occurred.
	 */
	@RequestMapping(value = GITFN_STATUS, method=RequestMethod.POST, consumes=MEDIATYPE_JSON)
	public @ResponseBody QueryResults getGitRepositoryStatus(
	    @PathVariable("session") String uuid, 
	    @RequestBody String requestBody,
	    HttpServletRequest nativeRequest,
	    HttpServletResponse response) throws Exception
	{
	  try
      {
		// verify session id
	    Matcher m = noCtrlCharsPattern.matcher(uuid);
	    if (!m.matches())
          throw new Exception("Invalid session id");

	    // Get the session
	    RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
        if (session == null)
        {
		 	  // No access or invalid session id
          throw new Exception("Invalid session.");
        }

	    // obtain payload parms
        ObjectMapper mapper = new ObjectMapper();
        Map<String, Object> payload = mapper.readValue(requestBody, Map.class);
        // This handler reads the repository from key "path", where the other repository handlers
        // use "localRepo".
        String path = payload.get("path").toString();
    	m = noCtrlCharsPattern.matcher(path);
    	if (!m.matches())
    	  throw new IllegalArgumentException("Invalid path");
      	  
 	    // test parms encoded sizes
      	if (path.length() > 1024)
    		throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale()).getString("InvalidLocalRepoPathLength.txt"));
    	  
        // obtain the status as a queryResults instance
        return GitUtilities.gitRepositoryStatus(uuid, path);          
	  } 
	  catch (Exception e)
	  {
		logger.error("Get GIT Repository Status failed.", e);
		response.setHeader("Exception", SASUtils.encodeException(e));
		response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		throw e;
	  }
	}
	
	
	/**
	 * push any committed changes of a local repository to its remote repository, based on the Git profile named in the payload.
	 * @param uuid session id
	 * @param requestBody REST parameters
	 * @param nativeRequest HTTP nativeRequest
	 * @param response HTTP response
	 * @throws Exception if a problem occurred.
	 */
	@RequestMapping(value = GITFN_PUSH, method=RequestMethod.POST, consumes=MEDIATYPE_JSON)
	public @ResponseBody void pushChanges(
	    @PathVariable("session") String uuid, 
	    @RequestBody String requestBody,
	    HttpServletRequest nativeRequest,
	    HttpServletResponse response) throws Exception
	{
		try
	    {
	  	  // validate session id
		  Matcher m = noCtrlCharsPattern.matcher(uuid);
		  if (!m.matches())
		    throw new Exception("Invalid session id");

		  // Get the session
	      RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
	      if (session == null)
	      {
		 	// No access or invalid session id
	        throw new Exception("Invalid session.");
	      }

	      // Get run-time parms
	      ObjectMapper mapper = new ObjectMapper();
	      Map<String, Object> payload = mapper.readValue(requestBody, Map.class);
	      // The path must match a repository entry in the settings for the remote lookup below.
	      String path = payload.get("localRepo").toString();
	  	  m = noCtrlCharsPattern.matcher(path);
		  if (!m.matches())
		    throw new IllegalArgumentException("Invalid local repository");
	      String profileName = payload.get("profileName").toString();
	      m = noCtrlCharsPattern.matcher(profileName);
		  if (!m.matches())
		    throw new IllegalArgumentException("Invalid profile name");
      	  
      	  // test parms encoded sizes
	      if (path.length() > 1024)
	      	throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale()).getString("InvalidLocalRepoPathLength.txt"));
	      if (profileName.length() > 255)
	      	throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale()).getString("InvalidProfileNameLength.txt"));

      	  // look up the profile named in the payload and the repository for the local path
	      GitAuthentication profile = gitService.getProfile(session, profileName);
	      // The remote URI comes from the stored settings entry for this exact local path, not
	      // from the payload. Note the argument order: gitPush takes the remote URI before the
	      // local path, while gitPull takes the local path first.
	      GitRepository repo = gitService.getSettings(session).repositoryByPath(session, path);
      	  
	      // push any outstanding committed changes to the remote repository
	      GitUtilities.gitPush(uuid, repo.getRepositoryUri(), path, profile); 	  	
      	  
	    } 
		catch (Exception e)
	    {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			logger.error("GIT Repository Push failed.", e);
			throw e;
	    }
	}


	/**
	 * Reset locally committed objects in a local repository.  
	 * @param uuid session id
	 * @param requestBody REST parameters
	 * @param nativeRequest HTTP request
	 * @param response HTTP response
	 * @throws Exception if a problem occurred.
	 */
	@RequestMapping(value = GITFN_RESET, method=RequestMethod.POST, consumes=MEDIATYPE_JSON)
	public @ResponseBody void gitRepositoryReset(
	    @PathVariable("session") String uuid, 
	    @RequestBody String requestBody,
	    HttpServletRequest nativeRequest,
	    HttpServletResponse response
	  ) throws Exception
	{
	  try
	  {
	      // verify session id
	      Matcher m = noCtrlCharsPattern.matcher(uuid);
		  if (!m.matches())
		    throw new Exception("Invalid session id");

		  // Get the session
	      RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
	      if (session == null)
	      {
		 	  // No access or invalid session id
	        throw new Exception("Invalid session.");
	      }

	      // Get payload parms
	      ObjectMapper mapper = new ObjectMapper();
	      Map<String, Object> payload = mapper.readValue(requestBody, Map.class);
	      @SuppressWarnings("unchecked")
		  ArrayList<String> files = (ArrayList<String>)payload.get("files"); //NON-NLS
	      // The commit id and reset type are pattern-checked only; neither has a length limit.
	      String path = payload.get("localRepo").toString();
		  m = noCtrlCharsPattern.matcher(path);
  		  if (!m.matches())
  		    throw new IllegalArgumentException("Invalid local repository");
	      String resetCommitID = payload.get("commitID").toString();
	  	  m = noCtrlCharsPattern.matcher(resetCommitID);
	  	  if (!m.matches())
	  	    throw new IllegalArgumentException("Invalid commit id");
	      String resetType = payload.get("resetType").toString();
		  m = noCtrlCharsPattern.matcher(resetType);
		  if (!m.matches())
		    throw new IllegalArgumentException("Invalid reset type");
	      
      	  // test parms encoded sizes
      	  if (path.length() > 1024)
      		  throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale()).getString("InvalidLocalRepoPathLength.txt"));

      	  // reset the committed objects in this local repository
          GitUtilities.gitRepositoryReset(uuid, path, resetCommitID, resetType);          
	      
	  } 
	  catch (Exception e)
	  {
	    logger.error("GIT Repository Reset failed.", e);
	    response.setHeader("Exception", SASUtils.encodeException(e));
	    response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		throw e;
	  }
	}

	/**
	 * Get the remote repository name given a local repository
	 * 
	 * @param sessionId -- session id
	 * @param repositoryPath -- URL encoded path of the local repo
	 * @return remote repository name
	 * @throws Exception
	 */
	@RequestMapping(value = "{sessionId}/git/remotereposname", method = RequestMethod.GET)
	public @ResponseBody String getRemoteRepsitoryName(HttpServletRequest request, HttpServletResponse response, @PathVariable("sessionId") String sessionId,
			@RequestParam("repositoryPath") String repositoryPath) throws Exception
	{
		RestSession session = SessionManager.getSessionManager().getSession(sessionId);
		String remoteRepositoryName = null;
		try
		{
			// An empty repositoryPath skips the lookup and ends as 404. A missing parameter is
			// refused by Spring before this method runs.
			if (repositoryPath != null && repositoryPath.length() > 0)
			{
				// The one-argument URLDecoder.decode uses the platform default charset, unlike the
				// UTF-8 decodes elsewhere in this class. Non-ASCII paths can therefore decode
				// differently depending on the JVM's default.
				String decodedName = URLDecoder.decode(repositoryPath);
				if (decodedName.length() > 1024)
				{
					throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale()).getString("InvalidLocalRepoPathLength.txt"));
				}
				else
				{
					remoteRepositoryName = gitService.getGitRemoteRepository(session, decodedName);
				}
			}
		}
		catch (Exception ex)
		{
			logger.debug("Error retrieving remote repository location for " + repositoryPath, ex);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex.getLocalizedMessage());
			return null;
		}
		if (remoteRepositoryName == null)
		{
			NLSUtils.getResourceBundle(null, session.lookupLocale());
			// Unlike the other 404 answers, this message is fixed English text, not taken from the
			// resource bundle.
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "Remote repository name not found");
		}
		else
			response.setStatus(HttpServletResponse.SC_OK);
		return remoteRepositoryName;
	}

	
	
	
	/**
	 * Reset the indicated file to its indexed content in a local repository.  
	 * @param uuid session id
	 * @param requestBody REST parameters
	 * @param nativeRequest HTTP request
	 * @param response HTTP response
	 * @throws Exception if a problem occurred.
	 */
	@RequestMapping(value = GITFN_RESET_FILE, method=RequestMethod.POST, consumes=MEDIATYPE_JSON)
	public @ResponseBody void gitRepositoryResetFile(
	    @PathVariable("session") String uuid, 
	    @RequestBody String requestBody,
	    HttpServletRequest nativeRequest,
	    HttpServletResponse response
	  ) throws Exception
	{
	  try
	  {
	      // verify session id
	      Matcher m = noCtrlCharsPattern.matcher(uuid);
		  if (!m.matches())
		    throw new Exception("Invalid session id");

		  // Only the trimmed id is used for the lookup; GitUtilities receives the id as sent.
		  RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
	      if (session == null)
	      {
		 	  // No access or invalid session id
	        throw new IllegalArgumentException("Invalid session.");
	      }

	      // Get payload parms
	      ObjectMapper mapper = new ObjectMapper();
	      Map<String, Object> payload = mapper.readValue(requestBody, Map.class); //NON-NLS
	      String file = payload.get("file").toString();  //NON-NLS
          m = noCtrlCharsPattern.matcher(file);
          if (!m.matches())
            throw new IllegalArgumentException("Invalid path");
	      // As in checkout, the path length is tested before the control-character check. "file"
	      // has no length limit.
	      String path = payload.get("localRepo").toString();  //NON-NLS
      	  
      	  // test parms encoded sizes
      	  if (path.length() > 1024)
      		  throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale()).getString("InvalidLocalRepoPathLength.txt"));

		  m = noCtrlCharsPattern.matcher(path);
  		  if (!m.matches())
  		    throw new IllegalArgumentException("Invalid path");
	      
      	  // reset the file to its indexed content
          GitUtilities.gitResetFile(uuid, path, file);          
	      
	  } 
	  catch (Exception e)
	  {
	    logger.error("GIT Repository Reset failed.", e);
	    response.setHeader("Exception", SASUtils.encodeException(e));
	    response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		throw e;
	  }
	}	
	
		
	/**
	 * Diff index file.  Provides a diff of a specific indexed file. 
	 * compares the indexed file to the file in the local repository.   
	 * @param uuid session id
	 * @param requestBody REST parameters
	 * @param nativeRequest HTTP request
	 * @param response HTTP response
	 * @return QueryResults query results instance that is serialized to a json formatted response that is returned to the client.
	 * @throws Exception if a problem occurred.
	 */
	@RequestMapping(value = GITFN_DIFF_IDX_F, method=RequestMethod.POST, consumes=MEDIATYPE_JSON)
	public @ResponseBody QueryResults gitRepositoryDiffIndexFile(
	    @PathVariable("session") String uuid, 
	    @RequestBody String requestBody,
	    HttpServletRequest nativeRequest,
	    HttpServletResponse response
	  ) throws Exception
	{
	  try
	  {
	      // verify session id
	      Matcher m = noCtrlCharsPattern.matcher(uuid);
		  if (!m.matches())
		    throw new Exception("Invalid session id");

		  // Get the session
	      RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
	      if (session == null)
	      {
		 	  // No access or invalid session id
	        throw new Exception("Invalid session.");
	      }

	      // Get payload parms
	      ObjectMapper mapper = new ObjectMapper();
	      Map<String, Object> payload = mapper.readValue(requestBody, Map.class);
	      // The file must pass the control-character check but has no length limit.
	      String file = payload.get("file").toString();
          m = noCtrlCharsPattern.matcher(file);
          if (!m.matches())
            throw new IllegalArgumentException("Invalid file");
	      String path = payload.get("localRepo").toString();
          m = noCtrlCharsPattern.matcher(path);
          if (!m.matches())
            throw new IllegalArgumentException("Invalid local repository path");
      	  
      	  // test parms encoded sizes
      	  if (path.length() > 1024)
      		  throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale()).getString("InvalidLocalRepoPathLength.txt"));
	      
      	  // provide a diff between the index and the local repository version of the indicated file
          return GitUtilities.gitDiffIdxF(uuid, path, file);          
	      
	  } 
	  catch (Exception e)
	  {
	    logger.error("GIT Repository get diff of indexed file failed.", e);
	    response.setHeader("Exception", SASUtils.encodeException(e));
	    response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		throw e;
	  }
	}
	

	/**
	 * Spring calls this once while creating the bean, because the class implements
	 * ApplicationContextAware.
	 */
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException
	{
		appContext = applicationContext;

	}
}
