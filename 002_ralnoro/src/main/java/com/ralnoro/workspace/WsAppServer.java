package com.ralnoro.workspace;

import com.ralnoro.editor.LogListHolder;
import com.ralnoro.entities.GUID;
import com.ralnoro.framework.commons.holders.ClientApplicationNameHolder;
import com.ralnoro.iom.SAS.IBinaryStream;
import com.ralnoro.iom.SAS.IDataService;
import com.ralnoro.iom.SAS.IDataServicePackage.InvalidEngine;
import com.ralnoro.iom.SAS.IDataServicePackage.LibraryInUse;
import com.ralnoro.iom.SAS.IDataServicePackage.NoLibrary;
import com.ralnoro.iom.SAS.IDataServicePackage.NoWorkDeassign;
import com.ralnoro.iom.SAS.IFileInfo;
import com.ralnoro.iom.SAS.IFileInfoHelper;
import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IFileServicePackage.ListFilesMode;
import com.ralnoro.iom.SAS.IFileServicePackage.TypeCategorySeqHolder;
import com.ralnoro.iom.SAS.IFileref;
import com.ralnoro.iom.SAS.IFormatService;
import com.ralnoro.iom.SAS.IHostSystem;
import com.ralnoro.iom.SAS.ILanguageService;
import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControl;
import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControlSeqHolder;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineType;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineTypeSeqHolder;
import com.ralnoro.iom.SAS.ILanguageService_1_1;
import com.ralnoro.iom.SAS.ILanguageService_1_1Helper;
import com.ralnoro.iom.SAS.IOptionService;
import com.ralnoro.iom.SAS.IOptionServicePackage.DataTypeSeqHolder;
import com.ralnoro.iom.SAS.IOptionServicePackage.GetErrorSeqHolder;
import com.ralnoro.iom.SAS.ITextStream;
import com.ralnoro.iom.SAS.IUtilities;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.IWorkspaceHelper;
import com.ralnoro.iom.SAS.InvalidFieldMask;
import com.ralnoro.iom.SAS.InvalidLName;
import com.ralnoro.iom.SAS.InvalidPName;
import com.ralnoro.iom.SAS.LNameNoAssign;
import com.ralnoro.iom.SAS.NoAccessMethod;
import com.ralnoro.iom.SAS.StreamOpenMode;
import com.ralnoro.iom.SASEvents.ILanguageEventsHelper;
import com.ralnoro.iom.SASEvents.ILanguageEvents_1_1Helper;
import com.ralnoro.iom.SASEvents.ILanguageLogEventHelper;
import com.ralnoro.iom.SASEvents._ILanguageEvents_1_1ImplBase;
import com.ralnoro.iom.SASEvents._ILanguageLogEventImplBase;
import com.ralnoro.iom.SASIOMCommon.ISessionControl;
import com.ralnoro.iom.SASIOMCommon.ISessionControlHelper;
import com.ralnoro.iom.SASIOMDefs.BooleanSeqHolder;
import com.ralnoro.iom.SASIOMDefs.CP_ID;
import com.ralnoro.iom.SASIOMDefs.ConnectionPoint;
import com.ralnoro.iom.SASIOMDefs.ConnectionPointContainer;
import com.ralnoro.iom.SASIOMDefs.ConnectionPointContainerHelper;
import com.ralnoro.iom.SASIOMDefs.ConnectionPointHolder;
import com.ralnoro.iom.SASIOMDefs.DateTimeSeqHolder;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfLongHolder;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;
import com.ralnoro.iom.orb.CP_IDConverter;
import com.ralnoro.meta.SASOMI.ISecurityPackage.InvalidCredHandle;
import com.ralnoro.meta.SASOMI.ISecurity_1_1Package.AuthDomainDoesNotExist;
import com.ralnoro.meta.SASOMI.ISecurity_1_1Package.InvalidOptionName;
import com.ralnoro.meta.SASOMI.ISecurity_1_1Package.InvalidOptionValue;
import com.ralnoro.metadata.remote.Directory;
import com.ralnoro.metadata.remote.File;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.SASLibrary;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.rio.MVAConnection;
import com.ralnoro.rio.MVAResultSet;
import com.ralnoro.rio.MVAStatement;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.connection.ConnectionFactoryException;
import com.ralnoro.services.connection.ConnectionInterface;
import com.ralnoro.services.connection.InvalidCredentialsException;
import com.ralnoro.services.connection.LoginException;
import com.ralnoro.services.connection.platform.PlatformConnectionFactoryConfiguration;
import com.ralnoro.services.connection.platform.PlatformConnectionFactoryInterface;
import com.ralnoro.services.connection.platform.PlatformConnectionFactoryManager;
import com.ralnoro.services.deployment.CorePlatformServices;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.FilterComponent;
import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.information.RepositoryGroup;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.LogicalServerInterface;
import com.ralnoro.services.information.metadata.ServerComponentInterface;
import com.ralnoro.services.information.metadata.ServerContextInterface;
import com.ralnoro.services.security.RemoteCallbackHandler;
import com.ralnoro.services.user.CallbackCancelledException;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.swing.models.remotefileselector2.ifileservice.BaseIFileServiceModel;
import com.ralnoro.swing.visuals.remotefileselector2.IFileServiceSelectorPanel;
import com.ralnoro.workspace.metadata.WsMetadataUtil;
import com.ralnoro.workspace.visuals.WsAppServerPanel;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.ConnectException;
import java.net.PasswordAuthentication;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.StringHolder;
import org.omg.CORBA.SystemException;

/**
 * This class is the programmatic interface to a SAS platform workspace server.
 * The {@link #open} method must be invoked to establish a connection with the workspace server.
 * All interfaces to the workspace server are available through the single
 * connection provided by this class. As a consequence, only one task
 * (data read, text write, etc) at a time can be performed.
 * <p>
 * Once open,  the basic data services allow a SAS program that reads or modifies data to be run.
 * Reading files (mainly) one line at a time is also supported as well as writing
 * complete text files.
 */
public class WsAppServer
{
	/** The message bundle */
	private static WAdminResource bundle = WAdminResource.getBundle(WsAppServer.class);

   /** Maps SAS encoding names to Java encoding names */
   private static Map s_mapEncodings = new HashMap();
   /** default AppServer key */
   public static final String DEFAULT_SERVER_FQID_KEY = "AppServer.Default";
   private static final String OPERATING_SYSTEM_MVS = "OS";
   /** The classId of the Workspace in the LogicalServer metadata */
   public static final String WORKSPACE_CLSID = "440196D4-90F0-11D0-9F41-00A024BB830C";

   // Default block start ID.
   public static final String BLOCK_START_ID = "DIS_START_ID:";

   // Default block end ID.
   public static final String BLOCK_END_ID = "DIS_END_ID:";

   // Input file submitted successfully.
   public static final String SUBMIT_COMPLETE = "DIS:SUBMIT_COMPLETE";

	/** The classId of the Grid in the LogicalServer metadata */
	public static final String GRID_CLSID = "D7E796B4-654C-4ab3-B690-657EE79309FB";
	
	/** Constant denoting access type HDFS in a SASLibrary */
   public static String FILE_ACCESS_METHOD_HADOOP = "HADOOP";
   /** Product name of the Hadoop server */
	public static final String PRODUCT_NAME_HADOOPSERVER = "HADOOP";
   /** Constant denoting access type DISK in a SASLibrary */
   public static String FILE_ACCESS_METHOD_DEFAULT = "DISK";
   /** Constant denoting access type FTP in a SASLibrary */
   public static String FILE_ACCESS_METHOD_FTP = "ftp";
   /** Constant denoting access type url in a SASLibrary */
   public static String FILE_ACCESS_METHOD_URL = "url";
   /** Constant used to read a chunk of lines at a time from a text file */
   private static int LINE_CHUNK_SIZE = 100;
   /** Constant fileref name used to access a text file */
   private static String TEMP_FILE_REF = "TempRef";

	private ServerContextInterface m_oServer;
    private LogicalServerInterface m_oLogicalServer;
    private IWorkspace m_svcWorkspace;
    private ISessionControl m_svcSessionControl;
    private ILanguageService_1_1 m_svcLanguage_1_1;
    private ILanguageService m_svcLanguage;
    private ConnectionPoint m_cpLanguage;
    private int m_hLanguageListener;
    private ConnectionPoint m_cpLanguageLog;
    private int m_hLanguageLogListener;
    private LogListHolder m_abortLog;
    private LogListHolder m_abortList;
    private List m_lListeners;
    private boolean m_bErrorInCode;
    private boolean m_bSubmissionCancelled;
    private boolean m_bKilled;
	private IFileService m_svcFile;
	private int m_nLinesReadFromFile;
	private IDataService m_svcData;
	private MVAConnection m_sqlConnection;
    private Map m_mapConnections;
    private IFormatService m_svcFormat;
    private String m_sName;
    private String m_serverVersion;
    private String m_hotFix;

	private static UserContextInterface m_userContext;
	private InformationServiceInterface m_informationService;
	private ConnectionInterface m_connection;
	
	private String findServerVersion() throws WsAppServerCodeException, WsAppServerFailException, SQLException{
		String ver;
		submitSASCode("data work.sasver;\n ver= " + "\"&sysvlong\"" + ";\n run;\n");
	      try {
		      // Reads back the one-row work.sasver table that the data step just created. The
		      // shared SQL connection is closed afterwards, even if the read fails.
		      ResultSet rs = openSQLConnection().createStatement().executeQuery("Select sasver.ver from work.sasver");
		      rs.next();
		      ver = rs.getString("ver");
	      } finally {
	    	  closeSQLConnection();
	      }
	      return ver;
		}
	
	public String getServerVersion() throws WsAppServerCodeException, WsAppServerFailException, SQLException{
		if (m_serverVersion == null) { 
			m_serverVersion = findServerVersion();
		}
		return m_serverVersion;
	}

	private boolean bServerVersionCheckInProgress = false;

	static {
		s_mapEncodings.put("aarabic", "MacArabic");
		s_mapEncodings.put("agreek", "MacGreek");
		s_mapEncodings.put("ahebrew", "MacHebrew");
		s_mapEncodings.put("aiceland", "MacIceland");
		s_mapEncodings.put("arabic", "ISO8859_6");
		s_mapEncodings.put("aroman", "MacRoman");
		s_mapEncodings.put("athai", "MacThai");
		s_mapEncodings.put("aturkish", "MacTurkish");
		s_mapEncodings.put("aukrainian", "MacUkraine");
		s_mapEncodings.put("big5", "Big5-HKSCS");
		s_mapEncodings.put("cyrillic", "ISO8859_5");
		s_mapEncodings.put("dec-cn", "GBK");
		s_mapEncodings.put("dec-jp", "EUC_JP");
		s_mapEncodings.put("dec-tw", "Cp964");
		s_mapEncodings.put("ebcdic037", "Cp037");
		s_mapEncodings.put("ebcdic1025", "Cp1025");
		s_mapEncodings.put("ebcdic1026", "Cp1026");
		s_mapEncodings.put("ebcdic1047", "Cp1047");
		s_mapEncodings.put("ebcdic1112", "Cp1112");
		s_mapEncodings.put("ebcdic1122", "Cp1122");
		s_mapEncodings.put("ebcdic1140", "Cp1140");
		s_mapEncodings.put("ebcdic1141", "Cp1141");
		s_mapEncodings.put("ebcdic1142", "Cp1142");
		s_mapEncodings.put("ebcdic1143", "Cp1143");
		s_mapEncodings.put("ebcdic1144", "Cp1144");
		s_mapEncodings.put("ebcdic1145", "Cp1145");
		s_mapEncodings.put("ebcdic1146", "Cp1146");
		s_mapEncodings.put("ebcdic1147", "Cp1147");
		s_mapEncodings.put("ebcdic1148", "Cp1148");
		s_mapEncodings.put("ebcdic420", "Cp420");
		s_mapEncodings.put("ebcdic424", "Cp424");
		s_mapEncodings.put("ebcdic838", "Cp838");
		s_mapEncodings.put("ebcdic870", "Cp870");
		s_mapEncodings.put("ebcdic875", "Cp875");
		s_mapEncodings.put("ebcdic924", "Cp924");
		s_mapEncodings.put("euc-cn", "GBK");
		s_mapEncodings.put("euc-jp", "EUC_JP");
		s_mapEncodings.put("euc-kr", "EUC_KR");
		s_mapEncodings.put("euc-tw", "Cp964");
		s_mapEncodings.put("greek", "ISO8859_7");
		s_mapEncodings.put("hebrew", "ISO8859_8");
		s_mapEncodings.put("ibm-1381", "Cp1381");
		s_mapEncodings.put("ibm-930", "Cp930");
		s_mapEncodings.put("ibm-933", "Cp933");
		s_mapEncodings.put("ibm-935", "Cp935");
		s_mapEncodings.put("ibm-937", "Cp937");
		s_mapEncodings.put("ibm-939", "Cp939");
		s_mapEncodings.put("ibm-942", "Cp942");
		s_mapEncodings.put("ibm-949", "Cp949");
		s_mapEncodings.put("latin1", "ISO8859_1");
		s_mapEncodings.put("latin2", "ISO8859_2");
		s_mapEncodings.put("latin5", "ISO8859_9");
		s_mapEncodings.put("latin6", "ISO8859_10");
		s_mapEncodings.put("latin9", "ISO8859_15");
		s_mapEncodings.put("macos-1", "SJIS");
		s_mapEncodings.put("macos-2", "Big5-HKSCS");
		s_mapEncodings.put("macos-3", "EUC-KR");
		s_mapEncodings.put("ms-932", "SJIS");
		s_mapEncodings.put("ms-936", "GBK");
		s_mapEncodings.put("ms-949", "EUC_KR");
		s_mapEncodings.put("ms-950", "Big5-HKSCS");
		s_mapEncodings.put("msdos737", "Cp737");
		s_mapEncodings.put("msdos775", "Cp775");
		s_mapEncodings.put("open_ed-037", "Cp037");
		s_mapEncodings.put("open_ed-1025", "Cp1025");
		s_mapEncodings.put("open_ed-1026", "Cp1026");
		s_mapEncodings.put("open_ed-1047", "Cp1047");
		s_mapEncodings.put("open_ed-1112", "Cp1112");
		s_mapEncodings.put("open_ed-1122", "Cp1122");
		s_mapEncodings.put("open_ed-1140", "Cp1140");
		s_mapEncodings.put("open_ed-1141", "Cp1141");
		s_mapEncodings.put("open_ed-1142", "Cp1142");
		s_mapEncodings.put("open_ed-1143", "Cp1143");
		s_mapEncodings.put("open_ed-1144", "Cp1144");
		s_mapEncodings.put("open_ed-1145", "Cp1145");
		s_mapEncodings.put("open_ed-1146", "Cp1146");
		s_mapEncodings.put("open_ed-1147", "Cp1147");
		s_mapEncodings.put("open_ed-1148", "Cp1148");
		s_mapEncodings.put("open_ed-275", "Cp275");
		s_mapEncodings.put("open_ed-420", "Cp420");
		s_mapEncodings.put("open_ed-424", "Cp424");
		s_mapEncodings.put("open_ed-838", "Cp838");
		s_mapEncodings.put("open_ed-870", "Cp870");
		s_mapEncodings.put("open_ed-875", "Cp875");
		s_mapEncodings.put("pcoem437", "Cp437");
		s_mapEncodings.put("pcoem850", "Cp850");
		s_mapEncodings.put("pcoem852", "Cp852");
		s_mapEncodings.put("pcoem857", "Cp857");
		s_mapEncodings.put("pcoem858", "Cp858");
		s_mapEncodings.put("pcoem860", "Cp860");
		s_mapEncodings.put("pcoem862", "Cp862");
		s_mapEncodings.put("pcoem863", "Cp863");
		s_mapEncodings.put("pcoem864", "Cp864");
		s_mapEncodings.put("pcoem865", "Cp865");
		s_mapEncodings.put("pcoem866", "Cp866");
		s_mapEncodings.put("pcoem869", "Cp869");
		s_mapEncodings.put("pcoem874", "Cp874");
		s_mapEncodings.put("pcoem921", "Cp921");
		s_mapEncodings.put("pcoem922", "Cp922");
		s_mapEncodings.put("shift-jis", "SJIS");
		s_mapEncodings.put("thai", "TIS620");
		s_mapEncodings.put("utf-8", "UTF8");
		s_mapEncodings.put("warabic", "Cp1256");
		s_mapEncodings.put("wbaltic", "Cp1257");
		s_mapEncodings.put("wcyrillic", "Cp1251");
		s_mapEncodings.put("wgreek", "Cp1253");
		s_mapEncodings.put("whebrew", "Cp1255");
		s_mapEncodings.put("wlatin1", "Cp1252");
		s_mapEncodings.put("wlatin2", "Cp1250");
		s_mapEncodings.put("wturkish", "Cp1254");
		s_mapEncodings.put("wvietnamese", "Cp1258");
	}
	
	private boolean isServerVersionCompatible() throws WsAppServerFailException {
		bServerVersionCheckInProgress= true;
		return true;
	}
	
