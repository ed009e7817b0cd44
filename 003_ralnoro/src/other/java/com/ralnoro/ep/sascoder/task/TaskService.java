/*
 * Keeps per-instance registries of task models built from CTM XML and routes each task request to
 * the matching TaskModel by a generated task key. A create call parses or loads the XML.
 * completeCreateCTM then assigns the next key, stores the XDocument and the model, and returns
 * claimcheck XML that carries the key. Later calls look the model and the raw XML up by that key:
 * changes take the write side of RWLock and queries take the read side. The first non-empty server
 * string is kept and decides how the SETINIT behind getCtmUtil is fetched.
 */
package com.ralnoro.ep.sascoder.task;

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

public class TaskService extends RemoteObject {

	private FTPReferenceService ftpReferenceService;
	/**
	 * Raw CTM documents keyed by GUID; the GUID is set equal to the task key in completeCreateCTM.
	 */
	private ConcurrentHashMap<String, XDocument> CTMMap;
	private ConcurrentHashMap<String, TaskModel> TaskModelCollection;
	private ConcurrentHashMap<String, String> TaskKeyToGUID;
	/**
	 * Maps an upper-cased output-data prefix to its current suffix counter.
	 */
	private HashMap<String, Integer> UniqueOutputSuffix;
	
	/**
	 * Pulls the ftpReferenceService bean from the Spring context held by SessionController;
	 * Spring's getBean throws if no such bean is defined.
	 */
	public TaskService() throws Exception {
		ApplicationContext ctxt = SessionController.getApplicationContext();
		ftpReferenceService = 
			(FTPReferenceService)ctxt.getBean("ftpReferenceService");
		CTMMap = new ConcurrentHashMap<String, XDocument>();
		TaskModelCollection = new ConcurrentHashMap<String, TaskModel>();
		TaskKeyToGUID = new ConcurrentHashMap<String, String>();
		UniqueOutputSuffix = new HashMap<String, Integer>();
		RWLock = new ReentrantReadWriteLock();
	}

	@Override
	public String getKey() {
		// Combines the class name with the IID inherited from RemoteObject, so each instance gets
		// a distinct key.
		return String.format("%s%s", this.getClass().getName(), this.IID);
	}

	/**
	 * Takes CTM text directly and passes null NLS resources. Hydration JSON is read from the first
	 * child (the CDATA) of Task/TemplateValues.
	 */
	public String createCTMFromRawXML(String rawXML, String sasVersionShort, String sasOS, String libraryTableName, String dataSourceParmName, String SASServer) throws Exception {
		try {
			RWLock.writeLock().lock();
			
			XDocument XCTM = new XDocument(rawXML);
			XElement XTask = XCTM.element("Task");
			String hydrationJSON = "";
			XElement XTemplateValues = XTask.element("TemplateValues");
			// Without TemplateValues, hydrationJSON stays empty, which makes completeCreateCTM add
			// the initial output data.
			if (XTemplateValues != null) {
				XElement XCData = XTemplateValues.firstChild();
				hydrationJSON = XCData.getValue();
			}
			return completeCreateCTM(XCTM, sasVersionShort, sasOS, hydrationJSON, libraryTableName, dataSourceParmName, SASServer, null);
		}
		finally {
			RWLock.writeLock().unlock();
		}
	}

