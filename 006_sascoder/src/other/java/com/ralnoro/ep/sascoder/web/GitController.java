/*
 * Exposes the HTTP endpoints for Git work in a user's session. The endpoints fall into two groups:
 * those that keep stored Git settings (credential profiles, repository records and repository
 * history) and those that run Git operations such as clone, branch, stage, commit, pull, push,
 * diff, status and reset. Each handler fetches the caller's RestSession from the SessionManager
 * singleton and checks its input with the control-character pattern, SanitizeUtil.isInvalidPath
 * and length caps. It then hands stored-settings work to the injected GitService and Git commands
 * to the static GitUtilities. Commands that need credentials first load a named GitAuthentication
 * profile from GitService. Pull and push also read the repository's remote URI from the stored
 * settings, and a successful clone writes the new working folder back into history and settings.
 */
package com.ralnoro.ep.sascoder.web;

import static jakarta.servlet.http.HttpServletResponse.SC_BAD_REQUEST;
import static jakarta.servlet.http.HttpServletResponse.SC_CREATED;
import static jakarta.servlet.http.HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
import static jakarta.servlet.http.HttpServletResponse.SC_NOT_FOUND;
import static jakarta.servlet.http.HttpServletResponse.SC_OK;
import static org.springframework.web.bind.annotation.RequestMethod.POST;
import static org.springframework.web.bind.annotation.RequestMethod.PUT;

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
import com.ralnoro.ep.sascoder.utilities.SanitizeUtil;
import com.ralnoro.ep.sascoder.utilities.SecureString;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.text.StringEscapeUtils;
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

/**
 * Fields hold only the injected service, the application context and the logger; per-user data is
 * always reached through the RestSession looked up inside each handler, so no handler depends on
 * another having run first within this class.
 */
@Controller
public class GitController implements ApplicationContextAware {

	private static final Pattern noCtrlCharsPattern = Pattern.compile("^(\\PC)*$");

	/**
	 * Field-injected by Spring; it serves both the stored-settings endpoints and the profile and
	 * repository lookups that the Git-operation endpoints make before calling GitUtilities.
	 */
	@Autowired
	GitService gitService;

	/**
	 * Filled only by setApplicationContext at the end of this class, which Spring calls while
	 * initialising the bean.
	 */
	ApplicationContext appContext;

	/**
	 * Named after the runtime class; failures on the settings endpoints are logged at debug level,
	 * while failures on the Git-operation endpoints are logged at error level.
	 */
	Logger logger = LogManager.getLogger(this.getClass());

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
	 * Stores a new credential profile from the raw JSON body and answers 201 with the settings
	 * GitService returns; an empty body gets 400 before any session lookup, an
	 * IllegalStateException from the service gets 400 with an Exception header and no body, and
	 * any other failure gets 500 carrying the exception's localized message.
	 */
	@RequestMapping(value = "{sessionId}/profile", method = POST, consumes = "application/json")
	@ResponseBody
	public GitSettings addProfile(HttpServletRequest request, HttpServletResponse response,
								  @PathVariable("sessionId") String sessionId, @RequestBody String jsonProfile) throws Exception {
		GitSettings rc = null;
		// Spring passes the body as a String, so a present but empty body arrives as "" and is
		// caught by the length test rather than the null test.
		if (jsonProfile == null || jsonProfile.length() == 0) {
			logger.debug("Invalid data passed to addProfile");
			response.sendError(SC_BAD_REQUEST);
			return null;
		}

		RestSession session = SessionManager.getSessionManager().getSession(sessionId);

		try {
			rc = gitService.addProfile(session, jsonProfile);
		} catch (IllegalStateException isex) {
			// return a 400
			logger.debug("Error adding Git profile", isex);
			// This branch uses setStatus instead of sendError, so the client learns the cause from
			// the encoded Exception header instead of an error message, and the method returns rc,
			// which is still null.
			response.setHeader("Exception", SASUtils.encodeException(isex));
			response.setStatus(SC_BAD_REQUEST);
			return rc;
		} catch (Exception ex) {
			logger.debug("Error adding Git profile", ex);
			response.sendError(SC_INTERNAL_SERVER_ERROR, ex.getLocalizedMessage());
			return null;
		}
		// Reached only when the service call returned without throwing.
		response.setStatus(SC_CREATED);
		return rc;
	}

	/**
	 * Replaces an existing profile named by the "ProfileName" query parameter with the JSON body;
	 * every failure, including the length check below, answers 500 with the exception's localized
	 * message, and success answers 201 with the updated settings.
	 */
	@RequestMapping(value = "{sessionId}/profile/UpdateProfile", method = PUT, consumes = "application/json")
	@ResponseBody
	public GitSettings updateProfile(@PathVariable("sessionId") String sessionId, @RequestBody String jsonProfile, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		GitSettings rc = null;
		if (jsonProfile == null || jsonProfile.length() == 0) {
			logger.debug("Invalid data passed to updateProfile");
			response.sendError(SC_BAD_REQUEST);
			return null;
		}

		RestSession session = SessionManager.getSessionManager().getSession(sessionId);
		try {
			// Decode profile name from nativeRequest
			String decodedName = nativeRequest.getParameter("ProfileName");
			if (decodedName != null) {
				// UriUtils.decode handles only %XX escapes, so "team%20a" becomes "team a" while
				// "team+a" keeps its plus sign; the GET and default-profile endpoints use
				// URLDecoder instead, which would turn that plus into a space.
				decodedName = UriUtils.decode(decodedName, "UTF-8");
			}

			// The cap of 255 applies to the decoded text, so a 256-character name is refused even
			// if its encoded form was longer or shorter; the message comes from the resource
			// bundle in the session's locale.
			if (decodedName.length() > 255) {
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale()).getString("InvalidProfileNameLength.txt"));
			}
			
