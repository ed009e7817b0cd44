/*
 * Represents one code submission. Construction stores the code as <uuid>.sas in the owning
 * session's temp folder and registers the object with the SessionManager under a fresh uuid. When
 * a request url is given, it also builds the REST links for the submission's resources. The
 * session is kept only as an id string, and every lookup, file path and deletion goes back through
 * SessionManager with that id. Status changes wake threads waiting on the object's monitor.
 * Interactive submissions also hold an IOM workspace, which close cancels, resets and closes
 * before the generated files are deleted and the registration is removed.
 */
package com.ralnoro.ep.sascoder.rest.representations;

import com.ralnoro.ep.sascoder.directory.workspace.iom.IOMWorkspace;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.FileUtil;
import com.ralnoro.ep.sascoder.utilities.GeneralUtilities;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.iom.SAS.ILanguageService;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Object model for a Submission. This class also aids in the closure, or purging of a submission.
 */
public class Submission {
    private static final Logger logger = LogManager.getLogger(Submission.class);

    private Vector<Link> links;

    private SubmissionStatus status;

    private String _exceptionMessage;

    private SubmissionMode mode;

    private boolean rtfEnabled;

    private boolean pdfEnabled;

    /**
     * Live map returned by getInfo; no method in this class reads or writes it.
     */
    private HashMap<String, String> m_Info;

    /**
     * Session id only; findSession and findStealthSession resolve it on each call.
     */
    private String session;

    private String uuid;

    /**
     * Set only by buildLinks, so it stays null when no url was given.
     */
    private String imageURL;

    private Timestamp date;

    private String label;

    private String uri;

    private long offset;

    private Properties macros;

    /**
     * Used only in interactive mode; close sets it back to null after closing it.
     */
    private IOMWorkspace _activeWorkspace;

    private boolean _submissionStarted;

    private boolean _hasWarning;

    private boolean _hasError;

    private String _clientData;

    private long _elapsed;

    private DataSet[] _dataSets;

    /**
     * The plain constructor runs first, so the code file, the registration and the links already
     * exist. The submission is therefore registered while its mode is still SYNC, before the
     * workspace and INTERACTIVE mode are set.
     */
    public Submission(String url, String session, String sasCode, String label, IOMWorkspace interactiveWorkspace)
            throws Exception {
        this(url, session, sasCode, label);
        // Keep the interactive workspace so the submission can cancel and close it.
        injectActiveWorkspace(interactiveWorkspace);
        // Indicate that this submission is interactive mode.
        mode = SubmissionMode.INTERACTIVE;
    }

    /**
     * The code file is written before registration, so a failed session lookup or write throws
     * without registering the submission.
     */
    public Submission(String url, String session, String sasCode, String label) throws Exception {
        this.links = new Vector<Link>();
        m_Info = new HashMap<String, String>();
        rtfEnabled = true;
        pdfEnabled = true;
        mode = SubmissionMode.SYNC;
        status = SubmissionStatus.INIT;
        this._elapsed = 0;
        this.session = "";
        this.uuid = null;
        this.imageURL = null;
        this.date = new Timestamp(System.currentTimeMillis());
        // "<NONE>" remains the label when null is passed.
        this.label = "<NONE>";
        uri = "";
        offset = 0;
        this.macros = new Properties();
        _activeWorkspace = null;

        if (label != null) {
            this.label = label;
        }
        this.session = session;

        // Generate this submission's uuid
        uuid = GeneralUtilities.generateUuid();

        RestSession restSession = findSession();
        java.io.File sessionTemp = new java.io.File(restSession.getSessionTempPath());
        java.io.File resultFile = new java.io.File(sessionTemp, getId() + ".sas");
        // Canonical paths resolve relative segments and links, so this rejects a result file that
        // would end up outside the session temp folder.
        if (!resultFile.getCanonicalPath().startsWith(sessionTemp.getCanonicalPath())) {
            throw new IOException("Unable to resolve results path");
        }
        String codePath = resultFile.toString();
        FileUtil.writeAllText(codePath, sasCode);

        // Add the new submission to the session manager so we can pull it back out later.
        SessionManager.getSessionManager().setSubmission(uuid, this);

        // Links are only built when a url is given.
        if(url != null) {
            // Cuts the url just before the character that precedes sasexec, so
            // base/app/sasexec/run becomes base/app. If sasexec is missing, substring throws and
            // construction fails after the submission was already registered.
            int pos = url.indexOf("sasexec");
            url = url.substring(0, pos - 1);
            buildLinks(url, uuid);
        }
        logger.debug("New submission established with a uuid of " + uuid);
    }