	/**
	 * Returns the logical server definition object associated with this server
	 * context. The instance of the logical server is saved for later use. This
	 * evaluation of the logical server instance is delayed until this call is
	 * made.
	 * 
	 * @return The logical server definitions
	 * @throws MdException
	 *             If an exception occurs while getting the server from the
	 *             server context
	 * @throws RemoteException
	 */
	public LogicalServerInterface getLogicalServer() throws MdException, RemoteException, WsAppServerFailException {
		findLogicalServer();
		return m_oLogicalServer;
	}

	protected String getLogicalServerDomain() throws MdException, WsAppServerFailException, RemoteException, ServiceException, ConnectionFactoryException {
		LogicalServerInterface lg= getLogicalServer();
		if(lg != null){
			PlatformConnectionFactoryConfiguration config= new PlatformConnectionFactoryConfiguration(lg); 		
			PlatformConnectionFactoryInterface platformConnectionFactory= PlatformConnectionFactoryManager.getPlatformConnectionFactory(config);
			List dms= platformConnectionFactory.getDomains();
			return (dms != null && !dms.isEmpty())?(String) dms.get(0):null;
		}
		return null;
	}
	/**
	 * Returns the first SAS workspace component for this Server Context.
	 * 
	 * @return The first SAS workspace component
	 * @throws MdException
	 *             If an exception occurs while getting the server component
	 *             form the server context.
	 * @throws RemoteException
	 */    
  public ServerComponent getWorkspaceComponent() throws MdException, RemoteException, ServiceException {
      /* Instance of underlying physical server component to return.
       */
      ServerComponent oSC;
      /* Underlying ServerComponentInterface to return.
       */
      ServerComponentInterface oSCI;
      // Gets the list of servers from the ServerContext.
      if (m_oServer != null){
    	  List lServers = m_oServer.getServers();
	      // Load servers and find the first server component that is associated with a SAS Workspace.
	      for (int i = 0; i < lServers.size(); i++){
	                // Gets the LogicalServer.
	                LogicalServerInterface oLS = (LogicalServerInterface) lServers.get(i);
	                // The first workspace component found, under the first workspace logical
	                // server, is returned; null when there is none or no context is set.
	                if (oLS.getClassIdentifier().equals(WORKSPACE_CLSID)){
	                    // Gets the server components from the LogicalServer.
	                    List lComps = oLS.getServers();
	                    for (int cinc = 0; cinc < lComps.size(); cinc++){
	                        // Gets the ServerComponent.
	                        oSCI = (ServerComponentInterface) lComps.get(cinc);
	                        if (oSCI.getClassIdentifier().equals(WORKSPACE_CLSID)){
	                        	oSC = (ServerComponent) oSCI.getRepositoryEntity();
	                            return oSC;
	                        }
	                    }
	                }
	            }
      	}
        return null;
    }

	  /**
		 * Returns the first SAS Grid component for this Server Context.
		 * 
		 * @return The first SAS GRID component
		 * @throws MdException
		 *             If an exception occurs while getting the server component
		 *             form the server context.
		 * @throws RemoteException
		 */   
  public ServerComponent getGridServerComponent() throws MdException, RemoteException, ServiceException {
      // Instance of underlying physical server component to return.
      ServerComponent oSC;
      // Underlying ServerComponentInterface to return.
      ServerComponentInterface oSCI;
      // Gets the list of servers from the ServerContext.
      
      if (m_oServer != null){
    	  List lServers = m_oServer.getServers();
	      // Load servers and find the first server component that is associated with a SAS Grid.
	      for (int i = 0; i < lServers.size(); i++){
	                // Gets the LogicalServer.
	                LogicalServerInterface oLS = (LogicalServerInterface) lServers.get(i);
	                if (oLS.getClassIdentifier().equals(GRID_CLSID)){
	                    // Gets the server components from the LogicalServer.
	                    List lComps = oLS.getServers();
	                    for (int cinc = 0; cinc < lComps.size(); cinc++){
	                        // Gets the ServerComponent.
	                        oSCI = (ServerComponentInterface) lComps.get(cinc);
	                        if (oSCI.getClassIdentifier().equals(GRID_CLSID)){
	                        	oSC = (ServerComponent) 
	                        	oSCI.getRepositoryEntity();
	                            return oSC;
	                        }
	                    }
	                }
	            }
      }
      return null;
    }


	private String findHotFix() throws WsAppServerCodeException, WsAppServerFailException, SQLException{
		String hotfix;
		StringBuffer code = new StringBuffer();
	      code.append("%macro etls_gethotfix();\n\n");
	      code.append("  data sasspinfo;\n");
	      code.append("     length spinfo $200;\n");
	      code.append("     spinfo = '';\n"); 
	      code.append("     rc = tslvl('uwuhotfi');\n");
	      code.append("     if rc ne '' then do;\n");
	      code.append("     spinfo = hotfix();\n");
	      /* If the hotfix string mentions a service pack, keep only its last character. */
	      code.append("     if index(upcase(spinfo),'SERVICE') then\n");
	      code.append("        spinfo=substr(spinfo,length(spinfo));\n");
	      /* Do not change the string "SP " with space compare */
	      code.append("     else if index(upcase(spinfo),'SP ') then\n");
	      // The "SP " form takes the single character three positions after "SP"; the plain "SP"
	      // form takes the character right after it.
	      code.append("        spinfo=substr(spinfo,index(upcase(spinfo),'SP')+3,1);\n");
	      code.append("     else if index(upcase(spinfo),'SP') then\n");
	      code.append("        spinfo=substr(spinfo,index(upcase(spinfo),'SP')+2,1);\n");
	      code.append("     end;\n");
	      code.append("  run;\n");
	      code.append("%mend etls_gethotfix;\n\n");
	      code.append("%etls_gethotfix;\n");
		submitSASCode(code.toString());
	      // Unlike findServerVersion, this leaves the shared SQL connection open after reading the
	      // hotfix.
	      ResultSet rs = openSQLConnection().createStatement().executeQuery("Select sasspinfo.spinfo from work.sasspinfo");
	      rs.next();
	      hotfix = rs.getString("spinfo");
	      return hotfix;
	}
	
	public String getHotFix() throws WsAppServerCodeException, WsAppServerFailException, SQLException{
		if (m_hotFix == null) 
			m_hotFix = findHotFix();
		
		return m_hotFix;
	}
	
	public int getHotFixNumber() throws WsAppServerCodeException, WsAppServerFailException, SQLException{
		Integer hotfixnumber = new Integer(0);
		String hotfix;
		if (this.m_hotFix == null)
			hotfix= getHotFix().trim();
		else
			hotfix = m_hotFix;
		// An empty hotfix string, for example when the tslvl check finds nothing, gives 0.
		if (hotfix.length()>0) {
			hotfix = hotfix.trim();
			// Only the last character is parsed, so a value such as "12" gives 2. A non-digit
			// there throws NumberFormatException.
			hotfix = hotfix.substring(hotfix.length()-1);
			hotfixnumber = new Integer(hotfix);
		}
		return hotfixnumber.intValue();	
	}
	
	    /**
     * Returns an array that contains the server contexts that are registered in the
     * foundation repository of the SAS Metadata server.  If an error occurs, null is returned.
     * @return The available server contexts
	 * @throws RemoteException
	 * @throws MdException 
     */
    public static ServerContextInterface[] getAppServers() throws MdException, RemoteException{
		// Determine the foundation repository and find the server contexts in this repository.
		String sFoundationName = Workspace.getMdFactory().getOMIUtil().getFoundationRepository().getName();
		RepositoryGroup uRG = new RepositoryGroup();
		List repositories= new ArrayList();
		repositories.add(sFoundationName); 
		for(int i= 0; i< repositories.size(); i++)
			uRG.addRepository((String)repositories.get(i));  

		InformationServiceInterface infoIn;
		try {
			infoIn = CorePlatformServices.getInformationService();
			Filter infoF = new Filter();
			infoF.setType("ServerContext");
			List filterResults = infoIn.searchGroup(getUserContext(), uRG, infoF);
			
			return (ServerContextInterface[])filterResults.toArray(new ServerContextInterface[0]);
		} catch (ServiceException ex) {
			MessageUtil.displayServiceExceptionMessage(ex);
		} catch (RemoteException ex) {
			MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
		}
		return null;
    }

    /**
     * Returns an array that contains all of the server contexts found on the given server.
     * @param oServer
     * @return The server context list
	 * @throws RemoteException
	 * @throws MdException 
     */
    public static ServerContextInterface[] getAppServers(ServerInterface oServer) throws MdException, RemoteException, ServiceException{
		Filter oFilter = new Filter();
		oFilter.setType("ServerContext");
		List lServers = oServer.search(oFilter); 
		return (ServerContextInterface[])lServers.toArray(new ServerContextInterface[lServers.size()]);
    }
    
	public static ServerContextInterface[] getAppServers(UserContextInterface userContext) throws MdException, RemoteException{
		List repositories= Workspace.getWorkspace().getSelectedRepositoryNames();
		RepositoryGroup uRG = new RepositoryGroup();
		for(int i= 0; i< repositories.size(); i++)
			uRG.addRepository((String)repositories.get(i));  

		InformationServiceInterface infoIn;
		try {
			infoIn = CorePlatformServices.getInformationService();
			Filter infoF = new Filter();
			infoF.setType("ServerContext");
			List filterResults = infoIn.searchGroup(userContext, uRG, infoF);
			return (ServerContextInterface[])filterResults.toArray(new ServerContextInterface[0]);
		} catch (ServiceException ex) {
			MessageUtil.displayServiceExceptionMessage(ex);
		} catch (RemoteException ex) {
			MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
		}
		return null;
	}
    /**
     * Returns the name of the default application server, if one is set.
     * @throws RemoteException 
     * @throws MdException 
     */
    public static String getDefaultAppServerName() throws MdException, RemoteException {
	
	  	String AppServerID = Workspace.getWorkspace().getWorkspaceFile().getPropertyString(DEFAULT_SERVER_FQID_KEY);
		if (AppServerID == null || AppServerID.length() <= 0)
			return null;
		List lAttrs = new ArrayList();
		lAttrs.add("Name");
		List lValues = Workspace.getMdFactory().getOMIUtil().getMetadataSimple("ServerContext", AppServerID, lAttrs);
		if (!lValues.isEmpty()) {
			return (String) lValues.get(0); 
		} else 
			return null;
    }
    
    public static String getDefaultAppServerFQID(){
    	return Workspace.getWorkspace().getWorkspaceFile().getPropertyString(DEFAULT_SERVER_FQID_KEY);
    }

    public static void setDefaultAppServerFQID(String sDefaultServerFQID) {
       WorkspaceFile wsf = Workspace.getWorkspace().getWorkspaceFile();
       wsf.setPropertyString(DEFAULT_SERVER_FQID_KEY, sDefaultServerFQID);
       wsf.saveExisting();
}
	/**
	 * Prompts the user for the default SAS application server if necessary.
	 * @return The default SAS application server, if available.
	 */
    public static WsAppServer createDefaultAppServer() {
    	return createDefaultAppServer(true);
    }
    /**
	 * Prompts the user for the default SAS application server if necessary.
	 * @return The default SAS application server, if available.
	 */
    public static WsAppServer createDefaultAppServer(boolean bPrompt) {
       	String sServerFQID;
       // AppServer.Default is stored as a FQID of a servercontext that is valid.
       // In case if it is not valid, prompt and create a new one. If no entry is
       //  present prompt and create a new entry.
       	sServerFQID= getDefaultAppServerFQID();
       	// A stored FQID counts as usable only when it is set, can still be found in metadata, and
       	// default servers are supported. Otherwise the user is prompted, or null is returned.
       	if(sServerFQID == null || sServerFQID.length() == 0 || findAppServer(sServerFQID) == null ||
       		!Workspace.getWorkspace().isDefaultAppServerSupported()){
       		if(bPrompt){
				showDefaultAppServerPrompt();
				// The prompt dialog stores the chosen server as the default, so the FQID is read
				// back after it closes.
				sServerFQID= getDefaultAppServerFQID();
	       		if(sServerFQID == null || sServerFQID.length() == 0)
	       			return null;
       		}
       		else{
       			return null;
       		}
       	}
    try{
       return new WsAppServer(sServerFQID);
    } catch(WsAppServerFailException waEx){
    	return null;
	}
}

    /**
     * Creates a workspace server for the specified server context.
     * @param oServer The server context to use
     * @return The workspace server
     */
    public static WsAppServer createAppServer(ServerContext oServer){
    	return new WsAppServer(oServer);
    }

    public static WsAppServer createAppServer(ServerContextInterface oServer){
    	return new WsAppServer(oServer);
    }


    /**
     * Retrieves the server matching the fullyQulaifiedID (FQID)
     * @param identifier (FQID)
     * @return
     */
    public static WsAppServer createAppServer(String id){
    	try{
    		return new WsAppServer(id);
    	} catch(WsAppServerFailException waEx){
			Workspace.getDefaultLogger().error("", waEx);
    		return null;
    	}
    }

    private WsAppServer(ServerContext oServer){
		try {
			m_oServer = findAppServer(oServer.getFQID());
			// The name is a random number below 100000 and is used only in log messages, so two
			// servers may end up with the same name.
			setName(Integer.toString((int) (Math.random() * 100000.0D)));
			m_mapConnections = new HashMap();
			m_lListeners = new ArrayList();
		} catch (RemoteException rEx) {
			Workspace.handleRemoteException(rEx);
		}
    }

    private WsAppServer(ServerContextInterface oServer){
		m_oServer = oServer;
		setName(Integer.toString((int)(Math.random() * 100000.0D)));
		m_mapConnections = new HashMap();
		m_lListeners = new ArrayList();
    }
    
    private WsAppServer(String sServerFQID) throws WsAppServerFailException {
		m_lListeners = new ArrayList();
		ServerContextInterface oServer = findAppServer(sServerFQID);
		if(oServer == null)
			throw new WsAppServerFailException(bundle.getString("WsAppServer.Error.InvalidServerDefinition.txt"));
		m_oServer = oServer;
		setName(Integer.toString((int) (Math.random() * 100000.0D)));
		m_mapConnections = new HashMap();
	}

    public void dispose(){
    	close();
   		Workspace.getDefaultLogger().debug("AppServer:" + m_sName + " disposed.");
    }

	/**
	 * Sets the fully qualified ID of the server context that is used to access
	 * the workspace server.
	 * @param Server context FQID
	 */
    public void setServerFQID(String sFQID) {
    	// Asking for the same FQID does nothing, so the cached logical server is kept.
    	if(getServerFQID().equals(sFQID))
    		return;
    	ServerContextInterface oServer= findAppServer(sFQID);
    	if(oServer != null)
    		setServerContext(oServer);
	}
    
	/**
	 * Gets the fully qualified ID of the server context that is used to access
	 * the workspace server.
	 * @return Server context FQID
	 */
    public String getServerFQID() {
  	    try {
    	    	return m_oServer.getIdentifier();
  		} catch (RemoteException e) {
  			Workspace.handleRemoteException(e);
  			return "";
  		} catch (ServiceException e) {
  			MessageUtil.displayServiceExceptionMessage(e);
  			return "";
  		}
	}

	/**
	 * Sets the server context used to access the workspace server.
	 * @param oServer Server context
	 */
    public void setServerContext(ServerContextInterface oServer) {
      	// The context can only change while closed; afterwards the cached logical server is
      	// cleared so the next open looks it up again.
      	if(isOpen())
			throw new javax.help.UnsupportedOperationException("Attempt to change server FQID while AppServer is open");
      	m_oServer = oServer;
    	// Reset the previously saved logical server.
    	m_oLogicalServer = null;
    }
    
    public void setServerContext(ServerContext oServer) {
       	if(isOpen())
    		throw new javax.help.UnsupportedOperationException("Attempt to change server FQID while AppServer is open");
   	try {
		String id= oServer.getFQID();
		m_oServer= findAppServer(id);
   	} catch (RemoteException rEx) {
   			Workspace.handleRemoteException(rEx);
   	}
    	// Reset the previously saved logical server.
    	m_oLogicalServer = null;
    }

	/**
	 * Gets the server context used to access the workspace server.
	 * @return Server context
	 */
    public ServerContext getServerContext() {
    	try {
    		return m_oServer.getRepositoryEntity();
   		} catch (RemoteException rEx) {
   			Workspace.handleRemoteException(rEx);
   			return null;
   		}
	}

	public String getServerName() throws RemoteException{
		return m_oServer.getName();
	}

	public String getUserName() throws RemoteException, ServiceException, MdException, WsAppServerFailException, ConnectionFactoryException {
		String domain= getLogicalServerDomain();
		if(domain != null){
			PasswordAuthentication pw = Workspace.getWorkspace().getConnectionManager().getLogin(domain);
			return pw.getUserName();
		}
		return null;
	}
	
	public void removeCredentials(){
    	if(m_oLogicalServer == null)
    		throw new javax.help.UnsupportedOperationException("The logical server for the server must have been retrieved before the credentials can be removed");
    	try {
			Workspace.getWorkspace().removeAppServerCredentials(m_oLogicalServer.getIdentifier());
		} catch (RemoteException e) {
			Workspace.handleRemoteException(e);
		} catch (ServiceException e) {
			MessageUtil.displayServiceExceptionMessage(e);
		}
	}

