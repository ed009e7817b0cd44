package com.ralnoro.ep.sascoder.task;

import com.ralnoro.ep.sascoder.persistence.storage.StorageManager;
import com.ralnoro.ep.sascoder.rest.representations.SetInit;
import com.ralnoro.ep.sascoder.service.FTPReferenceService;
import com.ralnoro.ep.sascoder.session.LicenseManager;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.NLSUtils;
import com.ralnoro.ep.sascoder.utilities.Util;
import com.ralnoro.ep.sascoder.utilities.rmp.RemoteObject;
import com.ralnoro.ep.sascoder.utilities.xml.XDocument;
import com.ralnoro.ep.sascoder.utilities.xml.XElement;
import com.ralnoro.ep.sascoder.web.SessionController;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.springframework.context.ApplicationContext;

/**
 * Keeps parsed task XML and task models per task key; the maps and the task counter are guarded by
 * RWLock.
 */
public class TaskService extends RemoteObject
{
    // constructors
    public TaskService() throws Exception
    {
    	// look up the FTPReferenceService bean from the Spring context
    	ApplicationContext ctxt = SessionController.getApplicationContext();
		ftpReferenceService = (FTPReferenceService)ctxt.getBean("ftpReferenceService");
    	
        CTMMap = new ConcurrentHashMap<String, XDocument>();
        TaskModelCollection = new ConcurrentHashMap<String, TaskModel>();
        TaskKeyToGUID = new ConcurrentHashMap<String, String>();
        UniqueOutputSuffix = new HashMap<String, Integer>();
        RWLock = new ReentrantReadWriteLock();
    }

    @Override
    public String getKey()
    {
        // The key combines the class name with IID, so each instance is registered under its own
        // key.
        return String.format("%s%s", this.getClass().getName(), IID);
    }

    public String createCTMFromRawXML(String rawXML, String sasVersionShort, String sasOS, String libraryTableName, String dataSourceParmName, String SASServer) throws Exception
    {
    	try
    	{
    		// The write lock is taken inside try, so if lock() itself failed, unlock() in finally
    		// would throw IllegalMonitorStateException.
    		RWLock.writeLock().lock(); 

    		XDocument XCTM = new XDocument(rawXML);

            XElement XTask = XCTM.element("Task");

            String hydrationJSON = "";
            // did user previously modify this CTM? ==> and does it contain hydration info? 
            XElement XTemplateValues = XTask.element("TemplateValues");
            // Saved template values hold the hydration JSON as the first child, read as CDATA.
            if (XTemplateValues != null)
            {
                // grab the first child as a CDATA Section
                XElement XCData = XTemplateValues.firstChild();

                // get the JSON hydration string
                hydrationJSON = XCData.getValue();
            }
            // create a new model with this JSON, if any provided
            return completeCreateCTM(XCTM, sasVersionShort, sasOS, hydrationJSON, libraryTableName, dataSourceParmName, SASServer, null);
        }
    	finally
    	{
    		RWLock.writeLock().unlock();
    	}
    }
     
