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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds the paths needed to launch a local SAS server through the sasiom.cmd startup script, plus
 * the user and OS names read from system properties. One instance per class loader is kept in a
 * static field, and the constructor refuses to build a second.
 */
public class LocalSessionManager  {
	
	private static LocalSessionManager singleton =null;
	
	private String command=null;
	private String sas=null;
	private String config=null;
	private String options=null;
	
	private static final Logger _logger = LogManager.getLogger(LocalSessionManager.class.getName());
	
	/**
	 * Getter for user name returned by system property user.name
	 * @return String of either user name or null is requested
	 */
	public String getUser() {
		return user;
	}
	/**
	 * Setter for user name to be pulled later by getUser()
	 * @param user String to set to user variable inside the class
	 */
	public void setUser(String user) {
		this.user = user;
	}
	/**
	 * Getter for os name returned by system property os.name
	 * @return String of either operating system name or null if requested
	 */
	public String getOs() {
		return os;
	}
	/**
	 * Setter for operating system name to be returned by getOs()
	 * @param os name of the operating system to set
	 */
	public void setOs(String os) {
		this.os = os;
	}

	private String user=null;
	private String os =null;
	
	/**
	 * Locates SAS, reads config/config.properties, checks that the executable and the startup
	 * script exist on disk, and only then records this instance as the singleton. If any step
	 * throws, the singleton stays null and a later call can try again.
	 */
	public LocalSessionManager(HttpServletRequest request) throws Exception {
		
		// A second construction fails even when it comes through getLocalSessionManager(request),
		// because that method only checks the field before calling this constructor.
		if(singleton != null)
			throw  new Exception("LocalSessionManager already allocated.");
		
		sas=SASLocator.findSAS();
		
		if(_logger.isDebugEnabled())
			_logger.debug("SAS Location is: "+sas);

		// see if config properties has webdms.sdsOptions set
		File f = new File(request.getSession().getServletContext().getRealPath("config/config.properties"));
		Properties plist = new Properties();
		// A missing config.properties makes this throw, so the whole manager fails to allocate.
		plist.load( new FileInputStream(f) );
		options=plist.getProperty("webdms.sdsOptions", null);
		
		// Any value for webdms.sdsOptions, even an empty string, replaces the located SAS path
		// with the fixed network path below.
		if(options!=null)	// assumes sdsOptionsExist if there is a non-null value for this prop
		{
			sas="\\\\fileserver.example\\public\\dnt\\tools\\sdssas.exe";
			_logger.debug("Using SDSSAS location");				
			
		}

		
		command =request.getSession().getServletContext().getRealPath("sasiom.cmd");
		
		// Checked after the override, so a null from SASLocator is accepted when sdsOptions is
		// set.
		if(sas==null) throw  new Exception("SAS.EXE not found.");
		if(command ==null) throw  new Exception("Startup script not found.");
		
		File sasFile = new File(sas); 
		if(!sasFile.exists()){
			_logger.error("SAS.EXE does not exist.");
			throw  new Exception("SAS.EXE does not exist.");
		}
		File startupScriptFile = new File(command); 
		if(!startupScriptFile.exists()){
			_logger.error("Startup script does not exist.");
			throw  new Exception("Startup script does not exist.");
		}

		// sasv9.cfg is looked for next to the executable. If it is absent, an empty string is
		// passed, which still fills the script's config argument position.
		File configFile = new File(sasFile.getParent(),"sasv9.cfg"); 
		if(configFile.exists()){
			config=configFile.getPath();
		}else{
			config="";
		}
		user=System.getProperty("user.name");
		os=System.getProperty("os.name");
		singleton=this;
		
	}
	
	
	
	/**
	 * The check and the construction are not synchronized, so two concurrent first calls can race
	 * and one of them gets the "already allocated" exception.
	 */
	public static LocalSessionManager getLocalSessionManager(HttpServletRequest request) throws Exception {
		if(singleton !=null) return singleton;
		return new LocalSessionManager(request);
	}
	
	/**
	 * For callers with no request at hand. It only works after the request-taking overload has
	 * succeeded once.
	 */
	public static LocalSessionManager getLocalSessionManager() throws Exception {
		if(singleton !=null) return singleton;
		throw new Exception("LocalSessionManager not allocated yet.");
	}
	
	/**
	 * Runs the startup script through CMD.EXE and blocks until that process exits, returning its
	 * exit code. synchronized keeps two launches on this instance from overlapping.
	 */
	public synchronized int startLocalServer() throws Exception {
		// A null option would otherwise be written into the command line as the text "null".
		if(options==null)options="";

		// Builds CMD.EXE /k ""script" "sas" "config" "options" ". With /k the shell stays open
		// after the script, so waitFor returns only when that shell ends.
		String sasiom="CMD.EXE /k \""+"\""+command+"\" ";
		sasiom = sasiom + " \""+sas+"\"";
		sasiom = sasiom + " \""+config+"\"";
		sasiom = sasiom + " \""+options+"\" \"";

		_logger.debug("Starting server.");
		_logger.debug(Util.convertStackTraceToString(Thread.currentThread().getStackTrace()));
		_logger.info("Derived SAS location from registry - " +sas);
		_logger.info("Derived SAS config location from registry - " +config);
		_logger.info("System command - " +sasiom);
		_logger.info("Starting SAS...");
		Process p = Runtime.getRuntime().exec(sasiom);

		// read output and error stream
		ProcessHandler inputStream =new ProcessHandler(p.getInputStream(), "OUTPUT");
		inputStream.start();
		ProcessHandler errorStream = new ProcessHandler(p.getErrorStream(), "ERROR");
		errorStream.start();

		p.waitFor();
		_logger.info("SAS Started.");
		return p.exitValue();
	}
	
	/**
	 * Reads one process stream line by line as UTF-8 and logs each line at debug level, prefixed
	 * with the stream type.
	 */
	private class ProcessHandler extends Thread {
		InputStream inpStr;
		String strType;
		/**
		 * Constructor
		 * @param inpStr - input stream buffer
		 * @param strType - stream type (i.e. input/error...)
		 */
		public ProcessHandler(InputStream inpStr, String strType) {
			this.inpStr = inpStr;
			this.strType = strType;
		}
		/**
		 * Run stream handler thread
		 */
		@Override
		public void run() {
			try {
				InputStreamReader inpStrd = new InputStreamReader(inpStr, "UTF-8");
				BufferedReader buffRd = new BufferedReader(inpStrd);
				String line = null;

				while ((line = buffRd.readLine()) != null) {
					_logger.debug(strType + ":" + line);
				}

				buffRd.close();
			} catch (Exception e) {
				_logger.error("Error reading input stream.", e);
			}
		}
	}

}
