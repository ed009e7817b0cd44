package com.ralnoro.ep.sascoder.execution.processors;

import com.ralnoro.ep.sascoder.directory.DirectoryService;
import com.ralnoro.ep.sascoder.directory.Server;
import com.ralnoro.ep.sascoder.directory.workspace.FileResult;
import com.ralnoro.ep.sascoder.directory.workspace.ResultType;
import com.ralnoro.ep.sascoder.directory.workspace.SubmitOutput;
import com.ralnoro.ep.sascoder.directory.workspace.iom.IOMRequest;
import com.ralnoro.ep.sascoder.directory.workspace.iom.IOMWorkspace;
import com.ralnoro.ep.sascoder.execution.Enums;
import com.ralnoro.ep.sascoder.execution.Manifest;
import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.utilities.FileUtil;
import com.ralnoro.ep.sascoder.utilities.StringUtil;
import com.ralnoro.ep.sascoder.utilities.pool.IPoolable;
import com.ralnoro.ep.sascoder.utilities.rmp.Mapper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Processor that submits SAS code to a workspace of the requested server
 * and records the resulting files and macro values in the manifest output.
 */
public class SASCode implements IProcessor
{
    @Override
    public Enums.JobResult execute(Manifest manifest)
    {
    	// Kept in a field so the catch, finally and ProcessOutput steps all write to the same
    	// manifest.
    	m_Manifest = manifest;
    	RemoteSession rs = (RemoteSession) manifest.Helpers.get("Session");

		String jobID = manifest.Input.get("JobID");
		// Runs before the try, so a missing or unknown Priority input throws out of execute
		// without writing a log.
		IPoolable.Priority priority = IPoolable.Priority.valueOf(manifest.Input.get("Priority"));

		// Input flag indicating whether the code and log results will be
		// added to the output or not.
		boolean fKeepCodeLog = true;
		// An absent or empty value keeps code and log; any value other than true, ignoring case,
		// drops them.
		if(!StringUtil.isNullOrEmpty(manifest.Input.get("KeepCodeLog")))
		{
			fKeepCodeLog = Boolean.parseBoolean(manifest.Input.get("KeepCodeLog"));
		}			
		
		// Create a folder for the job's output
		File outputFolder = new File(rs.StorageManager.TempPath, jobID);
		// Created before the try so the catch can write its log file here; an existing folder is
		// reused.
		outputFolder.mkdir();
    	String jobOutputPath = outputFolder.getPath();
    	Server server = null;
    	
		try
        {
			// Look up the requested server.
			DirectoryService ds = rs.DirectoryService;
			String serverName = manifest.Input.get("Server");
			server = ds.getServer(serverName);
			if(server == null)
			{
				throw new Exception(String.format("SAS server [%s] was not found", serverName));
			}
			
			// Obtain a workspace at the job's priority.
        	m_Workspace = (IOMWorkspace) server.getWorkspace(priority);
        	
			// Only submit while the result is still a success.
			if(m_RC == Enums.JobResult.Success)
			{
	        	// Set preferences prior to submitting data for processing.
	    		IOMRequest request = new IOMRequest();
				request.id = jobID;
				request.locale = rs.Locale;
				request.name = manifest.Input.get("JobName");
				request.code = manifest.Input.get("Code");
				request.priority = priority.toString();
				request.resultsPath = jobOutputPath;
				request.rootURL = rs.RootURL;
				request.preferences = (Map) manifest.Helpers.get("Preferences");
				// These entries go into the same map held under the Preferences helper.
				request.preferences.put("locale", rs.Locale.toString());
				request.preferences.put("homePath", rs.StorageManager.getHomePath());

		        SubmitOutput output = m_Workspace.submit(request);
		        
		        // Record the submit results in the manifest output.
		        ProcessOutput(output, jobID, fKeepCodeLog, server);
			}
        }
		catch(Exception ex)
		{
			_logger.error("Exception obtaining a workspace or submitting code: ", ex);
			
			// Write the exception message to a log file
			try
			{
				_logger.debug("Writing log...");

				// Log path is stored relative to the job folder with forward slashes, e.g. jobID
				// J1 gives J1/J1.log.
				String pathlog = FileUtil.combinePaths(jobOutputPath, jobID + ".log");
				String contentslog = ex.getMessage();
				FileUtil.writeAllText(pathlog, contentslog);
				
				// Output the log path relative to the job folder.
				File logFile = new File(pathlog);	
				m_Manifest.Output.add("log", FileUtil.combinePaths(jobID, logFile.getName()).replace("\\", "/"));
			}
			catch(IOException ioex)
			{
				_logger.error("Exception writting log: ", ioex);
			}
			
			m_RC = Enums.JobResult.Failure;			
		}
		finally
		{
			// Returned in finally so the workspace goes back to the server whether submit
			// succeeded or threw.
			if(m_Workspace != null)
			{
				try
				{
					server.returnWorkspace(m_Workspace);
				}
		        catch(Exception ex)
				{
					_logger.error("Exception returning workspace: ", ex);
				}
			}

			if(m_RC == Enums.JobResult.Success && !StringUtil.isNullOrEmpty(m_Manifest.Input.get("PostExecSAS")))
			{
				try
				{
					String spec = m_Manifest.Input.get("PostExecSAS");
					// Exactly three comma-separated parts are required; only the second, a class
					// name, and the third, a method name, are used.
					String[] tokens = spec.split(",");
					if(tokens.length != 3)
					{
						throw new IllegalArgumentException("Invalid spec for PostExecSAS call");
					}
					
					// Instantiate the named class and invoke the named method with the manifest.
					Class<?> cls = Class.forName(tokens[1]);
					Method method = Mapper.getMethod(cls, tokens[2]);
					// The named class needs a public no-argument constructor.
					Object instance = cls.newInstance();
					method.invoke(instance, m_Manifest);
				}
				catch(Exception ex)
				{
					// A post-exec failure turns the whole job into a failure and records its
					// message.
					m_Manifest.Output.set("ErrorMessage", ex.getMessage());
					m_RC = Enums.JobResult.Failure;									
				}
			}
			
			// Add the invoice values and timestamp unless the task was canceled.
			if(m_RC != Enums.JobResult.Canceled)
			{
				if(!StringUtil.isNullOrEmpty(m_Manifest.Input.get("AddToInvoice")))
				{
					// Comma-separated input names; each with a non-empty input value is copied to
					// the output under the same name.
					String[] list = m_Manifest.Input.get("AddToInvoice").split(",");
					for(String s : list)
					{
						if(!StringUtil.isNullOrEmpty(m_Manifest.Input.get(s)))
						{
							m_Manifest.Output.add(s, m_Manifest.Input.get(s));
						}
					}
				}
				
				Date date = new Date();
				// Local time, month/day/year with a 24-hour clock.
				DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
				m_Manifest.Output.add("timestamp", dateFormat.format(date));
			}
		}
        
        return m_RC;
    }

