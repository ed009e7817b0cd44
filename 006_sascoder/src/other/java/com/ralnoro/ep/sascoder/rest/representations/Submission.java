/*
 * Represents one submitted block of SAS code from creation to cleanup. The constructor writes the
 * code to a result file for its session and registers the object with the SessionManager under a
 * fresh UUID. When a request URL is given, it also builds REST links for the submission's
 * resources. Callers update status, flags and timing through setters, and setStatus wakes any
 * thread waiting on the object's monitor. close releases an injected interactive workspace,
 * deletes the result files and unregisters the submission.
 */
package com.ralnoro.ep.sascoder.rest.representations;

import com.ralnoro.ep.sascoder.directory.workspace.iom.IOMWorkspace;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.FileUtil;
import com.ralnoro.ep.sascoder.utilities.GeneralUtilities;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.iom.SAS.ILanguageService;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

public class Submission {
	private final static Logger logger = Logger.getLogger(Submission.class);

	/**
	 * Replaced wholesale by buildLinks; stays empty when the constructor gets no URL.
	 */
	private Vector<Link> links = new Vector<Link>();
	private SubmissionStatus status = SubmissionStatus.INIT;
	private String _exceptionMessage;
	/**
	 * SYNC unless the interactive constructor or setMode changes it; close branches on this value.
	 */
	private SubmissionMode mode = SubmissionMode.SYNC;
	private boolean rtfEnabled = true;
	private boolean pdfEnabled = true;

	/**
	 * Free-form string map returned by reference from getInfo, so callers edit it in place.
	 */
	private HashMap<String, String> m_Info = new HashMap<String, String>();

	// Attributes of the queued entity
	private String session = "";
	private String uuid = null;
	private String imageURL = null;
	/**
	 * Fixed at construction; getDate prints it in JDBC timestamp form, yyyy-mm-dd
	 * hh:mm:ss.fffffffff.
	 */
	private Timestamp date = new Timestamp(System.currentTimeMillis());
	private String label = "<NONE>";
	private String uri = "";

	// Used to track progress
	private long offset = 0;

	// key-value pairs for macro variables
	private Properties macros = new Properties();

	/**
	 * Set only by injectActiveWorkspace and cleared by close in interactive mode.
	 */
	private IOMWorkspace _activeWorkspace = null;

	private boolean _submissionStarted;
	private boolean _hasWarning;
	private boolean _hasError;
	private String _clientData;
	private long _elapsed = 0;

	private DataSet[] _dataSets;

	public Submission(String url, String session, String sasCode, String label, IOMWorkspace interactiveWorkspace)
			throws Exception {
		// The four-argument constructor does all the file and registry work; this one only adds
		// the workspace and switches the mode that close checks.
		this(url, session, sasCode, label);
		injectActiveWorkspace(interactiveWorkspace);
		mode = SubmissionMode.INTERACTIVE;
	}

	public Submission(String url, String session, String sasCode, String label) throws Exception {
		if (label != null) {
			this.label = label;
		}
		this.session = session;
		// The UUID must exist before the next line, because getId supplies it to build the code
		// file path.
		uuid = GeneralUtilities.generateUuid();
		String codePath = SASUtils.generateResultPath(findSession(), getId(), ".sas");
        FileUtil.writeAllText(codePath, sasCode);
		// Associate the submission to the specific session
		SessionManager.getSessionManager().setSubmission(uuid, this);
		if (url != null) {
			int pos = url.indexOf("sasexec");
			url = url.substring(0, pos - 1);
			buildLinks(url, uuid);
		}
		logger.debug("New submission established with a uuid of " + uuid);
	}

	public HashMap<String, String> getInfo() {
		return m_Info;
	}

	public SubmissionMode getMode() {
		return mode;
	}

	public void setMode(SubmissionMode mode) {
		this.mode = mode;
	}

	public SubmissionStatus getStatus() {
		return status;
	}

	public void setStatus(SubmissionStatus status) {
		this.status = status;
		// notifyAll must hold the monitor, hence the block; threads blocked in wait() on this
		// submission wake up and can re-read the new status.
		synchronized (this) {
			this.notifyAll();
		}
	}

	public String getExceptionMessage() {
		return _exceptionMessage;
	}

	public void setExceptionMessage(String message) {
		_exceptionMessage = message;
	}

	public String getClientData() {
		return _clientData;
	}

	public void setClientData(String clientData) {
		_clientData = clientData;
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
		return (_submissionStarted);
	}

	public void setSubmissionStarted(boolean value) {
		_submissionStarted = value;
	}

	public boolean getHasWarning() {
		return (_hasWarning);
	}

	public void setHasWarning(boolean hasWarning) {
		_hasWarning = hasWarning;
	}

	public boolean getHasError() {
		return (_hasError);
	}

