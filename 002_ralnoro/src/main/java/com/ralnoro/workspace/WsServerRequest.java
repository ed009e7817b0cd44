package com.ralnoro.workspace;

import java.beans.PropertyChangeEvent;
import com.ralnoro.editor.LogListHolder;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Job;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;

import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 *  This class is the base class for objects that process batch requests.  Subclasses of this class should define additional
 *  properties needed to specify the behavior of the object.
 *  The class can be used in its default configuration after it has been instantiated and and properties like the <i>WsAppServer</i>
 *  have been specified.  It also acts as a base class for classes that process specific requests.  In those cases
 *  additional properties are supported and the class has additional specialized behavior.
 *
 */
public class WsServerRequest
{
  // Resource bundle for exceptions.
  private static WAdminResource bundle = WAdminResource.getBundle(WsServerRequest.class);


  // Default keys for stored values.
  /**
   * The key used to store the application server status on the object with the corresponding
   * getPropertyInt and setPropertyInt methods.
   */
  public static final String APPSERVERSTATUS = "status";
  /**
   * The key used to store the job starting time on the object with the corresponding
   * getPropertyDate and setPropertyDate methods.
   */
  public static final String STARTTIME = "starttime";
  /**
   * The key used to store the job ending time on the object with the corresponding
   * getPropertyDate and setPropertyDate methods.
   */
  public static final String ENDTIME = "endtime";
  /**
   * The key used to store the status of the job on the object with the corresponding
   * getPropertyString and setPropertyString methods.  This key will always have one of
   * the values for a job or batch submission status.
   */
  public static final String JOBSTATUS = "jobstatus";
  /**
   * The key used to store the name of the job on the object with the corresponding
   * getPropertyString and setPropertyString methods.
   */
  public static final String JOBNAME = "jobname";
  /**
   * The key used to store the name of the application server on the object with the corresponding
   * getPropertyString and setPropertyString methods.
   */
  public static final String WSAPPSERVER = "wsappserver";
  /**
   * The key used to store the FQID of the job metadata object on the object with the corresponding
   * getPropertyString and setPropertyString methods.
   */
  public static final String METADATAFQID = "metadatafqid";

  /**
   * String describing the "killed" job status, returned in the getPropertyString("jobstatus") return value.
   */
  public static final String JOBKILLED = bundle.getString("WsServerRequest.PropertyKilled.txt");
  /**
   * String describing the "terminated" job status, returned in the getPropertyString("jobstatus") return value.
   * This status is returned when a job is terminated.
   */
  public static final String JOBTERMINATED = bundle.getString("WsServerRequest.PropertyTerminated.txt");;
  /**
   * String describing the "running" job status, returned in the getPropertyString("jobstatus") return value.
   * This status is returned string when the job is running.
   */
  public static final String JOBRUNNING = bundle.getString("WsServerRequest.PropertyRunning.txt");
  /**
   * String describing the "ended in error" job status, returned in the getPropertyString("jobstatus") return value.
   * This status is returned when a job ends in an error.
   */
  public static final String JOBERRORED = bundle.getString("WsServerRequest.PropertyEndedWithErrors.txt");
  /**
   * String describing the "ended successfully" job status, returned in the getPropertyString("jobstatus") return value.
   * This status is returned when a job has ended successfully.
   */
  public static final String JOBSUCCESSFUL = bundle.getString("WsServerRequest.PropertyEndedSuccessfully.txt");
  /**
   * String describing the "ended with warnings" job status, returned in the getPropertyString("jobstatus") return value.
   */
  public static final String JOBWARNING = bundle.getString("WsServerRequest.PropertyEndedWithWarning.txt");
  /**
   * String describing the "aborted" job status, returned in the getPropertyString("jobstatus") return value.
   * This status is returned when the job was aborted.
   */
  public static final String JOBABORTED = bundle.getString("WsServerRequest.PropertyEndedWithAbort.txt");
  /**
   * String describing the "cancelled" job status, returned in the getPropertyString("jobstatus") return value.
   * This status is set when the submit could not be started.
   */
  public static final String JOBCANCELLED = bundle.getString("WsServerRequest.PropertyEndedWithCancel.txt");

