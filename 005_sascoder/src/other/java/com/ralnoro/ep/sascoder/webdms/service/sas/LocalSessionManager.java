package com.ralnoro.ep.sascoder.webdms.service.sas;

import com.ralnoro.ep.sascoder.utilities.SASLocator;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.servlet.http.HttpServletRequest;

/**
 * This class is only responsible for starting the local SAS Session.
 */
public class LocalSessionManager {
	/**
	 * Set only by the constructor, which refuses to run a second time, so at most one instance is
	 * ever created per class loader.
	 */
	private static LocalSessionManager singleton = null;
	
	//Path of the script that should be run to start local session
	private String command = null;
	
	//Path of sas.exe -- will be read from the registry
	private String sas =  null;	
	
	//this becomes value of -config on command line..
	private String config = null;
	
	private boolean suppressOutput;
	
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getOs() {
		return os;
	}
	public void setOs(String os) {
		this.os = os;
	}

	//just hold this information for current user, and their operating system for easy access
	private String user = null;
	private String os = null;
	
	/**
	 * Every check runs before the instance is registered, so a failed construction leaves no
	 * singleton and a later call tries again.
	 */
	public LocalSessionManager(HttpServletRequest request) throws Exception {
	
		if (singleton != null) {
			throw new Exception("LocalSessionManager already allocated.");
		}
		
		sas = SASLocator.findSAS();
		command = request.getSession().getServletContext().getRealPath("sasiom.cmd");
		
		if (sas == null) {
			throw new Exception("SAS.EXE not found.");
		}
		
		if (command == null) {
			throw new Exception("Startup script not found.");
		}
		
		File sasFile = new File(sas);
		
		if (!sasFile.exists())
		{
			throw new Exception("SAS.EXE does not exist.");			
		} 
		
		File startupScriptFile = new File(command);
		
		if (!startupScriptFile.exists())
		{
			throw new Exception("Startup script does not exist.");			
		} 
		
		//look for the config if we can find it...
		
		File configFile = new File (sasFile.getParent(), "sasv9.cfg");
		
		// A missing sasv9.cfg is not an error; an empty string is passed as the config argument
		// instead.
		if (configFile.exists() ) {
			config = configFile.getPath();
		} else {
			config = "";
		}
		
		//figure out if the user is windows and who...
		
		//future note... this may need to be concatenated with the domain on logins
		
		this.user = System.getProperty("user.name");
		this.os =  System.getProperty("os.name");
		
		singleton = this;
	}
	
	
	/**
	 * Returns the LocalSessionManager (and allocates it if it is not yet allocated).
	 * @param request
	 * @return LocalSessionManager
	 * @throws Exception 
	 */
	public static LocalSessionManager getLocalSessionManager(HttpServletRequest request) throws Exception {
		
		// Not synchronized, so two first requests at once can both reach the constructor and the
		// second one throws.
		if (singleton != null) {
			return singleton;
		}	

		return new LocalSessionManager(request);	
	}
	
	
	/**
	 * Returns the LocalSessionManager (must be already allocated, or error is thrown)
	 * @return LocalSessionManager
	 * @throws Exception 
	 */
	public static LocalSessionManager getLocalSessionManager()  throws Exception  {
		if (singleton != null) {
			return singleton;
		}
		
		throw new Exception("LocalSessionManager not allocated yet.");
	}
	
	
	/**
	 * This will start the local server.. returns the exit code.  This call will not return until the server terminates.
	 */
	public synchronized int startLocalServer(boolean fSuppressOutput) throws Exception {
		// The flag is shared with the reader threads of whatever server is running, and the method
		// holds the lock until the server exits.
		this.suppressOutput = fSuppressOutput;
		
		int port = startLocalServer();
				
		this.suppressOutput = false; //once it has run the first time, OK to show again (unless caller does not suppress).
		return port;
	}
	
	/**
	 * This will start the local server.. returns the exit code.  This call will not return until the server terminates.
	 */
	public int startLocalServer() throws Exception {
		
		// The whole command is wrapped in an outer pair of quotes so CMD.EXE keeps the inner
		// quoted script, SAS and config paths intact, e.g. CMD.EXE /k ""script" "sas.exe"
		// "sasv9.cfg"".
		String sasiom = "CMD.EXE /k \"\"" + command + "\" ";
		
		sasiom = sasiom + " \"" + sas + "\"";
		sasiom = sasiom + " \"" + config + "\"\"";
		
	    System.out.println("NOTE: Derived SAS location from registry - " + sas);
	    System.out.println("NOTE: Derived SAS config location from registry - " + config);
	    System.out.println("NOTE: System command - " + sasiom);
		
	    // Both output streams must be drained, or the child can block on a full pipe and waitFor
	    // never returns.
	    Process p = Runtime.getRuntime().exec(sasiom);
	    
	    ProcessHandler inputStream = new ProcessHandler(p.getInputStream(), "OUTPUT");
	    inputStream.start();
	    
        ProcessHandler errorStream = new ProcessHandler(p.getErrorStream(), "ERROR");
        errorStream.start();
        
        // Blocks until CMD.EXE exits; with /k that is when the window is closed, not when the
        // script finishes.
        p.waitFor();
        
        return p.exitValue();
	}
	
	
	/**
	 * Inner class to handle stdout and stderr for exec'd SAS Process
	 */
	private class ProcessHandler extends Thread
	{
		/**
		 * Reads the shared suppressOutput flag on every line, so a change made after the thread
		 * starts takes effect on later lines.
		 */
		InputStream inpStr;
		String strType;
		public ProcessHandler(InputStream inpStr, String strType)
		{
			this.inpStr = inpStr;
			this.strType = strType;
		}
		@Override
		public void run()
		{
			try
			{
				InputStreamReader inpStrd = new InputStreamReader(inpStr, "UTF-8");
				BufferedReader buffRd = new BufferedReader(inpStrd);
				String line = null;

				while ( (line = buffRd.readLine()) != null)
				{
					//default is to dump stdout/stderr
					  if (!suppressOutput) {
						  System.out.println(strType + ":" + line);
					  }
				}
				buffRd.close();
			}
			catch (Exception e)
			{
			   //dump on error
			   System.out.println(e);
			}
        }
    }
	
}
