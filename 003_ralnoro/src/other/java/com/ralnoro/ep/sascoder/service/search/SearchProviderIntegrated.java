/*
 * Implements search by submitting SAS code over a reserved workspace connection of the caller's
 * session. It then reads the WORK._webeditor_search_results_ table into a SearchResults and
 * deletes that table unless debug is set. The reserved connection is released in a finally block,
 * so it is returned whether the submit succeeds or throws. Source resources are read from the web
 * context, with the model or template file name taken from the injected SasWorkspaceService.
 */
package com.ralnoro.ep.sascoder.service.search;

import com.ralnoro.ep.sascoder.directory.workspace.iom.IOMWorkspace;
import com.ralnoro.ep.sascoder.rest.representations.QueryResults;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.SearchResults;
import com.ralnoro.ep.sascoder.rest.representations.Submission;
import com.ralnoro.ep.sascoder.rest.representations.SubmissionStatus;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.FileUtilities;
import com.ralnoro.ep.sascoder.utilities.QueriesUtilities;
import com.ralnoro.ep.sascoder.webdms.service.sas.SasWorkspaceService;
import com.ralnoro.iom.SAS.ILibref;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class SearchProviderIntegrated implements SearchProvider {
	private static Logger _logger = Logger.getLogger(SearchProviderIntegrated.class);
	SasWorkspaceService sasWorkspaceService;

	@Override
	public SearchResults getSearchResults(String url, String uuid, String sasCode, boolean debug, HttpServletRequest request) throws Exception {
		
		Submission submission;
		IOMWorkspace wsWrapper;
		submission = new Submission(url, uuid, sasCode, "");
		RestSession session = SessionManager.getSessionManager().getSession(uuid);

		submission.setStatus(SubmissionStatus.QUEUED);
		// The connection is reserved before the try, so a failure while reserving leaves nothing
		// for the finally block to release; every later path pairs it with
		// submissionDisconnectReserved.
		wsWrapper = session.submissionConnectReserved();
		try {
			session.setLastSubmissionID(submission.getId());
			wsWrapper.submit(submission, sasCode, false);

			SearchResults sr = new SearchResults();
			try {
				// Reads the table that the submitted code is expected to leave in WORK, passing 0
				// and 1001 as the row window.
				QueriesUtilities q = new QueriesUtilities(uuid, "WORK._webeditor_search_results_", 0, 1001, "");
				Vector<Vector<String>> s = q.getResults();
				QueryResults qr = new QueryResults();
				qr.setRows(s);
				qr.setColNames(q.getColumns());
				qr.setColSizes(q.getColSizes());
				qr.setColLabels(q.getColLabels());
				sr.setQueryResults(qr);
			} catch(Exception e) {
				sr.setExceptionMessage(e.getMessage());
			}

			sr.setSubmissionUuid(submission.getId());

			try {
				// In debug mode the table stays in WORK for inspection; a failed deletion is only
				// logged and never reaches the caller.
				if (!debug) {
					ILibref libref = wsWrapper.getIDataService().UseLibref("WORK");
					libref.DeleteMember("_webeditor_search_results_", "", "");
				}
			} catch (Exception e) {
				_logger.warn("Unable to delete search results.", e);
			}
			return sr;
		} catch (Exception e) {
			throw e;

		} finally {
			session.submissionDisconnectReserved(wsWrapper);
		}
	}
	@Override
	public String readSourceResource(String id) throws FileNotFoundException{
		String jsonString = "";
		
		//Check to see if we need to send the task source or the Snippet Source
		String resourcePath = "";
		// Any id other than taskSource, unknown ones included, selects the snippet template path;
		// a null id throws NullPointerException.
		if (id.equals("taskSource")) {
			resourcePath = "resources/sas/models/" + sasWorkspaceService.getTaskSource();
		} else {
			resourcePath = "resources/sas/templates/" + sasWorkspaceService.getSnippetSource();
		}
		
		SessionManager sessionManager = SessionManager.getSessionManager();
		
		// With no session manager the method returns the empty string instead of reading a file.
		if (sessionManager != null){
			String path = sessionManager.buildPathFromContext(resourcePath);
			// A missing file raises FileNotFoundException, which propagates to the caller.
			FileInputStream fs = new FileInputStream(path);		
			jsonString = FileUtilities.getStreamString(fs, "UTF-8");
		}

		return jsonString;
	}
	
	public SasWorkspaceService getSasWorkspaceService() {
		return sasWorkspaceService;
	}

	public void setSasWorkspaceService(SasWorkspaceService sasWorkspaceService) {
		this.sasWorkspaceService = sasWorkspaceService;
	}

}
