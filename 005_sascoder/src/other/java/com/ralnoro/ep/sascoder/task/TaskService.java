package com.ralnoro.ep.sascoder.task;

import com.ralnoro.ep.sascoder.persistence.storage.StorageManager;
import com.ralnoro.ep.sascoder.service.FTPReferenceService;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.Util;
import com.ralnoro.ep.sascoder.utilities.rmp.IEventCallback;
import com.ralnoro.ep.sascoder.utilities.rmp.RemoteObject;
import com.ralnoro.ep.sascoder.utilities.xml.XDocument;
import com.ralnoro.ep.sascoder.utilities.xml.XElement;
import com.ralnoro.ep.sascoder.web.SessionController;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.springframework.context.ApplicationContext;

/**
 * Concrete remote proxy class that provides access to the task services to the
 * client tier. This class is the contact point for all client-tier
 * communications to and from the server tier for the Task package.
 */  
public class TaskService extends RemoteObject
{
  // MT safety: any methods that could potentially modify state of the object
  // are protected by a write lock. Read-only methods use a read lock.
    // use ftp service
    private FTPReferenceService ftpReferenceService;
    // Stores the CTMs in memory, keyed by taskKey
    private ConcurrentHashMap<String, XDocument> CTMMap;

    // Stores each Task model by taskKey - See TaskModel class
    private ConcurrentHashMap<String, TaskModel> TaskModelCollection;

    // Maps a taskKey to the key of its CTM in CTMMap, used by getRawCTMFromTaskKey()
    private ConcurrentHashMap<String, String> TaskKeyToGUID;

    // MT Safe
    ReadWriteLock RWLock;


  /**
   * TaskService constructor
   * @param callback   IEventCallback object - returned by RemoteObject.proxy method
   */
  public TaskService(IEventCallback callback) throws Exception
  {
    super(callback);

    /* Get the context that this service belongs to */
    ApplicationContext ctxt = SessionController.getApplicationContext();
    /* use it to set up services */
    ftpReferenceService = (FTPReferenceService) ctxt.getBean("ftpReferenceService");
    // Three maps keyed by taskKey; each task's XML, model and key link are stored together in
    // completeCreateCTM under the write lock.
    CTMMap = new ConcurrentHashMap<String, XDocument>();
    TaskModelCollection = new ConcurrentHashMap<String, TaskModel>();
    TaskKeyToGUID = new ConcurrentHashMap<String, String>();

    RWLock = new ReentrantReadWriteLock();
      
  }

  /**
   * Gets a unique key associated with an instance of this class.
   * The key is the full class name followed by the IID.
   *
   * @return The unique key associated with this class.
   * @see com.ralnoro.ep.sascoder.utilities.rmp.RemoteObject#getKey()
   */
  @Override
  public String getKey()
  {
    // Class name and IID are concatenated directly, e.g. "com.ralnoro.ep.sascoder.task.TaskService"
    // followed by the IID.
    return String.format("%s%s", this.getClass().getName(), IID);
  }
  
  public String createCTMFromRawXML(String rawXML, String sasVersionShort, String sasOS, String libraryTableName, String dataSourceParmName) throws Exception 
  {
    try 
    {
      // The lock is taken inside the try, so if lock() itself failed the finally would call
      // unlock() on an unheld lock.
      RWLock.writeLock().lock();

      XDocument XCTM = new XDocument(rawXML);
      XElement XTask = XCTM.element("Task");
      String hydrationJSON = "";
      XElement XTemplateValues = XTask.element("TemplateValues");
      if (XTemplateValues != null)
      {
        // The template values are read from the first child of TemplateValues; without that
        // element the hydration JSON stays empty.
        XElement XCData = XTemplateValues.firstChild();
        hydrationJSON = XCData.getValue();
      }

     return completeCreateCTM(XCTM, sasVersionShort, sasOS, hydrationJSON, libraryTableName, dataSourceParmName);
    }
    finally 
    {
      RWLock.writeLock().unlock();
    }
  }
  