    /**
     * @return the m_Info
     */
    public HashMap<String, String> getInfo() {
        return m_Info;
    }

    /**
     * @return the mode
     */
    public SubmissionMode getMode() {
        return mode;
    }

    /**
     * @param mode the mode to set
     */
    public void setMode(SubmissionMode mode) {
        this.mode = mode;
    }

    public SubmissionStatus getStatus() {
        return status;
    }

    /**
     * The field is written outside the lock. notifyAll then wakes every thread blocked in wait on
     * this submission so it can recheck the status.
     */
    public void setStatus(SubmissionStatus status) {
        this.status = status;
        synchronized(this){
            notifyAll();
        }
    }

    public String getExceptionMessage() {
        return this._exceptionMessage;
    }

    public void setExceptionMessage(String message) {
        this._exceptionMessage = message;
    }

    public String getClientData() {
        return this._clientData;
    }

    public void setClientData(String clientData) {
        this._clientData = clientData;
    }

    public long getElapsed() {
        return _elapsed;
    }

    public void setElapsed(long value) {
        _elapsed = value;
    }

    public DataSet[] getDataSets() {
        return _dataSets;
    }

    public void setDataSets(DataSet[] dataSets) {
        _dataSets = dataSets;
    }

    public boolean getSubmissionStarted() {
        return _submissionStarted;
    }

    public void setSubmissionStarted(boolean value) {
        _submissionStarted = value;
    }

    public boolean getHasWarning() {
        return _hasWarning;
    }

    public void setHasWarning(boolean hasWarning) {
        _hasWarning = hasWarning;
    }

    public boolean getHasError() {
        return _hasError;
    }

    public void setHasError(boolean hasError) {
        _hasError = hasError;
    }

    /**
     * @return the rtfEnabled
     */
    public boolean isRtfEnabled() {
        return rtfEnabled;
    }

    /**
     * @param rtfEnabled the rtfEnabled to set
     */
    public void setRtfEnabled(boolean rtfEnabled) {
        this.rtfEnabled = rtfEnabled;
    }

    /**
     * @return the pdfEnabled
     */
    public boolean isPdfEnabled() {
        return pdfEnabled;
    }

    /**
     * @param pdfEnabled the pdfEnabled to set
     */
    public void setPdfEnabled(boolean pdfEnabled) {
        this.pdfEnabled = pdfEnabled;
    }

    /**
     * @return the offset
     */
    public long getOffset() {
        return offset;
    }

    /**
     * @param offset the offset to set
     */
    public void setOffset(long offset) {
        this.offset = offset;
    }

    /**
     * @return the uri
     */
    public String getUri() {
        return uri;
    }

    /**
     * @param uri the uri to set
     */
    public void setUri(String uri) {
        this.uri = uri;
    }

    public Properties getMacros() {
        return macros;
    }

    public void setMacros(Properties macros) {
        this.macros = macros;
    }

    /**
     * Returns the creation time in Timestamp.toString form.
     */
    public String getDate() {
        return date.toString();
    }

    public String getLabel() {
        return label;
    }

    /**
     * Empty unless a url was given to the constructor.
     */
    public Vector<Link> getLinks() {
        return links;
    }

    public String getId() {
        return uuid;
    }

    public IOMWorkspace findActiveWorkspace() {
        return _activeWorkspace;
    }