	public String getPassword() throws RemoteException, ServiceException, MdException, WsAppServerFailException, ConnectionFactoryException {
		String domain= getLogicalServerDomain();
		if(domain != null){
			PasswordAuthentication pw = Workspace.getWorkspace().getConnectionManager().getLogin(domain);
			return new String(pw.getPassword());
		}
		return null;
	}

	public void setName(String sName){
		m_sName = sName;
	}

	public String getName(){
		return m_sName;
	}
	/**
	 * Returns a reference to the COM workspace object.
	 * @return COM workspace object if open, <code>null</code> if not open
	 */
    public IWorkspace getWorkspace() {
    	return m_svcWorkspace;
	}
    
    /**
	 * Opens and returns the file service.
	 * @return COM file service
     * @throws WsAppServerFailException
	 */
    public IFileService getFileService() throws WsAppServerFailException {
		openFileService();
    	return m_svcFile;
	}
    /**
     * Sets the default user context used to locate the workspace server.
     * @param uc
     */
	public static void setUserContext(UserContextInterface uc) {
		m_userContext = uc;
	}

	public static UserContextInterface getUserContext() {
		if(m_userContext == null)
			m_userContext = Workspace.getWorkspace().getUserContext();
		return m_userContext;
	}

    
    /**
     * Sets the default information service used to locate the workspace server.
     * @param svcInfo
     */

	public void setInformationService(InformationServiceInterface svcInfo){
    	m_informationService = svcInfo;
    }
    
	public InformationServiceInterface getInformationService(){
		return m_informationService;
	}
    
	/**
	 * Tests the connection settings by opening and closing the connection.
	 * @throws WsAppServerFailException If the connection cannot be opened
	 */
    public void test() throws WsAppServerFailException {
    	open();
    	close();
	}

    /**
     * Opens the SAS workspace server connection.
     * @throws WsAppServerFailException If the connection is not successfully established
     */
    public void open() throws WsAppServerFailException {
      	open(true);
    }

    /**
     * Opens the SAS workspace server connection.
     * @throws WsAppServerFailException If the connection is not successfully established
     */
    public void open(boolean bPromptForPassword) throws WsAppServerFailException{
		// When prompting is allowed, the version check runs once; the flag it sets stops the check
		// from running again on later opens.
		if(bPromptForPassword && !bServerVersionCheckInProgress && !isServerVersionCompatible()){
		    return;
		}
    	try{
    		m_bKilled = false;
    		// If workspace is already created then no need to reopen.
    		if(isOpen()){
    			Workspace.getDefaultLogger().debug("AppServer:" + m_sName + ": already open");
    			return;
    		}
			try {
				findLogicalServer();
			} catch (MdException e) {
				throw new WsAppServerFailException(getExceptionMessage(e));
			}
    		// Try to establish a connection with the workspace server.  However,
    		// how we authenticate depends on the login method in the server context.
    		int prompts= 0;
    		// Both the connection attempts and the credential prompts are limited.
    		for(int inc= 0; inc < 4 && prompts < 3; inc++){
				try{
    				// Open a connection to the server.
    				openConnection(bPromptForPassword);
    				Workspace.getDefaultLogger().debug("AppServer:" + m_sName + " opened.");
    				return;
    			} catch(ConnectionFactoryException ex){
				    // Close the open connection and try to open again if allowed.
				    Workspace.getDefaultLogger().debug("AppServer:" + m_sName + " open(" + inc + ") failed.");
				    // The half-built connection is released before any retry or throw so the next
				    // openConnection starts from a closed state.
				    close();
    				if(ex instanceof LoginException){
						if(bPromptForPassword){
							// inc never exceeds 3 inside the loop, so this test cannot pass; the
							// limit is enforced by the loop bound and by the prompts counter
							// instead.
							if(inc >= 4){
								throw new WsAppServerFailException(bundle.getString("WsAppServer.Error.LogonAttemptLimitReached.txt")); 
							}
							if(containsCause(ex, CallbackCancelledException.class)){
								throw new WsAppServerFailException(bundle.getString("WsAppServer.Error.LogonCancelled.txt")); 
							}
							else if(containsCause(ex, InvalidCredentialsException.class)){
								InvalidCredentialsException exInvalid = (InvalidCredentialsException) getCause(ex, InvalidCredentialsException.class);
								// For a direct login callback error, the prompts count increases.
								if (exInvalid.isLoginCallbackError()){
									// Only a rejected login callback counts as a prompt; the third
									// one throws instead of showing another error and retrying.
									if(++prompts >= 3){
										throw new WsAppServerFailException(bundle.getString("WsAppServer.Error.LogonAttemptLimitReached.txt")); 
									}
									// Print the error message and try again.
									MessageUtil.displayDetailsMessage(bundle.getString("WsAppServer.Error.InvalidCredentials.txt"), Workspace.getWorkspace().getApplicationName(), JOptionPane.ERROR_MESSAGE, MessageUtil.getCauseMessageString(ex));
								}
							}
							else{
	    						throw new WsAppServerFailException(ex.getLocalizedMessage(),getCauseMessageString(ex));
							}
						}
						else {
							// Not allowed to prompt the user so login failed.
        					throw new WsAppServerFailException(bundle.getString("WsAppServer.Error.LogonFailed.txt"));	
						}
    				}
    				else {
                		String[] messages= MessageUtil.getCauseMessages(ex);
						if(messages.length > 0)
							throw new WsAppServerFailException(ex.getLocalizedMessage(),getCauseMessageString(ex));
						else
        					throw new WsAppServerFailException(ex.getLocalizedMessage());
    				}
    			} catch(AuthDomainDoesNotExist ex){
				    // Close the open connection and try to open again if allowed.
    				Workspace.getDefaultLogger().debug("AppServer:" + m_sName + " open(" + inc + ") failed.");
				    close();
					if(bPromptForPassword){
						if(inc >= 4){
        					throw new WsAppServerFailException(bundle.getString("WsAppServer.Error.LogonAttemptLimitReached.txt"));	
						}
	    				MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
					}
					else {
						// Not allowed to prompt the user so login failed.
    					throw new WsAppServerFailException(bundle.getString("WsAppServer.Error.LogonFailed.txt"));	
					}
    			} catch(InvalidOptionName ex){
					throw new WsAppServerFailException(getExceptionMessage(ex));
    			} catch(InvalidOptionValue ex){
					throw new WsAppServerFailException(getExceptionMessage(ex));
    			} catch(InvalidCredHandle ex){
    				// Close the open connection and try to open again if allowed.
    				Workspace.getDefaultLogger().debug("AppServer:" + m_sName + " open(" + inc + ") failed.");
				    close();
					if(bPromptForPassword){
						if(inc >= 4){
        					throw new WsAppServerFailException(bundle.getString("WsAppServer.Error.LogonAttemptLimitReached.txt"));	
						}
	    				MessageUtil.displayMessage(bundle.getString("WsAppServer.Error.InvalidCredentials.txt"));
					}
					else {
						// Not allowed to prompt the user so login failed.
    					throw new WsAppServerFailException(bundle.getString("WsAppServer.Error.LogonFailed.txt"));	
					}
    			} catch(GenericError ex){
					throw new WsAppServerFailException(getExceptionMessage(ex));
    			} catch(RemoteException ex){
					throw new WsAppServerFailException(getExceptionMessage(ex));
    			} catch (MdException e) {
    				throw new WsAppServerFailException(getExceptionMessage(e));				
				} 
    		}
  		} catch (RemoteException e) {
  			Workspace.handleRemoteException(e);
  		} 
    }
    
    protected boolean containsCause(Exception ex, Class clazz){
		Throwable exCause = ex.getCause();
		while(exCause != null){
			if(clazz.isAssignableFrom(exCause.getClass())){
				return true;
			}
			exCause= exCause.getCause();
		}
		return false;
    }
    
    protected Throwable getCause(Exception ex, Class clazz){
		Throwable exCause = ex.getCause();
		while(exCause != null){
			if(clazz.isAssignableFrom(exCause.getClass())){
				return exCause;
			}
			exCause= exCause.getCause();
		}
		return null;
    }

    protected String[] getCauseMessages(Exception ex){
    	List messages= new ArrayList();
		Throwable exCause = ex.getCause();
		while(exCause != null){
			messages.add(exCause.getLocalizedMessage());				
			exCause = exCause.getCause();
		}
		return (String[])messages.toArray(new String[messages.size()]);
    }

    protected String getCauseMessageString(Exception ex){
		Throwable exCause = ex.getCause();
		StringBuffer messageBuffer= new StringBuffer();
		String separator= "";
		while(exCause != null){
			messageBuffer.append(separator);
			messageBuffer.append(exCause.getLocalizedMessage());				
			exCause = exCause.getCause();
			separator= "\n";
		}
		return messageBuffer.toString();
    }

    /**
     * Retrieves the operating system of the application server.
     * @return OS string of the SAS server
     * @throws WsAppServerFailException
     */
    public String getOperatingSystem() throws WsAppServerFailException{
    	StringSeqHolder softwareInfo;
    	VariableArray2dOfStringHolder hardwareInfo;
    	String sOS;
    	try {
    		open();
    		// Get the existing workspace utilities object.
    		IUtilities svcUtilities = m_svcWorkspace.Utilities();
    		//
    		// The host system service provides information about the host
    		// system and also allow the SAS Workspace to run host commands
    		// if available. Since host commands are shell commands in UNIX,
    		// this may not always be possible.
    		IHostSystem svcHostSystem = svcUtilities.HostSystem();
    		//
    		// The GetInfo method provides information about the SAS workspace
			// that is useful when the workspace is running in a multiplatform
			// environment
			softwareInfo = new StringSeqHolder();
			hardwareInfo = new VariableArray2dOfStringHolder();
			svcHostSystem.GetInfo (softwareInfo, hardwareInfo);
			// The operating system is the 4th string in the softwareInfo list.
			sOS = softwareInfo.value[3];
    		Workspace.getDefaultLogger().debug("AppServer:" + m_sName + ":OperatingSystem=" + sOS);
    		return sOS;
    	} catch (GenericError ge) {
    		throw new WsAppServerFailException(getExceptionMessage(ge));
    	}
    }
    