  /**
   * Load Task by uri & filepath
   * @param uri
   * @param filePath (blank if it's a workspace server CTM)
   * @param hydrationJSON
   * @param libraryTableName
   * @param dataSourceParmName
   * @param sasVersionShort
   * @param sasOS
   * @return taskKey
   */
  public String createCTM(String uri, String sasVersionShort, String sasOS, String hydrationJSON, String filePath, String libraryTableName, String dataSourceParmName) throws Exception 
  {
    try 
    {
      RWLock.writeLock().lock();

      XDocument XCTM = null;
      String uriPath = "";
      // The first two characters of the uri are dropped; a uri of two characters or fewer leaves
      // uriPath empty.
      if (uri != null && uri.length() > 2)
      {
        uriPath = uri.substring(2);
      }
      
      if (!filePath.isEmpty()) {
        // Now check to see if this is a SAS or FTP file.
        // We need to check because we will use the ftpReferenceService to retrieve the
        // file contents if this is an FTP file, otherwise we will use StorageManager.
        String uuid = null;
        // Session uris carry the uuid as the first segment after "sasexec/sessions/", e.g.
        // "sasexec/sessions/abc/ftprefs/open/x.ctm" gives "abc".
        if (uriPath.startsWith("sasexec/sessions/")) {
          String uriPath2 = uriPath.substring(new String("sasexec/sessions/").length());
          if (uriPath2 != null && uriPath2.length() > 0) {
            uuid = uriPath2.trim().split("/")[0];
          }
        }
        // Decoding is done twice so a uri encoded twice still matches the plain filePath suffix
        // check below.
        String uriDecoded = URLDecoder.decode(uri, "UTF-8");
        uriDecoded = URLDecoder.decode(uriDecoded, "UTF-8");
        String xmlString = null;
        // Only an uri ending in "<uuid>/ftprefs/open/<filePath>" is read through the FTP service;
        // every other path must already exist in session storage.
        if (uuid != null && uriDecoded.endsWith(uuid+"/ftprefs/open/"+filePath)) {
            xmlString = ftpReferenceService.getFtpFileContent(uuid, filePath);
        }
        else {
          StorageManager sm = Util.getCurrentSession().StorageManager;
          if (sm.exists(filePath)) {
            xmlString = sm.retrieve(filePath);
          }
          else {
            throw new Exception("Invalid filePath in createCTM.");
          }
        }
        XCTM = new XDocument(xmlString);
      }
      else {
        SessionManager session = SessionManager.getSessionManager();
        int length = session.getContextPath().length();
        // The last character of the context path is dropped before the uri path is appended to it.
        String ctmPath = session.getContextPath().substring(0, length - 1);
        String basePath = ctmPath;
        ctmPath = ctmPath + uriPath;
        // Canonical paths are compared so ".." segments in the uri cannot load a file outside the
        // context path.
        if (!isInsideFolder(new File(basePath), new File(ctmPath))) {
          throw new Exception("Invalid uri in createCTM.");
        }
        XCTM = XDocument.load(ctmPath);
      }

     return completeCreateCTM(XCTM, sasVersionShort, sasOS, hydrationJSON, libraryTableName, dataSourceParmName);
    }
    finally 
    {
      RWLock.writeLock().unlock();
    }

  }

 
  private String completeCreateCTM(XDocument XCTM, String sasVersionShort, String sasOS, String hydrationJSON, String libraryTableName, String dataSourceParmName) throws JsonParseException, JsonMappingException, IOException 
  {
    XElement XTask = XCTM.element("Task");

    String GUID = XTask.element("Registration").element("GUID").getValue();
    // Keys run "Task0", "Task1", ... per service instance; the counter is only advanced under the
    // write lock held by both create methods.
    String taskKey = TaskService.c_TaskKey + Integer.toString(c_TaskIndex);
    c_TaskIndex++;

    // Now load up the CTM model
    TaskModel tm = new TaskModel(XTask, sasVersionShort, sasOS, hydrationJSON, libraryTableName, dataSourceParmName);

    // The CTM is stored per task instance, keyed by the taskKey
    GUID = taskKey;

    // look up this Task
    if (!CTMMap.containsKey(GUID)) 
    {
      // don't have this task yet - store it
      CTMMap.put(GUID, XCTM);
    }

    // store it by the taskKey - which will be returned to the user
    TaskModelCollection.put(taskKey, tm);
    TaskKeyToGUID.put(taskKey, GUID);

    return taskKey;
  }
   
  
  public String setParm(String taskKey, String name, String value) throws JsonParseException, JsonMappingException, IOException
  {
    // Set the parameter value.
    // This method looks up the underlying Task CTM by using the taskKey.
      
    // MT safety: Need to protect against more than one UI thread changing the
    // state of this class at the same time. Acquiring the write lock prevents
    // more than one thread from writing to this structure concurrently.
    try 
    {
      RWLock.writeLock().lock();

      // Returns null for an unknown taskKey, in which case the element call on the next line
      // throws.
      XDocument XCTM = getRawCTMFromTaskKey(taskKey);
      XElement XTask = XCTM.element("Task");

      String returnValue = "";
      if (TaskModelCollection.containsKey(taskKey))
      {
          // get the TaskModel for this taskkey and let it handle the actual parameter setting
          TaskModel tm = TaskModelCollection.get(taskKey);
          // Parameter changes may write into the shared XTask, which is why this method holds the
          // write lock.
          returnValue = tm.setParm(XTask, name, value);
      }

      return returnValue;
    }
    finally 
    {
      RWLock.writeLock().unlock();
    }

  }