			rc = gitService.updateProfile(session, decodedName, jsonProfile);
		} catch (Exception ex) {
			logger.debug("Error updating Git profile", ex);
			response.sendError(SC_INTERNAL_SERVER_ERROR, ex.getLocalizedMessage());
			return null;
		}
		response.setStatus(SC_CREATED);
		return rc;
	}

	/**
	 * Returns the named profile, or the session's default profile when profileName is empty; the
	 * parameter is required by the annotation, so a request without it is refused by Spring before
	 * this method runs.
	 */
	@RequestMapping(value = "{sessionId}/profile", method = RequestMethod.GET)
	@ResponseBody
	public GitAuthentication getProfile(HttpServletRequest request, HttpServletResponse response,
										@PathVariable("sessionId") String sessionId, @RequestParam("profileName") String profileName) throws Exception {
		RestSession session = SessionManager.getSessionManager().getSession(sessionId);
		GitAuthentication rc = null;
		try {
			if (profileName != null && profileName.length() > 0) {
				// URLDecoder applies form decoding, so "my+profile%2F1" becomes "my profile/1".
				String decodedName = URLDecoder.decode(profileName, "UTF-8");
				rc = gitService.getProfile(session, decodedName);
			} else {
				rc = gitService.getDefaultProfile(session);
			}
		} catch (Exception ex) {
			// Uses the raw, undecoded parameter in the log line, because decodedName exists only
			// inside the if block.
			logger.debug("Error retrieving profile " + profileName, ex);
			response.sendError(SC_INTERNAL_SERVER_ERROR, ex.getLocalizedMessage());
			return null;
		}
		// A null result from either service call is reported as 404 with the localized
		// "GitProfileNotFound.txt" text, and the null is still returned.
		if (null == rc) {
			ResourceBundle bundle = NLSUtils.getResourceBundle(null, session.lookupLocale());
			response.sendError(SC_NOT_FOUND, bundle.getString("GitProfileNotFound.txt"));
		} else {
			response.setStatus(SC_OK);
		}
		return rc;
	}

	/**
	 * Removes the profile named by the "ProfileName" query parameter and returns the settings as
	 * they stand after removal with 200; on any failure it sends 500 and returns the still-null
	 * rc.
	 */
	@RequestMapping(value = "{sessionId}/profile/DeleteProfile", method = RequestMethod.DELETE)
	@ResponseBody
	public GitSettings deleteProfile(@PathVariable("sessionId") String sessionId, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		// returns the new git settings post delete
		GitSettings rc = null;

		RestSession session = SessionManager.getSessionManager().getSession(sessionId);
		try {
			// Decode profile name from nativeRequest
			String decodedName = nativeRequest.getParameter("ProfileName");
			if (decodedName != null) {
				decodedName = UriUtils.decode(decodedName, "UTF-8");
			}

			// Same 255-character limit on the decoded name as updateProfile; exceeding it ends in
			// the generic catch and therefore in a 500.
			if (decodedName.length() > 255) {
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale()).getString("InvalidProfileNameLength.txt"));
			}

			rc = gitService.deleteProfile(session, decodedName);

		} catch (Exception ex) {
			logger.debug("Error deleting profile", ex);
			response.sendError(SC_INTERNAL_SERVER_ERROR, ex.getLocalizedMessage());
			return rc;
		}
		response.setStatus(SC_OK);
		return rc;
	}

	/**
	 * Returns the session's stored Git settings; success sets no status explicitly, so the default
	 * 200 applies, and a failure sends 500 with the exception's message and returns null.
	 */
	@RequestMapping(value = "{sessionId}/settings", method = RequestMethod.GET)
	@ResponseBody
	public GitSettings getSettings(HttpServletRequest request, HttpServletResponse response,
								   @PathVariable("sessionId") String sessionId) throws Exception {
		RestSession session = SessionManager.getSessionManager().getSession(sessionId);
		GitSettings rc = null;
		try {
			rc = gitService.getSettings(session);
		} catch (Exception ex) {
			logger.debug("Error Reading GitSettings", ex);
			response.sendError(SC_INTERNAL_SERVER_ERROR, ex.getLocalizedMessage());
			rc = null;
		}
		return rc;
	}

	/**
	 * Marks the profile named in the URL path as the default and answers 201 with the resulting
	 * settings.
	 */
	@RequestMapping(value = "{sessionId}/defaultProfile/{profileName}", method = RequestMethod.PUT)
	@ResponseBody
	public GitSettings setDefaultProfile(HttpServletRequest request, HttpServletResponse response,
										 @PathVariable("sessionId") String sessionId, @PathVariable("profileName") String profileName) throws Exception {
		GitSettings rc = null;
		// Starts as "" so the not-found log line in the catch has a value even when decoding
		// itself throws before assignment.
		String decodedName = "";
		RestSession session = SessionManager.getSessionManager().getSession(sessionId);
		try {

			decodedName = URLDecoder.decode(profileName, "UTF-8");

			// This check throws IllegalArgumentException, which the next catch maps to 404, so an
			// over-long name is reported the same way as a name the service could not find.
			if (decodedName.length() > 255) {
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale()).getString("InvalidProfileNameLength.txt"));
			}

			rc = gitService.setDefaultProfile(session, decodedName);
		} catch (IllegalArgumentException iax) {
			logger.debug("Unable to set default profile, profile name " + decodedName + " not found");
			response.sendError(SC_NOT_FOUND);
			return rc;
		} catch (Exception ex) {
			logger.debug("Error setting default Git profile", ex);
			response.sendError(SC_INTERNAL_SERVER_ERROR, ex.getLocalizedMessage());
			return rc;
		}
		response.setStatus(SC_CREATED);
		return rc;
	}

	/**
	 * Adds a repository record described by the JSON body and answers 201 with the updated
	 * settings; an IllegalStateException from the service is reported as 400 with the localized
	 * "GitAddRepoConflict.txt" text, and any other failure as 500.
	 */
	@RequestMapping(value = "{sessionId}/repository", method = POST, consumes = "application/json")
	@ResponseBody
	public GitSettings addRepository(HttpServletRequest request, HttpServletResponse response,
									 @PathVariable("sessionId") String sessionId, @RequestBody String jsonRepo) throws Exception {
		GitSettings rc = null;
		if (jsonRepo == null || jsonRepo.length() == 0) {
			logger.debug("Invalid data passed to addRepository");
			response.sendError(SC_BAD_REQUEST);
			return rc;
		}

		RestSession session = SessionManager.getSessionManager().getSession(sessionId);

		try {
			rc = gitService.addRepository(session, jsonRepo);
		} catch (IllegalStateException isex) {
			logger.debug("Error adding Git repository", isex);
			ResourceBundle bundle = NLSUtils.getResourceBundle(null, session.lookupLocale());
			response.sendError(SC_BAD_REQUEST, bundle.getString("GitAddRepoConflict.txt"));
			return rc;
		} catch (Exception ex) {
			logger.debug("Error adding repository", ex);
			response.sendError(SC_INTERNAL_SERVER_ERROR, ex.getLocalizedMessage());
			return rc;
		}
		response.setStatus(SC_CREATED);
		return rc;
	}

	/**
	 * Removes the stored repository record whose local path arrives in the "RepositoryName" query
	 * parameter, returning the new settings with 200 or sending 500 on any failure.
	 */
	@RequestMapping(value = "{sessionId}/repository/DeleteRepository", method = RequestMethod.DELETE)
	@ResponseBody
	public GitSettings deleteRepository(@PathVariable("sessionId") String sessionId, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		// returns the new git settings post delete
		GitSettings rc = null;

		RestSession session = SessionManager.getSessionManager().getSession(sessionId);
		try {
			// Decode repository path from nativeRequest
			String decodedPath = nativeRequest.getParameter("RepositoryName");
			if (decodedPath != null) {
				decodedPath = UriUtils.decode(decodedPath, "UTF-8");
			}

			// Local repository paths are capped at 1024 characters after decoding, the same limit
			// used by every path check in this class; a 1025-character path is refused with the
			// localized "InvalidLocalRepoPathLength.txt" message.
			if (decodedPath.length() > 1024) {
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale()).getString("InvalidLocalRepoPathLength.txt"));
			}

			rc = gitService.deleteRepository(session, decodedPath);

		} catch (Exception ex) {
			logger.debug("Error deleting repository", ex);
			response.sendError(SC_INTERNAL_SERVER_ERROR, ex.getLocalizedMessage());
			return rc;
		}
		response.setStatus(SC_OK);
		return rc;
	}

	/**
	 * Records the local path from the "repoPath" query parameter in the session's repository
	 * history and answers 201 with the updated settings; any failure, including the 1024-character
	 * limit, answers 500.
	 */
	@RequestMapping(value = "{sessionId}/repoHistory/AddRepoToHistory", method = RequestMethod.PUT)
	@ResponseBody
	public GitSettings addRepositoryToHistory(@PathVariable("sessionId") String sessionId, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		// returns the new git settings post add
		GitSettings rc = null;

		RestSession session = SessionManager.getSessionManager().getSession(sessionId);

		try {
			String decodedPath = nativeRequest.getParameter("repoPath");
			if (decodedPath != null) {
				decodedPath = UriUtils.decode(decodedPath, "UTF-8");
			}

			if (decodedPath.length() > 1024) {
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale()).getString("InvalidLocalRepoPathLength.txt"));
			}

			rc = gitService.addRepoToHistory(session, decodedPath);
		} catch (Exception ex) {
			logger.debug("Error adding repository to history", ex);
			response.sendError(SC_INTERNAL_SERVER_ERROR, ex.getLocalizedMessage());
			return rc;
		}
		response.setStatus(SC_CREATED);
		return rc;
	}

	/**
	 * Removes the "repoPath" entry from the repository history and answers 200 with the updated
	 * settings, or 500 with the exception's message on any failure.
	 */
	@RequestMapping(value = "{sessionId}/repoHistory/DeleteRepoHistory", method = RequestMethod.DELETE)
	@ResponseBody
	public GitSettings deleteRepositoryFromHistory(@PathVariable("sessionId") String sessionId, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		// returns the new git settings post delete
		GitSettings rc = null;

		RestSession session = SessionManager.getSessionManager().getSession(sessionId);

		try {
			String decodedPath = nativeRequest.getParameter("repoPath");
			if (decodedPath != null) {
				decodedPath = UriUtils.decode(decodedPath, "UTF-8");
			}

			if (decodedPath.length() > 1024) {
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale()).getString("InvalidLocalRepoPathLength.txt"));
			}

			rc = gitService.deleteRepoFromHistory(session, decodedPath);

		} catch (Exception ex) {
			logger.debug("Error deleting repository from history", ex);
			response.sendError(SC_INTERNAL_SERVER_ERROR, ex.getLocalizedMessage());
			return rc;
		}
		response.setStatus(SC_OK);
		return rc;
	}

	
	/**
	 * Deletes a repository's working directory named by the "fileSystemPath" query parameter
	 * through GitUtilities; no RestSession is looked up here, the session id is only screened and
	 * passed on, and success answers 200 with an empty body.
	 */
	@RequestMapping(value = "{sessionId}/repositoryDirectory/DeleteRepoDirectory", method = RequestMethod.DELETE)
	@ResponseBody
	public void deleteRepositoryDirectory(@PathVariable("sessionId") String sessionId, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {

		try {
			String decodedPath = nativeRequest.getParameter("fileSystemPath");
			if (decodedPath != null) {
				decodedPath = UriUtils.decode(decodedPath, "UTF-8");
			}

			// The SanitizeUtil path check runs before the control-character checks, so a path
			// failing both is reported as "Invalid fileSystemPath".
			if (SanitizeUtil.isInvalidPath(decodedPath)) {
				throw new IllegalArgumentException("Invalid fileSystemPath");
			}

			Matcher m = noCtrlCharsPattern.matcher(sessionId);

			if (!m.matches()) {
				throw new Exception("Invalid session id");
			}

			m = noCtrlCharsPattern.matcher(decodedPath);

			if (!m.matches()) {
				throw new Exception("Invalid session id");
			}
			GitUtilities.gitDeleteRepository(StringEscapeUtils.escapeJava(sessionId), decodedPath);
		} catch (Exception ex) {
			logger.debug("Error deleting repository from history", ex);
			// Header and status are set before the rethrow so they are already on the response
			// when the exception propagates to Spring.
			response.setHeader("Exception", SASUtils.encodeException(ex));
			response.setStatus(SC_INTERNAL_SERVER_ERROR);
			throw ex;
		}
		response.setStatus(SC_OK);

	}

	/**
	 * Deletes the branch named by the "branch" query parameter in the repository at the "uri"
	 * parameter and returns GitUtilities' return code, or -1 if any check or the call itself
	 * threw.
	 */
	@RequestMapping(value = "{sessionId}/branch", method = RequestMethod.DELETE)
	@ResponseBody
	public int deleteBranch(HttpServletRequest request, HttpServletResponse response,
			@PathVariable("sessionId") String sessionId, @RequestParam("uri") String path, @RequestParam("branch") String branch) throws Exception {
		int rc = 0;
		
		try {
			// Only the path is form-decoded; the branch name is used exactly as Spring delivered
			// it.
			String decodedPath = URLDecoder.decode(path, "UTF-8");
			
			Matcher m = noCtrlCharsPattern.matcher(sessionId);

			if (!m.matches()) {
				throw new Exception("Invalid session id");
			}

			m = noCtrlCharsPattern.matcher(decodedPath);
			
			if (!m.matches()) {
				throw new IllegalArgumentException("Invalid path");
			}

			// The control-character check on the path runs first, so a path failing both checks
			// reports the same "Invalid path" text either way.
			if (SanitizeUtil.isInvalidPath(decodedPath)) {
				throw new IllegalArgumentException("Invalid path");
			}
			
			m = noCtrlCharsPattern.matcher(branch);

			if (!m.matches()) {
				throw new IllegalArgumentException("Invalid branch");
			}
			
			 rc = GitUtilities.gitDeleteBranch(sessionId, decodedPath, branch);
		} catch (Exception ex) {
			// -1 marks failure, but the setStatus(SC_OK) after this catch runs on both paths and
			// replaces the 500 set here, so a caller must test the returned value and the
			// Exception header to detect failure.
			rc = -1;
			logger.debug("Error deleting repository from history", ex);
			response.setHeader("Exception", SASUtils.encodeException(ex));
			response.setStatus(SC_INTERNAL_SERVER_ERROR);
		}
		// returns the rc from git delete branch
		response.setStatus(SC_OK);
		return rc;
	}

	/**
	 * Creates a branch from JSON keys repoPath, commitId, branchName and force, returning
	 * GitUtilities' QueryResults; any failure leaves qr null and answers 400 with the encoded
	 * exception in the Exception header.
	 */
	@RequestMapping(value = GITFN_NEW_BRANCH, method = RequestMethod.POST, consumes = "application/json")
	@ResponseBody
	public QueryResults gitNewBranch(@PathVariable("session") String uuid, @RequestBody String requestBody,
			HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		QueryResults qr = null;
		try {

			Matcher m = noCtrlCharsPattern.matcher(uuid);

			if (!m.matches()) {
				throw new Exception("Invalid session id");
			}

			// Only the lookup uses the trimmed id; spaces pass the control-character pattern, so
			// "abc " matches and then finds the session stored as "abc".
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());

			if (session == null) {
				throw new Exception("Invalid session.");
			}

			ObjectMapper mapper = new ObjectMapper();
			// Untyped Jackson binding yields a map whose values are String, Boolean, Integer, List
			// or nested Map, which is why every field below is read through toString.
			Map<String, Object> payload = mapper.readValue(requestBody, Map.class);

			// A missing key makes get return null and toString throw a NullPointerException, which
			// the catch turns into a 400 like any other bad input.
			String repoPath = payload.get("repoPath").toString();

			m = noCtrlCharsPattern.matcher(repoPath);

			if (!m.matches()) {
				throw new IllegalArgumentException("Invalid repository path");
			}

			if (SanitizeUtil.isInvalidPath(repoPath)) {
				throw new IllegalArgumentException("Invalid repoPath");
			}

			String commitId = payload.get("commitId").toString();
			m = noCtrlCharsPattern.matcher(commitId);

			if (!m.matches()) {
				throw new IllegalArgumentException("Invalid commit id");
			}

			String branchName = payload.get("branchName").toString();
			m = noCtrlCharsPattern.matcher(branchName);

			if (!m.matches()) {
				throw new IllegalArgumentException("Invalid branch name");
			}
			// The Boolean string constructor yields true only for "true" in any letter case; JSON
			// true prints as "true", while "yes", "1" or a number all become false.
			boolean force = new Boolean(payload.get("force").toString());

			// The length caps come after the character checks: 1024 for the repository path and
			// commit id, 255 for the branch name, each failing with a fixed English message.
			if (repoPath.length() > 1024) {
				throw new IllegalArgumentException("Illegal repository path");
			}

			if (commitId.length() > 1024) {
				throw new IllegalArgumentException("Illegal commit id");
			}

			if (branchName.length() > 255) {
				throw new IllegalArgumentException("Illegal branch name");
			}

			qr = GitUtilities.gitNewBranch(uuid, repoPath, commitId, branchName, force);
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(SC_BAD_REQUEST);
			logger.error("New branch failed.", e);
		}
		return qr;
	}

	/**
	 * Switches the repository at repoPath to branchName; failures answer 400 with the Exception
	 * header and are not rethrown, and success leaves the default 200 with an empty body.
	 */
	@RequestMapping(value = GITFN_CO_BRANCH, method = RequestMethod.POST, consumes = "application/json")
	@ResponseBody
	public void gitCheckoutBranch(@PathVariable("session") String uuid, @RequestBody String requestBody,
			HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		try {

			Matcher m = noCtrlCharsPattern.matcher(uuid);

			if (!m.matches()) {
				throw new Exception("Invalid session id");
			}

			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());

			if (session == null) {
				throw new Exception("Invalid session.");
			}

			ObjectMapper mapper = new ObjectMapper();
			Map<String, Object> payload = mapper.readValue(requestBody, Map.class);

			String repoPath = payload.get("repoPath").toString();
			String branchName = payload.get("branchName").toString();

			// Here the length check on the path precedes the character checks, so an over-long
			// path fails first with "Illegal repository path".
			if (repoPath.length() > 1024) {
				throw new IllegalArgumentException("Illegal repository path");
			}

			m = noCtrlCharsPattern.matcher(repoPath);

			if (!m.matches()) {
				throw new IllegalArgumentException("Invalid repository path");
			}

			if (SanitizeUtil.isInvalidPath(repoPath)) {
				throw new IllegalArgumentException("Invalid repoPath");
			}

			m = noCtrlCharsPattern.matcher(branchName);

			if (!m.matches()) {
				throw new IllegalArgumentException("Invalid branch name");
			}

			if (branchName.length() > 255) {
				throw new IllegalArgumentException("Illegal branch name");
			}

			GitUtilities.gitCheckoutBranch(uuid, repoPath, branchName);
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(SC_BAD_REQUEST);
			logger.error("New branch failed.", e);
		}
	}

	/**
	 * Merges branch into the repository at localRepo using the credentials of profileName; the
	 * returned int comes from GitUtilities, and a failure also returns 0 with status 400, so the
	 * status and Exception header are what separate failure from a zero result.
	 */
	@RequestMapping(value = GITFN_MRG_BRANCH, method = RequestMethod.POST, consumes = "application/json")
	@ResponseBody
	public int gitMergeBranch(@PathVariable("session") String uuid, @RequestBody String requestBody,
			HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		int rc = 0;
		try {

			Matcher m = noCtrlCharsPattern.matcher(uuid);

			if (!m.matches()) {
				throw new IllegalArgumentException("Invalid session id");
			}

			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());

			if (session == null) {
				throw new Exception("Invalid session.");
			}

			ObjectMapper mapper = new ObjectMapper();
			Map<String, Object> payload = mapper.readValue(requestBody, Map.class);

			String path = payload.get("localRepo").toString();

			m = noCtrlCharsPattern.matcher(path);

			if (!m.matches()) {
				throw new IllegalArgumentException("Invalid local repository path");
			}

			if (SanitizeUtil.isInvalidPath(path)) {
				throw new IllegalArgumentException("Invalid localRepo path");
			}

			String branch = payload.get("branch").toString();

			m = noCtrlCharsPattern.matcher(branch);

			if (!m.matches()) {
				throw new IllegalArgumentException("Invalid branch");
			}

			String profileName = payload.get("profileName").toString();

			m = noCtrlCharsPattern.matcher(profileName);

			if (!m.matches()) {
				throw new IllegalArgumentException("Invalid profile name");
			}

			if (path.length() > 1024) {
				throw new IllegalArgumentException(
						NLSUtils.getResourceBundle(null, session.lookupLocale()).getString("InvalidLocalRepoPathLength.txt"));
			}

			if (profileName.length() > 255) {
				throw new IllegalArgumentException(
						NLSUtils.getResourceBundle(null, session.lookupLocale()).getString("InvalidProfileNameLength.txt"));
			}

			// The stored profile supplies the credentials the merge may need; the profile name
			// only selects which one.
			GitAuthentication profile = gitService.getProfile(session, profileName);

			rc = GitUtilities.gitMergeBranch(uuid, path, branch, profile);
		} catch (Exception e) {
			logger.error("Git Merge Branch failed.", e);
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(SC_BAD_REQUEST);
		}
		return rc;
	}
	

	/**
	 * Updates the repository record in the JSON body to use the profile named in the path,
	 * answering 201 with the new settings; an IllegalStateException whose message is "Repository"
	 * or "Profile" in any case chooses the matching localized not-found text for a 404.
	 */
	@RequestMapping(value = "{sessionId}/repository/{profileName}", method = PUT, consumes = "application/json")
	@ResponseBody
	public GitSettings updateRepoProfile(HttpServletRequest request, HttpServletResponse response,
										 @PathVariable("sessionId") String sessionId, @PathVariable("profileName") String profileName,
										 @RequestBody String jsonRepo) throws Exception {
		GitSettings rc = null;
		if (jsonRepo == null || jsonRepo.length() == 0) {
			logger.debug("Invalid data passed to updateRepositoryProfile");
			response.sendError(SC_BAD_REQUEST);
			return null;
		}
		RestSession session = SessionManager.getSessionManager().getSession(sessionId);

		try {
			String decodedName = URLDecoder.decode(profileName, "UTF-8");
			if (decodedName.length() > 255) {
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale()).getString("InvalidProfileNameLength.txt"));
			}

			rc = gitService.updateRepositoryProfile(session, decodedName, jsonRepo);
		} catch (IllegalStateException ise) {
			// Stays "" when the exception message is neither "Repository" nor "Profile", so such a
			// 404 carries an empty message.
			String msg = "";
			ResourceBundle bundle = NLSUtils.getResourceBundle(null, session.lookupLocale());
			if (ise.getMessage().equalsIgnoreCase("Repository")) {
				msg = bundle.getString("GitRepositoryNotFound.txt");
			} else if (ise.getMessage().equalsIgnoreCase("Profile")) {
				msg = bundle.getString("GitProfileNotFound.txt");
			}
			// This catch does not return, so execution continues to the final setStatus and
			// return; rc is still null, and since sendError has already committed the response,
			// that later setStatus leaves the 404 in place.
			response.sendError(SC_NOT_FOUND, msg);
		} catch (Exception ex) {
			logger.debug("Error updating Git repository", ex);
			response.sendError(SC_INTERNAL_SERVER_ERROR, ex.getLocalizedMessage());
			return null;
		}
		response.setStatus(SC_CREATED);
		return rc;
	}

	/**
	 * Stores the merge state carried in the JSON body through GitService and answers 201 with the
	 * updated settings; only an IllegalStateException with message "Repository" gets localized 404
	 * text, and other failures answer 500.
	 */
	@RequestMapping(value = "{sessionId}/repository/mergestate", method = POST, consumes = "application/json")
	@ResponseBody
	public GitSettings updateRepoMergeState(@PathVariable("sessionId") String sessionId,
											@RequestBody String jsonRepo, HttpServletRequest nativeRequest,
											HttpServletResponse response) throws Exception {
		GitSettings rc = null;
		if (jsonRepo == null || jsonRepo.length() == 0) {
			logger.debug("Invalid data passed to updateRepositoryProfile");
			response.sendError(SC_BAD_REQUEST);
			return null;
		}
		RestSession session = SessionManager.getSessionManager().getSession(sessionId);

		try {
			// The whole body goes to GitService as is; which repository it refers to is read from
			// that JSON, not from the URL.
			rc = gitService.updateRepositoryMergeState(session, jsonRepo);
		} catch (IllegalStateException ise) {
			String msg = "";
			ResourceBundle bundle = NLSUtils.getResourceBundle(null, session.lookupLocale());
			if (ise.getMessage().equalsIgnoreCase("Repository")) {
				msg = bundle.getString("GitRepositoryNotFound.txt");
			}
			response.sendError(SC_NOT_FOUND, msg);
		} catch (Exception ex) {
			logger.debug("Error updating Git repository", ex);
			response.sendError(SC_INTERNAL_SERVER_ERROR, ex.getLocalizedMessage());
			return null;
		}
		response.setStatus(SC_CREATED);
		return rc;
	}

	/**
	 * Clones remoteGitRepo into cloneDest with the credentials of profileName, and when the clone
	 * returns 0 also records cloneDest in the history and, if new, in the repository list; the
	 * returned int is GitUtilities' code.
	 */
	@RequestMapping(value = GITFN_CLONE, method = RequestMethod.POST, consumes = "application/json")
	@ResponseBody
	public int gitClone(
			@PathVariable("session") String uuid,
			@RequestBody String requestBody, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {

		int rc = 0;
		try {

			Matcher m = noCtrlCharsPattern.matcher(uuid);

			if (!m.matches()) {
				throw new Exception("Invalid session id");
			}

			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());

			if (session == null) {
				throw new Exception("Invalid session.");
			}

			ObjectMapper mapper = new ObjectMapper();
			Map<String, Object> payload = mapper.readValue(requestBody, Map.class);

			String remoteGitRepo = payload.get("remoteGitRepo").toString();
			m = noCtrlCharsPattern.matcher(remoteGitRepo);

			if (!m.matches()) {
				throw new IllegalArgumentException("Invalid remote repository");
			}

			// The remote URI is screened by the same SanitizeUtil path check used for local
			// folders.
			if (SanitizeUtil.isInvalidPath(remoteGitRepo)) {
				throw new IllegalArgumentException("Invalid remoteGitRepo path");
			}

			String cloneDest = payload.get("cloneDest").toString();
			m = noCtrlCharsPattern.matcher(cloneDest);

			if (!m.matches()) {
				throw new IllegalArgumentException("Invalid destination");
			}

			if (SanitizeUtil.isInvalidPath(cloneDest)) {
				throw new IllegalArgumentException("Invalid cloneDest path");
			}

			String profileName = payload.get("profileName").toString();
			m = noCtrlCharsPattern.matcher(profileName);

			if (!m.matches()) {
				throw new IllegalArgumentException("Invalid profile");
			}

			// Limits: 1024 characters for the remote URI and for the destination, 255 for the
			// profile name, each with its own localized message.
			if (remoteGitRepo.length() > 1024) {
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale())
						.getString("InvalidRepositoryUriLength.txt"));
			}

			if (cloneDest.length() > 1024) {
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale())
						.getString("InvalidLocalRepoPathLength.txt"));
			}

			if (profileName.length() > 255) {
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale())
						.getString("InvalidProfileNameLength.txt"));
			}

			GitAuthentication profile = gitService.getProfile(session, profileName);

			// Copies every credential field from the stored profile so GitUtilities receives plain
			// values, together with this controller's logger and the profile's authentication
			// type.
			String userName = profile.getUserName();
			SecureString password = null;
			// The password is wrapped in a SecureString only when present; with no password null
			// is passed, leaving authentication to the key files, certificate or authentication
			// type.
			if (profile.getPassword() != null) {
				password = SecureString.createFromString(profile.getPassword());
			}

			String publicKey = profile.getPublicSSHFile();
			String privateKey = profile.getPrivateSSHFile();
			String sslCertPath = profile.getSslCertPath();
			String authType = profile.getAuthenticationType();

			rc = GitUtilities.gitClone(uuid, remoteGitRepo, cloneDest, userName, password, publicKey, privateKey,
					sslCertPath, this.logger, authType);

			// Only a 0 result updates stored settings; a non-zero code is returned with the
			// default 200 and leaves history and repository list untouched.
			if (rc == 0) {
				// The history entry is added before the repository list is checked, so it is
				// written whether or not a record for cloneDest already exists.
				gitService.addRepoToHistory(session, cloneDest);

				GitSettings settings = gitService.getSettings(session);
				ArrayList<GitRepository> repositories = settings.getRepoList();
				boolean found = false;
				// Stops at the first record whose working folder equals cloneDest exactly; "/a/b"
				// and "/a/b/" count as different folders, so either form can produce a second
				// record.
				for (int i = 0; i < repositories.size() && found == false; i++) {
					GitRepository gr = repositories.get(i);
					if (gr.getWorkingFolder().equals(cloneDest)) {
						found = true;
					}
				}

				if (!found) {
					GitRepository repo = new GitRepository();

					// A new record starts on branch "master" with zero commits to push, tied to
					// the profile used for the clone and to the remote URI just cloned.
					repo.setBranch("master");
					repo.setCommitsToPushCount((short) 0);
					repo.setProfileName(profile.getProfileName());
					repo.setRepositoryUri(remoteGitRepo);
					repo.setWorkingFolder(cloneDest);
					// This is the overload taking a GitRepository object, unlike the JSON-string
					// form used by addRepository above.
					gitService.addRepository(session, repo);
				}
			}
		} catch (Exception e) {
			// A thrown failure answers 400 with the Exception header and returns rc, which is 0
			// unless gitClone had already returned before a later settings call threw.
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(SC_BAD_REQUEST);
			logger.error("Clone failed.", e);
		}
		return rc;

	}

	/**
	 * Stages the listed files in the repository at localRepo; failures set 400 and the Exception
	 * header, then rethrow.
	 */
	@RequestMapping(value = GITFN_STAGE, method = RequestMethod.POST, consumes = "application/json")
	@ResponseBody
	public void gitRepositoryStage(@PathVariable("session") String uuid, @RequestBody String requestBody,
			HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		try {

			Matcher m = noCtrlCharsPattern.matcher(uuid);

			if (!m.matches()) {
				throw new Exception("Invalid session id");
			}

			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());

			if (session == null) {
				throw new Exception("Invalid session.");
			}

			ObjectMapper mapper = new ObjectMapper();
			Map<String, Object> payload = mapper.readValue(requestBody, Map.class);

			// The cast holds because untyped Jackson binding turns a JSON array into an ArrayList;
			// a missing "files" key passes null on, and a non-array value throws
			// ClassCastException into the catch.
			ArrayList<String> files = (ArrayList<String>) payload.get("files");
			String localRepoPath = payload.get("localRepo").toString();

			m = noCtrlCharsPattern.matcher(localRepoPath);

			if (!m.matches()) {
				throw new IllegalArgumentException("Invalid local repository");
			}

			if (SanitizeUtil.isInvalidPath(localRepoPath)) {
				throw new IllegalArgumentException("Invalid localRepoPath");
			}

			if (localRepoPath.length() > 1024) {
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale())
						.getString("InvalidLocalRepoPathLength.txt"));
			}

			GitUtilities.gitRepositoryStage(uuid, localRepoPath, files);
		} catch (Exception e) {
			logger.error("GIT Repository Stage failed.", e);
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(SC_BAD_REQUEST);
			// Rethrowing after setting header and status lets Spring's exception handling see the
			// failure too.
			throw e;
		}
	}

	/**
	 * Unstages the listed files from the repository at localRepo, with the same validation,
	 * failure handling and rethrow as gitRepositoryStage.
	 */
	@RequestMapping(value = GITFN_UNSTAGE, method = RequestMethod.POST, consumes = "application/json")
	@ResponseBody
	public void gitRepositoryUnstage(@PathVariable("session") String uuid, @RequestBody String requestBody,
			HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		try {

			Matcher m = noCtrlCharsPattern.matcher(uuid);

			if (!m.matches()) {
				throw new Exception("Invalid session id");
			}

			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());

			if (session == null) {
				throw new Exception("Invalid session.");
			}

			ObjectMapper mapper = new ObjectMapper();
			Map<String, Object> payload = mapper.readValue(requestBody, Map.class);

			// Like staging, the list is read straight from the JSON array and handed to
			// GitUtilities as is.
			ArrayList<String> files = (ArrayList<String>) payload.get("files");
			String path = payload.get("localRepo").toString();

			m = noCtrlCharsPattern.matcher(path);

			if (!m.matches()) {
				throw new IllegalArgumentException("Invalid local repository");
			}

			if (SanitizeUtil.isInvalidPath(path)) {
				throw new IllegalArgumentException("Invalid localRepo path");
			}

			if (path.length() > 1024) {
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale())
						.getString("InvalidLocalRepoPathLength.txt"));
			}

			GitUtilities.gitRepositoryUnstage(uuid, path, files);
		} catch (Exception e) {
			logger.error("GIT Repository Unstage failed.", e);
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(SC_BAD_REQUEST);
			throw e;
		}
	}

	/**
	 * Commits to branch in the repository at localRepo with the given comment and, for a merge
	 * commit, an optional second parent id, using the credentials of profileName; failures answer
	 * 400 with the Exception header and are rethrown.
	 */
	@RequestMapping(value = GITFN_COMMIT, method = RequestMethod.POST, consumes = "application/json")
	@ResponseBody
	public void gitRepositoryCommit(@PathVariable("session") String uuid, @RequestBody String requestBody,
			HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		try {

			Matcher m = noCtrlCharsPattern.matcher(uuid);

			if (!m.matches()) {
				throw new Exception("Invalid session id");
			}

			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());

			if (session == null) {
				throw new Exception("Invalid session.");
			}

			ObjectMapper mapper = new ObjectMapper();
			Map<String, Object> payload = mapper.readValue(requestBody, Map.class);

			String path = payload.get("localRepo").toString();

			m = noCtrlCharsPattern.matcher(path);

			if (!m.matches()) {
				throw new IllegalArgumentException("Invalid local repository");
			}

			if (SanitizeUtil.isInvalidPath(path)) {
				throw new IllegalArgumentException("Invalid localRepo path");
			}

			String branch = payload.get("branch").toString();

			m = noCtrlCharsPattern.matcher(branch);

			if (!m.matches()) {
				throw new IllegalArgumentException("Invalid branch");
			}

			// The comment is not matched against the control-character pattern, so multi-line
			// messages containing line feeds reach the commit unchanged.
			String comment = payload.get("comment").toString();
			// Null both when the key is absent and when it holds JSON null, and only a non-null id
			// is screened, giving an ordinary single-parent commit in the null case.
			String secondParentId = (payload.get("secondParentId") != null)
					? payload.get("secondParentId").toString() : null;

			if (secondParentId != null) {
				m = noCtrlCharsPattern.matcher(secondParentId);

				if (!m.matches()) {
					throw new IllegalArgumentException("Invalid second parent id");
				}
			}

			String profileName = payload.get("profileName").toString();

			m = noCtrlCharsPattern.matcher(profileName);

			if (!m.matches()) {
				throw new IllegalArgumentException("Invalid profile name");
			}

			if (path.length() > 1024) {
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale())
						.getString("InvalidLocalRepoPathLength.txt"));
			}

			if (profileName.length() > 255) {
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale())
						.getString("InvalidProfileNameLength.txt"));
			}

			// The profile is loaded after all checks pass, so a request with bad input never
			// touches stored credentials.
			GitAuthentication profile = gitService.getProfile(session, profileName);

			GitUtilities.gitCommit(uuid, path, branch, comment, secondParentId, profile);
		} catch (Exception e) {
			logger.error("GIT Repository Commit failed.", e);
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(SC_BAD_REQUEST);
			throw e;
		}
	}

	/**
	 * Pulls into the repository at localRepo with the credentials of profileName and returns
	 * GitUtilities' code; because failures are rethrown, the initial -1 is never returned from the
	 * catch.
	 */
	@RequestMapping(value = GITFN_PULL, method = RequestMethod.POST, consumes = "application/json")
	@ResponseBody
	public int gitRepositoryPull(@PathVariable("session") String uuid, @RequestBody String requestBody,
			HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		int rc = -1;
		try {

			Matcher m = noCtrlCharsPattern.matcher(uuid);

			if (!m.matches()) {
				throw new Exception("Invalid session id");
			}

			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());

			if (session == null) {
				throw new Exception("Invalid session.");
			}

			ObjectMapper mapper = new ObjectMapper();
			Map<String, Object> payload = mapper.readValue(requestBody, Map.class);

			String localRepoPath = payload.get("localRepo").toString();
			m = noCtrlCharsPattern.matcher(localRepoPath);

			if (!m.matches()) {
				throw new IllegalArgumentException("Invalid local repository");
			}

			if (SanitizeUtil.isInvalidPath(localRepoPath)) {
				throw new IllegalArgumentException("Invalid localRepoPath");
			}

			String profileName = payload.get("profileName").toString();

			m = noCtrlCharsPattern.matcher(profileName);

			if (!m.matches()) {
				throw new IllegalArgumentException("Invalid profile name");
			}

			if (localRepoPath.length() > 1024) {
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale())
						.getString("InvalidLocalRepoPathLength.txt"));
			}

			if (profileName.length() > 255) {
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale())
						.getString("InvalidProfileNameLength.txt"));
			}

			GitAuthentication profile = gitService.getProfile(session, profileName);

			// The remote URI comes from the stored repository record found by local path, not from
			// the request, so a path without a stored record cannot be pulled.
			GitRepository repo = this.gitService.getSettings(session).repositoryByPath(session, localRepoPath);
			rc = GitUtilities.gitPull(uuid, localRepoPath, repo.getRepositoryUri(), profile);
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(SC_BAD_REQUEST);
			logger.error("GIT Repository Pull failed.", e);
			throw e;
		}
		return rc;

	}

	/**
	 * Returns the commit log of the repository at localRepo as QueryResults; failures answer 400
	 * with the Exception header and are rethrown.
	 */
	@RequestMapping(value = GITFN_COMMITLOG, method = RequestMethod.POST, consumes = "application/json")
	@ResponseBody
	public QueryResults gitRepositoryCommitLog(@PathVariable("session") String uuid, @RequestBody String requestBody,
			HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		try {
			Matcher m = noCtrlCharsPattern.matcher(uuid);

			if (!m.matches()) {
				throw new Exception("Invalid session id");
			}

			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());

			if (session == null) {
				throw new Exception("Invalid session.");
			}

			ObjectMapper mapper = new ObjectMapper();
			Map<String, Object> payload = mapper.readValue(requestBody, Map.class);

			String path = payload.get("localRepo").toString();

			m = noCtrlCharsPattern.matcher(path);

			if (!m.matches()) {
				throw new IllegalArgumentException("Invalid local repository");
			}

			if (SanitizeUtil.isInvalidPath(path)) {
				throw new IllegalArgumentException("Invalid localRepo path");
			}

			if (path.length() > 1024) {
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale())
						.getString("InvalidLocalRepoPathLength.txt"));
			}

			QueryResults qr = GitUtilities.gitRepositoryCommitLog(uuid, path);
			return qr;
		} catch (Exception e) {
			logger.error("GIT Repository Commit Log failed.", e);
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(SC_BAD_REQUEST);
			throw e;
		}
	}

	/**
	 * Returns the differences between olderCommitID and newerCommitID in the repository at
	 * localRepo; both ids must pass the control-character pattern, and failures answer 400 and are
	 * rethrown.
	 */
	@RequestMapping(value = GITFN_DIFF, method = RequestMethod.POST, consumes = "application/json")
	@ResponseBody
	public QueryResults gitRepositoryDiff(@PathVariable("session") String uuid, @RequestBody String requestBody,
			HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {

		try {
			Matcher m = noCtrlCharsPattern.matcher(uuid);

			if (!m.matches()) {
				throw new IllegalArgumentException("Invalid session id");
			}

			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());

			if (session == null) {
				throw new Exception("Invalid session.");
			}

			ObjectMapper mapper = new ObjectMapper();
			Map<String, Object> payload = mapper.readValue(requestBody, Map.class);

			String path = payload.get("localRepo").toString();

			m = noCtrlCharsPattern.matcher(path);

			if (!m.matches()) {
				throw new IllegalArgumentException("Invalid local repository");
			}

			if (SanitizeUtil.isInvalidPath(path)) {
				throw new IllegalArgumentException("Invalid localRepo path");
			}

			String olderCommitID = payload.get("olderCommitID").toString();

			m = noCtrlCharsPattern.matcher(olderCommitID);

			if (!m.matches()) {
				throw new IllegalArgumentException("Invalid older commit id");
			}

			// After the character check the older id is replaced by the value
			// SanitizeUtil.sanitizeCommitId returns, and that replacement is what GitUtilities
			// receives.
			olderCommitID = SanitizeUtil.sanitizeCommitId(olderCommitID);

			String newerCommitID = payload.get("newerCommitID").toString();

			m = noCtrlCharsPattern.matcher(newerCommitID);

			if (!m.matches()) {
				throw new IllegalArgumentException("Invalid newer commit id");
			}

			if (path.length() > 1024) {
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale())
						.getString("InvalidLocalRepoPathLength.txt"));
			}

			QueryResults qr = GitUtilities.gitRepositoryDiff(uuid, path, olderCommitID, newerCommitID);
			return qr;
		} catch (Exception e) {
			logger.error("GIT Repository Diff failed.", e);
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(SC_BAD_REQUEST);
			throw e;
		}
	}

	/**
	 * Returns the working-tree status as QueryResults; unlike the neighbouring endpoints it reads
	 * the repository from the JSON key "path", not "localRepo".
	 */
	@RequestMapping(value = GITFN_STATUS, method = RequestMethod.POST, consumes = "application/json")
	@ResponseBody
	public QueryResults getGitRepositoryStatus(@PathVariable("session") String uuid, @RequestBody String requestBody,
			HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		try {
			Matcher m = noCtrlCharsPattern.matcher(uuid);

			if (!m.matches()) {
				throw new Exception("Invalid session id");
			}

			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());

			if (session == null) {
				throw new Exception("Invalid session.");
			}

			ObjectMapper mapper = new ObjectMapper();
			Map<String, Object> payload = mapper.readValue(requestBody, Map.class);

			String path = payload.get("path").toString();

			m = noCtrlCharsPattern.matcher(path);

			if (!m.matches()) {
				throw new IllegalArgumentException("Invalid path");
			}

			if (SanitizeUtil.isInvalidPath(path)) {
				throw new IllegalArgumentException("Invalid path");
			}

			if (path.length() > 1024) {
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale())
						.getString("InvalidLocalRepoPathLength.txt"));
			}

			QueryResults qr = GitUtilities.gitRepositoryStatus(uuid, path);
			return qr;
		} catch (Exception e) {
			logger.error("Get GIT Repository Status failed.", e);
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(SC_BAD_REQUEST);
			throw e;
		}
	}

	/**
	 * Pushes the repository at localRepo to the remote URI stored for that path, using the
	 * credentials of profileName; failures answer 400 with the Exception header and are rethrown.
	 */
	@RequestMapping(value = GITFN_PUSH, method = RequestMethod.POST, consumes = "application/json")
	@ResponseBody
	public void pushChanges(@PathVariable("session") String uuid, @RequestBody String requestBody,
			HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		try {
			Matcher m = noCtrlCharsPattern.matcher(uuid);

			if (!m.matches()) {
				throw new Exception("Invalid session id");
			}

			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());

			if (session == null) {
				throw new Exception("Invalid session.");
			}

			ObjectMapper mapper = new ObjectMapper();
			Map<String, Object> payload = mapper.readValue(requestBody, Map.class);

			String path = payload.get("localRepo").toString();

			m = noCtrlCharsPattern.matcher(path);

			if (!m.matches()) {
				throw new IllegalArgumentException("Invalid local repository");
			}

			if (SanitizeUtil.isInvalidPath(path)) {
				throw new IllegalArgumentException("Invalid localRepo path.");
			}

			String profileName = payload.get("profileName").toString();

			m = noCtrlCharsPattern.matcher(profileName);

			if (!m.matches()) {
				throw new IllegalArgumentException("Invalid profile name");
			}

			if (path.length() > 1024) {
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale())
						.getString("InvalidLocalRepoPathLength.txt"));
			}

			if (profileName.length() > 255) {
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale())
						.getString("InvalidProfileNameLength.txt"));
			}

			GitAuthentication profile = gitService.getProfile(session, profileName);

			GitRepository repo = this.gitService.getSettings(session).repositoryByPath(session, path);
			// gitPush takes the remote URI before the local path, the reverse of gitPull's
			// argument order, so the two calls cannot be swapped without reordering.
			GitUtilities.gitPush(uuid, repo.getRepositoryUri(), path, profile);
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(SC_BAD_REQUEST);
			logger.error("GIT Repository Push failed.", e);
			throw e;
		}
	}

	/**
	 * Resets the repository at localRepo to commitID using the given resetType string, which is
	 * screened for control characters and passed on unchanged; failures answer 400 and are
	 * rethrown.
	 */
	@RequestMapping(value = GITFN_RESET, method = RequestMethod.POST, consumes = "application/json")
	@ResponseBody
	public void gitRepositoryReset(@PathVariable("session") String uuid, @RequestBody String requestBody,
			HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {

		try {

			Matcher m = noCtrlCharsPattern.matcher(uuid);

			if (!m.matches()) {
				throw new Exception("Invalid session id");
			}

			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());

			if (session == null) {
				throw new Exception("Invalid session.");
			}

			ObjectMapper mapper = new ObjectMapper();
			Map<String, Object> payload = mapper.readValue(requestBody, Map.class);

			ArrayList<String> files = (ArrayList<String>) payload.get("files");
			String path = payload.get("localRepo").toString();

			m = noCtrlCharsPattern.matcher(path);

			if (!m.matches()) {
				throw new IllegalArgumentException("Invalid local repository");
			}

			if (SanitizeUtil.isInvalidPath(path)) {
				throw new IllegalArgumentException("Invalid localRepo path");
			}

			String resetCommitID = payload.get("commitID").toString();

			m = noCtrlCharsPattern.matcher(resetCommitID);

			if (!m.matches()) {
				throw new IllegalArgumentException("Invalid commit id");
			}

			String resetType = payload.get("resetType").toString();

			m = noCtrlCharsPattern.matcher(resetType);

			if (!m.matches()) {
				throw new IllegalArgumentException("Invalid reset type");
			}

			if (path.length() > 1024) {
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale())
						.getString("InvalidLocalRepoPathLength.txt"));
			}

			GitUtilities.gitRepositoryReset(uuid, path, resetCommitID, resetType);
		} catch (Exception e) {
			logger.error("GIT Repository Reset failed.", e);
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(SC_BAD_REQUEST);
			throw e;
		}

	}

	/**
	 * Returns the remote repository name GitService finds for the local path in the
	 * "repositoryPath" query parameter; an empty parameter or a null result gives 404 with a fixed
	 * English message, and any exception gives 500.
	 */
	@RequestMapping(value = "{sessionId}/git/remotereposname", method = RequestMethod.GET)
	@ResponseBody
	public String getRemoteRepsitoryName(HttpServletRequest request, HttpServletResponse response,
										  @PathVariable("sessionId") String sessionId, 
										  @RequestParam("repositoryPath") String repositoryPath) throws Exception {
		RestSession session = SessionManager.getSessionManager().getSession(sessionId);
		String remoteRepositoryName = null;

		try {
			if (repositoryPath != null && repositoryPath.length() > 0) {
				// The single-argument URLDecoder.decode uses the platform default charset, not the
				// explicit UTF-8 of the other decode calls, so non-ASCII escapes can decode
				// differently from the rest of this controller.
				String decodedName = URLDecoder.decode(repositoryPath);

				if (decodedName.length() > 1024) {
					throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale())
							.getString("InvalidLocalRepoPathLength.txt"));
				}

				remoteRepositoryName = gitService.getGitRemoteRepository(session, decodedName);
			}
		} catch (Exception ex) {
			logger.debug("Error retrieving remote repository location for " + repositoryPath, ex);
			response.sendError(SC_INTERNAL_SERVER_ERROR, ex.getLocalizedMessage());
			return null;
		}
		// This check also covers an empty repositoryPath, since the lookup is then skipped and the
		// name stays null.
		if (remoteRepositoryName == null) {
			NLSUtils.getResourceBundle(null, session.lookupLocale());
			response.sendError(SC_NOT_FOUND, "Remote repository name not found");
		} else {
			response.setStatus(SC_OK);
		}
		return remoteRepositoryName;
	}

	/**
	 * Resets one file in the repository at localRepo to its committed state; failures answer 400
	 * with the Exception header and are rethrown.
	 */
	@RequestMapping(value = GITFN_RESET_FILE, method = RequestMethod.POST, consumes = "application/json")
	@ResponseBody
	public void gitRepositoryResetFile(@PathVariable("session") String uuid, @RequestBody String requestBody,
			HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		try {

			Matcher m = noCtrlCharsPattern.matcher(uuid);

			if (!m.matches()) {
				throw new Exception("Invalid session id");
			}

			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());

			// A missing session throws IllegalArgumentException here, but the catch treats every
			// exception alike, so the response is the same 400.
			if (session == null) {
				throw new IllegalArgumentException("Invalid session.");
			}

			ObjectMapper mapper = new ObjectMapper();
			Map<String, Object> payload = mapper.readValue(requestBody, Map.class);

			String file = payload.get("file").toString();

			m = noCtrlCharsPattern.matcher(file);

			if (!m.matches()) {
				throw new IllegalArgumentException("Invalid path");
			}

			String path = payload.get("localRepo").toString();

			// For this endpoint the path check and the 1024 limit run before the control-character
			// check on the path, so an over-long path fails on length first.
			if (SanitizeUtil.isInvalidPath(path)) {
				throw new IllegalArgumentException("Invalid localRepo path");
			}

			if (path.length() > 1024) {
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale())
						.getString("InvalidLocalRepoPathLength.txt"));
			}

			m = noCtrlCharsPattern.matcher(path);

			if (!m.matches()) {
				throw new IllegalArgumentException("Invalid path");
			}

			GitUtilities.gitResetFile(uuid, path, file);
		} catch (Exception e) {
			logger.error("GIT Repository Reset failed.", e);
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(SC_BAD_REQUEST);
			throw e;
		}
	}

	/**
	 * Returns, as QueryResults, the difference for a single file between its indexed and working
	 * versions in the repository at localRepo; failures answer 400 with the Exception header and
	 * are rethrown.
	 */
	@RequestMapping(value = GITFN_DIFF_IDX_F, method = RequestMethod.POST, consumes = "application/json")
	@ResponseBody
	public QueryResults gitRepositoryDiffIndexFile(@PathVariable("session") String uuid, @RequestBody String requestBody,
			HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		try {

			Matcher m = noCtrlCharsPattern.matcher(uuid);

			if (!m.matches()) {
				throw new Exception("Invalid session id");
			}

			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());

			if (session == null) {
				throw new Exception("Invalid session.");
			}

			ObjectMapper mapper = new ObjectMapper();
			Map<String, Object> payload = mapper.readValue(requestBody, Map.class);

			String file = payload.get("file").toString();

			m = noCtrlCharsPattern.matcher(file);

			if (!m.matches()) {
				throw new IllegalArgumentException("Invalid file");
			}

			String path = payload.get("localRepo").toString();

			m = noCtrlCharsPattern.matcher(path);

			if (!m.matches()) {
				throw new IllegalArgumentException("Invalid local repository path");
			}

			if (SanitizeUtil.isInvalidPath(path)) {
				throw new IllegalArgumentException("Invalid localRepo path");
			}

			if (path.length() > 1024) {
				throw new IllegalArgumentException(NLSUtils.getResourceBundle(null, session.lookupLocale())
						.getString("InvalidLocalRepoPathLength.txt"));
			}

			return GitUtilities.gitDiffIdxF(uuid, path, file);

		} catch (Exception e) {
			logger.error("GIT Repository get diff of indexed file failed.", e);
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(SC_BAD_REQUEST);
			throw e;
		}
	}

	/**
	 * ApplicationContextAware callback that Spring invokes during bean initialisation; it only
	 * keeps the context in appContext.
	 */
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		appContext = applicationContext;

	}

}
