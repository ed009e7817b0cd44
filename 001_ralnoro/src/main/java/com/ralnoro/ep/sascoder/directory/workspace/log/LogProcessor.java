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

import org.apache.log4j.Logger;

/**
 * LogProcessor is used to process IOM LS log chunks into HTML log chunks
 *
 */
public class LogProcessor
{
	//#region Private Fields

	// If set to true then log streaming will occur by polling the LS.
	// Otherwise log streaming will occur in an async fashion through WorkspaceEvents.
	private static final boolean UsePollingInsteadOfEventsForLogStreaming = false;

	private IOMWorkspace _workspaceWrapper;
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
	private Date m_Date = new Date();
	private boolean _hasWarning;
	private boolean _hasError;
	private long m_preId = 0;
	private static int m_preCounter = 0;

	// Logger
	private static final Logger s_Logger = Logger.getLogger(LogProcessor.class.getName());

	// See IOM Doc - LanguageService_FlushLogLines
	private static final int LogLineBufferSize = 256;

	// Max log size
	private static final int MaxLogSize = 1024 * 1024;

	//#endregion

	/**
	 * Constructor
	 * @param workspaceWrapper
	 * @param path The local file system path to log to.
	 * @param label Optional label the log represents.
	 * @param locale The locale for the log.
	 */
	public LogProcessor(IOMWorkspace workspaceWrapper, String path, String label, Locale locale)
	{
		if (workspaceWrapper == null)
			throw new IllegalArgumentException("Argument workspaceWrapper cannot be null");
		if (StringUtil.isNullOrEmpty(path))
			throw new IllegalArgumentException("Argument path cannot be null");
		if (locale == null)
			throw new IllegalArgumentException("Argument locale cannot be null");

		// A label of "<NONE>" is treated the same as no label, so the header title falls back to
		// the generic log title.
		if ("<NONE>".equals(label)) label = "";

		_workspaceWrapper = workspaceWrapper;
		// The language service is fetched once here and reused for every flush, so it stays tied
		// to this workspace for the life of the processor.
		m_LS = _workspaceWrapper.getILanguageService();
		m_Path = path;
		m_Label = label;
		m_Locale = locale;
		// generate pre unique id
		m_preId = System.currentTimeMillis();
	}

	
	public boolean getHasWarning() {
		return _hasWarning;		
	}
	
	public boolean getHasError() {
		return _hasError;
	}
	
	//#region Public Methods

	private void setAsync(LogStreamer listener)
	{
		m_Listener = listener;
		if (!UsePollingInsteadOfEventsForLogStreaming)
			_workspaceWrapper.adviseLogProcessorEvents(this);
	}

	private void setPolling(LogStreamer listener)
	{
		m_Listener = listener;
	}

	private void closeAsync() throws Exception
	{
		// The closing tags go to the listener and the file before events are unadvised. A chunk
		// that arrives in between is still appended after them.
		String lastChunk = endLog();
		spoolEndLogToListener(lastChunk);
		m_Listener = null;

		// Append ending tags.
		FileUtil.appendText(m_Path, lastChunk, "UTF-8");

		// Disable events.
		try
		{
			// The flush below drains lines still queued on the server and discards them. This
			// keeps them from being delivered to a later log.
			if (!UsePollingInsteadOfEventsForLogStreaming)
				_workspaceWrapper.unadviseLogProcessorEvents();

			// Flush remaining log lines from log queue.
			CarriageControlSeqHolder ccHolder = new CarriageControlSeqHolder();
			LineTypeSeqHolder typesHolder = new LineTypeSeqHolder();
			StringSeqHolder linesHolder = new StringSeqHolder();
			m_LS.FlushLogLines(LogLineBufferSize, ccHolder, typesHolder, linesHolder);
		}
		catch (Exception x)
		{
			s_Logger.error("Exception during closeAsync call: ", x);
		}
	}

	/**
	 * Closes the log stream.
	 * @throws Exception
	 */
	private void closePolling() throws Exception
	{
		String lastChunk = endLog();
		spoolEndLogToListener(lastChunk);
		m_Listener = null;

		// Append ending tags.
		FileUtil.appendText(m_Path, lastChunk, "UTF-8");
	}

