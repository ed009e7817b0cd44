/*
 * A Spring MVC controller that exposes REST endpoints for two jobs: keeping per-session Git
 * settings (credential profiles, registered repositories and a history of local repository
 * folders), and running Git operations on a local working copy. The settings endpoints live under
 * "{sessionId}/..." and pass the session from SessionManager, plus a raw JSON string or decoded
 * name, to the injected GitService. Most operation endpoints live under
 * "/sasexec/{session}/git/...". They parse the JSON body into an untyped Map with a fresh Jackson
 * ObjectMapper, enforce 1024-character limits on paths and 255-character limits on names, and
 * fetch a GitAuthentication profile from GitService when credentials are needed. They then call
 * static GitUtilities methods with the session id string. Failures are reported in one of two
 * ways: sendError with a status and message, or an "Exception" header holding
 * SASUtils.encodeException plus a 400 or 500 status, in some handlers followed by rethrowing.
 */
package com.ralnoro.ep.sascoder.web;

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

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.util.UriUtils;

/**
 * Handlers keep no per-request state in fields; the only instance state is the injected service,
 * the logger and the context that Spring hands in through setApplicationContext.
 */
@Controller
public class GitController implements ApplicationContextAware {

	/**
	 * Holds the session's Git settings; settings endpoints delegate to it directly, and operation
	 * endpoints use it to turn a profile name into credentials or a local path into a registered
	 * repository.
	 */
	@Autowired
	GitService gitService;

	ApplicationContext appContext;
	/**
	 * Settings endpoints log failures at debug level, while the /sasexec operation endpoints log
	 * them at error level.
	 */
	Logger logger = Logger.getLogger(this.getClass());
	public static final String MEDIATYPE_JSON = "application/json";

	private static final String GITFN_NEW_BRANCH = "/sasexec/{session}/git/newbranch";
	private static final String GITFN_CO_BRANCH = "/sasexec/{session}/git/checkoutbranch";
	private static final String GITFN_MRG_BRANCH = "/sasexec/{session}/git/mergebranch";
	private static final String GITFN_CLONE = "/sasexec/{session}/git/clone";
	private static final String GITFN_STAGE = "/sasexec/{session}/git/stage";
	private static final String GITFN_UNSTAGE = "/sasexec/{session}/git/unstage";
	private static final String GITFN_COMMIT = "/sasexec/{session}/git/commit";
	private static final String GITFN_PULL = "/sasexec/{session}/git/pull";
	private static final String GITFN_COMMITLOG = "/sasexec/{session}/git/commitlog";
	private static final String GITFN_DIFF = "/sasexec/{session}/git/diff";
	private static final String GITFN_STATUS = "/sasexec/{session}/git/status";
	private static final String GITFN_PUSH = "/sasexec/{session}/git/push";
	private static final String GITFN_RESET = "/sasexec/{session}/git/reset";
	private static final String GITFN_RESET_FILE = "/sasexec/{session}/git/resetfile";
	private static final String GITFN_DIFF_IDX_F = "/sasexec/{session}/git/diffidxf";

	/**
	 * Add new profile with given data
	 */
	@RequestMapping(value = "{sessionId}/profile", method = RequestMethod.POST)
	public @ResponseBody GitSettings addProfile(HttpServletRequest request, HttpServletResponse response,
			@PathVariable("sessionId") String sessionId, @RequestBody String jsonProfile) throws Exception {

		// rc is still null on every error path, so a non-201 response never carries a settings
		// body.
		GitSettings rc = null;
		// A null or zero-length body is rejected with 400 before any session lookup or service
		// call happens.
		if (jsonProfile != null && jsonProfile.length() != 0) {
			RestSession session = SessionManager.getSessionManager().getSession(sessionId);
			try {
				rc = gitService.addProfile(session, jsonProfile);
			} catch (IllegalStateException isex) {
				// An IllegalStateException from the service counts as a client error: the encoded
				// exception goes into the "Exception" header with status 400 instead of through
				// sendError, so the client reads the details from the header.
				logger.debug("Error adding Git profile", isex);
				response.setHeader("Exception", SASUtils.encodeException(isex));
				response.setStatus(HttpStatus.BAD_REQUEST.value());
				return rc;
			} catch (Exception ex) {
				// Any other failure becomes a 500 with the exception's localized message as the
				// error text.
				logger.debug("Error adding Git profile", ex);
				response.sendError(HttpStatus.INTERNAL_SERVER_ERROR.value(), ex.getLocalizedMessage());
				return null;
			}
			// A successful add answers 201 Created with the GitSettings the service returned.
			response.setStatus(HttpStatus.CREATED.value());
		} else {
			logger.debug("Invalid data passed to addProfile");
			response.sendError(HttpStatus.BAD_REQUEST.value());
			return null;
		}
		return rc;
	}

	/**
	 * Update profile information
	 */
	@RequestMapping(value = "{sessionId}/profile/UpdateProfile", method = RequestMethod.PUT)
	public @ResponseBody GitSettings updateProfile(@PathVariable("sessionId") String sessionId,
			@RequestBody String jsonProfile, HttpServletRequest nativeRequest, HttpServletResponse response)
			throws Exception {

		// Like addProfile, this answers 201 on success and returns null on every failure path.
		GitSettings rc = null;
		if (jsonProfile != null && jsonProfile.length() != 0) {
			RestSession session = SessionManager.getSessionManager().getSession(sessionId);
			try {
				// The profile name comes from the "ProfileName" request parameter, not from the
				// path, and is percent-decoded as UTF-8 with Spring's UriUtils, so a '+' stays a
				// '+'.
				String decodedName = nativeRequest.getParameter("ProfileName");
				if (decodedName != null)
					decodedName = UriUtils.decode(decodedName, "UTF-8");
				// A name longer than 255 characters throws here. This handler has only a generic
				// catch, so for example a 256-character name reaches the client as a 500 carrying
				// the localized InvalidProfileNameLength text.
				if (decodedName.length() > 255)
					throw new IllegalArgumentException(
							NLSUtils.getResourceBundle(null, session.lookupLocale())
									.getString("InvalidProfileNameLength.txt"));
				// The service gets the decoded name of the profile to update together with the raw
				// JSON body holding its new data.
				rc = gitService.updateProfile(session, decodedName, jsonProfile);
			} catch (Exception ex) {
				logger.debug("Error updating Git profile", ex);
				response.sendError(HttpStatus.INTERNAL_SERVER_ERROR.value(), ex.getLocalizedMessage());
				return null;
			}
			response.setStatus(HttpStatus.CREATED.value());
		} else {
			logger.debug("Invalid data passed to updateProfile");
			response.sendError(HttpStatus.BAD_REQUEST.value());
			return null;
		}
		return rc;
	}

