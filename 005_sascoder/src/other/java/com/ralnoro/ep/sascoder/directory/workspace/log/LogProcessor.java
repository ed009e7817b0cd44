/*
 * Turns the log of an ILanguageService_1_1 session into one HTML page, either in a single pass or
 * streamed step by step. In the single pass, process() pulls every buffered line, wraps each line
 * in a div whose CSS class follows its line type, and saves the page to the given path. In the
 * streamed path, setAsync registers this object as the service's log event sink, StepLogLines
 * formats each event's lines and hands them to the listener, and closeAsync sends the closing tags
 * and detaches. Both paths build the page in m_Log.
 */
package com.ralnoro.ep.sascoder.directory.workspace.log;

import com.ralnoro.ep.sascoder.utilities.FileUtil;
import com.ralnoro.ep.sascoder.utilities.NLSUtils;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.utilities.StringUtil;
import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControl;
import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControlSeqHolder;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineType;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineTypeSeqHolder;
import com.ralnoro.iom.SAS.ILanguageService_1_1;
import com.ralnoro.iom.SASEvents.ILanguageLogEventHelper;
import com.ralnoro.iom.SASEvents._ILanguageLogEventImplBase;
import com.ralnoro.iom.SASIOMDefs.CP_ID;
import com.ralnoro.iom.SASIOMDefs.ConnectionPoint;
import com.ralnoro.iom.SASIOMDefs.ConnectionPointContainer;
import com.ralnoro.iom.SASIOMDefs.ConnectionPointContainerHelper;
import com.ralnoro.iom.SASIOMDefs.ConnectionPointHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.omg.CORBA.IntHolder;

@SuppressWarnings("serial")
public class LogProcessor extends _ILanguageLogEventImplBase {

		/**
		 * Becomes true once either path formats a type 7 line, and this class never resets it.
		 */
		public boolean hasWarning;
	
		/**
		 * Becomes true once either path formats a type 6 line, and this class never resets it.
		 */
		public boolean hasError;
	
	
	public LogProcessor(ILanguageService_1_1 languageService,
						String path,
						String label,
						Locale locale,
						String userAgent) {
		if(languageService == null) {
			throw new IllegalArgumentException("Argument languageService cannot be null");
		}
		if(StringUtil.isNullOrEmpty(path)) {
			throw new IllegalArgumentException("Argument path cannot be null");
		}
		if(locale == null) {
			throw new IllegalArgumentException("Argument locale cannot be null");
		}
		this.m_LS = languageService;
		this.m_Path = path;
		this.m_Label = label;
		this.m_Locale = locale;
		// This is 1,048,576 characters of m_Log; past it, StepLogLines keeps buffering but stops
		// forwarding chunks.
		this.m_MaxLogSize = 1024 * 1024;
	}

	public void process() throws Exception {
		// The null check runs this at most once; it also does nothing if a step event already
		// created m_Log.
		if(m_Log == null) {
			m_Log = new StringBuilder();	// done here so as to ensure log processing occurs only once
			// Order matters: format walks the lists that read fills, and write saves what format
			// appended.
			read();
			format();
			write();
		}
	}

	public void setAsync(LogEventListener listener) {
		// The listener is stored before Advise because StepLogLines calls it as soon as events
		// arrive.
		this.m_Listener = listener;
		ConnectionPointContainer cpContainer = ConnectionPointContainerHelper.narrow(m_LS);
		ConnectionPointHolder cpHolder = new ConnectionPointHolder();
		// The interface id string of the log event type is parsed into the CP_ID that the
		// container looks up.
		CP_ID cpID = this.getConnectionPointID(ILanguageLogEventHelper.id());
		cpContainer.FindConnectionPoint(cpID, cpHolder);
		m_CP = cpHolder.value;
		m_Handle = new IntHolder();
		// Registers this object as the sink; the cookie in m_Handle is what closeAsync passes to
		// Unadvise.
		m_CP.Advise(this, m_Handle);
		// Turned on here and turned back off in closeAsync.
		m_LS.FlushLogPerStep(true);
	}

	public void closeAsync() throws Exception {
		// Only valid after setAsync, which sets m_CP.
		if(m_CP == null) {
			throw new Exception("LogProcessor is not in async mode");
		}
		// The closing tags go to the listener before unadvising. If no step event ever ran, m_Log
		// is still null here and nothing is appended.
		String lastChunk = this.endLog();
		m_Listener.OnEndLog(lastChunk);
		if(m_Log != null) {
			m_Log.append(lastChunk);
		}
		try {
			m_CP.Unadvise(m_Handle.value);
			m_LS.FlushLogPerStep(false);
			CarriageControlSeqHolder  ccHolder = new CarriageControlSeqHolder ();
			LineTypeSeqHolder  typesHolder = new LineTypeSeqHolder ();
			StringSeqHolder linesHolder = new StringSeqHolder ();
			// After detaching, one more call takes up to c_LogBufferSize pending lines off the
			// service and discards them.
			m_LS.FlushLogLines(c_LogBufferSize, ccHolder, typesHolder, linesHolder);
		}
		catch(Exception e) {
			// Failures while detaching are only logged, so the closing chunk already sent still
			// stands.
			s_Logger.error("Exception during closeAsync call: ", e);
		}
	}

