package com.ralnoro.ep.sascoder.directory.workspace.log;

import com.ralnoro.ep.sascoder.directory.workspace.iom.IOMWorkspace;
import com.ralnoro.ep.sascoder.utilities.FileUtil;
import com.ralnoro.ep.sascoder.utilities.NLSUtils;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.utilities.StringUtil;
import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControlSeqHolder;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineType;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineTypeSeqHolder;
import com.ralnoro.iom.SAS.ILanguageService_1_1;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;

import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;

/**
 * LogProcessor formats buffers of log lines as HTML, appends them to a log
 * file and sends them to the LogStreamer listener.
 */
public class LogProcessor {
	private static final boolean UsePollingInsteadOfEventsForLogStreaming = false;

	private IOMWorkspace _workspaceWrapper; // Needed to advise/unadvise log
											// processor events

	private ILanguageService_1_1 m_LS;
	private String m_Path;
	private String m_Label;
	private Locale m_Locale;
	private int m_ErrorCount;
	private int m_WarnCount;
	private int m_NoteCount;
	private boolean m_fLimitExceeded;
	private LogStreamer m_Listener;
	private int m_logLength = 0;
	private java.util.Date m_Date = new java.util.Date();
	private boolean _hasWarning;
	private boolean _hasError;

	private long m_preId = 0;
	private static int m_preCounter = 0;

	// Initialize the logger for this class.
	private static final Logger s_Logger = Logger.getLogger(LogProcessor.class.getName());

	private static final int LogLineBufferSize = 256;
	private static final int MaxLogSize = 1024 * 1024;

	/**
	 * Constructor
	 * 
	 * @param workspaceWrapper
	 *            The workspace whose language service supplies the log lines
	 * @param path
	 *            (string) The path of the log file to be written
	 * @param label
	 *            (string) The label used in the log title
	 * @param locale
	 *            (java.util.Locale) The locale used for the log title
	 * @throws IllegalArgumentException
	 *             workspaceWrapper or locale is null, or path is null or empty
	 */
	public LogProcessor(IOMWorkspace workspaceWrapper, String path, String label, Locale locale) {
		if (workspaceWrapper == null) {
			throw new IllegalArgumentException("Argument workspaceWrapper cannot be null");
		} else if (StringUtil.isNullOrEmpty(path)) {
			throw new IllegalArgumentException("Argument path cannot be null");
		} else if (locale == null) {
			throw new IllegalArgumentException("Argument locale cannot be null");
		} else if ("<NONE>".equals(label)) {
			label = "";
		}

		_workspaceWrapper = workspaceWrapper;
		m_LS = _workspaceWrapper.getILanguageService();
		m_Path = path;
		m_Label = label;
		m_Locale = locale;

		m_preId = System.currentTimeMillis();
	}

	/**
	 * @return the hasWarning
	 */
	public boolean getHasWarning() {
		return _hasWarning;
	}

	/**
	 * @return the hasError
	 */
	public boolean getHasError() {
		return _hasError;
	}

	private void setAsync(LogStreamer listener) {
		m_Listener = listener;

		_workspaceWrapper.adviseLogProcessorEvents(this);
	}

	private void setPolling(LogStreamer listener) {
		m_Listener = listener;
	}

	private void closeAsync() throws Exception {
		// Send end log message
		String endLine = endLog();
		spoolEndLogToListener(endLine);

		m_Listener = null;

		// Append the endLog string to the log file as well
		FileUtil.appendText(m_Path, endLine, "UTF-8");

		try {
			_workspaceWrapper.unadviseLogProcessorEvents();

			CarriageControlSeqHolder ccHolder = new CarriageControlSeqHolder();
			LineTypeSeqHolder typesHolder = new LineTypeSeqHolder();
			StringSeqHolder linesHolder = new StringSeqHolder();
			m_LS.FlushLogLines(LogProcessor.LogLineBufferSize, ccHolder, typesHolder, linesHolder);

		} catch (Exception e) {
			s_Logger.error("Exception during closeAsync call: ", e);
		}
	}