	/**
	 * Get profile information
	 */
	@RequestMapping(value = "{sessionId}/profile", method = RequestMethod.GET)
	public @ResponseBody GitAuthentication getProfile(HttpServletRequest request, HttpServletResponse response, @PathVariable("sessionId") String sessionId,
			@RequestParam(value = "profileName") String profileName) throws Exception {

		// Session lookup happens outside the try, so the locale used for the 404 text below comes
		// from this same session object.
		RestSession session = SessionManager.getSessionManager().getSession(sessionId);
		GitAuthentication rc = null;
		try {
			// An empty profileName (for example "?profileName=") selects the session's default
			// profile. Because the parameter is required by the @RequestParam default, a request
			// without it is turned away by Spring before reaching this code.
			if (profileName != null && profileName.length() > 0) {
				// URLDecoder does form decoding, so "my+profile" becomes "my profile", whereas the
				// UriUtils decoding used by updateProfile would keep the '+'.
				String decodedName = URLDecoder.decode(profileName, "UTF-8");
				rc = gitService.getProfile(session, decodedName);
			} else {
				rc = gitService.getDefaultProfile(session);
			}

		} catch (Exception ex) {
			logger.debug("Error retrieving profile " + profileName, ex);
			response.sendError(HttpStatus.INTERNAL_SERVER_ERROR.value(), ex.getLocalizedMessage());
			return null;
		}

		// A null result, meaning no profile matched or no default was returned, becomes a 404 with
		// the localized GitProfileNotFound text, and the body stays null.
		if (null == rc) {
			ResourceBundle bundle = NLSUtils.getResourceBundle(null, session.lookupLocale());
			response.sendError(404, bundle.getString("GitProfileNotFound.txt"));
		} else {
			// send back success
			response.setStatus(HttpStatus.OK.value());
		}
		return rc;
	}

