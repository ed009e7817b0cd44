package com.ralnoro.ep.sascoder.directory.workspace.log;

import com.ralnoro.ep.sascoder.directory.workspace.iom.IOMWorkspace;
import com.ralnoro.ep.sascoder.utilities.FileUtil;
import com.ralnoro.ep.sascoder.utilities.NLSUtils;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.utilities.StringUtil;
import com.ralnoro.ep.sascoder.web.SessionController;
import com.ralnoro.ep.sascoder.webdms.service.sas.SasWorkspaceService;
import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControlSeqHolder;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineType;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineTypeSeqHolder;
import com.ralnoro.iom.SAS.ILanguageService_1_1;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;

import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationContext;

/**
 * LogProcessor provides functionality for processing log chunks from the IOM Session.
 */
public class LogProcessor
{
   /**
    * When true, the log is streamed by polling instead of log events.
    */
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
   private java.util.Date m_Date = new java.util.Date();
   private boolean _hasWarning;
   private boolean _hasError;
   private long m_preId = 0;
   private static int m_preCounter = 0;
   private static final Logger s_Logger = LogManager.getLogger(LogProcessor.class.getName());

   private static final int LogLineBufferSize = 256;
   private static final int MaxLogSize = 1024 * 1024;
   private int m_maxLogLinesThreshold = -1;
   private boolean m_thresholdReached = false;

   /**
    * LogProcessor constructor
    * 
    * @param workspaceWrapper The IOM workspace wrapper.
    * @param path The path on local server disk to write log.
    * @param label The label to display in the UI for the log.
    * @param locale The locale of the process being attached to.
    * @throws IllegalArgumentException if any parameter is invalid.
    */
   public LogProcessor(IOMWorkspace workspaceWrapper, String path, String label, Locale locale)
   {
      if (workspaceWrapper == null)
      {
         throw new IllegalArgumentException("Argument workspaceWrapper cannot be null");
      }
      if (StringUtil.isNullOrEmpty(path))
      {
         throw new IllegalArgumentException("Argument path cannot be null");
      }
      if (locale == null)
      {
         throw new IllegalArgumentException("Argument locale cannot be null");
      }
      if ("<NONE>".equals(label))
      {
         label = "";
      }
      _workspaceWrapper = workspaceWrapper;
      m_LS = _workspaceWrapper.getILanguageService();
      m_Path = path;
      m_Label = label;
      m_Locale = locale;
      m_preId = System.currentTimeMillis();
      
      ApplicationContext ctxt = SessionController.getApplicationContext();
      SasWorkspaceService sasWorkspaceService = (SasWorkspaceService) ctxt.getBean("sasWorkspaceService");
      m_maxLogLinesThreshold = sasWorkspaceService.getMaxLogLinesThreshold();
   }

   /**
    * Returns true if the log has a warning
    */
   public boolean getHasWarning()
   {
      return _hasWarning;
   }

   /**
    * Returns true if the log has an error
    */
   public boolean getHasError()
   {
      return _hasError;
   }

   private void setAsync(LogStreamer listener)
   {
      m_Listener = listener;
      _workspaceWrapper.adviseLogProcessorEvents(this);
   }

   /**
    * Sets the listener for polled log streaming.
    * 
    * @param listener
    */
   private void setPolling(LogStreamer listener)
   {
      m_Listener = listener;
   }

   private void closeAsync() throws Exception
   {
      String lastChunk = endLog();
      spoolEndLogToListener(lastChunk);
      m_Listener = null;
      FileUtil.appendText(m_Path, lastChunk, "UTF-8");
      try
      {
         _workspaceWrapper.unadviseLogProcessorEvents();
         CarriageControlSeqHolder ccHolder = new CarriageControlSeqHolder();
         LineTypeSeqHolder typesHolder = new LineTypeSeqHolder();
         StringSeqHolder linesHolder = new StringSeqHolder();
         m_LS.FlushLogLines(LogLineBufferSize, ccHolder, typesHolder, linesHolder);
      }
      catch (Exception e)
      {
         s_Logger.error("Exception during closeAsync call: ", e);
      }
   }

