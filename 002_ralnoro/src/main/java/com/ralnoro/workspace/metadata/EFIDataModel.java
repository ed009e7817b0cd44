/*
 * Holds the definition of an external file table stored in a remote metadata store, and generates
 * DATA step code that reads the file into a table or writes a table out to the file. A caller
 * either attaches a new ExternalTable through setExternalTable, which creates the File, its
 * fileref and two property sets, or loads an existing definition with populateStore. The setters
 * then keep in-memory flags in step with matching Property and TextStore objects: they create the
 * object when a feature is turned on and delete it when the feature is turned off. The object
 * store, the repository id and the two property sets are shared state that every builder method
 * uses, so they must be in place before any setter that creates properties runs. getDataStep and
 * getLoaderDataStep read the flags to build code through SASCodeGeneration, and an application
 * server connection is opened lazily when a user-written source file has to be read.
 */
package com.ralnoro.workspace.metadata;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.DeployedComponent;
import com.ralnoro.metadata.remote.ExternalTable;
import com.ralnoro.metadata.remote.File;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.PropertySet;
import com.ralnoro.metadata.remote.PropertyType;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.SASFileRef;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.metadata.remote.Text;
import com.ralnoro.metadata.remote.TextStore;
import com.ralnoro.util.UsageVersion;
import com.ralnoro.workspace.DBMSNamesUtil;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.SASCodeGeneration;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAppServer;
import com.ralnoro.workspace.WsAppServerFailException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class EFIDataModel {

	/**
	 * Resource bundle for the localized messages used when metadata is incomplete or an output
	 * access method is unsupported.
	 */
	private static WAdminResource bundle = WAdminResource.getBundle(EFIDataModel.class);
	/**
	 * Name of the DATA step variable that holds the replacement for a numeric missing value on
	 * output; the fixed-width writer uses this constant, while the delimited writers emit the same
	 * literal text directly.
	 */
	private static final String MISSING_VALUE_VARIABLE = "missval";

	/**
	 * Separator for the numeric missing-value string; String.valueOf on this one-element array
	 * yields a single space, which is the delimiter used for both tokenizing and joining.
	 */
	private static final char[] MISSING_VALUE_DELIMITER = { ' ' };
	private static final String FORMATFILE = "FormatFile";
	private static final String USERWRITTENSOURCECODE = "UserWrittenSourceCode";
	/**
	 * Names of the two property sets attached to the File object; populateStore finds them again
	 * by these exact names, so a new definition and a reloaded one must use the same strings.
	 */
	private static final String EFI_FILE_STRUCTURE = "EFI_FILE_STRUCTURE";
	private static final String TRUNCOVER = "TRUNCOVER";
	private static final String PAD = "PAD";
	private static final String LRECL = "LRECL";
	/**
	 * Name given to the delimiter property when it is created and matched by populateStore when
	 * reading; both sides use this exact value, so the stored and the compared names always agree.
	 */
	private static final String DELIMITER = "DELIMTER";
	private static final String CONSECUTIVEDELIMITERS = "CONSECUTIVEDELIMITERS";
	private static final String MISSOVER = "MISSOVER";
	private static final String EFI_GENERAL = "EFI_GENERAL";
	private static final String CREATEVIEW = "CREATEVIEW";
	private static final String STARTRECORD = "STARTRECORD";
	private static final String MISSINGVALUES_SPECIAL = "MISSINGVALUES_SPECIAL";
	private static final String MISSINGVALUES_NUMBERS = "MISSINGVALUES_NUMBERS";
	private static final String INFILEENCODING = "INFILEENCODING";
	private static final String INFILEOPTIONS = "INFILEOPTIONS";
	private static final String INFILEOVERRIDE = "INFILEOVERRIDE";
	private static final String READIRECTORY = "READDIRECTORY";
	/**
	 * Default values written on override properties to record whether the override text is active;
	 * populateStore treats YES, or any casing of true, as active.
	 */
	private static final String YES = "YES";
	private static final String NO = "NO";
	private static final String FIXEDWIDTH = "FIXEDWIDTH";
	private static final String INFILEDELIMITER = "INFILEDELIMITER";
	private static final String MULTIRECORDSPERLINE = "MULTIRECORDSPERLINE";
	private static final String NUMMISS = "NUMMISS";
	private static final String SPECMISS = "SPECMISS";
	private static final String BLANK = " ";
	private static final String NAMEDPIPE = "NAMEDPIPE";
	/**
	 * Fileref name assigned to every SASFileRef created by buildExternalFileref.
	 */
	private static final String ETLFILEREF = "ETLFILEREF";
	private static final String OBS = "OBS";
	private static final String CASESENSITIVECOLUMNS = "CASESENSITIVECOLUMNS";
	private static final String SPECIALCHARACTERSINCOLUMNS = "SPECIALCHARACTERSINCOLUMNS";

	/**
	 * Product names compared in populateStore against the File's deployed components to recognise
	 * FTP and HTTP servers; a Hadoop server is matched by the literal "HADOOP" there instead.
	 */
	private static final String FTPSERVER = "Ftp Server";
	private static final String HTTPSERVER = "Http Server";

	/**
	 * Product name that identifies the application server among the fileref's deployed components
	 * when a definition is reloaded.
	 */
	private static final String SAS = "SAS";
	private static final String DOUBLEQUOTE = "DOUBLEQUOTE";
	private static final String NOQUOTE = "NOQUOTE";
	private static final String OVERLAP = "OVERLAP";
	private static final String PREINFILE="PREINFILE";
	private static final String PREATTRIBINPUTSTATEMENT="PREATTRIBINPUTSTATEMENT";
	private static final String ATTRIBINPUTSTATEMENT="ATTRIBINPUTSTATEMENT";
	private static final String POSTATTRIBINPUTSTATEMENT="POSTATTRIBINPUTSTATEMENT";
	private static final String OVERRIDEDELIMITER="OVERRIDEDELIMITER";
	
	
	// File Type
	public static final String PUBLICTYPE_EXTERNALFILE = "ExternalFile";
	
	public static final UsageVersion CURRENT_VERSION = new UsageVersion(1, 0);
	/**
	 * Repository id copied from the attached table and passed to every createComplexMetadataObject
	 * call, so all new objects land in the table's repository.
	 */
	private String m_fqid;
	/**
	 * Access-method flags. The public setters keep at most one of ftp, pipe, http, hadoop and
	 * default set, but populateStore assigns the ftp, http and hadoop flags directly from the
	 * metadata.
	 */
	private boolean m_ftp_access;
	private boolean m_pipe_access;
	private boolean m_http_access;
        private boolean m_hadoop_access;
	private boolean m_doubleQuotesEnabled;
	private boolean m_noQuotesEnabled;
	private boolean m_default_access;

	/**
	 * Servers linked to the File object's deployed components; each is replaced through its
	 * setter, which also moves the association.
	 */
	private DeployedComponent m_ftp_server;
	private DeployedComponent m_http_server;
	private DeployedComponent m_hadoop_server;

	private boolean m_infile_override;
	private String m_infile_override_text;
	private boolean m_infile_options;
	private boolean m_infile_encoding;

	private String m_infile_encoding_text;
	private String m_infile_options_text;

	/**
	 * Application server component; unlike the access servers it is linked to the fileref, not to
	 * the File.
	 */
	private DeployedComponent m_appServerDC;

	/**
	 * Physical file name; also used as the metadata name of the File, fileref and property objects
	 * built for a new table.
	 */
	private String m_filename = "";

	/**
	 * Object store that every new metadata object is created in; set from the table in
	 * setExternalTable.
	 */
	private MdObjectStore m_store;
	private File m_newFile;
	private ExternalTable m_newExternalTable;
	private SASFileRef m_newFileRef;

	private boolean m_fixed_width;
	private boolean m_pad;
	private boolean m_truncover;

	private boolean m_delimited;
	/**
	 * Field initializers run during construction, so the workspace and its application defaults
	 * file must already be available when an instance is created.
	 */
	private String m_appDefaultsDelimiterValue = Workspace.getWorkspace().getAppDefaultsFile().getPropertyString("DelimitedExternalTablePanel.Delimiters");
	/**
	 * Falls back to a single blank when the application default is empty, so an empty setting
	 * yields delimiter = ' ' in generated code.
	 */
	private String m_delimiterValue = (m_appDefaultsDelimiterValue.length()!=0) ? m_appDefaultsDelimiterValue : BLANK;
	private boolean m_consecutiveDelimiters;
	private boolean m_missover;

	/**
	 * One-based first data line; values below 1 remove the STARTRECORD property.
	 */
	private int m_startRecord = 1;
	/**
	 * Observation count; 0 leaves the obs option out of the infile statement, and a negative value
	 * deletes the OBS property.
	 */
	private int m_numberObservations = 0;

	private String m_missingNumeric = "";
	private String m_missingSpecial = "";

	private boolean m_delimMultiRecPerLine;

	/**
	 * Most recent TextStore built by buildPropertyText; each call overwrites it.
	 */
	private TextStore m_newTextStore;

	private boolean m_createView;

	/**
	 * The EFI_FILE_STRUCTURE and EFI_GENERAL property sets. Structure-level properties such as
	 * FIXEDWIDTH and the delimiter are attached to the first, all general options to the second.
	 */
	private PropertySet m_efiStructurePS;
	private PropertySet m_efiGeneralPS;
	private Property m_fixedWidthProp;
	private Property m_delimiterProp;
	private Property m_truncoverProp;
	private Property m_padProp;
	private Property m_consecProp;
	private Property m_missoverProp;
	private Property m_multiRecsProp;
	private Property m_numberObsProp;
	private TextStore m_infileDelimiterText;
	private Property m_infileOverrideProp;
	private TextStore m_infileOverrideText;
	private Property m_infileEncodingProp;
	private TextStore m_infileEncodingText;
	private Property m_infileOptionsProp;
	private TextStore m_infileOptionsText;
	private TextStore m_specMissText;
	private TextStore m_numMissText;
	/**
	 * Guard that makes populateStore a no-op after a successful load; it is set only when this
	 * class fetched the metadata itself.
	 */
	private boolean m_isStorePopulated;
	private Property m_pipeProperty;
	private Property m_viewProperty;
	private Property m_startProperty;
	private Property m_missingNumericProp;
	private Property m_missingSpecialProp;
	private Property m_isDirectoryProp;
	private boolean m_bIsDirectory;

	private boolean m_new_table;

	/**
	 * Column metadata of the table; the input, put and header builders iterate it and expect it to
	 * be non-null.
	 */
	private List m_columnList;

	private int m_logicalRecordLength = 0;
	private Property m_lreclProp;
	/**
	 * Set by callers when the store was filled elsewhere, which makes populateStore skip its own
	 * template fetch.
	 */
	private boolean m_pfdPopulatedStore;

	/**
	 * Holds host settings for FTP, HTTP and Hadoop servers and builds the matching file options
	 * and configuration code.
	 */
	private AccessMethodUtil m_accessMethod;
	private boolean m_caseSensitiveColumnNames;
	private boolean m_specialCharactersInColumnNames;
	private Property m_caseSensitiveColumnNamesProperty;
	private Property m_specialCharactersInColumnNamesProperty;
	private ExternalFormatFileUtil m_formatFileUtil;
	private File m_externalFormatFile;
	private ClassifierMap m_formatFileClassifierMap;
	private ClassifierMap m_userWrittenSourceCodeCM;
	private Text m_userWrittenText;
	private boolean m_headerLineOutputFile;
	private boolean m_numericMissing;
	/**
	 * Tokens of the numeric missing-value string; the first one is the value written out by the
	 * loader.
	 */
	private List m_missingValuesList;

	private boolean m_userWritten;

	private String m_fileOptions;
	private Property m_noQuotesEnabledProperty;
	private Property m_doubleQuotesEnabledProperty;
	private String m_logicalFilename;
	private boolean m_overlapColumns;
	private Property m_overlapProperty;
	private String m_preInfileStatement;
	private boolean m_preInfile;
	private Property m_preInfileProperty;
	private TextStore m_preInfileText;
	private String m_preAttribInputStatement;
	private boolean m_preAttribInput;
	private Property m_preAttribInputProperty;
	private TextStore m_preAttribInputText;
	private String m_attribInputStatement;
	private boolean m_attribInput;
	private Property m_attribInputProperty;
	private TextStore m_attribInputText;
	private String m_postAttribInputStatement;
	private boolean m_postAttribInput;
	private Property m_postAttribInputProperty;
	private TextStore m_postAttribInputText;
	private String m_overrideDelimiterVal;
	private boolean m_overrideDelimiter;
	private Property m_overrideDelimiterProp;

	/**
	 * Type chosen by setEFIType; setExternalTable checks only whether it is the user-written type,
	 * which skips creating a fileref.
	 */
	private int m_iEFIType;
	
	public static final int EFI_TYPE_NOTSET = 0;
	public static final int EFI_TYPE_DELIMITED = 1;
	public static final int EFI_TYPE_FIXEDWIDTH = 2;
	public static final int EFI_TYPE_USERWRITTEN = 3;

	/**
	 * Connection opened lazily by getAppServer and reused until dispose or updateAppServer
	 * replaces it.
	 */
	private WsAppServer m_appServer;

	/**
	 * Starts with no table attached, the default access method selected and empty encoding,
	 * options and missing-value text, so getters return empty strings rather than null for those
	 * values.
	 */
	public EFIDataModel() {
		m_filename = "";
		m_startRecord = 1;
		m_numberObservations = 0;
		
		m_iEFIType = EFI_TYPE_NOTSET;
		

		m_default_access = true;
		m_accessMethod = new AccessMethodUtil();
		m_infile_encoding_text = "";
		m_infile_options_text = "";
		m_missingSpecial = "";
		m_missingNumeric = "";

		m_formatFileUtil = new ExternalFormatFileUtil();
	}

	/**
	 * Turning FTP on clears every other access flag; the nested calls pass false, which never
	 * turns another method on, so the recursion stops after one level. Turning FTP off unlinks its
	 * server.
	 */
	public void setFtpAccessMethod(boolean access) throws MdException, RemoteException {
		m_ftp_access = access;
		if (access) {
			setHadoopAccessMethod(false);
			setPipeAccessMethod(false);
			setHttpAccessMethod(false);
			setDefaultAccessMethod(false);
		} else {
			// Clearing the server removes its association from the File and resets the host
			// settings held in m_accessMethod.
			setFtpServer(null);
		}
	}

	/**
	 * Named-pipe access has no server; its state is carried only by the NAMEDPIPE property, which
	 * is created or deleted on every call.
	 */
	public void setPipeAccessMethod(boolean access) throws MdException, RemoteException {
		m_pipe_access = access;
		if (access) {
			setHadoopAccessMethod(false);
			setHttpAccessMethod(false);
			setFtpAccessMethod(false);
			setDefaultAccessMethod(false);
		}
		setPipeProperty(access);
	}

	/**
	 * Turning HTTP on clears the other access flags and both quoting options; turning it off
	 * unlinks the HTTP server but leaves the quoting options unchanged.
	 */
	public void setHttpAccessMethod(boolean access) throws MdException,
			RemoteException {
		m_http_access = access;
		if (access) {
			setHadoopAccessMethod(false);
			setFtpAccessMethod(false);
			setPipeAccessMethod(false);
			setDefaultAccessMethod(false);
		} else {
			setHttpServer(null);
		}
		
		//-- disable the quoting options
		if( access ) {
			setDoubleQuotesEnabled(false);
			setNoQuotesEnabled(false);
		}

	}

	/**
	 * Same pattern as HTTP: enabling Hadoop clears the other methods and the quoting options,
	 * disabling it unlinks the Hadoop server.
	 */
	public void setHadoopAccessMethod(boolean access) throws MdException, RemoteException {
		m_hadoop_access = access;
		if (access) {
			setHttpAccessMethod(false);
			setFtpAccessMethod(false);
			setPipeAccessMethod(false);
			setDefaultAccessMethod(false);
		}
		else {
			setHadoopServer(null);
		}

		//-- disable the quoting options
		if( access ) {
			setDoubleQuotesEnabled(false);
			setNoQuotesEnabled(false);
		}

	}	

	/**
	 * NAMEDPIPE is built with neither a property set nor a parent property, so it is not attached
	 * to either of the File's property sets; turning pipe access off deletes it from the store
	 * when one exists.
	 */
	private void setPipeProperty(boolean pipeAccess) throws MdException,
			RemoteException {
		Property prop = getPipeProperty();
		if (pipeAccess) {
			if (prop == null) {
				m_pipeProperty = buildPropertyHandler(NAMEDPIPE,
						null, null);
			}
		} else {
			if (prop != null)
				deleteObject(prop);
		}
	}

	private Property getPipeProperty() {
		return m_pipeProperty;
	}

	/**
	 * Passing false changes only this flag; passing true clears the other four methods, and each
	 * of those calls also unlinks its own server.
	 */
	public void setDefaultAccessMethod(boolean access) throws MdException,
			RemoteException {
		m_default_access = access;
		if (access) {
			setFtpAccessMethod(false);
			setHttpAccessMethod(false);
			setPipeAccessMethod(false);
			setHadoopAccessMethod(false);
		}
	}

	public boolean isDefaultAccessMethod() {
		return m_default_access;
	}

	/**
	 * Compares by reference, so setting the same object again, or null while none is set, returns
	 * before any metadata changes. The old server is unlinked before the new one is linked.
	 */
	public void setHttpServer(DeployedComponent server) throws MdException,
			RemoteException {

		DeployedComponent dc = getHttpServer();
		if (dc == server)
			return;

		if (dc != null) {
			removeFileDCAssociation(dc);
		}

		if (server != null) {
			addFileDCAssociation(server);
		}
		m_http_server = server;

		// The new server, which may be null, and the password-encoding option are handed to the
		// helper so the host settings it returns later match this server.
		m_accessMethod
				.populateHTTPServer((ServerComponent) server, isPasswordEncoded());
	}

	public AccessMethodUtil getAccessMethodUtil() {
		return m_accessMethod;
	}

    /**
     * Mirrors setHttpServer for Hadoop: unlink the old component, link the new one, then refresh
     * the Hadoop host settings.
     */
    public void setHadoopServer(DeployedComponent server) throws MdException, RemoteException {

        DeployedComponent dc = getHadoopServer();
        if (dc == server)
                return;

        if (dc != null) {
                removeFileDCAssociation(dc);
        }

        if (server != null) {
                addFileDCAssociation(server);
        }
        m_hadoop_server = server;

        m_accessMethod.populateHadoopServer((ServerComponent) server, isPasswordEncoded());
	}	

	/**
	 * Mirrors setHttpServer for FTP; the association lives on the File object's deployed
	 * components.
	 */
	public void setFtpServer(DeployedComponent server) throws MdException,
			RemoteException {

		DeployedComponent dc = getFtpServer();
		if (dc == server)
			return;

		if (dc != null) {
			removeFileDCAssociation(dc);
		}

		if (server != null) {
			addFileDCAssociation(server);
		}

		m_ftp_server = server;

		m_accessMethod.populateFTPServer((ServerComponent) server, isPasswordEncoded());

	}

	/**
	 * True only when the application default, after trimming, is exactly the lowercase string
	 * true; any other value, such as True, means false.
	 */
	private boolean isPasswordEncoded() {
		// Get the option for encoding passwords
		String encodePassword = Workspace.getWorkspace().getAppDefaultsFile().
			getPropertyString("Workspace.EncodePasswords");
		boolean encode = false;
		if (encodePassword.trim().equals("true")) {
			encode = true;
		}
		return encode;
	}

	/**
	 * Same replace pattern as the server setters, but applied to the fileref, so the application
	 * server is tied to the fileref rather than to the File.
	 */
	public void setAppServerDC(DeployedComponent server) throws MdException,
			RemoteException {

		DeployedComponent dc = getAppServerDC();
		if (dc == server)
			return;
		if (dc != null) {
			removeDCAssociation(dc);
		}
		if (server != null) {
			addDCAssociation(server);
		}
		m_appServerDC = server;
	}

	/**
	 * A user-written definition has no fileref, so nothing is linked in that case.
	 */
	private void addDCAssociation(DeployedComponent server) throws MdException,
			RemoteException {

		SASFileRef fileref = getExternalFileref();
		if (fileref != null) {
			AssociationList alist = fileref.getDeployedComponents();
			alist.add(server);
		}
	}

	/**
	 * Rebuilds the fileref's component list without entries whose FQID equals the server's. For
	 * example, with three components of which one matches, two are kept; since 2 differs from 3,
	 * the list is cleared and refilled.
	 */
	private void removeDCAssociation(DeployedComponent server)
			throws MdException, RemoteException {

		if (server == null)
			return;

		List keepList = new ArrayList();
		AssociationList alist = this.getExternalFileref()
				.getDeployedComponents();
		int alSize = 0;

		DeployedComponent dc = null;

		if (alist != null)
			alSize = alist.size();
		for (int i = 0; i < alSize; i++) {
			dc = (DeployedComponent) alist.get(i);
			if (!dc.getFQID().equals(server.getFQID())) {
				keepList.add(dc);
			}
		}
		int keepSize = keepList.size();
		// If nothing matched, the list is left untouched, so an unchanged association list is
		// never rewritten.
		if (keepSize == 0) {
			alist.removeAllElements();
		} else if (keepSize != alSize) {
			alist.removeAllElements();
			alist.addAll(keepList);
		}
	}

	/**
	 * Links an access server to the File object; nothing happens when no File has been built or
	 * loaded.
	 */
	private void addFileDCAssociation(DeployedComponent server)
			throws MdException, RemoteException {
		File file = getExternalFile();
		if (file != null) {
			AssociationList alist = file.getDeployedComponents();
			alist.add(server);
		}
	}

	/**
	 * Same FQID filter as removeDCAssociation, applied to the File object's deployed components.
	 */
	private void removeFileDCAssociation(DeployedComponent server)
			throws MdException, RemoteException {

		if (server == null)
			return;

		List keepList = new ArrayList();
		AssociationList alist = this.getExternalFile().getDeployedComponents();
		int alSize = 0;

		DeployedComponent dc = null;

		if (alist != null)
			alSize = alist.size();
		for (int i = 0; i < alSize; i++) {
			dc = (DeployedComponent) alist.get(i);
			if (!server.getFQID().equals(dc.getFQID())) {
				keepList.add(dc);
			}
		}
		int keepSize = keepList.size();
		if (keepSize == 0) {
			alist.removeAllElements();
		} else if (keepSize != alSize) {
			alist.removeAllElements();
			alist.addAll(keepList);
		}
	}

	public DeployedComponent getHadoopServer() {
		return m_hadoop_server;
	}	

	public DeployedComponent getHttpServer() {
		return m_http_server;
	}

	public DeployedComponent getFtpServer() {
		return m_ftp_server;
	}

	public boolean isFtpAccessMethod() {
		return m_ftp_access;
	}

	public boolean isHttpAccessMethod() {
		return m_http_access;
	}

	public boolean isHadoopAccessMethod() {
		return m_hadoop_access;
	}
	
	/**
	 * Checks FTP, then HTTP, then Hadoop; pipe and default access both fall through to the default
	 * nickname.
	 */
	public String getAccessMethodNickName() {
		// Determine access method
		if (isFtpAccessMethod()) {
			return WsAppServer.FILE_ACCESS_METHOD_FTP;
		} else if (isHttpAccessMethod()) {
			return WsAppServer.FILE_ACCESS_METHOD_URL;
		} else if (isHadoopAccessMethod()) {
			return WsAppServer.FILE_ACCESS_METHOD_HADOOP;
		}	
		else {
			return WsAppServer.FILE_ACCESS_METHOD_DEFAULT;
		}
	}	

	/**
	 * Hadoop options are returned only when a Hadoop server is set, and fileRef is used only on
	 * that path; pipe and default access give an empty string.
	 */
	public String getAccessMethodOptions(String fileRef)
	{
		// Determine access method
		if (isFtpAccessMethod()) {
			return getFTPOptions(false);
		} else if (isHttpAccessMethod()) {
			return getHttpOptions();
		} else if (isHadoopAccessMethod() && getHadoopServer()!=null) {
			return getHadoopOptions(false,fileRef);
		} 	
		return "";
	}

	/**
	 * Only Hadoop access needs configuration code before the file can be opened; every other
	 * method yields null.
	 */
	public String getAccessMethodPreCode(String fileRef) throws RemoteException, MdException
	{
		// Determine access method
		if (isHadoopAccessMethod() && getHadoopServer()!=null) {
			AccessMethodUtil m_accessMethod = getAccessMethodUtil(); 
			return m_accessMethod.getHadoopConfiguration(getHadoopServer(),fileRef);
		} 	
		return null;
	}

	/**
	 * Only HTTP access rewrites the name into a server path through the helper; every other method
	 * uses the name unchanged.
	 */
	public String getAccessMethodFileName(String name) {
		if (isHttpAccessMethod()) {
			return getHttpFilePath(name);
		} else {
			return name;
		}
	}	

	/**
	 * Without an application server the check reports false rather than failing. The options and
	 * pre-code are built for the _temp fileref, so the server checks the file through the same
	 * access method the generated code would use.
	 */
	public boolean doesFileExist(String fileName) throws WsAppServerFailException, GenericError, RemoteException, MdException {
		WsAppServer appServer = getAppServer();
		if( appServer == null )
			return false;
		return appServer.doesFileExist(getAccessMethodFileName(fileName),getAccessMethodNickName(),getAccessMethodOptions("_temp"),getAccessMethodPreCode("_temp"));
	}

	public boolean isPipeAccessMethod() {
		return m_pipe_access;
	}

	/**
	 * An empty string turns encoding off and deletes both its text and its property; the argument
	 * must be non-null because its length is read first.
	 */
	public void setInfileEncoding(String encodingText) throws MdException,
			RemoteException {
		m_infile_encoding = encodingText.length() != 0;

		m_infile_encoding_text = encodingText;
		Property prop = getInfileEncodingProperty();
		TextStore text = getInfileEncodingTextStore();
		if (!m_infile_encoding) {
			deleteObject(text);
			deleteObject(prop);
			setInfileEncodingProperty(null);
			m_infileEncodingText = null;

		} else {

			// When both objects already exist only the stored text is changed; otherwise a fresh
			// INFILEENCODING property is added to the general set and its text attached as a note.
			if (prop != null && text != null) {
				if (text.getStoredText() != encodingText)
					text.setStoredText(encodingText);
			} else {
				prop = buildPropertyHandler(INFILEENCODING,
						getGeneralPropSet(), null);
				setInfileEncodingProperty(prop);
				setInfileEncodingText(encodingText, prop);
			}

		}
	}

	public boolean isInfileEncoding() {
		return m_infile_encoding;
	}

	/**
	 * Creates the TextStore on first use and updates it afterwards, so a property never collects
	 * more than one note through this path.
	 */
	private void setInfileEncodingText(String text, Property property)
			throws MdException, RemoteException {
		TextStore textSt = getInfileEncodingTextStore();
		if (textSt == null) {
			setInfileEncodingTextStore(text, property);
		} else {
			textSt.setStoredText(text);
		}
		m_infile_encoding_text = text;
	}

	private void setInfileEncodingProperty(Property prop) {
		m_infileEncodingProp = prop;
	}

	private Property getInfileEncodingProperty() {
		return m_infileEncodingProp;
	}

	private void setInfileEncodingTextStore(String text, Property property)
			throws MdException, RemoteException {
		m_infileEncodingText = buildPropertyText(INFILEENCODING, text, property);
	}

	private TextStore getInfileEncodingTextStore() {
		return m_infileEncodingText;
	}

	public String getInfileEncodingText() {
		return m_infile_encoding_text;
	}

	/**
	 * Wraps the value in double quotes unless it already starts with a single or double quote. For
	 * example, utf-8 becomes "utf-8", while 'latin1' is returned unchanged; an empty value is
	 * returned as is.
	 */
	public String getInfileEncodingTextQuoted() {
		if (this.getInfileEncodingText().length() == 0)
			return m_infile_encoding_text;

		String doubleQuote = "\"";
		String singleQuote = "'";
		String encodingVal = this.getInfileEncodingText();

		// Put the encoding value in double quotes as a string
		// unless it's already in quotes
		if( !this.getInfileEncodingText().startsWith(doubleQuote) && !this.getInfileEncodingText().startsWith(singleQuote) ) {
			encodingVal = "\"" + this.getInfileEncodingText() + "\"";
		}

		return encodingVal;

	}

	/**
	 * Same create, update or delete pattern as setInfileEncoding; an empty string removes the
	 * INFILEOPTIONS property and its text.
	 */
	public void setInfileOptions(String infileOptions) throws MdException,
			RemoteException {

		m_infile_options_text = infileOptions;
		m_infile_options = infileOptions.length() != 0;

		Property prop = getInfileOptionsProperty();
		TextStore text = getInfileOptionsTextStore();

		if (!m_infile_options) {
			deleteObject(text);
			deleteObject(prop);
			setInfileOptionsProperty(null);
			setInfileOptionsTextStore(null, null);

		} else {

			if (prop != null && text != null) {
				if (text.getStoredText() != infileOptions)
					text.setStoredText(infileOptions);
			} else {
				prop = buildPropertyHandler(INFILEOPTIONS,
						getGeneralPropSet(), null);
				setInfileOptionsProperty(prop);
				setInfileOptionsText(infileOptions, prop);
			}
		}
	}

	public boolean hasInfileOptions() {
		return m_infile_options;
	}

	private void setInfileOptionsText(String text, Property property)
			throws MdException, RemoteException {
		TextStore textSt = getInfileOptionsTextStore();
		if (textSt == null) {
			setInfileOptionsTextStore(text, property);
		} else {
			textSt.setStoredText(text);
		}

		m_infile_options_text = text;
	}

	public String getInfileOptionsText() {
		return m_infile_options_text;
	}

	private void setInfileOptionsProperty(Property prop) {
		m_infileOptionsProp = prop;
	}

	private Property getInfileOptionsProperty() {
		return m_infileOptionsProp;
	}

	private void setInfileOptionsTextStore(String text, Property property)
			throws MdException, RemoteException {
		if (text == null) {
			m_infileOptionsText = null;
		} else {
			m_infileOptionsText = buildPropertyText(INFILEOPTIONS, text,
					property);
		}
	}

	private TextStore getInfileOptionsTextStore() {
		return m_infileOptionsText;
	}

	/**
	 * When turned off with empty text, the property and text are deleted; when turned off with
	 * non-empty text, the text is kept and the property's default value becomes NO, so the
	 * override can be re-enabled later. Turning it on stores the text and sets YES.
	 */
	public void setInfileOverride(boolean override, String overrideText)
			throws MdException, RemoteException {

		m_infile_override = override;

		Property prop = getInfileOverrideProperty();
		TextStore text = getInfileOverrideTextStore();
		if (!m_infile_override) {
			if (overrideText.length() == 0) {
				deleteObject(text);
				deleteObject(prop);
				setInfileOverrideProperty(null);
				m_infileOverrideText = null;
			} else {
				if (prop != null) {
					prop.setDefaultValue(NO);
				}
			}
		} else {
			if (prop != null && text != null) {
				if (text.getStoredText() != overrideText)
					text.setStoredText(overrideText);
			} else {
				prop = buildPropertyHandler(INFILEOVERRIDE,
						getGeneralPropSet(), null);
				setInfileOverrideProperty(prop);
				setInfileOverrideText(overrideText, prop);
			}
			// The cached text is refreshed here because the update branch above writes only to the
			// TextStore.
			this.m_infile_override_text = overrideText;
			prop.setDefaultValue(YES);
		}
	}

	private void setInfileOverrideProperty(Property prop) {
		m_infileOverrideProp = prop;
	}

	private Property getInfileOverrideProperty() {
		return m_infileOverrideProp;
	}

	public boolean isInfileOverriden() {
		return m_infile_override;
	}
	
	public boolean isDoubleQuotesEnabled() {
		return m_doubleQuotesEnabled;
	}
	
	/**
	 * The DOUBLEQUOTE property exists exactly while this option is on; its default value also
	 * carries the logical file name.
	 */
	public void setDoubleQuotesEnabled( boolean enabled) throws MdException, RemoteException {
		m_doubleQuotesEnabled = enabled;
		setDoubleQuoteProperty( m_doubleQuotesEnabled );
	}	

	private void setDoubleQuoteProperty(boolean dquote) throws MdException, RemoteException {

		Property doubleProp = getDoubleQuoteProperty();
		if (dquote) {
			if( doubleProp == null ) {
				doubleProp = buildPropertyHandler(DOUBLEQUOTE,getGeneralPropSet(),null);
				setDoubleQuoteProp(doubleProp);
			}
		} else {
			if( doubleProp != null ) {
				this.deleteObject(doubleProp);
				setDoubleQuoteProp(null);
			}
		}
	}
	
	private Property getDoubleQuoteProperty() {
		return m_doubleQuotesEnabledProperty;
	}
	
	private void setDoubleQuoteProp(Property doubleProp) {
		m_doubleQuotesEnabledProperty = doubleProp;
	}
	private void setInfileOverrideText(String textString, Property property)
			throws MdException, RemoteException {
		TextStore textSt = getInfileOverrideTextStore();
		if (textSt == null) {
			setInfileOverrideTextStore(textString, property);
		} else {
			textSt.setStoredText(textString);
		}
		m_infile_override_text = textString;
	}

	public String getInfileOverrideText() {
		return m_infile_override_text;
	}

	private void setInfileOverrideTextStore(String text, Property property)
			throws MdException, RemoteException {
		m_infileOverrideText = buildPropertyText(INFILEOVERRIDE, text, property);
	}

	private TextStore getInfileOverrideTextStore() {
		return m_infileOverrideText;
	}

	/**
	 * Updates the File's file name and name and the fileref's name, then the cached name even when
	 * no File exists yet. A RemoteException is passed to the workspace handler rather than thrown.
	 */
	public void setFileName(String file) {
		File eFile = getExternalFile();
		if (eFile != null) {
			try {
				eFile.setFileName(file);
				eFile.setName(file);
				if (getExternalFileref() != null)
					getExternalFileref().setName(file);
			} catch (RemoteException ex) {
				Workspace.handleRemoteException(ex);
			}
		}
		m_filename = file;
		return;
	}
	
	/**
	 * The logical name is stored as the default value of whichever quoting property is active,
	 * preferring NOQUOTE; with neither option on it is kept only in memory.
	 */
	public void setLogicalFilename( String file ) {
		m_logicalFilename = file;
		try {
			if( isNoQuotesEnabled() )
				getNoQuotesEnabledProperty().setDefaultValue(m_logicalFilename);
			else if( isDoubleQuotesEnabled() )
				getDoubleQuoteProperty().setDefaultValue(m_logicalFilename);
		} catch (RemoteException ex) {
			Workspace.handleRemoteException(ex);
		}
		
	}	
	
	/**
	 * Falls back to the physical file name when no logical name is set or it is blank.
	 */
	public String getLogicalFilename() {
		if (m_logicalFilename == null || m_logicalFilename.trim().length() == 0)
			return m_filename;
		
		return m_logicalFilename;
	}

	private void setStructurePropSet(PropertySet ps) {
		m_efiStructurePS = ps;
	}

	private PropertySet getStructurePropSet() {
		return m_efiStructurePS;
	}

	private void setGeneralPropSet(PropertySet ps) {
		m_efiGeneralPS = ps;
	}

	private PropertySet getGeneralPropSet() {
		return m_efiGeneralPS;
	}

	public String getFilename() {
		return m_filename;
	}

	/**
	 * Creates the File under the current file name, links it to the table and attaches the fileref
	 * when one exists. This is why buildExternalFileref must run first for the two to be linked.
	 */
	private File buildExternalFile() throws MdException, RemoteException {
		m_newFile = (File) Workspace.getMdFactory().createComplexMetadataObject(m_store, m_filename, "File", m_fqid);
		m_newFile.setName(m_filename);
		m_newFile.setAssociatedExternalTable(this.getExternalTable());
		AssociationList filerefs = m_newFile.getFileRefs();
		if (this.getExternalFileref() != null)
		{
			filerefs.add(this.getExternalFileref());
			m_newFile.setFileRefs(filerefs);
		}
		return m_newFile;
	}

	public File getExternalFile() {
		return m_newFile;
	}

	public ExternalTable getExternalTable() {
		return m_newExternalTable;
	}

	public void setCreateNewTable(boolean createNew) {
		m_new_table = createNew;
	}

	public boolean isCreateNewTable() {
		return m_new_table;
	}

	/**
	 * Used for user-written definitions: it records the store and repository id for the
	 * format-file helper only, and always builds a new File without a fileref check or property
	 * sets.
	 */
	public void setExternalTable(ExternalTable table, boolean user_Written)
			throws MdException, RemoteException {

		m_newExternalTable = table;
		m_store = m_newExternalTable.getObjectStore();
		m_fqid = m_newExternalTable.getRepositoryID();

		m_formatFileUtil.setStore(m_store);
		m_formatFileUtil.setFQID(m_fqid);

		buildExternalFile();
        setUserWritten(user_Written);		
		
	}

	/**
	 * Records store and repository id in both helpers, then builds metadata only for a new table
	 * that has no File yet, so calling it again does not create duplicates.
	 */
	public void setExternalTable(ExternalTable table) throws MdException,
			RemoteException {
		m_newExternalTable = table;
		m_store = m_newExternalTable.getObjectStore();
		m_fqid = m_newExternalTable.getRepositoryID();

		// Set values for host related things
		m_accessMethod.setStore(m_store);
		m_accessMethod.setFQID(m_fqid);

		m_formatFileUtil.setStore(m_store);
		m_formatFileUtil.setFQID(m_fqid);

		// Build objects only for new tables
		if (isCreateNewTable()) {

			// Create the EFI file, fileref and property sets
			File file = null;

			// Order matters here. The fileref is built before the File so buildExternalFile can
			// attach it, and the user-written type gets no fileref.
			if (getExternalFile() == null) {
				if(m_iEFIType != EFI_TYPE_USERWRITTEN)
					buildExternalFileref();
					
				file = buildExternalFile();

				PropertySet propertySet = buildPropertySet(EFI_FILE_STRUCTURE);
				file.getPropertySets().add(propertySet);
				setStructurePropSet(propertySet);

				propertySet = buildPropertySet(EFI_GENERAL);
				file.getPropertySets().add(propertySet);
				setGeneralPropSet(propertySet);

				// Runs after the general property set is recorded, because the CREATEVIEW property
				// is attached to that set; new tables therefore default to generating a view.
				setCreateView(true);
			}
		}
	}

	/**
	 * Creates the SASFileRef named after the file with the fixed fileref name; a RemoteException
	 * is passed to the workspace handler and leaves the field unchanged.
	 */
	private void buildExternalFileref() {
		try {
			m_newFileRef = (SASFileRef) Workspace.getMdFactory()
					.createComplexMetadataObject(m_store, m_filename,
							"SASFileRef", m_fqid);
			m_newFileRef.setName(this.getFilename());
			m_newFileRef.setFileref(ETLFILEREF);

		} catch (RemoteException ex) {
			Workspace.handleRemoteException(ex);
		}
	}

	private SASFileRef getExternalFileref() {
		return m_newFileRef;
	}

	/**
	 * Creates a Property with its own PropertyType of the same name. It is attached either to a
	 * property set, as a top-level option, or under a parent property, as a sub-option such as PAD
	 * or MISSOVER; populateStore reads it back from the same place.
	 */
	private Property buildPropertyHandler(String propName,
			PropertySet propertyset, Property property) throws MdException,
			RemoteException {

		Property newProperty = null;

		newProperty = (Property) Workspace.getMdFactory()
				.createComplexMetadataObject(m_store, propName, "Property",
						m_fqid);
		newProperty.setName(propName);
		PropertyType l_propertyType = buildPropertyType(propName);
		newProperty.setOwningType(l_propertyType);

		if (propertyset != null) {
			newProperty.getAssociatedPropertySets().add(propertyset);
		}
		if (property != null) {
			property.getProperties().add(newProperty);
		}

		return newProperty;

	}

	/**
	 * Marks the store as already filled by another component, which makes populateStore skip its
	 * template fetch and leave its own guard unset.
	 */
	public void setPFDpopulatedStore(boolean pop) {
		m_pfdPopulatedStore = pop;
	}

	private boolean isStorePopulatedPFD() {
		return m_pfdPopulatedStore;

	}

	/**
	 * Reloads all state from metadata: it fetches the table graph, finds the owning File and
	 * fileref, servers, format-file and user-written mappings, then sets a flag and keeps a
	 * property handle for each property found in the two property sets.
	 */
	public void populateStore() throws MdException, RemoteException {

		if (m_isStorePopulated)
			return;

		m_newExternalTable = this.getExternalTable();

		// Populate the store with a single GetMetadata call driven by a
		// template, unless the store has already been populated elsewhere.

		if (!isStorePopulatedPFD()) {

			// Create template for GetMetadata call
			StringBuffer template = new StringBuffer();
			template.append("<Templates>");
			template.append("   <ExternalTable>");
			template.append("         <OwningFile/>");
			template.append("         <Columns/>");
			template.append("         <Properties/>");
			template.append("         <TargetTransformations/>");
			template.append("  </ExternalTable>");
			template.append("  <File Name=\"\">");
			template.append("     <FileRefs/>");
			template.append("     <PropertySets/>");
			template.append("     <DeployedComponents/>");
			template.append("  </File>");
			template.append("  <SASFileRef Name=\"\">");
			template.append("     <DeployedComponents Name=\"\"/>");
			template.append("     </SASFileRef>");
			template.append("     <PropertySet Name=\"\">");
			template.append("      <SetProperties/>");
			template.append("     </PropertySet>");
			template.append("  <Property Name=\"\">");
			template.append("    <Notes/>");
			template.append("    <OwningType/>");
			template.append("    <Properties/>");
			template.append("   </Property>");
			template.append("  <TextStore Name=\"\"/>");
			template.append("   <Column Name=\"\">");
			template.append("   <SourceFeatureMaps/>");
			template.append("   </Column>");
			template.append("   <DeployedComponent Name=\"\">");
			template.append("     <ServerContext Name=\"\"/>");
			template.append("     </DeployedComponent>");
			template.append("   <FeatureMap Name=\"\"/>");
			template.append("   </Templates>");

			List complex = new Vector(10);
			String templateS = template.toString();

			// Call GetMetadata with depth=13
			m_newExternalTable = (ExternalTable) Workspace
					.getMdFactory()
					.getOMIUtil()
					.getMetadataAllDepths(m_newExternalTable, null, complex,
							templateS, 13, true);
		}

		// A legacy External Table is marked as populated with no further
		// processing.
		if (isLegacyEFIObject(getExternalTable())) {
			m_isStorePopulated = true;
			return;
		}

		// Columns are captured before the File check, so they are available even when loading
		// stops with an exception.
		m_columnList = m_newExternalTable.getColumns();
        File newFile = m_newExternalTable.getOwningFile();		

		// A table without an owning file cannot be edited, so loading stops with a localized
		// MdException.
		if (newFile==null)
		{
			throw new MdException(bundle.getString("EFIDataModel.PopulateStore.MDIncomplete.txt"));
		}
		
		m_newFile = newFile;
		
		AssociationList filerefs = newFile.getFileRefs();
		
		// no fileref means a user-written EFI
		if (filerefs.size() == 0) {
			setUserWritten(true);
			populateStoreUserWritten();
			return;
		}
		// Scans mappings that target the table: a FORMATFILE map supplies the external format
		// file, and a USERWRITTENSOURCECODE map supplies the source text from its first source
		// transformation.
		AssociationList transList = m_newExternalTable.getTargetTransformations();
		if (!transList.isEmpty()) {
			for (int i = 0; i < transList.size(); i++) {
				CMetadata cmd = transList.get(i);
				if (cmd.getCMetadataType().equals("ClassifierMap")) {
					ClassifierMap cm = (ClassifierMap) transList.get(i);
					String role = cm.getTransformRole();
					if (role.equals(FORMATFILE)) {
						m_formatFileClassifierMap = cm;

						AssociationList list = cm.getSourceTransformations();
						if (!list.isEmpty()) {
							CMetadata lmd = list.get(0);
							if (lmd.getCMetadataType().equals("File")) {
								m_externalFormatFile = (File) list.get(0);
							}
						}
					} else if (role.equals(USERWRITTENSOURCECODE)) {
						m_userWrittenSourceCodeCM = cm;
						AssociationList list = m_userWrittenSourceCodeCM.getSourceTransformations();
						if(!list.isEmpty()) {
							m_userWrittenText =(Text) list.get(0);
						}
					}
				}
			}	
		}
		// Only the first fileref is used; it also provides the application server below.
		SASFileRef newFileRef = (SASFileRef) filerefs.get(0);
		m_newFileRef = newFileRef;

		m_filename = newFile.getFileName();
		// Among the fileref's components, the one whose product name is the SAS constant becomes
		// the application server; if several match, the last one wins.
		AssociationList serverList = m_newFileRef.getDeployedComponents();
		if (!serverList.isEmpty()) {

			for (int i = 0; i < serverList.size(); i++) {
				ServerComponent sc = (ServerComponent) serverList.get(i);
				if (sc.getProductName().equals(SAS)) {

					m_appServerDC = sc;

				}
			}
		}

		// Get DeployedComponents from File object
		AssociationList fileServerList = newFile.getDeployedComponents();
		if (!fileServerList.isEmpty()) {
			for (int i = 0; i < fileServerList.size(); i++) {
				ServerComponent sc = (ServerComponent) fileServerList.get(i);
				if (sc.getProductName().equals(FTPSERVER)) {
					m_ftp_server = sc;
					m_ftp_access = true;
					// Populate values for host related things
					m_accessMethod.populateFTPServer(sc, isPasswordEncoded());

				} else if (sc.getProductName().equals(HTTPSERVER)) {
					m_http_server = sc;
					m_http_access = true;
					// Populate values for host related things
					m_accessMethod.populateHTTPServer(sc, isPasswordEncoded());

				} else if (sc.getProductName().equals("HADOOP")) {
					m_hadoop_server = sc;
					m_hadoop_access = true;
					// Populate values for host related things
					m_accessMethod.populateHadoopServer(sc, isPasswordEncoded());

				}
			}
		}

		// Default access means none of FTP, HTTP or Hadoop was found; the pipe flag plays no part
		// here.
		m_default_access = !m_http_access & !m_ftp_access & !m_hadoop_access;

		// Get property sets from the file object (EFI_FILE_STRUCTURE and
		// EFI_GENERAL) and read their properties
		AssociationList ps = newFile.getPropertySets();
		// A File without property sets is reported as incomplete metadata.
		int propertySetsSize = ps.size();
		if (propertySetsSize == 0) {
			throw new MdException(bundle.getString("EFIDataModel.PopulateStore.MDIncomplete.txt"));
		} else {

			for (int i = 0; i < propertySetsSize; i++) {
				PropertySet PS = (PropertySet) ps.get(i);
				if (PS.getName().equals(EFI_FILE_STRUCTURE)) {
					setStructurePropSet(PS);
					AssociationList structProps = m_efiStructurePS
							.getSetProperties();
					int numProps = 0;
					numProps = structProps.size();
					// Within the structure set, FIXEDWIDTH and the delimiter property act as
					// parents; their options are child properties read in the nested loops.
					for (int j = 0; j < numProps; j++) {
						Property jprop = (Property) structProps.get(j);
						if (jprop.getName().equals(FIXEDWIDTH)) {
							m_fixed_width = true;
							m_fixedWidthProp = jprop;
							AssociationList fixedprops = m_fixedWidthProp
									.getProperties();
							int numfprops = fixedprops.size();
							for (int k = 0; k < numfprops; k++) {
								Property fp = (Property) fixedprops.get(k);
								String defaultValue = "";
								defaultValue = fp.getDefaultValue();
								// A child property counts as on unless its default value is false
								// in any letter case, so an empty default still means on.
								if (fp.getName().equals(TRUNCOVER)
										&& !defaultValue
												.equalsIgnoreCase("false")) {
									m_truncover = true;
									m_truncoverProp = fp;
								} else if (fp.getName().equals(PAD)
										&& !defaultValue
												.equalsIgnoreCase("false")) {
									m_pad = true;
									m_padProp = fp;
								} else if (fp.getName().equals(OVERLAP)
										&& !defaultValue.equalsIgnoreCase("false")) {
									m_overlapColumns = true;
									m_overlapProperty = fp;
								}
							}
							m_fixed_width = true;
						}
						if (jprop.getName().equals(DELIMITER)) {

							m_delimiterProp = jprop;
							m_delimited = true;
							TextStore delimiterText = null;
							AssociationList textList = m_delimiterProp
									.getNotes();
							// The delimiter text is the first note of the delimiter property; an
							// empty or missing note gives a single blank.
							if (textList.size() > 0) {
								delimiterText = (TextStore) textList.get(0);
								m_delimiterValue = delimiterText
										.getStoredText();
								if(m_delimiterValue.length()==0)
									m_delimiterValue = BLANK;
								setDelimitedValueText(delimiterText);
							} else {
								m_delimiterValue = BLANK;
							}

							AssociationList delimprops = m_delimiterProp
									.getProperties();
							int numdprops = delimprops.size();
							for (int m = 0; m < numdprops; m++) {
								Property dp = (Property) delimprops.get(m);
								String defaultValue = "";
								defaultValue = dp.getDefaultValue();

								if (dp.getName()
										.equals(CONSECUTIVEDELIMITERS)
										&& !defaultValue
												.equalsIgnoreCase("false")) {
									m_consecutiveDelimiters = true;
									m_consecProp = dp;

								} else if (dp.getName().equals(MISSOVER)
										&& !defaultValue
												.equalsIgnoreCase("false")) {
									m_missover = true;
									m_missoverProp = dp;
								} else if (dp
										.getName()
										.equals(MULTIRECORDSPERLINE)
										&& !defaultValue
												.equalsIgnoreCase("false")) {
									m_delimMultiRecPerLine = true;
									m_multiRecsProp = dp;
								} else if (dp
										.getName()
										.equals(OVERRIDEDELIMITER) && defaultValue.length()>0) {
									m_overrideDelimiter = true;
									m_overrideDelimiterVal = dp.getDefaultValue();
									m_overrideDelimiterProp = dp;
								}

							}

						}

					}

				}
				if (PS.getName().equals(EFI_GENERAL)) {
					setGeneralPropSet(PS);
					AssociationList genProps = m_efiGeneralPS.getSetProperties();
					int numProps = 0;
					numProps = genProps.size();
					// General-set properties are matched by name; most flags mean on unless the
					// default value is false, while numeric options need a non-empty default.
					for (int j = 0; j < numProps; j++) {
						Property jprop = (Property) genProps.get(j);

						String propName = jprop.getName();
						String defaultValue = jprop.getDefaultValue();

						if (propName.equals(CREATEVIEW)
								&& !defaultValue.equalsIgnoreCase("false")) {
							m_viewProperty = jprop;
							m_createView = true;

						} else if (propName.equals(STARTRECORD)
								&& defaultValue.length() > 0) {
							m_startProperty = jprop;
							String l_startRecord = defaultValue;
							// Integer.parseInt throws NumberFormatException for a non-numeric
							// default value, which stops the load.
							m_startRecord = Integer.parseInt(l_startRecord);
						} else if( READIRECTORY.equals(propName)) {
							m_isDirectoryProp = jprop;
							m_bIsDirectory = true;
						} else if (propName.equals(OBS)
								&& defaultValue.length() > 0) {
							m_numberObsProp = jprop;
							String l_numberObservations = defaultValue;
							if (l_numberObservations.length() > 0) {
								m_numberObservations = Integer
										.parseInt(l_numberObservations);
							}

						} else if (propName.equals(MISSINGVALUES_SPECIAL)) {
							m_missingSpecialProp = jprop;
							AssociationList l_missingList = jprop.getNotes();
							if (!l_missingList.isEmpty()) {
								TextStore l_missingText = (TextStore) l_missingList
										.get(0);
								m_specMissText = l_missingText;
								m_missingSpecial = l_missingText
										.getStoredText();
							}

						} else if (propName.equals(MISSINGVALUES_NUMBERS)) {
							m_missingNumericProp = jprop;
							AssociationList l_missingList = jprop.getNotes();
							if (!l_missingList.isEmpty()) {
								TextStore l_missingText = (TextStore) l_missingList
										.get(0);
								m_numMissText = l_missingText;
								m_missingNumeric = l_missingText
										.getStoredText();
								if (m_missingNumeric.length() > 0) {
									m_numericMissing = true;
									// The numeric missing string is also split into tokens, so the
									// loader can write the first token as the replacement value.
									m_missingValuesList = createMissingListFromString(m_missingNumeric);
								}
							}
						} else if (propName.equals(LRECL)
								&& defaultValue.length() > 0) {
							m_lreclProp = jprop;
							String lreclS = defaultValue;
							m_logicalRecordLength = Integer.parseInt(lreclS);
						} else if (propName.equals(INFILEENCODING)) {
							m_infileEncodingProp = jprop;
							AssociationList l_encodingList = jprop.getNotes();
							if (!l_encodingList.isEmpty()) {
								TextStore l_encodeText = (TextStore) l_encodingList
										.get(0);
								m_infileEncodingText = l_encodeText;
								m_infile_encoding_text = l_encodeText
										.getStoredText();
								if (m_infile_encoding_text.length() > 0) {
									m_infile_encoding = true;
								}
							}

						} else if (propName.equals(INFILEOPTIONS)) {
							m_infileOptionsProp = jprop;
							AssociationList l_optionsList = jprop.getNotes();
							if (!l_optionsList.isEmpty()) {
								TextStore l_optionsText = (TextStore) l_optionsList
										.get(0);
								m_infileOptionsText = l_optionsText;
								m_infile_options_text = l_optionsText
										.getStoredText();
								if (m_infile_options_text.length() > 0) {
									m_infile_options = true;
								}
							}

						} else if (propName.equals(INFILEOVERRIDE)) {
							m_infileOverrideProp = jprop;
							AssociationList l_optionsList = jprop.getNotes();
							if (!l_optionsList.isEmpty()) {
								TextStore l_optionsText = (TextStore) l_optionsList
										.get(0);
								m_infileOverrideText = l_optionsText;
								m_infile_override_text = l_optionsText
										.getStoredText();
								// The override is active when the default value is YES or any
								// casing of true, matching what setInfileOverride writes.
								m_infile_override = (defaultValue.equals(YES) || defaultValue.equalsIgnoreCase("true"));
							}
						} else if (propName.equals(CASESENSITIVECOLUMNS) && !defaultValue.equalsIgnoreCase("false")) {
							m_caseSensitiveColumnNames = true;
							m_caseSensitiveColumnNamesProperty = jprop;
						} else if (propName.equals(SPECIALCHARACTERSINCOLUMNS) && !defaultValue.equalsIgnoreCase("false")) {
							m_specialCharactersInColumnNamesProperty = jprop;
							m_specialCharactersInColumnNames = true;
						} else if (propName.equals(DOUBLEQUOTE)) {
							m_doubleQuotesEnabledProperty = jprop;
							m_doubleQuotesEnabled = true;
							m_logicalFilename = m_doubleQuotesEnabledProperty.getDefaultValue();
						} else if (propName.equals(NOQUOTE)) {
							m_noQuotesEnabledProperty = jprop;
							m_noQuotesEnabled = true;
							m_logicalFilename = m_noQuotesEnabledProperty.getDefaultValue();
						} else if (propName.equals(PREINFILE)) {
							m_preInfileProperty = jprop;
							AssociationList l_optionsList = jprop.getNotes();
							// Unlike the other text-bearing properties, these four assume at
							// least one note exists and read element 0 directly.
							TextStore l_optionsText = (TextStore) l_optionsList
									.get(0);
							m_preInfileText = l_optionsText;
							m_preInfileStatement = l_optionsText
									.getStoredText();
							m_preInfile = jprop.getDefaultValue().equals(YES);
						} else if (propName.equals(PREATTRIBINPUTSTATEMENT)) {
							m_preAttribInputProperty = jprop;
							AssociationList l_optionsList = jprop.getNotes();
							TextStore l_optionsText = (TextStore) l_optionsList
									.get(0);
							m_preAttribInputText = l_optionsText;
							m_preAttribInputStatement = l_optionsText
									.getStoredText();
							m_preAttribInput = jprop.getDefaultValue().equals(YES);
						} else if (propName.equals(ATTRIBINPUTSTATEMENT)) {
							m_attribInputProperty = jprop;
							AssociationList l_optionsList = jprop.getNotes();
							TextStore l_optionsText = (TextStore) l_optionsList
									.get(0);
							m_attribInputText = l_optionsText;
							m_attribInputStatement = l_optionsText
									.getStoredText();
							m_attribInput = jprop.getDefaultValue().equals(YES);
						} else if (propName.equals(POSTATTRIBINPUTSTATEMENT)) {
							m_postAttribInputProperty = jprop;
							AssociationList l_optionsList = jprop.getNotes();
							TextStore l_optionsText = (TextStore) l_optionsList
									.get(0);
							m_postAttribInputText = l_optionsText;
							m_postAttribInputStatement = l_optionsText
									.getStoredText();
							m_postAttribInput = jprop.getDefaultValue().equals(YES);
						}

					}
				}
			}
		}
		// When another component filled the store, the guard stays false, so every later call
		// reads the properties again.
		if(!isStorePopulatedPFD()) {
			m_isStorePopulated = true;
		}		

	}
	
	/**
	 * Handles definitions without a fileref: it finds the user-written source text and the format
	 * file among the table's mappings, without reading property sets or access servers.
	 */
	private void populateStoreUserWritten() throws MdException, RemoteException {
		
		m_newExternalTable = this.getExternalTable();
		AssociationList transList = m_newExternalTable
				.getTargetTransformations();
		if (!transList.isEmpty()) {
			for (int i = 0; i < transList.size(); i++) {
				CMetadata cmd = transList.get(i);
				if (cmd.getCMetadataType().equals("ClassifierMap")) {
					ClassifierMap cm = (ClassifierMap) transList.get(i);
					String role = cm.getTransformRole();
					if (role.equals(USERWRITTENSOURCECODE)) {
						m_userWrittenSourceCodeCM = cm;
						AssociationList list = m_userWrittenSourceCodeCM
								.getTransformationSources();
						
						// The map's SourceCode association is preferred; the first transformation
						// source is used only when it is absent.
						Text sourceCode = m_userWrittenSourceCodeCM.getSourceCode();
						if (sourceCode != null) {
							m_userWrittenText = sourceCode;
						} 
						else {
							if (!list.isEmpty()) {
								m_userWrittenText =(Text) list.get(0);
							}							
						}

						// The text's first deployed component becomes the application server used
						// to read the code.
						if (m_userWrittenText!=null) {
							List dcList = m_userWrittenText.getDeployedComponents();
							if (!dcList.isEmpty()) {
								m_appServerDC = (DeployedComponent) dcList.get(0);
							}							
						}

					} else if (role.equals(FORMATFILE)) {
						m_formatFileClassifierMap = cm;

						AssociationList list = cm.getTransformationSources();
						if (!list.isEmpty()) {
							CMetadata lmd = list.get(0);
							if (lmd.getCMetadataType().equals("File")) {
								m_externalFormatFile = (File) list.get(0);
							}
						}
					}
				}
			}	
		}		
		if(!isStorePopulatedPFD())
			m_isStorePopulated = true;		
	}

	/**
	 * Deletes each element in turn through deleteObject; a null list is ignored.
	 */
	private void deleteObjects(List objs) throws MdException, RemoteException {

		if (objs == null)
			return;
		for (int i = 0; i < objs.size(); i++) {
			Root obj = (Root) objs.get(i);
			deleteObject(obj);
		}
	}

	/**
	 * Looks up a removal template keyed by the object's type; for a TextStore the key is
	 * RemoveTemplate.TextStore.notrans.txt. With a template the delete goes through
	 * deleteMetadataObjects, otherwise a single-object delete. A null object is ignored.
	 */
	private void deleteObject(CMetadata object) throws MdException, RemoteException {
		
		if (object == null) {
			return;
		}
		
		WAdminResource metabundle = new WAdminResource(MdFactory.class);
		String sRemoveTemplate = metabundle.getRawString("RemoveTemplate." + object.getCMetadataType() + ".notrans.txt");

		if( sRemoveTemplate == null ) {
			Workspace.getMdFactory().deleteMetadataObject(object);
		}
		else {
			Workspace.getMdFactory().deleteMetadataObjects(object, sRemoveTemplate);
		}
	}
	

	public boolean isUserWritten() {
		return m_userWritten;
	}
	
	public void setUserWritten(boolean userWritten) {
		m_userWritten = userWritten;
	}

	/**
	 * Pad is switched on whichever way fixed is set, so a fixed-width layout starts with the PAD
	 * option.
	 */
	public void setFixedWidth(boolean fixed) throws MdException,RemoteException {
		
		m_fixed_width = fixed;
		setFixedWidthProperty(m_fixed_width);
		//-- default to Pad
		setFixedPad(true);
		
	}

	public void setFixedPad(boolean pad) throws MdException, RemoteException {
		m_pad = pad;
		setPadProperty(m_pad);
	}

	public boolean isFixedPad() {
		return m_pad;
	}

	public void setFixedTruncover(boolean trunc) throws MdException,
			RemoteException {
		m_truncover = trunc;
		setTruncoverProperty(m_truncover);
	}

	public boolean isFixedTruncover() {
		return m_truncover;
	}

	/**
	 * Builds or deletes the FIXEDWIDTH property in the structure set; the TRUNCOVER, PAD and
	 * OVERLAP options are attached under it.
	 */
	private void setFixedWidthProperty(boolean fixed) throws MdException,
			RemoteException {
		Property fixedWidthProp = getFixedWidthProperty();
		m_fixedWidthProp = fixedWidthProp;

		if(fixed) {
			if(fixedWidthProp == null) {
				m_fixedWidthProp = buildPropertyHandler(FIXEDWIDTH, getStructurePropSet(),null);
			}
		} else {
			if(fixedWidthProp != null) {
				deleteObject(fixedWidthProp);
				m_fixedWidthProp = null;
			}
		}
    }

	private Property getFixedWidthProperty() {
		return m_fixedWidthProp;
	}

	/**
	 * TRUNCOVER is built as a child of FIXEDWIDTH, so setFixedWidth(true) must come first for the
	 * option to be attached where populateStore looks for it.
	 */
	private Property setTruncoverProperty(boolean truncover)
			throws MdException, RemoteException {

		Property l_truncoverProp = getTruncoverProp();
		if (truncover) {
			if (l_truncoverProp == null) {
				l_truncoverProp = buildPropertyHandler(TRUNCOVER,
						null, getFixedWidthProperty());
				setTruncoverProp(l_truncoverProp);
			}

		} else {
			if (l_truncoverProp != null) {
				deleteObject(l_truncoverProp);
				setTruncoverProp(null);
			}

		}
		return l_truncoverProp;

	}

	private void setTruncoverProp(Property truncProp) {
		m_truncoverProp = truncProp;
	}

	private Property getTruncoverProp() {
		return m_truncoverProp;
	}

	/**
	 * Same as TRUNCOVER: PAD hangs under the FIXEDWIDTH property.
	 */
	private void setPadProperty(boolean pad) throws MdException,
			RemoteException {

		Property padProp = getPadProp();
		if (pad) {
			if (padProp == null) {

				padProp = buildPropertyHandler(PAD, null,
						getFixedWidthProperty());
				setPadProp(padProp);
			}

		} else {
			if (padProp != null) {
				deleteObject(padProp);
				setPadProp(null);
			}

		}

	}

	private void setPadProp(Property padProp) {
		m_padProp = padProp;
	}

	private Property getPadProp() {
		return m_padProp;
	}

	public boolean isDelimited() {
		return m_delimited;
	}
	
	public boolean isNoQuotesEnabled() {
		return m_noQuotesEnabled;
	}
	
	/**
	 * The NOQUOTE property in the general set exists while this option is on; it also stores the
	 * logical file name.
	 */
	public void setNoQuotesEnabled( boolean bool ) throws MdException, RemoteException {
		m_noQuotesEnabled = bool;
		setNoQuotesEnabledProperty( m_noQuotesEnabled );
	}
	
	private void setNoQuotesEnabledProperty(boolean bool) throws MdException, RemoteException {
		
		Property noQuotesEnabledProp = getNoQuotesEnabledProperty();
		if (bool) {
			if( noQuotesEnabledProp == null ) {
				noQuotesEnabledProp = buildPropertyHandler(NOQUOTE,getGeneralPropSet(),null);
				setNoQuotesEnabledProp(noQuotesEnabledProp);
			}
		} else {
			if( noQuotesEnabledProp != null ) {
				this.deleteObject(noQuotesEnabledProp);
				setNoQuotesEnabledProp(null);
			}
		}
	}	
	
	private void setNoQuotesEnabledProp(Property property) {
		m_noQuotesEnabledProperty = property;
	}	
	
	private Property getNoQuotesEnabledProperty()
	{
		return m_noQuotesEnabledProperty;
	}

	public boolean isFixedWidth() {
		return m_fixed_width;

	}

	/**
	 * Only the user-written value changes behaviour in this class, in setExternalTable.
	 */
	public void setEFIType( int type ) {
		m_iEFIType = type;
	}
	/**
	 * The delimited flag is set only when the property is first created. Turning delimiting off
	 * deletes the property and its text, and clears the flag.
	 */
	public void setDelimited(boolean delim) throws MdException, RemoteException {

		Property delimprop = getDelimitedProperty();
		if (delim) {
			if( delimprop == null ) {
				m_delimited = delim;
				delimprop = buildPropertyHandler(DELIMITER,
						getStructurePropSet(), null);
				setDelimitedProperty(delimprop);
			}
			// Ensures a delimiter TextStore exists; since the field starts non-null, this branch
			// runs only if a caller stored null.
			if(getDelimiterValue() == null) {
				setDelimiterValue(BLANK);
			}
		} else {
			m_delimited = false;
			if( delimprop != null ) {
				deleteObject(delimprop);
				deleteObject(getDelimitedValueText());
				setDelimitedProperty(null);
				setDelimitedValueText(null);
			}
		}

	}

	private void setDelimitedProperty(Property prop) {
		m_delimiterProp = prop;
	}

	private Property getDelimitedProperty() {
		return m_delimiterProp;
	}

	/**
	 * Updates the existing delimiter text or builds an INFILEDELIMITER note under the delimiter
	 * property, so setDelimited(true) must run before the first value is set.
	 */
	public void setDelimiterValue(String delimVal) throws MdException,
			RemoteException {

		TextStore delimText = getDelimitedValueText();
		if (delimText != null) {
			delimText.setStoredText(delimVal);
		} else {

			delimText = buildPropertyText(INFILEDELIMITER, delimVal,
					getDelimitedProperty());
			setDelimitedValueText(delimText);
		}
		m_delimiterValue = delimVal;

	}

	public String getDelimiterValue() {
		return m_delimiterValue;
	}

	private void setDelimitedValueText(TextStore text) {
		m_infileDelimiterText = text;
	}

	private TextStore getDelimitedValueText() {
		return m_infileDelimiterText;
	}

	public void setConsecDelim(boolean consec) throws MdException,
			RemoteException {
		m_consecutiveDelimiters = consec;
		setConsecProperty(consec);
	}

	public boolean isConsecDelim() {
		return m_consecutiveDelimiters;
	}

	/**
	 * CONSECUTIVEDELIMITERS is a child of the delimiter property, so delimiting must be enabled
	 * first.
	 */
	private void setConsecProperty(boolean consec) throws MdException,
			RemoteException {

		Property consecProp = getConsecutiveProperty();
		if (consec) {
			if( consecProp == null ) {
				consecProp = buildPropertyHandler(
						CONSECUTIVEDELIMITERS, null, getDelimitedProperty());
				setConsecutiveProperty(consecProp);
			}
		} else {
			if( consecProp != null ) {
				deleteObject(consecProp);
				setConsecutiveProperty(null);
			}
		}
	}

	private void setConsecutiveProperty(Property property) {
		m_consecProp = property;
	}

	private Property getConsecutiveProperty() {
		return m_consecProp;
	}

	public void setMultiPerLine(boolean multi) throws MdException,
			RemoteException {
		m_delimMultiRecPerLine = multi;
		setMultProperty(multi);
	}

	public boolean isMultiPerLine() {
		return m_delimMultiRecPerLine;
	}

	/**
	 * MULTIRECORDSPERLINE is a child of the delimiter property; when on, the input statement ends
	 * with a trailing @@.
	 */
	private void setMultProperty(boolean multi) throws MdException,
			RemoteException {

		Property multiProp = getMultiProperty();
		if (multi) {
			if( multiProp == null ) {
				multiProp = buildPropertyHandler(MULTIRECORDSPERLINE,
						null, getDelimitedProperty());
				setMultiProperty(multiProp);
			}
		} else {
			if( multiProp != null ) {
				deleteObject(multiProp);
				setMultiProperty(null);
			}
		}
	}

	private void setMultiProperty(Property property) {
		m_multiRecsProp = property;
	}

	private Property getMultiProperty() {
		return m_multiRecsProp;
	}

	public void setMissover(boolean miss) throws MdException, RemoteException {
		m_missover = miss;
		setMissProperty(miss);
	}

	public boolean isMissover() {
		return m_missover;
	}

	/**
	 * MISSOVER is a child of the delimiter property, yet getInfileStatementCG emits missover for
	 * fixed-width files as well.
	 */
	private void setMissProperty(boolean miss) throws MdException,
			RemoteException {

		Property missProp = getMissoverProperty();
		if (miss) {
			if( missProp == null ) {
				missProp = buildPropertyHandler(MISSOVER, null,
						getDelimitedProperty());
				setMissoverProperty(missProp);
			}
		} else {
			if( missProp != null ) {
				deleteObject(missProp);
				setMissoverProperty(null);
			}
		}
	}

	private void setMissoverProperty(Property property) {
		m_missoverProp = property;
	}

	private Property getMissoverProperty() {
		return m_missoverProp;
	}

	/**
	 * READDIRECTORY lives in the general set; its presence alone is what populateStore reads back.
	 */
	private void setIsDirectoryProperty(boolean isDir) throws MdException, RemoteException {
		Property isDirProp = getIsDirectoryProperty();
		if(isDir) {
			if(isDirProp == null) {
				isDirProp = buildPropertyHandler(READIRECTORY,getGeneralPropSet(),null);
				setIsDirectoryProperty(isDirProp);
			}
		} else {
			if(isDirProp != null) {
				deleteObject(isDirProp);
				setIsDirectoryProperty(null);
			}
		}
	}

	private void setIsDirectoryProperty(Property property) {
			m_isDirectoryProp = property;
	}

	private Property getIsDirectoryProperty() {
		return m_isDirectoryProp;
	}

	public boolean isDirectory() {
		return m_bIsDirectory;
	}

	/**
	 * Directory mode also adds concat to the Hadoop options.
	 */
	public void setIsDirectory(boolean isDirectory) throws MdException, RemoteException {
		m_bIsDirectory = isDirectory;
		setIsDirectoryProperty(isDirectory);
	}

	/**
	 * The CREATEVIEW property in the general set exists while views are on; getDataStep then adds
	 * a view option to the data statement.
	 */
	public void setCreateView(boolean create_view) throws MdException,
			RemoteException {
		m_createView = create_view;
		setViewProperty(create_view);
	}

	private void setViewProperty(boolean createView) throws MdException,
			RemoteException {

		Property viewProp = getViewProperty();
		if (createView) {
			if( viewProp == null ) {
				viewProp = buildPropertyHandler(CREATEVIEW,
						getGeneralPropSet(), null);
				setViewProp(viewProp);
			}
		} else {
			if( viewProp != null ) {
				deleteObject(viewProp);
				setViewProp(null);
			}
		}

	}

	private Property getViewProperty() {
		return m_viewProperty;

	}

	private void setViewProp(Property property) {
		m_viewProperty = property;
	}

	public boolean isCreateView() {
		return m_createView;

	}

	/**
	 * The field keeps the given value even when below 1, but the property is then deleted. For
	 * values of 1 or more the decimal string becomes the default value, so 3 is stored as "3".
	 */
	public void setStartRecord(int start) throws MdException, RemoteException {
		m_startRecord = start;
		if (start < 1) {
			setStartProperty(false);
		} else {
			Property prop = setStartProperty(true);
			String str = BLANK;
			str = String.valueOf(start);
			prop.setDefaultValue(str);
		}
	}

	public int getStartRecord() {
		return m_startRecord;
	}

	private Property setStartProperty(boolean start) throws MdException,
			RemoteException {
		Property startProp = getStartProperty();
		if (start) {
			if( startProp == null ) {
				startProp = buildPropertyHandler(STARTRECORD,
						getGeneralPropSet(), null);
				setStartProp(startProp);
			}
		} else {
			if( startProp != null ) {
				deleteObject(startProp);
				setStartProp(null);
			}
		}
		return startProp;
	}

	private Property getStartProperty() {
		return m_startProperty;
	}

	private void setStartProp(Property property) {
		m_startProperty = property;
	}

	/**
	 * Zero keeps an OBS property with value "0"; only a negative count deletes it, while
	 * getInfileStatementCG emits obs only for counts above zero.
	 */
	public void setNumberObservations(int numRead) throws MdException,
			RemoteException {
		m_numberObservations = numRead;
		boolean setObs = false;
		if (numRead >= 0)
			setObs = true;

		Property numObsProp = setNumberObsProperty(setObs);
		if (setObs) {

			String str = BLANK;
			str = String.valueOf(m_numberObservations);
			numObsProp.setDefaultValue(str);
		}

	}

	private Property setNumberObsProperty(boolean setObs) throws MdException,
			RemoteException {

		Property numObsProp = getNumberObservationsProperty();
		if (setObs) {
			if( numObsProp == null ) {
				numObsProp = buildPropertyHandler(OBS,
						getGeneralPropSet(), null);
				setNumberObservationsProperty(numObsProp);
			}
		} else {
			if( numObsProp != null ) {
				deleteObject(numObsProp);
				setNumberObservationsProperty(null);
			}
		}
		return numObsProp;
	}

	private void setNumberObservationsProperty(Property obsProp) {
		m_numberObsProp = obsProp;
	}

	private Property getNumberObservationsProperty() {
		return m_numberObsProp;
	}

	public int getNumberObservations() {
		return m_numberObservations;
	}

	/**
	 * A null value is treated as empty, which deletes the MISSINGVALUES_NUMBERS property together
	 * with its text.
	 */
	private void setMissingValuesNumeric (String missing_numeric) throws MdException, RemoteException {
		
		if(missing_numeric == null) 
			missing_numeric = "";
		m_missingNumeric = missing_numeric;
		if (missing_numeric.length() > 0) {
			
			Property l_prop = setMissingValuesNumericProperty(true);
			setNumericMissingText(missing_numeric, l_prop);
		} else {
			setMissingValuesNumericProperty(false);
		}
		
	}

	/**
	 * Stores both the token list and the raw string, so the loader and the infile code see the
	 * same values.
	 */
	public void setMissingValuesNumericString(String missingString)
			throws MdException, RemoteException {

		setMissingValuesNumericList(createMissingListFromString(missingString));
		setMissingValuesNumeric(missingString);
	}

	public void setMissingValuesNumericList(List missingList) {
		m_missingValuesList = missingList;
	}
	
	/**
	 * Splits on spaces; StringTokenizer skips empty tokens, so "99  -1" gives ["99", "-1"], and
	 * null or empty input gives an empty list.
	 */
	public List createMissingListFromString(String missingString) {
		ArrayList list = new ArrayList();
		String numericText = missingString;
		if(numericText == null )
			numericText = "";
		
		String delimiters = String.valueOf(MISSING_VALUE_DELIMITER);
		StringTokenizer tokenizer = new StringTokenizer(numericText,
				delimiters);
		String token;
		while (tokenizer.hasMoreTokens()) {
			token = tokenizer.nextToken();
			list.add(token);
		}

		return list;
	}
	
	/**
	 * Joins with one space between entries, so ["99", "-1"] becomes "99 -1"; an empty list gives
	 * "".
	 */
	public String createMissingStringFromList(List list) {
		String sMissingValues = "";
		for( int index = 0; index < list.size(); index++ ) {
			sMissingValues = sMissingValues + (String)list.get(index);
			if( index < (list.size()-1) ) {
				sMissingValues = sMissingValues + String.valueOf(MISSING_VALUE_DELIMITER);
			}
		}
		return sMissingValues;
	}

	private void setNumericMissingText(String textString, Property property)
			throws MdException, RemoteException {
		TextStore l_textSt = getNumericMissingTextStore();
		if (l_textSt == null) {
			setNumericMissingTextStore(textString, property);
		} else {
			l_textSt.setStoredText(textString);
		}

	}

	/**
	 * The numeric missing text is a NUMMISS note under the given property.
	 */
	private TextStore setNumericMissingTextStore(String text, Property property)
			throws MdException, RemoteException {

		m_numMissText = buildPropertyText(NUMMISS, text, property);
		return m_numMissText;
	}

	private TextStore getNumericMissingTextStore() {
		return m_numMissText;
	}

	/**
	 * Turning off deletes both the property and its text store, so no orphan note stays in the
	 * store.
	 */
	private Property setMissingValuesNumericProperty(boolean missNum)
			throws MdException, RemoteException {

		Property missNumProp = getMissingValuesNumericProperty();
		if (missNum) {
			if( missNumProp == null ) {
				missNumProp = buildPropertyHandler(
						MISSINGVALUES_NUMBERS, getGeneralPropSet(), null);
				setMissingValuesNumericProperty(missNumProp);
			}
		} else {
			if( missNumProp != null ) {
				deleteObject(missNumProp);
				setMissingValuesNumericProperty(null);
			}
			if( m_numMissText != null ) {
				deleteObject(m_numMissText);
				m_numMissText = null;
			}
		}
		return missNumProp;
	}

	private void setMissingValuesNumericProperty(Property mnumProp) {
		m_missingNumericProp = mnumProp;
	}

	private Property getMissingValuesNumericProperty() {
		return m_missingNumericProp;

	}

	public String getMissingValuesNumeric() {

		return m_missingNumeric;
	}

	/**
	 * Writes the first missing token only, so for "99 -1" the loader substitutes 99; no tokens
	 * gives "".
	 */
	private String getMissingValuesNumericForOutput() {

		if (getMissingValuesNumericList() != null) {
			if (!getMissingValuesNumericList().isEmpty()) {
				return (String) getMissingValuesNumericList().get(0);
			}
			return "";
		}
		return "";
	}

	/**
	 * Returns a new empty list when unset, so callers can iterate without a null check.
	 */
	public List getMissingValuesNumericList() {
		if (m_missingValuesList == null) {
			return new ArrayList();
		}
		return m_missingValuesList;
	}

	private void setSpecialMissingText(String textString, Property property)
			throws MdException, RemoteException {
		TextStore textSt = getSpecialMissingTextStore();
		if (textSt == null) {
			setSpecialMissingTextStore(textString, property);
		} else {
			textSt.setStoredText(textString);
		}

	}

	private void setSpecialMissingTextStore(String text, Property property)
			throws MdException, RemoteException {
		m_specMissText = buildPropertyText(SPECMISS, text, property);
	}

	private TextStore getSpecialMissingTextStore() {
		return m_specMissText;
	}

	/**
	 * A null value becomes a single blank, which has length 1 and therefore still creates the
	 * MISSINGVALUES_SPECIAL property; only an empty string removes it.
	 */
	public void setMissingValuesSpecial(String missing_special)
			throws MdException, RemoteException {

		if (missing_special == null)
			missing_special = BLANK;
		m_missingSpecial = missing_special;
		if (missing_special.length() > 0) {

			Property prop = setMissingValuesSpecialProperty(true);
			setSpecialMissingText(m_missingSpecial, prop);
		} else {
			setMissingValuesSpecialProperty(false);
		}
	}

	/**
	 * As with numeric values, turning off removes the property and its SPECMISS text store.
	 */
	private Property setMissingValuesSpecialProperty(boolean specialNum)
			throws MdException, RemoteException {

		Property missSpecialProp = getMissingValuesSpecialProperty();
		TextStore missSpecialText = getSpecialMissingTextStore();
		if (specialNum) {
			if( missSpecialProp == null ) {
				missSpecialProp = buildPropertyHandler(
						MISSINGVALUES_SPECIAL, getGeneralPropSet(), null);
				setMissingValuesSpecialProperty(missSpecialProp);
			}
		} else {
			if( missSpecialProp != null ) {
				deleteObject(missSpecialProp);
				setMissingValuesSpecialProperty(null);
			}
			if( missSpecialText != null ) {
				deleteObject(missSpecialText);
				m_specMissText = null;
			}

		}
		return missSpecialProp;

	}

	private void setMissingValuesSpecialProperty(Property mspecProp) {
		m_missingSpecialProp = mspecProp;
	}

	private Property getMissingValuesSpecialProperty() {
		return m_missingSpecialProp;
	}

	public String getMissingValuesSpecial() {
		return m_missingSpecial;
	}

	/**
	 * Each property gets its own type named after it; on a RemoteException the handler is called
	 * and null is returned.
	 */
	private PropertyType buildPropertyType(String propTypeName) {

		PropertyType l_newPropertyType = null;

		try {
			l_newPropertyType = (PropertyType) Workspace.getMdFactory()
					.createComplexMetadataObject(m_store, propTypeName,
							"PropertyType", m_fqid);
			l_newPropertyType.setName(propTypeName);
			l_newPropertyType.setSQLType(1);
		} catch (RemoteException ex) {
			Workspace.handleRemoteException(ex);
		}
		return l_newPropertyType;
	}

	/**
	 * The set's role is its name, which is how populateStore tells the two sets apart.
	 */
	private PropertySet buildPropertySet(String propSetName) {

		PropertySet l_newPropertySet = null;

		try {
			l_newPropertySet = (PropertySet) Workspace.getMdFactory()
					.createComplexMetadataObject(m_store, propSetName,
							"PropertySet", m_fqid);
			l_newPropertySet.setName(propSetName);
			l_newPropertySet.setSetRole(propSetName);

		} catch (RemoteException ex) {
			Workspace.handleRemoteException(ex);
		}
		return l_newPropertySet;
	}

	/**
	 * The text becomes a note of the given property, which must be non-null; populateStore reads
	 * each note back as element 0 of the property's notes.
	 */
	private TextStore buildPropertyText(String textName, String inputText,
			Property property) throws MdException, RemoteException {

		m_newTextStore = (TextStore) Workspace.getMdFactory()
				.createComplexMetadataObject(m_store, textName, "TextStore",
						m_fqid);
		m_newTextStore.setName(textName);
		m_newTextStore.setStoredText(inputText);
		AssociationList txtTokens = property.getNotes();
		txtTokens.add(m_newTextStore);
		return m_newTextStore;
	}

	/**
	 * Override text replaces the generated infile statement verbatim when the override is active.
	 */
	public String getInfileStatement() {
		if( isInfileOverriden()) {
				return getInfileOverrideText();
		}
		else {
			return getInfileStatementCG();
		}
	}
	
	public String getFTPOptions() {
		if(m_accessMethod==null) return "";
			
		return m_accessMethod.getFTPOptions();
	}

	public String getFTPOptions(boolean includeEngine) {
		if(m_accessMethod==null) return "";
			
		return m_accessMethod.getFTPOptions(includeEngine);
	}

	/**
	 * Directory mode appends concat to the options, including the case where no helper is present.
	 */
	public String getHadoopOptions(boolean includeEngine, String fileref) {
		if(m_accessMethod==null) return isDirectory()?" concat":"";

		String opts = m_accessMethod.getHadoopOptions(includeEngine, fileref);
		if (isDirectory()) {
			opts += " concat";
		}
		return opts;
	}
	
	public String getHttpFilePath(String filename) {
		if(m_accessMethod==null) return "";
			
		return m_accessMethod.getHttpFilePath(filename);
	}	
	
	public String getHttpOptions(String filename) {
		if(m_accessMethod==null) return "";
			
		return m_accessMethod.getHttpServerOptions(filename);
	}	
	
	
	public String getHttpOptions() {
		if(m_accessMethod==null) return "";
			
		return m_accessMethod.getHttpOptions();
	}

	/**
	 * Builds an infile statement with one option per line. For example, a delimited file data.csv
	 * with start record 2 and 100 observations yields infile 'data.csv' then delimiter = ',', dsd,
	 * firstobs = 2 and obs = 101, ending with a semicolon.
	 */
	private String getInfileStatementCG() {

		String indent = "       ";
		StringBuffer infileString = new StringBuffer();

		String quoteValue = "'";
		boolean quoteDouble = isDoubleQuotesEnabled();
		// Double quotes replace the default single quotes only when that option is on; HTTP access
		// bypasses file-name quoting entirely.
		if(quoteDouble) quoteValue = "\"";
			
		if (isHttpAccessMethod()) {
			infileString.append("infile ").append(getHttpOptions(getFilename()));
		}
		else {
			StringBuffer filename = new StringBuffer();
			if (!isNoQuotesEnabled()) {
				filename.append(quoteValue).append(getFilename()).append(quoteValue);
			} else {
				filename.append(getFilename());	
			}
			
			if (isFtpAccessMethod()) {
				infileString.append("infile ").append(filename.toString())
						.append(getFTPOptions());
			} else if (isHadoopAccessMethod()) {
				infileString.append("infile ").append(filename.toString())
						.append(getHadoopOptions(true, "_temp"));
			} else {
				infileString.append("infile ").append(filename.toString());
			}
		}

		if (getLogicalRecordLength() > 0) {
			infileString.append("\n").append(indent).append(
					"lrecl = ").append(getLogicalRecordLength());
		}

		if (isDelimited()) {
			if(isDelimiterOverridden()) {
				// An override delimiter is written without added quotes, so it must carry its own,
				// while the normal value is wrapped in single quotes.
				infileString.append("\n").append(indent).append(
				"delimiter = ").append(getOverrideDelimiter());
			}
			else {
				infileString.append("\n").append(indent).append(
				"delimiter = '").append(getDelimiterValue()).append("'");
			}
			// dsd is emitted only when consecutive delimiters are not being treated as one.
			if (!isConsecDelim()) {
				infileString.append("\n").append(indent).append("dsd");
			}
		} else {
			if (isFixedPad()) {
				infileString.append("\n").append(indent).append("pad");
			}
			if (isFixedTruncover()) {
				infileString.append("\n").append(indent).append("truncover");
			}
		}

		if (this.getStartRecord() > 0) {
			infileString.append("\n").append(indent).append(
					"firstobs = " + getStartRecord());
		}

		if (getNumberObservations() > 0) {
			// obs is an absolute line number, so the count is offset by the start record: starting
			// at 2 and reading 100 gives obs = 101.
			int numobs = getNumberObservations() + getStartRecord() - 1;
			infileString.append("\n").append(indent).append("obs = " + numobs);
		}

		if (m_missover) {
			infileString.append("\n").append(indent).append("missover");
		}
		if (isInfileEncoding()) {
			infileString.append("\n").append(indent).append("encoding = ")
					.append(getInfileEncodingTextQuoted());

		}

		if (hasInfileOptions()) {
			infileString.append("\n").append(indent).append(
					this.getInfileOptionsText());
		}
		
		infileString.append(";");

		return infileString.toString();
	}

	/**
	 * Either option means column names are written as quoted name literals with an n suffix.
	 */
	private boolean isQuotingNeeded() {
		return isCaseSensitiveColumnNamesEnabled() || isSpecialCharactersInColumnNamesEnabled();
	}
	
	/**
	 * Produces a Missing statement listing the special characters, or an empty string when none
	 * are set.
	 */
	public String getSpecialMissingStatement() {
		String missingString = "";
		if (this.getMissingValuesSpecial().length() > 0) {
			missingString = "Missing " + getMissingValuesSpecial() + ";\n";
		}
		return missingString;
	}

	/**
	 * For each numeric column, builds an if/else-if chain that sets the column to missing for each
	 * missing token. For AGE with tokens 99 and -1 it emits if AGE = 99 then AGE = .; followed by
	 * else if AGE = -1 then AGE = .;.
	 */
	public String getSpecialNumericStatements() throws MdException,
			RemoteException {

		StringBuffer missingString = new StringBuffer();
		List columnList = getColumns();

		if (columnList.isEmpty()) {
			return missingString.toString();
		}
		List missingList = getMissingValuesNumericList();
		if (!missingList.isEmpty()) {
			for (int i = 0; i < columnList.size(); i++) {
				Column column = (Column) columnList.get(i);

				if (column.getSASColumnType().equals("N")) {
					String columnName = "";
					if ( !isQuotingNeeded() ) {
						columnName = column.getSASColumnName();
					} else {
						columnName = getQuotedColumnName(column) + "n ";
					}
					for (int j = 0; j < missingList.size(); j++) {
						String missingValue = (String) missingList.get(j);
						if (j > 0) {
							missingString.append("else if " + columnName
									+ " = " + missingValue + " then \n");
						} else {
							missingString.append("if " + columnName + " = "
									+ missingValue + " then \n");
						}
						missingString.append("   " + columnName + " = .;\n");
					}
				}
			}
		}
		return missingString.toString();
	}

	public List getColumns() {
		return m_columnList;

	}

	public void setColumns(List columnList) {
		m_columnList = columnList;

	}

	public ExternalTable copyExternalTable(ExternalTable table) {

		return null;
	}

	public DeployedComponent getAppServerDC() {
		return m_appServerDC;
	}

	/**
	 * Emits an attrib statement per column, then an input statement: a column list for delimited
	 * files, or explicit positions for fixed-width files.
	 */
	public String getInputStatement() throws MdException, RemoteException {

		SASCodeGeneration cg = new SASCodeGeneration();
		int numColumns = m_columnList.size();
		ArrayList list = new ArrayList();

		boolean needInformats = true;
		
		if( isFixedWidth() ) {
			// Fixed-width input reads by position, so informats are left out of the attrib
			// statements.
			needInformats = false;
		}

		for (int i = 0; i < numColumns; i++) {
			cg.genAttrib((Column) m_columnList.get(i), true, false,
					false, true, needInformats, isQuotingNeeded());
			Column column = (Column) m_columnList.get(i);

			list.add(column);
		}

		int listSize = 0;
		listSize = list.size();
		if (listSize > 0) {
			cg.addSourceCode("\n").addSourceCode("input ");
		}

		if (isDelimited()) {

			String colStatement = cg.makeColumnList(list, "      ", isQuotingNeeded());
			cg.addSourceCode(colStatement);
			// Multiple records per line end the list with @@ so reading continues on the same
			// line.
			if (!isMultiPerLine())
				cg.addSourceCode("; \n");
			else
				cg.addSourceCode("\n@@\n; \n");
		} else {
			// Position handling per column: with an informat it emits @ start name informat; with
			// an end position it emits a range such as NAME $ 1-10 for a character column;
			// otherwise just @ start name.
			int iStartValue = 0;
			int iEndValue = 0;
			String startValue = "";
			String endValue = "";
			String informat = "";
			for (int j = 0; j < listSize; j++) {

				Column column = (Column) list.get(j);
				String columnName = "";
				if ( !isQuotingNeeded() ) {
					columnName = column.getSASColumnName();
				} else {
					columnName = getQuotedColumnName(column) + "n ";
				}
				iStartValue = column.getBeginPosition();
				iEndValue = column.getEndPosition();
				startValue = String.valueOf(iStartValue);
				endValue = String.valueOf(iEndValue);
				informat = column.getSASInformat();
				if (informat.length() > 0) {
					cg.addSourceCode("@ " + startValue + " ");
					cg.addSourceCode(columnName).addSourceCode(" ");
					cg.addSourceCode(" " + informat);
				} else {
					if (iEndValue > 0) {
						cg.addSourceCode(columnName).addSourceCode(" ");
						if (!column.getSASColumnType().equals("N"))
							cg.addSourceCode("$ ");

						cg.addSourceCode(startValue + "-" + endValue);
					} else {
						cg.addSourceCode("@ " + startValue + " ");
						cg.addSourceCode(columnName).addSourceCode(" ");
						if (!column.getSASColumnType().equals("N"))
							cg.addSourceCode("$ ");

					}

				}
				// The last column closes the input statement; earlier columns continue on an
				// indented line.
				if (j + 1 == listSize) {
					cg.addSourceCode("; \n");
				} else {
					cg.addSourceCode("\n       ");
				}
			}

		}

		return cg.getSource();
	}

	/**
	 * Builds the read step in this order: options for special names, Missing statement, Hadoop
	 * configuration, data statement, pre-infile code, infile, pre-input code, attrib/input,
	 * numeric missing recodes, post-input code, run. An empty table name defaults to
	 * work.etls_EFITable.
	 */
	public StringBuffer getDataStep(String tableName) throws MdException,
			RemoteException {

		// First see if there is a value for tableName
		if (tableName.length() == 0)
			tableName = "work.etls_EFITable";

		// Second, see if this is a User-Written EFI...
		SASCodeGeneration cg = new SASCodeGeneration();
		if (isUserWritten()) {

			StringBuffer userCode = new StringBuffer();

			// User-written code receives the target table through the _OUTPUT macro variable, and
			// nothing else is generated.
			userCode.append("%let _OUTPUT = %nrquote(").append(tableName)
					.append("); \n\n");
			String userWrittenCode = getUserWrittenCode();
			if (userWrittenCode != null) {
				userCode.append(userWrittenCode).append("\n");
			}

			return userCode;

		}
		
		// If special characters in column names are enabled then add the options statement
		if (isSpecialCharactersInColumnNamesEnabled()) {
			cg.addSourceCode("options VALIDVARNAME=ANY VALIDMEMNAME=EXTEND;\n");
		}

		// Add missing value statement
		if (this.getSpecialMissingStatement().length() > 0) {
			cg.addSourceCode(this.getSpecialMissingStatement());
		}

		// Add hadoop configuration statement
		if (isHadoopAccessMethod()) {
			cg.addSourceCode(m_accessMethod.getHadoopConfiguration(getHadoopServer(),"_temp")).addSourceCode("\n\n");
		}

		// Add code for data step
		cg.addSourceCode("data " + tableName);
		if (isCreateView()) {
			// A view uses the same name as the table in the data statement.
			cg.addSourceCode("/ view = " + tableName);
		}
		cg.addSourceCode("; \n\n").indent();
		
		// Add Pre Infile Statement if it is overridden.
		if( isPreInfileStatementOverridden() ) {
			cg.addSourceCode(this.getPreInfileStatementText());
			cg.addSourceCode("\n\n");
		}
		
		// Add code for infile statement
		cg.addSourceCode(this.getInfileStatement());
		cg.addSourceCode("\n\n");
	
		// Add Pre Attrib/Input Statement if it is overridden.
		if( isPreAttribInputStatementOverridden() ) {
			cg.addSourceCode(this.getpreAttribInputStatementText());
			cg.addSourceCode("\n\n");
		}		
		
		// Add code for attrib and input statement
		if(isAttribInputStatementOverridden()) {
			cg.addSourceCode(this.getAttribInputStatementText());
			cg.addSourceCode("\n\n");
		}
		else {
			cg.addSourceCode(this.getInputStatement());
		}
		
		// Add code for missing value statement
		if (this.getMissingValuesNumeric().length() > 0) {
			cg.addSourceCode(this.getSpecialNumericStatements());
		}

		if( isPostAttribInputStatementOverridden() ) {
			cg.addSourceCode(this.getPostAttribInputStatementText());
			cg.addSourceCode("\n\n");
		}
		
		cg.addSourceCode("\n").unIndent().addSourceCode("run; \n\n");

		// Return the code string buffer
		StringBuffer l_buffer = cg.getSourceBuffer();
		cg.clearSourceBuffer();
		return l_buffer;
	}

	/**
	 * m_numericMissing is set only by populateStore, so values set through
	 * setMissingValuesNumericString do not change this result.
	 */
	private boolean isNumericMissing() {
		if (getMissingValuesNumeric() == null)
			return false;
		return m_numericMissing;
	}

	public void setFileOptions(String fileOptions) {
		
		m_fileOptions = fileOptions;
	}

	public String getFileOptions() {
		return m_fileOptions;
	}

	/**
	 * Builds a _null_ step that writes the most recent table to the file: optional missing
	 * replacement, attrib statements, file statement, header line and put statements. User-written
	 * definitions return their code unchanged.
	 */
	public StringBuffer getLoaderDataStep() throws MdException, RemoteException {

		// See if this is a User-Written EFI...

		if (this.isUserWritten()) {

			String userCode = getUserWrittenCode();
			if(userCode == null ) {
				return new StringBuffer("");
			} 
			else {
				return new StringBuffer( userCode );
			}
		}

		String quoteValue = "'";
		boolean quoteDouble = isDoubleQuotesEnabled();
		if(quoteDouble) quoteValue = "\"";

		StringBuffer fname = new StringBuffer();
		if (!isNoQuotesEnabled()) {		
			fname.append(quoteValue).append(getFilename()).append(quoteValue);
		} else {
			fname.append(getFilename());
		}
		String filename = fname.toString();	
		
		List list = new ArrayList();
		SASCodeGeneration cg = new SASCodeGeneration();

		// Following is for loader

		cg.addSourceCode("data _null_; \n");
		cg.indent();

		// Set values of missing variable
		if (isNumericMissing() && getMissingValuesNumericForOutput().length() > 0) {

			// Declares and fills the replacement variable that the put statements write in place
			// of a missing numeric value.
			cg.addSourceCode("length missval 8.;\n");
			cg.addSourceCode("missval=" + getMissingValuesNumericForOutput() + ";\n");

		}

		
		// &syslast resolves to the most recently created data set, which is the input to the
		// writer step.
		cg.addSourceCode("set &syslast;\n\n");
		for (int i = 0; i < m_columnList.size(); i++) {
			cg.genAttrib((Column) m_columnList.get(i), true, false, false, true, isQuotingNeeded());
			Column column = (Column) m_columnList.get(i);

			
			list.add(column);
		}

		// The quote variable is defined only for non-consecutive delimiters, which are the put
		// branches that wrap each value in quotes.
		if (!isConsecDelim())
			cg.addSourceCode("quote='\"';\n");

		// If there is no access method, then assume default method and server
		if (this.isDefaultAccessMethod()) {
			cg.addSourceCode("file " + filename + " " + getFileOptions() + " ");
		}
		// If FTP access method
		else if (isFtpAccessMethod()) {
			cg.addSourceCode("file " + filename + " " + getFTPOptions() + " " + getFileOptions());
			// Any other access method is not supported for output
		} else {
			// Only default and FTP access can write files; HTTP, Hadoop and pipe access raise a
			// localized MdException.
			throw new MdException(
					bundle.getString("EFIDataModel.FileWriter.URLAccessMethodUnsupported.txt"));
		}
		if (isDelimited()) {
			if(isDelimiterOverridden()) {
				cg.addSourceCode(" dlm=" + getOverrideDelimiter());
			}
			else {
				cg.addSourceCode(" dlm='" + getDelimiterValue() + "'");
			}
		}
		cg.addSourceCode(";\n\n");
		if (!list.isEmpty()) {

			// Build header line

			buildHeaderLine(list, cg, false);

			if (isDelimited()) {
				if (isNumericMissing()) {
					buildDelimitedPutStatementsWithNumericMissing(list, cg);
				} else {
					buildDelimitedPutStatements(list, cg);
				}
			} else {

				if (isNumericMissing()) {
					buildFixedWidthPutStatementsWithNumericMissing(list, cg);
				} else {
					buildFixedWidthPutStatements(list, cg);
				}
			}
			// Undoes the indentation added by the header and put builders before closing the step.
			cg.unIndent(2);

			cg.addSourceCode("\n").unIndent().addSourceCode("run; \n\n");
		}

		// Return the code string buffer
		StringBuffer l_buffer = cg.getSourceBuffer();
		cg.clearSourceBuffer();
		return l_buffer;

	}

	/**
	 * Writes one put statement listing every column. With consecutive delimiters the names are
	 * bare; otherwise each becomes quote +(-1) NAME +(-1) quote, where +(-1) moves the pointer
	 * back one column so no blank sits between quote and value.
	 */
	public void buildDelimitedPutStatements(List columnlist,
			SASCodeGeneration cgen) throws MdException, RemoteException {
		cgen.setIndent(0);
		cgen.indent();

		if (this.isConsecDelim()) {
			cgen.addSourceCode("put \n");
			cgen.indent();
			for (int j = 0; j < columnlist.size(); j++) {

				Column column = (Column) columnlist.get(j);
				String columnName = "";
				if ( !isQuotingNeeded() ) {
					columnName = column.getSASColumnName();
				} else {
					columnName = getQuotedColumnName(column) + "n ";
				}
				cgen.addSourceCode(columnName);
				cgen.addSourceCode("\n");

			}

			cgen.addSourceCode(";\n");
			cgen.unIndent();
		} else {
			cgen.addSourceCode("put \n");
			cgen.indent();
			for (int j = 0; j < columnlist.size(); j++) {

				Column column = (Column) columnlist.get(j);
				String columnName = "";
				if ( !isQuotingNeeded() ) {
					columnName = column.getSASColumnName();
				} else {
					columnName = getQuotedColumnName(column) + "n ";
				}
				cgen.addSourceCode("quote +(-1) ");
				cgen.addSourceCode(columnName);
				cgen.addSourceCode(" +(-1) quote\n");

			}

			cgen.addSourceCode(";\n");
			cgen.unIndent();

		}
		cgen.unIndent();
	}

	// Builds fixed width Put statements from list of columns

	public void buildFixedWidthPutStatements(List columnlist,
			SASCodeGeneration cgen) throws MdException, RemoteException {

		cgen.setIndent(0);
		cgen.indent();
		// A null list falls back to the model's own columns.
		if (columnlist == null) {
			columnlist = this.getColumns();
		}
		for (int j = 0; j < columnlist.size(); j++) {

			if (j == 0) {
				cgen.addSourceCode("put \n");
			}
			cgen.indent();
			Column column = (Column) columnlist.get(j);

			String columnName = "";
			if ( !isQuotingNeeded() ) {
				columnName = column.getSASColumnName();
			} else {
				columnName = getQuotedColumnName(column) + "n ";
			}
         
			// Each column is written at its begin position with its format, for example @ 11
			// AMOUNT 8.2.
			cgen.addSourceCode(" @ " + column.getBeginPosition());
			cgen.addSourceCode(" " + columnName);
			cgen.addSourceCode(" " + column.getSASFormat() + " \n");
			cgen.unIndent();

		}

		// put code to represent output variable.
		cgen.addSourceCode(";\n");

	}

	/**
	 * Output Statements for Fixed Width EFI with numeric columns with missing
	 * value.
	 */

	public void buildFixedWidthPutStatementsWithNumericMissing(
			List columnlist, SASCodeGeneration cgen) throws MdException,
			RemoteException {
		// Emits one put statement per column, ending each with @ to hold the line except the last,
		// so every column lands on the same output record.
		cgen.setIndent(0);
		cgen.unIndent();

		int numberColumns = columnlist.size();
		for (int j = 0; j < numberColumns; j++) {

			Column column = (Column) columnlist.get(j);

			String columnName = "";
			if ( !isQuotingNeeded() ) {
				columnName = column.getSASColumnName();
			} else {
				columnName = getQuotedColumnName(column) + "n ";
			}
			// Numeric columns check for missing and write the replacement variable at the same
			// position; character columns are written directly.
			if (column.getSASColumnType().equals("N")) {
				cgen.addSourceCode("   if (" + columnName + "=.) then\n");
				cgen.addSourceCode("      put @ " + column.getBeginPosition()
						+ " ");
				cgen.addSourceCode(EFIDataModel.MISSING_VALUE_VARIABLE);
				if (j < (numberColumns - 1)) {
					cgen.addSourceCode(" @;\n");
				} else {
					cgen.addSourceCode(" ;\n");
				}
				cgen.addSourceCode("   else\n");
				cgen.addSourceCode("      put @ " + column.getBeginPosition()
						+ " ");
				cgen.addSourceCode(columnName + " ");
				cgen.addSourceCode(column.getSASFormat());
				if (j < (numberColumns - 1)) {
					cgen.addSourceCode(" @;\n");
				} else {
					cgen.addSourceCode(" ;\n");
				}
			} else {
				cgen.addSourceCode("   put @ " + column.getBeginPosition());
				cgen.addSourceCode(" " + columnName);
				cgen.addSourceCode(" " + column.getSASFormat());

				if (j < (numberColumns - 1)) {
					cgen.addSourceCode(" @;\n");
				} else {
					cgen.addSourceCode(" ;\n");
				}

			}

		}

	}

	/**
	 * Output Statements for Delimited EFI with numeric columns with missing
	 * value.
	 */

	public void buildDelimitedPutStatementsWithNumericMissing(List columnlist,
			SASCodeGeneration cgen) throws MdException, RemoteException {
		// Delimited version of the missing-aware writer: each column gets its own put, held with @
		// except the last, and quoting follows the consecutive-delimiter setting.
		cgen.setIndent(0);
		cgen.unIndent();

		int numberColumns = columnlist.size();

		if (this.isConsecDelim()) {
			for (int j = 0; j < numberColumns; j++) {

				Column column = (Column) columnlist.get(j);

				String columnName = "";
				if ( !isQuotingNeeded() ) {
					columnName = column.getSASColumnName();
				} else {
					columnName = getQuotedColumnName(column) + "n ";
				}
				if (column.getSASColumnType().equals("N")) {
					cgen.addSourceCode("   if (" + columnName + "=.) then\n");
					cgen.addSourceCode("      put missval");
					if (j < (numberColumns - 1)) {
						cgen.addSourceCode(" @;\n");
					} else {
						cgen.addSourceCode(" ;\n");
					}
					cgen.addSourceCode("   else\n");
					cgen.addSourceCode("      put " + columnName);
					if (j < (numberColumns - 1)) {
						cgen.addSourceCode(" @;\n");
					} else {
						cgen.addSourceCode(" ;\n");
					}
				} else {
					cgen.addSourceCode("   put " + columnName);
					if (j < (numberColumns - 1)) {
						cgen.addSourceCode(" @;\n");
					} else {
						cgen.addSourceCode(" ;\n");
					}
				}
			}
		} else {
			for (int j = 0; j < columnlist.size(); j++) {

				Column column = (Column) columnlist.get(j);

				String columnName = "";
				if ( !isQuotingNeeded() ) {
					columnName = column.getSASColumnName();
				} else {
					columnName = getQuotedColumnName(column) + "n ";
				}
				if (column.getSASColumnType().equals("N")) {
					cgen.addSourceCode("   if (");
					cgen.addSourceCode(columnName + "=.) then\n");
					cgen.addSourceCode("      put quote +(-1) ");
					cgen.addSourceCode("missval");
					cgen.addSourceCode(" +(-1) quote ");
					if (j < (numberColumns - 1)) {
						cgen.addSourceCode(" @;\n");
					} else {
						cgen.addSourceCode(" ;\n");
					}
					cgen.addSourceCode("   else\n");
					cgen.addSourceCode("      put quote +(-1) ");
					cgen.addSourceCode(columnName);
					cgen.addSourceCode(" +(-1) quote ");
					if (j < (numberColumns - 1)) {
						cgen.addSourceCode(" @;\n");
					} else {
						cgen.addSourceCode(" ;\n");
					}

				} else {
					cgen.addSourceCode("   put quote  +(-1) " + columnName);
					cgen.addSourceCode(" +(-1) quote ");
					if (j < (numberColumns - 1)) {
						cgen.addSourceCode(" @;\n");
					} else {
						cgen.addSourceCode(" ;\n");
					}
				}

			}

		}

	}

	public void setOutputHeaderLine(boolean headerLine) {
		m_headerLineOutputFile = headerLine;

	}

	public boolean isOutputHeaderLine() {
		return m_headerLineOutputFile;
	}

	/**
	 * Writes a header only when the start record is above 1, meaning the reader skips lines, or
	 * when override is true, and it records that a header was produced. RemoteException is passed
	 * to the workspace handler.
	 */
	public void buildHeaderLine(List columnlist, SASCodeGeneration cgen,
			boolean override) {

		try {

			cgen.setIndent(0);
			if (this.getStartRecord() > 1 || override) {

				setOutputHeaderLine(true);
				StringBuffer headerLine = new StringBuffer();
				Column column = null;

				String lquote = "\"";

				int clistSize = columnlist.size();
				if (isDelimited()) {
					String delimiter = this.getDelimiterValue();
					headerLine.append(lquote);
					for (int i = 0; i < clistSize; i++) {

						column = (Column) columnlist.get(i);
						if (i < clistSize - 1) {
							// Delimited headers are one quoted string of names joined by the
							// delimiter; columns A, B and C with a comma give "A,B,C".
							headerLine
									.append(column.getSASColumnName() + delimiter);
						} else {
							headerLine.append(column.getSASColumnName());
						}

					}
					headerLine.append(lquote);
					cgen.addSourceCode("if ( _n_ = 1 ) then \n");
					cgen.indent();
					cgen.addSourceCode("do;\n");
					cgen.indent();
					cgen.addSourceCode("put \n");
					cgen.indent();
					cgen.addSourceCode(headerLine.toString() + ";\n");
					cgen.unIndent(100);
					cgen.addSourceCode("end;\n");
					cgen.unIndent();

				} else {
					ArrayList columnNamesList = new ArrayList();
					for (int j = 0; j < columnlist.size(); j++) {
						Column col = (Column) columnlist.get(j);
						columnNamesList.add(col.getSASColumnName());
					}
					// Positions come from the model's columns and are matched to names by index,
					// so the list passed in must have the same order and length as getColumns.
					ArrayList columnPositionsList = new ArrayList();
					List columnPlist = this.getColumns();
					for (int k = 0; k < columnPlist.size(); k++) {
						Column col = (Column) columnPlist.get(k);
						String position = String.valueOf(col
								.getBeginPosition());
						columnPositionsList.add(position);
					}

					cgen.addSourceCode("if ( _n_ = 1 ) then \n");
					cgen.indent();
					cgen.addSourceCode("do;\n");
					cgen.indent();
					cgen.addSourceCode("put \n");
					cgen.indent();
					for (int m = 0; m < columnNamesList.size(); m++) {
						Column columnP = (Column) columnPlist.get(m);
						cgen.addSourceCode(" @ " + columnP.getBeginPosition());
						cgen.addSourceCode(" '"
								+ (String) columnNamesList.get(m));
						cgen.addSourceCode("' \n");

					}
					cgen.addSourceCode(headerLine.toString() + ";\n");
					cgen.unIndent();
					cgen.addSourceCode("end;\n");
					cgen.unIndent();
					cgen.unIndent();

				}
				cgen.unIndent();

			}

		} catch (RemoteException ex) {
			Workspace.handleRemoteException(ex);
		}
	}

	/**
	 * A positive value is stored as the LRECL property's default value; zero or less deletes the
	 * property, and the infile statement then has no lrecl option.
	 */
	public void setLogicalRecordLength(int lrecl) throws MdException,
			RemoteException {
		m_logicalRecordLength = lrecl;
		if (lrecl > 0) {
			Property prop = setLreclProperty(true);
			String stringValue = String.valueOf(m_logicalRecordLength);
			prop.setDefaultValue(stringValue);

		} else {
			setLreclProperty(false);
		}

	}

	public int getLogicalRecordLength() {
		return m_logicalRecordLength;
	}

	private Property setLreclProperty(boolean lreclB) throws MdException,
			RemoteException {
		Property lreclProp = getLreclProperty();
		if (lreclB) {
			if( lreclProp == null ) {
				lreclProp = buildPropertyHandler(LRECL,
						getGeneralPropSet(), null);
				setLreclProperty(lreclProp);
			}
		} else {
			if( lreclProp != null ) {
				deleteObject(lreclProp);
				setLreclProperty(null);
			}
		}
		return lreclProp;

	}

	private void setLreclProperty(Property mlreclProp) {
		m_lreclProp = mlreclProp;
	}

	private Property getLreclProperty() {
		return m_lreclProp;
	}

	/**
	 * Each call builds a fresh helper from the store and the table's repository id, so a table
	 * must be attached first.
	 */
	public List getFtpServers() throws MdException, RemoteException {

		AccessMethodUtil access = new AccessMethodUtil(m_store, this.getExternalTable().getRepositoryID());
		return(access.getFtpServers());

	}

	public List getHttpServers() throws MdException, RemoteException {

		AccessMethodUtil access = new AccessMethodUtil(m_store, this.getExternalTable().getRepositoryID());
		return(access.getHttpServers());

	}

	public List getHadoopServers() throws MdException, RemoteException {

		AccessMethodUtil access = new AccessMethodUtil(m_store, this.getExternalTable().getRepositoryID());
		return(access.getHadoopServers());

	}	
	
	
	/**
	 * The CASESENSITIVECOLUMNS property exists while this option is on; it switches generated code
	 * to quoted name literals.
	 */
	public void setCaseSensitiveColumnNamesEnabled(boolean enabled) throws MdException, RemoteException {
		m_caseSensitiveColumnNames = enabled;
		setCaseSensitiveColumnNamesEnabledProperty(enabled);
	}
	
	public boolean isCaseSensitiveColumnNamesEnabled() {
		return m_caseSensitiveColumnNames;
	}
	
	private void setCaseSensitiveColumnNamesEnabledProperty(boolean createProp) throws MdException, RemoteException {
		Property caseProp = getCaseSensitiveColumnNamesEnabledProperty();
		if (createProp) {
			if( caseProp == null ) {
				caseProp = buildPropertyHandler(CASESENSITIVECOLUMNS,
						getGeneralPropSet(), null);
				setCaseSensitiveColumnNamesEnabledProp(caseProp);
			}
		} else {
			if( caseProp != null ) {
				deleteObject(caseProp);
				setCaseSensitiveColumnNamesEnabledProp(null);
			}
		}
	}
	
	private Property getCaseSensitiveColumnNamesEnabledProperty() {
		return m_caseSensitiveColumnNamesProperty;
	}
	
	private void setCaseSensitiveColumnNamesEnabledProp(Property property) {
		m_caseSensitiveColumnNamesProperty = property;
	}
	
	/**
	 * Besides quoting names, this option makes getDataStep emit an options statement that allows
	 * any variable and member name.
	 */
	public void setSpecialCharactersInColumnNamesEnabled(boolean enabled) throws MdException, RemoteException {
		m_specialCharactersInColumnNames = enabled;
		setSpecialCharactersInColumnNamesEnabledProperty(enabled);
	}
	
	public boolean isSpecialCharactersInColumnNamesEnabled() {
		return m_specialCharactersInColumnNames;
	}
	
	private void setSpecialCharactersInColumnNamesEnabledProperty(boolean createProp) throws MdException, RemoteException {
		Property specialColumnsProp = getSpecialCharactersInColumnNamesEnabledProperty();
		if (createProp) {
			if( specialColumnsProp == null ) {
				specialColumnsProp = buildPropertyHandler(SPECIALCHARACTERSINCOLUMNS,
						getGeneralPropSet(), null);
				setSpecialCharactersInColumnNamesEnabledProp(specialColumnsProp);
			}
		} else {
			if( specialColumnsProp != null ) {
				deleteObject(specialColumnsProp);
				setSpecialCharactersInColumnNamesEnabledProp(null);
			}
		}
	}
	
	private Property getSpecialCharactersInColumnNamesEnabledProperty() {
		return m_specialCharactersInColumnNamesProperty;
	}
	
	private void setSpecialCharactersInColumnNamesEnabledProp(Property property) {
		m_specialCharactersInColumnNamesProperty = property;
	}
	
	// Returns the SAS column name of the given column in quoted form
	private String getQuotedColumnName(Column column) throws MdException, RemoteException {
		String name = column.getSASColumnName();
		name = DBMSNamesUtil.getQuotedString(name);
		return name;
	}
	
	/**
	 * With an existing format file of the same name, its transformations and the file are deleted
	 * and rebuilt if the name is non-empty; with a different name nothing changes; with no file
	 * one is built.
	 */
	public void setExternalFormatFile(String filename) throws MdException,
			RemoteException {

		if (m_externalFormatFile != null) {
			if (filename.equals(m_externalFormatFile.getFileName())) {
				// same filename.. delete old one, and create a new one
				deleteObjects(m_externalFormatFile.getSourceTransformations());
				deleteObject(m_externalFormatFile.getAssociatedTransformation());
				deleteObject(m_externalFormatFile);
				m_externalFormatFile = null;

				if (filename.length() > 0) {
					m_externalFormatFile = m_formatFileUtil.buildFormatFileMd(
							filename, this.getAppServerDC(), this
									.getExternalTable());
				}
			}
		} else {
			m_externalFormatFile = m_formatFileUtil.buildFormatFileMd(filename,
					this.getAppServerDC(), this.getExternalTable());
		}
	}

	/**
	 * Replaces the format file only when one exists and differs from the given file; if none
	 * existed, the field stays null.
	 */
	private void setExternalFormatFileCobol(File file) throws MdException,
			RemoteException {

		if (m_externalFormatFile != null
				&& (file != m_externalFormatFile)) {

			deleteObject(m_externalFormatFile.getAssociatedTransformation());
			deleteObject(m_externalFormatFile);
			m_externalFormatFile = file;
		}

	}

	/**
	 * Creates the FORMATFILE mapping between the file and the table, then swaps the cached format
	 * file.
	 */
	public void buildFormatFileAssociation(File file) throws MdException,
			RemoteException {
		m_formatFileClassifierMap = m_formatFileUtil.buildFormatFileAssociation(
				file, this.getExternalTable());
		this.setExternalFormatFileCobol(file);
	}

	public void removeFormatFileAssociation() throws MdException,
			RemoteException {
		deleteObject(this.getFormatFileCM());
		m_formatFileClassifierMap = null;

	}

	private ClassifierMap getFormatFileCM() {
		return m_formatFileClassifierMap;

	}

	/**
	 * Returns the cached file, or asks the helper to find the one associated with the table for
	 * the given type.
	 */
	public File getExternalFormatFile(String effType) throws MdException,
			RemoteException {

		if (m_externalFormatFile != null) {
			return m_externalFormatFile;
		} else {
			return m_formatFileUtil.getAssociatedFormatFile(effType, this
					.getExternalTable());
		}

	}

	public File getExternalFormatFile() {
		return m_externalFormatFile;

	}

	/**
	 * Deletes both the mapping and the file from the store and clears both handles.
	 */
	public void cleanupFormatFileMD() throws MdException, RemoteException {

		deleteObject(this.getFormatFileCM());
		deleteObject(this.getExternalFormatFile());
		m_formatFileClassifierMap = null;
		m_externalFormatFile = null;

	}

	/**
	 * The text's first deployed component becomes the application server before anything else.
	 * Giving the same text again stops there; otherwise the old text and its first source
	 * transformation are deleted and a new USERWRITTENSOURCECODE mapping is built.
	 */
	public void setUserWrittenSourceCodeText(Text text) throws MdException,
			RemoteException {

		if (text == null)
			return;

		List dcList = text.getDeployedComponents();
		if (!dcList.isEmpty()) {
			m_appServerDC = (DeployedComponent) dcList.get(0);
			updateAppServer((ServerContext)getAppServerDC());
		}

		if (getUserWrittenSourceCodeText() == text) {
			
			return;
		}
		if (getUserWrittenSourceCodeText() != null) {
			
			if(!this.getUserWrittenSourceCodeText().getSourceTransformations().isEmpty())
				deleteObject((CMetadata)(this.getUserWrittenSourceCodeText().getSourceTransformations().get(0)));
			deleteObject(this.getUserWrittenSourceCodeText());
		}

		// Build mapping to External Table for source code
		String mdName = text.getName();
		ClassifierMap cm = buildUserWrittenSourceCodeCM(mdName);
		cm.setSourceCode(text);
		m_userWrittenText = text;
		
	}

	/**
	 * A File is read from disk through the application server, a TextStore yields its stored text,
	 * and any other type, or no text, gives null.
	 */
	public String getUserWrittenCode() throws MdException, RemoteException {
		if( getUserWrittenSourceCodeText() == null ) {
			return null;
		}
		
		if( getUserWrittenSourceCodeText().getCMetadataType().equals("File") ) {
			File file = (File)getUserWrittenSourceCodeText();
			return( getFileSource(file.getFileName()) );
		}
		else if( getUserWrittenSourceCodeText().getCMetadataType().equals("TextStore") ) {
			TextStore source = (TextStore)getUserWrittenSourceCodeText();
			return( source.getStoredText() );
		}
		else {
			return null;
		}
	}

	 public WsAppServer getAppServer() {
	        return getAppServer(true);
	    }

	/**
	 * Reuses the cached connection; otherwise it connects to the recorded server or to a default
	 * one. A default server is linked back as the application server unless the definition is
	 * user-written.
	 */
	public WsAppServer getAppServer(boolean bPrompt) {

		if (m_appServer != null) {
			return m_appServer;
		}

		// Create the appserver
		ServerContext oServer = (ServerContext) this.getAppServerDC();

		// Update the WsAppServer
		if (oServer != null) {
			m_appServer = WsAppServer.createAppServer(oServer);
		} else {
			m_appServer = WsAppServer.createDefaultAppServer(bPrompt);
			//-- if we created a server by default, link it to the efi
			if( m_appServer != null && !this.isUserWritten()) {
				try {
					this.setAppServerDC(m_appServer.getServerContext());
				}
				catch(MdException e) {
					MessageUtil.displayMetadataExceptionMessage(e,"Accessing");
				}
				catch(RemoteException re) {
					Workspace.handleRemoteException(re);
				}
			}
		}

		if (m_appServer != null) {
			m_appServer.setName("EFIDataModel:" + m_filename);
		}

		return m_appServer;
	}

	/**
	 * A different server closes the current connection and points it at the new context; with no
	 * connection one is created. The server is recorded on the fileref only for definitions that
	 * are not user-written.
	 */
	public void updateAppServer(ServerContext oServer) throws MdException,
			RemoteException {
		if (m_appServer != null) {
			if (!m_appServer.getServerFQID().equals(oServer.getFQID())) {
				m_appServer.close();
				m_appServer.setServerContext(oServer);

			}
		} else {
			m_appServer = WsAppServer.createAppServer(oServer);
		}

		if(!isUserWritten())
			setAppServerDC(oServer);
	}

	/**
	 * Releases the cached connection so the next getAppServer opens a fresh one.
	 */
	public void dispose() {
		if (m_appServer != null) {
			m_appServer.dispose();
			m_appServer = null;
		}
	}

	/**
	 * Without a server the result is an empty string; server failures are rethrown as MdException
	 * with their localized message.
	 */
	private String getFileSource(String filename) throws MdException,
			RemoteException {
		WsAppServer appServer = this.getAppServer();
		
		if (appServer == null) {
			return "";
		}
		
		try {
			return appServer.readFile(filename).toString();
		} catch (GenericError e) {
			throw new MdException (e.getLocalizedMessage());
		} catch (WsAppServerFailException e) {
			throw new MdException (e.getLocalizedMessage());
		}
	}

	public Text getUserWrittenSourceCodeText() {
		return m_userWrittenText;
	}

	/**
	 * The mapping is created under the file name, renamed to the text's name, and targets the
	 * table so populateStore can find it later.
	 */
	private ClassifierMap buildUserWrittenSourceCodeCM(String MdName)
			throws MdException, RemoteException {

		ClassifierMap effCM = (ClassifierMap) Workspace.getMdFactory()
				.createComplexMetadataObject(m_store, getFilename(),
						"ClassifierMap", m_fqid);
		effCM.setName(MdName);
		effCM.setTransformRole(USERWRITTENSOURCECODE);

		AssociationList targetList = effCM
				.getTransformationTargets();
		targetList.add(this.getExternalTable());

		return effCM;
	}	
	
	
	/**
	 * A table is legacy when any source classifier map is named EFIClassifierMap; populateStore
	 * then stops without reading properties.
	 */
	public static boolean isLegacyEFIObject(ExternalTable table) throws MdException, RemoteException {

		AssociationList classMapList = table.getSourceClassifierMaps();
		if (classMapList!=null && !classMapList.isEmpty()) {
			for (int i = 0; i < classMapList.size(); i++) {
				ClassifierMap classMap = (ClassifierMap) classMapList.get(i);
				if (classMap.getName().equals("EFIClassifierMap")) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * OVERLAP is a child of the FIXEDWIDTH property, so fixed width must be enabled first.
	 */
	public void setOverlapColumns(boolean bool) throws MdException,
	RemoteException {
		m_overlapColumns = bool;
		setOverlapProperty(m_overlapColumns);
	}
	
	private void setOverlapProperty(boolean overlap) throws MdException,
	RemoteException {

				Property overlapProp = getOverlapProp();
				if (overlap) {
					if( overlapProp == null ) {
						overlapProp = buildPropertyHandler(OVERLAP, null,
								getFixedWidthProperty());
						setOverlapProp(overlapProp);	
					}	
				} else {
					if( overlapProp != null ) {
						deleteObject(overlapProp);
						setOverlapProp(null);		
					}	
				}
	}

	private void setOverlapProp(Property overlapProp) {
		m_overlapProperty = overlapProp;
	}	
	
	private Property getOverlapProp() {
		return m_overlapProperty;
	}	
	
	public boolean isOverlappingColumns() {
		return m_overlapColumns;
	}	
	
	/**
	 * Same keep-or-delete rule as setInfileOverride: turning off with text sets NO and keeps the
	 * text, turning off with empty text deletes it, and turning on stores the text and sets YES.
	 * getDataStep emits the text before the infile statement.
	 */
	public void setPreInfileStatementOverride(boolean override, String overrideText) throws MdException,
		RemoteException {
			m_preInfile = override;
		Property prop = getPreInfileStatementProperty();
		TextStore text = getPreInfileStatementTextStore();
		if (!m_preInfile) {
			if (overrideText.length() == 0) {
				
				deleteObject(text);
				deleteObject(prop);
				setPreInfileStatementProperty(null);
				m_preInfileStatement = null;
			}
			else if (prop != null) {
				prop.setDefaultValue(NO);		
			}	
		} else {
			if (prop != null && text != null) {
				if (text.getStoredText() != overrideText)
					text.setStoredText(overrideText);
			} else {
				prop = buildPropertyHandler(PREINFILE,
						getGeneralPropSet(), null);
				setPreInfileStatementProperty(prop);
				setPreInfileStatementText(overrideText, prop);

			}
			this.m_preInfileStatement = overrideText;
			prop.setDefaultValue(YES);
		}
}
	
	private void setPreInfileStatementProperty(Property preInfileStatementProp) {
		m_preInfileProperty = preInfileStatementProp;
	}

	private Property getPreInfileStatementProperty() {
		return m_preInfileProperty;
	}

	public boolean isPreInfileStatementOverridden() {
		return m_preInfile;
	}

	private void setPreInfileStatementText(String textString, Property property)
			throws MdException, RemoteException {
		TextStore textSt = getPreInfileStatementTextStore();
		if (textSt == null) {
			setPreInfileStatementTextStore(textString, property);
		} else {
			textSt.setStoredText(textString);
		}
		m_preInfileStatement = textString;
	}

	public String getPreInfileStatementText() {
		return m_preInfileStatement;
	}

	private void setPreInfileStatementTextStore(String text, Property property)
			throws MdException, RemoteException {
		m_preInfileText = buildPropertyText(PREINFILE, text, property);
	}

	private TextStore getPreInfileStatementTextStore() {
		return m_preInfileText;
	}


	/**
	 * Same override pattern; when active the text is emitted between the infile statement and the
	 * attrib/input code.
	 */
	public void setPreAttribInputStatementOverride(boolean override, String overrideText) throws MdException,
	RemoteException {
		m_preAttribInput = override;
		Property prop = getPreAttribInputStatementProperty();
		TextStore text = getPreAttribInputStatementTextStore();
		if (!m_preAttribInput) {
			if (overrideText.length() == 0) {
				
				deleteObject(text);
				deleteObject(prop);
				setPreAttribInputStatementProperty(null);
				m_preAttribInputStatement = null;
			}
			else if (prop != null) {
				prop.setDefaultValue(NO);		
			}			
		} else {
			if (prop != null && text != null) {
				if (text.getStoredText() != overrideText)
					text.setStoredText(overrideText);
			} else {
				prop = buildPropertyHandler(PREATTRIBINPUTSTATEMENT,
						getGeneralPropSet(), null);
				setPreAttribInputStatementProperty(prop);
				setPreAttribInputStatementText(overrideText, prop);
			}
			this.m_preAttribInputStatement = overrideText;
			prop.setDefaultValue(YES);
		}
	}

	private void setPreAttribInputStatementProperty(Property preAttribInputStatementProp) {
		m_preAttribInputProperty = preAttribInputStatementProp;
	}

	private Property getPreAttribInputStatementProperty() {
		return m_preAttribInputProperty;
	}

	public boolean isPreAttribInputStatementOverridden() {
		return m_preAttribInput;
	}

	private void setPreAttribInputStatementText(String textString, Property property)
			throws MdException, RemoteException {
		TextStore textSt = getPreAttribInputStatementTextStore();
		if (textSt == null) {
			setPreAttribInputStatementTextStore(textString, property);
		} else {
			textSt.setStoredText(textString);
		}
		m_preAttribInputStatement = textString;
	}

	public String getpreAttribInputStatementText() {
		return m_preAttribInputStatement;
	}

	private void setPreAttribInputStatementTextStore(String text, Property property)
			throws MdException, RemoteException {
		m_preAttribInputText = buildPropertyText(PREATTRIBINPUTSTATEMENT, text, property);
	}

	private TextStore getPreAttribInputStatementTextStore() {
		return m_preAttribInputText;
	}

	
	/**
	 * When active, this text replaces the generated attrib and input statements entirely.
	 */
	public void setAttribInputStatementOverride(boolean override, String overrideText) throws MdException,
	RemoteException {
		m_attribInput = override;
		Property prop = getAttribInputStatementProperty();
		TextStore text = getAttribInputStatementTextStore();
		if (!m_attribInput) {
			if (overrideText.length() == 0) {
			
				deleteObject(text);
				deleteObject(prop);
				setAttribInputStatementProperty(null);
				m_attribInputStatement = null;
			}
			else if (prop != null) {
				prop.setDefaultValue(NO);		
			}		
			
		} else {
			if (prop != null && text != null) {
				if (text.getStoredText() != overrideText)
					text.setStoredText(overrideText);
			} else {
				prop = buildPropertyHandler(ATTRIBINPUTSTATEMENT,
						getGeneralPropSet(), null);
				setAttribInputStatementProperty(prop);
				setAttribInputStatementText(overrideText, prop);
			}
			this.m_attribInputStatement = overrideText;
			prop.setDefaultValue(YES);
		}
	}

	private void setAttribInputStatementProperty(Property attribInputStatementProp) {
		m_attribInputProperty = attribInputStatementProp;
	}

	private Property getAttribInputStatementProperty() {
		return m_attribInputProperty;
	}

	public boolean isAttribInputStatementOverridden() {
		return m_attribInput;
	}

	private void setAttribInputStatementText(String textString, Property property)
			throws MdException, RemoteException {
		TextStore textSt = getAttribInputStatementTextStore();
		if (textSt == null) {
			setAttribInputStatementTextStore(textString, property);
		} else {
			textSt.setStoredText(textString);
		}
		m_attribInputStatement = textString;
	}

	public String getAttribInputStatementText() {
		return m_attribInputStatement;
	}

	private void setAttribInputStatementTextStore(String text, Property property)
			throws MdException, RemoteException {
		m_attribInputText = buildPropertyText(ATTRIBINPUTSTATEMENT, text, property);
	}

	private TextStore getAttribInputStatementTextStore() {
		return m_attribInputText;
	}	
	
	/**
	 * When active, this text is emitted after the numeric missing recodes, just before run.
	 */
	public void setPostAttribInputStatementOverride(boolean override, String overrideText) throws MdException,
	RemoteException {
		m_postAttribInput = override;
		Property prop = getPostAttribInputStatementProperty();
		TextStore text = getPostAttribInputStatementTextStore();
		if (!m_postAttribInput) {
			if (overrideText.length() == 0) {
				
				deleteObject(text);
				deleteObject(prop);
				setPostAttribInputStatementProperty(null);
				m_postAttribInputStatement = null;
			}
			else if (prop != null) {
				prop.setDefaultValue(NO);		
			}		
		} else {
			if (prop != null && text != null) {
				if (text.getStoredText() != overrideText)
					text.setStoredText(overrideText);
			} else {
				prop = buildPropertyHandler(POSTATTRIBINPUTSTATEMENT,
						getGeneralPropSet(), null);
				setPostAttribInputStatementProperty(prop);
				setPostAttribInputStatementText(overrideText, prop);

			}
			this.m_postAttribInputStatement = overrideText;
			prop.setDefaultValue(YES);
		}
	}

	private void setPostAttribInputStatementProperty(Property postAttribInputStatementProp) {
		m_postAttribInputProperty = postAttribInputStatementProp;
	}

	private Property getPostAttribInputStatementProperty() {
		return m_postAttribInputProperty;
	}

	public boolean isPostAttribInputStatementOverridden() {
		return m_postAttribInput;
	}

	private void setPostAttribInputStatementText(String textString, Property property)
			throws MdException, RemoteException {
		TextStore textSt = getPostAttribInputStatementTextStore();
		if (textSt == null) {
			setPostAttribInputStatementTextStore(textString, property);
		} else {
			textSt.setStoredText(textString);
		}
		m_postAttribInputStatement = textString;
	}

	public String getPostAttribInputStatementText() {
		return m_postAttribInputStatement;
	}

	private void setPostAttribInputStatementTextStore(String text, Property property)
			throws MdException, RemoteException {
		m_postAttribInputText = buildPropertyText(POSTATTRIBINPUTSTATEMENT, text, property);
	}

	private TextStore getPostAttribInputStatementTextStore() {
		return m_postAttribInputText;
	}		
	
	/**
	 * Null or empty turns the override off and deletes its property; any other value is stored as
	 * the default value of an OVERRIDEDELIMITER child under the delimiter property.
	 */
	public void setOverrideDelimiter(String overrideVal) throws MdException, RemoteException {
		m_overrideDelimiterVal = overrideVal;
		if(m_overrideDelimiterVal==null){
			m_overrideDelimiter=false;
		}
		else
			if(m_overrideDelimiterVal.length()==0) {
				m_overrideDelimiter = false;
			}
			else {
				m_overrideDelimiter = true;
			}
		setOverrideDelimiterProperty(m_overrideDelimiter);
	}
	
	public String getOverrideDelimiter() {
		return m_overrideDelimiterVal;
	}
	

	private void setOverrideDelimiterProperty(boolean override) throws MdException,
			RemoteException {

		Property overrideDelimiterProp = getOverrideDelimiterProp();
		if (override) {
			if( overrideDelimiterProp == null ) {
				overrideDelimiterProp = buildPropertyHandler(OVERRIDEDELIMITER,
						null, getDelimitedProperty());
				setOverrideDelimiterProp(overrideDelimiterProp);
			}
			// The default value is refreshed on every call, so changing the override updates the
			// existing property.
			overrideDelimiterProp.setDefaultValue(getOverrideDelimiter());
		} else {
			if( overrideDelimiterProp != null ) {
				deleteObject(overrideDelimiterProp);
				setOverrideDelimiterProp(null);
			}
		}
	}

	private void setOverrideDelimiterProp(Property overrideDelimiterProp) {
		m_overrideDelimiterProp = overrideDelimiterProp;
	}

	private Property getOverrideDelimiterProp() {
		return m_overrideDelimiterProp;
	}

	public boolean isDelimiterOverridden() {
		return m_overrideDelimiter;
	}
}