	public void write() throws Exception {
		// Does nothing until m_Log exists; the file gets the whole buffer, including chunks
		// withheld from the listener.
		if(this.m_Log != null) {
			FileUtil.writeAllText(m_Path, this.m_Log.toString(), "UTF-8");
		}
	}

	public void cancel() {
		// Checked at the start of each StepLogLines call, so later events are ignored while the
		// sink stays registered.
		m_fCancelled = true;
	}

	/**
	 * Calls FlushLogLines again and again until a batch comes back empty, storing each batch's
	 * lines and types at matching indexes.
	 */
	private void read() throws Exception {
		CarriageControlSeqHolder  ccHolder = new CarriageControlSeqHolder ();
		LineTypeSeqHolder  typesHolder = new LineTypeSeqHolder ();
		StringSeqHolder linesHolder = new StringSeqHolder ();
		m_LS.FlushLogLines(c_LogBufferSize, ccHolder, typesHolder, linesHolder);
		while(linesHolder.value.length > 0) {
			for(int i = 0; i < linesHolder.value.length; i++) {
				m_Lines.add(linesHolder.value[i]);
				m_LineTypes.add(typesHolder.value[i]);
			}
			m_LS.FlushLogLines(c_LogBufferSize, ccHolder, typesHolder, linesHolder);
		}
	}

	/**
	 * Builds the whole page from m_Lines and m_LineTypes: the header, one div per shown line, then
	 * the closing tags.
	 */
	private void format() throws Exception {
		// Element ids in this path carry the time of this call, not m_Date.
		Date date = new Date();
		String title = "SAS Log";
		if (!StringUtil.isNullOrEmpty(m_Label)) {
			// With a label, the title is the localized LogTitle.txt text followed by the label;
			// otherwise it stays at the default.
			String logTitle = NLSUtils.getResourceBundle(NLSUtils.class, m_Locale).getString("LogTitle.txt");
			title = logTitle + m_Label;
		}
		String meta = "<meta itemprop=\"image\" content=\"log.ico\" type=\"image/x-icon\"></meta>"
						+ "<link href=\"log.ico\" rel=\"shortcut icon\" type=\"image/x-icon\"></link>";
		meta += "<link rel=\"stylesheet\" href=\"./log.css\"></link>";
		m_Log.append("<!DOCTYPE HTML><html> <head> <meta charset=\"UTF-8\"></meta>"
						+ meta + "<title>" + title + "</title></head><body class='sasLog'><pre class='sasLog' style='background-color:transparent; -webkit-user-select: text; -webkit-user-modify: read-only;-webkit-touch-callout: default;border-top-width: 0px;border-bottom-width: 0px'>");
		for(int i = 0; i < m_LineTypes.size(); i++) {
			String cls = "sasSource";
			boolean noteWarnError = false;
			// line types 6, 7 and 8 are errors, warnings and notes
			switch(m_LineTypes.get(i).value()) {
				case 8:
					cls = "sasNote";
					noteWarnError = true;
					break;
				case 7:
					cls = "sasWarning";
					noteWarnError = true;
					this.hasWarning = true;
					break;
				case 6:
					cls = "sasError";
					noteWarnError = true;
					this.hasError = true;
					break;
				case 3:
					// Type 3 lines produce no output and skip everything below.
					continue;
				case 9:
					cls = "sasMessage";
					break;
				case 2:
				default:
					cls = "sasSource";
			}

			boolean jumpedTitleLines = false;
			boolean jumpedLine = false;
			String line = SASUtils.escapeHTML(m_Lines.get(i));
			String dat = "";
	
			if(noteWarnError) {
	
				// an empty message line takes its text from the following line(s), which are then skipped
				if(line.length() == 0 && (i == 0 || m_LineTypes.get(i).value() != m_LineTypes.get(i-1).value()) && i + 1 < m_LineTypes.size()) {
					switch(m_LineTypes.get(i + 1).value()) {
						case 0:
							line = SASUtils.escapeHTML(m_Lines.get(i + 1));
							jumpedLine = true;
							break;
						case 3:
							// The line three ahead must exist; otherwise the line stays empty and
							// nothing is skipped.
							if(i + 3 < m_Lines.size()) {
								line = SASUtils.escapeHTML(m_Lines.get(i + 3));
								jumpedTitleLines = true;
								jumpedLine = true;
							}
							break;
						default:	//no action
					}
				}
	
				// Only lines that start with a non-space character get an id; the third such
				// warning gets sasLogWarning3_ followed by the millisecond time.
				if (line.length() > 0 && line.substring(0, 1).matches("\\S")) {
					String id = "";
					switch(m_LineTypes.get(i).value()) {
						case 8:
							// The counters live on the instance, so ids keep counting up across
							// both formatting paths.
							id = "sasLogNote" + ++m_NoteCount + "_" + date.getTime();
							break;
						case 7:
							id = "sasLogWarning" + ++m_WarnCount + "_" + date.getTime();
							break;
						case 6:
							id = "sasLogError" + ++m_ErrorCount + "_" + date.getTime();
							break;
						default:	//no action
					}
					dat = "<div class=\"" + cls + "\" id=\"" + id + "\"> " + line + "</div>";
				} else {
					dat = "<div class=\"" + cls + "\"> " + line + "</div>";
				}
	
				if (jumpedLine){
					if (jumpedTitleLines){
						i += 3;
					} else {i++;}
				}
			}else{
				dat = "<div class=\"" + cls + "\"> " + line + "</div>";
			}
	
			
			m_Log.append(dat);
		}
		m_Log.append("</pre></body></html>");
	}