  /**
   * String describing the "disposed" loggable event during cleanup for this server object.
   */
  public static final String DISPOSED = bundle.getString("WsServerRequest.Disposed.txt");

  /**
   * String describing the "cancel in progress" during the cancellation of a submit.
   */
  public static final String JOBCANCELINPROGRESS = bundle.getString("WsServerRequest.PropertyCancelInProgress.txt");

  /**
   * The key of the default application server ID in the workspace file properties.
   */
  public static final String DEFAULT_SERVER_ID = "AppServer.Default";

  // This Date is returned when no date value is stored
  public static final Date MISSING_DATE =  new Date(Long.MAX_VALUE);

  protected Workspace m_workspace;
  protected WsAppServer m_WsAppServer;
  protected CMetadata m_oMetadata;	// The job metadata object that stores the run properties
  protected String m_sExceptionMessage;
  protected String m_sSASCode;
  protected LogListHolder m_hldrLog;
  protected LogListHolder m_hldrOutput;
  protected String m_execDesc;  // The current folder description used when submitting code
  protected String m_execTitle; // The current folder title used when submitting code

  private String m_sSubmitType; //SubmitType: string that specifies the type of submit
  private List  m_lEventListeners;
  protected Vector m_propChangeListeners;
  protected Properties m_properties;
  protected cRunCode m_runCode;
  protected DateFormat m_dateFormatter;
  protected WsAppServerEventListener m_lWsAppServerEventListener;	// Listener for submitting events

  // User IDs and passwords keyed by application server ID
  private HashMap m_WsAppServerCredentials = new HashMap();

  /**
   * Set to true to look for error lines in the log.  An error line is any line that begins
   * with "ERROR: "
   */
  protected boolean m_searchLogForError = false;


// Constructors
  /**
   *  This method creates a <code>WsServerRequest</code> object.
   *  @param oMetadata A metadata object of the type Job.  This object is not required and can be null.
   */
  public WsServerRequest(CMetadata oMetadata)
  {
    m_oMetadata = oMetadata;
    m_properties = new Properties();
    m_propChangeListeners = new Vector();
    m_lEventListeners = new ArrayList();
    m_dateFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
    try
    {
      // The FQID is stored so getMetadata can rebuild the Job object later from the properties
      // alone.
      if (oMetadata != null)
       setPropertyString(METADATAFQID,  oMetadata.getFQID());
    }
    catch (RemoteException ex)
    {
      Workspace.handleRemoteException(ex);
    }
    // The status starts as an empty string rather than absent, so reads of JOBSTATUS never fall
    // back to a default before the first submit.
    setPropertyString(JOBSTATUS, "");
  }

  /**
   *  This method creates a <code>WsServerRequest</code> object.
   *  @param oMetadata A metadata object of the type Job.  This object is not required and can be null.
   *  @param searchLogForError Set to true to look for error lines in the log.  An error line is any line that begins
   *  with "ERROR: "
   */
  public WsServerRequest(CMetadata oMetadata, boolean searchLogForError)
  {
    this(oMetadata);
    m_searchLogForError = searchLogForError;
  }

  /**
   *  This method sets the WsAppServer to be used by the object.
   *  @param newWsAppServer The WsAppServer to use when conecting to the application server.
   */
  public void setWsAppServer(WsAppServer newWsAppServer)
  {
    // The workspace is looked up on every call, so m_workspace stays null until a server has been
    // set.
    m_workspace = Workspace.getWorkspace();

    // The listener is detached from the old server before it is replaced, so events from the old
    // server no longer reach this object's listeners. The old server is not closed or disposed
    // here.
    if (m_WsAppServer != null && m_lWsAppServerEventListener != null)
    {
      m_WsAppServer.removeWsAppServerEventListener(m_lWsAppServerEventListener);
      m_lWsAppServerEventListener = null;
    }

    m_WsAppServer = newWsAppServer;
  }