   /**
    * Close the log writing to response
    * 
    * @throws Exception
    */
   private void closePolling() throws Exception
   {
      String lastChunk = endLog();
      spoolEndLogToListener(lastChunk);
      m_Listener = null;
      FileUtil.appendText(m_Path, lastChunk, "UTF-8");
   }

   /**
    * Flushes the log and polls for new log content from IOM
    * 
    * @throws GenericError
    */
   public void checkForNewLog() throws GenericError
   {
      CarriageControlSeqHolder ccHolder = new CarriageControlSeqHolder();
      LineTypeSeqHolder typesHolder = new LineTypeSeqHolder();
      StringSeqHolder linesHolder = new StringSeqHolder();

      m_LS.FlushLogLines(LogLineBufferSize, ccHolder, typesHolder, linesHolder);

      while (linesHolder.value.length > 0)
      {
         processLogChunkFromServer(typesHolder.value, linesHolder.value);
         m_LS.FlushLogLines(LogLineBufferSize, ccHolder, typesHolder, linesHolder);
      }
   }

   /**
    * LogProcessor's main interface. Adds LogStreamer as a listener of the workspace's log events.
    * 
    * OR, if flag is set true, sets LogStreamer as a listener of spoolEndLog & spoolLog
    * 
    * @param lstnr A listener adhering to the LogStreamer interface.
    */
   public void startLogStreaming(LogStreamer lstnr)
   {
      if (UsePollingInsteadOfEventsForLogStreaming)
      {
         setPolling(lstnr);
      }
      else
      {
         setAsync(lstnr);
      }
   }

   /**
    * Ends the log, unadvises log events and flushes remaining log lines.
    * 
    * @throws Exception
    */
   public void stopLogStreamer() throws Exception
   {
      if (UsePollingInsteadOfEventsForLogStreaming)
      {
         closePolling();
      }
      else
      {
         closeAsync();
      }
   }

   /*
    * Wrapper for listener callback method
    */
   private void spoolLogToListener(String chunk)
   {
      if (null != m_Listener)
      {
         m_Listener.OnLog(chunk);
      }
   }

   /*
    * Wrapper for listener callback method
    */
   private void spoolEndLogToListener(String chunk)
   {
      if (null != m_Listener)
      {
         m_Listener.OnEndLog(chunk);
      }
   }

   /*
    * Outputs the HTML which makes up the start of the log.
    * 
    * @throws Exception
    */
   private String startLog() throws Exception
   {
      StringBuilder logStart = new StringBuilder();
      addHeader(logStart);
      return logStart.toString();
   }

   /**
    * Outputs the HTML tags which make up the end of a log.
    * 
    */
   private String endLog()
   {
      return "</pre></body></html>";
   }

