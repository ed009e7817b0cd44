package com.ralnoro.workspace;

import com.ralnoro.editor.CodeEditorDefaults;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.IServer;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Job;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdFactoryImpl;
import com.ralnoro.metadata.remote.MdOMRConnection;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.plugins.PluginLoader;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.connection.HostPortSet;
import com.ralnoro.services.deployment.CorePlatformServices;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.information.MetadataConnectionEvent;
import com.ralnoro.services.information.MetadataConnectionListener;
import com.ralnoro.services.information.MetadataServerInterface;
import com.ralnoro.services.information.OMIServer;
import com.ralnoro.services.information.RepositoryDef;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.ApplicationInterface;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.security.ExpiredPasswordLoginServiceException;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.SimpleUserIdentity;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserInitializationException;
import com.ralnoro.services.user.UserServiceInterface;
import com.ralnoro.swing.util.SASJavaHelp;
import com.ralnoro.visuals.util.XMLMenu;
import com.ralnoro.visuals.util.XMLMenuBar;
import com.ralnoro.visuals.util.XMLMenuItem;
import com.ralnoro.visuals.util.XMLToolBar;
import com.ralnoro.visuals.util.XMLToolItem;
import com.ralnoro.workspace.connection.ConnectionChangeAdapter;
import com.ralnoro.workspace.connection.ConnectionChangeListener;
import com.ralnoro.workspace.connection.ConnectionException;
import com.ralnoro.workspace.connection.ConnectionManager;
import com.ralnoro.workspace.metadata.WsMetadataUtil;
import com.ralnoro.workspace.models.SimpleObject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;

import javax.help.DefaultHelpBroker;
import javax.help.HelpSet;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.commons.io.FileUtils;
import org.omg.CORBA.StringHolder;

/**
 * This is the base class to be used for all SAS Workspace GUI applications.
 * It provides a menu bar, main desktop, shortcut bar, tree view, and status bar.
 * All of the components are optional as well as many of the menu items.
 * Most methods are public and can be used directly by sub-classes.
 */
public class Workspace extends JFrame {
    private static final long serialVersionUID = 1L;
    protected static Workspace m_workspace; // The one workspace instance of the application
    public static final String METADATA_PROFILE_FILENAME_PROPERTY = "MetadataProfile"; //$NON-NLS-1$
	public static final String DI_STUDIO_SOFTWARE_COMPONENT_CLASSID = "databuildata"; //$NON-NLS-1$
	private static WAdminResource bundle = WAdminResource.getBundle(Workspace.class);
	protected static String m_sInstallDir = System.getProperty("user.dir"); //$NON-NLS-1$
	protected WorkspaceMenuSupport m_appSupportObject; // Menu Bar object for the application
	protected WorkspaceFile m_workspaceFile; // Profile File object
	protected WorkspaceFile m_appDefaultsFile; // File object for application defaults, sizes of windows, etc.
	protected HashMap m_workspaceData;
	protected List m_vecSelectedReps;
    /**
     * A list of the currently selected repository names.
     * @see #setSelectedRepositories()
     */
	private List m_selectedRepositoryNames;
    protected WsMessagesWindow m_messagesWindow;
    protected WorkspaceShortcutBar m_ShortcutBar;
    protected CustomDesktop m_Desktop; // Optional desktop object for the application
    protected WsStatusBar m_StatusBar; // Optional status bar object
    protected WATitledPane m_overviewWindow;    //Overview Window panel
    protected WATitledPane m_quickProperties;
    protected WsWorkspaceComponent m_cmpActive; // This is the component that currently has the focus.
    protected SplitManager m_splitManager;  //keeps track of the major application splits
    protected JPanel m_splitManagerPanel;
    protected boolean m_bIsOverviewShowing; //whether or not to show the OverviewWindow
    protected static MdFactory s_metadataFactory = null; //Metadata Factory object
	protected IOMI m_pIOMI; //Metadata workspace handle
    protected IServer m_pIServer;
    protected String m_strServerName;
	protected IWorkspace m_pWorkspace; //Center handle object
    protected Class m_cBrowseTree;
    protected MdOMRConnection m_MetadataWorkspace;
	protected static int m_MetadataServerVersion;
    protected boolean m_bCheckJobCompatibility = false;//Check job object version compatibility if true
    protected CodeEditorDefaults m_CodeEditorDefaults;
    protected static boolean m_bDebug = false;//Debug Mode
    protected static boolean m_bDemoMode = false;//Demo Mode - use no logging
    protected static boolean m_bDebugFocus = false;
    //log the string form of credentials -- only valid in debug mode
    private static boolean m_bLogCredentials = false;
    protected static boolean m_bLog = false;//Logging mode
	protected static boolean m_bConsoleLog=false;//Logging to the console
    protected static boolean m_bDebugLogFile=false;//Logging overide the default names
    protected static boolean m_bKeepLog=false;//Do not delete logs
    protected static boolean m_bLoggingDebugMessages = false;//Logging Debug
    protected static String m_LogFileName = null;//XML metadata log filename
    // default logging context
    // if the application specifies a different logging context with setMainLoggingContext, then that context will be
    // added to the list of logging contexts and used as the primary logger context.
    protected static String m_DefaultLoggingContext = "com.ralnoro.workspace";
    //this list can be modified from client code if desired.
    protected static List m_LoggingContexts = new ArrayList();
    static {
    	if(m_LoggingContexts.size()==0) {
    		m_LoggingContexts.add(m_DefaultLoggingContext);
    		m_LoggingContexts.add("com.ralnoro.metadata.promotion");
    		m_LoggingContexts.add("com.ralnoro.workspace.plugins");
    	}
    }
    // the logging level used for the application logging contexts when the -debug option is not set.
    protected static int m_DefaultLoggingLevel = 20000;
    protected static String m_errorLogFileName = null;//Error Logging redirection filename
    protected static Level m_messageLevel = Level.OFF;//Metadata server message level
    protected static boolean m_bSCDChange;//SCD Type changes, Default None
    protected static boolean m_bSetMetaOptions;//Meta options changes, Default None
    protected static String m_pluginsDir;//directory in which application would like to look for plugins jar files
    protected static String m_roadmapsDir; //Path to where the application stores the roadmaps 
    protected WorkspaceTreeObject m_treeObject; //Tree object for the application
    protected PasteBuffer m_pasteBuffer;
    protected boolean m_errorLogStarted = false;//Log file status
    
    private boolean m_bSkipInitializeDesktopLayout = false;
    private boolean m_singleSignOnEnabled = false;
    private boolean m_foundationServicesConnection = false;
    private boolean m_singleSignOn = true;
    private UserContextInterface m_userContext;
    private SessionContextInterface m_sessionContext;
    private InformationServiceInterface m_informationService;
    private ConnectionManager m_connectionManager;
    private long m_reconnectTimer;
    private static long RECONNECT_TIMER_INTERVAL = 2000l;
    private ConnectionChangeListener m_connectionChangeListener;
    private MetadataConnectionListener m_metadataConnectionListener;
    private boolean m_connected;
    private static boolean bUseNewStartupReturnValues = false;
    /** To support "Change Profile" menu item implementations */
    private ChangeProfileActionInterface m_profileAction;
    public static final String DIS_VERSION_PROPERTY_NAME = "DISVersion"; //$NON-NLS-1$
    public int SERVER_VERSION_940 = 9400;

    public DefaultHelpBroker m_helpBroker;
    private static HelpClassLoader m_WorkspaceHelpClassLoader = null;
    public String m_sMasterHelp;
    public HelpSet m_hsMaster;
    public String m_sCurrentHelp;
    public HelpSet m_hsCurrent;
	public SASJavaHelp m_sasJH;
	public String m_previousHelpProduct; // used to keep track of last help request - so we know when to close an instance.

    protected String m_strUsername = ""; //Username
    protected String m_strPassword = ""; //Password
    protected String m_strAppTitle; //Name of Application
    protected String m_strAppShortName; //Short name of Application
    protected String m_strApplicationName; //Actual name of application as registered
    private String m_strAppLogName; // Name of the application as written to the log
    protected PluginLoader m_pluginLoader = null; // manages the plugins used by this workspace.
    protected CMetadata m_projectRepository = null;
    protected CMetadata m_defaultRepository = null;
    protected CMetadata m_checkinRepository = null;
    protected boolean m_bApplicationWantsChangeManagement = false; //Default , don't support CM
    protected boolean m_bCheckForExistingProjectObjects = false;
    private HashMap m_AppServerCredentials = new HashMap();
    private double m_versionNumber = 0;
    public static int CHANGEMANAGEMENT_ON = 1;
    public static int CHANGEMANAGEMENT_READONLY = 2;
    public static int CHANGEMANAGEMENT_OFF = 4;
    protected int m_eChangeManagementState = CHANGEMANAGEMENT_OFF; //Default - turned off
    protected static final int SHORTCUT_BAR_MIN_WIDTH=110;//Size of shortcut bar
    protected static final int TREE_VIEW_MIN_WIDTH=30;//Size of tree view
    protected static final int TREE_VIEW_MIN_HEIGHT=200;
    protected static final int OVERVIEW_WINDOW_MIN_HEIGHT=150;
    protected static final int MESSAGE_WINDOW_MIN_HEIGHT=80;//Size of message window
    protected static final int DIVIDER_DEFAULT_WIDTH=5;//Size of divider
    private static final int DESKTOP_MIN_HEIGHT=150;
    private boolean m_bServerStatusCheckEnabled = false;
    public static int SERVERSTATUS_ERROR = -1; //Server status flags
    public static int SERVERSTATUS_OK = 0;
    public static int SERVERSTATUS_PAUSED = 1;
    public static int SERVERSTATUS_RECONNECTED = 2;
    protected boolean m_bUnrestrictedUser;
    private static String s_sAppPathName; //Name of the application to be used in creating the application log files directory.
    private static String s_versions[]; //Version of the application to be used in creating the application log files directory.
    private boolean m_bSupportsDefaultAppServer = false;
    private boolean m_bSupportsAuthDomainSetting = false;
    private static String m_applicationSoftwareComponentClassId = null;

    
    public static final int CONNECT_OK = 0;
    public static final int CONNECT_CANCEL = 1;
    public static final int CONNECT_ERROR = 2;
    public static final int CONNECT_EXPIRED_PASSWORD = 3;

    public static MdFactory getMdFactory()
    {
    	return s_metadataFactory;
    }
    
    /**
     * Constructor
     */
    public Workspace()
    {
        // Each constructor makes the new instance the one returned by getWorkspace(), replacing
        // any earlier instance.
        m_workspace = this;
        // Static MessageUtil class used for centralized message reporting
        MessageUtil.setMainWindow(this);
        m_connectionManager = new ConnectionManager();
        m_connectionChangeListener = new WorkspaceConnectionChangeListener();
        m_connectionManager.addConnectionChangeListener(m_connectionChangeListener);
        m_connected = false;
    }//end constructor
    

    public Workspace(SessionContextInterface session)
    {
        m_workspace = this;
        // Static MessageUtil class used for centralized message reporting
        MessageUtil.setMainWindow(this);
        try
        {
        	m_connectionManager = new ConnectionManager();
        	m_connectionManager.updateSessionContext(session);
            m_connectionChangeListener = new WorkspaceConnectionChangeListener();
            m_connectionManager.addConnectionChangeListener(m_connectionChangeListener);
            m_connected = false;
        	m_sessionContext = session;
        	m_userContext = m_connectionManager.getUserContext();
        	updateFactory();
        	updateUser();
        }
        catch(Exception e)
        {
            getDefaultLogger().fatal("Workspace constructor",e); //$NON-NLS-1$
        }
    }//end constructor