	public String createCTM(String uri, String sasVersionShort, String sasOS, String hydrationJSON, String filePath, String libraryTableName, String dataSourceParmName, String SASServer) throws Exception {
		
		try {
			
			RWLock.writeLock().lock();
	
			// Get raw CTM
	
			XDocument XCTM = null;
	
			String uriPath = "";
			// Drops the first two characters of uri; a uri of two characters or fewer leaves
			// uriPath empty.
			if (uri != null && uri.length() > 2) {
				uriPath = uri.substring(2);
			}
			
			HashMap<String, String> resourceHash = null;
			
			// With a file path, the CTM comes from an FTP reference or from storage;
			// otherwise it is loaded from the application context.
			
			if (!filePath.isEmpty()) {
				
				// The session id follows "sasexec/sessions/" in the uri path
				String uuid = null;
				if (uriPath.startsWith("sasexec/sessions/")) {
					String uriPath2 = uriPath.substring(new String("sasexec/sessions/").length());
					if (uriPath2 != null && uriPath2.length() > 0) {
						// Example: uriPath "sasexec/sessions/abc/ftprefs/open/t.ctm" yields uuid
						// "abc".
						uuid = uriPath2.trim().split("/")[0];
					}
				}
	
				String uriDecoded = URLDecoder.decode(uri, "UTF-8");
				
				// The URI may arrive double-encoded
			    uriDecoded = URLDecoder.decode(uriDecoded, "UTF-8");
				
			    // The file path is decoded twice like the uri, so both can be compared in their
			    // decoded forms below.
			    String filePathDecoded = URLDecoder.decode(filePath, "UTF-8");
				
			    filePathDecoded = URLDecoder.decode(filePathDecoded, "UTF-8");
			    
				String xmlString = null;
				
				// An ftprefs uri passes the path as the second argument and an ftpfilerefs uri
				// passes it as the third. Both need a session uuid and a decoded uri that ends
				// with that exact pattern.
				if (uuid != null && uriDecoded.endsWith(uuid+"/ftprefs/open/"+filePathDecoded))
				{
			    	xmlString = ftpReferenceService.getFtpFileContent(uuid, filePathDecoded, null);
				}
				else if (uuid != null && uriDecoded.endsWith(uuid+"/ftpfilerefs/open/"+filePathDecoded))
				{
					xmlString = ftpReferenceService.getFtpFileContent(uuid, null, filePathDecoded);
				}
				else {
				
					// Otherwise reopen the task through the storage manager
					StorageManager sm = Util.getCurrentSession().StorageManager;
					// Any other file path must already exist in the current session's storage, or
					// creation fails.
					if (sm.exists(filePathDecoded)) {
						xmlString = sm.retrieveContent(null, filePathDecoded, sasOS);
					}
					else {
						throw new Exception("Invalid filePath in createCTM.");
					}
				}
				
				XCTM = new XDocument(xmlString);
			}
			else {
			
				SessionManager session = SessionManager.getSessionManager();
				
				String ctmPath = session.getContextPath();
				
				String XMLPath = session.buildPathFromContext(uriPath);
				
				// Canonical paths resolve "..", so a uri that points outside the context folder is
				// rejected before anything is loaded.
				if (!isWithinFolder(ctmPath, XMLPath)) {
					throw new Exception("Invalid uri in createCTM.");
				}
	
				XCTM = XDocument.load(XMLPath);
				
				// Load the translated resources
				String[] ctmFilename = uriPath.split("/");
				// Get just the filename without the .extension
				String filename = ctmFilename[ctmFilename.length-1].replace(".xml", "");
				
				String resourceFile = filename + "_nls.js";
				Locale locale = Util.getCurrentSession().DirectoryService.getLocale();
				// Example: locale en_US becomes "en_us" for the resource lookup.
				String strLocale = locale.toString().toLowerCase();
				
				// Only this branch builds translated resources; the file-path branch leaves
				// resourceHash null.
				resourceHash = NLSUtils.getResourceMap(ctmPath, strLocale, resourceFile, taskresources);
			
			}
			
			return completeCreateCTM(XCTM, sasVersionShort, sasOS, hydrationJSON, libraryTableName, dataSourceParmName, SASServer, resourceHash);
		}
		finally {
			RWLock.writeLock().unlock();
		}
	}

	private String completeCreateCTM(XDocument XCTM, String sasVersionShort, String sasOS, String hydrationJSON, String libraryTableName, String dataSourceParmName, String SASServer, HashMap<String, String> resourceHash) throws Exception {
		XElement XTask = XCTM.element("Task");

		// Keys run "Task0", "Task1", and so on per instance. Both callers hold the write lock, so
		// the counter never hands out the same index twice.
		String taskKey = c_TaskKey + Integer.toString(c_TaskIndex);
		c_TaskIndex++;
		
		// Later server strings do not replace a non-empty m_SASServer, though each TaskModel still
		// receives the server passed to its own call.
		if (m_SASServer.equals("")) {
			m_SASServer = SASServer;
		}
		
		TaskModel tm = new TaskModel(this, XTask, sasVersionShort, sasOS, hydrationJSON, libraryTableName, dataSourceParmName, SASServer, resourceHash);

		// The task key doubles as the GUID of the raw CTM XDocument
		String GUID = taskKey;
		// An existing document under the same GUID is kept rather than replaced.
		if (!CTMMap.containsKey(GUID)) {
			CTMMap.put(GUID, XCTM);
		}
		TaskModelCollection.put(taskKey, tm);
		TaskKeyToGUID.put(taskKey, GUID);

		// The claimcheck gets a TaskKey child so the client can address this task in later calls.
		XElement XClaimcheck = tm.CreateReturnClaimcheck("OnCreateCTM");
		XElement XTaskKey = new XElement("TaskKey", taskKey);
		XClaimcheck.add(XTaskKey);
		
		if (hydrationJSON.isEmpty()) {
			// Without hydration values, return the initial outputData 
			XElement XResolveOutputValues = tm.initializeOutputDataElements();
			if (XResolveOutputValues != null) {
				XClaimcheck.add(XResolveOutputValues);
			}
		}
		return XClaimcheck.toString();
	}