  /**
   * This method retrieves the default WsAppServer's ID (contained in the workspace file properties.)
   * @return The default application server's ID.
   */
  public String getDefaultWsAppServerId()
  {
    WorkspaceFile ws = Workspace.getWorkspace().getWorkspaceFile();
    return  ws.getPropertyString(DEFAULT_SERVER_ID);
  }

/**
 * This method retrieves the name of the object's WsAppServer.
 * @return  The application server name, or null if no application server is set.
 * @exception MdException  Thrown when application server name cannot be determined.
 * @exception RemoteException  Thrown upon communication failure.
 */
  public String getWsAppServerName() throws com.ralnoro.metadata.remote.MdException, RemoteException
  {
    if(m_WsAppServer != null)
        return m_WsAppServer.getServerName();

    return null;
  }

  public static String getDefaultWsAppServerName() throws MdException, RemoteException
  {
    WorkspaceFile ws = Workspace.getWorkspace().getWorkspaceFile();
    String WsAppServerID = ws.getPropertyString(DEFAULT_SERVER_ID);
    String serverName = null;

    // An unset or empty default ID gives a localized placeholder title instead of null. The call
    // also writes "" back to the workspace file, so a null ID is stored as blank.
    if (WsAppServerID != null && WsAppServerID.length() > 0) {
      List lAttrs = new ArrayList();
      lAttrs.add("Name");
      List lValues = Workspace.getMdFactory().getOMIUtil().getMetadataSimple(
                     "ServerContext", WsAppServerID, lAttrs);
      // The first value returned corresponds to the single "Name" attribute requested.
      serverName = (String)lValues.get(0);

      return serverName;
    } else {
		//  Ensure the default server ID is blank in the workspace file properties.
      ws.setPropertyString(DEFAULT_SERVER_ID, "");
      return bundle.getString("WsServerRequest.NoWsAppServerTitle.txt");
    }
  }

  public void setWsAppServerUserID(String userid, String WsAppServerID)
  {
    // User IDs and passwords share one map, so each key carries a prefix to keep the two kinds
    // apart for the same server ID.
    String key = "AppServerUser." + WsAppServerID;
    m_WsAppServerCredentials.put(key, userid);
  }

  public void setSubmitType(String sSubmitType)
  {
    m_sSubmitType = sSubmitType;
  }

  public String getSubmitType()
  {
    return m_sSubmitType;
  }

  public void setWsAppServerPassword(String password, String WsAppServerPW)
  {
    String key = "AppServerPassword." + WsAppServerPW;
    m_WsAppServerCredentials.put(key, password);
  }

  public String getWsAppServerUserID(String WsAppServerID)
  {
    String key = "AppServerUser." + WsAppServerID;
    return (String) m_WsAppServerCredentials.get(key);
  }

  public String getWsAppServerPassword(String WsAppServerPW)
  {
    String key = "AppServerPassword." + WsAppServerPW;
    return (String) m_WsAppServerCredentials.get(key);
  }

  public WsAppServer getWsAppServer()
  {
    return m_WsAppServer;
  }

  public void killWsAppServer()
  {
    if (m_WsAppServer != null)
    {
      // A server that has already been killed is not killed a second time.
      if (m_WsAppServer.isKilled() == false)
        m_WsAppServer.kill();
    }
  }