    /**
     * Constructor.
     * @param Title The name that appears on the title bar of the application.
     */
    public Workspace(String Title)
    {
        super(Title);
        
        // The help class loader is created once per JVM and shared by all instances.
        if (m_WorkspaceHelpClassLoader == null) {
            m_WorkspaceHelpClassLoader = HelpClassLoader.getInstance(Workspace.class);
        }
        SASJavaHelp.setApplicationDefaultClassLoader(m_WorkspaceHelpClassLoader);
            
        m_strAppTitle = Title;

        //start logging as early as possible
        startLog();

        getContentPane().setLayout(new BorderLayout());
        m_workspace = this;

        // Static MessageUtil class used for centralized message reporting
        MessageUtil.setMainWindow(this);
        // Listen to see if the window is closing -- should clean up tree, desktop, and server connection.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                onWindowClosing(e);
                }
			public void windowClosed(WindowEvent e)
			{
				onWindowClosed(e);
			}
            });
            
        // Closing is handled by onWindowClosing, which can keep the window open when the desktop
        // vetoes closeAll.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			SwingUtilities.updateComponentTreeUI(this);
			} catch(UnsupportedLookAndFeelException e) {
			} catch(ClassNotFoundException e) {
			} catch(InstantiationException e) {
			} catch(IllegalAccessException e) {
			}
		java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().setDefaultFocusTraversalPolicy(CustomLayoutFocusTraversalPolicy.getInstance()) ;

        try
        {
        	m_connectionManager = new ConnectionManager();
            m_connectionChangeListener = new WorkspaceConnectionChangeListener();
            m_connectionManager.addConnectionChangeListener(m_connectionChangeListener);

        	 // The factory is static, so creating a second titled Workspace replaces the factory
        	 // every other instance uses.
        	 s_metadataFactory = new MdFactoryImpl();
        
			// Used for removing associations when removing objects.
			s_metadataFactory.setRemoveDependentObjects(true);
	
			// Metadata Workspace instance used for getting metadata connections
			m_MetadataWorkspace= s_metadataFactory.getConnection();
	
			// Quick access to the default code editor properties.
	        m_CodeEditorDefaults = new CodeEditorDefaults();
        
	        // control the messages window size
	        m_messagesWindow = new WsMessagesWindow();
	        m_messagesWindow.setPreferredSize(new Dimension(1, MESSAGE_WINDOW_MIN_HEIGHT));

			// If we are not was using external logging configuration file
			// follow logic to setup com.ralnoro loggers.
			boolean bUseExternalLogConfig = false;
			String loggingConfigURL = 
			    System.getProperty("com.ralnoro.services.logging.configurationURL");
			if(loggingConfigURL != null && loggingConfigURL.length() > 0)
			{
				bUseExternalLogConfig = true;
			}
			// The command-line logging setup applies only when no external logging configuration
			// URL is set.
			if(!bUseExternalLogConfig) {
	            // remove console logging unless console logging was requested, we may add it back later.
	            if (!m_bConsoleLog) {
	                if (m_bLoggingDebugMessages)
	                    System.out.println("Workspace (init): Removing console output for com.ralnoro.");
	                
	                WsLogger.setConsoleLogging("com.ralnoro", false);
	            }
				if(m_bDebug) {
					getMdFactory().setDebug(true);
					WsLogger.setLoggerPriority("com.ralnoro.metadata", 10000);
					WsLogger.setLoggerPriority("com.ralnoro.metadata.perf", 30000);
					WsLogger.setLoggerPriority("com.ralnoro.services.connection", 10000);
					WsLogger.setLoggerPriority("com.ralnoro.services.connection.trace", 10000);
					
				    // if the metadata logging is not being sent to a seperate file set OMA output to System.out
					if (!m_bDebugLogFile) {
				        java.io.OutputStream jOMAOutput = getMdFactory().getUtil().getOutputStream();
				        if (jOMAOutput == null) {
		                    getMdFactory().getUtil().setOutputStream(System.out);
		                    if (m_bLoggingDebugMessages)
		                        System.out.println("Workspace (init): Setting jOMA logging to System.out");
				        }
					}
				}
	
	           // Demo mode turns off metadata logging and output after the debug settings above,
	           // so demo mode wins over -debug here.
	           if(m_bDemoMode) {
	                s_metadataFactory.getUtil().setLogToNull();
	                s_metadataFactory.getUtil().setOutputToNull();
	                getMdFactory().getInstance().setLoggingEnabled(false);
	                getMdFactory().getInstance().setDebug(false);
	            }
	            if(m_bLog) { //record XML SOAP Conversation
					getMdFactory().setLoggingEnabled(true);
	                WsLogger.setLoggerPriority("com.ralnoro.metadata.xml", 10000); //$NON-NLS-1$            
	                
	                if (m_bDebugLogFile) {
	                    WsLogger.setLoggerFile("com.ralnoro.metadata.xml", m_LogFileName);
	                    if (m_bLoggingDebugMessages) {
	                        System.out.println("Workspace (init): Setting com.ralnoro.metadata.xml logging to use file: "
	                                + m_LogFileName);
	                        System.out
	                                .println("Workspace (init): Defer additivity for com.ralnoro.metadata.xml until connection.");
	                    }
	                }
	            }
				
			    WsLogger.setLoggerFormat("com.ralnoro", "%d [%t] %-5p %c - %m%n");   
			    //set the file for application logging, regardless of console logger setting above.
                WsLogger.setLoggerFile("com.ralnoro", m_errorLogFileName); //$NON-NLS-1$
                
                if (m_bLoggingDebugMessages)
                    System.out.println("Workspace (init): Setting logging of com.ralnoro to file: " 
                            + m_errorLogFileName);
				getMdFactory().getConnection().setMessageLevel(m_messageLevel);
			}
			else {
				System.err.println("Workspace init:Ignoring all command line logging options," + 
	    	    		" user specified logging file \"" + loggingConfigURL + "\" used");
			}

        } catch(MdException ex) {
            getDefaultLogger().fatal("Workspace constructor",ex); //$NON-NLS-1$
		} catch(java.rmi.RemoteException ex) {
		}

        //create the workspace data hashmap
        m_workspaceData = new HashMap(20);
        
        //create the application workspace file
        m_workspaceFile = new WorkspaceFile();
        
        //create the application status bar
        m_StatusBar = createStatusBar();
        getContentPane().add(m_StatusBar, BorderLayout.SOUTH);
        
        // We need to create this now for the desktop;
        WsLimitedPlainDocument.setMessageDisplayer(m_StatusBar);
        
        //create the Paste Buffer object for Copy, Cut, and Paste operations.
        m_pasteBuffer = new PasteBuffer();
        
        if (m_bDebugFocus) {
        WsFocusListenerPropagator flp = new WsFocusListenerPropagator(new cFocusDebugger());
        flp.startListeningTo(this);
        
        WsMouseListenerPropagator mlp = new WsMouseListenerPropagator(new cComponentFinder());
        mlp.startListeningTo(this);
        }
    }//end constructor


	protected WsStatusBar createStatusBar()
	{
		return new WsStatusBar();
	}
	/**
     *	Enables ConnectionManager debugging mode.
     */
    public void setDebug(final boolean debug)
    {
        if(debug && s_metadataFactory != null) {
		try
		{
			s_metadataFactory.setDebug(true);
            WsLogger.setLoggerPriority("com.ralnoro.metadata", 10000);
			if(m_bLog) {
				s_metadataFactory.setLoggingEnabled(true);
				WsLogger.setLoggerPriority("com.ralnoro.metadata.xml", 10000); //$NON-NLS-1$
			} else {
				s_metadataFactory.setLoggingEnabled(false);
			}
        }
        catch(RemoteException re)
        {
        	handleRemoteException(re);
        }
    }
    }//end method

    /**
     *	Enables ConnectionManager XML SOAP conversation log.
     */
    public void setXMLLogging(final boolean logging)
    {
	    if(logging && s_metadataFactory != null) {
            try {
            	WsLogger.setLoggerPriority("com.ralnoro.metadata.xml", 10000); //$NON-NLS-1$

            	s_metadataFactory.setLoggingEnabled(true);
            }
            catch(RemoteException re)
            {
            	handleRemoteException(re);
            }

    	}
	    
    }//end method
    

    /**
     * take the settings from the command line and use them to set
     * appropriate logging levels on the various contexts used by 
     * the workspace.
     * @throws RemoteException
     */
    public void resetLoggingLevels() throws RemoteException{


    	// Debug wins over demo mode and -serverLog in this chain; only one branch runs.
    	if (m_bDebug) { //All debug information
    		getMdFactory().setDebug(true);
    		if (!m_bDebugLogFile)
    		//The Workspace default values have already been set in constructor
    		try {
    			WsLogger.addFileOutput( (WsLogger) getDefaultLogger(), m_errorLogFileName);                        
    		} catch ( SecurityException e) {
    			if (m_bLoggingDebugMessages)
    				System.out.println("resetLoggingLevels: Error setting logging to file: " 
    						+ m_errorLogFileName);
    			e.printStackTrace();
    		}

    		if(m_bLog) { //record jOMA Conversation
    			if(m_bDebugLogFile) {
    				try {
    					// This stream is handed to the metadata util and never closed here.
    					FileOutputStream mylogFile = new FileOutputStream(m_LogFileName);
    					getMdFactory().getUtil().setLogStream(mylogFile);
    					if (m_bLoggingDebugMessages)
    						System.out.println("resetLoggingLevels: Setting logging of jOMA to file: " 
    								+ m_LogFileName);
    				} catch (FileNotFoundException e) {
    					if (m_bLoggingDebugMessages)
    						System.out.println("resetLoggingLevels: Error setting jOMA logging to file: " + m_LogFileName);
    					e.printStackTrace();
    				}
    				  catch (SecurityException e) {
    					if (m_bLoggingDebugMessages)
    						System.out.println("resetLoggingLevels: Error setting jOMA logging to file: " + m_LogFileName);
    					e.printStackTrace();
    				}
    				 catch (IOException e) {
    					if (m_bLoggingDebugMessages)
    						System.out.println("resetLoggingLevels: Error setting jOMA logging to file: " + m_LogFileName);
    					e.printStackTrace();
    				}
    			} 
    		} else { 
    			getMdFactory().setLoggingEnabled(false);
    		}
    	} else if (m_bDemoMode) {
    		
    		getMdFactory().getInstance().getUtil().setLogToNull();
            getMdFactory().getInstance().getUtil().setOutputToNull();
            getMdFactory().getInstance().setLoggingEnabled(false);
            getMdFactory().getInstance().setDebug(false);
    	
    	} else if (m_bLog) {//record XML SOAP Conversation
    		WsLogger.setLoggerPriority("com.ralnoro.metadata.xml", 10000);
            if (m_bDebugLogFile){                               
                WsLogger.setLoggerFile("com.ralnoro.metadata.xml",m_LogFileName);
                WsLogger.setAdditivityAppenders("com.ralnoro.metadata.xml", false); 
                if (m_bLoggingDebugMessages) {
                	System.out.println("resetLoggingLevels: Setting logging of com.ralnoro.metadata.xml to file: " 
                			+ m_LogFileName);
                	System.out
	                	.println("resetLoggingLevels: Setting additivity of com.ralnoro.metadata.xml to false");
                }
            }           		    		
        } else {
    		getMdFactory().getInstance().setLoggingEnabled(false);
    		if (m_bLoggingDebugMessages)
    			System.out.println("resetLoggingLevels: Setting logging of jOMA false");
    	}
    	getMdFactory().getInstance().getConnection().setMessageLevel(m_messageLevel);

    }//end method

    /**
     * set up the logging contexts based on the command line arguments supplied by the user.
     * These controls apply across all application logging contexts managed by the workspace.
     * @param saArgs
     * @return always true
     */
    public static boolean processCommandLineArguments(final String[] saArgs) 
    { 

    	boolean rc = true;
    	int nArgs = saArgs.length;

    	// Switches are matched case-insensitively; unknown arguments are ignored and the method
    	// always returns true.
    	for (int iArg=0; iArg<nArgs; iArg++) {

    		if(saArgs[iArg].equalsIgnoreCase("-debug"))//$NON-NLS-1$
    		{
    			m_bDebug = true;
    		}
            if(saArgs[iArg].equalsIgnoreCase("-debugFocus"))//$NON-NLS-1$
            {
                m_bDebugFocus = true;
            }
            if(saArgs[iArg].equalsIgnoreCase("-logCredentials"))//$NON-NLS-1$
            {
                m_bLogCredentials = true;
            }

            if(saArgs[iArg].equalsIgnoreCase("-pluginsDir"))//$NON-NLS-1$
            {
                // -pluginsDir consumes the next argument; when none follows, parsing stops.
                iArg++;
                if(iArg >= nArgs)
                    break;
                m_pluginsDir = saArgs[iArg];
            }
    		
    		if(saArgs[iArg].equalsIgnoreCase("-demoMode"))//$NON-NLS-1$
    		{
    			m_bDemoMode = true;
    		}

    		if(saArgs[iArg].equalsIgnoreCase("-serverLog"))//$NON-NLS-1$
			{
				m_bLog = true;
			}

    		if(saArgs[iArg].equalsIgnoreCase("-consoleLog"))
    		{
    			m_bConsoleLog=true;
    		}

    		if(saArgs[iArg].equalsIgnoreCase("-keepLog"))
    		{
    			m_bKeepLog=true;
    		}
        
    		if(saArgs[iArg].equalsIgnoreCase("-scdupdate")) 
    		{
    			m_bSCDChange = true;
    		}
    		
    		if(saArgs[iArg].equalsIgnoreCase("-setmetaoptions"))  
    		{
    			m_bSetMetaOptions = true;
    		}
   	
    		if(saArgs[iArg].equalsIgnoreCase("-logFile"))//$NON-NLS-1$
			{
				m_bDebugLogFile=true;
				// -logFile takes the next argument as a name under the application data path
				// unless it starts with "-", in which case it is treated as the next switch.
				if(saArgs.length>++iArg) {
					//check to make sure the argument isn't actually another switch
				 	int index = saArgs[iArg].indexOf("-");
				 	if( index == 0)
				 		iArg--; 
				 	else {
						m_errorLogFileName= 
								Workspace.getAppDataPath() + System.getProperty("file.separator") + saArgs[iArg]; 
				 	}
				}
                // After a trailing -logFile, iArg equals nArgs and the break prevents an
                // out-of-range read.
                if(iArg >= nArgs) 
                    break;
			} //end -logFile

    		if(saArgs[iArg].equalsIgnoreCase("-MessageLevel"))//$NON-NLS-1$
    		{
    			if(saArgs.length>++iArg) {
    				//check to make sure the argument isn't actually another switch
    				int index = saArgs[iArg].indexOf("-");
    				if( index == 0)
    					iArg--; 
    				else {
    					try {
    						// The level name is upper-cased before Level.parse, so "info" works;
    						// an unknown name sets the level to OFF.
    						m_messageLevel = Level.parse(saArgs[iArg].toUpperCase());
    					} catch (IllegalArgumentException e) {
    						m_messageLevel = Level.OFF;
    					}
    				}
    			}
    			if(iArg >= nArgs)           	
    				break;
    		} //end -MessageLevel
      	  	
      	  } //for iArg
    	    	  
    	  // The system property com.ralnoro.workspace.logging.debug equal to "true" (any case) turns
    	  // on the logging-setup trace messages.
    	  String loggingDebug = System.getProperty("com.ralnoro.workspace.logging.debug");
    	  if (loggingDebug != null)
    		  if ("true".equalsIgnoreCase(loggingDebug)) 
    			  m_bLoggingDebugMessages=true;

    	  return rc;	
    } // end processCommandLineArguments

    private static WorkspaceInitializationCallback m_workspaceInitializer;

    public static void setDeferredWorkspaceInitializer(WorkspaceInitializationCallback initializer) {
    	m_workspaceInitializer = initializer;
    }
    
    public static ILogger getDefaultLogger()
    {
    	return WsLogger.getRootLogger();
    }

    public static ILogger getLogger(String sContext)
    {
    	return WsLogger.getLogger(sContext); //$NON-NLS-1$
    }
    
    public static void handleRemoteException(RemoteException ex)
    {
    	// All RemoteExceptions are rethrown immediately
    	throw new RuntimeException(ex);
    }

    public static void handleServiceException(ServiceException ex)
    {
        MessageUtil.displayServiceExceptionMessage(ex);
    }

	public void initializeHelp()
	{
	}

    /**
     * This function will return the current paste buffer object.
     * @return PasteBuffer object.
     */
    public PasteBuffer getPasteBuffer()
    {
        return m_pasteBuffer;
    }//end method

    /**
     * This function will set the application defaults WorkspaceFile object for use in the application.
     * The defaults are used as values for things such as window sizes, positions, etc.
     * @param file WorkspaceFile configuration file object
     */
    public void setAppDefaultsFile(WorkspaceFile file)
    {
        m_appDefaultsFile = file;
    }//end method


    /**
     * This function should set the panel that will display things such as open editors.
     */
    public void setCustomDesktop(CustomDesktop desk)
    {
        m_Desktop = desk;
    }//end method

    /**
     * This function will return the current panel that represents the desktop for accessory windows.
     * @return CustomDesktop
     */
    public CustomDesktop getCustomDesktop()
    {
        return m_Desktop;
    }//end method


    /**
     * This function sets the current tree view object.
     * @param treeObject The tree structure object.
     */
    public void setTreeObject(WorkspaceTreeObject treeObject)
    {
        m_treeObject = treeObject;
    }//end method


    /**
     * This function returns the current tree view object.
     * @return WorkspaceTreeObject is the current tree structure object.
     */
    public WorkspaceTreeObject getTreeObject()
    {
        return m_treeObject;
    }//end method


    public SplitManager getSplitManager()
    {
        return m_splitManager;
    }

    public boolean getCheckJobCompatibility()
    {
        return m_bCheckJobCompatibility;
    } //end method()

    public void setCheckJobCompatibility(boolean checkjobs)
    {
        m_bCheckJobCompatibility = checkjobs;
    } //end method()

    public boolean isApplicationWantsChangeManagement()
    {
        return m_bApplicationWantsChangeManagement;
    } //end method()
    
    public void setApplicationWantsChangeManagement(boolean bApplicationWantsChangeManagement)
    {
        m_bApplicationWantsChangeManagement = bApplicationWantsChangeManagement;
    } //end method()

    public int getChangeManagementState()
    {
        return m_eChangeManagementState;
    } //end method()

    public boolean isChangeManagementOn()
    {
        return m_eChangeManagementState == CHANGEMANAGEMENT_ON;
    } //end method()

    public boolean isChangeManagementReadOnly()
    {
        return m_eChangeManagementState == CHANGEMANAGEMENT_READONLY;
    } //end method()

    public void setApplicationShortName(String name)
    {
        m_strAppShortName = name;
    }//end method()

    public String getApplicationShortName()
    {
        return m_strAppShortName;
    }//end method()

    public static boolean isObjectEditable(SimpleObject obj)
    {
        //New objects, that are not yet in the repository, are editable...
        if (obj.isNew()) {
            return true;
        }
        try
        {
            String sChangeState = WsMetadataUtil.getSimpleAttribute(obj.getMetadataType(), obj.getID(),
                    "ChangeState"); //$NON-NLS-1$
            //if the ChangeState attribute is not blank...
            if (sChangeState.startsWith("Checked")) //$NON-NLS-1$
            {
                return false;
            }

            MdOMRConnection omr = getMdFactory().getConnection(); //$NON-NLS-1$
            com.ralnoro.meta.SASOMI.ISecurity security = omr.MakeISecurityConnection(omr.getCMRHandle());
            String resource = "OMSOBJ:" +obj.getMetadataType() + "/" + obj.getID(); //$NON-NLS-1$ //$NON-NLS-2$
            String permission = "WriteMetadata"; //$NON-NLS-1$
            org.omg.CORBA.StringHolder permissionCondition = new org.omg.CORBA.StringHolder();
            org.omg.CORBA.BooleanHolder authorized = new org.omg.CORBA.BooleanHolder();
            security.IsAuthorized("", resource, permission, permissionCondition, authorized); //$NON-NLS-1$
            return authorized.value;
        }
        catch(com.ralnoro.metadata.remote.MdException ex)
        {
            MessageUtil.displayMetadataExceptionMessage(ex, "Reading"); //$NON-NLS-1$
        }
        catch(java.rmi.RemoteException ex)
        {
        	handleRemoteException(ex);
        }
        catch( com.ralnoro.meta.SASOMI.ISecurityPackage.NotTrustedUser ex)
        {
            getDefaultLogger().error("isObjectEditable exception",ex); //$NON-NLS-1$
        }
        catch(com.ralnoro.meta.SASOMI.ISecurityPackage.InvalidCredHandle ex)
        {
            getDefaultLogger().error("isObjectEditable exception",ex); //$NON-NLS-1$
        }
        catch(com.ralnoro.meta.SASOMI.ISecurityPackage.InvalidResourceSpec ex)
        {
            getDefaultLogger().error("isObjectEditable exception",ex); //$NON-NLS-1$
        }
        catch(com.ralnoro.iom.SASIOMDefs.GenericError ex)
        {
            getDefaultLogger().error("isObjectEditable exception",ex); //$NON-NLS-1$
        }

        // Any failure other than a RemoteException, which is rethrown, makes the object read-only.
        return false;
    }//end method

    /**
     * This function will return whether or not the passed in object is editable which if the ChangeState
     * attribute's value is not "Checked" AND you have permissions to write metadata.
     * @param object the object to check writability
     * @return whether or not the object is editable
     *
     */
    public boolean isObjectEditable(CMetadata object)
    {
        //Null pointer checking is handled by try/catch block.
        try
        {
            // New objects, that are not yet in the repository, are editable...
            if (object.isNewObject()) {
                return true;
            }
            
            // Job object editable test since jobs may be read only because of
            // the compatibility version.
            if (object instanceof Job && !isJobReadableByApplicationVersion((Job) object)) {
                return false;
            }

            String sChangeState = WsMetadataUtil.getSimpleAttribute(object.getCMetadataType(), object.getFQID(),
                    "ChangeState"); //$NON-NLS-1$
            //if the ChangeState attribute is not blank...
            if (sChangeState.startsWith("Checked")) //$NON-NLS-1$
            {
                return false;
            }

            MdOMRConnection omr = getMdFactory().getConnection(); //$NON-NLS-1$
            com.ralnoro.meta.SASOMI.ISecurity security = omr.MakeISecurityConnection(omr.getCMRHandle());
            String resource = "OMSOBJ:" +object.getCMetadataType() + "/" + object.getFQID(); //$NON-NLS-1$ //$NON-NLS-2$
            String permission = "WriteMetadata"; //$NON-NLS-1$
            org.omg.CORBA.StringHolder permissionCondition = new org.omg.CORBA.StringHolder();
            org.omg.CORBA.BooleanHolder authorized = new org.omg.CORBA.BooleanHolder();
            security.IsAuthorized("", resource, permission, permissionCondition, authorized); //$NON-NLS-1$
            return authorized.value;
        }
        catch(com.ralnoro.metadata.remote.MdException ex)
        {
            MessageUtil.displayMetadataExceptionMessage(ex, "Accessing"); //$NON-NLS-1$
        }
        catch(java.rmi.RemoteException ex)
        {
        	handleRemoteException(ex);
        }
        catch( com.ralnoro.meta.SASOMI.ISecurityPackage.NotTrustedUser ex)
        {
            getDefaultLogger().error("",ex); //$NON-NLS-1$
        }
        catch(com.ralnoro.meta.SASOMI.ISecurityPackage.InvalidCredHandle ex)
        {
            getDefaultLogger().error("",ex); //$NON-NLS-1$
        }
        catch(com.ralnoro.meta.SASOMI.ISecurityPackage.InvalidResourceSpec ex)
        {
            getDefaultLogger().error("",ex); //$NON-NLS-1$
        }
        catch(com.ralnoro.iom.SASIOMDefs.GenericError ex)
        {
            getDefaultLogger().error("",ex); //$NON-NLS-1$
        }

        return false;
    }//end method

    /**
     * If the version of the job is greater then the application version then
     * the job will be read only and the user is told so.
     * The job version is stored as the DIS version property in metadata.
     * @param job
     *            Job model of the job being tested.
     * @return true if the Job can be read by this application version, false if
     *         otherwise.
     * @throws MdException
     * @throws RemoteException
     */
    public static boolean isJobReadableByApplicationVersion(Job job) throws MdException,
            RemoteException
    {
        return isJobReadableByApplicationVersion(job, true);
    } //end method()

    /**
     * If the version of the job is greater then the application version then
     * the user is told about the incompatibility if allowed to prompt, and
     * false is returned. The job version is stored as the DIS version property
     * in metadata.
     * @param job
     *            Job model of the job being tested.
     * @param prompt
     *            If true prompt the user, otherwise don't prompt.
     * @return true if the Job can be read by this application version, false if
     *         otherwise.
     * @throws MdException
     * @throws RemoteException
     */
    public static boolean isJobReadableByApplicationVersion(Job job, boolean prompt)
            throws MdException, RemoteException
    {
        boolean editable = true;

        // Check is a new method that turns off or on the compatibility check
        // based on the Workspace needs.
        if (!getWorkspace().getCheckJobCompatibility()) {
            return true;
        }
        // get the version of the job.
        double jobVersion = getJobApplicationVersion(job);

        // compare the application version with the job version
        if (jobVersion > Workspace.getWorkspace().getApplicationVersionNumber()) {
            String appVersion = Double.toString(getWorkspace().getApplicationVersionNumber());
            // The job is read-only when its version is greater than the application version; with
            // the default application version 0, any job fails this check.
            editable = false;

            String appName = Workspace.getWorkspace().getApplicationName();
            if (appName == null) {
                appName = ""; //$NON-NLS-1$
            } else {
                // remove version number from Workspace name
                appName = appName.replaceAll(appVersion, ""); //$NON-NLS-1$
            }
            if (prompt) {
                MessageUtil
                        .displayMessage(
                                bundle.formatString(
                                        "Workspace.JobVersionNewerThanApplicationVersion.txt", //$NON-NLS-1$
                                        job.getName(), appName,
                                        Double.toString(getJobApplicationVersion(job)), appVersion),
                                JOptionPane.ERROR_MESSAGE);
            }
        }

        return editable;
    }

    /**
     * Retrieves the Job Version stored as a property from metadata. The version
     * is stored as a float in the jobs property section under DISVersion
     * @param job
     *            Job model of the job being tested.
     * @return double representation of the version.
     * @throws MdException
     * @throws RemoteException
     */
    public static double getJobApplicationVersion(Job job) throws MdException, RemoteException
    {
        // Jobs without a parsable DISVersion property count as version 3.3; the last matching
        // property wins.
        double jobVersion = 3.3;
        int propSize = job.getProperties().size();

        // find the version attribute which is a list of properties.
        for (int i = 0; i < propSize; i++) {
            Property prop = (Property) job.getProperties().get(i);
            if (prop.getPropertyName().equals(DIS_VERSION_PROPERTY_NAME)) {
                try {
                    jobVersion = Double.parseDouble(prop.getDefaultValue());
                } catch (NumberFormatException exc) {
                    // not set return 3.3 to set job as editable
                }
            }
        }
        return jobVersion;
    }

    /**
     * This function will take an icon and create the checked out icon.
     * @param Icon the icon to base the checked out icon on.
     * @return Icon the checked out icon.
     *
     */
	public Icon createCheckoutIcon(Icon icon)
	{
		Icon aIcons[] = new Icon[2];
		aIcons[0] = bundle.getImageIcon("Common.CheckedOutCheck.image"); //$NON-NLS-1$
		aIcons[1] = icon;

		WsCompoundIcon iconCompound = new WsCompoundIcon(aIcons);
		// The negative gap overlaps the check mark on the base icon, which is drawn in reverse
		// order.
		iconCompound.setIconGap(-8);
		iconCompound.setReverseOrder(true);
		return iconCompound;
	}//end method

    /**
     * This function will set the application Shortcut Bar for the application.
     * @param bar WorkspaceShortcutBar is the main Shortcut Bar buttons.
     */
    public void setShortcutBar(WorkspaceShortcutBar bar)
    {
        m_ShortcutBar = bar;
        bar.setMinimumSize(new Dimension(SHORTCUT_BAR_MIN_WIDTH, 1));
    }//end method

    /**
     * This function will return the current Shortcut Bar for the application.
     * @return WorkspaceShortcutBar is the main Shortcut Bar for the application.
     */
    public WorkspaceShortcutBar getShortcutBar()
    {
        return m_ShortcutBar;
    }//end method

    /**
     * This function will add the messages window to the view.
     * Messages window by default is not shown.
     */
    public void addMessagesWindow()
    {
        m_messagesWindow.setVisible(true);

        m_messagesWindow.getCloseButton().addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                hideMessagesWindow();
            }
        });
    }//end method

    /**
     * This function will return the current messages window.
     * @return WsMessagesWindow handle
     */
    public WsMessagesWindow getMessagesWindow()
    {
        return m_messagesWindow;
    }//end method

    /**
     * This function will add data that the application might wan to easily
     * access when needed.
     * @param key String is the data hash key.
     * @param value Object is the data value.
     * @return boolean true on success or false if something already exists for the key
     */
    public boolean addWorkspaceData(String key, Object value)
    {
        // Existing keys are never overwritten; a duplicate put returns false.
        if(m_workspaceData.containsKey(key))
        {
            return false;
        }

        m_workspaceData.put(key, value);
        return true;
    }//end method


    /**
     * This function will get the data from the current workspace based on the passed in key.
     * @param key String is the data hash key.
     * @return Object
     */
    public Object getWorkspaceData(String key)
    {
        return m_workspaceData.get(key);
    }//end method

    /**
     * This function sets the frame state, location and size from the application defaults file,
     * shows the frame and reports an error log that could not be started.
     */
    public void initialize()
    {
        if(m_appDefaultsFile != null)
        {
            if(m_appDefaultsFile.getPropertyBoolean("Workspace.maximized", true)) //$NON-NLS-1$
            {
                setExtendedState(Frame.MAXIMIZED_BOTH);
            }
            Dimension dimScreenSize = Toolkit.getDefaultToolkit().getScreenSize();
            int iScreenWidth  = dimScreenSize.width;
            int iScreenHeight = dimScreenSize.height;
            // The default size is the screen minus 100 pixels with a floor of 800x600, centered;
            // for example a 1920x1080 screen gives 1820x980 at (50,50).
            int iDefaultWidth  = Math.max(iScreenWidth - 100, 800);
            int iDefaultHeight = Math.max(iScreenHeight - 100, 600);
            int iDefaultX = iScreenWidth > iDefaultWidth ? (iScreenWidth - iDefaultWidth) / 2 : 0;
            int iDefaultY = iScreenHeight > iDefaultHeight ? (iScreenHeight - iDefaultHeight) / 2 : 0;

            setLocation(m_appDefaultsFile.getPropertyInt("Workspace.x", iDefaultX), //$NON-NLS-1$
                        m_appDefaultsFile.getPropertyInt("Workspace.y", iDefaultY)); //$NON-NLS-1$
            setSize(m_appDefaultsFile.getPropertyInt("Workspace.cx", iDefaultWidth), //$NON-NLS-1$
                    m_appDefaultsFile.getPropertyInt("Workspace.cy", iDefaultHeight)); //$NON-NLS-1$
        }

        setVisible(true);

    	displayErrorLogStatus();
         
    }//end method

    public void startLog()
    {
    	// Assumed started until the redirect below fails; in debug mode it is set false because
    	// output is not redirected.
    	m_errorLogStarted = true; //set it to true until we know otherwise

    	PrintStream printStream;
    	String title = getTitle();
    	title = title.replaceAll(" ", "_");

    	// Default file names under the application data path, with spaces in the title replaced;
    	// for example title "My App" gives "errorLog_My_App.txt" and "OMRServerXML_My_App.log".
    	if (m_errorLogFileName == null){
    		m_errorLogFileName = Workspace.getAppDataPath() + System.getProperty("file.separator");
    		m_errorLogFileName += "errorLog_" + title + ".txt";
    	}
    	//set the default name of the xml log in case user has turned on logging
    	if (m_LogFileName == null){
    		m_LogFileName = Workspace.getAppDataPath() + System.getProperty("file.separator");
    		m_LogFileName += "OMRServerXML_" + title + ".log";
    	}
    	//print where the log files get created.
        if (m_bLoggingDebugMessages) {
            System.out.println("startLog: Application logging to file: " +  m_errorLogFileName);
            System.out.println("startLog: Metadata XML logging to file: " +  m_LogFileName);            
            
        }
        
		boolean bUseExternalLogConfig = false;
		// user can specify which logging file they would like to use to control
		// their application's logging strategy
		String loggingConfigURL = System.getProperty("com.ralnoro.services.logging.configurationURL");
		if (loggingConfigURL != null && loggingConfigURL.length() > 0) {
			bUseExternalLogConfig = true;
		}

		if (!bUseExternalLogConfig){

			// check for pre-existing log file from previous execution
			// only applies to Workspace application logging 
			// unless file name hierarchy changed by user.
			if ( m_errorLogFileName != null) {
				File dfile = new File(m_errorLogFileName);
				// Unless -keepLog was given, logs from the previous run are deleted and recreated
				// empty.
				if (dfile.exists() && (!m_bKeepLog)) {
					boolean isDeleted = dfile.delete();
					if (isDeleted) {
						try {
							dfile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}

			//check for pre-existing xml log file from previous execution
			if ( m_LogFileName != null) {
				File dMfile = new File(m_LogFileName);
				if (dMfile.exists() && (!m_bKeepLog)) {
					boolean isDeleted = dMfile.delete();
					if (isDeleted) {
						try {
							dMfile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}

			// Outside debug mode, System.out and System.err both go to the error log file, so
			// console output after this point lands in the file.
			if (!m_bDebug) {    //Redirect error log if not in debug mode.
				File file = new File(m_errorLogFileName);

				try {
					if(!file.exists()){
						// getParentFile() returns null for a bare file name, and this line would
						// then throw.
						file.getParentFile().mkdirs();
					}//end if

					FileOutputStream logFile = new FileOutputStream(file);
					printStream = new PrintStream(logFile);
					System.setOut(printStream);
					System.setErr(printStream);
				} catch (FileNotFoundException e) {
					m_errorLogStarted = false; //error log failed to start, impact on user to se messages.
				}
			}else{
				m_errorLogStarted = false; //debug mode should not lead logs anywhere
			}
		} else {
			//warn the user that their log file settings will be ignored.
			System.out.println("startLog: Ignoring all command line logging options," + 
	    	    		" user specified logging file \"" + loggingConfigURL + "\" used");			
		}
    }
    protected void displayErrorLogStatus() {
		// A message is shown only if redirection failed outside debug mode.
		if (!m_errorLogStarted && !m_bDebug) {
			File file = new File(m_errorLogFileName);
			  MessageUtil.displayMessage(bundle.formatString("Workspace.LogError.Message.fmt.txt", file.getAbsolutePath()), //$NON-NLS-1$
				  bundle.getString("Workspace.LogError.Title.txt"), 
				  JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
		  }
    }

    public void connect()
    {
    	connect(true);
    }
    
    /**
     * This function connects to the metadata server, reloading the last profile
     * if the application defaults ask for it.
     */
    public void connect(boolean bAddRepositoryEnabled)
    {
    	String strReload = m_appDefaultsFile.getPropertyString("ReloadLastWorkspace"); //$NON-NLS-1$
    	// An empty setting is stored as "false", so no reload happens on the first run.
    	if(strReload.length() == 0)
    	{
    		m_appDefaultsFile.setPropertyString("ReloadLastWorkspace", "false");
    	}//end if
    	getConnected(strReload.equals("true"), false, bAddRepositoryEnabled); //$NON-NLS-1$
    }//end method

    public void getConnected(boolean bReload, boolean bForceWizard)
    {
    	getConnected(bReload, bForceWizard, true);
    }
    
    /**
     * If this is the first time connected, set bForceWizard to true to display the profile wizard.
     */
    public void getConnected(boolean bReload, boolean bForceWizard, boolean bAddRepositoryEnabled)
    {
    	boolean bConnect = false;
    	boolean bStartWizard = false;
		boolean bWorkspacesExist = false;
		m_eChangeManagementState = CHANGEMANAGEMENT_OFF; //Reset the Change Manage Off, Just in case

		String strWorkspacePath = m_appDefaultsFile.getPropertyString("WorkspacePath"); //$NON-NLS-1$
        // A stored path that does not include "MetadataServerProfiles" is replaced by the standard
        // profile path.
        if (strWorkspacePath.length() == 0 || strWorkspacePath.indexOf("MetadataServerProfiles") == -1)//$NON-NLS-1$
			{ strWorkspacePath = getMetadataProfilePath();
			m_appDefaultsFile.setPropertyString("WorkspacePath", strWorkspacePath); //$NON-NLS-1$
			}

		File workspaceDir = new File(strWorkspacePath);
		if (!workspaceDir.exists()) {
			workspaceDir.mkdir();
		}
		// list() returns null when the path exists but is not a directory, and this line would
		// then throw.
		if (workspaceDir.list().length > 0) {
			bWorkspacesExist = true; 
		} else {
			String separator = System.getProperty("file.separator");
			String potentialPath = getSeededProfilePath() + separator + "SAS.swa";
			File potentialWorkspace = new File(potentialPath);
			if (potentialWorkspace.exists()) {
				String strNewProfilePath = getMetadataProfilePath() + separator + "SAS.swa";
				File oWorkspaceProfile = new File(strNewProfilePath);
				if (! oWorkspaceProfile.exists()) {
					oWorkspaceProfile.mkdir();
				}
				// Only the directory for the seeded profile is created here; its contents are not
				// copied in this path.
				bWorkspacesExist = true; // seeded metadata profile used, so its ok to connect
			}
		}
    	
    	//if the config file doesn't exist or the forceWizard flag 
		//is set to true, start the wizard instead of connection dialog
    	if(!bWorkspacesExist || bForceWizard)
    	{
    		bStartWizard = true;
    	}//end if
    	
    	// The connect dialog and wizard are skipped entirely when reloading; the reload then uses
    	// the last profile inside startupDesktop.
    	if(!bReload)
    	{
	    	if(!bStartWizard)
	        {
	    		WAConnectDialog pConnectDialog = new WAConnectDialog(this, false, bAddRepositoryEnabled);
	    		WorkspaceUtil.centerFourth(pConnectDialog);
	            pConnectDialog.show();
	    		// After OK the user either connects with the chosen
	    		// profile or asks for the wizard.
	    		if(pConnectDialog.getReturnValue() == WAStandardDialog.OK)
	    		{
	    			bStartWizard = pConnectDialog.getCreateNewWorkspace();
	    			bConnect = !bStartWizard;
	    		}//end if
	        }//end if
    	
	    	if(bStartWizard)
	    	{
	            WAConnectWizard pConnectWizard = new WAConnectWizard(this, false, false, bAddRepositoryEnabled);
	    		WorkspaceUtil.centerFourth(pConnectWizard);
	    		pConnectWizard.show();
	    		if (pConnectWizard.getReturnValue() == WAWizardDialog.FINISH || pConnectWizard.getReturnValue() == WAStandardDialog.OK)
	    		{
	    			bConnect = true;
	    		}//end if
	    		else if (bWorkspacesExist) { // we have at least one profile, so jump back to connection dialog
		    		// closed the panel, just delay and retry getConnected.
	    			new ConnectLater(); // handles threading issues
	    			return;
	    		}	    	
	
	    	}//end if
    	}//end if
    	// startupDesktop runs inside an OpRequestUI with no delay before the progress/cancel
    	// dialog appears.
    	if(bReload || bConnect) {
	        OpRequestUI OpRequestUI1 = new OpRequestUI(MessageUtil.getMainWindow(), 
	        		bundle.getString("ConnectProgressIndicator.Msg.Message.txt"), //$NON-NLS-1$ 
	        		bundle.getString("ConnectProgressIndicator.Msg.Title")); //$NON-NLS-1$ 
	        OpRequestUI1.setDelayBeforeProgressCancelDialog(0);
	        Runnable startupDesktop = new Runnable()
	        		{
						public void run() {startupDesktop();}
	        		}
	        		;
	        OpRequestUI1.execute(startupDesktop);
    	}
        
    }//end getConnected()
    
    /**
     * @return startConnection(parent, getAppDefaultsFile().getPropertyBoolean("ReloadLastWorkspace", false),
     * showProjectPanel);
     */
    public int startConnection(Frame parent, boolean showProjectPanel) {
     	return startConnection(parent, getAppDefaultsFile().getPropertyBoolean("ReloadLastWorkspace", false),
    			showProjectPanel);
    }
    
    public static void setUseNewStartupReturnValues(boolean val){
    	bUseNewStartupReturnValues = val;
    }

    public static boolean isUsingNewStartupReturnValues(){
    	return bUseNewStartupReturnValues;
    }

    public int startup(Frame parent, boolean showProjectPanel) {
    	boolean loadLastProfile = 
    		getAppDefaultsFile().getPropertyBoolean("ReloadLastWorkspace", false);
    	return startup(parent, loadLastProfile,
    			showProjectPanel);
    }
    
    public int startConnection(Frame parent, boolean loadLastProfile, boolean showProjectPanel)
    {
    	int status = startup(parent, loadLastProfile, showProjectPanel);

    	// CONNECT_ERROR always leads to another attempt with loadLastProfile false, so the profile
    	// dialog is shown again; only cancel, success or an expired password end the loop.
    	while (status == Workspace.CONNECT_ERROR){
    		status = startup(parent, false, showProjectPanel);
    	} 

    	if (status == Workspace.CONNECT_OK) {
    		// A successful connection is reported as a cancel when checkForMetadataServerInstall
    		// returns false, which happens only when it throws.
    		if (checkForMetadataServerInstall() == false) {
    			status = CONNECT_CANCEL;  //return False
    		}
    	}

    	return status;    	
    }
    
    /**
     * Starts up the workspace application.  
     * @precondition parent != null
     * @see #CONNECT_OK
     * @see #CONNECT_CANCEL
     * @see #CONNECT_ERROR
     * @param parent the parent frame for dialogs to be shown on.
     * @param loadLastProfile whether to load the previous profile
     * @param showProjectPanel whether to show the project panel if change management turned on
     * @return One of: CONNECT_OK, CONNECT_CANCEL, CONNECT_ERROR (a retry is allowed, the caller is
     * responsible for the retry loop) or CONNECT_EXPIRED_PASSWORD.
     */
    public int startup(Frame parent, boolean loadLastProfile, boolean showProjectPanel) {
    	m_eChangeManagementState = CHANGEMANAGEMENT_OFF; // Reset the Change Manage Off, Just in case
    	m_bUnrestrictedUser = false;
        String workspacePath = 
        	m_appDefaultsFile.getPropertyString("WorkspacePath"); //$NON-NLS-1$
        if (workspacePath.length() == 0 || workspacePath.indexOf("MetadataServerProfiles") == -1) //$NON-NLS-1$
        { 
        	workspacePath = getMetadataProfilePath();
        	m_appDefaultsFile.setPropertyString("WorkspacePath", workspacePath); //$NON-NLS-1$
        }
        File workspaceDir = new File(workspacePath);
        if (!workspaceDir.exists()) {
            workspaceDir.mkdir();
        }
        
        // make sure we have something to load from, ignore reload if directory empty
        if ( workspaceDir != null && workspaceDir.list() != null && 
        		workspaceDir.list().length > 0) 
        {
            if (loadLastProfile && !m_workspaceFile.isOpen() 
            		&& m_appDefaultsFile.isOpen()) 
            {
                String lastWorkspace = 
                	m_appDefaultsFile.getPropertyString("LastWorkspace"); //$NON-NLS-1$
                if (lastWorkspace != null && lastWorkspace.length() > 0) 
                {
                    File workspaceFile = new File(lastWorkspace);
                    if (workspaceFile.exists()) {
                        m_workspaceFile.openExisting(lastWorkspace);
                    } else {
                        // the file is missing so set it to bypass connect.
                        m_appDefaultsFile.setPropertyString(
                        		"ReloadLastWorkspace", "false"); //$NON-NLS-1$
                        // if they deleted the last profile, let them continue
                        loadLastProfile = false;
                    }
                }
            }
        } else { // we have no profiles to choose from, see if this is an upgrade scenario
        	loadLastProfile = false;
			String separator = System.getProperty("file.separator");
			String sSeededPath = getSeededProfilePath() + separator + "SAS.swa";
			File fPotentialWorkspace = new File(sSeededPath);
			if (fPotentialWorkspace.exists()) {
				WorkspaceFile wfSeededProfile = new WorkspaceFile();
				wfSeededProfile.openExisting(sSeededPath);
				String strNewProfilePath = getMetadataProfilePath() + separator + "My Server.swa";
				File fNewWorkspaceProfile = new File(strNewProfilePath);
				try {
					if (! fNewWorkspaceProfile.exists()) {
						fNewWorkspaceProfile.createNewFile();
					}
					workspaceDir = fNewWorkspaceProfile;
					WorkspaceFile wfNewProfile = new WorkspaceFile();
					wfNewProfile.openExisting(strNewProfilePath);
					String strWorkspaceName = wfSeededProfile.getPropertyString("Name"); //$NON-NLS-1$
					String hostname = wfSeededProfile.getPropertyString("host"); //$NON-NLS-1$
					String port = wfSeededProfile.getPropertyString("port"); //$NON-NLS-1$
					// The seeded profile's domain falls back to "DefaultAuth" and its single
					// sign-on flag to false.
					String domain = wfSeededProfile.getPropertyString("authenticationdomain", "DefaultAuth");
					boolean fSingleSignon = wfSeededProfile.getPropertyBoolean("SingleSignOn", false);
					// now copy info over to "My Server" profile.
					wfNewProfile.setPropertyString("Name", strWorkspaceName);
	                wfNewProfile.setPropertyString("host", hostname); //$NON-NLS-1$
	                wfNewProfile.setPropertyString("port", port); //$NON-NLS-1$
	                wfNewProfile.setPropertyString("authenticationdomain", domain);
	                wfNewProfile.setPropertyBoolean("SingleSignOn", fSingleSignon);
					wfNewProfile.saveExisting();
					m_workspaceFile = wfNewProfile;
				} catch (IOException ex) { // problem creating the file; just switch to wizard mode
					getDefaultLogger().debug("Problem attempting to initialize from default profile");
					
				}
			} else { // there is no seeded profile, activate profile wizard
				// the profile wizard will ensure a server specification
				if(!showProfileWizard(parent, showProjectPanel)) {
					return Workspace.CONNECT_CANCEL;
				}
			}
        }

        // Reached whenever no last profile was loaded, including right after the wizard ran, so
        // the dialog lets the user pick the profile the wizard created.
        if (!loadLastProfile) { // if twe still need a profile
        	if(!showProfileDialog(parent, showProjectPanel))
        		return Workspace.CONNECT_CANCEL;
        }
        
        String hostname = m_workspaceFile.getPropertyString("host");
		String port = m_workspaceFile.getPropertyString("port");
		String username = m_workspaceFile.getPropertyString("userid");
		String password = m_workspaceFile.getPropertyString("password");
		String domain = m_workspaceFile.getPropertyString("authenticationdomain");
		boolean internalAccount = m_workspaceFile.getPropertyBoolean("InternalAccount", false);
		String securityPackage = m_workspaceFile.getPropertyString("SecurityPackage");
		// Defaults used when the profile has no value: security package "Negotiate", list
		// "Kerberos,NTLM" and an empty service principal name.
		if (securityPackage == null) {
			securityPackage = "Negotiate";
		}
		String servicePrincipalName = m_workspaceFile.getPropertyString("ServicePrincipalName");
		if (servicePrincipalName == null) {
			servicePrincipalName = "";
		}
		String securityPackageList = m_workspaceFile.getPropertyString("SecurityPackageList");
		if (securityPackageList == null) {
			securityPackageList = "Kerberos,NTLM";
		}
        if (isSingleSignOnEnabled())
        {
            setSingleSignOn(m_workspaceFile.getPropertyBoolean("SingleSignOn", false)); //$NON-NLS-1$
        }
        // An empty host or port returns CONNECT_ERROR rather than cancel, so the caller loop shows
        // the profile dialog again and the user can correct it.
        if(hostname == null || hostname.length() == 0)
        {
            MessageUtil.displayMessage(bundle.getString("Workspace.EmptyHostname.txt"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
            /* return code 2 allows retry */
            return Workspace.CONNECT_ERROR;
        }

        if(port == null || port.length() == 0)
        {
            MessageUtil.displayMessage(bundle.getString("Workspace.EmptyPortNumber.txt"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
            return Workspace.CONNECT_ERROR;
        }

        OpRequestUI request = new OpRequestUI(MessageUtil.getMainWindow(), 
                bundle.getString("ConnectProgressIndicator.Msg.Message.txt"),
                bundle.getString("ConnectProgressIndicator.Msg.Title")); //$NON-NLS-1$
        request.setDelayBeforeProgressCancelDialog(0);
        StartupDesktopRunnable startupDesktop = new StartupDesktopRunnable(parent, 
                hostname, port, domain, username, password);
        // These settings must be made before request.execute, because the runnable connects
        // through this same connection manager.
        m_connectionManager.setSecurityPackage(securityPackage);
        m_connectionManager.setServicePrincipalName(servicePrincipalName);
        m_connectionManager.setSecurityPackageList(securityPackageList);
        m_connectionManager.setInternalAccount(internalAccount);
        request.execute(startupDesktop);
        // The returned status is whatever StartupDesktopRunnable stored; -1 means the task had not
        // finished when execute returned.
        return startupDesktop.getStatus();
    }//end startup()
    
    // may need the parent before startup.
    /**
     * This will show the profile dialog and return true if startup is to proceed.
     * @param parent
     * @param showProjectPanel
     * @return true if startup is to proceed, meaning that user completed the profile wizard.
     */
    public boolean showProfileDialog(Frame parent, boolean showProjectPanel) {
        boolean done = false;
        // The loop exits only through a return false on cancel; if the wizard is chosen, its
        // result decides whether the dialog is shown again.
        while (!done) {
            WAConnectDialog profileDialog = new WAConnectDialog(parent, false, false, showProjectPanel);
            profileDialog.center();
            profileDialog.show();
            done = ( profileDialog.getReturnValue() == WAStandardDialog.OK);
            if (!done) { // startup canceled
                return false;
            }
            if ( profileDialog.getCreateNewWorkspace()) {
                // run the wizard
                done = showProfileWizard(parent, showProjectPanel);
            }
            // otherwise proceed with startup, user chose an existing profile
            // validity of profile will be determined later
        }
        return done; 
    }
     
    /**
     * This will show the profile wizard and return true if startup is to proceed.
     * @param parent
     * @param showProjectPanel
     * @return true if startup is to proceed, meaning that user completed the profile wizard.
     */
    public boolean showProfileWizard(Frame parent, boolean showProjectPanel) {
        WAConnectWizard profileWizard = new WAConnectWizard(parent, false, false, false, 
                showProjectPanel);
        profileWizard.center();
        profileWizard.show();
        // Wizard return values OK and FINISH both count as completed; any other value stops startup.
        return ( profileWizard.getReturnValue() == WAWizardDialog.FINISH
                || profileWizard.getReturnValue() == WAStandardDialog.OK );
    }
     
    public void showCheckedOutObjectsWarning()
    {
        if ((m_defaultRepository != null && isChangeManagementOn())
                && (getApplicationChecksProjectRepository()) && (getMetadataServerVersionNumber() > 0))
        {
            try
            {
                if (doesProjectHaveCheckedOutOrFetchedObjects())
                {
                    StringBuffer sbPropertyString = new StringBuffer("Workspace.CMProjectWarningDialog.") //$NON-NLS-1$
                            .append(getDefaultRepository().getFQID()).append(".show"); //$NON-NLS-1$

                    WsCheckToIgnoreDialog.showCheckToIgnoreDialog(false, bundle
                            .getString("Workspace.CMProjectWarning.Title.txt"), bundle
                            .getString("Workspace.CMProjectWarning.txt"), sbPropertyString.toString()); //$NON-NLS-1$
                }
            } catch (MdException mde)
            {
                mde.printStackTrace();
            } catch (RemoteException ex)
            {
                ex.printStackTrace();
            }
        }
    }

    public boolean doesProjectHaveCheckedOutOrFetchedObjects() throws MdException, RemoteException
    {
        return doesRepositoryHaveCheckedOutOrFetchedObjects(getProjectRepository().getFQID());
    }

    public static boolean doesRepositoryHaveCheckedOutOrFetchedObjects(String projectReposID) throws MdException, RemoteException
    {
        // Selects objects whose ChangeState is set; Login objects are ignored, so only another
        // type counts as checked out or fetched.
        String sOptions = "<XMLSELECT Search=\"*[@ChangeState ? '.']\"/>";  //$NON-NLS-1$
        List lObjects = getMdFactory().getOMIUtil().getMetadataObjectsSubset(
                getMdFactory().getStore(), projectReposID, 
                "Root", //$NON-NLS-1$
                408, sOptions);
        for (int i = 0; i < lObjects.size(); i++)
        {
            if (! ((Root)lObjects.get(i)).getCMetadataType().equals("Login"))  //$NON-NLS-1$
            {
                return true;
            }
        }//end for

        return false;
    }//end method

	public ApplicationInterface getApplicationInterface(ServerInterface server, String componentName) throws MdException, RemoteException, ServiceException 
	{
        Filter filter = new Filter("ClassIdentifier", 0, componentName);
        filter.setType("SoftwareComponent");
        List listObjects = server.search(filter);
        if(listObjects.size() > 0 && listObjects.get(0) instanceof ApplicationInterface)
        {
        	return (ApplicationInterface)listObjects.get(0);
        }
        return null;
	}

	public String getApplicationName(ServerInterface server, String componentName) throws MdException, RemoteException, ServiceException 
	{
		String applicationName = getApplicationName();
		ApplicationInterface app = getApplicationInterface(server, componentName);
		if (app != null)
		{
            FolderInterface folder = app.getParent();
            if(folder != null)
            {
                FolderInterface parentFolder = folder.getParent();
                if(parentFolder != null)
                {
                    applicationName = parentFolder.getName();
                }
            }
        }
		return applicationName;
	}

    /**
     * Method to check that the server being connected to actually has the DI Studio Server
     * Data component installed.  A warning is shown if this software component is 
     * missing from the server.
     * @return false if the check could not be made
     */
    public boolean checkForMetadataServerInstall()
    {
        final String DI_STUDIO_SOFTWARE_COMPONENT_NAME = "DI Studio Server Data 4.7"; //$NON-NLS-1$
        try
        {
			ApplicationInterface sc = getApplicationInterface(getWorkspace().getUserContext().getAuthServer(), DI_STUDIO_SOFTWARE_COMPONENT_CLASSID);
        	if (sc != null)
        	{
    			getDefaultLogger().info("SoftwareVersion is: " + sc.getSoftwareVersion());
                
        		// The name must match "DI Studio Server Data 4.7" exactly, since equals is case
        		// and version sensitive.
        		if (DI_STUDIO_SOFTWARE_COMPONENT_NAME.equals(sc.getName()))
        			return true;
        	}
	        String msg = bundle.getString("Workspace.CheckMetadataServerInstallWarning.txt"); //$NON-NLS-1$
	        MessageUtil.displayMessage(msg, JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
	        // A missing or differently named component only produces a warning; the method still
	        // returns true so startup can go on.
	        return true;
        }
        catch (MdException e)
        {
            MessageUtil.displayMetadataExceptionMessage(e, "Reading"); //$NON-NLS-1$
		} catch (RemoteException ex) {
			handleRemoteException(ex);
		} catch (ServiceException ex) {
			handleServiceException(ex);
		}
        return false;
    }

    public void startupDesktop()
    {
        // When no profile is open, the last profile named in the application defaults is opened;
        // an empty or missing entry restarts the connect flow through ConnectLater.
        if(!m_workspaceFile.isOpen())
        {
            if(!m_appDefaultsFile.isOpen())
            {
                return;
            }
            String strLastWorkspace = m_appDefaultsFile.getPropertyString("LastWorkspace"); //$NON-NLS-1$
            if(strLastWorkspace.length() == 0)
            {
                new ConnectLater();
                return;
            }//end if

            // ensure specified profile still exists
            File workspaceFile = new File(strLastWorkspace);
            if (!workspaceFile.exists()) {
                // remove from list
                m_appDefaultsFile.setPropertyString("ReloadLastWorkspace", "false");
                new ConnectLater(); // retry from a clean slate
                return;
            }
            m_workspaceFile.openExisting(strLastWorkspace);
        }
        String strHost = m_workspaceFile.getPropertyString("host"); //$NON-NLS-1$
        String strPort = m_workspaceFile.getPropertyString("port"); //$NON-NLS-1$
        String strUser = m_workspaceFile.getPropertyString("userid"); //$NON-NLS-1$
        String strPass = m_workspaceFile.getPropertyString("password"); //$NON-NLS-1$
        String strDomain = m_workspaceFile.getPropertyString("authenticationdomain"); //$NON-NLS-1$
        if (isSingleSignOnEnabled())
        {
            setSingleSignOn(m_workspaceFile.getPropertyBoolean("SingleSignOn", false)); //$NON-NLS-1$
        }
        if(strHost.length() == 0 || strPort.length() == 0)
        {
            new ConnectLater();
            return;
        }
        if(isFoundationServicesConnection() && isSingleSignOn())
        {
        	// if we have foundation services connection and single sign on mode,
        	// authentication credentials not needed.
        }
        else
        {
            // Blank profile credentials fall back to the values set through
            // setUsername/setPassword, which are cleared so they are used at most once.
            if(strUser.length() == 0 || strPass.length() == 0)
            {
                strUser = m_strUsername;
                strPass = m_strPassword;
                m_strUsername = ""; //$NON-NLS-1$
                m_strPassword = ""; //$NON-NLS-1$
            }//end if
    
            if(strUser.length() == 0 || strPass.length() == 0)
            {
                // We must always have runnable here and use static instance of dialog.
                final WALoginDialog pLoginDialog = new WALoginDialog(this,bundle.getString("LoginDialog.Title.txt"));//$NON-NLS-1$
                // The login dialog must be shown on the event thread; invokeAndWait blocks this
                // worker until the dialog is closed.
                if (SwingUtilities.isEventDispatchThread()) {
	                pLoginDialog.show();                
                } else {
	                try
	                {
	                    SwingUtilities.invokeAndWait(
	                        new Runnable(){
	                            public void run()
	                            {
	                                pLoginDialog.show();
	                            }
	                        });
	                }
	                catch(InvocationTargetException e)
	                {
	                    e.printStackTrace();
	                }
	                catch(InterruptedException e)
	                {
	                    e.printStackTrace();
	                }
                }
                // Any return value other than OK is treated as a cancel and restarts the connect
                // flow so the profile can be changed.
                if(pLoginDialog.getReturnValue() != WAStandardDialog.OK)
                {
                    //call self to try again - show the connect dialog which allows for
                    //profile modifications if necessary
                    new ConnectLater();
                    return;
                }//end if
    
                strUser = pLoginDialog.getUsername();
                strPass = pLoginDialog.getPassword();
            }//end if
        }
        boolean brc = false;

        try
        {
        	if (isFoundationServicesConnection())
        	{
                if(isSingleSignOn())
                {
                    // With single sign-on the connection manager receives null credentials.
                    m_connectionManager.connectToOMRServer(strHost, strPort, strDomain, null, null);
                }
                else
                {
                	m_connectionManager.connectToOMRServer(strHost, strPort, strDomain, strUser, strPass);
                }
        		brc = true;
        	}
        	else
        	{
	            // Without foundation services the metadata connection is made directly, which may
	            // itself reprompt for login.
	            brc = makeOMRConnection(strHost, strPort, strUser, strPass, true);
        	}
        }
        catch(ConnectionException ex)
        {
            MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
            brc = false;
        }
        catch(java.rmi.RemoteException ex)
        {
            MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
            brc = false;
        }
        catch(ServiceException ex)
        {
            MessageUtil.displayServiceExceptionMessage(ex);
            brc = false;
        }
        catch(InterruptedException ex)
        {
            MessageUtil.displayMessage(bundle.getString("Workspace.ConnectError.txt"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
            brc = false;
        }
        catch(Exception ex)
        {
            getDefaultLogger().error("",ex); //$NON-NLS-1$
            MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
            brc = false;
        }
        // Every failure restarts the connect flow asynchronously rather than returning an error
        // code.
        if(!brc)
        {
            new ConnectLater();
            return;
        }

        if (isServerStatusCheckEnabled())
        {
	        checkMetadataServerStatus(true);
        }
        setSelectedRepositories();
    
        // Without a default repository, only the status text is set and the desktop is never
        // built.
        if(m_defaultRepository == null)
        {
            getWorkspace().setStatusText(bundle.getString("Workspace.NoReposError.txt")); //$NON-NLS-1$
            return;
        }//end if
        Runnable createLayout = new Runnable(){
            public void run(){
        m_splitManagerPanel = new JPanel();
        m_splitManager = new SplitManager(m_splitManagerPanel);
        getContentPane().add(m_splitManagerPanel, BorderLayout.CENTER);
        firePropertyChange(METADATA_PROFILE_FILENAME_PROPERTY, "", m_workspaceFile.getFileName());
		if(m_treeObject != null)
		{
			m_treeObject.initialize();
	        cFocusListener flTree = new cFocusListener(m_treeObject);
	        WsFocusListenerPropagator flpTree = new WsFocusListenerPropagator(flTree);
	        flpTree.startListeningTo(m_treeObject.getTreeComponent());
		}//end if
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            createLayout.run();
        } else {
            try
            {
                SwingUtilities.invokeAndWait(createLayout);
            }
            catch(InvocationTargetException e)
            {
                e.printStackTrace();
            }
            catch(InterruptedException e)
            {
                e.printStackTrace();
            }
        }
		// The layout is deferred to the event thread with invokeLater, because this method may run
		// on a worker thread.
		if (!m_bSkipInitializeDesktopLayout)
		{
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					initializeDesktop();
				}
			});
		}
		try
		{
			if(!isFoundationServicesConnection())
			{
				setMetadataDomain();
			}
		} 
		catch(RemoteException ex)
		{
			handleRemoteException(ex);
		}
    }//end method

    public String getAuthenticationDomain()
    {
        String strDomain = getWorkspaceFile().getPropertyString("authenticationdomain"); //$NON-NLS-1$
        if(strDomain.length() == 0)
        {
            strDomain = "DefaultAuth"; //$NON-NLS-1$
        }
        return strDomain;
    }

    /**
     * Hook for applications that need to change the authentication domain
     * after the initial connection. The default does nothing.
     * @throws RemoteException 
     */
    public void setMetadataDomain() throws RemoteException
    {
	}

	/**
     * This will validate and instantiates the user if needed.  This step is required for this class
     * of applications as the Workspace login dialog enables the user to type in any data.  This method
     * will create a basic person and login record if needed.  
     */
    public void validateAndInstantiateUser(String strUserID)
    {
        List m_metaQuery = new Vector();
        String sEscapedUserID = escapeXmlAttribute(strUserID);
        try
        {
            MdObjectStore store = s_metadataFactory.createObjectStore();
            try
            {
            	// The user id is escaped before it goes into the XMLSelect attribute, so quotes or
            	// angle brackets in it cannot change the query or the AddMetadata XML.
            	String sOptions= "<Templates><Person><Logins/></Person><Login UserID=\"\"/></Templates><XMLSelect search=\"*[Logins/*[@UserID='" + sEscapedUserID + "']]\"/>";
                m_metaQuery = getMdFactory().getOMIUtil().getMetadataObjectsSubset(store,
                		getDefaultRepository().getFQID(), "Person", //$NON-NLS-1$
                		8580, sOptions);
                // A Person with a Login is added only when no Person already has a login with this
                // UserID in the default repository.
                if(m_metaQuery.size() == 0){
                    String updateXML = "<AddMetadata><METADATA><Person  Name=\"" + 
                    					sEscapedUserID + "\">" +
										"<Logins>" + 
										"<Login Name=\"" + sEscapedUserID + "\"" + " Userid=\"" +
										sEscapedUserID + "\" Password=\"dummy\"/>" + 
										"</Logins>" + 
										"</Person>" + 
										"</METADATA>"+
										"<reposid>" + getDefaultRepository().getFQID() + "</reposid>" +
										" <ns>SAS</ns>" + 
										"<flags>268435456</flags>" +
										"<options></options>" +
										"</AddMetadata>";
                	getMdFactory().getOMIUtil().DoRequest(updateXML);
                }
            }
            catch(com.ralnoro.metadata.remote.MdException e)
            {
                MessageUtil.displayMetadataExceptionMessage(e, "Reading");
            }
            // The store is disposed after a metadata error too, but a RemoteException thrown
            // before this line skips disposal.
            store.dispose();
        }
        catch(RemoteException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Escapes the characters that have a special meaning inside an XML attribute value.
     * @param value the raw value, may be null
     * @return the escaped value, or null if value is null
     */
    private static String escapeXmlAttribute(String value)
    {
        if(value == null) return null;
        // "&" must be replaced first; otherwise the "&" in entities added by the later
        // replacements would be escaped again, for example "<" would become "&amp;lt;".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    protected void setMdFactoryForIMS(MdFactory factory)
    {
    	try
    	{
	        s_metadataFactory = factory;
	        m_MetadataWorkspace = factory.getConnection();
	        m_pIOMI = m_MetadataWorkspace.getCMRHandle();
	        m_pIServer = m_MetadataWorkspace.MakeIServerConnection(m_pIOMI);
    	}
    	catch(RemoteException ex)
    	{
    		handleRemoteException(ex);
    	}
    	catch(MdException ex)
    	{
    		getDefaultLogger().error("",ex); //$NON-NLS-1$
        }
    }

    public boolean makeOMRConnection(String strHost, String strPort, String strUsername,
            String strEncryptedPassword, boolean bAllowLoginDialog)
    {
        // The loop repeats only when the server refused the login (NO_PERMISSION) and the user
        // entered new credentials; every other outcome returns.
        while(true)
        {
            String strErrMsg = null;
            try
            {
                if(m_MetadataWorkspace == null)
                {
                    m_MetadataWorkspace = getMdFactory().getConnection(); //$NON-NLS-1$
                }
                // The password argument is expected to be encrypted; it is decrypted only for this
                // call.
                m_pIOMI = m_MetadataWorkspace.makeOMRConnection(strHost, strPort, strUsername,
                				s_metadataFactory.getUtil().decrypt(strEncryptedPassword));
    
				m_pIServer = m_MetadataWorkspace.MakeIServerConnection(m_pIOMI);
				m_MetadataServerVersion = m_MetadataWorkspace.getPlatformVersion();
                m_strServerName = strHost;
                m_strUsername = strUsername;

                return true;
            }
            catch(MdException ex)
            {
                Throwable t = ex.getCause();
                if(t != null)
                {
                    String strErrType = ex.getSASMessageSeverity();
                    if(strErrType != null)
                    {
                        getDefaultLogger().error(strErrType + ": " + ex.getSASMessage()); //$NON-NLS-1$
                    }
                    if(t instanceof org.omg.CORBA.COMM_FAILURE)
                    {
                        MessageUtil.displayMessage(bundle.getString("Workspace.ConnectError.txt"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
                    }
                    else if(t instanceof org.omg.CORBA.NO_PERMISSION)
                    {
                        MessageUtil.displayMessage(bundle.getString("Workspace.LoginError.txt"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
                        if(bAllowLoginDialog)
                        {
		                    final WALoginDialog dlgLogin = new WALoginDialog(this, bundle.getString("LoginDialog.Title.txt")); //$NON-NLS-1$
		                    if (SwingUtilities.isEventDispatchThread()) {
			                    dlgLogin.show();
		                    } else {		                    
		                    // Threading does matter here.
			                    try
			                    {
			                        SwingUtilities.invokeAndWait(
			                            new Runnable(){
			                                public void run()
			                                {
			                                    dlgLogin.show();
			                                }
			                            });
			                    }
			                    catch(InvocationTargetException e)
			                    {
			                        if(m_bDebug) e.printStackTrace();
			                    }
			                    catch(InterruptedException e)
			                    {
			                        if(m_bDebug) e.printStackTrace();
			                    }
		                    }
                            if(dlgLogin.getReturnValue() == WAStandardDialog.OK)
                            {
                                strUsername = dlgLogin.getUsername();
                                // The login dialog's password is passed back into the next decrypt
                                // call, so the dialog must return it in encrypted form.
                                strEncryptedPassword = dlgLogin.getPassword();
                                continue;
                            }
                        }
                    }
                    else if(t instanceof org.omg.CORBA.INV_OBJREF)
                    {
                        MessageUtil.displayMessage(bundle.getString("Workspace.InvalidServerError.txt"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
                    }
                    else
                    {
                        strErrMsg = t.getLocalizedMessage();
                        if(m_bDebug) t.printStackTrace();
                    }
                }
                else
                {
                    strErrMsg = ex.getLocalizedMessage();
                    if(m_bDebug) ex.printStackTrace();
                }
            }
			catch(java.rmi.RemoteException e)
			{
				strErrMsg = e.getLocalizedMessage();
				if(m_bDebug) e.printStackTrace();
			}
            if(strErrMsg != null)
            {
                // An empty error message shows the generic "no message" text rather than an empty
                // formatted message.
                if(strErrMsg.compareTo("") == 0) //$NON-NLS-1$
                {
                    MessageUtil.displayMessage(bundle.getString("Workspace.UnknownError.NoMessage.txt"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
                }
                else
                {
                    MessageUtil.displayMessage(bundle.formatString("Workspace.UnknownError.Message.txt",strErrMsg), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
                }
            }//end if

            return false;
        }//end while
    }//end method

    /**
     * Returns the current metadata IServer object.
     * @return IServer is the IServer object.
     */
    public IServer getIServer()
    {
        return m_pIServer;
    }//end method


    /**
     * Returns the current metadata IServer machine name that is being worked with.
     * @return String is the name of the metadata server machine currently connected to.
     */
    public String getServerName()
    {
    	OMIServer server = m_connectionManager.getMetadataServer();
    	if(server != null)
    	{
	    	try
	    	{
				return server.getHost();
			} 
			catch(RemoteException e)
			{
			} 
			catch(ServiceException e)
			{
			}
    	}
        return m_strServerName;
    }

    public String getServerPort()
    {
    	OMIServer server = m_connectionManager.getMetadataServer();
    	if(server != null)
    	{
	    	try
	    	{
				return Integer.toString(server.getPort());
			} 
			catch(RemoteException e)
			{
			} 
			catch(ServiceException e)
			{
			}
    	}
        return getWorkspaceFile().getPropertyString("port");
    }

    public String getServerDisplayName()
    {
    	String serverName = getServerName();
    	int index = serverName.indexOf('.');
    	if(index > 0)
    	{
    		serverName = serverName.substring(0,index);
    	}		
        return serverName + " : " + getServerPort();
    }

    protected String getServerToolTip()
    {
    	try
    	{
    		return HostPortSet.newInstance(getWorkspaceFile().getPropertyString("host"),
    				getWorkspaceFile().getPropertyString("port")).toString();
    	}
    	catch(Exception e)
    	{
    	}
    	return getServerDisplayName();
	}

    /**
     * closes the connection to the metadata server.
     */
    public void closeOMRConnection()
    {
        try
        {
            // Closes the IServer connection before the OMR connection and clears each handle so a
            // second call does nothing.
            if(m_pIServer != null)
            {
                m_MetadataWorkspace.closeIServerConnection(m_pIServer);
                m_pIServer = null;
            }//end if

            if(getCMRHandle() != null)
            {
                m_pIOMI = null;
                m_MetadataWorkspace.closeOMRConnection();
				m_MetadataWorkspace.setCMRHandle(null);
            }//end if
            m_strServerName = null;
        }
        catch(java.rmi.RemoteException ex)
        {
        	handleRemoteException(ex);
        }
        catch(MdException ex)
        {
            getDefaultLogger().error("closing connection to metadata server",ex); //$NON-NLS-1$
        }
    }//end method

    /**
     * Lays out the desktop, tree view, shortcut bar, messages window and overview window
     * according to the application defaults, then updates the title, status bar and menus.
     */
    public void initializeDesktop()
    {
        try
        {
            int treeWidth = 0;
            JComponent m_treeComponent = null;
            
            if(m_Desktop != null)
            {
            	m_splitManager.add(m_Desktop);
            }

            if(m_treeObject != null && m_Desktop != null)
            {
                m_treeComponent = (JComponent)m_treeObject.getTreeComponent();
                m_treeComponent.setMinimumSize(new Dimension(TREE_VIEW_MIN_WIDTH, TREE_VIEW_MIN_HEIGHT));

				//get the last divider width value and set the treeComponent size
                treeWidth = m_appDefaultsFile.getPropertyInt("Workspace.TreeSplit", 200);
                m_treeComponent.setPreferredSize(new Dimension(treeWidth, m_treeComponent.getHeight()));

				//does the shortcut bar need to be shown?
                int nShowShortcutBar = m_appDefaultsFile.getPropertyInt("Workspace.ShortcutBar", 1);
                if(m_ShortcutBar != null && nShowShortcutBar == 1 )
                {
                    m_ShortcutBar.setMinimumSize(new Dimension(SHORTCUT_BAR_MIN_WIDTH, 1));
                    int shortcutWidth = m_appDefaultsFile.getPropertyInt("Workspace.ActionSplit", SHORTCUT_BAR_MIN_WIDTH);
                    
                    // The divider is placed after the tree plus the shortcut bar plus one divider;
                    // for example 200+110+5 gives 315, which is then stored as TreeSplit.
                    int dividerLocation = treeWidth + shortcutWidth + DIVIDER_DEFAULT_WIDTH;
                    m_appDefaultsFile.setPropertyInt("Workspace.TreeSplit", dividerLocation);
                    m_splitManager.add(1, m_treeComponent, m_Desktop, dividerLocation, 0.0d);

                    showShortcutBar();
                    cFocusListener flShortcutBar = new cFocusListener(m_ShortcutBar);
					WsFocusListenerPropagator flpShortcutBar = new WsFocusListenerPropagator(flShortcutBar);
					flpShortcutBar.startListeningTo(m_ShortcutBar);
                }
                else
                {
                    int dividerLocation = treeWidth;
                    m_splitManager.add(1, m_treeComponent, m_Desktop, dividerLocation, 0.0d);
                }
            }

            if (null != m_messagesWindow) {

                m_messagesWindow.setPreferredSize(new Dimension(1, MESSAGE_WINDOW_MIN_HEIGHT));

                // show the messages window if it was shown last time
                int nShowMessagesWindow = m_appDefaultsFile.getPropertyInt("Workspace.MessagesWindow", 0);
                // The messages window is shown only if it was visible when the application last
                // closed.
                if (nShowMessagesWindow == 1) {
                    showMessagesWindow();
                }
                cFocusListener flMessagesWindow = new cFocusListener(m_messagesWindow);
                WsFocusListenerPropagator flpMessagesWindow = new WsFocusListenerPropagator(flMessagesWindow);
                flpMessagesWindow.startListeningTo(m_messagesWindow);
            }//end if

            if( null != m_overviewWindow) {
            	m_overviewWindow.setPreferredSize(new Dimension(TREE_VIEW_MIN_WIDTH, OVERVIEW_WINDOW_MIN_HEIGHT));
            	if (m_appDefaultsFile.getPropertyBoolean("Workspace.OverviewWindow", true)) {
            		showOverviewWindow();
            	}
            }//end if
        }
        catch(Exception e)
        {
            getDefaultLogger().error("",e); //$NON-NLS-1$
        }
        // The title is set even when the layout above threw.
        setTitle(m_strAppTitle + " - " + getWorkspaceFile().getPropertyString("Name")); //$NON-NLS-1$

        WsStatusBarUtilities.addAppserverPanel();
        WsStatusBarUtilities.addUserPanel();
        WsStatusBarUtilities.addServerPanel();

		updateMenuOnConnect(true); //update the menu items enabled and visible
		repaint();    	
    }//end method

	public void shutdownDesktop()
	{
		try
		{
			shutdownDesktop2();
		}
		catch(java.beans.PropertyVetoException ex)
		{
	        getDefaultLogger().debug("Workspace.getWorkspace().shutdownDesktop() should not be used!  Use shutdownDesktop2",ex); //$NON-NLS-1$
		}
	}

    /**
     * if something has been check out in the desktop and then an attempt to close is made,
       a property veto exception is thrown.  This is thrown from closeall method.
     * @throws PropertyVetoException
     */
	public void shutdownDesktop2() throws java.beans.PropertyVetoException
	{
        // Sizes are saved before closing the desktop, and a veto from closeAll stops the shutdown
        // before the disconnect.
        saveComponentSizes();
        if(m_Desktop != null)
        {
            m_Desktop.closeAll();
        }
        if(m_treeObject != null)
        {
            m_treeObject.removeAll();
            m_treeObject = null;
        }
        disconnectFromOMRServer();
        m_strUsername = ""; //$NON-NLS-1$
        setTitle(m_strAppTitle);

        if(WsStatusBarUtilities.isAppserverPanelShown()) WsStatusBarUtilities.removeAppserverPanel();
        if(WsStatusBarUtilities.isUserPanelShown()) WsStatusBarUtilities.removeUserPanel();
        if(WsStatusBarUtilities.isServerPanelShown()) WsStatusBarUtilities.removeServerPanel();
        if(m_splitManagerPanel != null)
        {
            getContentPane().remove(m_splitManagerPanel);
            getContentPane().repaint();
        }

		updateMenuOnConnect(false); // update menu items to enabled and visible value upon disconnect

        m_projectRepository = null;
        m_defaultRepository = null;
        m_checkinRepository = null;
        m_eChangeManagementState = CHANGEMANAGEMENT_OFF;
	} //end method
    /** @param bConnected : valid values true / false.
     *                      the menu items and tool items tagged "enabledonconnect"="true"
     *                      are enabled, and those tagged "visibleonconnect"="true" are
     *                      made visible, only when bConnected is "true".
     *            
     */
	protected void updateMenuOnConnect(boolean bConnected) {
		// Items tagged enabledonconnect or visibleonconnect follow the connection state; untagged
		// items are left alone.
		if (m_appSupportObject == null)
			return;
		XMLMenuBar menuBar = m_appSupportObject.getMenuBar();
		if (menuBar != null) {
			ArrayList alMenus = menuBar.getMenus();
			for (int i = alMenus.size() - 1; i >= 0; i--) {
				XMLMenu menu = (XMLMenu) alMenus.get(i);
				String strSetEnabled = menu.getXMLTag("enabledonconnect"); //$NON-NLS-1$
				String strSetVisible = menu.getXMLTag("visibleonconnect"); //$NON-NLS-1$
				if (strSetEnabled != null && strSetEnabled.compareToIgnoreCase("true") == 0) //$NON-NLS-1$
				{
					menu.setEnabled(bConnected);
				}
				if (strSetVisible != null && strSetVisible.compareToIgnoreCase("true") == 0) //$NON-NLS-1$
				{
					menu.setVisible(bConnected);
				}
			}
			ArrayList alMenuItems = menuBar.getMenuItems();
			for (int i = alMenuItems.size() - 1; i >= 0; i--) {
				XMLMenuItem menuItem = (XMLMenuItem) alMenuItems.get(i);
				String strSetEnabled = menuItem.getXMLTag("enabledonconnect"); //$NON-NLS-1$
				String strSetVisible = menuItem.getXMLTag("visibleonconnect"); //$NON-NLS-1$
				if (strSetEnabled != null && strSetEnabled.compareToIgnoreCase("true") == 0) //$NON-NLS-1$
				{
					menuItem.setEnabled(bConnected);
				}
				if (strSetVisible != null && strSetVisible.compareToIgnoreCase("true") == 0) //$NON-NLS-1$
				{
					menuItem.setVisible(bConnected);
				}
			}
		}

		XMLToolBar toolBar = m_appSupportObject.getToolBar();
		if (toolBar != null) {
			ArrayList alToolItems = toolBar.getToolItems();
			for (int i = alToolItems.size() - 1; i >= 0; i--) {
				XMLToolItem toolItem = (XMLToolItem) alToolItems.get(i);
				String strSetEnabled = toolItem.getXMLTag("enabledonconnect"); //$NON-NLS-1$
				String strSetVisible = toolItem.getXMLTag("visibleonconnect"); //$NON-NLS-1$
				if (strSetEnabled != null && strSetEnabled.compareToIgnoreCase("true") == 0) //$NON-NLS-1$
				{
					toolItem.setEnabled(bConnected);
				}
				if (strSetVisible != null && strSetVisible.compareToIgnoreCase("true") == 0) //$NON-NLS-1$
				{
					toolItem.setVisible(bConnected);
				}
			}
		}
	}
	
	/**
	 * Hook for subclasses to update their debug menu items. The default does nothing.
	 */
	protected void updateDebugMenuItems() {
		
		
	}

	public InformationServiceInterface getInformationService()
	{
		return m_connectionManager.getInformationService();
	}

	public UserServiceInterface getUserService()
	{
		return m_connectionManager.getUserService();
	}
	
	public SessionContextInterface getSessionContext()
	{
		return m_connectionManager.getSessionContext();
    }

	public UserContextInterface getUserContext()
	{
		return m_connectionManager.getUserContext();
    }

	public OMIServer getMetadataServer()
	{
		return m_connectionManager.getMetadataServer();
	}

	public ConnectionManager getConnectionManager()
	{
		return m_connectionManager;
	}

	public void setDeploymentURL(URL url)
	{
		m_connectionManager.setDeploymentURL(url);
	}
	
	/**
	 * This function starts foundation services.
	 * This should be called before using any other connection manager calls.
	 */
	public void startFoundationServices() throws ServiceException
	{
		try
		{
			m_connectionManager.startFoundationServices();
		}
		catch(RemoteException e)
		{
			handleRemoteException(e);
		}
	}

	/**
	 * This function validates foundation services.
	 */
	public void validateFoundationServices() throws ServiceException
	{
		m_connectionManager.validateFoundationServices();
	}

	/**
	 * This function connects to the metdata server;
	 * @param host String
	 * @param port String
	 * @param domain String
	 * @param user String
	 * @param password String
	 * @return true if the connection was made
	 */
	public boolean connectToOMRServer(String host, String port, String domain, String user,
			String password)
	{
		try
		{
			m_connectionManager.connectToOMRServer(host, port, domain, user, password);
			return true;
		} 
        catch(ConnectionException e)
        {
        }
		catch(RemoteException e)
		{
		}
		catch(ServiceException e)
		{
            MessageUtil.displayServiceExceptionMessage(e);
        }
        catch(InterruptedException ex)
        {
        }
        catch(Exception e)
        {
            getDefaultLogger().error("", e);
		}
		
		return false;
	}

	public void disconnectFromOMRServer()
	{
        // Returns at once unless connected; the connection manager is disconnected before the
        // local handles are closed.
        if(!isConnected()) return;
		
        try
		{
            getConnectionManager().disconnectFromOMRServer();
			m_strServerName = null;

            if(m_pIServer != null)
            {
                m_MetadataWorkspace.closeIServerConnection(m_pIServer);
                m_pIServer = null;
            }//end if

            if(getCMRHandle() != null)
            {
                m_pIOMI = null;
                m_MetadataWorkspace.closeOMRConnection();
				m_MetadataWorkspace.setCMRHandle(null);
            }//end if
            m_connected = false;
		}
		catch(MdException ex)
		{
			MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
		}
        catch(java.rmi.RemoteException ex)
        {
            MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
        }
	}

	public void updateFactoryConnection()
	{
    	getDefaultLogger().debug("Starting updateFactoryConnection");
		UserServiceInterface svcUser = CorePlatformServices.getUserService();
	    InformationServiceInterface svcInformation = CorePlatformServices.getInformationService();
	    if(svcUser == null || svcInformation == null)
	    {
	    	MessageUtil.displayMessage("CorePlatformServices are not available.  Your etlstudio.ini file may not have the required security definitions.", JOptionPane.ERROR_MESSAGE);
	    	getDefaultLogger().debug("Skipping updateFactoryConnection");
	    }
	    else
	    {
			try
			{
	    		svcInformation.getReposDefs();
				String strHost = getConnectionManager().getHost();
				String strPort = getConnectionManager().getPort();
				String strDomain = getConnectionManager().getDomain();
				String strUser = getConnectionManager().getUser();
				String strPass = getConnectionManager().getPassword();
		        List lReposDefs = svcInformation.getReposDefs();
		        // All cached repository definitions are removed and the user and session contexts
		        // destroyed before they are rebuilt for the currently selected repositories.
		        for(int iReposDef = 0; iReposDef < lReposDefs.size(); iReposDef++)
		        {
		            svcInformation.removeRepositoryDef((RepositoryDef)lReposDefs.get(iReposDef));
		        }
		        if(m_userContext != null)
		        {
		        	m_userContext.destroy();
		        	m_userContext = null;
		        }
		        if(m_sessionContext != null)
		        {
		        	m_sessionContext.destroy();
		            m_sessionContext = null;
		        }
	            // The repositories are read from this workspace's selection, so
	            // setSelectedRepositories must have run first.
	            List lRepositories = getWorkspace().getSelectedRepositories();
		        for(int iRepository = 0; iRepository < lRepositories.size(); iRepository++)
		        {
		            Root mdoRepository = (Root)lRepositories.get(iRepository);
		            String strRepositoryName = mdoRepository.getName();
		            RepositoryDef def = new RepositoryDef(strHost, strPort, strDomain, strRepositoryName, "omi", strRepositoryName);
		            def.setAuto(true);
			        svcInformation.addRepositoryDef(def);
		        }
		        try
		        {
		            m_userContext = CorePlatformServices.getUserService().newUser(strUser, strPass, strDomain, null,this.getApplicationNameForLogging());
		        }
		        catch(UserInitializationException ex)
		        {
		            // A user that failed to initialize is still used, taken from the exception, so
		            // a session context can be created for it.
		            m_userContext = ex.getUser();
		        }
		        m_sessionContext = CorePlatformServices.getSessionService().newSessionContext(m_userContext);
		    	getDefaultLogger().debug("calling setConnection");
			} 
			catch(ServiceException ex)
			{
	            MessageUtil.displayServiceExceptionMessage(ex);
			} 
			catch(RemoteException ex)
			{
	            MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
			}
			getDefaultLogger().debug("Finishing updateFactoryConnection");
	    }
	}

	public void updateFactory()
	{
        try
        {
            s_metadataFactory = m_connectionManager.getFactory();
            s_metadataFactory.setRemoveDependentObjects(true);
            m_MetadataWorkspace = s_metadataFactory.getConnection();
            m_pIOMI = m_MetadataWorkspace.getCMRHandle();
            m_pIServer = m_MetadataWorkspace.MakeIServerConnection(m_pIOMI);
			// The server version is stored in a static field, so every Workspace and every caller
			// of getMetadataServerVersionNumber sees the last connection's value.
			m_MetadataServerVersion = m_MetadataWorkspace.getPlatformVersion();
            			
				boolean bUseExternalLogConfig = false;
				String loggingConfigURL = 
				    System.getProperty("com.ralnoro.services.logging.configurationURL");
				if(loggingConfigURL != null && loggingConfigURL.length() > 0)
				{
					bUseExternalLogConfig = true;
				}
				// With an external logging configuration URL set, all command-line logging
				// switches are ignored here, as in the constructor and startLog.
				if(!bUseExternalLogConfig) 
				{
					if(m_bDemoMode) {
						getMdFactory().getInstance().getUtil().setLogToNull();
						getMdFactory().getInstance().getUtil().setOutputToNull();
						getMdFactory().getInstance().setLoggingEnabled(false);
						getMdFactory().getInstance().setDebug(false);
					}
					else {
						
						WsLogger.setLoggerPriority("com.ralnoro.metadata", 30000);
						WsLogger.setLoggerPriority("com.ralnoro.metadata.xml", 30000); //$NON-NLS-1$ 
						// In debug mode every registered logging context is set to the debug
						// priority; otherwise to m_DefaultLoggingLevel (20000).
						if (m_bDebug) {
							getMdFactory().getInstance().setDebug(true);
							java.util.Iterator iterator = Workspace.m_LoggingContexts.iterator();
                            while(iterator.hasNext()) {
                                String context = (String) iterator.next();
							    WsLogger.setLoggerPriority(context, 10000);
	                            if (m_bLoggingDebugMessages)
	                                System.out.println("updateFactory: Setting logger priority of DEBUG on logger " + context);
							}
                            
                            WsLogger.setLoggerPriority("com.ralnoro.metadata", 10000);
                            if (m_bLoggingDebugMessages)
                                System.out.println("updateFactory: Setting logger priority of DEBUG on logger com.ralnoro.metadata");
						} else {
                            java.util.Iterator iterator = Workspace.m_LoggingContexts.iterator();
                            while(iterator.hasNext()) {
                               String context = (String) iterator.next();
                               WsLogger.setLoggerPriority(context, Workspace.m_DefaultLoggingLevel);
                               if (m_bLoggingDebugMessages)
                                    System.out.println("updateFactory: Setting logger priority of WARN on logger " 
                                            + context);
                            }
						}

			            if(m_bLog) { //record XML SOAP Conversation
							getMdFactory().getInstance().setLoggingEnabled(true);
			                WsLogger.setLoggerPriority("com.ralnoro.metadata.xml", 10000); //$NON-NLS-1$            
                            if (m_bLoggingDebugMessages)
                                System.out.println("updateFactory: Setting logger priority of DEBUG on logger com.ralnoro.metadata.xml");
							if (m_bDebugLogFile) {
							    WsLogger.setLoggerFile("com.ralnoro.metadata.xml", m_LogFileName);
			                    WsLogger.setAdditivityAppenders("com.ralnoro.metadata.xml", false);
                                if (m_bLoggingDebugMessages) {
                                    System.out.println("updateFactory: Setting logger file for com.ralnoro.metadata.xml to "
                                            + m_LogFileName);
                                    System.out
                                            .println("updateFactory: Setting additivity of com.ralnoro.metadata.xml to false");
                                }
							}
						}
						
			            if(m_bConsoleLog){//log to the console
			                WsLogger.setConsoleLogging("com.ralnoro", true);
			                if (m_bLoggingDebugMessages)
			                    System.out.println("updateFactory: Enable console logging for com.ralnoro");
						}
					}
					getMdFactory().getInstance().getConnection().setMessageLevel(m_messageLevel);
				} else {
					System.out.println(
					"updateFactory: Ignoring all command line logging options, user specified logging file \"" 
					+ loggingConfigURL + "\" used");
				}
            			
			} 
		catch(RemoteException ex)
		{
        	handleRemoteException(ex);
		}
		catch(MdException ex)
		{
        	MessageUtil.displayMetadataExceptionMessage(ex, "Accessing"); //$NON-NLS-1$
		}
		
	}

	public void updateUser()
	{
		if(m_userContext == null) return;

        try
        {
            List identities =  m_userContext.getIdentities();
            for(int index=0;index<identities.size();index++)
            {
                SimpleUserIdentity identity = (SimpleUserIdentity)identities.get(index);
                // The first identity marked primary supplies the username; when none is primary,
                // m_strUsername keeps its old value.
                if(identity.isPrimary())
                {
        			m_strUsername = identity.getPrincipal().toString();
	                break;
                }
            }
        }
        catch(RemoteException ex)
        {
        	handleRemoteException(ex);
        }
    }

    /**
     * This function will get the current workspace profile and set the selected repositories for the application.
     * It will parse the SelectedReps string and create a vector of Root objects.
     */
    protected void setSelectedRepositories()
    {
        // All repository fields are reset first, so a failure below leaves no default repository
        // and the caller will stop.
        m_vecSelectedReps = new Vector();
        m_selectedRepositoryNames = new ArrayList();
        m_defaultRepository = null;
        m_projectRepository = null;
        m_checkinRepository = null;

        try {
            List vecRepositories = getMdFactory().getOMIUtil().getRepositories();

            String strSelectedReps = m_workspaceFile.getPropertyString("SelectedReps"); //$NON-NLS-1$  
			if(strSelectedReps.length() > 0)
			{
                m_projectRepository = null;
	            for(int i = 0; i < vecRepositories.size(); i++)
	            {
					CMetadata mdRepObject = (CMetadata)vecRepositories.get(i);
					String strFQID = mdRepObject.getFQID();
	                // Matching is by substring of the SelectedReps property, and the repository
	                // whose FQID starts that property becomes the default and check-in repository.
	                if(strSelectedReps.indexOf(strFQID) != -1)
	                {
	                    m_vecSelectedReps.add(mdRepObject);
                        m_selectedRepositoryNames.add(mdRepObject.getName());

						if(strSelectedReps.startsWith(strFQID))
						{
							m_defaultRepository = mdRepObject;
							m_checkinRepository = mdRepObject; // If the m_checkinRepository is changed from the default then the CM building strategy makes checkin in odd ways
						}//end if
                        if (m_bApplicationWantsChangeManagement)
                        {

                                String strRepType = WsRepositoryUtil.getRepositoryType(
                                getCMRHandle(), mdRepObject.getFQID());
                                // With change management wanted, a PROJECT repository overrides
                                // the default, takes check-in from the foundation repository and
                                // turns change management on.
                                if (strRepType.compareTo("PROJECT") == 0) { 
                        		m_projectRepository =  mdRepObject;
                        		m_defaultRepository = mdRepObject;
                                m_checkinRepository = getMdFactory().getOMIUtil().getFoundationRepository();
                                m_eChangeManagementState = CHANGEMANAGEMENT_ON;
                            }
                        }
	                }
	            }
			}//end if

			// When no selected repository was found, the first repository on the server becomes
			// the only selected one.
			if(m_defaultRepository != null) return;

			//get the first one if not found
			getDefaultLogger().debug("Warning!!!!  NO DEFAULT REPOS SELECTED! Setting to the first in the list."); //$NON-NLS-1$
			if(vecRepositories.size() > 0)
			{
				m_defaultRepository = (CMetadata)vecRepositories.get(0);
				m_checkinRepository = m_defaultRepository;
				m_vecSelectedReps.clear();
                m_selectedRepositoryNames.clear();
				m_vecSelectedReps.add(m_defaultRepository);
                m_selectedRepositoryNames.add(m_defaultRepository.getName());
			}//end if
			else
			{
				MessageUtil.displayMessage(bundle.getString("Workspace.NoReposError.txt")); //$NON-NLS-1$
			}//end else
		} catch (com.ralnoro.metadata.remote.MdException e) {
			MessageUtil.displayMetadataExceptionMessage(e, "Accessing");
		}
		catch(java.rmi.RemoteException re)
		{
        	handleRemoteException(re);
		}    	
	}//end method
    
    /**
     * This method will eventually replace setSelectedRepositories().  It uses the
     * foundation services to determine selected repositories and create an array
     * of cached RespositoryDefs.
     */
    protected RepositoryDef getSelectedRepositories2() {
        try {
            String defaultRepositories = this.m_workspaceFile.getPropertyString("SelectedReps");
            List repositories = m_informationService.getReposDefs();
            if (repositories == null || repositories.size() == 0)
                return null;
            if (defaultRepositories == null || defaultRepositories.length() == 0)
                return (RepositoryDef) repositories.get(0);
            
            for (int index = 0; index < repositories.size(); index++) {
                RepositoryDef repository = (RepositoryDef) repositories.get(index);
                repository.getName();
            }
        }
        catch (java.rmi.RemoteException e) {
            this.handleRemoteException( e );
        }
        
        return null;
    }

	/****************************************************
	*	Functions for running appserver executables	*
	****************************************************/
	
	/**
	 *
	 * Methods to support various AppServer Interfaces
	 * 
	 * 
	 */
	public AppServer makeAppServer() 
	{
		String strDeplCompId = m_appDefaultsFile.getPropertyString("AppServer.Default"); //$NON-NLS-1$
		return makeAppServer(strDeplCompId);
	}
	
    public AppServer makeAppServer(boolean testIt)
    {
        String strDeplCompId = m_appDefaultsFile.getPropertyString("AppServer.Default"); //$NON-NLS-1$
        return makeAppServer(strDeplCompId,testIt);
    }

	public AppServer makeAppServer(String ServerContextID)
	{
		return makeAppServer(ServerContextID, true);		
	}

	public AppServer makeAppServer(String ServerContextID, boolean testIt)
	{
        ShowAppServerDialog rShowAppServerDialog = new ShowAppServerDialog();
		rShowAppServerDialog.setTestIt(testIt);
		rShowAppServerDialog.setServerId(ServerContextID);
	    // The application server dialog must run on the event thread; the result is read after
	    // invokeAndWait returns.
	    if (SwingUtilities.isEventDispatchThread()) {
		    rShowAppServerDialog.run();
	    } else {
			// Threading is real sensitive here.
            try
            {
                SwingUtilities.invokeAndWait(rShowAppServerDialog);
            }
            catch(Exception e)
            {
                getDefaultLogger().error("", e);  
            }
	    }
	    return rShowAppServerDialog.getAppServer();		
	}

	public static String getAppServerName()
	{
		WorkspaceFile ws = getWorkspace().getWorkspaceFile(); 
		String AppServerID = ws.getPropertyString("AppServer.Default"); //$NON-NLS-1$ 
		// A missing or unreadable default application server clears the stored ID and returns a
		// placeholder title.
		if(AppServerID != null && AppServerID.length() > 0){
			try {
				List lAttrs = new ArrayList();
				lAttrs.add("Name"); //$NON-NLS-1$
				List lValues = getMdFactory().getOMIUtil().getMetadataSimple(
                        "ServerContext", AppServerID, lAttrs); //$NON-NLS-1$
				return (String)lValues.get(0);
			} catch (com.ralnoro.metadata.remote.MdException ex){
				getDefaultLogger().debug("Workspace.getAppServerName",ex);  //$NON-NLS-1$
			} catch (java.rmi.RemoteException ex) {
				getDefaultLogger().debug("Workspace.getAppServerName",ex);  //$NON-NLS-1$
			}
		}
		//Reset Server ID to "" since there is none find or the server id was bad
		ws.setPropertyString("AppServer.Default", ""); //$NON-NLS-1$ 
		return bundle.getString("Workspace.NoAppServerTitle.txt"); //$NON-NLS-1$
	}
    
	public void setDefaultAppServerSupported (boolean bSupportsDefaultAppServer)
	{
	    m_bSupportsDefaultAppServer = bSupportsDefaultAppServer;
	}

	public boolean isDefaultAppServerSupported ()
	{
	    return m_bSupportsDefaultAppServer;
	}

	public void setGlobalAuthDomainSupported (boolean bGlobalAuthDomain)
	{
	    m_bSupportsAuthDomainSetting = bGlobalAuthDomain;
	}

	public boolean isGlobalAuthDomainSupport ()
	{
	    return m_bSupportsAuthDomainSetting;
	}

	public void setAppServerUserID(String userid, String AppServerID) 
	{
		// Credentials are kept in memory only, keyed by the server ID under separate user and
		// password prefixes.
		String key = "AppServerUser." + AppServerID; //$NON-NLS-1$
		m_AppServerCredentials.put(key, userid);
	}

	public void setAppServerPassword(String password, String AppServerPW) 
	{
		String key = "AppServerPassword." + AppServerPW; //$NON-NLS-1$
		m_AppServerCredentials.put(key, password);
	}

	public String getAppServerUserID(String AppServerID)
	{
		String key = "AppServerUser." + AppServerID; //$NON-NLS-1$
		return (String)m_AppServerCredentials.get(key);	
	}

	public String getAppServerPassword(String AppServerPW) 
	{
		String key = "AppServerPassword." + AppServerPW; //$NON-NLS-1$
		return (String)m_AppServerCredentials.get(key);	
	}

	public void saveAppServerCredentials(String sAppServerFQID, String sUserName, String sPassword){
		setAppServerPassword(sPassword, sAppServerFQID);
		setAppServerUserID(sUserName, sAppServerFQID);
	}

	public void removeAppServerCredentials(String sAppServerFQID){
        m_AppServerCredentials.remove("AppServerUser." + sAppServerFQID); //$NON-NLS-1$
        m_AppServerCredentials.remove("AppServerPassword." + sAppServerFQID); //$NON-NLS-1$
	}

	// ISecurity connection if needed
	/**
	 * get my indentity string which is in the format of (OMSUSER,OMSGROUP)/(ID of user or group)
	 * 
	 */
	public String getMyIdentity()
	{
	    try {
		    com.ralnoro.meta.SASOMI.ISecurity me = getMdFactory().getConnection().MakeISecurityConnection(getMdFactory().getConnection().getCMRHandle());
		    org.omg.CORBA.StringHolder holdmyID = new org.omg.CORBA.StringHolder();
			me.GetIdentity("", holdmyID);
			return holdmyID.value;
		} catch (com.ralnoro.metadata.remote.MdException e) {
			MessageUtil.displayMetadataExceptionMessage(e, "Reading");
			return null;
		} catch (Exception e) {
			getDefaultLogger().error("",e);   //$NON-NLS-1$
			return null;
		}
    }
	
	/**
	 * get my indentity Type which is either OMSUSER or OMSGROUP
	 * 
	 */
	public String getMyIdentityType() 
	{
		String myID = getMyIdentity();
		if (myID == null) 
			return null;
		int index1 = myID.indexOf(':');
		int index2 = myID.indexOf('/');
		// Returns null unless both ":" and "/" are present and ":" is not the last character; the
		// type is the text between them.
		if (   index1 >= (myID.length()-1) || index2 > (myID.length()-1)	||		
				index1 < 0 || index2 < 0) {
			return null;
		}
		return myID.substring(index1+1, index2);
	}
	
	/**
	 * get my indentity ID The id of the user or group
	 * 
	 */
	public String getMyIdentityID() 
	{
		String myID = getMyIdentity();
		if (myID == null) 
			return null;
		int index = myID.indexOf('/');
		// When there is no "/", indexOf gives -1 and the whole identity string is returned.
		return myID.substring(index+1);
	}
	
    /**
     * This will return the project repository in the CMR.
     * @return com.ralnoro.metadata.remote.Root is the project repository or null.
     */
    public CMetadata getProjectRepository()
    {
        return m_projectRepository;
    }

    /**
     * This will return the project repository FQID.
     * @return String is the project repository FQID.
     */
    public String getProjectRepositoryId() throws RemoteException
    {
        if (m_projectRepository == null)
        {
            return null;
        }
        
        if (m_projectRepository.getFQID() == null)
        {
            return null;
        }
        
        // Drops the first nine characters of the FQID; for example "A0000001.ABCDEF12" gives
        // "ABCDEF12".
        return m_projectRepository.getFQID().substring(9);
    }

    /**
     * This will return the check-in repository in the CMR.
     * It is allowed to be a different repository from the
     * project repository though that will not allow the CM building
     * strategy to execute properly.
     * @return com.ralnoro.metadata.remote.Root is the project repository
     */
    public CMetadata getCheckinRepository()
    {
        return m_checkinRepository;
    }

	/**
	 * This will return the checkinrepository FQID.
	 * It is allowed to be a different FQID from the
	 * projectRepositoryId though that will not allow the
	 * CM building strategy to execute properly.
	 * @return string is the checkinRepository FQID
	 */
	public String getCheckinRepositoryId() throws RemoteException
	{
		// Throws NullPointerException when no check-in repository is set.
		return getCheckinRepository().getFQID().substring(9);
	}

    /**
     * This will set the default repository in the CMR.
     * @param defaultRepository com.ralnoro.metadata.remote.Root is the default repository.
     */
    public void setDefaultRepository(CMetadata defaultRepository)
    {
        m_defaultRepository = defaultRepository;
    }

    /**
     * This will return the default repository in the CMR.
     * @return com.ralnoro.metadata.remote.Root is the default repository.
     */
    public CMetadata getDefaultRepository()
    {
        return m_defaultRepository;
    }

	/**
	 * This will return the default repository FQID.
	 * @return string is the default repository FQID.
	 */
	public String getDefaultRepositoryId() throws RemoteException
	{
		// Throws NullPointerException when no default repository is set.
		return getDefaultRepository().getFQID().substring(9);
	}

    /**
     * This function will set the currently selected repositories to the passed in list.
     * @param lSelectedRepositories List is the list of selected repositories.
     */
    public void setSelectedRepositories(List lSelectedRepositories)
    {
        m_vecSelectedReps = new Vector(lSelectedRepositories);
    }//end method

    /**
     * This function will return the currently selected repositories.
     * @return Vector of selected repositories.
     */
    public List getSelectedRepositories()
    {
    	// Callers get a shallow copy of a Vector or ArrayList, so changing the returned list does
    	// not change the selection.
    	if(m_vecSelectedReps instanceof Vector)
    	{
    		return (List)((Vector)m_vecSelectedReps).clone();
    	}
    	if(m_vecSelectedReps instanceof ArrayList)
    	{
    		return (List)((ArrayList)m_vecSelectedReps).clone();
    	}
        return m_vecSelectedReps;
    }//end method

    /**
     * This function returns the List of the names 
     * of the currently selected repositories.
     * @return List of Strings of selected repository names.
     */
    public List getSelectedRepositoryNames() {
    	// This returns the stored list itself, not a copy; it is not updated by
    	// setSelectedRepositories(List).
    	return m_selectedRepositoryNames;
    }

    /**
     * This function sets the current path to the passed in string.
     * @param strPath String is the current path.
     */
    public void setDefaultPath(String strPath)
    {
        m_appDefaultsFile.setPropertyString("DefaultPath", strPath); //$NON-NLS-1$
        
    }//end method
    /**
	 * This will default logging setting for jOMA's XML rep messages.
	 */
    public static void setDefaultLogFileName(String strFileName){ 

    	m_LogFileName = strFileName; 
    	
    }
    /**
	 * This will default logging setting for application tracking.
	 */
    public static void setMainLoggingContext(String newLoggingContext){
        if ((newLoggingContext != null) && (newLoggingContext.startsWith("com.ralnoro.") )) {
            m_DefaultLoggingContext  = newLoggingContext;
            if (!m_LoggingContexts.contains(newLoggingContext)) {
                m_LoggingContexts.add(newLoggingContext);
            }
        }
    }
    
    /**
     * helper method to set multiple logging context priorities at once.
     * @param loggingContexts -- List of string loggingcontexts
     * @param priority -- the logging priority to set
     */
    public static void setLoggingPriorities(List loggingContexts, int priority) {
    	WsLogger.setLoggerPriority(loggingContexts, priority);
    }
 
    public static String getMainLoggingContext(){
    	return m_DefaultLoggingContext;
    }

    /**
     * add a list of logging contexts to the default list of 
     * workspace logging contexts
     * @param applicationLoggingContexts -- List of string logging contexts
     * Method is additive, contexts already in the list are not added again
     */
    public static void addLoggingContexts(List applicationLoggingContexts){
    	if (applicationLoggingContexts != null) {
            java.util.Iterator iterator = applicationLoggingContexts.iterator();
            while (iterator.hasNext()) {
                String loggingContext = (String) iterator.next();
                if (!m_LoggingContexts.contains(loggingContext)) {                
                    m_LoggingContexts.add(loggingContext);
                }
            }
    	}
    }
    
    /**
	 * This will default logging setting for jOMA's XML rep messages.
	 */
    public static String getDefaultLogFileName(String strFileName){ 
    	return m_LogFileName; 
    	
    }
    /**
	 * This will default logging setting for jOMA's XML rep messages.
	 */
    public static String getDefaultLogFileName(){ 
    	return m_LogFileName; 
    	
    }

    /**
	 * This will default logging setting for application tracking.
	 */
    public static void setDefaultErrorLogFileName(String strFileName)
    {
    	m_errorLogFileName = strFileName; 
    	
    }

    /**
	 * This will default logging setting for application tracking.
	 */
    public static String getDefaultErrorLogFileName()
    { 
    	return m_errorLogFileName; 
    	
    }
    
    /**
     * This function will return the current path for the application.
     * @return String is the current path.
     */
    public String getDefaultPath()
    {
        return m_appDefaultsFile.getPropertyString("DefaultPath", System.getProperty("user.home"));  //$NON-NLS-1$ //$NON-NLS-2$
    }//end method


    /**
     * This function sets the username to the passed in string.
     * @param strUsername String is the name of the current user.
     */
    public void setUsername(String strUsername)
    {
        m_strUsername = strUsername;
    }//end method


    /**
     * This function will return the username of the current user.
     * @return String is the username.
     */
    public String getUsername()
    {
    	return m_connectionManager.getUsername();
    }//end method

    /**
     * This function sets the password to the passed in string.
     * @param strPassword String is the password of the current user.
     */
    public void setPassword(String strPassword)
    {
        m_strPassword = strPassword;
    }//end method
    
    /**
     * This function sets the menu support object for the application.
     * @param menuObject WorkspaceMenuSupport is the menu support object.
     */
    public void setMenuObject(WorkspaceMenuSupport menuObject)
    {
        m_appSupportObject = menuObject;
		updateDebugMenuItems();
    }//end method

    /**
     * This function returns the menu support object for the application.
     * @return WorkspaceMenuSupport is the menu support object for the application.
     */
    public WorkspaceMenuSupport getMenuObject()
    {
        return m_appSupportObject;
    }//end method

    public static Workspace getWorkspace()
    {
    	// The deferred initializer runs only when no instance exists yet, so it runs at most once
    	// if it returns an instance.
    	if (m_workspace == null && m_workspaceInitializer != null)
    		m_workspace = m_workspaceInitializer.initializeWorkspace();
        return m_workspace;
    }//end method

    public static int getMetadataServerVersionNumber(){

		return m_MetadataServerVersion;
    }

    public void setServerStatusCheckEnabled(boolean bServerStatusCheckEnabled)
    {
    	m_bServerStatusCheckEnabled = bServerStatusCheckEnabled;
    }

    public boolean isServerStatusCheckEnabled()
    {
    	return m_bServerStatusCheckEnabled;
    }

    public int checkMetadataServerStatus(boolean bAllowDialogs)
    {
        int status = getMetadataServerStatus();

        // exit if dialogs are not allowed or the server status is ok
        if (!bAllowDialogs || status == SERVERSTATUS_OK )
        {
        	if (status == SERVERSTATUS_ERROR )
        	{
        		WsStatusBarUtilities.setServerConnectionBroken(true);
        	}
            return status;
        }

    	long currentTime = System.currentTimeMillis();
    	// Calls arriving within 2000 ms of the last dialog return the status without prompting;
    	// for example, a dialog closed at t=10000 blocks prompts until t=12000.
    	if ((currentTime - m_reconnectTimer) < RECONNECT_TIMER_INTERVAL)
    	{
    		// do not allow too many panels presented.
    		return status;
    	}
        String hostname = getConnectionManager().getHost();
        String message = bundle.formatString("Workspace.ServerError.fmt", hostname);
        String title = bundle.getString("Common.Error.txt");
        Object[] buttons = {
            bundle.getString("Workspace.TryNow.txt"),
            bundle.getString("Common.Cancel.txt")};

        if (status == SERVERSTATUS_PAUSED)
        {
            message = bundle.formatString("Workspace.ServerPaused.fmt", hostname);
        }
        else if (status == SERVERSTATUS_ERROR)
        {
            message = bundle.formatString("Workspace.ServerError.fmt", hostname);
        }
        boolean result;
        // The loop runs until the user cancels or the status becomes OK or RECONNECTED; each "Try
        // now" press re-checks a paused server or attempts a reconnect for a broken one.
        while (status != SERVERSTATUS_OK && status != SERVERSTATUS_RECONNECTED)
        {
            OptionDialog optionDialog = new OptionDialog(message, 
            		title, JOptionPane.OK_CANCEL_OPTION, 
                JOptionPane.ERROR_MESSAGE, buttons);
            int response = optionDialog.showMessage();
            // The timestamp is taken after every dialog closes, so any further prompt within
            // RECONNECT_TIMER_INTERVAL (2000 ms) is suppressed by the check above.
            m_reconnectTimer = System.currentTimeMillis();
            // Only the first button ("Try now") maps to YES_OPTION; Cancel or closing the dialog
            // leaves the loop with the current status.
            if (response != JOptionPane.YES_OPTION)
            {
                break;
            }
            if (status == SERVERSTATUS_PAUSED)
            {
                // Recursive call with dialogs off, so it returns the raw status at once and cannot
                // reopen this dialog loop.
                status = checkMetadataServerStatus(false);
                if (status == SERVERSTATUS_PAUSED)
                {
                    message = bundle.getString("Workspace.ServerStillPaused.txt");
                }
                else if (status == SERVERSTATUS_ERROR)
                {
                    message = bundle.formatString("Workspace.ServerError.fmt", hostname);
                }
                else
                {
                    MessageUtil.displayMessage(bundle.getString("Workspace.ServerResumed.txt"), JOptionPane.INFORMATION_MESSAGE);
                    status = SERVERSTATUS_RECONNECTED;
                }
            }
            else if (status == SERVERSTATUS_ERROR)
            {
            	result = reconnectToMetadataServer(true);
            	if (result)
            	{
            		status = SERVERSTATUS_RECONNECTED;
            	}
            }
        }
        // After the loop, a broken connection marks the status bar, while a successful reconnect
        // refreshes the server panel.
        if (status == SERVERSTATUS_ERROR)
        {
            WsStatusBarUtilities.setServerConnectionBroken(true);
        }
        else if (status == SERVERSTATUS_RECONNECTED)
        {
            WsStatusBarUtilities.updateServerPanel();
        }
    	return status;
    }

    public int getMetadataServerStatus()
    {
    	// The result is 0 (SERVERSTATUS_OK) unless the reply parses to another number or anything
    	// in the exchange throws.
    	int status = SERVERSTATUS_OK;
        try
        {
            StringHolder outStatus = new StringHolder();
            m_pIServer.Status("<state/>", outStatus, "");
            String sStatus = outStatus.value;
            String s1 = "<state>";
            String s2 = "</state>";
            // Takes the text between the first "<state>" and the first "</state>" in the reply and
            // parses it as an int; a missing tag, non-numeric text or a null reply all land in the
            // catch and count as SERVERSTATUS_ERROR.
            sStatus = sStatus.substring( sStatus.indexOf(s1) + s1.length(), sStatus.indexOf(s2));
            status = Integer.parseInt(sStatus);
        }
        catch(Exception ex)
        {
            getDefaultLogger().error("",ex);
            // If we have had connection issues, then set status to error. 
            // This should prevent server pause\resume problems.
            status = SERVERSTATUS_ERROR;
        }
    	return status;
    }

	public boolean isFoundationServicesConnection()
	{
		return m_foundationServicesConnection;
	}
	
	public void setFoundationServicesConnection(boolean value)
	{
		m_foundationServicesConnection = value;
	}
	
    public boolean isSingleSignOn()
    {
        return m_singleSignOn;
    }
    
    public void setSingleSignOn(boolean enabled)
    {
        m_singleSignOn = enabled;
    }
    
    public boolean isSingleSignOnEnabled()
    {
        return m_singleSignOnEnabled;
    }
    
    public void setSingleSignOnEnabled(boolean value)
    {
        // Enabling single sign-on support always switches to a foundation services connection.
        m_singleSignOnEnabled = value;
        setFoundationServicesConnection(true);
    }
    
    public boolean isConnected()
    {
        return m_connected;
    }

    public boolean isPrinterConnected(PrinterJob job)
    {
        if (PrinterJob.lookupPrintServices().length == 0)
        {
            MessageUtil.displayMessage(bundle.getString("Workspace.NoPrinterConnected.txt"),
                    JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

    public boolean isUnrestrictedUser()
    {
        return m_bUnrestrictedUser;
    }
    
    public void close()
    {
        dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
    }
    
    public boolean reconnectToMetadataServer(boolean bAllowDialogs)
    {
        Reconnect reconnect = new Reconnect();
        OpRequestUI OpRequestUI1 = new OpRequestUI(MessageUtil.getMainWindow(), 
        		bundle.getString("Workspace.ReconnectProgressIndicator.Message.txt"), 
        		bundle.getString("Workspace.ReconnectProgressIndicator.Title.txt")); 
        OpRequestUI1.setDelayBeforeProgressCancelDialog(0);
        OpRequestUI1.execute(reconnect);
    	
        if (reconnect.getReturnCode())
    	{
    		String sHost;
    		// Even with dialogs off, a successful reconnect fires the profile property change and
    		// clears the broken-connection mark.
    		if (bAllowDialogs)
    		{
	    		sHost = getConnectionManager().getHost();
	    		String sMessage = bundle.formatString("Workspace.ReconnectSuccessful.fmt", sHost);
	    		MessageUtil.displayMessage(sMessage, JOptionPane.INFORMATION_MESSAGE);
    		}
            firePropertyChange(METADATA_PROFILE_FILENAME_PROPERTY, "", m_workspaceFile.getFileName());
    		WsStatusBarUtilities.setServerConnectionBroken(false);
    		return true;
    	}
    	return false;
    }
    
    /**
     * Return the repository name given the repository ID.
     * If the reposID is shorter than 10 characters, it is prefixed with "A0000001.".
     * If the reposID is empty, then an empty string is returned.
     * @param reposID FQID or ID of a repository.
     * @return the repository name, or an empty string if not found
     * @throws RemoteException 
     * @throws MdException 
     */
    public static String getRepositoryName(String reposID) throws MdException, RemoteException {
        if (reposID.length() <= 0 ) {
            return "";
        }
    
        // IDs shorter than 10 characters get the "A0000001." prefix; for example "B1234567"
        // becomes "A0000001.B1234567" before it is compared with each FQID.
        if (reposID.length() < 10) {
            reposID = "A0000001." + reposID;
        }
        String repositoryName = "";
        Iterator i = getMdFactory().getOMIUtil().getRepositories().iterator();
        while(i.hasNext()) {
            CMetadata repos = (CMetadata)i.next();
            if (repos.getFQID().equals(reposID)) {
                repositoryName = repos.getName();
                break;
            }
        }
        return repositoryName;
    }

    public MdFactory getMdObjectFactory()
    {
        return s_metadataFactory;
    }//end method


    public CodeEditorDefaults getCodeEditorDefaults()
    {
        return m_CodeEditorDefaults;
    }//end method


    public IOMI getCMRHandle()
    {
        return m_pIOMI;
    }//end method()
    public void setCMRHandle(IOMI pCMR) throws RemoteException
    {
        m_MetadataWorkspace.setCMRHandle(pCMR);
		m_pIOMI = pCMR;
    }

    public IWorkspace getIWorkspace()
    {
        return m_pWorkspace;
    }//end method

    public WorkspaceFile getWorkspaceFile()
    {
        return m_workspaceFile;
    }//end method

    public void setWorkspaceFile(WorkspaceFile wsFile)
    {
        m_workspaceFile = wsFile;
    }//end method

    public WorkspaceFile getAppDefaultsFile()
    {
    	return m_appDefaultsFile;
    }//end method

    public PluginLoader getPluginLoader()
    {
        return m_pluginLoader;

    }//end method()

    public void setPluginLoader(PluginLoader pluginLoader)
    {
        m_pluginLoader  = pluginLoader;
    }//end method()

    public WorkspaceTree getBrowseTree()
    {
        WorkspaceTree tree;
        try
        {
            // Returns null when the class is unset or cannot be instantiated.
            tree = (WorkspaceTree)m_cBrowseTree.newInstance();
        }
        catch(Exception e)
        {
            getDefaultLogger().error("",e);
            if(m_bDebug) e.printStackTrace();
            return null;
        }
        tree.setAddingMemberNodes(false);
        tree.setEditable(false);
        tree.setPopupMenusEnabled(false);
        tree.setDefaultActionEnabled(false);
        return tree;
    }//end method


    public void setBrowseTreeClass(Class cBrowseTree)
    {
        m_cBrowseTree = cBrowseTree;
        // The class is stored before the check, so a rejected class still remains set after the
        // exception.
        if(!WorkspaceTree.class.isAssignableFrom(cBrowseTree)) {
        	throw new ClassCastException(
        			bundle.formatString("Workspace.ClassCastException.msg.txt", cBrowseTree.getName())); 
        }
    }//end method


    public WsStatusBar getStatusBar()
    {
        return m_StatusBar;
    }//end method

    public void setStatusText(String strMessage)
    {
        if(m_StatusBar != null) m_StatusBar.setText(strMessage);
    }//end method

    public void clearStatusText()
    {
    	if(m_StatusBar != null) 
        m_StatusBar.clear();
    }//end method


    /**
     * This method checks the focus of a tree and then recursively refresh
     * the tree or the desktop.
     *
     */
    public void refresh()
    {
		if (m_treeObject != null && m_treeObject.hasFocus()) {
			m_treeObject.refresh();
		} else {
			// Throws NullPointerException when no desktop has been set.
			m_Desktop.refresh(); // refresh the desktop

		}
    } // end method())

	/**
	 * This method recursively refresh the tree and the desktop.
	 *
	 */
    public void refreshAll()
    {
		if (m_treeObject != null) {
			m_treeObject.refreshAll();
		}
        m_Desktop.refreshAll(); // refresh the desktop
    }

    public CustomDesktop getDesktopWindowHandle()
    {
        return m_Desktop;
    }//end method()

    /**
     * debug affect two things,
     *
     *   message display to default to console and messages sent to
     *   the console, like debug messages.
     *
     *   additional messages sent to default logging console enabled.
     *
     * @return m_bDebug
     */
    public static boolean isDebug()
    {
        return m_bDebug;
   }//end isDebug()
    public boolean getDebug()
    {
        return m_bDebug;//Access method for use within this class
    }
    public static boolean isSCDChangeUsed()
    {
        return m_bSCDChange;
    }//end method()
    public static boolean isSetMetaOptionSet()
    {
        return m_bSetMetaOptions;
    }//end method()

    /**
     * indicates whether to log credentials
     */
    public static boolean isLogCredentials()
    {
        return m_bLogCredentials;
    }//end method()

    public static void setLogCredentials(boolean logCredentials)
    {
        m_bLogCredentials = logCredentials;
    }//end method()
    
    /**
     * The directory the application would like to look in to find
     * application plugin jar files. 
     * @return the application plugins directory, null if not defined.
     */
    public String getPluginsDir(){
        return m_pluginsDir;
    }//end getPluginsDir
    
    /**
     * The directory where the application stores the roadmaps.
     * @return the roadmaps directory, null if not defined.
     */
    public String getRoadmapsDir(){
    	return m_roadmapsDir;
    }//end getRoadmapsDir
    
    public String getInstallDir(){
    	return m_sInstallDir;
    }//end getInstallDir


    /**
     * This function will save the current dimensions of the split windows.
     * They will be saved so that on the next startup they are set again correctly.
     */
    protected void saveComponentSizes()
    {
        int treeViewWidth = 0;
        int treeViewHeight = 0;
        int shortcutBarWidth = 0;
        int desktopHeight = 0;

        // Sizes of hidden components are saved as 0.
        if(m_treeObject != null && m_treeObject.getTreeComponent().isVisible()) {
            treeViewWidth = ((JComponent)m_treeObject.getTreeComponent()).getWidth();
            treeViewHeight = ((JComponent)m_treeObject.getTreeComponent()).getHeight();
        }//end if

        if (m_ShortcutBar != null && m_ShortcutBar.isVisible())
        {
             shortcutBarWidth = m_ShortcutBar.getWidth();
         }//end if

        if (m_Desktop != null && m_Desktop.isVisible())
        {
            desktopHeight = m_Desktop.getHeight();
        }//end if

        if (m_splitManager != null)
        {
            if (m_treeObject != null && m_treeObject.getTreeComponent() != null
            		&& m_splitManager.contains((JComponent)m_treeObject.getTreeComponent()))
            {
                m_appDefaultsFile.setPropertyInt("Workspace.TreeSplit", treeViewWidth);//Default of 200 is used
            }//end if

            if (m_splitManager.contains(m_ShortcutBar) && m_ShortcutBar != null)
            {
                m_appDefaultsFile.setPropertyInt("Workspace.ActionSplit", shortcutBarWidth);
            }//end if

            if(m_splitManager.contains(m_messagesWindow) && m_Desktop != null)
            {
                m_appDefaultsFile.setPropertyInt("Workspace.MessageSplit", desktopHeight);
            }//enf if

            // if the overview is showing, save the tree height as its split location
            if (m_splitManager.contains(m_overviewWindow) && m_overviewWindow != null) 
            {
            	m_appDefaultsFile.setPropertyInt("Workspace.OverviewSplit", treeViewHeight);
            }//end if

        }//end if
    }//end method


    protected void onWindowClosing(WindowEvent e)
    {
        boolean maximized;
        if(m_Desktop != null)
        {
            try {
                // A vetoed closeAll cancels the close entirely and leaves the window open.
                m_Desktop.closeAll();
            }
            catch(java.beans.PropertyVetoException ex) {
                return;
            }
        }//end if

        maximized = getExtendedState() == MAXIMIZED_BOTH;
        m_appDefaultsFile.setPropertyBoolean("Workspace.maximized", maximized); //$NON-NLS-1$

        // The frame is un-maximized before the size is read, so the stored bounds are the
        // normal-state bounds.
        if(maximized) {
            setExtendedState(NORMAL);
        }//end if

        m_appDefaultsFile.setPropertyInt("Workspace.x", getX()); //$NON-NLS-1$
        m_appDefaultsFile.setPropertyInt("Workspace.y", getY()); //$NON-NLS-1$
        m_appDefaultsFile.setPropertyInt("Workspace.cx", getWidth()); //$NON-NLS-1$
        m_appDefaultsFile.setPropertyInt("Workspace.cy", getHeight()); //$NON-NLS-1$

        if(m_treeObject != null)
        {
            m_treeObject.saveState();
        }//end if

        saveComponentSizes();
        // Defaults are saved before the disconnect, so a failing disconnect cannot lose them.
        m_appDefaultsFile.saveExisting();
        m_appDefaultsFile.closeExisting();
        disconnectFromOMRServer();
        m_pasteBuffer = null;
        dispose();
    }//end method


	/**
	 * this method exits the application -- called when
	 * the window has been closed
	 */
	protected void onWindowClosed(WindowEvent e)
	{
		//*exit with a status code of 0
		System.exit(0);
	}//end method


	/**
	 * This method shows the messages window.
	 *
	 */
	public void showMessagesWindow()
	{
		m_appDefaultsFile.setPropertyInt("Workspace.MessagesWindow", 1); //show the window

		if(m_messagesWindow == null) return;

		try
		{
			int cyDesktop = m_Desktop.getHeight();
			int messageDivider = m_appDefaultsFile.getPropertyInt("Workspace.MessageSplit", 500);

            if ( cyDesktop > 0 )
            {
                // check bounds before using this
                if ( messageDivider > (cyDesktop - MESSAGE_WINDOW_MIN_HEIGHT))
                    messageDivider = cyDesktop - MESSAGE_WINDOW_MIN_HEIGHT;
                if ( messageDivider < DESKTOP_MIN_HEIGHT)
                    messageDivider = DESKTOP_MIN_HEIGHT;
            }
            m_splitManager.add(0, m_Desktop, m_messagesWindow, messageDivider, 1.0);
		}
		catch(Exception e)
		{
			getDefaultLogger().error("",e);
		}
		repaint();
	}//end method


	/**
	 * This method hides the messages window.
	 *
	 */
	public void hideMessagesWindow()
	{
		m_appDefaultsFile.setPropertyInt("Workspace.MessagesWindow", 0); //hide the window

		if(m_messagesWindow == null) return;

		try
		{
			saveComponentSizes();
			m_splitManager.remove(m_messagesWindow);
		}
		catch(SplitManager.ComponentNotFoundException cnfe)
		{
		}
	}//end method


	/**
	 * This method shows the shortcut bar window, first hiding the overview and then re-showing it
	 */
	public void showShortcutBar()
	{
		m_appDefaultsFile.setPropertyInt("Workspace.ShortcutBar", 1); //show the window

        boolean needToFixOverview = false;
		
		if(m_ShortcutBar == null) return;
		if(m_splitManager.contains(m_ShortcutBar)) return;

		try
		{
			// The overview window is removed before the shortcut bar is added and restored
			// afterwards, so the split order stays the same.
			if(isOverviewWindowShowing()) {
                needToFixOverview = true;
				hideOverviewWindow();
            }
			JComponent m_treeComponent = (JComponent)m_treeObject.getTreeComponent();
			int shortcutDivider = m_appDefaultsFile.getPropertyInt("Workspace.ActionSplit", SHORTCUT_BAR_MIN_WIDTH+15);
			int treeDivider = m_appDefaultsFile.getPropertyInt("Workspace.TreeSplit", 240);
			// A tree divider below 145 (110+30+5) resets both components to their minimum widths;
			// one too small for the stored shortcut width shrinks the shortcut bar instead.
			if(treeDivider < (SHORTCUT_BAR_MIN_WIDTH + TREE_VIEW_MIN_WIDTH + DIVIDER_DEFAULT_WIDTH)) {
				m_splitManager.setParentDividerLocation(
						m_treeComponent, SHORTCUT_BAR_MIN_WIDTH + TREE_VIEW_MIN_WIDTH + DIVIDER_DEFAULT_WIDTH);
				
				shortcutDivider = SHORTCUT_BAR_MIN_WIDTH; //minimum size
				treeDivider = TREE_VIEW_MIN_WIDTH; // minimum size
			} else if (treeDivider < (shortcutDivider + TREE_VIEW_MIN_WIDTH + DIVIDER_DEFAULT_WIDTH)) {
				shortcutDivider = treeDivider - TREE_VIEW_MIN_WIDTH - DIVIDER_DEFAULT_WIDTH;
				treeDivider = TREE_VIEW_MIN_WIDTH; // minimum size
			} else {
				// Otherwise the tree keeps the rest after the shortcut bar and the divider; for
				// example 240-125-5 gives 110.
				treeDivider = treeDivider - shortcutDivider - DIVIDER_DEFAULT_WIDTH;
			}
			
			m_ShortcutBar.setPreferredSize(new Dimension(shortcutDivider, m_ShortcutBar.getHeight()));
			m_treeComponent.setPreferredSize(new Dimension(treeDivider, m_treeComponent.getHeight()));
			m_splitManager.add(1, m_ShortcutBar, m_treeComponent, shortcutDivider, 0.0d);

            // put the overview back if it was shown when we get here
            if (needToFixOverview) {
                showOverviewWindow();
            }
            

		}//end try
		catch(SplitManager.IllegalOrientationException ioe)
		{
		    ioe.printStackTrace();
		}
		catch(SplitManager.IllegalAdditionException iae)
		{
            iae.printStackTrace();
		    
		}
		catch(SplitManager.IllegalDirectionException ide)
		{
            ide.printStackTrace();
		}
		catch(SplitManager.ManagerNotEmptyException mnee)
		{
            mnee.printStackTrace();
		}
		catch(SplitManager.ComponentNotFoundException cnfe)
		{
            cnfe.printStackTrace();
		}

	}//end method


	/**
	 * This method hides the shortcut bar window.
	 *
	 */
	public void hideShortcutBar()
	{
		m_appDefaultsFile.setPropertyInt("Workspace.ShortcutBar", 0); //hide the window

		if(m_ShortcutBar == null) return;
		if(!m_splitManager.contains(m_ShortcutBar)) return;

		try
		{
		    m_splitManager.remove(m_ShortcutBar);
			saveComponentSizes();
		}
		catch(SplitManager.ComponentNotFoundException cnfe)
		{
		}
	}//end method

	/**
	 * Method returns the overviewWindow TitledPane which for workspace applications is an
	 * htmlPane .  Null is returned if the window has not been set.
	 * @return WATitledPane: The overviewPane
	 */
	public WATitledPane getOverviewWindow() {
		return m_overviewWindow;
	}

	/**
	 * Method sets the overviewWindow TitledPane for this workspace application.
	 * @param TitledPane: The overviewPane.
	 */
	public void setOverviewWindow(WATitledPane overviewWindow) {
		m_overviewWindow = overviewWindow;
		m_overviewWindow.setPreferredSize(new Dimension(TREE_VIEW_MIN_WIDTH, OVERVIEW_WINDOW_MIN_HEIGHT));
	}

	/**
	 * This method shows the overview window. Assumes that the component has already been initialized and set
	 *
	 */
	public void showOverviewWindow()
    {
		if(m_overviewWindow == null || m_overviewWindow.getContents() == null) return;

		try
		{
			m_bIsOverviewShowing = true;

			Component overviewContents = m_overviewWindow.getContents();
			if(overviewContents != null) {
			    overviewContents.setBackground(
			    		new Color(m_appDefaultsFile.getPropertyInt("pfd.color.Background", 0xFFF8DC))); 
			}

			int overviewSplit = 
				m_appDefaultsFile.getPropertyInt("Workspace.OverviewSplit", 
		    		m_workspace.getHeight() - OVERVIEW_WINDOW_MIN_HEIGHT);

			m_splitManager.add(0, 
					(JComponent)m_treeObject.getTreeComponent(), 
					m_overviewWindow, overviewSplit, 1.0);

		}//end try
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}//end method


	/**
	 * This method hides the overview window.
	 *
	 */
	public void hideOverviewWindow()
	{
		m_bIsOverviewShowing = false;

		if(m_overviewWindow == null) return;

		try
		{
			saveComponentSizes();
			m_splitManager.remove(m_overviewWindow);
		}
		catch(SplitManager.ComponentNotFoundException cnfe)
		{
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}//end method()

	/**
	 * This method returns whether the overview window is showing or not.
	 * @return boolean true if it is showing
	 */
	public boolean isOverviewWindowShowing() 
	{
		return m_bIsOverviewShowing; 
	}



	/** This method should only be called from the component to force it to become active.
	 *  That way you are not recursing.
	 * @param cmp
	 */
	protected void setActiveComponent(WsWorkspaceComponent cmp)
	{
	    // Switching components turns off the old one's UI before the new one's is turned on; the
	    // same component is ignored to avoid recursion.
	    if(m_cmpActive == cmp) return;
	    if(m_cmpActive != null) m_cmpActive.updateWorkspaceUIComponents(false);
	    m_cmpActive = cmp;
	    if(m_cmpActive != null) m_cmpActive.updateWorkspaceUIComponents(true);
	}

	protected WsWorkspaceComponent getActiveComponent()
	{
		return m_cmpActive;//Access method for use within this class
	}

    //----------------------------------------------------------------------------------------------
	protected class cFocusListener implements FocusListener
	{
		protected WsWorkspaceComponent m_cmp;
		public cFocusListener(WsWorkspaceComponent cmp) { m_cmp = cmp; }

		public void focusGained(FocusEvent e)
		{
		    if(!Workspace.this.isShowing()) return;

		    //deselect the selected internal frame to ensure that the
		    //actions associated with the tree get enabled.
		    JInternalFrame frame = Workspace.this.m_Desktop.getSelectedFrame();
		    if(frame != null) {
		    	try {
		    		frame.setSelected(false);
		    	} catch (java.beans.PropertyVetoException ex) { }
		    }

		    Workspace.this.setActiveComponent(m_cmp);
		}

		public void focusLost(FocusEvent e) { }
	}

	// if we have an invalid profile, this will cause a check for other
	// profiles, or an invocation of the wizard asynchronously, so that if we're
	// being invoked from within an init loop.
	class ConnectLater implements Runnable {
		/**
		 * The constructor schedules itself, so creating a ConnectLater is enough to retry later on
		 * the event thread.
		 */
		public ConnectLater(){
			SwingUtilities.invokeLater(this);
		}
		
		public void run() {
			getConnected(false, false);
		}
	}
	
    //----------------------------------------------------------------------------------------------

    private class Reconnect implements Runnable {
    	private boolean bRC;
    	
        public void run()
        {
            try
            {
            	// The IServer handle is remade from m_MetadataWorkspace using the IOMI handle
            	// taken from the reconnected server's factory.
            	getConnectionManager().getMetadataServer().reconnect();
                m_pIOMI = getConnectionManager().getMetadataServer().getMdFactory().getConnection().getCMRHandle();
                m_pIServer = m_MetadataWorkspace.MakeIServerConnection(m_pIOMI);
                bRC = true;
            }
            catch(RemoteException e)
            {
                bRC = false;
            }
            catch(ServiceException e)
            {
                bRC = false;
            }
            catch(MdException ex)
            {
                bRC = false;
            }
            catch(Exception e)
            {
                getDefaultLogger().error("",e);
            	bRC = false;
            }
        }
        /**
         * Returns false until run() has completed successfully.
         */
        public boolean getReturnCode()
        {
        	return bRC;
        }
    }	

    private class OptionDialog implements Runnable {
        private String m_sMessage;
        private String m_sTitle;
        private int m_iOptionType;
        private int m_iMessageType;
        private Object[] m_aButtons;
        private int m_iRC;
        public OptionDialog(String sMessage, String sTitle, 
        		int iOptionType, int iMessageType, Object[] aButtons)
        {
        	m_sMessage = sMessage;
        	m_sTitle = sTitle;
        	m_iOptionType = iOptionType;
        	m_iMessageType = iMessageType;
        	m_aButtons = aButtons;
        }
        
        public void run()
        {
 	        m_iRC = JOptionPane.showOptionDialog(
 	        		getWorkspace(), 
	         		m_sMessage, 
 	        		m_sTitle, 
 	        		m_iOptionType, 
 	        		m_iMessageType, 
 	        		null, 
 	        		m_aButtons, 
 	        		m_aButtons[0]);
         }

        public int getReturnCode()
        {
        	return m_iRC;
        }

        public int showMessage()
        {
		    if (SwingUtilities.isEventDispatchThread()) {
			   run();
		    } else {
	            // Threading is important.
		        try
		        {
		            SwingUtilities.invokeAndWait(this);
		        }
		        catch(InvocationTargetException e)
		        {
		            if(m_bDebug) e.printStackTrace();
		        }
		        catch(InterruptedException e)
		        {
		            if(m_bDebug) e.printStackTrace();
		        }
		    }
		    return m_iRC;
        }
    }

	public void initializeHelp(String sMasterHelpProduct)
	{
		m_previousHelpProduct = "";
		m_sMasterHelp = sMasterHelpProduct;
	}

	protected void setHelpSet(String s, HelpSet hs)
		throws IllegalArgumentException
	{
		m_hsCurrent = hs;
		m_sCurrentHelp = s;
		// The fields are set before the null check, so a null help set is still stored when the
		// exception is thrown.
		if(hs == null) {
			throw new IllegalArgumentException();
		}

		m_sasJH.setHelpSet(hs);

	}

	public DefaultHelpBroker getHelpBroker()
	{
        return m_helpBroker;
	}

	public HelpSet getMasterHelpSet()
	{
        return m_hsMaster;
    }


	public void addHelpSet(HelpSet hs)
	{
		m_hsMaster.add(hs);
	}


	public void removeHelpSet(HelpSet hs)
	{
		m_hsMaster.remove(hs);
	}


	/**
	 * It will try to show the help screen for the passed in topic.
	 * @param sHelpProduct String like fa
	 * @param sHelpTopic String like fa.wiz.intro
	 */
	public void showHelp(String sHelpProduct, String sHelpTopic, Window wnd)
	{
	    showHelp( sHelpProduct, sHelpTopic, wnd, getWorkspaceHelpClassLoader() );
	}
	
	public void showHelp(String sHelpProduct, String sHelpTopic, Window wnd, ClassLoader helpLoader )
	{
		try
		{
			if (sHelpProduct==null) sHelpProduct = m_sMasterHelp;
			// Strings are compared by reference, so an equal but distinct product name still
			// creates a new help instance.
			if (m_sasJH==null || m_previousHelpProduct!=sHelpProduct)
			{
				m_sasJH = new SASJavaHelp();
				m_previousHelpProduct = sHelpProduct;
			}
            m_sasJH.setDefaultClassLoader( helpLoader );
			m_sasJH.getHelpSet(sHelpProduct);
			getDefaultLogger().debug("Showing help: " + sHelpProduct + ":" + sHelpTopic);
			m_sasJH.setActivationWindow(wnd);
			m_sasJH.showContext(sHelpTopic);

		}
		catch(javax.help.BadIDException bie)
		{
			MessageUtil.displayMessage(bundle.getString("Workspace.HelpTopicNotFound.txt") + " " + m_sCurrentHelp + ":" + sHelpTopic, JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
		}
		catch(IllegalArgumentException iae)
		{
			MessageUtil.displayMessage(bundle.getString("Workspace.HelpSetNotFound.txt") + " " + m_sCurrentHelp + ":" + sHelpTopic, JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
		}
	}


	/**
	 * It will try to show the help screen for the passed in topic of the master help product.
	 * @param sHelpTopic String like fa.wiz.intro
	 */
	public void showHelp(String sHelpTopic)
	{
		showHelp(null,sHelpTopic,this);
	}

	//--------------------------------------------------------------------
	private static class cFocusDebugger implements FocusListener
	{
		public void focusGained(FocusEvent e)
		{
			System.out.println("focus gained=" + e.getSource());
		}

		public void focusLost(FocusEvent e)
		{
			System.out.println("focus lost=" + e.getSource());
		}
	}

	private static class cComponentFinder extends MouseAdapter
	{
		public cComponentFinder()
		{
			super();
		}

		public void mouseClicked(MouseEvent e)
		{
			// Only a click with Alt, Control and Shift all held prints the component's parent
			// chain.
			if(!e.isAltDown() || !e.isControlDown() || !e.isShiftDown()) return;

			System.out.println("-------------------------------------------");
			Component cmp = (Component)e.getSource();
			while(cmp != null)
			{
				System.out.println("cmp=" + cmp);
				cmp = cmp.getParent();
			}//end while

			System.out.println("-------------------------------------------");
		}
	}

	public static void debugFocusOnDialog(JDialog dlg)
	{
	    if(m_bDebugFocus)
	    {
	        WsFocusListenerPropagator flp = new WsFocusListenerPropagator(new cFocusDebugger());
		    flp.startListeningTo(dlg);

	        WsMouseListenerPropagator mlp = new WsMouseListenerPropagator(new cComponentFinder());
		    mlp.startListeningTo(dlg);
		}//end if
	}

	/**
	 * Setting the delay in milliseconds.
	 * @param delay
	 */
	public void setTooltipDelay(int delay)
	{
	    ToolTipManager ttm = ToolTipManager.sharedInstance();
	    
		ToolTipManager.sharedInstance().setInitialDelay(delay);
		ttm.setEnabled(m_appDefaultsFile.getPropertyBoolean("Workspace.ShowTooltips", true)); 
	}
	/**
	 * Setting the delay in milliseconds.
	 * @param delay
	 */
	public void setDismissDelay(int delay)
	{
		ToolTipManager.sharedInstance().setDismissDelay(delay);
	}

    public static List removeCheckouts(List listWithCheckouts) throws RemoteException
    {
        List listNoCheckouts = new Vector();
        if(listWithCheckouts.size() < 1) return listNoCheckouts;

        Vector dupFQIDs = new Vector();
        String deltaState = ""; //$NON-NLS-1$
        String fqid = ""; //$NON-NLS-1$

        for(int j = 0; j < listWithCheckouts.size(); j++)
        {
            Root meta = (Root)listWithCheckouts.get(j);
            // Items whose change state starts with "Checkout" or "Fetch" give the FQID after the
            // first colon; any item whose own FQID matches one of those (ignoring case) is
            // dropped.
            deltaState = meta.getChangeState();
            if (deltaState.startsWith("Checkout") || deltaState.startsWith("Fetch")) //$NON-NLS-1$ //$NON-NLS-2$
            {
                dupFQIDs.addElement(deltaState.substring(deltaState.indexOf(":")+1)); //$NON-NLS-1$
            }//end if
        }//end for

        if(dupFQIDs.size() > 0)
        {
            for(int j = 0; j < listWithCheckouts.size(); j++)
            {
                Root meta = (Root)listWithCheckouts.get(j);
                fqid = meta.getFQID().trim();

                boolean duplicate = false;
                for(int k = 0; k < dupFQIDs.size(); k++)
                {
                    String temp = ((String)dupFQIDs.get(k)).trim();
                    if(temp.compareToIgnoreCase(fqid) == 0)
                    {
                        duplicate = true;
                        break;
                    }//end if
                }//end for

                if (!duplicate) {
                    // Items are inserted at index 0, so the result is in reverse order when
                    // checkouts exist and in the original order when none do.
                    listNoCheckouts.add(0, meta);
                }//end if
            }//end for
        }
        else
        {
            listNoCheckouts.addAll(listWithCheckouts);
        }//end if

        return listNoCheckouts;
    }

    public void setApplicationChecksProjectRepository(boolean bCheckProjectRepository)
    {
        m_bCheckForExistingProjectObjects = bCheckProjectRepository;
    } //end method()

    public double getApplicationVersionNumber()
    {
        return m_versionNumber;
    } //end method()

    public String getApplicationName()
    {
        return m_strApplicationName;
    } //end method()

    /**
     * get the name of the executing application, as used for logging purposes.
     */
    public String getApplicationNameForLogging()
    {
    	// Without an explicit name, the class name plus the package specification version is used,
    	// falling back to the IOMI package version and then "(unknown)".
    	if (m_strAppLogName != null)
    		return m_strAppLogName;
    	String utilityName = this.getClass().getSimpleName();
    	String version = this.getClass().getPackage().getSpecificationVersion();
    	if (version == null)
    		version = IOMI.class.getPackage().getSpecificationVersion();
    	if (version == null)
    		return utilityName + " (unknown)";
    	return utilityName + " " + version;
    } //end method()

    /**
     * set the name of the executing application, as used for logging purposes.
     */
     public void setApplicationNameForLogging(String name)
    {
    	m_strAppLogName = name;
    } //end method()

     public boolean getApplicationChecksProjectRepository()
    {
        return m_bCheckForExistingProjectObjects;
    } //end method()

    public void setApplicationVersionNumber(double version)
    {
        m_versionNumber = version;
    } //end method()

    public void setApplicationName(String name)
    {
        m_strApplicationName = name;
    } //end method()

    public void setSkipInitializeDesktopLayout(boolean bSkipLayout)
    {
    	m_bSkipInitializeDesktopLayout = bSkipLayout;
    }
    
    //----------------------------------------------------------
    // Inner Class - ShowAppServerDialog
    protected class ShowAppServerDialog implements Runnable
    {
		private AppServer m_iAppServer;
		private boolean m_bTestIt;
		private String m_ServerId;

		public void run()
		{
			String sPanelTitle = bundle.getString("Workspace.AppServer.Info.txt"); //$NON-NLS-1$

			// tests to see if we can use the passed in server Id, creates new iAppServer
			try
			{
				// A valid stored server ID returns at once; a failing test shows the dialog with
				// an error title.
				if (m_ServerId != null && m_ServerId.length() >0 ) {
					m_iAppServer = new AppServer(m_ServerId);
					if(m_bTestIt)
						m_iAppServer.testConnection();
					return;
				}
			} catch (AppServerException e) {
				sPanelTitle = bundle.getString("Workspace.AppServer.ConnectionError.txt"); //$NON-NLS-1$
				Workspace.this.getMessagesWindow().addMessage(
						bundle.formatString("Workspace.AppServer.MessageWindowConnectionError.txt", e.getMessage())); //$NON-NLS-1$
				Workspace.this.getStatusBar().displayMessage(bundle.getString("Workspace.AppServer.StatusBarConnectionError.txt")); //$NON-NLS-1$
			}
			// need to clean up the iAppServer if its not good.
			if(m_iAppServer != null) {
				m_iAppServer.termAppServer();
				m_iAppServer = null;
			}

			boolean done = false;
			// The dialog repeats until a server passes the test or the user cancels, and a cancel
			// leaves the result null.
			while (!done) {
							// creates a fresh job and displays the UI panel
				m_iAppServer = new AppServer();
				AppServerDialog dlgAppServer = new AppServerDialog(Workspace.getWorkspace(), m_iAppServer, sPanelTitle);
				dlgAppServer.show();
				Workspace.this.getStatusBar().displayMessage(" ");
				if(dlgAppServer.getReturnValue() != WAStandardDialog.OK) {
					m_iAppServer = null;
					return; // cancelled, exit altogether
				}
				try
				{
					if(m_bTestIt)
						m_iAppServer.testConnection();
					done = true;
				}
				catch(AppServerException e)
				{
					Workspace.this.getMessagesWindow().addMessage(bundle.formatString(
									"Workspace.AppServer.MessageWindowConnectionError.txt", //$NON-NLS-1$
									e.getMessage())); 
					Workspace.this.getStatusBar().displayMessage(bundle.getString("Workspace.AppServer.StatusBarConnectionError.txt")); //$NON-NLS-1$
				}
			} // end while
		}

		public AppServer getAppServer()
		{
			return m_iAppServer;
		}

		public void setTestIt(boolean test)
    	{
    		m_bTestIt = test;
    	}

		public void setServerId(String sServerId)
		{
			m_ServerId = sServerId;
		}

    }

    class WorkspaceConnectionChangeListener extends ConnectionChangeAdapter
	{
		public void connectionClosing(ConnectionManager connectionManager)
		{
		}

		/**
		 * Each opened connection refreshes the factory, the username and the unrestricted-user
		 * flag, in that order, because updateUser reads the new user context.
		 */
		public void connectionOpened(ConnectionManager connectionManager)
		{
			m_userContext = m_connectionManager.getUserContext();
			updateFactory();
			updateUser();
			m_bUnrestrictedUser = IdentityUtil.checkSpecialAuthorization(IdentityUtil.UNRESTRICTED);
		}
	}

    
    class WorkspaceMetadataConnectionListener implements MetadataConnectionListener
    {

		public void connectionNotification(MetadataConnectionEvent event) throws RemoteException 
		{
			try
			{
				if(s_metadataFactory != null)
				{
					// The handles are refreshed from the factory's single shared connection, after
					// a pause or resume notification.
					MdOMRConnection connection = s_metadataFactory.getConnection();
					if(connection != null)
					{
		                m_pIOMI = connection.getCMRHandle();
		                m_pIServer = connection.MakeIServerConnection(m_pIOMI);
		    			WsStatusBarUtilities.updateServerPanel();
					}
				}
			}
			catch(RemoteException ex)
			{
	        	handleRemoteException(ex);
			}
			catch(MdException ex)
			{
	    		getDefaultLogger().error("",ex); //$NON-NLS-1$
            }
		}

    }
    
    class StartupDesktopRunnable implements Runnable
    {
    	/**
    	 * The status stays -1 until run() finishes, so startup() sees -1 if the request does not
    	 * run the task before returning.
    	 */
    	private int m_status = -1;;
        private Frame m_parent = null;
        private String m_hostname = null;
        private String m_port = null;
        private String m_domain = null;
        private String m_userid = null;
        private String m_password = null;

        public StartupDesktopRunnable(Frame parent, String hostname, String port, String domain, String userid, String password)
        {
            m_parent = parent;
            m_hostname = hostname;
            m_port = port;
            m_domain = domain;
            m_userid = userid;
            m_password = password;
        }
        
        public void run()
        {
        	m_status = startupDesktop();
        }
        
        public int startupDesktop()
        {
            // Credentials are only needed without single sign-on; blank profile values fall back
            // to the username and password set earlier, and those are cleared after one use.
            if(!isSingleSignOn())
            {
                if(m_userid == null || m_userid.length() == 0 
                		|| m_password == null || m_password.length() == 0)
                {
                    m_userid = m_strUsername;
                    m_password = m_strPassword;
                    m_strUsername = ""; //$NON-NLS-1$
                    m_strPassword = ""; //$NON-NLS-1$
                }
        
                if(m_userid == null || m_userid.length() == 0 
                		|| m_password == null || m_password.length() == 0)
                {
                    // We must always have runnable here.	
	                final WALoginDialog loginDialog = 
	                    new WALoginDialog(m_parent, bundle.getString("LoginDialog.Title.txt"));//$NON-NLS-1$
				    if (SwingUtilities.isEventDispatchThread()) {
		                loginDialog.show();                
	                } else {
	                	// threading does matter here.
		                try
		                {
		                    SwingUtilities.invokeAndWait(
		                            new Runnable(){
		                                public void run()
		                                {
		                                    loginDialog.show();
		                                }
		                            });
		                }
		                catch(InvocationTargetException e)
		                {
		                    e.printStackTrace();
		                }
		                catch(InterruptedException e)
		                {
		                    e.printStackTrace();
		                }
	                }
                    // Any dialog result other than OK counts as a cancel and ends startup with
                    // CONNECT_CANCEL.
                    if(loginDialog.getReturnValue() != WAStandardDialog.OK)
                    {
                        return CONNECT_CANCEL;
                    }//end if
                    m_userid = loginDialog.getUsername();
                    m_password = loginDialog.getPassword();
                }//end if
            }
        	
            boolean success = false;
            try
            {
                if(isSingleSignOn())
                {
                    m_connectionManager.connectToOMRServer(m_hostname, m_port, m_domain, null, null);
                }
                else
                {
                    m_connectionManager.connectToOMRServer(m_hostname, m_port, m_domain, m_userid, m_password);
                }

              	// The profile is updated before the version check, so it is updated even when the
              	// server is later rejected.
              	m_connectionManager.updateProfile();
                // Servers reporting a version below SERVER_VERSION_940 (9400) are rejected: an
                // error is shown, the new connection is torn down and CONNECT_ERROR is returned.
                if (m_connectionManager.getMetadataServer().getServerVersion() >= SERVER_VERSION_940) {
	                success = true;
	                m_connected = true;		                			                
	                
	                // This listener is the metadata level connection listener - these are ONLY 
	                //fired when the metadata server is paused.
	                // For our current technology, there is only - 1 single shared MOST CURRENT connection.
	                // Thus even with N instance of workspace connecting to the same server, the N'th
	                // notification is only written - once!
	                // Thus we need only listen on one
	                MetadataServerInterface server = m_connectionManager.getMetadataServer();
	                if(server != null)
	                {
	                    m_metadataConnectionListener = new WorkspaceMetadataConnectionListener();
	                    server.addMetadataConnectionListener(m_metadataConnectionListener);
	                }
                } else {
               		MessageUtil.displayMessage(
               				bundle.formatString("Workspace.MetadataServerVersionError.txt", //$NON-NLS-1$
               						m_connectionManager.getHost(),
               						m_connectionManager.getPort() ), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
               		//silently return, client framework loop will retry.
               		success = false;
	                // m_connected is set to true just before disconnecting, because
	                // disconnectFromOMRServer returns at once when isConnected() is false.
	                m_connected = true; //simulate successful connection so m_connectionManager.disconnect works as expected.
               		disconnectFromOMRServer();
                }
            }
            catch(ConnectionException ex)
            {
                MessageUtil.displayChainedExceptionMessage(ex, bundle.getString(
                        "ConnectDialog.Title.txt"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$

	        	success = false;
            } catch (RemoteException ex) {
	            MessageUtil.displayMessage(ex.getLocalizedMessage(), 
	            		bundle.getString("ConnectDialog.Title.txt"), JOptionPane.ERROR_MESSAGE);
            	success = false;
        	} catch(ExpiredPasswordLoginServiceException ex) {
                // With new return values enabled, an expired password is returned to the caller
                // with no message shown; otherwise it is shown and reported as a plain
                // CONNECT_ERROR.
                if (isUsingNewStartupReturnValues()) {
                    return CONNECT_EXPIRED_PASSWORD;
                }
                MessageUtil.displayMessage(ex.getLocalizedMessage(), 
                        bundle.getString("ConnectDialog.Title.txt"), JOptionPane.ERROR_MESSAGE);
                success = false;
            }
            catch(ServiceException ex)
            {
                MessageUtil.displayServiceExceptionMessage(ex);
	        	success = false;
            }
            catch(InterruptedException ex)
            {
                MessageUtil.displayMessage(bundle.getString("Workspace.ConnectError.txt"),bundle.getString("ConnectDialog.Title.txt"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
	        	success = false;
            }
            catch(Exception ex)
            {
                getDefaultLogger().error("", ex);
                MessageUtil.displayMessage(ex.getLocalizedMessage(), bundle.getString("ConnectDialog.Title.txt"), JOptionPane.ERROR_MESSAGE);
                success = false;
            }
            // Every catch above sets success to false, so all connection failures other than an
            // expired password become CONNECT_ERROR, which lets the caller retry.
            if(!success){
            	 return CONNECT_ERROR;
            }
            if (isServerStatusCheckEnabled())
            {
    	        checkMetadataServerStatus(true);
            }
            setSelectedRepositories();
        
            // Without a default repository the connection stays open but startup reports
            // CONNECT_ERROR, which sends startConnection back into its retry loop.
            if (m_defaultRepository == null)
            {
                getWorkspace().setStatusText(bundle.getString("Workspace.NoReposError.txt")); //$NON-NLS-1$
        		return CONNECT_ERROR;
            }//end if
            try
            {
            	// Creating the split panel, the tree and the desktop layout must happen on the
            	// event thread; invokeAndWait also ensures the layout exists before CONNECT_OK is
            	// returned.
            	SwingUtilities.invokeAndWait(new Runnable(){
    				public void run(){
    			        m_splitManagerPanel = new JPanel();
    			        m_splitManager = new SplitManager(m_splitManagerPanel);
    			        getContentPane().add(m_splitManagerPanel, BorderLayout.CENTER);
    			        firePropertyChange(METADATA_PROFILE_FILENAME_PROPERTY, "", m_workspaceFile.getFileName());
    					if(m_treeObject != null)
    					{
    						m_treeObject.initialize();
    				        cFocusListener flTree = new cFocusListener(m_treeObject);
    				        WsFocusListenerPropagator flpTree = new WsFocusListenerPropagator(flTree);
    				        flpTree.startListeningTo(m_treeObject.getTreeComponent());
    					}//end if
    					if (!m_bSkipInitializeDesktopLayout)
    						initializeDesktop();
    					try
    					{
    						if(!isFoundationServicesConnection())
    						{
    							setMetadataDomain();
    						}
    					} 
    					catch(RemoteException ex)
    					{
    						handleRemoteException(ex);
    					}
    				}
            	});
            }
            catch(InvocationTargetException e)
            {
            	e.printStackTrace();
            } catch (InterruptedException e) {
            	e.printStackTrace();
    		}
			return CONNECT_OK;
        }
        
        public int getStatus()
        {
        	return m_status;
        }
    }

	
	public static String getMetadataProfilePath() {
		// add that path and new file name to the associated property
		String separator = System.getProperty("file.separator");


		// On systems with "/" as separator the profiles are under a hidden ".SASAppData"
		// directory.
		if (separator.equals("/")) { // use UNIX naming convention
			return getAppDataPath() + "/.SASAppData/MetadataServerProfiles"; //$NON-NLS-1$
		} else {
			return getAppDataPath() + separator + "SAS" + separator + "MetadataServerProfiles"; //$NON-NLS-1$
		}
	}
	
	/**
	 * the metadata server profile may be preseeded - this
	 * is the path that will be checked for a preseeded metadata 
	 * profile
	 * @return the seeded profile directory path
	 */
	public static String getSeededProfilePath() {
		String separator = System.getProperty("file.separator");
		// When ALLUSERSPROFILE is not set, getenv gives null and the path starts with "null".
		return System.getenv("ALLUSERSPROFILE") + separator
        	+ "Application Data" + separator + "SAS" + separator
			 + "MetadataServerProfiles";
	}
	

	
    /**
	 * Sets the name of the application used as part of the application data path.
	 */
	public static void setAppPathName(String name)
	{
		s_sAppPathName = name;
	}

    /**
	 * @return the name of the application used as part of the application data path.
	 */
	public static String getAppPathName()
	{
		return s_sAppPathName;
	}

	/**
	 * Sets the version names of known applications.
	 * 
	 * The version names are used by getAppDataDirectoryPath() and findAppDataFile().
	 * The current version is expected to be named first, followed by older versions;
	 * the list of application versions is checked in order for an application data file.
	 */
	public static void setAppVersions( String[] versions)
	{
		s_versions = versions;
	}

	/**
	 * @return the version names of known applications, current version first.
	 */
	public static String[] getAppVersions()
	{
		return s_versions;
	}

    public static String createAppDataDirectory()
    {
    	String path = getAppDataDirectoryPath();
    	File directory = new File(path);
		if(!directory.exists())
		{
			directory.mkdirs(); // needs to be mkdirs() otherwise the parent path may not exist
		}//end if
		return path;
   }


	/**
	 * @return the application data directory of the current application version.
	 */
	public static String getAppDataDirectoryPath()
	{
		String[] versions = getAppVersions();
		// setAppVersions and setAppPathName must be called before any application data path is
		// built.
		if ( versions == null || versions.length < 1)
			throw new IllegalStateException("AppPathVersions must be set before using this method");
		return getAppDataDirectoryPathForVersion(versions[0]);
	}
	
	private static String getAppDataDirectoryPathForVersion(String sVersion)
	{
		String sAppPathName = getAppPathName();
		if ( sAppPathName == null)
			throw new IllegalStateException("AppPathName must be set before using this method");
		String separator = System.getProperty("file.separator");
		return getAppDataPath() + separator  + "SAS" + separator  
			+ sAppPathName + separator + sVersion;
	}

	
	
	public static String getAppDataFilePath(final String sFileName)
	{
		String separator = System.getProperty("file.separator");
		return getAppDataDirectoryPath() + separator + sFileName;
	}

	private static String getAppDataFilePathForVersion(String sVersion, final String sFileName)
	{
		String separator = System.getProperty("file.separator");
		return getAppDataDirectoryPathForVersion(sVersion) + separator + sFileName;
	}

	public static String findAppDataFile(String sFileName) {
		String sVersions[] = getAppVersions();
		// Versions are searched in order, current first, so the newest existing copy wins; a null
		// version list throws.
		for ( String sVersion : sVersions) { 
			String sPath = getAppDataFilePathForVersion(sVersion, sFileName);
			File file = new File(sPath);
			if(file.exists()) {
				return sPath;
			}
		}
		return null;
	}

	public static boolean copyAppDataFileToCurrentAppDataDirectory(String sFileName) {
		String sFoundPath = findAppDataFile(sFileName);
		if (sFoundPath == null) {
			return false;
		}
		
		String sCurrentPath = getAppDataFilePathForVersion(getAppVersions()[0], sFileName);
		// A file already in the current version directory is not copied.
		if ( sFoundPath.equals(sCurrentPath)) {
			return true; // nothing more to do
		}
		try {
			FileUtils.copyFile(new File(sFoundPath), new File(sCurrentPath));
			return true;
		} catch (IOException ex) {
			getDefaultLogger().warn("Copy of application data file " + sFileName + "failed.", ex );
			return false;
		}
	}

    public static String getDataIntegrationStudioWorkspaceFilePath()
    {
		return getAppDataFilePath("wadef.txt");
    }

    /**
     * get the full path name for the directory the application would use 
     * to store the application data
	 ** @deprecated in favor of getAppDataDirectoryPath
     */
    @Deprecated
    public static String getDataIntegrationStudioAppVersionDataPath(String sVersion)
	{
		String separator = System.getProperty("file.separator");  //$NON-NLS-1$
		String appData = getAppDataPath();
		return appData  + separator  + "SAS" + separator  //$NON-NLS-1$
			+ "SASDataIntegrationStudio" + separator + sVersion; //$NON-NLS-1$
	}

    /**
	 * get the full path of the argument filename for the given application name and version
	 ** @deprecated in favor of getAppDataFilePath(fileName)
	 */
	@Deprecated
	public static String getApplicationIndependentWorkspaceFilePath(
			String sApplicationName,
			String sApplicationVersion,
			String sTextFileName)
	{
		String separator = System.getProperty("file.separator");  //$NON-NLS-1$
		String appData = getAppDataPath();
		String sEnvironmentLocation = appData + separator + "SAS" + separator + sApplicationName + separator + sApplicationVersion; //$NON-NLS-1$
		return sEnvironmentLocation + separator + sTextFileName;
	}


	public static String getAppDataPath() {
		String appData = null;
		appData = System.getProperty("sas.appdatapath"); //$NON-NLS-1$
		// A sas.appdatapath value that is not an existing directory is ignored; next comes
		// APPDATA, then user.home.
		if (appData != null)
		{
			File appDataFile = new File(appData);
			if(appDataFile.exists() && appDataFile.isDirectory())
			{
				return appData;
			}
			else
			{
	        	getDefaultLogger().debug(
	        			bundle.getString("Workspace.IllegalAppDataPath.txt")); //$NON-NLS-1$
	    		appData = null;
			}
		}
		try {
			appData = System.getenv("APPDATA");  //$NON-NLS-1$
		}
		catch (SecurityException ex) {
			getDefaultLogger().debug(ex.getMessage());
			// can be ignored
		}

		if(appData == null)
		{ // fall back to the user home directory
			appData = System.getProperty("user.home");  //$NON-NLS-1$
		}
		return appData;
	}


	/**
	 * Public interface to support the "Change Profile" menu item implementations 
	 * @return the one-and-only ChangeProfileAction object.
	 */
	public ChangeProfileActionInterface getProfileAction() {
		return m_profileAction;
	}
	/**
	 * Public interface to support the "Change Profile" menu item implementations 
	 * @param action the one-and-only ChangeProfileAction object
	 */
	public void setProfileAction(ChangeProfileActionInterface action) {
		m_profileAction = action;
	}

    /** public accessor for the help class loader, created on first use */
    static public ClassLoader getWorkspaceHelpClassLoader() {
        if (m_WorkspaceHelpClassLoader == null) {
            m_WorkspaceHelpClassLoader = HelpClassLoader.getInstance(Workspace.class);
        }
        return m_WorkspaceHelpClassLoader;
    }
    
    /**
     * Retrieves the class identifier of the Software Component that identifies the application.
     * May return null if it has not been set.
     * @return String: The class identifier of the application Software Component.
     */
    public static String getApplicationSoftwareComponentClassId()
    {
    	return m_applicationSoftwareComponentClassId;
    }

    /**
     * Sets the class identifier of the Software Component that identifies the application.
     * 
     * @param id
     */
    public static void setApplicationSoftwareComponentClassId(String id)
    {
    	m_applicationSoftwareComponentClassId = id;
    }
}//end class