    // JSON input 
    public String createCTM(String uri, String sasVersionShort, String sasOS, String hydrationJSON, String filePath, String libraryTableName, String dataSourceParmName, String SASServer) throws Exception
    {
    	try
    	{
    		RWLock.writeLock().lock(); 

    		XDocument XCTM = null;

            // strip the first two chars of the uri
            String uriPath = "";
            // URIs of two characters or fewer leave uriPath empty.
            if (uri != null && uri.length() > 2)
            {
                uriPath = uri.substring(2);
            }
            HashMap<String, String> resourceHash = null;
            if (!filePath.isEmpty())
            {
            	// customized tasks
            	//
            	// uri format is: sasexec/sessions/uuid/ftprefs/open/filePath or sasexec/sessions/uuid/ftpfilerefs/open/filePath
            	// uri and filePath may be encoded twice
            	// 
            	String uuid = null;
            	// The session id is the path segment after "sasexec/sessions/", e.g.
            	// "sasexec/sessions/ab12/ftprefs/open/x.xml" gives "ab12".
            	if (uriPath.startsWith("sasexec/sessions/"))
            	{
            		String uriPath2 = uriPath.substring(new String("sasexec/sessions/").length());
            		if (uriPath2 != null && uriPath2.length() > 0)
            			uuid = uriPath2.trim().split("/")[0];
            	}
            	// Both values are decoded twice because they may arrive encoded twice; "%2520"
            	// becomes "%20" and then a space.
            	String uriDecoded = URLDecoder.decode(uri,"UTF-8");
                uriDecoded = URLDecoder.decode(uriDecoded,"UTF-8");
                String filePathDecoded = URLDecoder.decode(filePath,"UTF-8");
                filePathDecoded = URLDecoder.decode(filePathDecoded,"UTF-8");
            	String xmlString = null;
            	// The ftp service is used only when the decoded uri ends with this session's ftp
            	// path for the same file; anything else must exist in session storage or the call
            	// fails.
            	if (uuid != null && uriDecoded.endsWith(uuid + "/ftprefs/open/" + filePathDecoded))
            		xmlString = ftpReferenceService.getFtpFileContent(uuid, filePathDecoded, null);
            	else if (uuid != null && uriDecoded.endsWith(uuid + "/ftpfilerefs/open/" + filePathDecoded))
            		xmlString = ftpReferenceService.getFtpFileContent(uuid, null, filePathDecoded);
            	else
            	{
            		// otherwise read the file from the session storage
            		StorageManager sm = Util.getCurrentSession().StorageManager;
            		if (sm.exists(filePathDecoded))
            			xmlString = sm.retrieveContent(null, filePathDecoded, sasOS);
            		else
            			throw new Exception("Invalid filePath in createCTM.");
                	
            	}
                XCTM = new XDocument(xmlString);
            }
            else
            { 
            	// for delivered tasks, we make a local file request and pull it directly
            	SessionManager session = SessionManager.getSessionManager();

              int length = session.getContextPath().length();
              // The last character of the context path, expected to be a trailing separator, is
              // dropped before uriPath is appended.
              String ctmPath = session.getContextPath().substring(0, length-1);
              String XMLPath = ctmPath + uriPath;
              // the task file must lie within the web application folder
              File ctmBase = new File(ctmPath).getCanonicalFile();
              File ctmFile = new File(XMLPath).getCanonicalFile();
              // Canonical paths resolve ".." and links, so a uri that leaves the web application
              // folder is rejected before loading.
              if (!ctmFile.toPath().startsWith(ctmBase.toPath()))
                  throw new Exception("Invalid uri in createCTM.");
              // load from local fileSystem
              XCTM = XDocument.load(XMLPath);
              
              // strip out the task file name
              String [] ctmFilename = uriPath.split("/");
              String filename = ctmFilename[ctmFilename.length - 1];
              // Every ".xml" in the name is removed, not just the suffix; "task.xml" gives the
              // resource file "task_nls.js".
              filename = filename.replace(".xml", "");
              
              String resourceFile = filename + "_nls.js";
              
              Locale locale = Util.getCurrentSession().DirectoryService.getLocale();
              String strLocale = locale.toString().toLowerCase();
              
              resourceHash = NLSUtils.getResourceMap(ctmPath, strLocale, resourceFile, taskresources);
            }

            return completeCreateCTM(XCTM, sasVersionShort, sasOS, hydrationJSON, libraryTableName, dataSourceParmName, SASServer, resourceHash);
        }
    	finally
    	{
    		RWLock.writeLock().unlock();
    	}
    }
    
    private String completeCreateCTM(XDocument XCTM, String sasVersionShort, String sasOS, String hydrationJSON, String libraryTableName, String dataSourceParmName, String SASServer, HashMap<String, String> resourceHash) throws Exception
    {
    	XElement XTask = XCTM.element("Task");

        // Keys are "Task0", "Task1", ... from a per-instance counter, so within one instance each
        // create gets a new key; the caller holds the write lock.
        String taskKey = c_TaskKey + Integer.toString(c_TaskIndex);

        // this class member is only allowed to be used once here
        c_TaskIndex++;

        TaskModel tm = new TaskModel(this, XTask, sasVersionShort, sasOS, hydrationJSON, libraryTableName, dataSourceParmName, SASServer, resourceHash);

        // The GUID equals the task key, so removeTask can drop CTMMap entries by task key.
        String GUID = taskKey;

        if (!CTMMap.containsKey(GUID) )
        {
            CTMMap.put(GUID, XCTM);
        }

        TaskModelCollection.put(taskKey, tm);
        TaskKeyToGUID.put(taskKey, GUID);

        // return resulting xml
        XElement XClaimcheck = tm.CreateReturnClaimcheck("OnCreateCTM");
        XElement XTaskKey = new XElement("TaskKey", taskKey);
        XClaimcheck.add(XTaskKey);

        // if no hydration provided, then return an outputDataElements
        if (hydrationJSON.isEmpty() )
        {
            XElement XResolveOutputValues = tm.initializeOutputDataElements();
            if (XResolveOutputValues != null) XClaimcheck.add(XResolveOutputValues);
        }

        // return the result
        return XClaimcheck.toString();
    }
    
    /**
     * Returns null for an unknown key; callers then fail with NullPointerException on
     * element("Task").
     */
    private XDocument getRawCTMFromTaskKey(String taskKey)
    {
        if (TaskKeyToGUID.containsKey(taskKey))
        {
        	String GUID = TaskKeyToGUID.get(taskKey);
        	return CTMMap.get(GUID);
        }
        else return null;
    }
    
