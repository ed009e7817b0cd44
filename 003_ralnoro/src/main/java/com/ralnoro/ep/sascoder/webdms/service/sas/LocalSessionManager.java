/*
 * Locates the SAS executable, a startup script and an optional config file, then launches the
 * script through the Windows shell and returns its exit code. The constructor resolves every path
 * from the servlet context and the configuration properties, then registers itself as the shared
 * instance. getLocalSessionManager either returns that instance or, given a request, builds it.
 * startLocalServer needs a constructed instance, since it builds its command line from the
 * resolved fields. While it waits for the child to finish, two background threads drain the
 * child's output and error streams.
 */
package com.ralnoro.ep.sascoder.webdms.service.sas;

import com.ralnoro.ep.sascoder.utilities.SASLocator;
import com.ralnoro.ep.sascoder.utilities.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/** Allocates and runs a local SAS IOM session through the startup script. Only one instance
 * is allocated per application.
 */
public class LocalSessionManager
{
   // Singleton pattern
   private static LocalSessionManager singleton = null;
   /**
    * Absolute path of the startup script, resolved from the web application root.
    */
   private String  command = null;
   private String  sas     = null;
   private String  config  = null;
   /**
    * Extra options read from webdms.sdsOptions; null when the property is absent, and
    * startLocalServer turns null into an empty string.
    */
   private String  options = null;
   private static final Logger _logger = Logger.getLogger(LocalSessionManager.class.getName());

   public String getUser()
   {
      return user;
   }

   public void setUser(String user)
   {
      this.user = user;
   }

   public String getOs()
   {
      return os;
   }

   public void setOs(String os)
   {
      this.os = os;
   }

   private String user    = null;

   private String os      = null;

   /* Constructor - tries to find SAS.EXE, the startup script and the SAS config file.
   */
   public LocalSessionManager(HttpServletRequest request) throws Exception
   {
      // Once an instance has been registered, a second construction is refused, so callers should
      // go through getLocalSessionManager.
      if (singleton != null)
      {
         throw new Exception("LocalSessionManager already allocated.");
      } else {
         sas = SASLocator.findSAS();
         if (_logger.isDebugEnabled()) { _logger.debug("SAS Location is: " + sas); }

         // Read SDS options from the configuration properties
         File f = new File(request.getSession().getServletContext().getRealPath("/config/config.properties"));
         Properties plist = new Properties();
         plist.load(new FileInputStream(f));
         options = plist.getProperty("webdms.sdsOptions", null);

         // When SDS options are configured, the located executable is replaced by a fixed network
         // path, and the existence check below still applies to that path.
         if (options != null) {
            // change sas to sdssas.exe
            sas = "\\\\fileserver.example\\public\\dnt\\tools\\sdssas.exe";
            _logger.debug("Using SDSSAS location");
         }

         command = request.getSession().getServletContext().getRealPath("/sasiom.cmd");

         if (sas == null)
         {
            throw new Exception("SAS.EXE not found.");
         } else if (command == null) {
            throw new Exception("Startup script not found.");
         } else {
            File sasFile = new File(sas);
            if (!sasFile.exists())
            {
               _logger.error("SAS.EXE does not exist.");
               throw new Exception("SAS.EXE does not exist.");
            }
            File startupScriptFile = new File(command);
            if (!startupScriptFile.exists())
            {
               _logger.error("Startup script does not exist.");
               throw new Exception("Startup script does not exist.");
            }
            // The config file is looked up beside the executable; when it is absent an empty
            // string is passed, so the script still receives an argument in that position.
            File configFile = new File(sasFile.getParent(), "sasv9.cfg");
            if (configFile.exists())
            {
               config = configFile.getPath();
            } else {
               config = "";
            }
         }
         // User and OS describe the JVM process, not the requesting client.
         user = System.getProperty("user.name");
         os = System.getProperty("os.name");
         // The instance is registered only after every check has passed, so a failed attempt
         // leaves no instance and a later call can retry.
         singleton = this;
      }
   }

   public static LocalSessionManager getLocalSessionManager(HttpServletRequest request) throws Exception
   {
      if (singleton != null)
      {
         return singleton;
      } else {
         return new LocalSessionManager(request);
      }
   }

   /**
    * For callers without a request; fails until the request-based variant has built the instance.
    */
   public static LocalSessionManager getLocalSessionManager() throws Exception
   {
      if (singleton != null)
      {
         return singleton;
      } else {
         throw new Exception("LocalSessionManager not allocated yet.");
      }
   }

   /**
    * Synchronized so that calls on this instance launch one process at a time.
    */
   public synchronized int startLocalServer() throws Exception
   {
      if (options == null)
         options = "";
      // Each value sits in its own quotes, and the whole list is wrapped in an outer pair, so with
      // no options the script receives the executable, the config path and an empty quoted string
      // as separate arguments.
      String sasiom = "CMD.EXE /k \"\"" + command + "\" ";
      sasiom += " \"" + sas + "\"";
      sasiom += " \"" + config + "\"";
      sasiom += " \"" + options + "\" \"";

      _logger.debug("Starting server.");
      _logger.debug(Util.convertStackTraceToString(Thread.currentThread().getStackTrace()));

      _logger.info("Derived SAS location from registry - " + sas);
      _logger.info("Derived SAS config location from registry - " + config);
      _logger.info("System command - " + sasiom);
      _logger.info("Starting SAS...");
      Process p = Runtime.getRuntime().exec(sasiom);
      // Both streams are read on separate threads so the child cannot stall on a full pipe buffer
      // before waitFor returns.
      ProcessHandler inputStream = new ProcessHandler(p.getInputStream(), "OUTPUT");
      inputStream.start();
      ProcessHandler errorStream = new ProcessHandler(p.getErrorStream(), "ERROR");
      errorStream.start();

      p.waitFor();
      _logger.info("SAS Started.");
      return p.exitValue();
   }

   /**
    * Copies one child stream line by line to the debug log, prefixed with its label, until the
    * stream ends; a read error is logged and ends the thread.
    */
   private class ProcessHandler extends Thread
   {
      InputStream inpStr;
      String strType;

      public ProcessHandler(InputStream inpStr, String strType)
      {
         this.inpStr = inpStr;
         this.strType = strType;
      }
      public void run()
      {
         try
         {
            InputStreamReader inpStrd = new InputStreamReader(inpStr,"UTF-8");
            BufferedReader buffRd = new BufferedReader(inpStrd);
            String line=null;
            while((line = buffRd.readLine()) != null)
            {
               _logger.debug(strType + ":" + line);
            }
            buffRd.close();
         } catch (Exception e)
         {
            _logger.error("Error reading input stream.", e);
         }
      }
   }
}