    public void injectActiveWorkspace(IOMWorkspace workspace) {
        _activeWorkspace = workspace;
    }
    /**
     * The data link is built last; imageURL holds the images link href.
     */
    private void buildLinks(String url, String uuid) {
        Link link = null;
        // Replaces the vector from the constructor with ten links. Each link has a path relative
        // to the server and an absolute href built from the trimmed base url.
        this.links = new Vector<Link>();
        link = new Link(Link.SELF, "/sasexec/submissions/" + uuid, "GET", url + "/sasexec/submissions/" + uuid);
        links.add(link);
        link = new Link("reset", "/sasexec/submissions/" + uuid + "/reset", "GET", url + "/sasexec/submissions/" + uuid + "/reset");
        links.add(link);
        link = new Link("code", "/sasexec/submissions/" + uuid + "/code", "GET", url + "/sasexec/submissions/" + uuid + "/code");
        links.add(link);
        link = new Link("session", "/sasexec/submissions/" + uuid + "/session", "GET", url + "/sasexec/submissions/" + uuid + "/session");
        links.add(link);
        link = new Link("log", "/sasexec/submissions/" + uuid + "/log", "GET", url + "/sasexec/submissions/" + uuid + "/log");
        links.add(link);
        link = new Link("results", "/sasexec/submissions/" + uuid + "/results", "GET", url + "/sasexec/submissions/" + uuid + "/results");
        links.add(link);
        link = new Link("pdf", "/sasexec/submissions/" + uuid + "/pdf", "GET", url + "/sasexec/submissions/" + uuid + "/pdf");
        links.add(link);
        link = new Link("rtf", "/sasexec/submissions/" + uuid + "/rtf", "GET", url + "/sasexec/submissions/" + uuid + "/rtf");
        links.add(link);
        // Only the images href ends with a slash; imageURL below uses the same value.
        link = new Link("images", "/sasexec/submissions/" + uuid + "/images", "GET", url + "/sasexec/submissions/" + uuid + "/images/");
        links.add(link);
        link = new Link("data", "/sasexec/submissions/" + uuid + "/data", "GET", url + "/sasexec/submissions/" + uuid + "/data");
        links.add(link);
        imageURL = url + "/sasexec/submissions/" + uuid + "/images/";
    }

    /**
     * Open a file.
     */
    public InputStream openFile(String suffix) throws Exception {
        // The caller owns the stream and must close it. FileInputStream throws
        // FileNotFoundException when no result file exists for that suffix.
        String path = SASUtils.generateResultPath(this.findSession(), this.getId(), suffix);
        java.io.File f = new java.io.File(path);
        return new FileInputStream(f);
    }

    /**
     * Find a file.
     */
    public java.io.File findFile(String suffix) throws Exception {
        // Only builds the path; the file may not exist.
        String path = SASUtils.generateResultPath(this.findSession(), this.getId(), suffix);
        return new java.io.File(path);
    }

    /**
     * Return this submission's session
     */
    public RestSession findSession() throws Exception {
        return SessionManager.getSessionManager().getSession(session);
    }

    /**
     * Uses the same session id as findSession, but through the stealth lookup.
     */
    public RestSession findStealthSession() throws Exception {
        return SessionManager.getSessionManager().getStealthSession(session);
    }

    public String findImageURL() {
        return imageURL;
    }

    /**
     * Close out the submission, and delete all files that were generated by it. Interactive submissions
     * also cancel and close their workspace.
     */
    public void close() throws Exception {
        // Any exception stops the remaining steps and is only logged, so callers cannot tell from
        // the call whether cleanup finished.
        try {
            if (mode == SubmissionMode.INTERACTIVE) {
                // In interactive mode the workspace must still be set. Otherwise this throws at
                // once and no files are deleted.
                ILanguageService ls = findActiveWorkspace().getILanguageService();
                ls.Cancel();
                ls.Reset();
                findActiveWorkspace().close();
                _activeWorkspace = null;
                // Both branches delete the same seven suffixes and then clear the registration;
                // only this branch touches the workspace.
                findSession().deleteSubmissionFile(this, "log");
                findSession().deleteSubmissionFile(this, "sas");
                findSession().deleteSubmissionFile(this, "html");
                findSession().deleteSubmissionFile(this, "start_html");
                findSession().deleteSubmissionFile(this, "pdf");
                findSession().deleteSubmissionFile(this, "rtf");
                findSession().deleteSubmissionFile(this, "dat");
                // The registration is removed last, so a failure in an earlier step leaves the
                // submission still findable by its id.
                SessionManager.getSessionManager().clearSubmission(this.getId());
            } else {
                findSession().deleteSubmissionFile(this, "log");
                findSession().deleteSubmissionFile(this, "sas");
                findSession().deleteSubmissionFile(this, "html");
                findSession().deleteSubmissionFile(this, "start_html");
                findSession().deleteSubmissionFile(this, "pdf");
                findSession().deleteSubmissionFile(this, "rtf");
                findSession().deleteSubmissionFile(this, "dat");
                SessionManager.getSessionManager().clearSubmission(this.getId());
            }
        } catch (Exception e) {
            logger.error("Error closing submission.", e);
        }
    }
}
