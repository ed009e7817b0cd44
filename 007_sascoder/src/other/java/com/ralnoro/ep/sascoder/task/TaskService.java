package com.ralnoro.ep.sascoder.task;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.ralnoro.ep.sascoder.persistence.storage.StorageManager;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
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

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.springframework.context.ApplicationContext;

/**
 * Provides a service owner for methods interfacing with tasks.
 */
public class TaskService extends RemoteObject {

	private FTPReferenceService ftpReferenceService;
	/**
	 * The XML version of the CTM file loaded via the task service. It represents
	 * the task raw XML.
	 */
	private ConcurrentHashMap<String, XDocument> CTMMap;
	
	/**
	 * The model produced out of the XML task element... contains the
	 * TaskDataSources, TaskOutputs,... etc.
	 */
	private ConcurrentHashMap<String, TaskModel> TaskModelCollection;

	/**
	 * Maps each task key to its CTMMap key. Today the two are always equal (see
	 * completeCreateCTM).
	 */
	private ConcurrentHashMap<String, String> TaskKeyToGUID;

	/**
	 * This map is not synchronized and its accessors take no lock. Only calls already made under
	 * RWLock are serialized.
	 */
	private HashMap<String, Integer> UniqueOutputSuffix;

	/**
	 * TaskService
	 */
	public TaskService() throws Exception {
		// Constructor
		ApplicationContext ctxt = SessionController.getApplicationContext();
		ftpReferenceService = (FTPReferenceService) ctxt.getBean("ftpReferenceService");
		CTMMap = new ConcurrentHashMap<String, XDocument>();
		TaskModelCollection = new ConcurrentHashMap<String, TaskModel>();
		TaskKeyToGUID = new ConcurrentHashMap<String, String>();
		UniqueOutputSuffix = new HashMap<String, Integer>();
		RWLock = new ReentrantReadWriteLock();
	}

	/**
	 * 
	 * @return java.lang.String<br>
	 * @see com.ralnoro.ep.sascoder.utilities.rmp.RemoteObject#getKey()
	 */
	@Override
	public String getKey() {
		// Returns the class name and the instance ID as the key.
		return String.format("%s%s", this.getClass().getName(), this.IID);
	}

	/**
	 * Builds the task model and return Json of all input DataItems that should be
	 * resolved.
	 * 
	 * @param rawXML
	 * @param sasVersionShort
	 * @param sasOS
	 * @param libraryTableName
	 * @param dataSourceParmName
	 * @param SASServer
	 * @return
	 * 
	 * @throws Exception
	 */
	public String createCTMFromRawXML(String rawXML, String sasVersionShort, String sasOS, String libraryTableName,
			String dataSourceParmName, String SASServer
			) throws Exception {
		try {
			// Every createCTM path takes the write lock, because it changes c_TaskIndex,
			// m_SASServer and the task maps.
			RWLock.writeLock().lock();	
			
			// Load the CTM XML file
			XDocument XCTM = new XDocument(rawXML);
			
			XElement XTask = XCTM.element(c_TaskKey);
	
			String hydrationJSON = "";
			XElement XTemplateValues = XTask.element("TemplateValues");
			if (XTemplateValues != null) {
				// Assumes TemplateValues holds exactly one CDATA child that contains the hydration
				// JSON.
				XElement XCData = XTemplateValues.firstChild();
				hydrationJSON = XCData.getValue();
			}
			return completeCreateCTM( XCTM,  sasVersionShort,  sasOS, hydrationJSON, libraryTableName, dataSourceParmName, SASServer, null);
		} finally {
			RWLock.writeLock().unlock();
		}
	}
	