  /**
   * Order matters here: the DISPOSED change is fired while listeners are still attached, then the
   * server is detached and disposed, and only then are the listener lists emptied.
   */
  public void termWsServerRequest()
  {
    // Tell dependent classes that the object is being disposed
    firePropertyChange(DISPOSED, null, DISPOSED);

    if (m_WsAppServer != null)
    {
      if (m_lWsAppServerEventListener != null) {
        m_WsAppServer.removeWsAppServerEventListener(m_lWsAppServerEventListener);
        m_lWsAppServerEventListener = null;
      }

      m_WsAppServer.dispose();
      m_WsAppServer = null;
    }

    // Walk backwards since each listener is removed from the list being walked
    for (int iClient = m_lEventListeners.size() - 1; iClient >= 0; iClient--)
    {
      WsAppServerEventListener client = (WsAppServerEventListener)m_lEventListeners.get(iClient);
      removecWsAppServerEventListener(client);
    }

    for (int iClient = m_propChangeListeners.size() - 1; iClient >= 0; iClient--)
    {
      PropertyChangeListener client = (PropertyChangeListener)m_propChangeListeners.get(iClient);
      removePropertyChangeListener(client);
    }
  }

/**
 * This method returns the result message from a batch server request.  The value can be used in conjunction with
 * the <i>getPropertyInt()</i> method to display a meaningful message to the user.
 */
  public String getMessage()
  {
    if (m_sExceptionMessage != null)
      return m_sExceptionMessage;
    else
      return null;
  }

  public void setPropertyString(String strKeyName, String strValue)
  {
    m_properties.setProperty(strKeyName, strValue);
    firePropertyChange(strKeyName, null, strValue);
  }

  public String getPropertyString(String strKeyName)
  {
    // Any missing key reads as an empty string, never null, so callers cannot tell an unset key
    // from one set to "".
    try
    {
      String strValue = m_properties.getProperty(strKeyName);
          if(strValue != null)
            return strValue;
    }
    catch (Exception e)
    {
      Workspace.getDefaultLogger().error("", e);
    }

    return "";
  }

  public String getPropertyString(String sKey, String sDefault)
  {
    String sValue = m_properties.getProperty(sKey);
    if (sValue == null)
    {
      // Reading a missing key stores the default and fires a property change, so a getter can
      // notify listeners.
      setPropertyString(sKey, sDefault);
      sValue = sDefault;
    }
    return sValue;
  }

  public int getPropertyInt(String sKey)
  {
    String sValue = m_properties.getProperty(sKey);
    if (sValue != null && sValue.length() != 0)
      return Integer.parseInt(sValue);

    // A missing or empty key does not return zero: it falls back to the application server status,
    // storing -999 under that key if no status has been set yet. A stored value that is not a
    // number throws NumberFormatException.
    return getPropertyInt(APPSERVERSTATUS, -999);
  }
  public int getPropertyInt(String sKey, int iDefault)
  {
    String sValue = m_properties.getProperty(sKey);
    if (sValue == null || sValue.length() == 0)
    {
      // A missing or empty value is written back as the default, so it fires a property change and
      // later reads see the stored default.
      setPropertyInt(sKey, iDefault);
      return iDefault;
    }
    return Integer.parseInt(sValue);
  }