    public boolean isFileBrowseEnabled(){
    	boolean b;
   		try {
			// getOperatingSystem opens the connection if needed, so this check can cause a logon
			// prompt.
			b = !getOperatingSystem().equals(OPERATING_SYSTEM_MVS);
		} catch (WsAppServerFailException e) {
			MessageUtil.displayMessage(bundle.getString("WsAppServer.Error.ConnectionFailed.txt"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
    	if(!b)
    		MessageUtil.displayMessage(bundle.getString("WsAppServer.MVSBrowseDisabled.txt"), bundle.getString("WsAppServer.MVSBrowseDisabled.title"), JOptionPane.ERROR_MESSAGE);
    	return b;
    }
    
	/**
	 * Validate the supplied server values against metadata.
	 * @throws WsAppServerFailException If the application server cannot be validated
	 * @throws RemoteException
	 * @throws MdException
	 */
    public void validateDefinition() throws MdException, RemoteException, WsAppServerFailException {
    	findLogicalServer();
    }

	/**
	 * Find the logical server definition associated with this server context and
	 * validate the definition.  The instance of the logical server is saved for
	 * later use.
	 * @throws MdException If an exception occurs while getting the server from
     * the server context
     * @throws RemoteException
     * @throws WsAppServerFailException
	 */
    private void findLogicalServer() throws MdException, RemoteException, WsAppServerFailException {
    	try { 
    	// Get the logical servers for this context
    	List oSList = m_oServer.getServers();
    	for (int counter = 0; counter < oSList.size(); counter++) {
    		// Gets the logical server.
    		LogicalServerInterface oLS = (LogicalServerInterface)oSList.get(counter);
    		// Only the first logical server with the workspace class id is used.
    		if (oLS.getClassIdentifier().equals(WORKSPACE_CLSID)) {
    			// The server is a Workspace server so keep it.
    			m_oLogicalServer = oLS;
    			return;
    		}
    	 }
      } catch(ServiceException ex){
    		  // A service failure is shown to the user and then reported as an invalid server
    		  // definition.
    		  MessageUtil.displayServiceExceptionMessage(ex);
      }	  
    // Reaching this point means no workspace server was found.
    throw new WsAppServerFailException(bundle.getString("WsAppServer.Error.InvalidServerDefinition.txt"));
}
    /**
     * Creates a connection to the application server.
     * @throws ConnectionFactoryException
     * @throws MdException
     * @throws RemoteException
     * @throws InvalidOptionName
     * @throws InvalidOptionValue
     * @throws AuthDomainDoesNotExist
     * @throws GenericError
     * @throws InvalidCredHandle
     */
	private void openConnection(boolean bPromptForPassword) throws ConnectionFactoryException, MdException, RemoteException, InvalidCredHandle, InvalidOptionName, InvalidOptionValue, AuthDomainDoesNotExist, GenericError {
		// Synchronize configuration changes
		UserContextInterface userContext= getUserContext();
		// The user context is shared, so its callback handler is swapped and restored under this
		// lock. Without it, a parallel open could see the handler set to null or restore the wrong
		// one.
		synchronized(userContext){
		    RemoteCallbackHandler callbackHandler = userContext.getChallengeCallbackHandler();
		    if (!bPromptForPassword){
		        // Disable password prompting
		        userContext.setChallengeCallbackHandler(null);
		    }
		    try{
		        /* Set the thread specific name of the client application making the connection
		         * Note this needs to be done just before a connect.
		         * */
		        String _applicationSoftwareComponentClassId = 
						Workspace.getApplicationSoftwareComponentClassId();
		        
				if ( _applicationSoftwareComponentClassId != null 
					  && _applicationSoftwareComponentClassId.length() > 0){
					try{
					    // The application name is looked up through the authentication server
					    ClientApplicationNameHolder.set(
	                        Workspace.getWorkspace().getApplicationName(
					            Workspace.getWorkspace().getUserContext().getAuthServer(),
	                            _applicationSoftwareComponentClassId));
					} catch (ServiceException e){
					    // Ignore exception - just log it
					    Workspace.getDefaultLogger().debug(e);
					}
				}
		        PlatformConnectionFactoryConfiguration config= new PlatformConnectionFactoryConfiguration(m_oLogicalServer); 		
		        PlatformConnectionFactoryInterface platformConnectionFactory= PlatformConnectionFactoryManager.getPlatformConnectionFactory(config);
		
		        if(bPromptForPassword){
					Workspace.getWorkspace().getConnectionManager().setLoginCallbackHostName(m_oServer.getName());
		        }	
				// The login callback reads this host name while getConnection runs; it is cleared
				// right after and again in finally.
				m_connection= platformConnectionFactory.getConnection(getUserContext());
		        if(bPromptForPassword){
		        	Workspace.getWorkspace().getConnectionManager().setLoginCallbackHostName(null);
		        }
				// isOpen() depends only on this field, so the server counts as open once the
				// narrowed workspace reference is set.
				m_svcWorkspace= IWorkspaceHelper.narrow(m_connection.getObject());
		    }
		    finally{
		        // Restores the saved handler even when getConnection throws, so suppressing
		        // prompts affects only this call.
		        if(!bPromptForPassword){
		            // Restore existing callback handler
		            getUserContext().setChallengeCallbackHandler(callbackHandler);
		        }
		        else{
					Workspace.getWorkspace().getConnectionManager().setLoginCallbackHostName(null);
		        }
		    }
	    }
	}
	
	/* Find a SAS server by FQID
	 * This is passed in as valid FQID - this should have the repository #, id of the server
	 * 
	 */
	public static ServerContextInterface findAppServer(String fqid){
		try{
		ServerInterface authServer= Workspace.getWorkspace().getUserContext().getAuthServer();
		com.ralnoro.services.information.RepositoryInterface infoRep = null;
		if(fqid == null || fqid.length() == 0) 
			return null;
		// An FQID that starts with the A0000001 prefix takes its repository id from character 9
		// onward; any other FQID takes it from its first eight characters. Either way the id is
		// looked up again under the A0000001 prefix.
		String sRepositoryID = fqid.startsWith("A0000001")? 
				fqid.substring(9): fqid.substring(0, 8);// when there is identifier, this gives the id of the repo
		// Returns null when the auth server does not know the repository; no search is run then
		// and the method returns null.
		String reposName = authServer.getRepositoryName("A0000001."+sRepositoryID);//The repositoryName the auth server understands
		if(fqid != null && reposName != null){
			infoRep= authServer.getRepository(reposName);
			Filter infoF = new Filter();
			infoF.setType("ServerContext");
			FilterComponent infoFC = new FilterComponent("Id", 0, fqid);
			infoF.setFilterComponent(infoFC); 
			List filterResults = infoRep.search(infoF);
			if(filterResults.size() > 0){
				return (ServerContextInterface)filterResults.get(0);
			}
		}  
		return null;
		} catch (ServiceException ex) {
			MessageUtil.displayServiceExceptionMessage(ex);
		} catch (RemoteException ex) {
			MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
		}
		return null;
	}
	
	public static ServerContextInterface[] findAppServers(){
		List appServers= new ArrayList();
		InformationServiceInterface infoIn;
		try {
			infoIn = CorePlatformServices.getInformationService();
			Filter infoF = new Filter();
			infoF.setType("ServerContext");
			appServers = infoIn.search(getUserContext(), infoF);
			return (ServerContextInterface[])appServers.toArray(new ServerContextInterface[0]);
		} catch (ServiceException ex) {
			MessageUtil.displayServiceExceptionMessage(ex);
		} catch (RemoteException ex) {
			MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
		}	
		return null;
	}
	
	public static LogicalServerInterface findLogicalServer(String fqid){
		try{
		InformationServiceInterface infoIn;
		infoIn = CorePlatformServices.getInformationService();
		Filter infoF = new Filter();
		infoF.setType("LogicalServer");
		FilterComponent infoFC = new FilterComponent("Id", 0, fqid);
		infoF.setFilterComponent(infoFC); 
		List filterResults= infoIn.search(getUserContext(), infoF);
		if(filterResults.size() > 0){
			return (LogicalServerInterface)filterResults.get(0);
		}
		return null;
		} catch (ServiceException ex) {
			MessageUtil.displayServiceExceptionMessage(ex);
		} catch (RemoteException ex) {
			MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
		}
		return null;
	}
	
	public static LogicalServerInterface[] findWorkspaceServers(){
		List appServers= new ArrayList();
		InformationServiceInterface infoIn;
		try {
			infoIn = CorePlatformServices.getInformationService();
			Filter infoF = new Filter();
			infoF.setType("LogicalServer");
			FilterComponent infoFC = new FilterComponent("ClassIdentifier", 0, "440196D4-90F0-11D0-9F41-00A024BB830C");
			infoF.setFilterComponent(infoFC); 
			List filterResults= infoIn.search(getUserContext(), infoF);
			for (int inc = 0; inc < filterResults.size(); inc++){
				Object o= filterResults.get(inc);
				if(o instanceof LogicalServerInterface)
					appServers.add(o);
				Workspace.getDefaultLogger().debug("Server: " + o.getClass().getName());
			}
		} catch (ServiceException ex) {
			MessageUtil.displayServiceExceptionMessage(ex);
		} catch (RemoteException ex) {
			MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
		}	
		return (LogicalServerInterface[])appServers.toArray(new LogicalServerInterface[0]);
	}
	
    /**
     * Tells whether connection to the workspace server is open (not necessarily with a language service as well)
     * @return true if connection is open, false if not open
     */
    public boolean isOpen(){
		return m_svcWorkspace != null;
    }

    /**
     * Closes the workspace server connection, and the associated connection points, listeners, and services.
     */
    public void close(){
		// Services are released before the connection and the workspace reference, so nothing is
		// left holding a reference into a closed connection.
		closeSASCodeSession();
		closeDataService();
		closeFileService();
		closeFormatService();
		if(m_connection != null){
			m_connection.close();
		    m_connection= null;
		}
		if(m_svcWorkspace != null){
		    m_svcWorkspace._release();
		    m_svcWorkspace= null;
		}
	   	Workspace.getDefaultLogger().debug("AppServer:" + m_sName + " closed.");
	}

	/**
	 * Terminates the workspace server connection.
	 */
	public void kill(){
		m_bKilled= true;
		// The session control is taken from the workspace reference; if the workspace was never
		// opened, there is nothing to kill and only the references are cleared.
		m_svcSessionControl = ISessionControlHelper.narrow(m_svcWorkspace);
		try {
			if(m_svcSessionControl != null)
				m_svcSessionControl.Kill(5);
		} catch(GenericError e){
			// Ignore exception; the references are cleared below.
			return;
		}
		finally{
			// These references are dropped without being released; the file, format and SQL
			// objects are left as they are.
			m_svcLanguage = null;
			m_svcLanguage_1_1 = null;
			m_svcData = null;
			m_svcWorkspace = null;
			Workspace.getDefaultLogger().debug("AppServer:" + m_sName + " killed.");
		}
	}

	/**
	 * Requests the language service and connects listeners.
	 * @throws WsAppServerFailException
	 */
    public void openSASCodeSession() throws WsAppServerFailException{	    	
		if(!isOpen())
		    open();	    
		if(isSASCodeSessionOpen()){
			Workspace.getDefaultLogger().debug("AppServer:" + m_sName + ": SAS code session already open");
		    return; 
		}
		try{
		    m_svcLanguage = m_svcWorkspace.LanguageService();
		    // Attempt to narrow the ILanguageService interface reference to
		    // the ILanguageService_1_1 interface.
		    m_svcLanguage_1_1 = ILanguageService_1_1Helper.narrow(m_svcLanguage);
		    grabConnectionPoint();
		    registerLanguageListener(new cLanguageEventsListener());
		    if(m_svcLanguage_1_1 != null)
		        registerLanguageLogListener(new cLanguageLogEventListener());
		    Workspace.getDefaultLogger().debug("AppServer:" + m_sName + " SAS code session opened.");  
		} catch(SystemException se){
		    throw new WsAppServerFailException(getExceptionMessage(se));
		}
	}
	
    /**
     * Tells whether the workspace server code session is active.
     * @return true if it is on,  false if it is off
     */
    public boolean isSASCodeSessionOpen(){
		if(m_svcLanguage_1_1 != null)
			return true;
		return m_svcLanguage != null;
	}
	
    /**
     * Closes the code session and the associated connection points.
     */
    public void closeSASCodeSession(){
	    // Remove any existing listeners and release any outstanding
	    // reference to the connection points.    
		unregisterLanguageListener();
		unregisterLanguageLogListener();
		releaseConnectionPoint();
		if(m_svcLanguage_1_1 != null){
	    	m_svcLanguage_1_1._release();
	    	m_svcLanguage_1_1= null;
		}
		if(m_svcLanguage != null){
		    m_svcLanguage._release();
		    m_svcLanguage = null;
		    Workspace.getDefaultLogger().debug("AppServer:" + m_sName + " SAS code session closed.");    
		}
	}

	/**
	 * Returns true if the server connection has been terminated.
	 * @return true if connection has been killed, false if not killed
	 */
    public boolean isKilled(){
		return m_bKilled;
	}
	
	/**
	 * Resets the SAS server so it is ready to accept a new SAS submission.
     * @throws WsAppServerFailException 
	 */
    public void resetServer() throws WsAppServerFailException{
    	if(isSASCodeSessionOpen())
			try{
				if(m_svcLanguage_1_1 != null){
					m_svcLanguage_1_1.Reset();
				} else if( m_svcLanguage != null){
						m_svcLanguage.Reset();
				}
			} catch(GenericError e) {
				Workspace.getDefaultLogger().error(e.getLocalizedMessage());
				throw new WsAppServerFailException(e.getLocalizedMessage());
			} catch(Exception e){
				Workspace.getDefaultLogger().error(e.getLocalizedMessage());
				throw new WsAppServerFailException(e.getLocalizedMessage());
			}
	}

	/**
	 * Submits SAS code to the application server.
	 * @param sSASCode SAS code to submit
	 */
    public void submitSASCode(String sSASCode) throws WsAppServerFailException, WsAppServerCodeException{
    	submitSASCode(sSASCode, false);
    }

	/**
	 * Submits SAS code to the application server and specifies whether to
	 * process the log lines on a step-by-step basis.
	 * @param sSASCode SAS code to submit
	 * @param bLogPerStep Log lines should be processed on a per statement basis
	 */
    public void submitSASCode(String sSASCode, boolean bLogPerStep) throws WsAppServerFailException, WsAppServerCodeException{
    	submitSASCode(sSASCode, bLogPerStep, true);
    }

    /**
     * Indicates whether the log is flushed after each step.
     * @return true if log flushed after each step, false if not
     */
    public boolean isFlushLogLinesPerStep(){
		if(m_svcLanguage_1_1 != null)
			return m_svcLanguage_1_1.FlushLogPerStep();
		return false;
    }
    
    
	/**
	 * Submits SAS code to the application server and specifies whether to
	 * process the log lines on a step-by-step basis or when the code has completed.
	 * @param sSASCode SAS code to submit
	 * @param bLogPerStep Log lines should be processed on a per statement basis
	 */
    public void submitSASCode(String sSASCode, boolean bLogPerStep, boolean doReset) throws WsAppServerFailException, WsAppServerCodeException{
	    // Submit the code and wait for the step completion notification.
    	// If a connection has not yet been established, do it now.	    	
		if(!isOpen())
		    open();	    
		if(!isSASCodeSessionOpen())
		    openSASCodeSession();	    	    
		try {
			// Flags are reset before each submit so that a previous submission's error or cancel
			// does not leak into this one.
			m_bSubmissionCancelled = false;
		    m_bErrorInCode = false;
			Workspace.getDefaultLogger().info("AppServer:" + m_sName + " code submitted.");
			Workspace.getDefaultLogger().info(sSASCode);
			// Abort holders are cleared before each submit, so after it they hold only lines from
			// this submission.
			clearAbortHolders();
			if(m_svcLanguage_1_1 != null){
				// Reset the server in case there are errors from a previous submission.
				if(doReset)
					m_svcLanguage_1_1.Reset();
			    m_svcLanguage_1_1.FlushLogPerStep(bLogPerStep);
			    m_svcLanguage_1_1.Submit(sSASCode);
			} else {
				// Reset the server in case there are errors from a previous submission.
				if(doReset)
					m_svcLanguage.Reset();
			    m_svcLanguage.Submit(sSASCode);
			}
		} catch(GenericError e) {
			throw new WsAppServerFailException(e.getLocalizedMessage());
		} catch(SystemException e){
			// OBJECT_NOT_EXIST means the server object is gone, so the whole connection is closed
			// and the error is reported as an abort.
			if(e instanceof OBJECT_NOT_EXIST){
				close();
				throw new WsAppServerCodeException(bundle.getString("WsAppServer.CodeError.Abort.txt"), WsAppServerCodeException.SUBMISSION_ABORTED);
			} else {
				throw new WsAppServerFailException(e.getLocalizedMessage());
			}
		}
		// These flags are set by event callbacks during Submit. They are checked afterwards, so a
		// step error takes precedence over a cancellation.
		if(m_bErrorInCode)
            throw new WsAppServerCodeException(bundle.getString("WsAppServer.CodeError.StepError.txt"), WsAppServerCodeException.STEP_ERROR);
		if(m_bSubmissionCancelled)
            throw new WsAppServerCodeException(bundle.getString("WsAppServer.CodeError.Cancelled.txt"), WsAppServerCodeException.SUBMISSION_CANCELLED);        	
	}
    	
    /**
     * Cancels any running SAS code.
     * @throws WsAppServerFailException
     */
    public void cancelRunningSASCode() throws WsAppServerFailException {
	    try {
	          if(m_svcLanguage_1_1 != null){
				  m_bSubmissionCancelled = true;
				  m_svcLanguage_1_1.Cancel();
	          } else if(m_svcLanguage !=  null){
	            m_bSubmissionCancelled = true;
	            m_svcLanguage.Cancel();
	          }
	    } catch(GenericError ex){
	          throw new WsAppServerFailException(getExceptionMessage(ex));
	    } catch(SystemException ex){
	          throw new WsAppServerFailException(getExceptionMessage(ex));			
		} 
   }

	/**
	 * Gets the current log, including the entire content of the log buffer.
	 * @return A log holder object that has the log buffer content
     * @throws WsAppServerFailException
	 */
    public LogListHolder getLog() throws WsAppServerFailException{
	   // If the code session is not already open, no need to retrieve log lines.
		if(!isSASCodeSessionOpen())
		    return null;	
		CarriageControlSeqHolder pCCs= new CarriageControlSeqHolder();
		LineTypeSeqHolder pLTs= new LineTypeSeqHolder();
		StringSeqHolder pLns= new StringSeqHolder();
		LogListHolder logHolder= new LogListHolder(pLns, pCCs, pLTs);
		try {
			if(m_svcLanguage_1_1 != null){
				// Integer.MAX_VALUE drains the whole buffered log in one call.
				m_svcLanguage_1_1.FlushLogLines(Integer.MAX_VALUE, pCCs, pLTs, pLns);
			} else {
				m_svcLanguage.FlushLogLines(Integer.MAX_VALUE, pCCs, pLTs, pLns);
			}
			return logHolder;
		} catch(GenericError ex) {
			String sMessage = getExceptionMessage(ex);
			String sException = bundle.formatString("WsAppServer.Error.RetrieveLogException.fmt.txt", sMessage);
			throw new WsAppServerFailException(sException);
		} catch(SystemException ex){
			String sMessage = getExceptionMessage(ex);
			String sException = bundle.formatString("WsAppServer.Error.RetrieveLogException.fmt.txt", sMessage);
			throw new WsAppServerFailException(sException);
		}
	}
    
    /**
     * Gets the current log with the entire content of the log buffer as a StringBuffer.
     * @return StringBuffer.
     * @throws WsAppServerFailException
     */
    public StringBuffer getLogBuffer() throws WsAppServerFailException{
		StringBuffer logBuffer = new StringBuffer();
    	LogListHolder logHolder= getLog();
    	// getLog returns null when no code session is open, which makes this throw
    	// NullPointerException.
    	String[] logLines= logHolder.getLineArray();
    	for (int i = 0; i < logLines.length; i++) {
    		logBuffer.append(logLines[i]).append("\n");
    	}
    	return logBuffer;
    }

	/**
	 * Gets the current output, including the entire content of the output buffer.
	 * @return Log object holder that has the output buffer content
     * @throws WsAppServerFailException
	 */
    public LogListHolder getOutput() throws WsAppServerFailException{
	   // If the code session is not already open, no need to retrieve list lines.
		if(!isSASCodeSessionOpen())
		    return null;	
		CarriageControlSeqHolder pCCs= new CarriageControlSeqHolder();
		LineTypeSeqHolder pLTs= new LineTypeSeqHolder();
		StringSeqHolder pLns= new StringSeqHolder();
		LogListHolder listHolder = new LogListHolder(pLns, pCCs, pLTs);
   		try {
			if(m_svcLanguage_1_1 != null){
				m_svcLanguage_1_1.FlushListLines(Integer.MAX_VALUE, pCCs, pLTs, pLns);
			} else {
				m_svcLanguage.FlushListLines(Integer.MAX_VALUE, pCCs, pLTs, pLns);
			}
			return listHolder;
		} catch(GenericError ex){
			String sMessage = getExceptionMessage(ex);
			String sException = bundle.formatString("WsAppServer.Error.RetrieveOutputException.fmt.txt", sMessage);
			throw new WsAppServerFailException(sException);
		} catch(SystemException ex) {
			String sMessage = getExceptionMessage(ex);
			String sException = bundle.formatString("WsAppServer.Error.RetrieveOutputException.fmt.txt", sMessage);
			throw new WsAppServerFailException(sException);
		} 
	}

	/**
	 * Grabs the connection point so that events published can be received.
	 */
	private void grabConnectionPoint(){
	    // If the ILanguageService_1_1 reference is not null then use the
	    // latest interface, ILanguageEvents_1_1.  Otherwise, default to the
	    // original events.
		CP_ID cpid = null;
		ConnectionPointContainer cpContainer = null;
		// Without the 1.1 language interface, the original language events are used, and their
		// connection-point id is built by hand from the helper's id string.
		if(m_svcLanguage_1_1 == null){
		    String cpidString = ILanguageEventsHelper.id();
		    // Builds the event interface id from its GUID string by hand: hex fields at fixed
		    // offsets 4..12, 13..17 and 18..22, then two bytes at 23..27 and six bytes at 28..40
		    // make up the eight-byte tail.
		    int data1 = (int)Long.parseLong(cpidString.substring(4, 12),16);
		    short data2 = (short)Integer.parseInt(cpidString.substring(13, 17),16);
		    short data3 = (short)Integer.parseInt(cpidString.substring(18, 22),16);
		    byte[] data4 = new byte[8];
		    for (int i = 0; i < 2; i++)
	           data4[i] = (byte)Short.parseShort(cpidString.substring(23+i*2, 25+i*2),16);
		    for (int i = 0; i < 6; i++)
	           data4[i+2] = (byte)Short.parseShort(cpidString.substring(28+i*2,30+i*2),16);
	        cpid = new CP_ID(data1,data2,data3,data4);

		} else{
		    String cpidStr = ILanguageEvents_1_1Helper.id();
			cpid =  CP_IDConverter.stringToCP_ID(cpidStr);
		}
		cpContainer = ConnectionPointContainerHelper.narrow(m_svcLanguage);
		ConnectionPointHolder cpHolder = new ConnectionPointHolder();
		// With no id, m_cpLanguage stays null and registerLanguageListener fails on it.
		if(cpid != null){
			cpContainer.FindConnectionPoint(cpid, cpHolder);
			m_cpLanguage=  cpHolder.value;
		}
		String cpidLogStr = ILanguageLogEventHelper.id();
		CP_ID cpidLog = CP_IDConverter.stringToCP_ID(cpidLogStr);
		ConnectionPointHolder cpLogHolder = new ConnectionPointHolder();
		// The log event point is looked up whichever language interface is present, but a listener
		// is registered on it only when the 1.1 interface exists.
		if(cpidLog != null){
			cpContainer.FindConnectionPoint(cpidLog, cpLogHolder);
			m_cpLanguageLog = cpLogHolder.value;	
		}
	}
		
    /**
    * Releases the connection point so that future events are not received.
     */
    private void releaseConnectionPoint(){
		if(m_cpLanguage != null){
			m_cpLanguage._release();
		    m_cpLanguage = null;
		}
		if(m_cpLanguageLog != null){
		    m_cpLanguageLog._release();
		    m_cpLanguageLog = null;
		}
	}
	
    /**
     * Registers the language service listener.
     * @param lsnr
     */
    private void registerLanguageListener(cLanguageEventsListener lsnr){
		IntHolder handleHolder = new IntHolder();
		m_cpLanguage.Advise(lsnr, handleHolder);
		m_hLanguageListener = handleHolder.value;
	}
	
    /**
     * Registers the language log service listener.
     * @param lsnr
     */
    private void registerLanguageLogListener(cLanguageLogEventListener lsnr){
		IntHolder handleHolder = new IntHolder();
		m_cpLanguageLog.Advise(lsnr, handleHolder);
		m_hLanguageLogListener = handleHolder.value;
	}

	
    /**
     * Unregisters the log service listener.
     */	
    private void unregisterLanguageLogListener(){
		// A handle of 0 means no listener is registered, so closing twice or closing before
		// registering is harmless.
		if(m_cpLanguageLog != null && m_hLanguageLogListener != 0){
		    m_cpLanguageLog.Unadvise(m_hLanguageLogListener);
		    m_hLanguageLogListener = 0;
		}
	}

    /**
     * Unregisters the language service listener.
     */	
    private void unregisterLanguageListener(){
		if(m_cpLanguage != null && m_hLanguageListener != 0){
		    m_cpLanguage.Unadvise(m_hLanguageListener);
		    m_hLanguageListener = 0;
		}
	}

    /**
     * Opens the data service if it is not already open.
     * @throws WsAppServerFailException
     */	
    private void openDataService() throws WsAppServerFailException{
		if(!isOpen())
		    open();
		try {
		    if(m_svcData == null)
				m_svcData = m_svcWorkspace.DataService();
		} catch(SystemException se){
			throw new WsAppServerFailException(getExceptionMessage(se));
		}    
	}

    /**
     * Closes the data service if it is open.
     */	
    private void closeDataService(){
    	closeSQLConnection();
		if(m_svcData != null){
		    m_svcData._release();
		    m_svcData = null;
		}
    }

    /**
     * Executes an SQL query and returns the result set.
     * @param sSQLStatement SQL statement to execute
     * @return resultSet of the query
     * @throws WsAppServerFailException
     */
    public MVAResultSet submitSQLStatement(String sSQLStatement) throws WsAppServerFailException{
    	return submitSQLStatement(sSQLStatement, null, 1000);
    }

    /**
     * Executes an SQL query and returns the result set.
     * @param sSQLStatement SQL statement to execute
     * @param iFetchRows Rows to retrieve
     * @return resultSet of the query
     * @throws WsAppServerFailException
     */
    public MVAResultSet submitSQLStatement(String sSQLStatement, int iFetchRows) throws WsAppServerFailException{
    	return submitSQLStatement(sSQLStatement, null, iFetchRows);
    }

    /**
     * Executes an SQL query and returns the result set.
     * @param sSQLStatement SQL statement to execute
     * @param oSQLStatement SQL statement for submitting the JDBC statement
     * @param iFetchRows Rows to retrieve
     * @return resultSet of the query
     * @throws WsAppServerFailException
     */
    public MVAResultSet submitSQLStatement(String sSQLStatement, MVAStatement oSQLStatement, int iFetchRows) throws WsAppServerFailException {
        openDataService();
		MVAResultSet resultSet = null;
		try{
			if(oSQLStatement == null){
				// The return value is ignored because it is null when a connection already exists;
				// the shared field is used instead.
				openSQLConnection();
                oSQLStatement = (MVAStatement) m_sqlConnection.createStatement();
			}
            resultSet = (MVAResultSet)oSQLStatement.executeQuery(sSQLStatement);
			resultSet.setFetchSize(iFetchRows);
			return resultSet;
		} catch(SQLException se){
			throw new WsAppServerFailException(getExceptionMessage(se));
		}
	}

    /**
     * Executes an SQL query on a new assigned connection and returns the result set.
     * @param sSQLStatement SQL statement to execute
     * @return resultSet of the query
     * @throws WsAppServerFailException
     */
    public MVAResultSet submitAssignedSQLStatement(String sSQLStatement) throws WsAppServerFailException{
    	return submitAssignedSQLStatement(sSQLStatement, null, 1000);
    }

    /**
     * Executes an SQL query on a new assigned connection and returns the result set.
     * @param sSQLStatement SQL statement to execute
     * @param iFetchRows Rows to retrieve
     * @return resultSet of the query
     * @throws WsAppServerFailException
     */
    public MVAResultSet submitAssignedSQLStatement(String sSQLStatement, int iFetchRows) throws WsAppServerFailException{
    	return submitAssignedSQLStatement(sSQLStatement, null, iFetchRows);
    }

    /**
     * Executes an SQL query and returns the result set.
     * @param sSQLStatement SQL statement to execute
     * @param oSQLStatement SQL statement for submitting the JDBC statement
     * @param iFetchRows Rows to retrieve
     * @return resultSet of the query
     * @throws WsAppServerFailException
     */
	public MVAResultSet submitAssignedSQLStatement(String sSQLStatement, MVAStatement oSQLStatement, int iFetchRows) throws WsAppServerFailException {    
    	openDataService();
		MVAResultSet resultSet = null;
		try{
			if(oSQLStatement == null){
				// Each call without a statement opens a new assigned connection that is never
				// closed here. The caller must close it, but the id is not returned to them.
				String sId = openAssignedSQLConnection();
	            MVAConnection sqlConnection= getAssignedSQLConnection(sId);
	            oSQLStatement= (MVAStatement) sqlConnection.createStatement();
			}
            resultSet = (MVAResultSet) oSQLStatement.executeQuery(sSQLStatement);
			resultSet.setFetchSize(iFetchRows);
			return resultSet;
		} catch(SQLException se){
			throw new WsAppServerFailException(getExceptionMessage(se));
		}
    }

	/**
	 * Creates a JDBC connection. This function uses the default JDBC connection
	 * properties. The connection is connected to the data service. However, if
	 * one already exists, the new one is not opened.
     * @throws WsAppServerFailException
	 */    
	public MVAConnection openSQLConnection() throws WsAppServerFailException {
    	Properties JDBCProperties = new Properties();
    	JDBCProperties.put("APPLYFORMATS", "true");
    	return openSQLConnection(JDBCProperties);    	    
	}

	// This should be used to open temporary connections only
	public String openAssignedSQLConnection() throws WsAppServerFailException {
    	Properties JDBCProperties = new Properties();
    	JDBCProperties.put("APPLYFORMATS", "true");
    	return openAssignedSQLConnection(JDBCProperties);    	    
	}
    
	/**
	 * Creates a JDBC connection with the specified JDBC properties. The
	 * connection is connected to the data service. However, if one already
	 * exists, the new one is not opened.
	 * @param JDBCProperties
	 * @throws WsAppServerFailException
	 */    
    public MVAConnection openSQLConnection(java.util.Properties JDBCProperties) throws WsAppServerFailException {
    	openDataService();
    	try {
    	    // When a connection is already open this returns null and not the existing connection.
    	    // Callers that need the connection must read it through getSQLConnection or the field.
    	    if(isSQLConnectionOpen()){
    	    	Workspace.getDefaultLogger().debug("AppServer:" + m_sName + ": SQL Connection already open");
    	        return null;
    	    }
    	    m_sqlConnection = new MVAConnection(m_svcData, JDBCProperties);
    	    return m_sqlConnection;
    	} catch(java.sql.SQLException se){
    		throw new WsAppServerFailException(getExceptionMessage(se));
    	} catch(SystemException se){
			throw new WsAppServerFailException(getExceptionMessage(se));
    	}
    }

	/**
	 * Creates a new JDBC connection with the specified JDBC properties and
	 * stores it under a new ID.
	 * @param JDBCProperties
	 * @return The ID of the new connection
	 * @throws WsAppServerFailException
	 */    
    public String openAssignedSQLConnection(java.util.Properties JDBCProperties) throws WsAppServerFailException {
       	// A fresh GUID keys each connection, so assigned connections never replace one another in
       	// the map.
       	String strId = GUID.newGUID();
    	openDataService();
    	try {
    	    m_mapConnections.put(strId, new MVAConnection(m_svcData, JDBCProperties));
    	    return strId;
    	} catch(java.sql.SQLException se){
    		throw new WsAppServerFailException(getExceptionMessage(se));
    	} catch(SystemException se){
			throw new WsAppServerFailException(getExceptionMessage(se));
    	}
    }

    /**
     * Closes the JDBC connection if it is open.
     */
	public void closeSQLConnection(){
		try{
		    if(m_sqlConnection != null){
		    	m_sqlConnection.close();
		    	m_sqlConnection = null;
		    }
		} catch(java.sql.SQLException se){
		}
	}

	/**
	 * Closes the JDBC connection if it is open and remove from the map.
	 * @param strId
	 */
	public void closeAssignedSQLConnection(String strId){
		try{
	        MVAConnection sqlConnection= getAssignedSQLConnection(strId);
	        if(m_mapConnections != null)
	            m_mapConnections.remove(strId);
		    if(sqlConnection != null)
		    	sqlConnection.close();
		} catch(java.sql.SQLException se){
		}
	}

    /**
     * Indicates whether the JDBC connection is open.
     * @return true if open, false if not open
     */
	public boolean isAssignedSQLConnectionOpen(String strId){
    	return getAssignedSQLConnection(strId) != null;
	}

    /**
     * Indicates whether the JDBC connection is open.
     * @return true if open, false if not open
     */
	public boolean isSQLConnectionOpen(){
		return m_sqlConnection != null;
	}

	/**
	 * Retrieves the object reference to the JDBC connection.
	 * @return JDBC Connection object
	 */
	public MVAConnection getSQLConnection(){
		return m_sqlConnection;
	}

	/**
	 * Gets a dataset and returns the MVAResultSet object.
	 * @param strLibref
	 * @param strTable
	 * @param strMemType
	 * @param sasPasswords
	 * @param strOptions
	 * @return A resultSet object that represents the dataset
	 * @throws WsAppServerFailException
	 */
	public MVAResultSet getTable(String strLibref, String strTable, String strMemType, String[] sasPasswords, String strOptions) throws WsAppServerFailException {
		MVAResultSet m_rsltSet = null;
		try{
			// Create a statement object.
			openSQLConnection();
			MVAStatement oSQLStatement = (MVAStatement) m_sqlConnection.createStatement();
			m_rsltSet = (MVAResultSet) oSQLStatement.getTable(strLibref, strTable, strMemType, sasPasswords, strOptions);
			m_rsltSet.setFetchSize(1000);
			return m_rsltSet;
		} catch(java.sql.SQLException se){
			throw new WsAppServerFailException(getExceptionMessage(se));
		}
	}
	
    /** Retrieves the JDBC connection object for the specified connection ID.
     * @param strId
     * @return JDBC Connection object
     */
	public MVAConnection getAssignedSQLConnection(String strId){
		Object oSC= m_mapConnections.get(strId);
		if(oSC != null)
			return (MVAConnection)oSC;
		return null;
	}
	/**
	 * Allocates a libref for the given path (for main library).
	 * @param sLibrefName	Name of the libref to assign
	 * @param sEngine		SAS engine library to use
	 * @param sPath			Path and file name to use
	 * @param sOptions		Any options to use with the libref
	 * @throws WsAppServerFailException
	 * @throws WsAppServerLibraryException
	 */
	public void assignLibref(String sLibrefName, String sEngine, String sPath, String sOptions) throws WsAppServerLibraryException, WsAppServerFailException {
		openDataService();
		try{
		    if(!isLibrefAssigned(sLibrefName))
		    	m_svcData.AssignLibref(sLibrefName, sEngine, sPath, sOptions);
		} catch(InvalidPName pe){
			throw new WsAppServerLibraryException(getExceptionMessage(pe));
		} catch(LNameNoAssign ln){
			throw new WsAppServerLibraryException(getExceptionMessage(ln));
		} catch(InvalidLName le){
			throw new WsAppServerLibraryException(getExceptionMessage(le));
		} catch(GenericError e){
			throw new WsAppServerLibraryException(getExceptionMessage(e));
		} catch(NoAccessMethod am){
			throw new WsAppServerLibraryException(getExceptionMessage(am));
		} catch(InvalidEngine ie){
			throw new WsAppServerLibraryException(getExceptionMessage(ie));
		} catch(NoLibrary nl){
			throw new WsAppServerLibraryException(getExceptionMessage(nl));
		}
	}
	
	/**
	 * Allocates a libref for one of the library paths (for main library).
	 * @param iLib	A SASLibrary object containing the libref to use
	 * @return The Libref that was assigned
	 * @throws WsAppServerFailException
	 * @throws WsAppServerLibraryException
	 * @throws WsAppServerCodeException
	 */
	public String assignLibref(SASLibrary iLib) throws MdException, RemoteException, WsAppServerLibraryException, WsAppServerFailException, WsAppServerCodeException{
		return assignLibref(iLib, true);
	}

	/**
	 * Allocates a libref for one of the library paths (for main library).
	 * @param iLib	A SASLibrary object containing the libref to use
	 * @return The Libref that was assigned
	 * @throws WsAppServerFailException
	 * @throws WsAppServerLibraryException
	 * @throws WsAppServerCodeException
	 */
	public String assignLibref(SASLibrary iLib, boolean bPromptCredentials) throws MdException, RemoteException, WsAppServerLibraryException, WsAppServerFailException, WsAppServerCodeException{
		openDataService();
		// If the libref is already assigned on the server, append a number
		// to it until a libref is found that is not yet assigned.
		int numtmplib=0;
		String strLibref = iLib.getLibref();
		String strLibref0= iLib.getLibref();
		boolean fLibRef = false;

		// Only libraries that are not preassigned get a fresh name; a preassigned library keeps
		// its metadata libref.
		if(iLib.getIsPreassigned() == 0)
			while(!fLibRef){
				try{
					// A successful UseLibref means the name is taken, so the next candidate is
					// built. Any of the caught exceptions means the name is free and ends the
					// loop.
					m_svcData.UseLibref(strLibref);
					String suffix= String.valueOf(numtmplib);
					int suffixLen= suffix.length();
					// A libref is limited to eight characters, so the base is cut short to make
					// room for the numeric suffix. For example, "MYLIBRAR" with suffix "1" becomes
					// "MYLIBRA1"; suffix "10" gives "MYLIBR10".
					if(strLibref0.length()+suffixLen > 8) {
						strLibref0 = strLibref0.substring(0, (8-suffixLen));
					}					
					// Candidates are tried in order: the original name, then base+0, base+1 and so
					// on.
					strLibref=strLibref0+String.valueOf(numtmplib);
					numtmplib++;
				} catch(LNameNoAssign ln){
					fLibRef=true;
				} catch(GenericError e){
					fLibRef=true;
				} catch(NoLibrary nl){
					fLibRef=true;
				}
			}
		String tempLibRef;
		//	Create a temp RepositoryStore to hold binder and libref			
		MdFactory factory = Workspace.getMdFactory();
		MdObjectStore tempStore = factory.createObjectStore(null, "WsAppServer: AccessPath Store");
		try {
			SASLibrary tempLib = (SASLibrary) factory.createComplexMetadataObject(tempStore, null, iLib);
			tempLib = (SASLibrary) factory.getOMIUtil().getMetadataAllDepths(tempLib, null, null, "", 8);

        // A new libref name is passed to the access-path builder only when one was actually
        // generated. Otherwise null lets it use the library's own libref.
        if(strLibref.compareToIgnoreCase(iLib.getLibref()) != 0){
        	tempLibRef = LibraryUtil.getAccessPath(tempLib, strLibref, true, true, bPromptCredentials);
			
		} else {
			tempLibRef = LibraryUtil.getAccessPath(tempLib, null, true, true, bPromptCredentials);
		}
        	submitSASCode(tempLibRef);
        	// Checks that the submitted LIBNAME code really assigned the libref; if not, the
        	// lookup failure is rethrown as a library exception.
        	m_svcData.UseLibref(strLibref);
		} catch(LNameNoAssign ln){
			throw new WsAppServerLibraryException(getExceptionMessage(ln));
		} catch(GenericError e){
			throw new WsAppServerLibraryException(getExceptionMessage(e));
		} catch(NoLibrary nl){
			throw new WsAppServerLibraryException(getExceptionMessage(nl));
		} finally {
			if(tempStore != null){
					tempStore.dispose();
			}
		}
		return strLibref;
	}
	
	/**
	 * Deallocates a libref.
	 * @param sLibref
	 * @throws WsAppServerFailException
	 * @throws WsAppServerLibraryException
	 */		
   public void clearLibref(String sLibref) throws WsAppServerLibraryException, WsAppServerFailException {
		openDataService();
		try{
		    m_svcData.DeassignLibref(sLibref);
		} catch(LNameNoAssign LN){
			// Ignore
		} catch(GenericError e){
			throw new WsAppServerLibraryException(getExceptionMessage(e));
		} catch(NoWorkDeassign NWD){
			throw new WsAppServerLibraryException(getExceptionMessage(NWD));
		} catch(LibraryInUse LIU){
			throw new WsAppServerLibraryException(getExceptionMessage(LIU));
		}
	}

	/**
	 * Determines whether the libref is allocated.
	 * @param sLibref
	 * @return True if libref is allocated; False if libref is not allocated
	 * @throws WsAppServerFailException
	 */		
	public boolean isLibrefAssigned(String sLibref) throws WsAppServerFailException{
		openDataService();
		try{
		    m_svcData.UseLibref(sLibref);
		    return true;
		} catch(LNameNoAssign ln){
			return false;
		} catch(NoLibrary nl){
			return false;
		} catch(GenericError ge){
			return false;
		}		
	}

    /**
     * Opens the file service if it is not already open.
     * @throws WsAppServerFailException
     */	
    public void openFileService() throws WsAppServerFailException {
		if(!isOpen())
		    open();
		try {
		    if(m_svcFile == null)
				m_svcFile = m_svcWorkspace.FileService();
		} catch(SystemException se){
			throw new WsAppServerFailException(getExceptionMessage(se));
		}    
	}

    /**
     * Closes the file service if it is open.
     */	
    public void closeFileService(){
		if(m_svcFile != null){
		    m_svcFile._release();
		    m_svcFile = null;
		}
    }

    /**
     * Retrieves the abort log from the last submission.
     * @return Log holder object containing the abort log
     */
    public LogListHolder getAbortLog(){
    	// Returns an empty holder instead of null when the last submission aborted nothing.
    	return m_abortLog != null ? m_abortLog : new LogListHolder(new String[0], new Integer[0]);
    }

    /**
     * Retrieves the abort list from the last submission.
     * @return Log holder object containing the abort list
     */
    public LogListHolder getAbortList(){
    	return m_abortList != null ? m_abortList : new LogListHolder(new String[0], new Integer[0]);
    }

    /**
     * Clears the abort log and abort list values from the last submission.
     */
    public void clearAbortHolders(){
    	m_abortList = null;
    	m_abortLog = null;
    }
    
    /**
	 * Gets the fully-qualified file name of a remote physical file.
     * @param sDirectory Containing directory
     * @param sFile File name on the remote system to reference
     * @return Fully-qualified name of the remote file
     * @throws WsAppServerFailException
     * @throws GenericError
	 */
    public String getFileFullPath(String sDirectory, String sFile) throws WsAppServerFailException, GenericError{
		openFileService();
		return m_svcFile.FullName(sFile, sDirectory);
    }

    /**
     * Reads lines from a remote physical file as specified by the directory
     * and file objects.
     * @param iStartLine The line number with which to start, with 1 as the first line.
     * @param iNumberOfLines The number of lines to retrieve from the file.
     * @param oDirectory
     * @param oFile
     * @return An array with iNumOfLines number of strings from the desired file
     * @throws WsAppServerFailException
     * @throws GenericError
     */
	public String[] readLinesFromFile(int iStartLine, int iNumberOfLines, Directory oDirectory, File oFile) throws WsAppServerFailException, GenericError {
		openFileService();
		String sFullName= "";
		try {
			sFullName = getFileFullPath(oDirectory.getDirectoryName(), oFile.getFileName());
		} catch (RemoteException e) {
			Workspace.handleRemoteException(e);
		}
		return readLinesFromFile(iStartLine, iNumberOfLines, sFullName);
    }


    /**
     * Reads lines from a remote physical file identified by an absolute path.
     * @param iStartLine The line number with which to start, with 1 as the first line.
     * @param iNumberOfLines The number of lines to retrieve from the file.
     * @param sFullName Fully qualified file name to the remote file
     * @return An array with iNumOfLines number of strings from the desired file
     * @throws WsAppServerFailException
     * @throws GenericError
     */
	public String[] readLinesFromFile(int iStartLine, int iNumberOfLines, String sFullName) throws WsAppServerFailException, GenericError {
		return readLinesFromFile(iStartLine, iNumberOfLines, sFullName, "");
    }

    /**
     * Reads lines from a remote physical file identified by an absolute path.
     * @param iStartLine The line number with which to start, with 1 as the first line.
     * @param iNumberOfLine The number of lines to retrieve from the file.
     * @param sFullName Fully qualified file name to the remote file
     * @param sOptions File reference options to use
     * @return An array with iNumOfLines number of strings from the desired file
     * @throws WsAppServerFailException
     * @throws GenericError
     */
	public String[] readLinesFromFile(int iStartLine, int iNumberOfLines, String sFullName, String sOptions) throws WsAppServerFailException, GenericError {
		return readLinesFromFile(iStartLine, iNumberOfLines, sFullName, sOptions, FILE_ACCESS_METHOD_DEFAULT);
	}

    /**
     * Reads lines from a remote physical file identified by an absolute path.
     * @param iStartLine The line number with which to start, with 1 as the first line.
     * @param iNumberOfLine The number of lines to retrieve from the file.
     * @param sFullName Fully qualified file name to the remote file
     * @param sOptions File reference options to use
     * @param accessMethod Fileref access type (e.g. Disk)
     * @return An array with iNumOfLines number of strings from the desired file
     * @throws WsAppServerFailException
     * @throws GenericError
     */
	public String[] readLinesFromFile(int iStartLine, int iNumberOfLines, String sFullName, String sOptions, String accessMethod) throws WsAppServerFailException, GenericError {
		ITextStream svcStream;
		IFileref svcFileRef;
		openFileService();
		try {
			// Reset at the start of every read, so the count only describes the most recent call.
			m_nLinesReadFromFile = 0;
			Workspace.getDefaultLogger().debug("AppServer:" + m_sName + ":reading lines " + iStartLine + " to "+ (iStartLine + iNumberOfLines - 1) + " from remote file " + m_svcWorkspace.Name() + ":" + sFullName);
			// Every file operation here uses the one fixed fileref name; calls must not overlap,
			// or one would deassign the other's fileref.
			svcFileRef = m_svcFile.AssignFileref(TEMP_FILE_REF, accessMethod, sFullName, sOptions, new StringHolder());
			// Open the stream in order to read the lines.
			svcStream = svcFileRef.OpenTextStream(StreamOpenMode.StreamOpenModeForReading, getLineLength());
			try{
				LongSeqHolder pSkipped = new LongSeqHolder();
				StringSeqHolder pLines = new StringSeqHolder();
				// Number of lines to skip before the requested section.
				iStartLine--;
				int iLine= 0;
				// Skip whole chunks of lines first.
				for(; iLine < iStartLine - LINE_CHUNK_SIZE; iLine+= LINE_CHUNK_SIZE){
					svcStream.ReadLines(LINE_CHUNK_SIZE, pSkipped, pLines);
					// Counts every line consumed, including skipped ones, so
					// getNumberOfLinesReadFromFile reports the stream position and not just the
					// returned lines.
					m_nLinesReadFromFile+= pLines.value.length;
				    // A short chunk means the file ends before the requested start line, so an
				    // empty array is returned instead of partial data.
				    if(pLines.value.length != LINE_CHUNK_SIZE)
						return new String[0];
				}
				// Read the remaining lines that will be skipped.
				svcStream.ReadLines(iStartLine - iLine, pSkipped, pLines);
				m_nLinesReadFromFile+= pLines.value.length;
				// A leftover read that comes back short also means the file is too short, so an
				// empty array is returned.
				if(pLines.value.length != iStartLine - iLine)
					return new String[0];
				// If this point has been reached, then there are enough lines in the file
				// to return the requested section.  Read and return it.
				svcStream.ReadLines(iNumberOfLines, pSkipped, pLines);
				m_nLinesReadFromFile+= pLines.value.length;
				return pLines.value;
			} finally {
				try{
		       		svcStream.Close();
				} catch(GenericError ex){
				}
			}
		} finally {
			try{
				m_svcFile.DeassignFileref(TEMP_FILE_REF);
			} catch(GenericError ge){
			}
		}
	}
	
	public int getNumberOfLinesReadFromFile() {
		return m_nLinesReadFromFile;
	}

    /**
     * Retrieves the entire contents of the specified remote file.
     * @param oDirectory Containing remote directory
     * @param oFile File on the remote system to read
     * @return A string containing the file contents
     * @throws WsAppServerFailException
     * @throws GenericError
     */
    public String readFile(Directory oDirectory, File oFile) throws WsAppServerFailException, GenericError{
    	return readFile(oDirectory, oFile, true);
    }

    /**
     * Retrieves the entire contents of the specified remote file.
     * @param oDirectory Containing remote directory
     * @param oFile File on the remote system to read
     * @return A string containing the file contents
     * @throws WsAppServerFailException
     * @throws GenericError
     */
	public String readFile(Directory oDirectory, File oFile, boolean deleteExtraCharacter) throws WsAppServerFailException, GenericError {
		openFileService();
		try {
			return readFile(m_svcFile.FullName(oFile.getFileName(), oDirectory.getDirectoryName()), deleteExtraCharacter);
		} catch (RemoteException e) {
			Workspace.handleRemoteException(e);
			return "";
		}
	}
	
    /**
     * Retrieves the entire contents of the specified remote file.
     * 
     * @param sFullName
     *            Absolute full name of the remote file
     * @return A string containing the file contents
     * @throws WsAppServerFailException
     * @throws GenericError
     */
	public String readFile(String sFullName) throws WsAppServerFailException, GenericError {
		return readFile(sFullName, true);
	}

    /**
     * Retrieves the entire contents of the specified remote file.
     * @param sFullName Absolute full name of the remote file
     * @return A string containing the file contents
     * @throws WsAppServerFailException
     * @throws GenericError
     */
	public String readFile(String sFullName, boolean deleteExtraCharacter) throws WsAppServerFailException, GenericError {
		return readFile(sFullName, "", deleteExtraCharacter);
	}
	
	public String readFile(String sFullName, String sOptions) throws WsAppServerFailException, GenericError {
		return readFile(sFullName, sOptions, true);
	}

    /**
     * Retrieves the entire contents of the specified remote file.
     * @param sFullName Absolute full name of the remote file
     * @param sOptions File reference options to use
     * @return A string containing the file contents
     * @throws WsAppServerFailException
     * @throws GenericError
     */
	public String readFile(String sFullName, String sOptions, boolean deleteExtraCharacter) throws WsAppServerFailException, GenericError {
		openFileService();
		try{
			IFileref svcFileRef = m_svcFile.AssignFileref(TEMP_FILE_REF, "DISK", sFullName, sOptions, new StringHolder());
			return readFile(svcFileRef, sOptions, deleteExtraCharacter);
		} finally {
			try{
				m_svcFile.DeassignFileref(TEMP_FILE_REF);
			} catch(GenericError ge){
			}
		}
	}

	/**
	 * Retrieves the entire contents of the specified remote file.
	 * @param fileRef File reference of the remote file
	 * @param sOptions File reference options to use
	 * @param deleteExtraCharacter
	 * @return A string containing the file contents
	 * @throws WsAppServerFailException
	 * @throws GenericError
	 */
	public String readFile(IFileref fileRef, String sOptions, boolean deleteExtraCharacter) throws WsAppServerFailException, GenericError {
		ITextStream svcStream;
		if(fileRef == null) 
			return null;
		openFileService();
		try {
	        // Open the stream in order to read the lines.
			svcStream = fileRef.OpenTextStream(StreamOpenMode.StreamOpenModeForReading, getLineLength());
			try{
				LongSeqHolder pSkipped = new LongSeqHolder();
				StringSeqHolder pLines = new StringSeqHolder();
				int iLine;
				StringBuffer buffer = new StringBuffer();
				do {
				svcStream.ReadLines(LINE_CHUNK_SIZE, pSkipped, pLines);
					for(iLine = 0; iLine < pLines.value.length; iLine++){
						buffer.append(pLines.value[iLine]);
						buffer.append("\n");
					}
				} while(pLines.value.length == LINE_CHUNK_SIZE);
				// Removes the newline added after the last line, so a two-line file gives "a\nb"
				// and not "a\nb\n".
				if(deleteExtraCharacter)
					if(buffer.length() > 0)
						// Delete the last character from the buffer since it was
						// added for each line.
						buffer.deleteCharAt(buffer.length() - 1);
				return buffer.toString();
			} finally {
				try{
		           	svcStream.Close();
				} catch(GenericError ex){
				}
			}
		} finally {
			// This fileref method always deassigns the fixed fileref name, even when the caller
			// passed a fileref it assigned under another name.
			try{
				m_svcFile.DeassignFileref(TEMP_FILE_REF);
			} catch(GenericError ge){
			}
		}
    }

	public String readFile(IFileref fileRef, String sOptions) throws WsAppServerFailException, GenericError {
		return readFile(fileRef, sOptions, true);
	}
	
    /**
     * Writes data to the specified remote file.
     * @param sData Data to write to the remote file
     * @param oDirectory Containing directory
     * @param oFile File to write on remote system
     * @throws WsAppServerFailException
     * @throws GenericError
     */
	public void writeFile(String sData, Directory oDirectory, File oFile) throws WsAppServerFailException, GenericError {
		openFileService();
		String sFullName= "";
		try {
			sFullName = m_svcFile.FullName(oFile.getFileName(), oDirectory.getDirectoryName());
		} catch (RemoteException e) {
			Workspace.handleRemoteException(e);
		}
		writeFile(sData, sFullName);
	}
	
    /**
     * Writes data to the specified remote file and expects SAS IOM
     * translation formats as well as an absolute path to a remote file.
     * @param sData Data to write to the remote file
     * @param sFullName Absolute full name of the remote file to write data to
     * @throws WsAppServerFailException
     * @throws GenericError
     */
    public void writeFile(String sData, String sFullName) throws WsAppServerFailException, GenericError {
		writeFile(sData, sFullName, "");
	}
	
    /**
     * Writes data to the specified remote file.
     * @param sData Data to write to the remote file
     * @param sFileName File name for file on the remote system
     * @param sDirectoryName Absolute path to a directory on the remote file
     * used if the sFileName is not an absolute file name
     * @param sOptions File reference options to use
     * @throws WsAppServerFailException
     * @throws GenericError
     */
	public void writeFile(String sData, String sFileName, String sDirectoryName, String sOptions) throws WsAppServerFailException, GenericError {
		openFileService();
		String sFullName = m_svcFile.FullName(sFileName, sDirectoryName);
		writeFile(sData, sFullName, sOptions);	    
	}

    /**
     * Writes data to the specified remote file.
     * @param sData Data to write to the remote file
     * @param sFullName Absolute full name of the remote file
     * @param sOptions File reference options to use
     * @throws WsAppServerFailException
     * @throws GenericError
     */
    public void writeFile(String sData, String sFullName, String sOptions) throws WsAppServerFailException, GenericError {
    	writeFile(sData, sFullName, sOptions, getLineLength());    	
    }
    
    /**
     * Writes data to the specified remote file.
     * @param sData Data to write to the remote file
     * @param sFileName File name for file on the remote system
     * @param sDirectoryName Absolute path to a directory on the remote file
     * @param sOptions File reference options to use
     * @param iLineLength Line length for the stream
     * @throws WsAppServerFailException
     * @throws GenericError
     */
	public void writeFile(String sData, String sFileName, String sDirectoryName, String sOptions, int iLineLength) throws WsAppServerFailException, GenericError {
		openFileService();
		String sFullName = m_svcFile.FullName(sFileName, sDirectoryName);
		writeFile(sData, sFullName, sOptions, iLineLength);	    
	}

    /**
     * Writes data to the specified remote file and expects SAS IOM
     * translation formats as well as an absolute path to a remote file.
     * @param sData Data to write to the remote file
     * @param sFullName Absolute full name of the remote file
     * @param sOptions File reference options to use
     * @param iLineLength Line length for the stream
     * @throws WsAppServerFailException
     * @throws GenericError
     */
    public void writeFile(String sData, String sFullName, String sOptions, int iLineLength) throws WsAppServerFailException, GenericError {
    	openFileService();
		try {
	        Workspace.getDefaultLogger().debug("Saving remote file " + m_svcWorkspace.Name() + ":" + sFullName);
	        IFileref svcFileRef = m_svcFile.AssignFileref(TEMP_FILE_REF, "DISK", sFullName, sOptions, new StringHolder("test"));
	        // Open the stream for writing.
	        ITextStream svcStream = svcFileRef.OpenTextStream(StreamOpenMode.StreamOpenModeForWriting, iLineLength);
			try {
				svcStream.Write(sData);
			} finally {
				try{
					svcStream.Close();
				} catch(GenericError ge){
				}
			}
		} finally {
			try{
				m_svcFile.DeassignFileref(TEMP_FILE_REF);
			} catch(GenericError ge){
			}
		}
    }
    
    public void writeBinaryFile(byte[] baData, String sFullName, String sOptions) throws WsAppServerFailException, GenericError {    
    openFileService();
		try {
	        Workspace.getDefaultLogger().debug("Writing remote file " + m_svcWorkspace.Name() + ":" + sFullName);
	        IFileref svcFileRef = m_svcFile.AssignFileref(TEMP_FILE_REF, "DISK", sFullName, sOptions, new StringHolder("test"));
	        // Open the stream for writing.
	        IBinaryStream svcStream = svcFileRef.OpenBinaryStream(StreamOpenMode.StreamOpenModeForWriting);
			try {
				// Write large data in chunks of BUFFER_SIZE bytes.
				if(baData.length > BUFFER_SIZE){
					byte[] baBuffer= new byte[BUFFER_SIZE];
					int iData= 0;
					// Writes full 32768-byte blocks while more than one block remains, and sends
					// the tail separately. For 70000 bytes that is blocks at offsets 0 and 32768,
					// then a 4464-byte tail; an input of exactly 65536 bytes ends with a full-size
					// tail.
					for(; iData < baData.length - BUFFER_SIZE; iData+= BUFFER_SIZE){
						System.arraycopy(baData, iData, baBuffer, 0, BUFFER_SIZE);
						svcStream.Write(baBuffer);
					}
					baBuffer= new byte[baData.length-iData];
					System.arraycopy(baData, iData, baBuffer, 0, baData.length-iData);
					svcStream.Write(baBuffer);
				}
				else
					svcStream.Write(baData);						
			} finally {
				try{
					svcStream.Close();
				} catch(GenericError ge){
				}
			}
		} finally {
			try{
				m_svcFile.DeassignFileref(TEMP_FILE_REF);
			} catch(GenericError ge){
			}
		}    	
    }
    
    /**
     * Determines whether a remote physical file exists.
     * @param sFileName Name of file on the remote system to check
     * @return True if file exists
     * @throws WsAppServerFailException
     * @throws GenericError If the file cannot be opened
     */
	public boolean fileExists(String sFileName) throws WsAppServerFailException, GenericError {
		openFileService();
		try {
			// Existence here is tested by opening the file for reading. A missing file makes
			// AssignFileref or OpenTextStream throw GenericError, so this method returns true or
			// throws and never returns false.
			IFileref svcFileRef = m_svcFile.AssignFileref(TEMP_FILE_REF, "DISK", sFileName, "", new StringHolder("test"));
			ITextStream svcStream = svcFileRef.OpenTextStream(StreamOpenMode.StreamOpenModeForReading, getLineLength());
			try{
				svcStream.Close();
			} catch(GenericError ge){
			}
		} finally {
			try{
				m_svcFile.DeassignFileref(TEMP_FILE_REF);
			} catch(GenericError ge){
			}
		}
		return true;
	}

	public String getMacroVariableValue(String macroName) throws SQLException, WsAppServerFailException {
		openSQLConnection();
		// Single quotes in the name are doubled so it stays a valid SQL string literal; names are
		// compared in upper case.
		String query = "SELECT value FROM SASHELP.VMACRO WHERE upcase(name) = '"+macroName.toUpperCase().replace("'", "''")+"'";
		Statement stmt = m_sqlConnection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE ,ResultSet.CONCUR_READ_ONLY);
		ResultSet rs = stmt.executeQuery(query);
		String value = null;
		try {
			if(rs.next()) {
				if(rs.getObject(1) != null)
					value = rs.getString(1);

				if(value != null) {
					value = value.trim();	// trailing blanks
				}
			}

		} finally {
		    rs.close();
			stmt.close();
		}

		return value;
	}

	/**
	 * Determines whether a remote physical file exists.
	 * @param sFileName Name of file on the remote system to check
	 * @return True if file exists; False if file does not exist
	 * @throws WsAppServerFailException
	 * @throws GenericError
	 */
	public boolean doesFileExist(String sFileName) throws WsAppServerFailException, GenericError{
		return doesFileExist(sFileName, FILE_ACCESS_METHOD_DEFAULT, "", null);
	}

	/**
	 * Determines whether a remote physical file exists.
	 * @param sFileName Name of file on the remote system to check
	 * @param accessMethod access method to use for the file reference
	 * @param options options to use for the file reference
	 * @param preCode SAS code that needs to be submitted first
	 * 
	 * @return True if file exists; False if file does not exist
	 * @throws WsAppServerFailException
	 * @throws GenericError
	 */
	public boolean doesFileExist(String sFileName, String accessMethod, String options, String preCode) throws WsAppServerFailException, GenericError {
		IFileref svcFileRef;
		IFileInfo svcFileInfo;
		openFileService();
		try {
			// The pre-code runs before the fileref is assigned, for example to set up settings the
			// access method needs. A code error there is rethrown as a failure exception.
			if(preCode != null && preCode.length() > 0) {
				openSASCodeSession();
				submitSASCode(preCode);
			}

			svcFileRef = m_svcFile.AssignFileref(TEMP_FILE_REF, accessMethod, sFileName, options, new StringHolder("test"));

			svcFileInfo = IFileInfoHelper.narrow(svcFileRef);

			// Status 0 means the file exists, 6 means it does not exist.
			if(svcFileInfo.StatusValue() == 0)
				return true;
			// Any status other than 0 or 6 is treated as an access failure and reported as an
			// exception, not as "absent".
			if(svcFileInfo.StatusValue() == 6)
				return false;
			else
				throw new WsAppServerFailException(bundle.formatString("WsAppServer.Error.CannotAccessRemoteFile.fmt.txt", sFileName));
		} catch(WsAppServerCodeException e){
			throw new WsAppServerFailException(e.getLocalizedMessage());	
		} finally {
			try{
				m_svcFile.DeassignFileref(TEMP_FILE_REF);
			} catch(GenericError ge){
			}
		}
	}
	
	public boolean doesTableExist(String libref, String tableName, boolean caseSensitive) throws WsAppServerFailException, SQLException {
		openSQLConnection();
		// Table names are upper-cased unless case matters; the libref is always upper-cased.
		String query = "SELECT COUNT(memname) FROM SASHELP.VTABLE WHERE memname='"+ (caseSensitive ? tableName : tableName.toUpperCase()).replace("'", "''") +"' and libname='"+libref.toUpperCase().replace("'", "''")+"'";
		Statement stmt = m_sqlConnection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE ,ResultSet.CONCUR_READ_ONLY);
		ResultSet rs = stmt.executeQuery(query);
		int count = -1;

		if(rs.next()) {
			if(rs.getObject(1) != null)
				count = rs.getInt(1);

			// The result set and statement are closed only when a row was returned.
			rs.close();
			stmt.close();
		}

		return count > 0;
	}

	public void deleteTable(String tableName, String passwordOption, boolean caseSensitive) throws WsAppServerFailException, SQLException, MdException, RemoteException, WsAppServerCodeException {
		StringBuffer code = new StringBuffer();

		String lib = DBMSNamesUtil.getLibrefPart(tableName);
		// A name without a libref part is looked up in WORK.
		if (lib.length() <= 0) 
			lib = "WORK";

		String dsName = DBMSNamesUtil.getTableNamePart(tableName);

		if(doesTableExist(lib, dsName, caseSensitive)) {
			// Case-sensitive names are quoted so that PROC DATASETS keeps their case.
			if(caseSensitive)
				dsName = DBMSNamesUtil.getQuotedString(dsName);

			code.append("proc datasets lib = ").append(lib)
			.append(" nolist nowarn memtype = (data view);\n")
			.append("delete ").append(dsName)
			.append((passwordOption != null && passwordOption.length() > 0) ? "("+passwordOption+")" : "")
			.append(";\n")
			.append("quit;\n\n");

			submitSASCode(code.toString());
		}
	}

	/**
	 * Gets a list of remote files in a remote directory.
	 * @param sDirectoryName Name of the directory from which to list files
	 * @return List Collection of file names
	 * @throws WsAppServerFailException
	 * @throws GenericError
	 */
	public List listFiles(String sDirectoryName) throws WsAppServerFailException, GenericError {
		List aFiles = new ArrayList();
		openFileService();

		TypeCategorySeqHolder classifications = new TypeCategorySeqHolder();
		LongSeqHolder sizes = new LongSeqHolder();
		DateTimeSeqHolder times = new DateTimeSeqHolder();
		StringSeqHolder keywords = new StringSeqHolder();

		// Only return the path names.
		boolean [] fieldMask = new boolean[6];
		fieldMask[0] = true;
		fieldMask[1] = false;
		fieldMask[2] = false;
		fieldMask[3] = false;
		fieldMask[4] = false;
		fieldMask[5] = false;

		StringHolder listedPath = new StringHolder();
		StringSeqHolder existingFiles = new StringSeqHolder();

		try {
			m_svcFile.ListFiles(sDirectoryName, ListFilesMode.ListFilesModePath, fieldMask, listedPath, existingFiles, new StringSeqHolder(), classifications, sizes, times, keywords);
		} catch (InvalidFieldMask e) {
			Workspace.getDefaultLogger().error("", e);
		}

		for (int fileIndex = 0; fileIndex < existingFiles.value.length; fileIndex++) {
			aFiles.add(existingFiles.value[fileIndex]);
		}

		return aFiles;
	}

    /**
     * Returns the line length to use when working with lines from a file.
     * @return Line length
     * @throws WsAppServerFailException
     */
    private int getLineLength() throws WsAppServerFailException{
    	String sOS;
    	// Each call asks the server for its operating system, so every file read or write costs
    	// one extra remote call.
    	sOS = getOperatingSystem();
		// On that operating system a line length of 0 is used; everywhere else, 32767.
		if(sOS.equals(OPERATING_SYSTEM_MVS)){
		    // Use a line length of 0 on MVS.
			return 0;
		}
		// Otherwise use the maximum line length.
		return 32767;
    }

	private static final int BUFFER_SIZE = 32768;
    /**
     * Deletes a remote physical file.
     * @param oDirectory Containing directory
     * @param oFile File on the remote system to delete
     * @throws GenericError
     */
	public void deleteFile(Directory oDirectory, File oFile) throws GenericError, WsAppServerFailException {
		openFileService();
		try {
			deleteFile(m_svcFile.FullName(oFile.getFileName(), oDirectory.getDirectoryName()));
		} catch (RemoteException e) {
			Workspace.handleRemoteException(e);
		}
	}

    /**
     * Deletes a remote physical file.
     * @param sFullName Absolute full name of the remote file to delete
     * @throws GenericError
     */
	public void deleteFile(String sFullName) throws GenericError, WsAppServerFailException {
		openFileService();
		m_svcFile.DeleteFile(sFullName);
	}
	
    /**
     * Prompts for a single filename.
     * @param title The title of the dialog
     * @param filename The file name selected or the initial directory
     * @param fileTypes A hash map of the file types
     * @return The full name of the selected file name, or null if no file name was selected
     * @throws GenericError
     */
    public String promptForFilename(String title, String filename, HashMap fileTypes) throws GenericError, WsAppServerFailException {
    	// Call with bMultipleSelectionAllowed as false.
    	List lFiles= promptForFilenamesAndDirectories(title, filename, fileTypes, false, false);
    	if(lFiles != null && lFiles.size() > 0)
    		return (String)lFiles.get(0);
    	return null;
	}
	
    /**
     * Prompts for one or more filenames.
     * @param title The title of the dialog
     * @param filename The file name selected or the initial directory
     * @param fileTypes A hash map of the file types
     * @return An array of the full names of the selected file names, or null if no files were selected
     * @throws GenericError
     */
    public List promptForFilenames(String title, String filename, HashMap fileTypes) throws GenericError, WsAppServerFailException {
    	// Call with bMultipleSelectionAllowed as true.
    	List lFiles= promptForFilenamesAndDirectories(title, filename, fileTypes, false, true);
    	if(lFiles != null && lFiles.size() > 0)
    		return lFiles;
    	return null;
	}
		
	/**
	 * Prompts for a single directory name.
	 * @param title The title of the dialog
	 * @param directory The directory name selected or the initial directory
	 * @param fileTypes A hash map of the file types
	 * @return The name of the selected directory name, or null if no directory name was selected
	 * @throws GenericError
	 */
    public String promptForDirectory(String title, String directory, HashMap fileTypes) throws GenericError, WsAppServerFailException {
	   // Allow selections that do not exist.
	   return promptForDirectory(title, directory, fileTypes, true);
    }
	    
	/**
	 * Prompts for a single directory name.
	 * @param title The title of the dialog
	 * @param directory The directory name selected or the initial directory
	 * @param fileTypes A hash map of the file types
	 * @param bAllowNonExistentSelections
	 * @return The name of the selected directory name, or null if no directory name was selected
	 * @throws GenericError
	 */
     public String promptForDirectory(String title, String directory, HashMap fileTypes, boolean bAllowNonExistentSelections) throws GenericError, WsAppServerFailException {
	    // Call with bMultipleSelectionAllowed as false.
	    List lFiles= promptForFilenamesAndDirectories(title, directory, fileTypes, true, false, bAllowNonExistentSelections);
	    if(lFiles != null && lFiles.size() > 0)
		    return (String)lFiles.get(0);
	    return null;
    }

    /**
     * Prompts for one or more directory names.
     * @param title The title of the dialog
     * @param directory The directory names selected or the initial directory
     * @param fileTypes A hash map of the file types
     * @return An array of the names of the selected directory names, or null if no directory names were selected
     * @throws GenericError
     */
    public List promptForDirectories(String title, String directory, HashMap fileTypes) throws GenericError, WsAppServerFailException {
    	// Call with bMultipleSelectionAllowed as true.
    	return promptForFilenamesAndDirectories(title, directory, fileTypes, true, true);
	}
    
    /**
     * Prompts for one or more filenames or directory names.
     * @param title The title of the dialog
     * @param filename The file name or file names selected or the initial directory
     * @param fileTypes A hash map of the file types
     * @param pickDirectoryOnly If true only directories will be selectable
     * @return An array of the full names of the selected file names or directory names, or null if no names were selected
     * @throws GenericError
     */
	private List promptForFilenamesAndDirectories(String title, String filename, HashMap fileTypes, boolean pickDirectoryOnly, boolean bMultipleSelectionAllowed) throws GenericError, WsAppServerFailException {
		return promptForFilenamesAndDirectories(title, filename, fileTypes, pickDirectoryOnly, bMultipleSelectionAllowed, true);
	}
	
    private List promptForFilenamesAndDirectories(String title, String filename, HashMap fileTypes, boolean pickDirectoryOnly, boolean bMultipleSelectionAllowed, boolean bAllowNonExistentSelections) throws GenericError, WsAppServerFailException {
		if(!isFileBrowseEnabled())
			return null;
		openFileService();

		StringHolder fileNameHolder = new StringHolder();
		StringHolder directoryNameHolder = new StringHolder();
		IFileServiceSelectorPanel pnlSelector;
		List lFiles;

		if(filename != null && filename.length() > 0){
			// Only the directory part of the given name is used to start the dialog.
			m_svcFile.SplitName(filename, fileNameHolder, directoryNameHolder);
		}
		String directory = directoryNameHolder.value != null ? directoryNameHolder.value : "";
		pnlSelector = new IFileServiceSelectorPanel(directory, m_svcWorkspace, fileTypes, pickDirectoryOnly);
		pnlSelector.setMultiSelectionEnabled(bMultipleSelectionAllowed);
		pnlSelector.setInitialFilterTypeIndex(0);
		
		// Without a directory, start at the configured navigation location.
		if(directory.length() == 0){
			String sFileNavigationValue= WsMetadataUtil.getFileNavigationValue(this);
			// "$" and "." select two built-in start locations; any other value is used as a path.
			if(sFileNavigationValue.equals("$")){
				((BaseIFileServiceModel)pnlSelector.getModel()).setLocation(10);
			}
			else if(sFileNavigationValue.equals(".")){
				((BaseIFileServiceModel)pnlSelector.getModel()).setLocation(11);
			}
			else{
				((BaseIFileServiceModel)pnlSelector.getModel()).setLocation(sFileNavigationValue);
			}
		}
		
		lFiles = IFileServiceSelectorPanel.showDialog(Workspace.getWorkspace(), title, true, JFileChooser.CUSTOM_DIALOG, directory, m_svcWorkspace, true, pickDirectoryOnly, pnlSelector, bAllowNonExistentSelections);
		
		if(lFiles != null && lFiles.size() > 0)
			return lFiles;
		return null;
    }   
    
    public List promptForFilenamesWithDirectories(String title, String dir, HashMap fileTypes, boolean pickDirectoryOnly, boolean bMultipleSelectionAllowed, boolean bAllowNonExistentSelections, String initialFileName) throws GenericError, WsAppServerFailException {
		
		if(!isFileBrowseEnabled())
			return null;
		openFileService();

		StringHolder fileNameHolder = new StringHolder();
		StringHolder directoryNameHolder = new StringHolder();
		IFileServiceSelectorPanel pnlSelector;
		List lFiles;

		pnlSelector = new IFileServiceSelectorPanel(dir, m_svcWorkspace, fileTypes, pickDirectoryOnly);
		pnlSelector.setMultiSelectionEnabled(bMultipleSelectionAllowed);
		pnlSelector.setInitialFilterTypeIndex(0);
		String[] strArray = new String[1];
		strArray[0] = initialFileName;
		pnlSelector.setFileSelections(strArray);
		
		lFiles = IFileServiceSelectorPanel.showDialog(Workspace.getWorkspace(), title, true, JFileChooser.CUSTOM_DIALOG, dir, m_svcWorkspace, true, pickDirectoryOnly, pnlSelector, bAllowNonExistentSelections);
		
		if(lFiles != null && lFiles.size() > 0)
			return lFiles;
		return null;
    }   
    public String[] getSplitFileName(String fullFilePath) throws GenericError, WsAppServerFailException {
		openFileService();
		StringHolder fileNameHolder = new StringHolder();
		StringHolder directoryNameHolder = new StringHolder();
		if(fullFilePath != null && fullFilePath.length() > 0){
			m_svcFile.SplitName(fullFilePath, fileNameHolder, directoryNameHolder);
		}
		String directory = directoryNameHolder.value != null ? directoryNameHolder.value : "";
		String filename = fileNameHolder.value != null ? fileNameHolder.value : "";
		return new String[] {directory, filename};
    }
    
    /**
     * Get the library path associated with a given library reference.
     * @param libref The library being searched for
     * @return The library path associated with the libref
     * @throws WsAppServerFailException
     */
	public String getLibraryPath(String libref) throws WsAppServerFailException {
		openDataService();
		boolean[] fieldInclusionMask = new boolean[0];
		StringSeqHolder engineName = new StringSeqHolder();
		VariableArray2dOfLongHolder engineAttrs = new VariableArray2dOfLongHolder();
		LongSeqHolder libraryAttrs = new LongSeqHolder();
		StringSeqHolder physicalName = new StringSeqHolder();
		VariableArray2dOfStringHolder infoPropertyNames = new VariableArray2dOfStringHolder();
		VariableArray2dOfStringHolder infoPropertyValues = new VariableArray2dOfStringHolder();
		String libraryPath;
		try {
			m_svcData.
			  UseLibref(libref).
				LevelInfo(fieldInclusionMask, engineName, 
				      	  engineAttrs, libraryAttrs,
				      	  physicalName, infoPropertyNames,
				      	  infoPropertyValues);
    	} catch (Exception e) {
    		return "";
    	}
    	// An unknown libref or an empty physical name both give "", never null.
    	if(physicalName.value.length > 0)
    		libraryPath = physicalName.value[0];
    	else
    		libraryPath = "";
    	return libraryPath;
	}
	
	public String getParentDirectory(String filename) throws GenericError, WsAppServerFailException {
		openFileService();
		StringHolder fileNameHolder = new StringHolder();
		StringHolder directoryNameHolder= new StringHolder();
		if(filename != null && filename.length() > 0){
			m_svcFile.SplitName(filename, fileNameHolder, directoryNameHolder);
		}
		return directoryNameHolder.value != null ? directoryNameHolder.value : "";
	}

	/**
	 * Open up the SAS format service.
     * @throws WsAppServerFailException
	 */
    public void openFormatService() throws WsAppServerFailException {
		// Calls open directly; open returns at once when the server is already open.
		open();
		try {
		    if(m_svcFormat == null)
				m_svcFormat = m_svcWorkspace.Utilities().FormatService();
		} catch(SystemException se){
			throw new WsAppServerFailException(getExceptionMessage(se));
		}    
	}

	/**
	 * Opens and returns the COM format service.
	 * @return COM format service
     * @throws WsAppServerFailException
	 */
	public IFormatService getFormatService() throws WsAppServerFailException {
		openFormatService();
    	return m_svcFormat;
	}
	
    /**
     * Closes the format service if it is open.
     */	
    public void closeFormatService(){
		if(m_svcFormat != null){
		    m_svcFormat._release();
		    m_svcFormat = null;
		}
    }

	/**
	 * Converts the string to binary using the encoding associated with the server.
	 * @return byte array
     * @throws WsAppServerFailException
	 */
	public byte[] convertToBinaryUsingServerEncoding(String sText) throws GenericError, WsAppServerFailException, UnsupportedEncodingException {
		return sText.getBytes(getEncoding());
	}

	private String getExceptionMessage(Exception ex){
    	// Connection failures are mapped to a specific message by their root cause. A login
    	// failure is checked after host and connect errors, so an unreachable host is reported as
    	// such even for a login exception.
    	if(ex instanceof ConnectionFactoryException){
    		Throwable exRoot= ((ConnectionFactoryException) ex).getRootException();
    		if(exRoot instanceof UnknownHostException){
    			return bundle.getString("WsAppServer.Error.UnknownHost.txt");
    		}
    		if(exRoot instanceof ConnectException){
    			return bundle.getString("WsAppServer.Error.ConnectionFailed.txt");
    		}
    		if(ex instanceof LoginException){
    			return bundle.getString("WsAppServer.Error.LogonFailed.txt");
    		}
    		if(exRoot instanceof IllegalArgumentException){
    			return bundle.getString("WsAppServer.Error.IllegalPort.txt");
    		}
    		if(exRoot instanceof ConnectionFactoryException){
    			return bundle.getString("WsAppServer.Error.InvalidServerDefinition.txt");
    		}
    		return ex.getLocalizedMessage();
    	}
    	return ex.getLocalizedMessage();
    }

	public static void showDefaultAppServerPrompt(){
		cDefaultAppServerPromptRunnable run= new cDefaultAppServerPromptRunnable();
		// The prompt must run on the Swing event thread; from any other thread it is run there and
		// this call waits for it.
		if(SwingUtilities.isEventDispatchThread())
			run.run();
		else {
			try {
				SwingUtilities.invokeAndWait(run);
			} catch (InvocationTargetException ex) {
				Workspace.getDefaultLogger().error("", ex);
			} catch (InterruptedException ex) {
				Workspace.getDefaultLogger().error("", ex);
			}
		}
	}
	
	 /**
	 * Retrieves the path of a remote physical file as specified by
	 * the library object.
	 * @param libref Library reference of the library location of the file
	 * @param filename The location of the file
	 * @return The library path associated with the libref
	 * @throws WsAppServerFailException
	 */
	public String getPathToFile(String libref, String filename) throws WsAppServerFailException{
		String strLibraryPath = getLibraryPath(libref);
		StringBuffer sbFilePath = new StringBuffer(strLibraryPath);
		// Always joins with "/", whatever the server's path separator is.
		sbFilePath.append("/");
		sbFilePath.append(filename);
		
		return sbFilePath.toString();
	}
	
	/**
	 * Returns the Java name for the encoding being used by SAS. 
	 * @return String denoting Java encoding
     * @throws WsAppServerFailException
	 * @throws GenericError
	 */
	public String getEncoding() throws GenericError, WsAppServerFailException{
		String sSASEncodeing = getSASEncoding();
		// The encoding map uses lower case SAS encoding names.
		sSASEncodeing = sSASEncodeing.toLowerCase();

		String sEncoding;
		sEncoding = (String) s_mapEncodings.get(sSASEncodeing);
		// Unknown or unmapped SAS encodings fall back to UTF8.
		return sEncoding != null ? sEncoding : "UTF8";
	}
	
	 /**
	 * Returns the value of the SAS ENCODING option on the server.
		 */
	public String getSASEncoding() throws GenericError, WsAppServerFailException {
	   String[] options=  new String[] { "ENCODING" };
	   DataTypeSeqHolder	   aTypes=        new DataTypeSeqHolder();
	   BooleanSeqHolder      baIsPortables= new BooleanSeqHolder();
	   BooleanSeqHolder      baIsStartupOnlys= new BooleanSeqHolder();
	   StringSeqHolder       saStringValues=   new StringSeqHolder();
	   LongSeqHolder         aErrorIndices=  new LongSeqHolder();
	   GetErrorSeqHolder     aErrorTypes=      new GetErrorSeqHolder();
	   StringSeqHolder       saMessages=       new StringSeqHolder();
			
		// Uses m_svcWorkspace directly without opening, so this needs an open server.
		IOptionService optionService = m_svcWorkspace.Utilities().OptionService();
		optionService.GetOptions( options, aTypes, baIsPortables, baIsStartupOnlys,
				  saStringValues, aErrorIndices, aErrorTypes,
				  saMessages); 
		 
		 // It is still possible for an individual option to fail even if the
		// overall method call did succeed.  Capture any occurrences of this
		// here.
    	if (aErrorIndices.value.length > 0) {
    		throw new WsAppServerFailException(saMessages.value[0]);
	   	}

         return saStringValues.value[0];
	}
	
	/**
	 * Returns, for each character of the String, the number of bytes it takes
	 * in the supplied encoding.
	 */
	public static byte[] findDataWidths(String str, String encoding)
	throws UnsupportedEncodingException {
		int length= str.length();
		byte[] result= new byte[length];
		for(int inc= 0; inc < length; inc++){
			// Each character is encoded separately. A surrogate pair is therefore split into two
			// single chars, and each width fits in one byte.
			result[inc]= (byte)str.substring(inc, inc + 1).getBytes(encoding).length;
		}
		return result;
	}

	private static class cDefaultAppServerPromptRunnable implements Runnable {
		public void run(){
			WsAppServerPanel pnl= new WsAppServerPanel(bundle.getString("WsAppServer.AppServerDialog.Description.txt"));
			pnl.setUpdateDefault(true);
			WAStandardDialog dlg= new WAStandardDialog(Workspace.getWorkspace(), bundle.getString("WsAppServer.AppServerDialog.Title.txt"), true);
			dlg.setMainPanel(pnl);
			dlg.show();
		}
	}

	/**
	 * Adds a listener to the application server.
	 * @param listener The WsAppServerEventListener to add
	 */
    public synchronized void addWsAppServerEventListener(WsAppServerEventListener listener){
    	if(!m_lListeners.contains(listener))
    		m_lListeners.add(listener);
    } 
        
	/**
	 * Removes a listener from the application server.
	 * @param listener The WsAppServerEventListener to remove
	 */
    public synchronized void removeWsAppServerEventListener(WsAppServerEventListener listener){
    	if(m_lListeners.contains(listener))
    		m_lListeners.remove(listener);
    } 
        
	/**
	 * Fires an application server event.
	 * @param iEventId The event ID
	 * @param listHolder The lines of the event
	 */
    public void fireWsAppServerEvent(int iEventId, LogListHolder listHolder){
    	fireWsAppServerEvent(iEventId, listHolder, null);
    }

	/**
	 * Fires an application server event.
	 * @param iEventId The event ID
	 * @param listHolder The lines of the event
	 * @param additionalInfo Additional event information
	 */
    public void fireWsAppServerEvent(int iEventId, LogListHolder listHolder, Object additionalInfo){
    	WsAppServerEvent evt= new WsAppServerEvent(this, iEventId, listHolder, additionalInfo);
    	// Listeners are called from last to first, so a listener that removes itself during the
    	// call does not make the loop skip one.
    	for(int iListener= m_lListeners.size() - 1; iListener >= 0; iListener--){
    		WsAppServerEventListener listener= (WsAppServerEventListener)m_lListeners.get(iListener);
    		listener.eventHappened(evt);
    	}
    }

	private class cLanguageLogEventListener extends _ILanguageLogEventImplBase {
		public void StepLogLines (CarriageControl[] ccs, LineType[] ltaLineTypes, String[] saLines)
		{
			CarriageControlSeqHolder logCCHolder = new CarriageControlSeqHolder(ccs);
			LineTypeSeqHolder logTypeHolder = new LineTypeSeqHolder(ltaLineTypes);
	  	StringSeqHolder logLinesHolder = new StringSeqHolder(saLines);
			LogListHolder logHolder = new LogListHolder(logLinesHolder, logCCHolder, logTypeHolder);
			fireWsAppServerEvent(WsAppServerEvent.LOG, logHolder);
			Workspace.getDefaultLogger().debug("AppServer:" + m_sName + ": step Log lines");
		}
	
		public void AbortLogLines (CarriageControl[] ccs, LineType[] ltaLineTypes, String[] saLines)
		{
			CarriageControlSeqHolder logCCHolder = new CarriageControlSeqHolder(ccs);
			LineTypeSeqHolder logTypeHolder = new LineTypeSeqHolder(ltaLineTypes);
	  	StringSeqHolder logLinesHolder = new StringSeqHolder(saLines);
			LogListHolder logHolder = new LogListHolder(logLinesHolder, logCCHolder, logTypeHolder);
			// Kept for getAbortLog until the next submission clears it.
			m_abortLog = logHolder;
			fireWsAppServerEvent(WsAppServerEvent.LOG, logHolder);
			Workspace.getDefaultLogger().debug("AppServer:" + m_sName + ": Abort Log lines");
		}
	
		public void StepListLines (CarriageControl[] ccs, LineType[] ltaLineTypes, String[] saLines)
		{		
			CarriageControlSeqHolder outCCHolder = new CarriageControlSeqHolder(ccs);
			LineTypeSeqHolder outTypeHolder = new LineTypeSeqHolder(ltaLineTypes);
	  	StringSeqHolder outLinesHolder = new StringSeqHolder(saLines);
			LogListHolder outHolder = new LogListHolder(outLinesHolder, outCCHolder, outTypeHolder);
			fireWsAppServerEvent(WsAppServerEvent.OUTPUT, outHolder);
			Workspace.getDefaultLogger().debug("AppServer:" + m_sName + ": step List lines");
		}
	
		public void AbortListLines (CarriageControl[] ccs, LineType[] ltaLineTypes, String[] saLines)
		{
			CarriageControlSeqHolder outCCHolder = new CarriageControlSeqHolder(ccs);
			LineTypeSeqHolder outTypeHolder = new LineTypeSeqHolder(ltaLineTypes);
	  	StringSeqHolder outLinesHolder = new StringSeqHolder(saLines);
			LogListHolder outHolder = new LogListHolder(outLinesHolder, outCCHolder, outTypeHolder);
	
			m_abortList = outHolder;
			fireWsAppServerEvent(WsAppServerEvent.OUTPUT, outHolder);
			Workspace.getDefaultLogger().debug("AppServer:" + m_sName + ": Abort List lines");
		}
	}
	
	private class cLanguageEventsListener extends _ILanguageEvents_1_1ImplBase{
		public void ProcStart (String sProc)
		{
			Workspace.getDefaultLogger().debug("AppServer:" + m_sName + ": Proc started: " + sProc);
		}
	
		public void SubmitComplete (int sasrc)
		{
			Workspace.getDefaultLogger().debug("AppServer:" + m_sName + ": Submit completed");
		}
	
		public void ProcComplete (String sProc)
		{
			Workspace.getDefaultLogger().debug("AppServer:" + m_sName + ": Proc completed: " + sProc);
		}
	
		public void DatastepStart ()
		{
			Workspace.getDefaultLogger().debug("AppServer:" + m_sName + ": DataStep started");
		}
	
		public void DatastepComplete ()
		{
			Workspace.getDefaultLogger().debug("AppServer:" + m_sName + ": DataStep completed");
		}
	
		public void StepError ()
		{
			Workspace.getDefaultLogger().debug("AppServer:" + m_sName + ": step error");
			// Checked by submitSASCode after Submit returns, which turns it into a code exception.
			m_bErrorInCode = true;
		}
	
		public void GlobalstmtError (String sStmt)
		{
			Workspace.getDefaultLogger().debug("AppServer:" + m_sName + ": global statement error");
			m_bErrorInCode = true;
		}
	  
		public void GlobalstmtComplete (String sStmt)
		{
	   
			// Block-start markers fire event 3, block-end markers fire event 4, and the
			// submit-complete marker fires event 5. Quotes are stripped from the statement passed
			// along. When the log is flushed per step, the current log is sent first as event 1.
			if (sStmt.contains(BLOCK_START_ID)) {
				Workspace.getDefaultLogger().debug(sStmt);
				LogListHolder logHolder = null;
				try {
					if(WsAppServer.this.isFlushLogLinesPerStep()){
						logHolder = getLog();
						WsAppServer.this.fireWsAppServerEvent(WsAppServerEvent.LOG, logHolder);
					}
				} catch(WsAppServerFailException waEx){
					Workspace.getDefaultLogger().error("WsAppServerFailException", waEx);
				}	
				WsAppServer.this.fireWsAppServerEvent(WsAppServerEvent.BLOCK_STARTED, logHolder, sStmt.replaceAll("\"",""));
			} else if (sStmt.contains(BLOCK_END_ID)) {
				Workspace.getDefaultLogger().debug(sStmt);
				LogListHolder logHolder = null;
				try {
					if(WsAppServer.this.isFlushLogLinesPerStep()){
						logHolder  = getLog();
						WsAppServer.this.fireWsAppServerEvent(WsAppServerEvent.LOG, logHolder);
					}
				} catch(WsAppServerFailException waEx){
						Workspace.getDefaultLogger().error("WsAppServerFailException", waEx);
				}
				WsAppServer.this.fireWsAppServerEvent(WsAppServerEvent.BLOCK_ENDED, logHolder, sStmt.replaceAll("\"",""));
			} else if (sStmt.contains(SUBMIT_COMPLETE)) {
				Workspace.getDefaultLogger().debug(sStmt);
				try {
					WsAppServer.this.fireWsAppServerEvent(WsAppServerEvent.SUBMIT_COMPLETE, getLog(), sStmt.replaceAll("\"", ""));
				} catch(WsAppServerFailException waEx){
						Workspace.getDefaultLogger().error("WsAppServerFailException", waEx);
				}
			}
	
			Workspace.getDefaultLogger().debug("AppServer:" + m_sName + ": global statement complete");
		}
	}
}