	/**
	 * taskKey must come from a create call. An unknown key makes getRawCTMFromTaskKey return null,
	 * and XCTM.element then throws before the containsKey check is reached.
	 */
	public String setParm(String taskKey, String name, String value, String protocolContext) throws JsonParseException, JsonMappingException, IOException {
		
		try {
		
			RWLock.writeLock().lock();
			
			XDocument XCTM = getRawCTMFromTaskKey(taskKey);
	
			XElement XTask = XCTM.element("Task");
			String returnValue = "";
			if (TaskModelCollection.containsKey(taskKey)) {
				TaskModel tm = TaskModelCollection.get(taskKey);
				returnValue = tm.setParm(XTask, name, value, protocolContext);
			}
			return returnValue;
		}
		finally {
			RWLock.writeLock().unlock();
		}
	}

	/**
	 * The read lock lets queries run in parallel. The key must be registered, because tm is used
	 * without a null check; the same holds for the other key-based methods below.
	 */
	public String getParmsList(String taskKey) throws JsonGenerationException, JsonMappingException, IOException {
		
		try {
			RWLock.readLock().lock();
			
			TaskModel tm = TaskModelCollection.get(taskKey);
			return tm.getParmsList();
		}
		finally {
			RWLock.readLock().unlock();
		}
	}

	public String getParmsListForVPP(String taskKey) throws JsonGenerationException, JsonMappingException, IOException {
		
		try {
			RWLock.readLock().lock();
			
			TaskModel tm = TaskModelCollection.get(taskKey);
			return tm.getParmsListForVPP();
		}
		finally {
			RWLock.readLock().unlock();
		}
	}
	
	/**
	 * Takes the write lock because the model's data source changes.
	 */
	public String setLibraryTable(String taskKey, String libraryTableName, String dataSourceParmName) {

		try {
			RWLock.writeLock().lock();
			
			TaskModel tm = TaskModelCollection.get(taskKey);
			return tm.setLibraryTable(libraryTableName, dataSourceParmName);
		}
		finally {
			RWLock.writeLock().unlock();
		}
	}

	/**
	 * jsonOfArray and protocolContext go to the model unchanged, under the write lock.
	 */
	public String setTableColumns(String taskKey, String jsonOfArray, String protocolContext) throws Exception {
		try {
			RWLock.writeLock().lock();
			
			TaskModel tm = TaskModelCollection.get(taskKey);
			return tm.setTableColumns(jsonOfArray, protocolContext);
		}
		finally {
			RWLock.writeLock().unlock();
		}
	}

	public String clearRoles(String taskKey) {
		try {
			RWLock.writeLock().lock();
			
			TaskModel tm = TaskModelCollection.get(taskKey);
			return tm.clearRoles();
		}
		finally {
			RWLock.writeLock().unlock();
		}
	}

	/**
	 * Passes the raw Task element and the current session's directory locale to the model.
	 */
	public String generateSASCode(String taskKey, String format, String protocolContext) {
		
		try {
			
			RWLock.readLock().lock();
			
			TaskModel tm = TaskModelCollection.get(taskKey);
			XDocument XCTM = getRawCTMFromTaskKey(taskKey);
			XElement XTask = XCTM.element("Task");
			return tm.generateSASCode(XTask, format, Util.getCurrentSession().DirectoryService.getLocale(), protocolContext);
		}
		finally {
			RWLock.readLock().unlock();
		}
	}

	public String canGenerateCode(String taskKey) {
		try {
			
			RWLock.readLock().lock();
			
			TaskModel tm = TaskModelCollection.get(taskKey);
			return tm.canGenerateCode();
		}
		finally {
			RWLock.readLock().unlock();
		}
	}

	public String getTaskInputs(String taskKey) {

		try {
		
			RWLock.readLock().lock();
			
			TaskModel tm = TaskModelCollection.get(taskKey);
			return tm.getTaskInputs();
		}
		finally {
			RWLock.readLock().unlock();
		}
	}

	public String getTaskOutputs(String taskKey) {

		try {
			
			RWLock.readLock().lock();
			
			TaskModel tm = TaskModelCollection.get(taskKey);
			return tm.getTaskOutputs();
		}
		finally {
			RWLock.readLock().unlock();
		}
	}