	/**
	 * delete profile information
	 */
	@RequestMapping(value = "{sessionId}/profile/DeleteProfile", method = RequestMethod.DELETE)
	public @ResponseBody GitSettings deleteProfile(@PathVariable("sessionId") String sessionId,
			HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {

		// Removes a named profile; the name arrives the same way as in updateProfile.
		GitSettings rc = null;
		RestSession session = SessionManager.getSessionManager().getSession(sessionId);
		try {
			// Same "ProfileName" parameter and UTF-8 percent-decoding as updateProfile, with the
			// same 255-character limit surfacing as a 500.
			String decodedName = nativeRequest.getParameter("ProfileName");
			if (decodedName != null)
				decodedName = UriUtils.decode(decodedName, "UTF-8");
			if (decodedName.length() > 255)
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale())
						.getString("InvalidProfileNameLength.txt"));
			rc = gitService.deleteProfile(session, decodedName);

		} catch (Exception ex) {
			logger.debug("Error deleting profile", ex);
			response.sendError(HttpStatus.INTERNAL_SERVER_ERROR.value(), ex.getLocalizedMessage());
			// rc can only still be null here, because the exception was raised before or inside
			// the service call.
			return rc;
		}
		// A successful delete answers 200 with the settings the service returned.
		response.setStatus(HttpStatus.OK.value());
		return rc;
	}

	/**
	 * Get Git settings information
	 */
	@RequestMapping(value = "{sessionId}/settings", method = RequestMethod.GET)
	public @ResponseBody GitSettings getSettings(HttpServletRequest request, HttpServletResponse response, @PathVariable("sessionId") String sessionId)
			throws Exception {

		// Returns the session's stored GitSettings; no status is set on success, so the response
		// keeps the container's default status.
		RestSession session = SessionManager.getSessionManager().getSession(sessionId);
		GitSettings rc = null;
		try {
			rc = gitService.getSettings(session);
		} catch (Exception ex) {
			logger.debug("Error Reading GitSettings", ex);
			response.sendError(HttpStatus.INTERNAL_SERVER_ERROR.value(), ex.getLocalizedMessage());
			// On failure the client gets a 500 with the exception's message, and the method
			// returns a null body.
			rc = null;
		}
		return rc;
	}

	/**
	 * Sets a default profile
	 */
	@RequestMapping(value = "{sessionId}/defaultProfile/{profileName}", method = RequestMethod.PUT)
	public @ResponseBody GitSettings setDefaultProfile(HttpServletRequest request, HttpServletResponse response, @PathVariable("sessionId") String sessionId,
			@PathVariable("profileName") String profileName) throws Exception {

		GitSettings rc = null;
		// decodedName starts as "" so that the log line in the IllegalArgumentException catch has
		// a value even when decoding fails before assignment.
		String decodedName = "";
		RestSession session = SessionManager.getSessionManager().getSession(sessionId);
		try {
			// The name arrives as a path segment and is form-decoded as UTF-8, so '+' turns into a
			// space.
			decodedName = URLDecoder.decode(profileName, "UTF-8");
			if (decodedName.length() > 255)
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale())
						.getString("InvalidProfileNameLength.txt"));
			rc = gitService.setDefaultProfile(session, decodedName);
		}
		catch (IllegalArgumentException iax) {
			// Every IllegalArgumentException, including the one from this method's own length
			// check, is answered with a bare 404 and no message. A 300-character name therefore
			// yields 404 here, while update and delete answer it with a 500.
			logger.debug("Unable to set default profile, profile name " + decodedName + " not found");
			response.sendError(HttpStatus.NOT_FOUND.value());
			return rc;
		} catch (Exception ex) {
			logger.debug("Error setting default Git profile", ex);
			response.sendError(HttpStatus.INTERNAL_SERVER_ERROR.value(), ex.getLocalizedMessage());
			return rc;
		}
		// Setting the default profile answers 201, like the other write endpoints in this group.
		response.setStatus(HttpStatus.CREATED.value());
		return rc;
	}

	/**
	 * add repository with given data
	 */
	@RequestMapping(value = "{sessionId}/repository", method = RequestMethod.POST)
	public @ResponseBody GitSettings addRepository(HttpServletRequest request, HttpServletResponse response, @PathVariable("sessionId") String sessionId,
			@RequestBody String jsonRepo) throws Exception {

		// Registers a repository described by the JSON body and returns the updated settings with
		// 201.
		GitSettings rc = null;
		if (jsonRepo != null && jsonRepo.length() != 0) {
			RestSession session = SessionManager.getSessionManager().getSession(sessionId);
			try {
				rc = gitService.addRepository(session, jsonRepo);
			} catch (IllegalStateException isex) {
				logger.debug("Error adding Git repository", isex);
				ResourceBundle bundle = NLSUtils.getResourceBundle(null, session.lookupLocale());
				// An IllegalStateException is reported as 400 with the localized
				// GitAddRepoConflict text rather than the exception's own message. This differs
				// from addProfile, which puts the encoded exception in a header.
				response.sendError(HttpStatus.BAD_REQUEST.value(), bundle.getString("GitAddRepoConflict.txt"));
				return rc;
			} catch (Exception ex) {
				logger.debug("Error adding repository", ex);
				response.sendError(HttpStatus.INTERNAL_SERVER_ERROR.value(), ex.getLocalizedMessage());
				return rc;
			}
			// Only a call that completed without an exception reaches this 201.
			response.setStatus(HttpStatus.CREATED.value());
		} else {
			logger.debug("Invalid data passed to addRepository");
			response.sendError(HttpStatus.BAD_REQUEST.value());
			return rc;
		}
		return rc;
	}

	/**
	 * delete repository
	 */
	@RequestMapping(value = "{sessionId}/repository/DeleteRepository", method = RequestMethod.DELETE)
	public @ResponseBody GitSettings deleteRepository(@PathVariable("sessionId") String sessionId, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {

		// Removes a registered repository identified by its local path.
		GitSettings rc = null;
		RestSession session = SessionManager.getSessionManager().getSession(sessionId);

		try {
			// The "RepositoryName" parameter holds a local path: it is percent-decoded, held to
			// the 1024-character path limit and passed to the service as the repository's path.
			String decodedPath = nativeRequest.getParameter("RepositoryName");
			if (decodedPath != null)
				decodedPath = UriUtils.decode(decodedPath, "UTF-8");
			if (decodedPath.length() > 1024)
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale())
						.getString("InvalidLocalRepoPathLength.txt"));
			rc = gitService.deleteRepository(session, decodedPath);

		} catch (Exception ex) {
			logger.debug("Error deleting repository", ex);
			response.sendError(HttpStatus.INTERNAL_SERVER_ERROR.value(), ex.getLocalizedMessage());
			return rc;
		}
		// Success answers 200; every failure, the length check included, answers 500 through
		// sendError.
		response.setStatus(HttpStatus.OK.value());
		return rc;
	}

	/**
	 * Add repository local folder to history
	 */
	@RequestMapping(value = "{sessionId}/repoHistory/AddRepoToHistory", method = RequestMethod.PUT)
	public @ResponseBody GitSettings addRepositoryToHistory(@PathVariable("sessionId") String sessionId,
			HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {

		// Adds a local folder to the session's repository history; success answers 201.
		GitSettings rc = null;
		RestSession session = SessionManager.getSessionManager().getSession(sessionId);
		try {
			// The "repoPath" parameter is percent-decoded as UTF-8 and must not exceed 1024
			// characters, matching the path limit used by the operation endpoints.
			String decodedPath = nativeRequest.getParameter("repoPath");
			if (decodedPath != null)
				decodedPath = UriUtils.decode(decodedPath, "UTF-8");
			if (decodedPath.length() > 1024)
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale())
						.getString("InvalidLocalRepoPathLength.txt"));
			rc = gitService.addRepoToHistory(session, decodedPath);

		} catch (Exception ex) {
			logger.debug("Error adding repository to history", ex);
			response.sendError(HttpStatus.INTERNAL_SERVER_ERROR.value(), ex.getLocalizedMessage());
			return rc;
		}
		response.setStatus(HttpStatus.CREATED.value());
		return rc;
	}

	/**
	 * delete repository from history
	 */
	@RequestMapping(value = "{sessionId}/repoHistory/DeleteRepoHistory", method = RequestMethod.DELETE)
	public @ResponseBody GitSettings deleteRepositoryFromHistory(
			@PathVariable("sessionId") String sessionId, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {

		// Removes a folder from the history; it takes the same "repoPath" parameter and limit as
		// addRepositoryToHistory, but success answers 200.
		GitSettings rc = null;
		RestSession session = SessionManager.getSessionManager().getSession(sessionId);
		try {
			String decodedPath = nativeRequest.getParameter("repoPath");
			if (decodedPath != null)
				decodedPath = UriUtils.decode(decodedPath, "UTF-8");
			if (decodedPath.length() > 1024)
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale())
						.getString("InvalidLocalRepoPathLength.txt"));
			// The service receives the decoded path and returns the updated settings.
			rc = gitService.deleteRepoFromHistory(session, decodedPath);

		} catch (Exception ex) {
			logger.debug("Error deleting repository from history", ex);
			response.sendError(HttpStatus.INTERNAL_SERVER_ERROR.value(), ex.getLocalizedMessage());
			return rc;
		}
		response.setStatus(HttpStatus.OK.value());
		return rc;
	}

	/**
	 * Deletes a repository from the file system
	 * 
	 * @throws Exception
	 */
	@RequestMapping(value = "{sessionId}/repositoryDirectory/DeleteRepoDirectory", method = RequestMethod.DELETE)
	public @ResponseBody void deleteRepositoryDirectory(@PathVariable("sessionId") String sessionId,
			HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception
	{
		// Removes the repository folder from disk through GitUtilities, passing the raw sessionId
		// rather than a looked-up session; the "fileSystemPath" parameter has no length limit
		// here.
		try {
			String decodedPath = nativeRequest.getParameter("fileSystemPath");
			if (decodedPath != null)
				decodedPath = UriUtils.decode(decodedPath, "UTF-8");

			// The path passed here is only percent-decoded; no other check is done on it in this
			// method.
			GitUtilities.gitDeleteRepository(sessionId, decodedPath);
		} catch (Exception ex) {
			logger.debug("Error deleting repository from history", ex);
			// The encoded exception header and the 500 status are set before rethrowing, so
			// whatever handles the exception upstream sees both.
			response.setHeader("Exception", SASUtils.encodeException(ex));
			response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
			throw ex;
		}
		response.setStatus(HttpStatus.OK.value());
	}

	/**
	 * Deletes a branch
	 * 
	 * @return result of the delete, -1 on error
	 * @throws Exception
	 */
	@RequestMapping(value = "{sessionId}/branch", method = RequestMethod.DELETE)
	public @ResponseBody int deleteBranch(HttpServletRequest request, HttpServletResponse response, @PathVariable("sessionId") String sessionId,
			@RequestParam(value = "uri") String path, @RequestParam(value = "branch") String branch) throws Exception {
		// Returns GitUtilities' result for the delete, or -1 when an exception occurs.
		int rc = 0;
		try {
			// The "uri" parameter is the local repository path, form-decoded as UTF-8; the branch
			// name is passed as received, with no length check.
			String decodedPath = URLDecoder.decode(path, "UTF-8");
			rc = GitUtilities.gitDeleteBranch(sessionId, decodedPath, branch);
		} catch (Exception ex) {
			// -1 is the failure marker returned as the body, alongside a 500 status and the
			// encoded "Exception" header; the exception is not rethrown.
			rc = -1;
			logger.debug("Error deleting repository from history", ex);
			response.setHeader("Exception", SASUtils.encodeException(ex));
			response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
			return rc;
		}
		response.setStatus(HttpStatus.OK.value());
		return rc;
	}

	/**
	 * Get git new branch Expect a string with JSON data
	 * 
	 * @throws Exception
	 */
	@RequestMapping(value = GITFN_NEW_BRANCH, method = RequestMethod.POST)
	public @ResponseBody QueryResults gitNewBranch(@PathVariable("session") String uuid,
			@RequestBody String requestBody, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		// Creates a branch from the JSON fields repoPath, commitId, branchName and force, and
		// returns what GitUtilities produces.
		QueryResults qr = null;
		try {
			// The session id is trimmed for the lookup, while GitUtilities below receives uuid as
			// given; an unknown session throws and ends up as a 400.
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
			if (session == null)
				throw new Exception("Invalid session.");

			// The body is bound to an untyped Map. A missing key makes get() return null, and the
			// following toString() then throws, which the catch turns into a 400.
			ObjectMapper mapper = new ObjectMapper();
			@SuppressWarnings("unchecked")
			Map<String, Object> payload = mapper.readValue(requestBody, Map.class);
			String repoPath = payload.get("repoPath").toString();
			String commitId = payload.get("commitId").toString();
			String branchName = payload.get("branchName").toString();
			// The Boolean constructor yields true only for the text "true" in any letter case:
			// JSON true becomes "true" and then true, while "yes" or 1 become false.
			boolean force = new Boolean(payload.get("force").toString());
			// Limits: path and commit id up to 1024 characters, branch name up to 255. These
			// messages are fixed English strings, not localized.
			if (repoPath.length() > 1024)
				throw new IllegalArgumentException("Illegal repository path");
			if (commitId.length() > 1024)
				throw new IllegalArgumentException("Illegal commit id");
			if (branchName.length() > 255)
				throw new IllegalArgumentException("Illegal branch name");
			qr = GitUtilities.gitNewBranch(uuid, repoPath, commitId, branchName, force);

		} catch (Exception e) {
			// Any failure leaves qr null and answers 400 with the encoded exception header; unlike
			// stage or commit, the exception is not rethrown.
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpStatus.BAD_REQUEST.value());
			logger.error("New branch failed.", e);
		}
		return qr;
	}

	/**
	 * Git checkout a branch Expects a string with JSON data
	 * 
	 * @throws Exception
	 */
	@RequestMapping(value = GITFN_CO_BRANCH, method = RequestMethod.POST)
	public @ResponseBody void gitCheckoutBranch(@PathVariable("session") String uuid, @RequestBody String requestBody,
			HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		// Checks out the branch named in the JSON body (keys repoPath and branchName) using the
		// same session and length checks as gitNewBranch.
		try {
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
			if (session == null)
				throw new Exception("Invalid session.");
			ObjectMapper mapper = new ObjectMapper();
			@SuppressWarnings("unchecked")
			Map<String, Object> payload = mapper.readValue(requestBody, Map.class);
			String repoPath = payload.get("repoPath").toString();
			String branchName = payload.get("branchName").toString();
			if (repoPath.length() > 1024)
				throw new IllegalArgumentException("Illegal repository path");
			if (branchName.length() > 255)
				throw new IllegalArgumentException("Illegal branch name");
			// On success the void handler writes no body and sets no status, so the container
			// default applies.
			GitUtilities.gitCheckoutBranch(uuid, repoPath, branchName);
			
		} catch (Exception e) {
			// Failures answer 400 with the "Exception" header and are not rethrown.
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpStatus.BAD_REQUEST.value());
			logger.error("New branch failed.", e);
		}
	}

	/**
	 * Git merge branch
	 */
	@RequestMapping(value = GITFN_MRG_BRANCH, method = RequestMethod.POST)
	public @ResponseBody int gitMergeBranch(@PathVariable("session") String uuid, @RequestBody String requestBody,
			HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		// rc starts at 0 and is returned even after a failure, so clients have to check the status
		// or the "Exception" header, not only the body.
		int rc = 0;
		try {
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
			if (session == null)
				throw new Exception("Invalid session.");

			ObjectMapper mapper = new ObjectMapper();
			@SuppressWarnings("unchecked")
			Map<String, Object> payload = mapper.readValue(requestBody, Map.class);
			// Reads localRepo, branch and profileName; the branch name is not length-checked here.
			String path = payload.get("localRepo").toString();
			String branch = payload.get("branch").toString();
			String profileName = payload.get("profileName").toString();

			if (path.length() > 1024)
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale())
						.getString("InvalidLocalRepoPathLength.txt"));
			if (profileName.length() > 255)
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale())
						.getString("InvalidProfileNameLength.txt"));

			// The named profile is looked up in the session settings and passed whole to
			// GitUtilities, which takes the credentials for the merge from it.
			GitAuthentication profile = gitService.getProfile(session, profileName);

			rc = GitUtilities.gitMergeBranch(uuid, path, branch, profile);
		} catch (Exception e) {
			logger.error("Git Merge Branch failed.", e);
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpStatus.BAD_REQUEST.value());
		}
		return rc;
	}

	/**
	 * Update repository information
	 */
	@RequestMapping(value = "{sessionId}/repository/{profileName}", method = RequestMethod.PUT)
	public @ResponseBody GitSettings updateRepoProfile(HttpServletRequest request, HttpServletResponse response, @PathVariable("sessionId") String sessionId,
			@PathVariable("profileName") String profileName, @RequestBody String jsonRepo) throws Exception {

		// Binds a registered repository to the profile named in the path, using the JSON body.
		// Success answers 201.
		GitSettings rc = null;
		if (jsonRepo != null && jsonRepo.length() != 0) {
			RestSession session = SessionManager.getSessionManager().getSession(sessionId);
			try {
				// The path segment is form-decoded as UTF-8 before the 255-character check.
				String decodedName = URLDecoder.decode(profileName, "UTF-8");
				if (decodedName.length() > 255)
					throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale())
							.getString("InvalidProfileNameLength.txt"));
				rc = gitService.updateRepositoryProfile(session, decodedName, jsonRepo);

			} catch (IllegalStateException ise) {
				String msg = "";
				ResourceBundle bundle = NLSUtils.getResourceBundle(null, session.lookupLocale());
				// The exception message selects the text, ignoring case: "Repository" gives
				// GitRepositoryNotFound, "Profile" gives GitProfileNotFound, and any other message
				// leaves msg empty. All three cases are sent as a 404.
				if (ise.getMessage().equalsIgnoreCase("Repository")) {
					msg = bundle.getString("GitRepositoryNotFound.txt");
				} else if (ise.getMessage().equalsIgnoreCase("Profile")) {
					msg = bundle.getString("GitProfileNotFound.txt");
				}
				response.sendError(404, msg);
			}

			catch (Exception ex) {
				// Every other exception is a 500 with the exception's message and a null body.
				logger.debug("Error updating Git repository", ex);
				response.sendError(HttpStatus.INTERNAL_SERVER_ERROR.value(), ex.getLocalizedMessage());
				return null;
			}
			response.setStatus(HttpStatus.CREATED.value());
		} else {
			logger.debug("Invalid data passed to updateRepositoryProfile");
			response.sendError(HttpStatus.BAD_REQUEST.value());
			return null;
		}
		return rc;
	}

	/**
	 * Update repository information setting the merge state
	 */
	@RequestMapping(value = "{sessionId}/repository/mergestate", method = RequestMethod.POST)
	public @ResponseBody GitSettings updateRepoMergeState(@PathVariable("sessionId") String sessionId, @RequestBody String jsonRepo,
			HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {

		// Stores a repository's merge state from the JSON body and returns the updated settings.
		GitSettings rc = null;
		if (jsonRepo != null && jsonRepo.length() != 0) {
			RestSession session = SessionManager.getSessionManager().getSession(sessionId);
			try {
				// The whole JSON string goes to the service; there is no path or name check in
				// this handler.
				rc = gitService.updateRepositoryMergeState(session, jsonRepo);

			} catch (IllegalStateException ise) {
				String msg = "";
				ResourceBundle bundle = NLSUtils.getResourceBundle(null, session.lookupLocale());
				// Here only the "Repository" message is mapped to localized text; any other
				// IllegalStateException is sent as a 404 with an empty message.
				if (ise.getMessage().equalsIgnoreCase("Repository")) {
					msg = bundle.getString("GitRepositoryNotFound.txt");
				}
				response.sendError(404, msg);
			}

			catch (Exception ex) {
				logger.debug("Error updating Git repository", ex);
				response.sendError(HttpStatus.INTERNAL_SERVER_ERROR.value(), ex.getLocalizedMessage());
				return null;
			}
			response.setStatus(HttpStatus.CREATED.value());
		} else {
			logger.debug("Invalid data passed to updateRepositoryProfile");
			response.sendError(HttpStatus.BAD_REQUEST.value());
			return null;
		}
		return rc;
	}

	/**
	 * git clone
	 * 
	 * @return result code of the clone, 0 on success
	 */
	@RequestMapping(value = GITFN_CLONE, method = RequestMethod.POST)
	public @ResponseBody int gitClone(@PathVariable("session") String uuid, @RequestBody String requestBody,
			HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		// Clones a remote repository. When the clone succeeds, the destination is also recorded in
		// the history and, if it is new, in the registered repository list.
		int rc = 0;
		try {
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
			if (session == null)
				throw new Exception("Invalid session.");

			ObjectMapper mapper = new ObjectMapper();
			@SuppressWarnings("unchecked")
			Map<String, Object> payload = mapper.readValue(requestBody, Map.class);
			// The required keys are remoteGitRepo, cloneDest and profileName. The limits, in that
			// order, are 1024, 1024 and 255 characters, each with its own localized message.
			String remoteGitRepo = payload.get("remoteGitRepo").toString();
			String cloneDest = payload.get("cloneDest").toString();
			String profileName = payload.get("profileName").toString();

			if (remoteGitRepo.length() > 1024)
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale())
						.getString("InvalidRepositoryUriLength.txt"));
			if (cloneDest.length() > 1024)
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale())
						.getString("InvalidLocalRepoPathLength.txt"));
			if (profileName.length() > 255)
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale())
						.getString("InvalidProfileNameLength.txt"));

			// Credentials are taken out of the stored profile and passed to the clone one by one
			// rather than as a profile object.
			GitAuthentication profile = gitService.getProfile(session, profileName);

			String userName = profile.getUserName();
			SecureString password = null;
			// The password is wrapped in a SecureString only when the profile has one; otherwise
			// null goes to GitUtilities.
			if (profile.getPassword() != null)
				password = SecureString.createFromString(profile.getPassword());
			String publicKey = profile.getPublicSSHFile();
			String privateKey = profile.getPrivateSSHFile();
			String sslCertPath = profile.getSslCertPath();

			// The controller's logger is handed to the clone so its output lands in this class's
			// log.
			rc = GitUtilities.gitClone(uuid, remoteGitRepo, cloneDest, userName, password, publicKey, privateKey, sslCertPath, logger);
			
			// Bookkeeping runs only when the clone returns 0. The destination is added to the
			// history first, then the freshly read settings are searched for a repository with the
			// same working folder.
			if(rc == 0){
				gitService.addRepoToHistory(session, cloneDest);
				GitSettings settings = gitService.getSettings(session);
				ArrayList<GitRepository> repositories = settings.getRepoList();
				GitRepository gr = null;
				boolean found = false;
				for (int i=0; i < repositories.size() && !found;i++){
				   gr = repositories.get(i);
				   // The match uses String.equals, so "C:/repo" and "C:/repo/" count as different
				   // folders; the loop stops at the first match.
				   if(gr.getWorkingFolder().equals(cloneDest))
				      found = true;
				}
				if(!found){
					// A new entry starts on "master" with zero commits to push and records the
					// profile name and remote URI. This uses the addRepository overload that takes
					// a GitRepository object instead of JSON.
					GitRepository repo = new GitRepository();
					repo.setBranch("master");
					repo.setCommitsToPushCount((short)0);
					repo.setProfileName(profile.getProfileName());
					repo.setRepositoryUri(remoteGitRepo);
					repo.setWorkingFolder(cloneDest);
					gitService.addRepository(session, repo);
				}
			}
		} catch (Exception e) {
			// The exception is not rethrown, and rc keeps its last value. If the clone returned 0
			// but the bookkeeping threw, the client gets a 400 with a body of 0.
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpStatus.BAD_REQUEST.value());
			logger.error("Clone failed.", e);
		}
		return rc;
	}

	/**
	 * Adds git files to the staging area
	 */
	@RequestMapping(value = GITFN_STAGE, method = RequestMethod.POST)
	public @ResponseBody void gitRepositoryStage(@PathVariable("session") String uuid,
			@RequestBody String requestBody, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {

		// Stages the files listed in the JSON body inside the localRepo working copy.
		try {
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
			if (session == null)
				throw new Exception("Invalid session.");

			ObjectMapper mapper = new ObjectMapper();
			@SuppressWarnings("unchecked")
			Map<String, Object> payload = mapper.readValue(requestBody, Map.class);
			@SuppressWarnings("unchecked")
			ArrayList<String> files = (ArrayList<String>) payload.get("files");
			String localRepoPath = payload.get("localRepo").toString();
			if (localRepoPath.length() > 1024)
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale())
						.getString("InvalidLocalRepoPathLength.txt"));

			GitUtilities.gitRepositoryStage(uuid, localRepoPath, files);
		} catch (Exception e) {
			logger.error("GIT Repository Stage failed.", e);
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpStatus.BAD_REQUEST.value());
			// After the header and the 400 are set, the exception is rethrown, unlike branch
			// creation and clone.
			throw e;
		}
	}

	/**
	 * Unstage files
	 */
	@RequestMapping(value = GITFN_UNSTAGE, method = RequestMethod.POST)
	public @ResponseBody void gitRepositoryUnstage(@PathVariable("session") String uuid,
			@RequestBody String requestBody, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		// The mirror of gitRepositoryStage: same keys, same 1024-character path limit, same
		// rethrow on failure.
		try {
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
			if (session == null)
				throw new Exception("Invalid session.");

			ObjectMapper mapper = new ObjectMapper();
			@SuppressWarnings("unchecked")
			Map<String, Object> payload = mapper.readValue(requestBody, Map.class);
			@SuppressWarnings("unchecked")
			ArrayList<String> files = (ArrayList<String>) payload.get("files");
			String path = payload.get("localRepo").toString();
			if (path.length() > 1024)
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale())
						.getString("InvalidLocalRepoPathLength.txt"));

			// The listed files are removed from the staging area of the working copy at the given
			// path.
			GitUtilities.gitRepositoryUnstage(uuid, path, files);
		} catch (Exception e) {
			logger.error("GIT Repository Unstage failed.", e);
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpStatus.BAD_REQUEST.value());
			throw e;
		}
	}

	/**
	 * Commit changes
	 */
	@RequestMapping(value = GITFN_COMMIT, method = RequestMethod.POST)
	public @ResponseBody void gitRepositoryCommit(@PathVariable("session") String uuid, @RequestBody String requestBody,
			HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {

		// Commits the staged changes using the profile named in the body; every key is required
		// except secondParentId.
		try {
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
			if (session == null)
				throw new Exception("Invalid session.");

			ObjectMapper mapper = new ObjectMapper();
			@SuppressWarnings("unchecked")
			Map<String, Object> payload = mapper.readValue(requestBody, Map.class);
			String path = payload.get("localRepo").toString();
			String branch = payload.get("branch").toString();
			String comment = payload.get("comment").toString();
			// secondParentId is null both when the key is missing and when it holds JSON null;
			// every other key must be present.
			String secondParentId = payload.get("secondParentId") != null
					? payload.get("secondParentId").toString()
					: null;
			String profileName = payload.get("profileName").toString();
			if (path.length() > 1024)
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale())
						.getString("InvalidLocalRepoPathLength.txt"));
			if (profileName.length() > 255)
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale())
						.getString("InvalidProfileNameLength.txt"));

			// The profile name is turned into stored credentials before the commit; comment and
			// branch have no length limit.
			GitAuthentication profile = gitService.getProfile(session, profileName);

			GitUtilities.gitCommit(uuid, path, branch, comment, secondParentId, profile);
		} catch (Exception e) {
			logger.error("GIT Repository Commit failed.", e);
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpStatus.BAD_REQUEST.value());
			// Failures are rethrown after the 400 status and the "Exception" header are set.
			throw e;
		}
	}

	/**
	 * Pull changes
	 * 
	 * @return result code of the pull
	 */
	@RequestMapping(value = GITFN_PULL, method = RequestMethod.POST)
	public @ResponseBody int gitRepositoryPull(@PathVariable("session") String uuid, @RequestBody String requestBody,
			HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		// rc starts at -1, but every failure path rethrows, so the body is only ever the value
		// gitPull returned.
		int rc = -1;
		try {
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
			if (session == null)
				throw new Exception("Invalid session.");

			ObjectMapper mapper = new ObjectMapper();
			@SuppressWarnings("unchecked")
			Map<String, Object> payload = mapper.readValue(requestBody, Map.class);
			String localRepoPath = payload.get("localRepo").toString();
			String profileName = payload.get("profileName").toString();

			if (localRepoPath.length() > 1024)
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale())
						.getString("InvalidLocalRepoPathLength.txt"));
			if (profileName.length() > 255)
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale())
						.getString("InvalidProfileNameLength.txt"));

			GitAuthentication profile = gitService.getProfile(session, profileName);
			// The remote URI is not taken from the request. It comes from the registered
			// repository whose path matches localRepo, so the folder has to be registered in the
			// session settings.
			GitRepository repo = gitService.getSettings(session).repositoryByPath(session, localRepoPath);
			rc = GitUtilities.gitPull(uuid, localRepoPath, repo.getRepositoryUri(), profile);
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpStatus.BAD_REQUEST.value());
			logger.error("GIT Repository Pull failed.", e);
			throw e;
		}
		return rc;
	}

	/**
	 * Get git commit log
	 * 
	 * @return commit log as QueryResults
	 */
	@RequestMapping(value = GITFN_COMMITLOG, method = RequestMethod.POST)
	public @ResponseBody QueryResults gitRepositoryCommitLog(@PathVariable("session") String uuid,
			@RequestBody String requestBody, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		// Returns the commit log of the localRepo working copy as QueryResults straight from
		// inside the try block.
		try {
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
			if (session == null)
				throw new Exception("Invalid session.");
			ObjectMapper mapper = new ObjectMapper();
			@SuppressWarnings("unchecked")
			Map<String, Object> payload = mapper.readValue(requestBody, Map.class);
			String path = payload.get("localRepo").toString();
			if (path.length() > 1024)
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale())
						.getString("InvalidLocalRepoPathLength.txt"));
			// Only the path length is checked before the log is read; there are no other
			// parameters.
			QueryResults qr = GitUtilities.gitRepositoryCommitLog(uuid, path);
			return qr;
		} catch (Exception e) {
			logger.error("GIT Repository Commit Log failed.", e);
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpStatus.BAD_REQUEST.value());
			throw e;
		}
	}

	/**
	 * Get diff
	 * 
	 * @return diff as QueryResults
	 */
	@RequestMapping(value = GITFN_DIFF, method = RequestMethod.POST)
	public @ResponseBody QueryResults gitRepositoryDiff(@PathVariable("session") String uuid, @RequestBody String requestBody,
			HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {

		// Returns the diff between two commits of the localRepo working copy.
		try {
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
			if (session == null)
				throw new Exception("Invalid session.");

			ObjectMapper mapper = new ObjectMapper();
			@SuppressWarnings("unchecked")
			Map<String, Object> payload = mapper.readValue(requestBody, Map.class);
			String path = payload.get("localRepo").toString();
			// Both commit ids are required keys, but neither is length-checked, only the
			// repository path.
			String olderCommitID = payload.get("olderCommitID").toString();
			String newerCommitID = payload.get("newerCommitID").toString();

			if (path.length() > 1024)
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale())
						.getString("InvalidLocalRepoPathLength.txt"));
			QueryResults qr = GitUtilities.gitRepositoryDiff(uuid, path, olderCommitID, newerCommitID);
			return qr;
		} catch (Exception e) {
			logger.error("GIT Repository Diff failed.", e);
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpStatus.BAD_REQUEST.value());
			throw e;
		}
	}

	/**
	 * Get the status of a git working copy
	 * 
	 * @return status as QueryResults
	 */
	@RequestMapping(value = GITFN_STATUS, method = RequestMethod.POST)
	public @ResponseBody QueryResults getGitRepositoryStatus(@PathVariable("session") String uuid,
			@RequestBody String requestBody, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {

		// Returns the working-copy status; note that this endpoint reads its path from the key
		// "path", while its neighbours use "localRepo".
		try {
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
			if (session == null)
				throw new Exception("Invalid session.");
			ObjectMapper mapper = new ObjectMapper();
			@SuppressWarnings("unchecked")
			Map<String, Object> payload = mapper.readValue(requestBody, Map.class);
			String path = payload.get("path").toString();
			if (path.length() > 1024)
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale())
						.getString("InvalidLocalRepoPathLength.txt"));

			// The QueryResults from GitUtilities is returned as the response body unchanged.
			QueryResults qr = GitUtilities.gitRepositoryStatus(uuid, path);
			return qr;
		} catch (Exception e) {
			logger.error("Get GIT Repository Status failed.", e);
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpStatus.BAD_REQUEST.value());
			throw e;
		}

	}

	/**
	 * Push pending changes to a remote repository
	 */
	@RequestMapping(value = GITFN_PUSH, method = RequestMethod.POST)
	public @ResponseBody void pushChanges(@PathVariable("session") String uuid, @RequestBody String requestBody,
			HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		// Pushes local commits using the named profile's credentials; failures rethrow after the
		// 400 and the header.
		try {
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
			if (session == null)
				throw new Exception("Invalid session.");

			ObjectMapper mapper = new ObjectMapper();
			@SuppressWarnings("unchecked")
			Map<String, Object> payload = mapper.readValue(requestBody, Map.class);

			String path = payload.get("localRepo").toString();
			String profileName = payload.get("profileName").toString();
			if (path.length() > 1024)
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale())
						.getString("InvalidLocalRepoPathLength.txt"));
			if (profileName.length() > 255)
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale())
						.getString("InvalidProfileNameLength.txt"));

			GitAuthentication profile = gitService.getProfile(session, profileName);
			// As in pull, the remote URI comes from the registered repository that matches the
			// local path.
			GitRepository repo = gitService.getSettings(session).repositoryByPath(session, path);

			// The argument order here is remote URI then local path, the reverse of gitPull's
			// local path then remote URI.
			GitUtilities.gitPush(uuid, repo.getRepositoryUri(), path, profile);

		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpStatus.BAD_REQUEST.value());
			logger.error("GIT Repository Push failed.", e);
			throw e;
		}
	}

	/**
	 * Reset the local working copy
	 */
	@RequestMapping(value = GITFN_RESET, method = RequestMethod.POST)
	public @ResponseBody void gitRepositoryReset(@PathVariable("session") String uuid, @RequestBody String requestBody,
			HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		// Resets the localRepo working copy to the given commit; resetType is passed through as
		// text.
		try {
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
			if (session == null)
				throw new Exception("Invalid session.");

			ObjectMapper mapper = new ObjectMapper();
			@SuppressWarnings("unchecked")
			Map<String, Object> payload = mapper.readValue(requestBody, Map.class);
			@SuppressWarnings("unchecked")
			ArrayList<String> files = (ArrayList<String>) payload.get("files");
			String path = payload.get("localRepo").toString();
			// The commitID and resetType keys are required and are not length-checked.
			String resetCommitID = payload.get("commitID").toString();
			String resetType = payload.get("resetType").toString();

			if (path.length() > 1024)
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale())
						.getString("InvalidLocalRepoPathLength.txt"));
			GitUtilities.gitRepositoryReset(uuid, path, resetCommitID, resetType);
		} catch (Exception e) {
			logger.error("GIT Repository Reset failed.", e);
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpStatus.BAD_REQUEST.value());
			throw e;
		}

	}

	/**
	 * Get remote repository name for provided local repository
	 */
	@RequestMapping(value = "{sessionId}/git/remotereposname", method = RequestMethod.GET)
	public @ResponseBody String getRemoteRepsitoryName(HttpServletRequest request, HttpServletResponse response, @PathVariable("sessionId") String sessionId,
			@RequestParam(value = "repositoryPath") String repositoryPath) throws Exception {

		// Looks up the remote repository linked to a local path.
		RestSession session = SessionManager.getSessionManager().getSession(sessionId);
		String remoteRepositoryName = null;
		try {
			if (repositoryPath != null && repositoryPath.length() > 0) {
				// The one-argument URLDecoder.decode uses the platform's default charset, unlike
				// the UTF-8 decoding in the other handlers.
				String decodedName = URLDecoder.decode(repositoryPath);
				if (decodedName.length() > 1024)
					throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale())
							.getString("InvalidLocalRepoPathLength.txt"));
				remoteRepositoryName = gitService.getGitRemoteRepository(session, decodedName);
			}

		} catch (Exception ex) {
			logger.debug("Error retrieving remote repository location for " + repositoryPath, ex);
			response.sendError(HttpStatus.INTERNAL_SERVER_ERROR.value(), ex.getLocalizedMessage());
			return null;
		}

		// A null name, which covers both an empty repositoryPath and a null result from the
		// service, is sent as a 404 with a fixed English message.
		if (null == remoteRepositoryName) {
			NLSUtils.getResourceBundle(null, session.lookupLocale());
			response.sendError(404, "Remote repository name not found");
		} else {
			// send back success
			response.setStatus(HttpStatus.OK.value());
		}
		return remoteRepositoryName;
	}

	/**
	 * Reset a specific file
	 */
	@RequestMapping(value = GITFN_RESET_FILE, method = RequestMethod.POST)
	public @ResponseBody void gitRepositoryResetFile(@PathVariable("session") String uuid, @RequestBody String requestBody,
			HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		// Discards working-copy changes to one file; the "file" key is required but not
		// length-checked.
		try {
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
			if (session == null)
				throw new Exception("Invalid session.");
			ObjectMapper mapper = new ObjectMapper();
			@SuppressWarnings("unchecked")
			Map<String, Object> payload = mapper.readValue(requestBody, Map.class);
			String file = payload.get("file").toString();
			String path = payload.get("localRepo").toString();
			if (path.length() > 1024)
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale())
						.getString("InvalidLocalRepoPathLength.txt"));
			// The file is reset inside the working copy at the given path, with the same
			// 400-and-rethrow failure handling as the full reset.
			GitUtilities.gitResetFile(uuid, path, file);
		} catch (Exception e) {
			logger.error("GIT Repository Reset failed.", e);
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpStatus.BAD_REQUEST.value());
			throw e;
		}

	}

	/**
	 * Get diff of indexed file
	 * 
	 * @return diff as QueryResults
	 */
	@RequestMapping(value = GITFN_DIFF_IDX_F, method = RequestMethod.POST)
	public @ResponseBody QueryResults gitRepositoryDiffIndexFile(@PathVariable("session") String uuid, @RequestBody String requestBody,
			HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {

		// Returns a diff for one file that involves the index, taking the same "file" and
		// "localRepo" keys as the file reset.
		try {
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
			if (session == null)
				throw new Exception("Invalid session.");
			ObjectMapper mapper = new ObjectMapper();
			@SuppressWarnings("unchecked")
			Map<String, Object> payload = mapper.readValue(requestBody, Map.class);

			String file = payload.get("file").toString();
			String path = payload.get("localRepo").toString();

			if (path.length() > 1024)
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale())
						.getString("InvalidLocalRepoPathLength.txt"));
			// The result is returned directly as the body; failures set the 400 status and the
			// header, then rethrow.
			return GitUtilities.gitDiffIdxF(uuid, path, file);
		} catch (Exception e) {
			logger.error("GIT Repository get diff of indexed file failed.", e);
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpStatus.BAD_REQUEST.value());
			throw e;
		}

	}

	/**
	 * Called by Spring as part of ApplicationContextAware once the bean is created; it stores the
	 * context in appContext.
	 */
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		appContext = applicationContext;
	}
}