	public void setHasError(boolean hasError) {
		_hasError = hasError;
	}
	
    public boolean isRtfEnabled() {
		return rtfEnabled;
	}

	public void setRtfEnabled(boolean rtfEnabled) {
		this.rtfEnabled = rtfEnabled;
	}

	public boolean isPdfEnabled() {
		return pdfEnabled;
	}

	public void setPdfEnabled(boolean pdfEnabled) {
		this.pdfEnabled = pdfEnabled;
	}

	public long getOffset() {
		return offset;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public Properties getMacros() {
		return macros;
	}

	public void setMacros(Properties macros) {
		this.macros = macros;
	}

	public String getDate() {
		return date.toString();
	}

	public String getLabel() {
		return label;
	}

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
	 * The data link is built last; the image URL holds the images link's href.
	 */
	private void buildLinks(String url, String uuid) {
		// Establish the reference URLs
		links = new Vector<Link>();
		Link link = new Link(Link.SELF, "/sasexec/submissions/" + uuid, "GET", url + "/sasexec/submissions/" + uuid);
		links.add(link);
		link = new Link("reset", "/sasexec/submissions/" + uuid + "/reset", "GET",
				url + "/sasexec/submissions/" + uuid + "/reset");
		links.add(link);
		link = new Link("code", "/sasexec/submissions/" + uuid + "/code", "GET",
				url + "/sasexec/submissions/" + uuid + "/code");
		links.add(link);
		link = new Link("session", "/sasexec/submissions/" + uuid + "/session", "GET",
				url + "/sasexec/submissions/" + uuid + "/session");
		links.add(link);
		link = new Link("log", "/sasexec/submissions/" + uuid + "/log", "GET",
				url + "/sasexec/submissions/" + uuid + "/log");
		links.add(link);
		link = new Link("results", "/sasexec/submissions/" + uuid + "/results", "GET",
				url + "/sasexec/submissions/" + uuid + "/results");
		links.add(link);
		link = new Link("pdf", "/sasexec/submissions/" + uuid + "/pdf", "GET",
				url + "/sasexec/submissions/" + uuid + "/pdf");
		links.add(link);
		link = new Link("rtf", "/sasexec/submissions/" + uuid + "/rtf", "GET",
				url + "/sasexec/submissions/" + uuid + "/rtf");
		links.add(link);
		link = new Link("images", "/sasexec/submissions/" + uuid + "/images", "GET",
				url + "/sasexec/submissions/" + uuid + "/images/");
		links.add(link);
		link = new Link("data", "/sasexec/submissions/" + uuid + "/data", "GET",
				url + "/sasexec/submissions/" + uuid + "/data");
		links.add(link);
		imageURL = url + "/sasexec/submissions/" + uuid + "/images/";
	}

	public InputStream openFile(String suffix) throws Exception {
		// Resolves the same path scheme the constructor used with ".sas"; FileInputStream throws
		// FileNotFoundException when the file is absent.
		String path = SASUtils.generateResultPath(findSession(), getId(), suffix);
		File f = new File(path);
		return new FileInputStream(f);
	}

	public File findFile(String suffix) throws Exception {
		// Does not check existence, so the returned File may name a file that was never written.
		String path = SASUtils.generateResultPath(findSession(), getId(), suffix);
		File f = new File(path);
		return f;
	}

	public RestSession findSession() throws Exception {
		// Resolved from the session id on each call rather than cached.
		return SessionManager.getSessionManager().getSession(session);
	}
	
	public RestSession findStealthSession() throws Exception {
		return SessionManager.getSessionManager().getStealthSession(session);
	}

	public String findImageURL() {
		return imageURL;
	}

	public void close() throws Exception {
		try {
			// Interactive close first cancels and resets the language service and closes the
			// workspace. It then does the same seven file deletions and registry removal as sync
			// mode.
			if (mode == SubmissionMode.INTERACTIVE) {
				// If this submission was interactive, close and de-ref the workspace
				// and then clear the submission out.
				ILanguageService ls = this.findActiveWorkspace().getILanguageService();
				ls.Cancel();
				ls.Reset();
				findActiveWorkspace().close();
				_activeWorkspace = null;
				
			    findSession().deleteSubmissionFile(this, "log");
			    findSession().deleteSubmissionFile(this, "sas");			    
			    findSession().deleteSubmissionFile(this, "html");
			    findSession().deleteSubmissionFile(this, "start_html");
			    findSession().deleteSubmissionFile(this, "pdf");
			    findSession().deleteSubmissionFile(this, "rtf");
			    findSession().deleteSubmissionFile(this, "dat");
			    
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
			// Any failure, including a missing workspace, is logged and swallowed. Steps after the
			// failing one, such as later deletions or clearSubmission, are skipped.
			logger.error("Error closing submission.",e);
		}
	}
}