	/**
	 * Unlike generateSASCode, this passes the whole XDocument rather than its Task element.
	 */
	public String getModelAsCTK(String taskKey) throws Exception {
		
		try {
			RWLock.readLock().lock();
			
			XDocument XCTM = getRawCTMFromTaskKey(taskKey);
			TaskModel tm = TaskModelCollection.get(taskKey);
			return tm.getModelAsCTK(XCTM);
		}
		finally {
			RWLock.readLock().unlock();
		}
	}

	/**
	 * The first call for a prefix records 0 and returns it; later calls return the stored value.
	 * Prefixes are matched case-insensitively, so "out" and "OUT" share one counter.
	 */
	public int getOutputdataSuffix(String prefix) {

		String upperPrefix = prefix.toUpperCase();
		if (!UniqueOutputSuffix.containsKey(upperPrefix)) {
			UniqueOutputSuffix.put(upperPrefix, 0);
			return 0;
		}
		return UniqueOutputSuffix.get(upperPrefix).intValue();
	}

	/**
	 * Stores suffix + 1, and only for prefixes already seen by getOutputdataSuffix. Example:
	 * get("out") returns 0, set("out", 0) stores 1, and the next get returns 1.
	 */
	public void setOutputdataSuffix(String prefix, int suffix) {

		String upperPrefix = prefix.toUpperCase();
		if (UniqueOutputSuffix.containsKey(upperPrefix)) {
			UniqueOutputSuffix.put(upperPrefix, ++suffix);
		}
	}

	public String validateOutputDataElements(String taskKey, String server, String outputdataJSON) throws Exception {
		try {
			RWLock.readLock().lock();
			
			TaskModel tm = TaskModelCollection.get(taskKey);
			return tm.validateOutputDataElements(server, outputdataJSON);
		}
		finally 
		{
			RWLock.readLock().unlock();
		}
	}

	/**
	 * Because the GUID equals the task key, the key removes the CTMMap entry directly; an unknown
	 * key changes nothing.
	 */
	public void removeTask(String taskKey) {

		try {
			RWLock.writeLock().lock();
			
			if (CTMMap.containsKey(taskKey))
				CTMMap.remove(taskKey);

			if (TaskModelCollection.containsKey(taskKey))
				TaskModelCollection.remove(taskKey);

			if (TaskKeyToGUID.containsKey(taskKey))
				TaskKeyToGUID.remove(taskKey);
		}
		finally  {
			RWLock.writeLock().unlock();
		}
	}

	/**
	 * Filled lazily by getSetInit and reused after that.
	 */
	private SetInit setinit = null;

	private CTMUtil ctmUtil = null;

	private String m_SASServer = "";

	/**
	 * Folder handed to NLSUtils when it resolves a task's "_nls.js" resource file.
	 */
	public static String taskresources = "resources/js/webdms/nls/";
	
	ReadWriteLock RWLock;
	
	private int c_TaskIndex = 0;
	private static final String c_TaskKey = "Task"; 

	/**
	 * Path.startsWith compares whole name elements, so "/a/bc" does not count as inside "/a/b".
	 */
	private static boolean isWithinFolder(String basePath, String path) throws IOException {
		File base = new File(basePath).getCanonicalFile();
		File target = new File(path).getCanonicalFile();
		return target.toPath().startsWith(base.toPath());
	}

	/**
	 * Returns null for a key that was never created or has been removed.
	 */
	private XDocument getRawCTMFromTaskKey(String taskKey) {
		if (TaskKeyToGUID.containsKey(taskKey)) {
			String GUID = TaskKeyToGUID.get(taskKey);
			return CTMMap.get(GUID);
		}
		return null;
	}

	/**
	 * Returns a new CTMUtil on each call with its fetch flag off. isProductLicensed therefore
	 * answers false unless the caller sets the flag or the server has the EG_POST_71: prefix.
	 */
	public CTMUtil getCtmUtil() {
		SetInit setinit = getSetInit();

		return new CTMUtil(setinit, m_SASServer);
	}

	public SetInit getSetInit() {

		// The SETINIT is fetched once through LicenseManager for the current session. For
		// EG_POST_71: servers it is never fetched and this returns null; a null fetch result is
		// retried on the next call.
		if (setinit == null && !m_SASServer.startsWith("EG_POST_71:")) {
			RestSession session = Util.getCurrentSession().getRestSession();
			setinit = LicenseManager.getLicenseManager().getSetInit(session);
		}

		return setinit;
	}
}