    @Override
    public void cancel()
    {
		m_fCancel = true;
		
		// Kill stops a submit in progress; before a workspace is obtained there is nothing to
		// stop.
		if(m_Workspace != null)
		{
			m_Workspace.kill();
		}
    }
    
    /**
     * Add the result files and macro values from the submit call to the
     * manifest output and update the result code from errors or warnings.
     */
    private void ProcessOutput(SubmitOutput output, String jobID, boolean fKeepCodeLog, Server server)
    {
    	String key;
        for(FileResult fileResult : output.FileResults)
        { 
        	// Other result types, and log or code when fKeepCodeLog is false, leave key null and
        	// are skipped.
        	key = null;
        	if(fileResult.ResultType == ResultType.Html)
        	{
        		key = "html";
        	}
        	else
        	{
        		if(fileResult.ResultType == ResultType.Log && fKeepCodeLog)
        		{
        			key = "log";
        		}
        		else
        		{
        			if(fileResult.ResultType == ResultType.Code && fKeepCodeLog)
        			{
        				key = "code";
        			}
        			else
        			{
        				if(fileResult.ResultType == ResultType.Rtf)
        				{
        					key = "rtf";
        				}
        				else
        				{
        					if(fileResult.ResultType == ResultType.Pdf)
            				{
            					key = "pdf";
            				}
            				else
            				{
                            	if(fileResult.ResultType == ResultType.Image)
                            	{
                            		String extension = FileUtil.getExtension(fileResult.FilePath);
                            		if(null != extension)
                            		{
                            			// Image key is the file extension without its dot, e.g.
                            			// .png gives png.
                            			key = extension.startsWith(".") ? extension.substring(1) : extension;
                            		}
                            	}
            				}
        				}
        			}
        		}
        	}
        	
        	if(null != key)
        	{
	        	File odsFile = new File(fileResult.FilePath);
	    		// Stored as jobID/fileName with forward slashes, matching the log path written on
	    		// failure.
	    		m_Manifest.Output.add(key, FileUtil.combinePaths(jobID, odsFile.getName()).replace("\\", "/"));
        	}
		}
        
        // Copy the macro variables returned by the submit into the output.
        for(String macro : output.Macros.getKeys())
        {
        	m_Manifest.Output.add(macro, output.Macros.item(macro));
        }
        
		// Errors mark the job as failed, warnings as a warning.
		if(output.hasError)
		{
			m_RC = Enums.JobResult.Failure;
		}
		else
		{
			// With neither flag set the result stays as it was.
			if(output.hasWarning)
			{
				m_RC = Enums.JobResult.Warning;
			}
		}
    }

    Enums.JobResult m_RC = Enums.JobResult.Success;
    IOMWorkspace m_Workspace;
    Manifest m_Manifest;
    boolean m_fCancel;
    private static final Logger _logger = Logger.getLogger(SASCode.class.getName());

}