  public void setPropertyInt(String sKey, int iValue)
  {
    m_properties.setProperty(sKey, Integer.toString(iValue));
    firePropertyChange(sKey, null, new Integer(iValue));
  }

/**
 * This method retrieves the value for the supplied key from the object's Properties table.  If the key
 * is invalid the default date is returned.
 * @param sKey  The string key value to retreive the value for.
 */
  public Date getPropertyDate(String sKey)
  {
    // Dates are stored as text in the "yyyy/MM/dd HH:mm:ss.SSS" form, for example 2000/01/31
    // 13:05:09.250. A missing, empty or unparsable value gives MISSING_DATE, whose time is
    // Long.MAX_VALUE, so it sorts after any real date.
    String sValue = m_properties.getProperty(sKey);
    if (sValue != null && sValue.length() != 0)
    {
      try
      {
        return m_dateFormatter.parse(sValue);
      }
      catch (ParseException pe)
      {
        return MISSING_DATE;
      }
    }
    return MISSING_DATE;
  }

/**
 * This method retrieves the value for the supplied key from the object's Properties table.  If the key
 * is not found the supplied default value Date is used instead and stored in the Properties table.
 * @param sKey  The string key value to retreive the value for.
 * @param dDefault  The date value to use if the value is not found.
 *
 */
  public Date getPropertyDate(String sKey, Date dDefault)
  {
    String sValue = m_properties.getProperty(sKey);
    if (sValue == null || sValue.length() == 0)
    {
      setPropertyDate(sKey, dDefault);
      return dDefault;
    }
    else
    {
      try
      {
        return m_dateFormatter.parse(sValue);
      }
      catch (ParseException pe)
      {
        // An unparsable stored value is replaced by the default, so the next read parses cleanly.
        setPropertyDate(sKey, dDefault);
        return dDefault;
      }
    }
  }

/**
 * This method sets the supplied value for thesupplied key in the object's Properties table.
 * @param sKey  The string key value to store the value.
 * @param dValue  The date value to store.
 */
  public void setPropertyDate(String sKey, Date dValue)
  {
    // The text form keeps only millisecond precision in the formatter's time zone, so a date read
    // back equals the one stored only to the millisecond.
    String sDate = m_dateFormatter.format(dValue);
    m_properties.setProperty(sKey, sDate);
    firePropertyChange(sKey, null, sDate);
  }

/**
 * This method removes the value for the supplied key from the object's Properties table.
 * @param sKey  The string key value to remove.
 */
  public void removeProperty(String sKey)
  {
    // No property change is fired here, unlike the setters, so listeners are not told that a key
    // was removed.
    m_properties.remove(sKey);
  }

  /**
   * This method returns the name of the metadata object, or null if there is none.
   */
  public String getMetadataName()
  {
    try
    {
      return m_oMetadata == null ? null : m_oMetadata.getName();
    }
    catch(RemoteException ex) { Workspace.handleRemoteException(ex); }

    return null;
  }

  /**
   * This method returns the FQID of the metadata object, or null if there is none.
   */
  public String getMetadataFQID()
  {
    try
    {
      return m_oMetadata == null ? null : m_oMetadata.getFQID();
    }
    catch(RemoteException ex) { Workspace.handleRemoteException(ex); }

    return null;
  }

/**
 * This method creates a metadata Job object for the supplied FQID.
 * @param oMetadataFQID  FQID of the metadata object to retrieve.
 */
  public void createJobObject(String oMetadataFQID)
  {
    try
    {
      MdFactory factory = Workspace.getWorkspace().getMdObjectFactory();
      // A fresh store is created on every call. Only objects that are Job instances replace
      // m_oMetadata; any other type leaves the field as it was.
      MdObjectStore m_store = factory.createObjectStore(null, "WsServerRequest Store");
      m_store.setIsObjectCopiedFromParentOnCreation(false);
      CMetadata oMetadata = m_store.getObject(oMetadataFQID);

      if (oMetadata instanceof Job)
      {
        m_oMetadata = factory.createComplexMetadataObject(m_store, oMetadata);
      }
    }
    catch (RemoteException ex)
    {
      Workspace.handleRemoteException(ex);
    }
  }

/**
 * This method retrieves the CMetadata object for the retrieved program.
 */
  public CMetadata getMetadata()
  {
    // The Job object is built lazily from the stored FQID. If that lookup fails or the object is
    // not a Job, the result stays null and the lookup runs again on the next call.
    if (m_oMetadata == null)
    {
      createJobObject(getPropertyString(METADATAFQID));
    }

    return m_oMetadata;
  }

/**
 * This method retrieves the LogListHolder object containing the log records after
 * the last server connection.
 * @exception WsAppServerFailException Thrown when an error occurs while fetching the log text.
 *
 */
  public LogListHolder getLogText() throws WsAppServerFailException
  {
    // These calls require a server to be set; with no server they throw NullPointerException.
    return m_WsAppServer.getLog();
  }
/**
 * This method retrieves the LogListHolder object containing the output records after
 * the last server connection.
 * @exception WsAppServerFailException Thrown when an error occurs while fetching the output text.
 */
  public LogListHolder getOutputText() throws WsAppServerFailException
  {
    return m_WsAppServer.getOutput();
  }

/**
 * This method retrieves the WsAppServer object for the object's job, creating the
 * default application server if none is set.
 * <p></p>
 * This method is intended for advanced use cases.  The caller must be carefull and
 * only obtain the m_WsAppServer object prior to submitting a job or after the
 * callback for the WsAppServerEvent.CONNECTIONCLOSED event.  Any other time will
 * lead to unpredictable behavior for the WsAppServerEvent object.
 * @return the application server object
 */
  public WsAppServer getAppServer()
  {
    if(m_WsAppServer == null)
    {
      m_WsAppServer = WsAppServer.createDefaultAppServer();
    }

    return m_WsAppServer;
  }