    public String setParm(String taskKey, String name, String value, String protocolContext) throws JsonParseException, JsonMappingException, IOException
    {
    	try
    	{
			// Acquire write lock; only one thread can acquire it.
			RWLock.writeLock().lock(); 

			// find XCTM using TaskKey
			XDocument XCTM = getRawCTMFromTaskKey(taskKey);

			// get the Task element
			XElement XTask = XCTM.element("Task");
			String returnValue = "";
			
			// An unknown key already failed above, so an empty return only follows if the model
			// was removed in between.
			if (TaskModelCollection.containsKey(taskKey))
			{
				TaskModel tm = TaskModelCollection.get(taskKey);
	
				returnValue = tm.setParm(XTask, name, value, protocolContext);
			}
			
			return returnValue;
    	}
    	finally
    	{
    		// Un-acquire write lock.
			RWLock.writeLock().unlock();
    	}
    }

    //
    //  Clear whatever roles the task currently has
    //
    public String clearRoles(String taskKey)
    {
    	try 
    	{
			// Acquire write lock; only one thread can acquire it.
			RWLock.writeLock().lock();

			// grab the existing taskModel from our private collection
			TaskModel tm = TaskModelCollection.get(taskKey);

			return tm.clearRoles();
    	}
    	finally
    	{
    		// Un-acquire write lock.
			RWLock.writeLock().unlock();
    	}
    }

    //
    //  parms are returned here on a per task basis
    //
    public String getParmsList(String taskKey) throws JsonGenerationException, JsonMappingException, IOException
    {
    	try
    	{
			// Acquire read lock; multiple threads can acquire it.
			RWLock.readLock().lock();
        
			TaskModel tm = TaskModelCollection.get(taskKey);

			return tm.getParmsList();
    	}
    	finally
    	{
    		// Un-acquire read lock.
			RWLock.readLock().unlock();
    	}
    }

    //
    //  parms are returned here on a per task basis
    //
    public String getParmsListForVPP(String taskKey) throws JsonGenerationException, JsonMappingException, IOException
    {
    	try
    	{
			// Acquire read lock; multiple threads can acquire it.
			RWLock.readLock().lock();
        
			TaskModel tm = TaskModelCollection.get(taskKey);

			return tm.getParmsListForVPP();
    	}
		finally
		{
			// Un-acquire read lock.
			RWLock.readLock().unlock();
		}
    }

    public String setLibraryTable(String taskKey, String libraryTableName, String dataSourceParmName)
    {
    	try
    	{
			// Acquire write lock; only one thread can acquire it.
			RWLock.writeLock().lock();

			// grab the existing taskModel
			TaskModel tm = TaskModelCollection.get(taskKey);

			return tm.setLibraryTable(libraryTableName, dataSourceParmName);
    	}
    	finally
    	{
    		// Un-acquire write lock.
			RWLock.writeLock().unlock();
    	}
    }

    // set the table columns of the task's data source
    public String setTableColumns(String taskKey, String jsonOfArray, String protocolContext) throws Exception
    {
    	try
    	{
			// Acquire write lock; only one thread can acquire it.
			RWLock.writeLock().lock();

			// grab the existing taskModel from our private collection
			TaskModel tm = TaskModelCollection.get(taskKey);

			// update and validate names
			return tm.setTableColumns(jsonOfArray, protocolContext);
    	}
    	finally
    	{
			// Un-acquire write lock.
			RWLock.writeLock().unlock();
    	}
    }

    //  Required parameters: format This is the requested code format.
    //  Optional: protocolContext
    public String generateSASCode(String taskKey, String format, String protocolContext)
    {
    	try
    	{
			// Acquire read lock; multiple threads can acquire it.
			RWLock.readLock().lock();

			// grab the existing taskModel from our private collection
			TaskModel tm = TaskModelCollection.get(taskKey);

			// find XCTM using TaskKey
			XDocument XCTM = getRawCTMFromTaskKey(taskKey);

			// get the Task element
			XElement XTask = XCTM.element("Task");

			// generate code for the requested format and the session locale
			return tm.generateSASCode(XTask, format, Util.getCurrentSession().DirectoryService.getLocale(), protocolContext);

    	}
    	finally
    	{
			// Un-acquire read lock.
			RWLock.readLock().unlock();
    	}
    }

    public String canGenerateCode(String taskKey)
    {
    	try
    	{
			// Acquire read lock; multiple threads can acquire it.
			RWLock.readLock().lock();

			// grab the existing taskModel from our private collection
			TaskModel tm = TaskModelCollection.get(taskKey);

			return tm.canGenerateCode();
    	}
    	finally
    	{
			// Un-acquire read lock.
			RWLock.readLock().unlock();
    	}
    }