  /**
   * Return the parameters in a JSON structure
   * 
   * @param taskKey
   * @return - all params for this Task as a JSON string
   */
  public String getParmsList(String taskKey) 
  {
      try 
      {
        RWLock.readLock().lock();

        // An unknown taskKey gives a null model and a NullPointerException here; the same holds in
        // the other lookup methods below.
        TaskModel tm = TaskModelCollection.get(taskKey);
        return tm.getParmsList();
      }
      finally { RWLock.readLock().unlock();}
  }
      
  /**
   * Method to set the library/table name for the Task model.
   *
   * @param taskKey
   * @param libraryTableName - string containing the library/table name
   * @param dataSourceParmName
   */
  public String setLibraryTable(String taskKey, String libraryTableName, String dataSourceParmName)
  {
    try 
    {
      RWLock.writeLock().lock();
      TaskModel tm = TaskModelCollection.get(taskKey);
      return tm.setLibraryTable(libraryTableName, dataSourceParmName);
    }
    finally { RWLock.writeLock().unlock();}
  }
  /**
   * Clears the roles of the task instance
   * @param taskKey
   * @return
   */
  public String clearRoles(String taskKey)
  {
      try {
          RWLock.writeLock().lock();
          TaskModel tm = TaskModelCollection.get(taskKey);
          return tm.clearRoles();
      } finally { RWLock.writeLock().unlock();}
  }

  //method to generate SAS code for this TaskModel instance
  public String generateSASCode(String taskKey, String format)
  {
     try {
          // Code generation only reads the model and XML, so concurrent readers are allowed.
          RWLock.readLock().lock();
          TaskModel tm = TaskModelCollection.get(taskKey);
          XDocument XCTM = getRawCTMFromTaskKey(taskKey);
          XElement XTask = XCTM.element("Task");
          String currentLocale = Util.getCurrentSession().DirectoryService.getLocale();

          return tm.generateSASCode(XTask, format, currentLocale);
     } 
     finally{ RWLock.readLock().unlock();}
  }

  /**
   * Checks whether code can be generated for this task instance.
   */
  public String canGenerateCode(String taskKey)
  {
    try 
    {
      RWLock.readLock().lock();
      TaskModel tm = TaskModelCollection.get(taskKey);
      return tm.canGenerateCode();
    }
    finally { RWLock.readLock().unlock();}
 }

  /**
   * get the task inputs as a JSON structure
   * @param taskKey
   * @return
   */
  public String getTaskInputs(String taskKey)
  {
    try 
    {
      RWLock.readLock().lock();
      TaskModel tm = TaskModelCollection.get(taskKey);
      return tm.getTaskInputs();
    }
    finally { RWLock.readLock().unlock();}
  }


  /**
   * get the task outputs as a JSON structure
   * @param taskKey
   * @return
   */
  public String getTaskOutputs(String taskKey)
  {
    try 
    {
      RWLock.readLock().lock();
      TaskModel tmPathFromTaskKey = TaskModelCollection.get(taskKey);
      return tmPathFromTaskKey.getTaskOutputs();
    }
    finally { RWLock.readLock().unlock();}
  }

  /**
   * Returns the model of the requested task as a CTK
   * @param taskKey
   * @return
   */
  public String getModelAsCTK(String taskKey) throws Exception
  {
    try 
    {
      RWLock.readLock().lock();

      XDocument XCTM = getRawCTMFromTaskKey(taskKey);
      TaskModel tm = TaskModelCollection.get(taskKey);
      return tm.getModelAsCTK(XCTM);
    }
    finally { RWLock.readLock().unlock();}
  }

  private int c_TaskIndex = 0;
  private static final String c_TaskKey = "Task";

  private static boolean isInsideFolder(File base, File target) throws IOException
  {
    String basePath = base.getCanonicalPath();
    String targetPath = target.getCanonicalPath();
    // A trailing separator keeps a sibling such as "/base2" from matching the prefix "/base".
    if (!basePath.endsWith(File.separator))
    {
      basePath = basePath + File.separator;
    }
    return targetPath.startsWith(basePath);
  }

  /**
   * Get the raw XML from the CTM referenced by taskKey
   * @param taskKey unique ID associated with every Task
   * @return the underlying XML for this Task
   */
  private XDocument getRawCTMFromTaskKey(String taskKey)
  {
    // Returns null when the task was never created by this service instance.
    if (TaskKeyToGUID.containsKey(taskKey))
    {
      // use the stored key to look up the original XML
      String GUID = TaskKeyToGUID.get(taskKey);
      return CTMMap.get(GUID);
    }
    return null;
  }
  
}