	/**
	 * Checks for new log synchronously.
	 * @throws GenericError
	 */
	public void checkForNewLog() throws GenericError
	{
		//
		// Retrieves all pending log lines from the LanguageService queue.
		//
		CarriageControlSeqHolder ccHolder = new CarriageControlSeqHolder();
		LineTypeSeqHolder typesHolder = new LineTypeSeqHolder();
		StringSeqHolder linesHolder = new StringSeqHolder();
		m_LS.FlushLogLines(LogLineBufferSize, ccHolder, typesHolder, linesHolder);

		// Each flush returns at most 256 lines, so flushing repeats until an empty batch shows the
		// queue is drained.
		while (linesHolder.value.length > 0)
		{
			processLogChunkFromServer(typesHolder.value, linesHolder.value);
			m_LS.FlushLogLines(LogLineBufferSize, ccHolder, typesHolder, linesHolder);
		}
	}

	/**
	 * Starts log streaming for each session.
	 * @param listener LogStreamer. Optional. Receives data chunks as they arrive
	 * from the server.
	 */
	public void startLogStreaming(LogStreamer listener)
	{
		if (UsePollingInsteadOfEventsForLogStreaming)
			setPolling(listener);
		else
			setAsync(listener);
	}

	/**
	 * Stops log streamer
	 * @throws Exception
	 */
	public void stopLogStreamer() throws Exception
	{
		if (UsePollingInsteadOfEventsForLogStreaming)
			closePolling();
		else
			closeAsync();
	}

	//#endregion

	//#region Private Methods

	/**
	 * Spools the log to the listener.
	 * @param chunk
	 */
	private void spoolLogToListener(String chunk)
	{
		if (null != m_Listener)
			m_Listener.OnLog(chunk);
	}

	/**
	 * Spools the end of the log to the listener.
	 * @param chunk
	 */
	private void spoolEndLogToListener(String chunk)
	{
		if (null != m_Listener)
			m_Listener.OnEndLog(chunk);
	}

	/**
	 * Retrieves the starting block of the log.
	 * @return Log starting content.
	 * @throws Exception
	 */
	private String startLog() throws Exception
	{
		StringBuilder logStart = new StringBuilder();
		addHeader(logStart);
		return logStart.toString();
	}

	/**
	 * Retrieves the end of the log.
	 * @return End of log XHTML content.
	 */
	private String endLog()
	{
		return "</pre></body></html>";
	}

	/**
	 * Formats log chunks received from the LS into web output.
	 * @param lineTypes
	 * @param logLines
	 * @return Formatted HTML output.
	 * @throws Exception
	 */
	private String formatChunk(LineType[] lineTypes, String[] logLines) throws Exception
	{

		StringBuilder logChunk = new StringBuilder();
		// Iteration follows lineTypes, so logLines must be at least as long as lineTypes or
		// indexing fails.
		for (int i = 0; i < lineTypes.length; i++)
		{
			String cls = "sasSource"; // Class used to specify log entry type in
										// HTML
										// (error,warning,note,source,*)
			boolean noteWarnError = false;
			switch (lineTypes[i].value())
			{
				case 2 : // Source code
					cls = "sasSource";
					break;
				// The continue skips the rest of the loop body, so lines of this type add no
				// output and do not affect the counters or flags.
				case 3 : // Lines of this type are skipped.
					continue;
				case 6 : // Error
					cls = "sasError";
					noteWarnError = true;
					_hasError = true;
					break;
				case 7 : // Warning
					cls = "sasWarning";
					noteWarnError = true;
					_hasWarning = true;
					break;
				case 8 : // Note
					cls = "sasNote";
					noteWarnError = true;
					break;
				case 9 : // Message
					cls = "sasMessage";
					break;
			}
			// Every character from U+0000 to U+001F, including tabs and line breaks, is removed
			// before HTML escaping. Each line therefore becomes one div with no embedded control
			// characters.
			String line = SASUtils.escapeHTML(logLines[i].replaceAll("[\0-\u001F]", ""));
			String dat = "";
			if (noteWarnError)
			{
				// Only lines starting with a non-whitespace character get an id.
				if (line.length() > 0 && line.substring(0,1).matches("\\S"))
				{

					// {class}{counter}[_{current date in ms}]
					String id = "";
					switch (lineTypes[i].value())
					{
						case 6 : // Error
							// The counters advance only when an id is issued. The suffix is the
							// construction time of this processor, so every id in one log shares
							// it, as in "sasLogError3_" followed by that time in milliseconds.
							id = "sasLogError" + ++m_ErrorCount + "_" + m_Date.getTime();
							break;
						case 7 : // Warning
							id = "sasLogWarning" + ++m_WarnCount + "_" + m_Date.getTime();
							break;
						case 8 : // Note
							id = "sasLogNote" + ++m_NoteCount + "_" + m_Date.getTime();
							break;
					}

					// Two classes of content leave this string unescaped: the id, which is built
					// from constants and numbers, and the line, which was escaped above.
					dat = "<div class=\"" + cls + "\" id=\"" + id + "\"> " + line + "</div>";
				}
				else
				{
					dat = "<div class=\"" + cls + "\"> " + line + "</div>";
				}
			}
			else
			{
				dat = "<div class=\"" + cls + "\"> " + line + "</div>";
			}

			logChunk.append(dat);
		}

		return logChunk.toString();
	}