	private void closePolling() throws Exception {
		// Send end log message
		String endLine = endLog();
		spoolEndLogToListener(endLine);
		m_Listener = null;
		
		// Append the endLog string to the log file as well
		FileUtil.appendText(m_Path, endLine, "UTF-8");
	}

	/**
	 * Reads the currently available log lines from the language service and
	 * processes them until no more lines are returned.
	 * 
	 * @throws GenericError
	 *             Reading the log lines failed.
	 */
	public void checkForNewLog() throws GenericError {
		CarriageControlSeqHolder ccHolder = new CarriageControlSeqHolder();
		LineTypeSeqHolder typesHolder = new LineTypeSeqHolder();
		StringSeqHolder linesHolder = new StringSeqHolder();

		m_LS.FlushLogLines(LogProcessor.LogLineBufferSize, ccHolder, typesHolder,
				linesHolder);

		while (linesHolder.value.length > 0) {
			processLogChunkFromServer(typesHolder.value, linesHolder.value);

			m_LS.FlushLogLines(LogProcessor.LogLineBufferSize, ccHolder, typesHolder,
					linesHolder);
		}
	}

	/**
	 * Starts log streaming
	 * 
	 * @param listener
	 *            The listener function to output the data to
	 */
	public void startLogStreaming(LogStreamer listener) {
		if (UsePollingInsteadOfEventsForLogStreaming) {
			setPolling(listener);
		} else {
			setAsync(listener);
		}
	}

	/**
	 * Stops Log Streaming and closes the stream
	 * 
	 * @throws Exception
	 *             Any interop exceptions bubbled up.
	 */
	public void stopLogStreamer() throws Exception {
		// Close Log and Log Processor
		if (UsePollingInsteadOfEventsForLogStreaming) {
			closePolling();
		} else {
			closeAsync();
		}
	}

	private void spoolLogToListener(String chunk) {
		if (null != m_Listener) {
			m_Listener.OnLog(chunk);
		}
	}

	private void spoolEndLogToListener(String chunk) {
		if (null != m_Listener) {
			m_Listener.OnEndLog(chunk);
		}
	}

	/**
	 * Outputs the Start Log html to be spooled to a log file
	 * 
	 * @return The Start Log HTML
	 */
	private String startLog() throws Exception {
		StringBuilder logStart = new StringBuilder();

		addHeader(logStart);

		return logStart.toString();

	}

	/**
	 * Outputs the end of the html log
	 * 
	 * @return The End Log output html
	 */
	private String endLog() {
		return "</pre></body></html>";
	}

	/**
	 * Format Log Chunk
	 * 
	 * @param lineTypes
	 * @param logLines
	 * @return The cleaned buffer of log lines
	 */
	private String formatChunk(LineType[] lineTypes, String[] logLines)
			throws java.lang.Exception {
		StringBuilder logChunk = new StringBuilder();

		for (int i = 0; i < lineTypes.length; i++) {
			boolean noteWarnError = false;

			String cls = "sasSource";

			// Line type values: 2 source, 3 skipped, 6 error, 7 warning,
			// 8 note, 9 message
			switch (lineTypes[i].value()) {
			case 3:
				continue;
			case 2:
				cls = "sasSource";
				break;
			case 9:
				cls = "sasMessage";
				break;
			case 6:
				cls = "sasError";
				noteWarnError = true;
				_hasError = true;
				break;
			case 7:
				cls = "sasWarning";
				noteWarnError = true;
				_hasWarning = true;
				break;
			case 8:
				cls = "sasNote";
				noteWarnError = true;
				break;
			default:
				break;
			}

			// Strip off any control characters in the line (i.e. C0
			// controls)
			String line = logLines[i].replaceAll("[\u0000-\u001F]", "");

			// Process line for HTML escaping without affecting the earlier
			// processing
			line = SASUtils.escapeHTML(line);

			String dat = "";

			if (noteWarnError) {

				if ((line.length() > 0) && line.substring(0, 1).matches("\\S")) {
					String id = "";

					// case sasLog_Error noteWarnError
					switch (lineTypes[i].value()) {
					case 6:
						id = "sasLogError" + ++m_ErrorCount + "_"
								+ m_Date.getTime();
						break;
					case 7:
						id = "sasLogWarning" + ++m_WarnCount + "_"
								+ m_Date.getTime();
						break;
					case 8:
						id = "sasLogNote" + ++m_NoteCount + "_" + m_Date.getTime();
						break;
					default:
						break;
					}

					dat = "<div class=\"" + cls + "\"" + " id=\"" + id + "\"" + "> "
							+ line + "</div>";
				} else {
					dat = "<div class=\"" + cls + "\">" + " " + line + "</div>";
				}
			} else {
				// Log any other line
				dat = "<div class=\"" + cls + "\">" + " " + line + "</div>";
			}

			logChunk.append(dat);
		}
		return logChunk.toString();
	}