    public String getTaskInputs(String taskKey)
    {
    	try
    	{
			// Acquire read lock; multiple threads can acquire it.
			RWLock.readLock().lock();

			// grab the existing taskModel from our private collection
			TaskModel tm = TaskModelCollection.get(taskKey);

			return tm.getTaskInputs();
    	}
    	finally
    	{
			// Un-acquire read lock.
			RWLock.readLock().unlock();
    	}
    }

    public String getTaskOutputs(String taskKey)
    {
    	try
    	{
			// Acquire read lock; multiple threads can acquire it.
			RWLock.readLock().lock();

			// grab the existing taskModel from our private collection
			TaskModel tm = TaskModelCollection.get(taskKey);

			return tm.getTaskOutputs();
    	}
    	finally
    	{
			// Un-acquire read lock.
			RWLock.readLock().unlock();
    	}
    }

    public String getModelAsCTK(String taskKey) throws Exception
    {
    	try
    	{
			// Acquire read lock; multiple threads can acquire it.
			RWLock.readLock().lock();

			// find XCTM using TaskKey
			XDocument XCTM = getRawCTMFromTaskKey(taskKey);

			// grab the existing taskModel from our private collection
			TaskModel tm = TaskModelCollection.get(taskKey);

			return tm.getModelAsCTK(XCTM);
    	}
    	finally
    	{
			// Un-acquire read lock.
			RWLock.readLock().unlock();
    	}
    }

    /**
     * Unlike the task maps, this plain HashMap is used without RWLock.
     */
    public int getOutputdataSuffix(String prefix)
    {
        // case insensitive
        String upperPrefix = prefix.toUpperCase();
        // The first request for a prefix stores and returns 0; later ones return the stored value.
        if (!UniqueOutputSuffix.containsKey(upperPrefix))
        {
            // init to 0 
            UniqueOutputSuffix.put(upperPrefix, 0);
            return 0;
        }
        else 
            return UniqueOutputSuffix.get(upperPrefix);
    }

    /**
     * Only prefixes already seen by getOutputdataSuffix are updated, storing suffix + 1, e.g. 3
     * stores 4.
     */
    public void setOutputdataSuffix(String prefix, int suffix)
    {
        // case insensitive
        String upperPrefix = prefix.toUpperCase();
        if (UniqueOutputSuffix.containsKey(upperPrefix))
        {
            // store the next suffix
            UniqueOutputSuffix.put(upperPrefix, ++suffix);
        }
    }

    public String validateOutputDataElements(String taskKey, String server, String outputdataJSON) throws Exception
    {
    	try
    	{
			// Acquire read lock; multiple threads can acquire it.
			RWLock.readLock().lock();

			// grab the existing taskModel from our private collection
			TaskModel tm = TaskModelCollection.get(taskKey);

			return(tm.validateOutputDataElements(server, outputdataJSON));
    	}
    	finally
    	{
			// Un-acquire read lock.
			RWLock.readLock().unlock();
    	}
    }


    // remove a Task/CTM 
    public void removeTask(String taskKey)
    {
        // Removing an unknown key is a no-op.
        try
        {
            // Acquire write lock; only one thread can acquire it.
            RWLock.writeLock().lock();

            if (CTMMap.containsKey(taskKey) )
                CTMMap.remove(taskKey);

            if (TaskModelCollection.containsKey(taskKey) )
                TaskModelCollection.remove(taskKey);

            if (TaskKeyToGUID.containsKey(taskKey) )
                TaskKeyToGUID.remove(taskKey);
        }
        finally
        {
            RWLock.writeLock().unlock();
        }
    }

    // A CTMUtil that checks products against the licenses read for the current session's server.
    public CTMUtil getCtmUtil(String SASServer) throws Exception
    {
        SetInit setinit = null;
        if (!SASServer.startsWith("EG_POST_71:"))
            setinit = LicenseManager.getLicenseManager().getSetInit(
                Util.getCurrentSession().getRestSession());
        return new CTMUtil(setinit, SASServer);
    }

    public static String taskresources = "resources/js/webdms/nls/"; 
    
    private FTPReferenceService ftpReferenceService;
    
    // dictionary of XDocuments which are parsed CTMs
    private ConcurrentHashMap<String, XDocument> CTMMap;

    // dictionary of TaskModel objects
    private ConcurrentHashMap<String, TaskModel> TaskModelCollection;

    // dictionary of TaskKeys to internal GUID strings
    private ConcurrentHashMap<String, String>   TaskKeyToGUID;

    // dictionary of upper-cased output data prefixes to their suffixes
    private HashMap<String, Integer>   UniqueOutputSuffix;

    // required to secure our globals above!!
    ReadWriteLock 	RWLock;

    // simple index used for clients to identify a generated CTM
    private int c_TaskIndex = 0;

    // prefix of task keys
    private static final String c_TaskKey = "Task";
}