   /**
    * Formats a log entry for display.
    * 
    * @param lineTypes
    * @param logLines
    * @throws Exception
    */
   private String formatChunk(LineType[] lineTypes, String[] logLines) throws Exception
   {
      StringBuilder logChunk = new StringBuilder();

      // Assume lineTypes.length is equal to logLines.length
      for (int i = 0; i < lineTypes.length; i++)
      {
         String cls = "sasSource";
         boolean noteWarnError = false;

         switch (lineTypes[i].value())
         {
            case 3:
               // Do nothing
               continue;
            case 2:
               cls = "sasSource";
               break;
            case 9:
               cls = "sasMessage";
               break;
            case 7:
               cls = "sasWarning";
               noteWarnError = true;
               _hasWarning = true;
               break;
            case 6:
               cls = "sasError";
               noteWarnError = true;
               _hasError = true;
               break;
            case 8:
               cls = "sasNote";
               noteWarnError = true;
               break;
         }

         String line = SASUtils.escapeHTML(logLines[i].replaceAll("[\u0000-\u001F]", ""));
         String dat = "";

         if (noteWarnError)
         {
            // Only lines starting with a non-whitespace character get an anchor id
            if (line.length() > 0 && line.substring(0, 1).matches("\\S"))
            {
               String id = "";
               switch (lineTypes[i].value())
               {
                  case 6:
                     id = "sasLogError" + ++m_ErrorCount + "_" + m_Date.getTime();
                     break;
                  case 7:
                     id = "sasLogWarning" + ++m_WarnCount + "_" + m_Date.getTime();
                     break;
                  case 8:
                     id = "sasLogNote" + ++m_NoteCount + "_" + m_Date.getTime();
                     break;
               }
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
    * Adds cascading style sheet to the log
    * 
    * @param sb StringBuilder that will add the style sheet
    * @throws Exception
    */
   private void addHeader(StringBuilder sb) throws Exception
   {
      sb.append("<!DOCTYPE HTML><html><head><meta charset=\"UTF-8\"></meta>");
      sb.append("<link rel=\"stylesheet\" href=\"./log.css\"></link>");
      sb.append("<style rel=\"stylesheet\">" + ".sasError {color: red;}" + ".sasMessage{color:#000000;}" + ".sasWarning{color:green;}"
            + ".sasSource{color:#000000;}" + ".sasNote {color:blue;}" + "</style>");
      sb.append("<title>");
      if (!StringUtil.isNullOrEmpty(m_Label))
      {
         sb.append(StringEscapeUtils.escapeHtml(NLSUtils.getResourceBundle(NLSUtils.class, m_Locale).getString("LogTitle.txt")));
         sb.append(StringEscapeUtils.escapeHtml(m_Label));
      }
      else
      {
         sb.append(NLSUtils.getResourceBundle(NLSUtils.class, m_Locale).getString("SASLogTitle.txt"));
      }
      sb.append("</title></head><body class='sasLog'><pre class='sasLog' id='pre_sasLog_" + (m_preCounter++)
            + "' style='background-color:transparent; -webkit-user-select: text; " + "-webkit-user-modify: read-only;-webkit-touch-callout: default;"
            + "border-top-width: 0px;border-bottom-width: 0px'>");
   }

   /**
    * Sets the LineType and text to be written to the log.
    * 
    * @param lineTypes The array of log line type.
    * @param logLines The array of log lines.
    */
   public void processLogChunkFromServer(LineType[] lineTypes, String[] logLines)
   {
      try
      {
         if (m_thresholdReached)
            return;
         
         if (m_logLength == 0)
         {
            String firstChunk = startLog();
            spoolLogToListener(firstChunk);
            FileUtil.appendText(m_Path, firstChunk, "UTF-8");
         }
         if (m_maxLogLinesThreshold > 0 && logLines.length > m_maxLogLinesThreshold)
         {
            String id = "sasLogWarning" + (++m_WarnCount) + "_" + m_Date.getTime();
            // TODO: translate
            String tag = "<br\\>&nbsp;WARNING: "
                  + "You have exceeded the maximum threshold for streaming to the log."
                  + "<br>Streaming has been stopped."
                  + "<br>Please contact your system administrator for assistance.";

            String s = "<div class=\"sasWarning\" id=\"" + id + "\">" + tag + "</div>";

            spoolLogToListener(s);
            m_thresholdReached = true;
            return;
         }
         String logChunk = formatChunk(lineTypes, logLines);
         if (!m_fLimitExceeded)
            m_logLength += logChunk.length();
         FileUtil.appendText(m_Path, logChunk, "UTF-8");
         if (m_logLength > MaxLogSize)
         {
            if (!m_fLimitExceeded)
            {
               String id = "sasLogWarning" + (++m_WarnCount) + "_" + m_Date.getTime();
               // TODO: translate
               String tag = "<br\\>&nbsp;WARNING: "
                     + "Maximum log size exceeded. <a href=\"{logurl}\" class=\"logTarget\" target=\"_blank\">" + "Click here to view full log.</a>";

               String s = "<div class=\"sasWarning\" id=\"" + id + "\">" + tag + "</div>";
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
         s_Logger.error("Exception in processLogChunkFromServer.", e);
      }
   }
}