	/**
	 * Add the Header to the HTML output stream
	 * 
	 * @param sb
	 *            The Stringbuilder to append the html to
	 * @throws java.lang.Exception
	 */
	private void addHeader(StringBuilder sb) throws java.lang.Exception {
		sb.append("<!DOCTYPE HTML><html><head>");
		sb.append("<meta charset=\"UTF-8\"></meta>");
		sb.append("<link rel=\"stylesheet\" href=\"./log.css\"></link>");
		sb.append("<style rel=\"stylesheet\">.sasError {color: red;}.sasMessage{color:#000000;}.sasWarning{color:green;}.sasSource{color:#000000;}.sasNote {color:blue;}</style>");
		sb.append("<title>");

		if (!StringUtil.isNullOrEmpty(m_Label)) {
			sb.append(StringEscapeUtils.escapeHtml(NLSUtils.getResourceBundle(NLSUtils.class,
					m_Locale).getString("LogTitle.txt")));
			sb.append(StringEscapeUtils.escapeHtml(m_Label));
		} else {
			sb.append(NLSUtils.getResourceBundle(NLSUtils.class, m_Locale)
					.getString("SASLogTitle.txt"));
		}

		sb.append("</title></head><body class='sasLog'><pre class='sasLog' "
				+ "id='pre_sasLog_" + (m_preCounter++) + "' style='background-color:transparent; "
				+ "-webkit-user-select: text; -webkit-user-modify: read-only;"
				+ "-webkit-touch-callout: default;border-top-width: 0px;border-bottom-width: 0px'>");
	}

	/**
	 * Processes a log data chunk as sent from the session server
	 * 
	 * @param lineTypes
	 * @param logLines
	 */
	public void processLogChunkFromServer(LineType[] lineTypes,
			String[] logLines) {
		try {
			if (m_logLength == 0) {
				String firstChunk = startLog();
				spoolLogToListener(firstChunk);

				// Append the startLog string to the log file
				FileUtil.appendText(m_Path, firstChunk, "UTF-8");
			}

			String logChunk = formatChunk(lineTypes, logLines);
			m_logLength += logChunk.length();

			FileUtil.appendText(m_Path, logChunk, "UTF-8");

			if (m_logLength > MaxLogSize) {
				if (!m_fLimitExceeded) {
					String id = "sasLogWarning" + ++m_WarnCount + "_"
							+ m_Date.getTime();
					String tag = "<br\\>&nbsp;WARNING: Maximum log size exceeded. "
							+ "<a href=\"{logurl}\" class=\"logTarget\" target=\"_blank\">Click here to view full log.</a>";
					String s = "<div class=\"sasWarning\" id=\"" + id + "\">"
							+ tag + "</div>";
					m_fLimitExceeded = true;

					spoolLogToListener(s);
				}
			} else {
				spoolLogToListener(logChunk);
			}
		} catch (Exception e) {
			s_Logger.error("Exception in processLogChunkFromServer.", e);
		}
	}
}
