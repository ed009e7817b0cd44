/*
 * Runs SAS search code on a reserved workspace connection of the session and returns the rows that
 * code writes to WORK._webeditor_search_results_. The code is submitted, and the table is then
 * read through QueriesUtilities into a QueryResults wrapped in SearchResults together with the
 * submission ID. Unless debugging is on, the table is deleted afterwards. The reserved connection
 * is released in finally.
 */
package com.ralnoro.ep.sascoder.service.search;

import com.ralnoro.ep.sascoder.directory.workspace.iom.IOMWorkspace;
import com.ralnoro.ep.sascoder.rest.representations.QueryResults;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.SearchResults;
import com.ralnoro.ep.sascoder.rest.representations.Submission;
import com.ralnoro.ep.sascoder.rest.representations.SubmissionStatus;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.QueriesUtilities;
import com.ralnoro.iom.SAS.ILibref;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class SearchProviderIntegrated implements SearchProvider {



	/**
	 * Get an SearchResults representaion of the session's query object. 
	 */
	@Override
	public SearchResults getSearchResults(String url, String uuid,
			String sasCode, boolean debug, HttpServletRequest nativeRequest)
			throws Exception {

		// Create a submission object with this code
		Submission s = new Submission(url, uuid, sasCode, "");

		RestSession session = SessionManager.getSessionManager().getSession(
				uuid);
		s.setStatus(SubmissionStatus.QUEUED);

		// The finally block at the end releases this reserved connection even if submit or
		// anything after it throws.
		IOMWorkspace wsWrapper = session.submissionConnectReserved();

		try {
			session.setLastSubmissionID(s.getId());
		
			wsWrapper.submit(s, sasCode, false);


			SearchResults sr = new SearchResults();

			try {

				// A failure reading the results table is recorded as the exception message rather
				// than thrown, so the submission ID is still returned.
				QueriesUtilities q = new QueriesUtilities(uuid,"WORK._webeditor_search_results_", 0, 1001,"");

				Vector<Vector<String>> s1 = q.getResults();
				
				QueryResults qr = new QueryResults();
				qr.setRows(s1);
				qr.setColNames(q.getColumns());
				qr.setColSizes(q.getColSizes());
				qr.setColLabels(q.getColLabels());
				
				sr.setQueryResults(qr);

			} catch (Exception e) {
				sr.setExceptionMessage(e.getMessage());
			}

			sr.setSubmissionUuid(s.getId());

			try {

				// With debug set, the table stays in WORK; errors while deleting it are only
				// printed.
				if (!debug) {
					ILibref libref = wsWrapper.getIDataService().UseLibref(
							"WORK");
					libref.DeleteMember("_webeditor_search_results_", "", "");

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return sr;
		} finally {
			session.submissionDisconnectReserved(wsWrapper);
		}
	}

}