	/**
	 * Builds the task model and return Json of all input DataItems that should be
	 * resolved.
	 * 
	 * If filePath is not empty the CTM is read from it, otherwise it is loaded from uri.
	 * 
	 * @param uri
	 * @param sasVersionShort
	 * @param sasOS
	 * @param hydrationJSON
	 * @param filePath
	 * @param libraryTableName
	 * @param dataSourceParmName
	 * @param SASServer
	 * @return
	 * 
	 * @throws Exception
	 */
	public String createCTM(String uri, String sasVersionShort, String sasOS, String hydrationJSON, String filePath,
			String libraryTableName, String dataSourceParmName, String SASServer
			) throws Exception {
		try {
			RWLock.writeLock().lock();	
			
			// Load the CTM XML file
			XDocument XCTM = null;
			String uriPath = "";
			if (uri != null && uri.length() > 2) {
				// Drops the first two characters of the uri, for example "./sasexec/..." becomes
				// "sasexec/...".
				uriPath = uri.substring(2);
			}
			HashMap<String, String> resourceHash = null;
			if (!filePath.isEmpty())
			{
				String uuid = null;
				if (uriPath.startsWith("sasexec/sessions/")) {
					String uriPath2 = uriPath.substring(new String("sasexec/sessions/").length());
					if (uriPath2 != null && uriPath2.length() > 0) {
						// The session uuid is the first path segment after "sasexec/sessions/".
						uuid = uriPath2.trim().split("/")[0];
					}
				}
				// Both the uri and the file path are decoded twice, so values that were encoded
				// twice compare as plain text in the endsWith checks below.
				String uriDecoded = URLDecoder.decode(uri, "UTF-8");
				uriDecoded = URLDecoder.decode(uriDecoded, "UTF-8");
				String filePathDecoded = URLDecoder.decode(filePath, "UTF-8");
				filePathDecoded = URLDecoder.decode(filePathDecoded, "UTF-8");
				String xmlString = null;
				// FTP content is read only when the uri ends with this session's open path for the
				// same file. Otherwise the file must exist in session storage.
				if (uuid != null && uriDecoded.endsWith(uuid + "/" + FTPREFERENCES_OPEN + "/" + filePathDecoded)) {
					xmlString = ftpReferenceService.getFtpFileContent(uuid, filePathDecoded, null);
				} else if (uuid != null && uriDecoded.endsWith(uuid + "/" + FTPFILEREFERENCES_OPEN + "/" + filePathDecoded)) {
					xmlString = ftpReferenceService.getFtpFileContent(uuid, null, filePathDecoded);
				} else {
					StorageManager sm = Util.getCurrentSession().StorageManager;
					if (!sm.exists(filePathDecoded)) {
						throw new Exception("Invalid filePath in createCTM.");
					}
					xmlString = sm.retrieveContent(null, filePathDecoded, sasOS);
				}
				XCTM = new XDocument(xmlString);
			}
			else {
				SessionManager session = SessionManager.getSessionManager();
				String ctmPath = session.getContextPath();
				String XMLPath = session.buildPathFromContext(uriPath);
				XCTM = XDocument.load(XMLPath); 			
	
				String[] ctmFilename = uriPath.split("/");
				// For example, the uri path ".../Foo.xml" gives the resource file "Foo_nls.js",
				// loaded for the current locale lowercased, such as "en_us".
				String filename = ctmFilename[ctmFilename.length - 1].replace(".xml", "");
				String resourceFile = filename + "_nls.js";
				Locale locale = Util.getCurrentSession().DirectoryService.getLocale();
				String strLocale = locale.toString().toLowerCase();
				resourceHash = NLSUtils.getResourceMap(ctmPath, strLocale, resourceFile, taskresources);
			}
		
			
			return completeCreateCTM( XCTM,  sasVersionShort,  sasOS, hydrationJSON, libraryTableName, dataSourceParmName, SASServer, resourceHash );
		} finally {
			RWLock.writeLock().unlock();
		}
	}

	/**
	 * Builds the task model and return Json of all input DataItems that should be
	 * resolved.
	 * 
	 * @param XCTM
	 * @param sasVersionShort
	 * @param sasOS
	 * @param libraryTableName
	 * @param dataSourceParmName
	 * @param SASServer
	 * @return
	 * @throws Exception
	 */
	private String completeCreateCTM(XDocument XCTM, String sasVersionShort, String sasOS, 
			String hydrationJSON, String libraryTableName, String dataSourceParmName, String SASServer, HashMap<String, String> resourceHash) throws Exception {
		// Get the Task XML from the CTM wrapper
		XElement XTask = XCTM.element(c_TaskKey);
		
		// Add Task to session programmatically
		String taskKey  = c_TaskKey + Integer.toString(c_TaskIndex);
		c_TaskIndex++;
		
		// If this is the first Task that is added the set SAS Server
		if( m_SASServer.equals("") ) {
			m_SASServer = SASServer;
		}
		
		TaskModel tm = new TaskModel(this, XTask, sasVersionShort, sasOS, hydrationJSON, libraryTableName,
				dataSourceParmName, SASServer, resourceHash);

		// The GUID equals the task key, so removeTask can clear CTMMap using the task key.
		String GUID = taskKey;
		if (!CTMMap.containsKey(GUID))
		{
			CTMMap.put(GUID, XCTM);
		}
		TaskModelCollection.put(taskKey, tm);
		TaskKeyToGUID.put(taskKey, GUID);

		XElement XClaimcheck = tm.CreateReturnClaimcheck("OnCreateCTM");
		XElement XTaskKey = new XElement("TaskKey", taskKey);
		XClaimcheck.add(XTaskKey);
		// Output data values are initialized only for a new task. A hydrated task keeps the
		// outputs stored in its JSON.
		if (hydrationJSON.isEmpty()) {
			XElement XResolveOutputValues = tm.initializeOutputDataElements();
			if (XResolveOutputValues != null) {
				XClaimcheck.add(XResolveOutputValues);
			}
		}
		return XClaimcheck.toString();
	}