  /**
   * This method starts submitting the code for the properties in the object.
   *
   */
  public void startCodeSubmit()
  {
    // This creates the default server when none is set. The return is kept for the case where the
    // factory itself yields null.
    getAppServer();
    if (m_WsAppServer == null)
      return;

    try {
      // The server name is recorded before open, so it is stored even if open then fails and the
      // status becomes cancelled.
      setPropertyString(WSAPPSERVER, getWsAppServerName());
      m_WsAppServer.open();
      setPropertyDate(STARTTIME, new java.util.Date());
      // The end time from an earlier run is cleared, so a running job shows no end time until
      // cEndCodeSubmit sets a new one.
      removeProperty(ENDTIME);
      setPropertyString(JOBSTATUS,  JOBRUNNING);
      if(m_oMetadata != null)
        setPropertyString(JOBNAME,  m_oMetadata.getName());

      m_runCode = new cRunCode();
      if(m_oMetadata != null)
        m_runCode.setName("SubmitThread:" + m_oMetadata.getName());

      // The listener is attached only once per server; setWsAppServer and refreshWsAppServer clear
      // it so a new server gets its own listener.
      if (m_lWsAppServerEventListener == null)
      {
        // Listen for submitting events and pass them on to this object's listeners
        m_lWsAppServerEventListener = new cWsAppServerEventListener();
        m_WsAppServer.addWsAppServerEventListener(m_lWsAppServerEventListener);
      }

      // The submit runs on a separate thread. Its result is posted back to the Swing event thread
      // through invokeLater.
      m_runCode.start();
    }
    catch (com.ralnoro.metadata.remote.MdException ex)
    {
      setPropertyString(JOBSTATUS, JOBCANCELLED);
      MessageUtil.displayMetadataExceptionMessage(ex, "Reading");
    }
    catch (RemoteException re)
    {
      // A RemoteException cancels the submit and closes the server, since the submit thread was
      // not started.
      setPropertyString(JOBSTATUS, JOBCANCELLED);
      m_WsAppServer.close();
      Workspace.handleRemoteException(re);
    }
    catch (WsAppServerFailException ex)
    {
      setPropertyString(JOBSTATUS, JOBCANCELLED);
      MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * This method sets the SAS program code that submitted code will run.
   * @param sascode Contains the SAS code to run.
   */
  public void setCodeToSubmit(String sascode)
  {
    m_sSASCode = sascode;
  }

/**
 * This method closes the current WsAppServer and points it at the default
 * application server ID, if one is set.
 */
  public WsAppServer refreshWsAppServer()
  {
    if (m_WsAppServer != null)
    {
      if (m_lWsAppServerEventListener != null) {
        m_WsAppServer.removeWsAppServerEventListener(m_lWsAppServerEventListener);
        m_lWsAppServerEventListener = null;
      }

      m_WsAppServer.close();
    }

    // The server is closed but kept, then pointed at the default ID. If no default is set, it
    // keeps its old FQID.
    String sAppServerID = WsAppServer.getDefaultAppServerFQID();

    if(m_WsAppServer != null)
    {
      if (sAppServerID != null && sAppServerID.length() > 0)
      {
        m_WsAppServer.setServerFQID(sAppServerID);
      }
    }

    return m_WsAppServer;
  }

  /**
   * This method terminates currently running SAS code.
   */
  protected void terminateRunningSasCodeSubmit()
  {
    // Tell all users of the state of the submit
    setPropertyString(WsServerRequest.JOBSTATUS, WsServerRequest.JOBCANCELINPROGRESS);

    cCancelCodeSubmit cancelCode = new cCancelCodeSubmit();
    cancelCode.start();
  }

  /**
   * This method terminates currently running SAS code.
   * The running SAS job can or cannot terminate depending
   * on whether it is currently in a cancelable state.
   */
  public void terminateRunningSasCode()
  {
    terminateRunningSasCodeSubmit();
  }

/**
 * This method is used to add listeners for PropertyChange events fired when properties on the
 * object change.
 * @param listener  The item to listen for changes.
 */
  public synchronized void addPropertyChangeListener(PropertyChangeListener listener)
  {
    // Adding the same listener twice has no effect, so each listener receives each event once.
    if (!m_propChangeListeners.contains(listener))
    {
      m_propChangeListeners.addElement(listener);
    }
  }

/**
 * This method is used to remove listeners for PropertyChange events fired when properties on the
 * object change.
 * @param listener   The item to listen for changes.
 */
  public synchronized void removePropertyChangeListener(PropertyChangeListener listener)
  {
    if (m_propChangeListeners.contains(listener))
    {
      m_propChangeListeners.removeElement(listener);
    }
  }

/**
 * This method is fired when the specified property value is changed.
 * @param propertyName  The name of the property that changed.
 * @param oldValue  The old value.
 * @param newValue  The new valye.
 */
  public void firePropertyChange(String propertyName, Object oldValue, Object newValue)
  {
    PropertyChangeEvent evt = new PropertyChangeEvent(this, propertyName, oldValue, newValue);
    // Firing walks a copy of the listener list, so listeners may be added or removed while events
    // are being fired.
    Iterator eIter = new ArrayList(m_propChangeListeners).iterator();

    while (eIter.hasNext())
    {
      PropertyChangeListener client = (PropertyChangeListener)eIter.next();
      client.propertyChange(evt);
    }
  }

/**
 * Add WsAppServerListener listener.
 */
  public synchronized void addcWsAppServerEventListener(WsAppServerEventListener listener)
  {
    if (!m_lEventListeners.contains(listener)) m_lEventListeners.add(listener);
  }

  /**
   * Remove WsAppServerListener listener.
   */
  public synchronized void removecWsAppServerEventListener(WsAppServerEventListener listener)
  {
    if (m_lEventListeners.contains(listener)) m_lEventListeners.remove(listener);
  }

  /**
   * Fire a WsAppServer event to all listeners.
   */
  public void fireWsAppServerEvent(WsAppServerEvent evt) {
    // Listeners are notified in reverse order of registration. The walk goes by index, so a
    // listener may remove itself while being notified.
    for (int iListener = m_lEventListeners.size() - 1; iListener >= 0; iListener--) {
      WsAppServerEventListener listener = (WsAppServerEventListener)m_lEventListeners.get(iListener);
      listener.eventHappened(evt);
    }
  }

/**
 * This inner class is used to submit the job code to the application server.
 */
  protected class cRunCode extends Thread
  {
/**
 * Successful job ending status.
 */
    public static final int SUCCESSSTATUS = 0;
/**
 * Error in the submitted code.
 */
    public static final int CODEERRORSTATUS = -1;
/**
 * Error with the application server communication.
 */
    public static final int SERVERERRORSTATUS = -2;
/**
 * Job terminated.
 */
    public static final int SERVERKILLEDSTATUS = -3;

    public cRunCode()
    {
    }

/**
 * This method executes the job on the application server.
 */
    public void run()
    {
      try
      {
            // The message is cleared at the start of each run so that getMessage does not report
            // an error from an earlier submit.
            m_sExceptionMessage = null;  // reset from run to run
            m_WsAppServer.submitSASCode(m_sSASCode, true);
        SwingUtilities.invokeLater (new cEndCodeSubmit(SUCCESSSTATUS,  0, null));
      }
      catch (WsAppServerCodeException ex)
      {
        m_sExceptionMessage = ex.getMessage();
        int type = ex.getType();
        // A kill ends the submit with an exception, so the killed check comes first to keep a kill
        // from being reported as a code error.
        if(m_WsAppServer.isKilled())
          SwingUtilities.invokeLater(new cEndCodeSubmit(SERVERKILLEDSTATUS,  0, null));
        else
          SwingUtilities.invokeLater (new cEndCodeSubmit(CODEERRORSTATUS,  type, m_sExceptionMessage));
      }
      catch (WsAppServerFailException e) {
        // A killed server also ends the submit with a WsAppServerFailException
        if ( m_WsAppServer != null && m_WsAppServer.isKilled())
          SwingUtilities.invokeLater(new cEndCodeSubmit(SERVERKILLEDSTATUS,  0, null));
        else {
          m_sExceptionMessage = e.getMessage();
            Workspace.getDefaultLogger().error("", e);
          SwingUtilities.invokeLater(new cEndCodeSubmit(SERVERERRORSTATUS,  -1, m_sExceptionMessage));
        }
      }
    }

    protected class cEndCodeSubmit implements Runnable
    {
      protected int m_jobState;
      protected int m_appServerStatus;
      protected String m_errorMessage;

      cEndCodeSubmit(int jobState, int appServerStatus, String errorMessage)
      {
        m_jobState = jobState;
        m_appServerStatus = appServerStatus;
        m_errorMessage = errorMessage;
      }

      public void run() {
      	// The server status is stored before the job status, so listeners reacting to JOBSTATUS
      	// can already read the matching APPSERVERSTATUS.
      	setPropertyInt(APPSERVERSTATUS, m_appServerStatus);
 	    if (m_jobState == SUCCESSSTATUS)
        {
          setPropertyDate(ENDTIME, new java.util.Date());
          setPropertyString(JOBSTATUS,  JOBSUCCESSFUL);
        }
        else if (m_jobState == CODEERRORSTATUS)
        {
          setPropertyDate(ENDTIME, new java.util.Date());
          // For a code error, an aborted submission is reported as aborted, a cancelled one as
          // terminated, and any other value as ended with errors.
          if(m_appServerStatus == WsAppServerCodeException.SUBMISSION_ABORTED)
          	setPropertyString(JOBSTATUS,  JOBABORTED);
          else if(m_appServerStatus == WsAppServerCodeException.SUBMISSION_CANCELLED)
          	setPropertyString(JOBSTATUS,  JOBTERMINATED);
          else
            setPropertyString(JOBSTATUS,  JOBERRORED);
        }
        else if (m_jobState == SERVERERRORSTATUS)
        {
          // The end time is not set here
          setPropertyString(JOBSTATUS,  JOBERRORED);
        }
        else if(m_jobState == SERVERKILLEDSTATUS)
        {
          // No end time is recorded for a killed job, so its ENDTIME reads as MISSING_DATE.
          setPropertyString(JOBSTATUS,  JOBKILLED);
		}
      }
    }
  }

  protected class cCancelCodeSubmit extends Thread
  {
    public cCancelCodeSubmit()
    {
    }

    public void run()
    {
      try
      {
      	// A failure to cancel is ignored, so the status stays at JOBCANCELINPROGRESS until the
      	// submit thread reports an ending.
      	if( m_WsAppServer != null )
      		m_WsAppServer.cancelRunningSASCode();
      }
      catch (WsAppServerFailException ex)
      {}
    }
  }


/**
 * This inner class is used to listen for submit events from the application server and
 * pass them on to the listeners of this object.
 */
  protected class cWsAppServerEventListener implements WsAppServerEventListener
  {
    public void eventHappened(WsAppServerEvent evt)
    {
      // Server events are forwarded on the thread that delivers them, which is not necessarily the
      // Swing thread.
      fireWsAppServerEvent(evt);
    }
  }
}
