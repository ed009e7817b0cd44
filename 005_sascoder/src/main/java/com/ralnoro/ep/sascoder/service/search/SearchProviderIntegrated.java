/*
 * Runs search code directly on a SAS workspace taken from the SessionManager. getSearchResults
 * submits the wrapped code, drains the SAS log batch by batch into the submission's log file as
 * colour-coded HTML, and reads the search results table from the session's WORK library. Unless
 * debug is set, it then deletes that table. getSearchLog and getSearchCode later serve the
 * submission's "log" and "sas" files, after cookie validation, optionally as a named download.
 */
package com.ralnoro.ep.sascoder.service.search;

import com.ralnoro.ep.sascoder.rest.representations.QueryResults;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.SearchResults;
import com.ralnoro.ep.sascoder.rest.representations.Submission;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.FileUtilities;
import com.ralnoro.ep.sascoder.utilities.QueriesUtilities;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.utilities.StringUtil;
import com.ralnoro.iom.SAS.ILanguageService;
import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControlSeqHolder;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineType;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineTypeSeqHolder;
import com.ralnoro.iom.SAS.ILibref;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SearchProviderIntegrated implements SearchProvider {

    @Override
    public SearchResults getSearchResults(String url, String uuid, String sasCode, boolean debug, HttpServletRequest request) throws Exception {
        // The new submission's id is returned as submissionUuid, which later serves as the key for
        // getSearchLog and getSearchCode.
        Submission submission = new Submission(url, uuid, sasCode, "");
        IWorkspace ws = (SessionManager.getSessionManager().getSession(uuid)).connect();

        ILanguageService langService = ws.LanguageService();
        // clear any earlier log output before submitting the search code
        langService.FlushLog(32767);
        // Resetting line numbers makes the numbering in the log start fresh for this search.
        langService.ResetLogLineNumbers();
        langService.Submit(SASUtils.wrapSASCode(submission, sasCode));

        String label = "Search log";

        // The log is written to the submission's "log" file, which submission.openFile("log") later
        // serves.
        String sasLogFile = submission.findFile("log").getAbsolutePath();
        OutputStreamWriter w = new OutputStreamWriter(new FileOutputStream(sasLogFile), "UTF-8");
        PrintWriter out = new PrintWriter(w);

        try {


            CarriageControlSeqHolder
                    m_logCCHolder = new CarriageControlSeqHolder();
            LineTypeSeqHolder
                    m_logTypeHolder = new LineTypeSeqHolder();
            StringSeqHolder m_logLinesHolder = new StringSeqHolder();
            // Each call returns up to 32767 lines with their line types in parallel arrays, so
            // types and lines share an index.
            langService.FlushLogLines(32767, m_logCCHolder, m_logTypeHolder, m_logLinesHolder);

            LineType[] linetypes = m_logTypeHolder.value;
            String[] lines = m_logLinesHolder.value;

            String title = "SAS Log";
            if(label != null) {
                title = "Log: " + label;
            }

            out.write("<html><title>" + title + "</title><body class='sasLog'><pre class='sasLog' style='background-color:transparent; -webkit-user-select: text; -webkit-user-modify: read-only;-webkit-touch-callout: default;border-top-width: 0px;border-bottom-width: 0px'>\n");
            // Repeats until a flush returns no line types, so the whole log is drained and written
            // to the file.
            while (linetypes != null && linetypes.length > 0) {
                // colour each log line by its line type; type 3 lines are skipped
                for (int i = 0; i < linetypes.length; i++) {
                    String pre = "black";
                    // The continue in case 3 applies to the enclosing for loop, so no div is
                    // written for that line. Unlisted types stay black.
                    switch (linetypes[i].value()) {

                        case 6:
                            pre = "red";
                            break;
                        case 7:
                            pre = "green";
                            break;
                        case 3:
                            continue;
                        case 8:
                            pre = "blue";
                            break;
                        case 9:
                        case 2:
                            pre = "black";
                            break;
                    }
                    // Log text is escaped so SAS output containing markup cannot break the page; a
                    // null line comes out as the text "null".
                    String dat = "<div style=\"color: " + pre + ";\"> " + escapeHtml(lines[i]) + "</div>";
                    out.write(dat);
                }
                langService.FlushLogLines(32767, m_logCCHolder, m_logTypeHolder, m_logLinesHolder);
                linetypes = m_logTypeHolder.value;
                lines = m_logLinesHolder.value;
            }
            if (debug) {
                for (int i = 0; i < lines.length; i++) {
                    System.out.println(lines[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Written after the try, so the log file is a complete HTML page even when reading the log
        // failed.
        out.write("</pre></body></html>\n");
        w.close();
        out.close();

        SearchResults sr = new SearchResults();
        // A failed read is reported through the exception message, while the submission uuid below
        // is still set so the log stays reachable.
        try {
            QueriesUtilities q = new QueriesUtilities(uuid, "WORK._webeditor_search_results_", 0, 1001, "");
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

        sr.setSubmissionUuid(submission.getId());


        // destroy search results table in the session work library
        try{
            // In debug mode the table is left in WORK for inspection. Deletion errors are printed
            // and do not change the returned results.
            if (!debug) {
                ILibref libref = ws.DataService().UseLibref("WORK");
                libref.DeleteMember("_webeditor_search_results_", "", "");
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return sr;
    }

    @Override
    public void getSearchLog(String submissionID, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // A submission without a session is rejected before the cookie check, and the check runs
        // before any header is set.
        Submission submission = SessionManager.getSessionManager().getSubmission(submissionID);

        RestSession restSession = submission.findSession();
        if (restSession == null)
            throw new Exception("Invalid Rest session.");

        restSession.validateCookie(request);

        // Add support for Cross origin resource sharing.
        response.setHeader("Access-Control-Allow-Origin", "*");

        // download is matched case-insensitively: "TRUE" gives an attachment named by the
        // sanitised filename. Otherwise the file is served inline.
        String s = request.getParameter("download");
        if (s == null)
            s = "false";
        String n = request.getParameter("filename");
        if (n == null)
            n = "SAS.log.html";
        if (s.equalsIgnoreCase("true")) {
            response.setHeader("Content-Disposition",
                    "attachment; filename=" + StringUtil.getSafeDownloadFile(n, "search"));
        }
        // The log file already holds the HTML written by getSearchResults, so it is copied
        // unchanged.
        response.setContentType("text/html");
        FileUtilities.copyStream(submission.openFile("log"), response.getOutputStream());
    }

    @Override
    public void getSearchCode(String submissionID, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Follows the same checks and download handling as getSearchLog, serving the submission's
        // "sas" file as UTF-8 plain text.
        Submission submission = SessionManager.getSessionManager().getSubmission(submissionID);
        RestSession restSession = submission.findSession();
        if (restSession == null)
            throw new Exception("Invalid Rest session.");

        restSession.validateCookie(request);

        // Add support for Cross origin resource sharing.
        response.setHeader("Access-Control-Allow-Origin", "*");

        String s = request.getParameter("download");
        if (s == null)
            s = "false";
        String n = request.getParameter("filename");
        if (n == null)
            n = "SAS.code.txt";
        if (s.equalsIgnoreCase("true")) {
            response.setHeader("Content-Disposition",
                    "attachment; filename=" + StringUtil.getSafeDownloadFile(n, "search"));
        }
        response.setContentType("text/plain;charset=utf-8");
        FileUtilities.copyStream(submission.openFile("sas"), response.getOutputStream());
    }

    /**
     * Replaces the five HTML-special characters with entities and keeps all other characters; for
     * example a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;. A null input returns null.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