	/**
	 * Used to set a Task parameter on a given task. It returns a claimcheck.
	 * 
	 * @param taskKey
	 * @param name
	 * @param value
	 * @return method returns a claimcheck string
	 */
	@SuppressWarnings("deprecation")
	public String setParm(String taskKey, String name, String value, String protocolContext) throws JsonParseException,
			JsonMappingException, IOException {
		
		try {
			RWLock.writeLock().lock();	
			// The raw XML is needed because TaskModel.setParm edits the task element in place.
			XDocument XCTM = getRawCTMFromTaskKey(taskKey);		
			XElement XTask = XCTM.element(c_TaskKey);		
			
			String returnValue = "";
			if( TaskModelCollection.containsKey(taskKey) ) {
				TaskModel tm = TaskModelCollection.get(taskKey);
				returnValue = tm.setParm(XTask, name,value, protocolContext);
			}
			return returnValue;
		} finally {
			RWLock.writeLock().unlock();
		}
	}

	/**
	 * 
	 * @param taskKey
	 * @return
	 * @throws JsonGenerationException
	 * @throws JsonMappingException
	 * @throws IOException
	 */
	@SuppressWarnings("deprecation")
	public String getParmsList(String taskKey) throws JsonGenerationException, JsonMappingException, IOException {
		try {
			RWLock.readLock().lock();	
				
			// An unknown key gives a null model and a NullPointerException here. The same holds
			// for the other per-task accessors.
			TaskModel tm = TaskModelCollection.get(taskKey);
			return tm.getParmsList();
		} finally {
			RWLock.readLock().unlock();
		}
	}

	/**
	 * 
	 * @param taskKey
	 * @return
	 * @throws JsonGenerationException
	 * @throws JsonMappingException
	 * @throws IOException
	 */
	@SuppressWarnings("deprecation")
	public String getParmsListForVPP(String taskKey) throws JsonGenerationException, JsonMappingException, IOException {
		try {
			RWLock.readLock().lock();	
			TaskModel tm = TaskModelCollection.get(taskKey);
			return tm.getParmsListForVPP();
		} finally {
			RWLock.readLock().unlock();
		}
	}

	/**
	 * Sets a given Libray Table for a TaskKey and that LibraryTable should be
	 * assigned to a dataName.
	 * 
	 * @param taskKey
	 * @param libraryTableName
	 * @param dataSourceParmName
	 * @return
	 */
	public String setLibraryTable(String taskKey, String libraryTableName, String dataSourceParmName) {
		try {
			RWLock.writeLock().lock();	
			TaskModel tm = TaskModelCollection.get(taskKey);
			return tm.setLibraryTable(libraryTableName, dataSourceParmName);
		} finally {
			RWLock.writeLock().unlock();
		}
	}

	/**
	 * 
	 * @param taskKey
	 * @param jsonOfArray
	 * @param protocolContext
	 * @return
	 * @throws Exception
	 */
	public String setTableColumns(String taskKey, String jsonOfArray, String protocolContext) throws Exception {
		
		try {
			RWLock.writeLock().lock();	
			TaskModel tm = TaskModelCollection.get(taskKey);
			return tm.setTableColumns( jsonOfArray, protocolContext);		
		} finally {
			RWLock.writeLock().unlock();
		}
	}

	/**
	 * This function clears all roleAssigned for a given Task.
	 * 
	 * @param taskKey
	 * @return
	 */
	public String clearRoles(String taskKey) {
		try {
			RWLock.writeLock().lock();	
			TaskModel tm = TaskModelCollection.get(taskKey);
			return tm.clearRoles();
		} finally {
			RWLock.writeLock().unlock();
		}
	}

	/**
	 * 
	 * @param taskKey
	 * @param format
	 * @param protocolContext
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public String generateSASCode(String taskKey, String format, String protocolContext) {

		try {
			RWLock.readLock().lock();	
			
			TaskModel tm = TaskModelCollection.get(taskKey);
			XDocument XCTM = getRawCTMFromTaskKey(taskKey);
			XElement XTask = XCTM.element(c_TaskKey);
			return tm.generateSASCode(XTask, format, Util.getCurrentSession().DirectoryService.getLocale(), protocolContext);
		} finally {
			RWLock.readLock().unlock();
		}
	}

	/**
	 * 
	 * @param taskKey
	 * @return
	 */
	public String canGenerateCode(String taskKey) {
		try {
			RWLock.readLock().lock();	
			TaskModel tm = TaskModelCollection.get(taskKey);
			return tm.canGenerateCode();
		} finally {
			RWLock.readLock().unlock();
		}
	}