	/**
	 * Adds the header to the log.
	 * @param sb StringBuilder
	 * @throws Exception
	 */
	private void addHeader(StringBuilder sb) throws Exception
	{
		sb.append("<!DOCTYPE HTML><html><head><meta charset=\"UTF-8\"></meta>");
		sb.append("<link rel=\"stylesheet\" href=\"./log.css\"></link>");
		sb.append("<style rel=\"stylesheet\">" + ".sasError {color: red;}" + ".sasMessage{color:#000000;}" + ".sasWarning{color:green;}" + ".sasSource{color:#000000;}" + ".sasNote {color:blue;}"
				+ "</style>");
		sb.append("<title>");
		if (!StringUtil.isNullOrEmpty(m_Label))
		{
			// A non-empty label is escaped and appended after the localized title text.
			sb.append(NLSUtils.getResourceBundle(com.ralnoro.ep.sascoder.utilities.NLSUtils.class, m_Locale).getString("LogTitle.txt"));
			sb.append(" ");
			sb.append(SASUtils.escapeHTML(m_Label));
		}
		else
		{
			sb.append(NLSUtils.getResourceBundle(com.ralnoro.ep.sascoder.utilities.NLSUtils.class, m_Locale).getString("SASLogTitle.txt"));
		}

		sb.append("</title></head><body class='sasLog'>"
				+ "<pre class='sasLog' id='pre_sasLog_" + (m_preCounter++) + "' "
				+ "style='background-color:transparent; "
				+ "-webkit-user-select: text; -webkit-user-modify: read-only;"
				+ "-webkit-touch-callout: default;border-top-width: 0px;border-bottom-width: 0px'"
				+ ">");
		
	}

	// #endregion

	//#region Log chunk processing

	/**
	 * Processes a log chunk from the server.
	 * @param lineTypes
	 * @param logLines
	 */
	public void processLogChunkFromServer(LineType[] lineTypes, String[] logLines)
	{
		try
		{
			// If the log is empty get the starting block of the log information.
			if (m_logLength == 0)
			{
				String firstChunk = startLog();
				spoolLogToListener(firstChunk);
				FileUtil.appendText(m_Path, firstChunk, "UTF-8");
			}

			// Format the log chunk to HTML.
			String logChunk = formatChunk(lineTypes, logLines);
			// Only formatted chunks count toward the limit; the header is not included.
			m_logLength += logChunk.length();

			// The file always receives the full chunk. Only what goes to the listener is capped.
			FileUtil.appendText(m_Path, logChunk, "UTF-8");

			// Spool the log chunk to the listener.
			if (m_logLength > MaxLogSize)
			{
				if (!m_fLimitExceeded)
				{
					// This warning consumes a warning counter value, so later warning ids skip one
					// number. It does not set _hasWarning.
					String id = "sasLogWarning" + ++m_WarnCount + "_" + m_Date.getTime();
					String s;
					// {logurl} is left as literal text in the warning markup.
					String tag = "<br\\>&nbsp;WARNING: Maximum log size exceeded. <a href=\"{logurl}\" class=\"logTarget\" target=\"_blank\">Click here to view full log.</a>";
					s = "<div class=\"sasWarning\" id=\"" + id + "\">" + tag + "</div>";
					m_fLimitExceeded = true;
					spoolLogToListener(s);
				}
			}
			else
			{
				spoolLogToListener(logChunk);
			}

		}
		catch (Exception e)
		{
			// Any failure is logged and swallowed, so a chunk that fails to format or write is
			// lost and processing continues.
			s_Logger.error("Exception in processLogChunkFromServer.", e);
		}

	}

	//#endregion
}