	/**
	 * Returns the same header that format builds, sent as the first chunk of the streamed page.
	 */
	private String startLog() throws Exception {
		StringBuilder logStart = new StringBuilder();
		String title = "SAS Log";
		if (!StringUtil.isNullOrEmpty(m_Label)) {
			String logTitle = NLSUtils.getResourceBundle(NLSUtils.class, m_Locale).getString("LogTitle.txt");
			title = logTitle + m_Label;
		}

		String meta = "<meta itemprop=\"image\" content=\"log.ico\" type=\"image/x-icon\"></meta>"
						+ "<link href=\"log.ico\" rel=\"shortcut icon\" type=\"image/x-icon\"></link>";
		meta += "<link rel=\"stylesheet\" href=\"./log.css\"></link>";
		logStart.append("<!DOCTYPE HTML><html><head><meta charset=\"UTF-8\"></meta>"
						+ meta + "<title>" + title + "</title></head><body class='sasLog'><pre class='sasLog' style='background-color:transparent; -webkit-user-select: text; -webkit-user-modify: read-only;-webkit-touch-callout: default;border-top-width: 0px;border-bottom-width: 0px'>");

		return logStart.toString();
	}

	private String endLog() {
		String logEnd = "</pre></body></html>";
		return logEnd;
	}

	/**
	 * Formats one event's lines with the same classes and id rules as format, but returns the
	 * markup instead of appending it.
	 */
	private String formatChunk(LineType lineTypes[], String logLines[]) throws Exception {
		StringBuilder logChunk = new StringBuilder();

		for(int i = 0; i < lineTypes.length; i++) {
			String cls = "sasSource";
			boolean noteWarnError = false;

			// line types 6, 7 and 8 are errors, warnings and notes
			switch(lineTypes[i].value()) {
				case 8:
					cls = "sasNote";
					noteWarnError = true;
					break;
				case 7:
					cls = "sasWarning";
					noteWarnError = true;
					this.hasWarning = true;
					break;
				case 6:
					cls = "sasError";
					noteWarnError = true;
					this.hasError = true;
					break;
				case 3:
					continue;
				case 9:
					cls = "sasMessage";
					break;
				case 2:
				default:
					cls = "sasSource";
			}

			boolean jumpedTitleLines = false;
			boolean jumpedLine = false;
			// control characters are stripped before escaping
			String line = SASUtils.escapeHTML(logLines[i].replaceAll("[\000-\037]", ""));
			String dat = "";

			if(noteWarnError) {

				// an empty message line takes its text from the following line(s), which are then skipped
				if(line.length() == 0 && lineTypes[i].value() != lineTypes[i].value()) {
					switch(lineTypes[i + 1].value()) {
						case 0:
							line = SASUtils.escapeHTML(logLines[i + 1]);
							jumpedLine = true;
							break;
						case 3:
							line = SASUtils.escapeHTML(logLines[i + 3]);
							jumpedTitleLines = true;
							jumpedLine = true;
							break;
						default:	//no action
					}
				}

				if (line.length() > 0 && line.substring(0, 1).matches("\\S")) {
					String id = "";
					switch(lineTypes[i].value()) {
						case 8:
							// Ids here use m_Date, which is fixed at construction, so all streamed
							// ids share one time suffix.
							id = "sasLogNote" + ++m_NoteCount + "_" + m_Date.getTime();
							break;
						case 7:
							id = "sasLogWarning" + ++m_WarnCount + "_" + m_Date.getTime();
							break;
						case 6:
							id = "sasLogError" + ++m_ErrorCount + "_" + m_Date.getTime();
							break;
						default:	//no actions
					}
					dat = "<div class=\"" + cls + "\" id=\"" + id + "\"> " + line + "</div>";
				} else {
					dat = "<div class=\"" + cls + "\"> " + line + "</div>";
				}

				if (jumpedLine){
					if (jumpedTitleLines){
						i += 3;
					} else {i++;}
				}
			}else{
				dat = "<div class=\"" + cls + "\"> " + line + "</div>";
			}

			
			logChunk.append(dat);
		}

		return logChunk.toString();
	}