	/**
	 * 
	 * @param taskKey
	 * @return
	 */
	public String getTaskInputs(String taskKey) {
		try {
			RWLock.readLock().lock();	
			TaskModel tm = TaskModelCollection.get(taskKey);
			return tm.getTaskInputs();
		} finally {
			RWLock.readLock().unlock();
		}
	}

	/**
	 * 
	 * @param taskKey
	 * @return
	 */
	public String getTaskOutputs(String taskKey) {
		try {
			RWLock.readLock().lock();	
			TaskModel tm = TaskModelCollection.get(taskKey);
			return tm.getTaskOutputs();
		} finally {
			RWLock.readLock().unlock();
		}
	}

	/**
	 * 
	 * @param taskKey
	 * @return
	 */
	public String getModelAsCTK(String taskKey) throws Exception {
		try {
			RWLock.readLock().lock();	
			XDocument XCTM = getRawCTMFromTaskKey(taskKey);
			TaskModel tm = TaskModelCollection.get(taskKey);
			return tm.getModelAsCTK(XCTM);
		} finally {
			RWLock.readLock().unlock();
		}
	}


	/**
	 * @param prefix
	 * @return
	 */
	public int getOutputdataSuffix(String prefix) {
		// The first request for a prefix registers it with 0. Prefixes are compared
		// case-insensitively.
		String upperPrefix = prefix.toUpperCase();
		if (!UniqueOutputSuffix.containsKey(upperPrefix)) {
			UniqueOutputSuffix.put(upperPrefix, 0);
			return 0;
		} else {
			return UniqueOutputSuffix.get(upperPrefix);
		}

	}
	
	/**
	 * 
	 * @param prefix
	 * @param suffix
	 */
	public void setOutputdataSuffix(String prefix, int suffix) {
		String upperPrefix = prefix.toUpperCase();
		if (UniqueOutputSuffix.containsKey(upperPrefix)) {
			// Stores the next free suffix, one more than the suffix just used, and only for
			// prefixes already registered through getOutputdataSuffix.
			UniqueOutputSuffix.put(upperPrefix, ++suffix);
		} 
	}

	/**
	 * 
	 * @param taskKey
	 * @param server
	 * @param outputdataJSON
	 * @return
	 */
	public String validateOutputDataElements(String taskKey, String server, String outputdataJSON) throws Exception {
		try {
			RWLock.readLock().lock();
			
			TaskModel tm = TaskModelCollection.get(taskKey);
			return tm.validateOutputDataElements(server, outputdataJSON);
		} finally {
			RWLock.readLock().unlock();
		}
	}
	
	/**
	 * Removes a task from the service.
	 * 
	 * @param taskKey
	 */
	public void removeTask(String taskKey) {
		try {
			RWLock.writeLock().lock();
			
			if (CTMMap.containsKey(taskKey)) {
				CTMMap.remove(taskKey);
			}
			if (TaskModelCollection.containsKey(taskKey)) {
				TaskModelCollection.remove(taskKey);
			}
			if (TaskKeyToGUID.containsKey(taskKey)) {
				TaskKeyToGUID.remove(taskKey);
			}
		} finally {
			RWLock.writeLock().unlock();
		}
	}
	

	private SetInit setinit = null;
	private CTMUtil ctmUtil = null;
	private String m_SASServer = "";
	
	//
	// Private methods
	//
	/**
	 * 
	 * @param taskKey
	 * @return
	 */
	private XDocument getRawCTMFromTaskKey(String taskKey) {
		if (TaskKeyToGUID.containsKey(taskKey)) {
			String GUID = TaskKeyToGUID.get(taskKey);
			return CTMMap.get(GUID);
		}
		return null;
	}

	
	public static String taskresources = "resources/js/webdms/nls/";
	public CTMUtil getCtmUtil() {
		SetInit setinit = getSetInit();
		return new CTMUtil(setinit, m_SASServer);
	}

	/**
	 * @return return SetInit
	 */
	public SetInit getSetInit() {
		if (setinit == null) {
			if (!m_SASServer.startsWith("EG_POST_71:")) {
				RestSession session = Util.getCurrentSession().getRestSession();
				setinit = LicenseManager.getLicenseManager().getSetInit(session);
			}
		}
		return setinit;
	}
	
	ReadWriteLock RWLock;
	private int c_TaskIndex = 0;
	private static final String c_TaskKey = "Task";
	private static final String FTPREFERENCES_OPEN = "ftprefs/open";
	private static final String FTPFILEREFERENCES_OPEN = "ftpfilerefs/open";

}
