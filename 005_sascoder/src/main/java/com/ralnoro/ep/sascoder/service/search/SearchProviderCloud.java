/*
 * Runs search code through a SubmissionProvider, then reads the results table in the REST
 * session's WORK library from the sasexec table service. getSearchResults submits first, then
 * fetches the table through a URL decorated by the AuthenticationProvider and flattens its rows
 * into QueryResults. getSearchLog and getSearchCode look up a stored Submission, check the request
 * cookie against its session, and pass the output work to the SubmissionProvider. The
 * collaborators arrive through setters and are used without null checks, so they must be injected
 * before any call.
 */
package com.ralnoro.ep.sascoder.service.search;

import com.ralnoro.ep.sascoder.config.EnvSettings;
import com.ralnoro.ep.sascoder.rest.representations.QueryResults;
import com.ralnoro.ep.sascoder.rest.representations.SearchResults;
import com.ralnoro.ep.sascoder.rest.representations.Submission;
import com.ralnoro.ep.sascoder.rest.representations.paas.Row;
import com.ralnoro.ep.sascoder.rest.representations.paas.TableContents;
import com.ralnoro.ep.sascoder.rest.representations.paas.TableMetadata;
import com.ralnoro.ep.sascoder.service.auth.AuthenticationProvider;
import com.ralnoro.ep.sascoder.service.submission.SubmissionProvider;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.PaasUtilities;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SearchProviderCloud implements SearchProvider {
    /**
     * Library and table names that getSearchTableMetadata puts into its table service URL.
     */
    public static String SEARCH_RESULTS_LIB = "WORK";
    public static String SEARCH_RESULTS_TABLE = "_WEBEDITOR_SEARCH_RESULTS_";

    SubmissionProvider submissionProvider;
    AuthenticationProvider authProvider;
    EnvSettings envSettings;

    @Override
    public SearchResults getSearchResults(String url, String restSessionID, String sasCode, boolean debug, HttpServletRequest request) throws Exception {
        SearchResults searchResult = new SearchResults();
        try {
            Submission submission = submissionProvider.submitCode(restSessionID, sasCode, request);
            // Read only after submitCode returns, so it reflects what that submission left in the
            // session.
            TableContents tableContents = getSearchTableContents(restSessionID);
            QueryResults qr = new QueryResults();
            Vector<Vector<String>> rowsVectorStr = new Vector<>();
            Vector<Row> rowsVectorRow = tableContents.getRows();
            int numOfRows = rowsVectorRow.size();
            // Each Row is reduced to its cell strings, keeping row order, to fit the QueryResults
            // row type.
            for (int i = 0; i < numOfRows; i++){
                rowsVectorStr.add(rowsVectorRow.get(i).getCells());
            }
            qr.setRows(rowsVectorStr);
            qr.setColNames(tableContents.getColumns());

            searchResult.setQueryResults(qr);
            searchResult.setSubmissionUuid(submission.getId());
        }
        catch (Exception e){
            searchResult.setExceptionMessage(e.getMessage());
        }
        return searchResult;
    }

    @Override
    public void getSearchLog(String restSessionID, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The id is passed to getSubmission, so it must name a stored submission; the cookie is
        // validated before any output is produced.
        Submission submission = SessionManager.getSessionManager().getSubmission(restSessionID);
        submission.findSession().validateCookie(request);

        submissionProvider.getLog(submission.getId(), request, response);
    }

    @Override
    public void getSearchCode(String restSessionID, HttpServletRequest request, HttpServletResponse response) throws Exception {
        Submission submission = SessionManager.getSessionManager().getSubmission(restSessionID);
        submission.findSession().validateCookie(request);

        submissionProvider.getCode(submission.getId(), request, response);
    }

    public SubmissionProvider getSubmissionProvider() {
        return submissionProvider;
    }

    public void setSubmissionProvider(SubmissionProvider submissionProvider) {
        this.submissionProvider = submissionProvider;
    }

    public AuthenticationProvider getAuthProvider() {
        return authProvider;
    }

    public void setAuthProvider(AuthenticationProvider authProvider) {
        this.authProvider = authProvider;
    }

    public EnvSettings getEnvSettings() {
        return envSettings;
    }

    public void setEnvSettings(EnvSettings envSettings) {
        this.envSettings = envSettings;
    }

    /**
     * Builds baseUrl/sasexec/sessions/{id}/libraries/{lib}/tables/{table}; for session "abc" that
     * ends in /sessions/abc/libraries/WORK/tables/_WEBEDITOR_SEARCH_RESULTS_. Errors are printed,
     * and null is returned instead of throwing.
     */
    private TableMetadata getSearchTableMetadata(String restSessionID) throws Exception {
        try {
            String tableServiceUrl = envSettings.getPaasBaseUrl() + "/sasexec/sessions/" + restSessionID + "/libraries/" + SEARCH_RESULTS_LIB +
                    "/tables/" + SEARCH_RESULTS_TABLE;
            String decoratedTableServiceUrl = authProvider.decorateUrl(tableServiceUrl);
            return PaasUtilities.getTableMetadata(decoratedTableServiceUrl);
        }
        catch (Exception e) {
            System.out.println("Error:-" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Same URL shape as the metadata lookup, with library and table written inline. On failure it
     * prints the error and returns null, so the caller's getRows call then throws into its own
     * catch.
     */
    private TableContents getSearchTableContents(String restSessionID) throws Exception {
        try {
            String tableServiceUrl = envSettings.getPaasBaseUrl() + "/sasexec/sessions/" + restSessionID +
                    "/libraries/WORK/tables/_WEBEDITOR_SEARCH_RESULTS_";
            String decoratedTableServiceUrl = authProvider.decorateUrl(tableServiceUrl);
            return PaasUtilities.getTableContents(decoratedTableServiceUrl);
        }
        catch (Exception e) {
            System.out.println("Error:-" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

}