	/**
	 * Builds a CP_ID from the string form of an interface id.
	 */
	private CP_ID getConnectionPointID(String cpidString) {
		// Eight hex digits are parsed as a long and then cast, so FFFFFFFF gives 4294967295 and
		// then -1.
		int d1 = (int)Long.parseLong(cpidString.substring(4, 12),16);
		// The 16-bit groups wrap the same way: FFFF gives 65535, which is stored as -1.
		short d2 = (short)Integer.parseInt(cpidString.substring(13, 17),16);
		short d3 = (short)Integer.parseInt(cpidString.substring(18, 22),16);
		byte d4[] = new byte[8];
		for(int i = 0; i < 2; i++) {
			d4[i] = (byte)Short.parseShort(cpidString.substring(23 + i * 2, 25 + i * 2),16);
		}
		for(int i = 0; i < 6; i++) {
			d4[i + 2] = (byte)Short.parseShort(cpidString.substring(28 + i * 2, 30 + i * 2),16);
		}
		return new CP_ID(d1, d2, d3, d4);
	}

	/**
	 * ILanguageLogEvent implementation
	 */
	public void AbortLogLines(CarriageControl[] carriageControls, LineType[] lineTypes, String[] logLines) {
	}

	/**
	 * ILanguageLogEvent implementation
	 */
	public void AbortListLines(CarriageControl[] carriageControls, LineType[] lineTypes, String[] listLines) {
	}

	/**
	 * ILanguageLogEvent implementation
	 */
	public synchronized void StepLogLines(CarriageControl[] cc, LineType[] lineTypes, String[] logLines) {
		if(m_fCancelled) {
			return;
		}
		try {
			// The first event creates m_Log and sends the page header before any lines.
			if(m_Log == null) {
				m_Log = new StringBuilder();
				String firstChunk = this.startLog();
				m_Listener.OnLog(firstChunk);
				m_Log.append(firstChunk);
			}
			String logChunk = this.formatChunk(lineTypes, logLines);
			m_Log.append(logChunk);
			// The check uses the total buffered length, so the chunk that crosses the limit is
			// itself not forwarded.
			if(m_Log.length() > m_MaxLogSize) {
				// The warning is sent once; later chunks still reach m_Log but not the listener.
				if(!m_fLimitExceeded) {
					String id = "sasLogWarning" + ++m_WarnCount + "_" + m_Date.getTime();
					String tag	= "<br\\>&nbsp;WARNING: Maximum log size exceeded. " 
								+ "<a href=\"{logurl}\" class=\"logTarget\" target=\"_blank\">Click here to view full log.</a>";
					String s = "<div class=\"sasWarning\" id=\"" + id + "\">" + tag + "</div>";
					m_fLimitExceeded = true;
					m_Listener.OnLog(s);
				}
			}
			else {
				m_Listener.OnLog(logChunk);
			}
		}
		catch(Exception e) {
			s_Logger.error("Exception during StepLogLines event call: ", e);
		}
	}

	/**
	 * ILanguageLogEvent implementation
	 */
	public void StepListLines(CarriageControl[] carriageControls, LineType[] lineTypes, String[] listLines) {
	}

	private ILanguageService_1_1 m_LS;
	private String m_Path;
	private String m_Label;
	private Locale m_Locale;
	private int m_ErrorCount;
	private int m_WarnCount;
	private int m_NoteCount;
	private int m_MaxLogSize;
	private boolean m_fCancelled;
	/**
	 * Set once the size warning has been sent, so the warning goes out at most once.
	 */
	private boolean m_fLimitExceeded;
	private Date m_Date = new Date();
	private ArrayList<String> m_Lines = new ArrayList<String>();
	private ArrayList<LineType> m_LineTypes = new ArrayList<LineType>();
	private ConnectionPoint m_CP;
	private IntHolder m_Handle;
	private LogEventListener m_Listener;
	/**
	 * Stays null until process or the first step event, and serves as the run-once flag for
	 * process.
	 */
	private StringBuilder m_Log;
	private static final Logger s_Logger = Logger.getLogger(LogProcessor.class.getName());
	private static final int c_LogBufferSize = 32767;
}
