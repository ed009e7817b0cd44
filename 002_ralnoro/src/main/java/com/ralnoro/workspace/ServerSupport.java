package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.AuthenticationDomain;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.File;
import com.ralnoro.metadata.remote.LogicalServer;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.SASClientConnection;
import com.ralnoro.metadata.remote.SASFileRef;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.util.SasPasswordEncodingException;
import com.ralnoro.util.SasPasswordString;
import com.ralnoro.workspace.connection.ConnectionManager;

import java.net.PasswordAuthentication;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

public class ServerSupport {

    // Names of CLSIDs for the server components
    public final static String CONNECT_CLSID = "028e4060-d545-11d5-880d-aa0004006d06";
    public final static String WORKSPACE_CLSID = "440196D4-90F0-11D0-9F41-00A024BB830C";
    public final static String GRID_CLSID = "D7E796B4-654C-4ab3-B690-657EE79309FB";
    private static final String WORKLOAD_PROPERTY_NAME = "Workload";

    private ServerContext m_server = null;
    private ServerContext m_defaultServer = null;
    private String m_hostName = null;
    private String m_hostAddress = null;
    private String m_hostPort = null;
    private String m_comamid = null;
    private String m_userid = null;
    private String m_signonOptions = "";
    private String m_password = null;
    private String m_scriptFile = null;  // run a script instead of a signon
    private String m_fileRef = null;  // to be used with RLINK or AUTOEXEC, etc
    private boolean m_firstSignon = false;

    /**
     * This is static and shared by every instance. It holds the servers signed on during the
     * current generated session and is emptied by clearSignonCache().
     */
    static private ArrayList m_alServerSupportCache = new ArrayList();

    private static WAdminResource bundle = WAdminResource.getBundle(ServerSupport.class);

    public ServerSupport(ServerContext iSCx) throws MdException, RemoteException {
        m_server = iSCx;
        // The default server is looked up through the application defaults entry
        // "AppServer.Default" in the same object store.
        AppServer app = new AppServer(iSCx.getObjectStore(), Workspace.getWorkspace().getAppDefaultsFile().getPropertyString("AppServer.Default"));
        m_defaultServer = app.getServerContext();
        setServerSpecs();
    }

    public ServerSupport(ServerContext iSCx, ServerContext iDefaultServer) throws MdException, RemoteException {
        m_server = iSCx;
        m_defaultServer = iDefaultServer;
        setServerSpecs();
    }

    public StringBuffer access() throws MdException, RemoteException {
        StringBuffer sRetStr = new StringBuffer();
        // When the server is the default application server itself, code runs locally and no
        // signon is needed.
        if (checkLocal()) {
            return sRetStr;
        }

        // An equal server and default pair already in the static cache is treated as signed on, so
        // no code is produced.
        if (onSignonCache()) {
            return sRetStr;
        }

        setServerSpecs();

        if (m_hostName == null) {
            throw new MdException(bundle.formatString("ServerSupport.BadServerDefinition.txt", m_server.getName()));
        }

        //  Determine if we are signing on with a signon or a script file
        boolean scripted = false;
        if (m_scriptFile != null) {
            scripted = true;
        }

        if (m_comamid != null && m_comamid.length() > 0) {
            sRetStr.append("options comamid=" + m_comamid + ";\n");
        }

        // The %let sets a macro variable named after the host to the remote address, and the
        // signon statement refers to it by that name.
        String source = "%let " + m_hostName + "=" + m_hostAddress;

        // A port is only appended for a direct signon. A scripted signon supplies its own details
        // through the filename statement added below.
        if (m_hostPort.length() > 0 && !scripted) {
            source += " " + m_hostPort;
        }

        source += ";\n";

        if (scripted) {
            source += m_scriptFile + ";\n";
        }

        source += "data _null_; \n";
        source += "   " + "signon " + m_hostName + " " + m_signonOptions;

        // This is set before the code is complete. doReturnCodeSetup() only emits its setup after
        // this instance has generated a signon.
        m_firstSignon = true;
        if (m_userid != null && !scripted) {
            String tmpPwString = null;

            // The password is encoded with the "sas002" method. If encoding fails, the plain
            // password is written into the generated code instead.
            try {
                tmpPwString = SasPasswordString.encode("sas002", m_password);
            } catch (SasPasswordEncodingException e) {
                // password could not be encoded - just use it as is
                tmpPwString = m_password;
            }

            source += " user=\"" + m_userid + "\" password=\"" + tmpPwString + "\"";
        }
        // A non-empty fileref selects script= and otherwise noscript. m_fileRef is trimmed to drop
        // its trailing space.
        if (m_fileRef != null && m_fileRef.length() > 0)
            source += " script=" + m_fileRef.trim();
        else
            source += " noscript";
        source += ";\n";
        source += "run; \n";
        sRetStr.append(source);
        // Recording this instance means a later access() for an equal server and default pair
        // returns an empty buffer instead of signing on again.
        this.addToSignonCache(this);

        return sRetStr;
    }

    //  No signoff code is generated.
    public StringBuffer signoff() {
        // Callers must handle a null return here.
        return null;
    }

    //  Get the rsubmit code from the server's connection object.
    public StringBuffer startSubmit() throws MdException, RemoteException {
        return startSubmit("");
    }

    //  Get the rsubmit code from the server's connection object - pass in any
    //  additional options.
    public StringBuffer startSubmit(String additionalRsubmitOptions) throws MdException, RemoteException {
        StringBuffer sRetStr = new StringBuffer();
        if (checkLocal()) {
            return sRetStr;
        }

        setServerSpecs();

        sRetStr.append("rsubmit ").append(m_hostName);
        // Extra options go after the host name and before the semicolon, and the server name is
        // added as a comment for readability.
        if (additionalRsubmitOptions != null && additionalRsubmitOptions.length() > 0) {
            sRetStr.append(" ").append(additionalRsubmitOptions);
        }
        sRetStr.append(" ; /* ").append(m_server.getName()).append(" */ \n");

        return sRetStr;
    }

    public StringBuffer doReturnCodeSetup() {
        StringBuffer sRetStr = new StringBuffer();
        if (this.m_firstSignon) {
            SASCodeGeneration codegen = new SASCodeGeneration();

            sRetStr.append(codegen.getReturnCodeSetup());
        }
        return sRetStr;
    }

    //  Get the endrsubmit code from the server's connection object.
    public StringBuffer endSubmit() throws MdException, RemoteException {
        StringBuffer sRetStr = new StringBuffer();
        if (checkLocal()) {
            return sRetStr;
        }

        // The endrsubmit is emitted even when startSubmit() was not called, as long as the server
        // is not local.
        sRetStr.append("endrsubmit; /* " + m_server.getName() + " */  \n\n");

        return sRetStr;
    }

    public boolean equals(ServerSupport iServerSupp) {
        //  This method compares the underlying server contexts as well as their default servers
        try {
            // Both the server id and the default server id must match. This overloads equals
            // rather than overriding Object.equals, so collections that call equals(Object) do not
            // use it. A remote failure counts as not equal.
            if (!m_server.getId().equals(iServerSupp.m_server.getId()) || !m_defaultServer.getId().equals(iServerSupp.m_defaultServer.getId())) {
                return false;
            } else {
                return true;
            }
        } catch (RemoteException ex) {
           	Workspace.handleRemoteException(ex);
       	return false;
        }
    }

  //Public static method for String compare that does it null-safe
    public static boolean isEqual(String obj1, String obj2) {

      return ( (obj1 == obj2) || (obj1 != null && obj1.equals(obj2)) );

     }//end isEqual


    //  Check to see if the server for this record is the default server
    //  The parameter passed in here should be the default application server
    //  so that we can look at the ID.
    public boolean checkLocal(ServerContext iServer) throws MdException, RemoteException {
        String sDefaultAppServer = iServer.getId();

        // The FQID of this server is compared with the plain id of the argument.
        return m_server.getFQID().equals(sDefaultAppServer);
    } // end checkLocal (ServerContext)

    //  Check to see if the server for this record is the default server
    //  The parameter passed in here should be the default application server
    //  so that we can look at the ID.
    public boolean checkLocal() throws MdException, RemoteException {
        return checkLocal(m_defaultServer);
    } // end checkLocal

    public ServerComponent getWorkspaceComponent() throws MdException, RemoteException {

        LogicalServer ls = null;
        ServerComponent sc = null;
        boolean foundLS = false;
        // m_hostName is non-null only after setServerSpecs() found a client connection, so without
        // one this returns null.
        if ((m_server != null) && (m_hostName != null)) {
            AssociationList components = m_server.getUsingComponents();

            for (int i = 0; i < components.size(); i++) {
                ls = (LogicalServer)(components.get(i));
                if (ls.getClassIdentifier().equals(WORKSPACE_CLSID)) {
                    // The break leaves only the inner loop. The outer loop keeps examining the
                    // remaining logical servers.
                    for (int j = 0; j < ls.getUsingComponents().size(); j++) {
                        sc = (ServerComponent)ls.getUsingComponents().get(j);
                        if (sc.getClassIdentifier().equals(WORKSPACE_CLSID)) {
                            foundLS = true;
                            break;
                        }
                    }
                }
            }
        }
        if (foundLS) {
            return sc;
        } else {
            return null;
        }
    } // end getWorkspaceComponent

    /* Method to retrieve the Grid Server Component
     */
    public ServerComponent getGridServerComponent() throws MdException, RemoteException {

        LogicalServer ls = null;
        ServerComponent sc = null;
        boolean foundLS = false;
        if ((m_server != null) && (m_hostName != null)) {
            AssociationList components = m_server.getUsingComponents();

            for (int i = 0; i < components.size(); i++) {
                ls = (LogicalServer)(components.get(i));
                if (ls.getClassIdentifier().equals(GRID_CLSID)) {
                    for (int j = 0; j < ls.getUsingComponents().size(); j++) {
                        sc = (ServerComponent)ls.getUsingComponents().get(j);
                        if (sc.getClassIdentifier().equals(GRID_CLSID)) {
                            foundLS = true;
                            break;
                        }
                    }
                }
            }
        }
        if (foundLS) {
            return sc;
        } else {
            return null;
        }
    } // end getGridServerComponent

    /* Method to retrieve the Grid Workspace list from the Workload property.
     */
    public List getGridWorkspaceList() throws MdException, RemoteException {
        List lstWorkspace = new ArrayList();
        
        ServerComponent sc = getGridServerComponent();
        if (sc != null) {
            for (int i=0 ; i < sc.getProperties().size() ; i++) {
              Property prop = (Property)sc.getProperties().get(i);
              if (prop.getPropertyName().equals(WORKLOAD_PROPERTY_NAME)) {
                    lstWorkspace = new ArrayList();
                    // The value is split on single spaces, so consecutive spaces give empty
                    // entries. A missing Workload property gives an empty list.
                    String[] workloads = prop.getDefaultValue().split(" ");
                    for(int j=0; j<workloads.length; j++) {
                        lstWorkspace.add(workloads[j]);
                    }
                    return lstWorkspace;
              }
            }
            return lstWorkspace;
        } else {
            return lstWorkspace;
        }
    }

    /**
     * Resolves connection details once and keeps them in fields. Once m_hostName is set, later
     * calls return at once, so metadata changes made after that are not picked up by this
     * instance.
     */
    private void setServerSpecs() throws MdException, RemoteException {

        if (m_hostName != null)
            return;

        AssociationList components = m_server.getUsingComponents();
        LogicalServer ls = null;
        boolean foundLS = false;

        // search thru list of using components and find the using component
        // we want. There should be only 1 TK server in the list

        for (int i = 0; i < components.size(); i++) {
            ls = (LogicalServer)(components.get(i));
            if (ls.getClassIdentifier().equals(CONNECT_CLSID)) {
                foundLS = true;
                break;
            }
        }

        // If no connect-type logical server or component is found, m_hostName stays null. access()
        // then throws a bad-definition error instead of generating code.
        if (!foundLS || (ls.getUsingComponents().isEmpty())) {
            return;
        }

        // get the TK server component

        ServerComponent sc = (ServerComponent)ls.getUsingComponents().get(0);

        // choose 1st generic connection that is a SASClientConnection

        CMetadata iObj = null;
        boolean foundSCC = false;
        for (int i = 0; i < sc.getSourceConnections().size(); i++) {
            iObj = sc.getSourceConnections().get(i);
            if (iObj instanceof SASClientConnection) {
                foundSCC = true;
                break;
            }
        }

        // A component that has only non-SAS client connections is treated as a broken definition
        // rather than silently skipped.
        if (!foundSCC) {
            throw new MdException(bundle.getString("ServerSupport.MissingConnection.txt"));
        }

        // retrieve connection properties

        SASClientConnection iConn = (SASClientConnection)iObj;

        m_comamid = iConn.getCommunicationProtocol();
        m_signonOptions = processProperties(iConn.getProperties());

        if (iConn.getScriptFiles().size() > 0) {
            AssociationList lScripts = iConn.getScriptFiles();

            // get the first script file - should only be one
            if (lScripts.size() > 0) {
                File iScript = (File)lScripts.get(0);
                SASFileRef fileRef = null;
                String sAccessMethod = "";
                String sPath = "";
                String sOptions = "";

                // add the path - should only deal with a "server" type file for now
                // check for the file first
                if (iScript != null) {
                    // Get the File Reference
                    AssociationList fileRefs = iScript.getFileRefs();

                    // process the physical path name

                    if (iScript.getFileName().length() > 0)
                        sPath = "\"" + iScript.getFileName() + "\" ";

                    // should only be one reference - check that at least 1 is listed
                    if (fileRefs.size() > 0) {
                        fileRef = (SASFileRef)fileRefs.get(0);
                        // The trailing space on the fileref and access method is there so that the
                        // concatenation into m_scriptFile keeps the tokens separated.
                        m_fileRef = fileRef.getFileref() + " ";
                        sAccessMethod = fileRef.getAccessMethod() + " ";
                        // process the file reference properties
                        sOptions = processProperties(fileRef.getProperties());
                    } else {
                        //  In this case, set the file reference to be rlink so that if they enable
                        // multiple signons or AUTOEXEC later, then we'll generate some valid code for
                        // them from the start
                        m_fileRef = "RLINK ";
                    }
                }

                // Now process whatever has been accumulated for the script

                m_scriptFile = "filename " + m_fileRef + sAccessMethod + sPath + sOptions;
            }
        }

        // get remote address and port

        m_hostName = iConn.getServerShortName();

        // With no short name, the part of the id after the first dot is used. For example,
        // "A5X.B7" becomes "B7". An id with no dot is used whole, because indexOf returns -1 and
        // -1 + 1 gives 0.
        if (m_hostName == null || m_hostName.length() == 0) {
            m_hostName = iConn.getId();
            m_hostName = m_hostName.substring(m_hostName.indexOf('.') + 1);
        }

        //  Set the hostAddress to be used in the %LET statement
        m_hostAddress = iConn.getRemoteAddress();

        // For any protocol other than TCP or TELNET, the name gets an "&" prefix. That prefixed
        // form is what the %let and signon statements generated in access() use.
        if (m_comamid != null && m_comamid.compareToIgnoreCase("TCP") != 0
                && m_comamid.compareToIgnoreCase("TELNET") != 0) {
            m_hostName = "&" + m_hostName;
        }

        // A non-empty service name takes precedence over the numeric port. A port of 0 or less
        // leaves m_hostPort empty rather than null, which access() relies on when it calls
        // length().
        if (iConn.getService() != null && iConn.getService().length() > 0) {
            m_hostPort = iConn.getService();
        } else {
            Integer port = new Integer(iConn.getPort());

            if (port.compareTo(new Integer(0)) > 0) {
                m_hostPort = port.toString();
            } else {
                m_hostPort = "";
            }
        }

        // retrieve credentials

        AuthenticationDomain dom = iConn.getDomain();
        if (dom != null) {
            ConnectionManager connectionManager = Workspace.getWorkspace().getConnectionManager();
            PasswordAuthentication login = connectionManager.getLogin(dom.getName());

            // Credentials are filled in only when the connection manager has a login for the
            // domain. Otherwise m_userid stays null and no user= or password= is generated.
            if (login != null) {
                m_userid   = login.getUserName();
                m_password = new String(login.getPassword());
            } else if (!Workspace.getWorkspace().isSingleSignOn()) {
                // Should never happen
            }
        }
    }

    public String getHostName() {
        return this.m_hostName;
    }

    private boolean onSignonCache() {
        int i = 0;

        for (i = 0; i < this.m_alServerSupportCache.size(); i++) {
            ServerSupport iSS = (ServerSupport)m_alServerSupportCache.get(i);
            if (this.equals(iSS)) {
                return true;
            }
        }

        return false;
    }

    private static void addToSignonCache(ServerSupport iServSupp) {
        int i = 0;

        for (i = 0; i < m_alServerSupportCache.size(); i++) {
            // Duplicates are detected by toString(), case-insensitively. That is by server names,
            // not ids, so two servers with names differing only in case count as one entry.
            if (iServSupp.toString().equalsIgnoreCase(((ServerSupport)m_alServerSupportCache.get(i)).toString()) && (((ServerSupport)m_alServerSupportCache.get(i)).toString().equalsIgnoreCase((iServSupp.toString())))   ){
                return;
            }
        }

        m_alServerSupportCache.add(iServSupp);
    }

    public static  void clearSignonCache() {
        m_alServerSupportCache.clear();
    }

    public static ArrayList getSignonCache() {
        return m_alServerSupportCache;
    }

    /**
     * This replaces the shared list itself, so later lookups and additions use the given list.
     */
    public static void setSignonCache(ArrayList signonCache) {
        m_alServerSupportCache = signonCache;
    }

    //  Add a string representation of the object for debugging purposes.
    public String toString() {
       	try {
            return m_server.getName() + " w/ default of " + m_defaultServer.getName();
        } catch (RemoteException ex) {
           	Workspace.handleRemoteException(ex);
       	return "ServerSupport experienced an exception generating the string";
        }
    }

    protected static String processProperties(List lProps) throws RemoteException {
        String retStr = "";

        // get the connection properties
        for (int i = 0; i < lProps.size(); i++) {
            Property iProp = (Property)lProps.get(i);

            // PROMPT and NOPROMPT are never copied into the options.
            if (!iProp.getPropertyName().equalsIgnoreCase("PROMPT") && !iProp.getPropertyName().equalsIgnoreCase("NOPROMPT")) {
                // A non-zero UseValueOnly appends the raw value. Otherwise name, delimiter and
                // value are joined. For example, "Timeout", "=" and "30" give " Timeout=30 ". An
                // empty value is skipped in that case.
                if (iProp.getUseValueOnly() != 0)
                    // use the property value as is
                    retStr += iProp.getDefaultValue() + " ";
                else
                    // create name||delimiter||value
                    if (iProp.getDefaultValue() != null && iProp.getDefaultValue().length() != 0)
                        retStr += " " + iProp.getPropertyName() + iProp.getDelimiter() + iProp.getDefaultValue() + " ";
            }
        }

        return retStr;
    }

    public LogicalServer getLogicalServer() throws MdException, RemoteException {
        if (m_server != null) {
            List lServers = m_server.getUsingComponents();

            for (int iServer = 0; iServer < lServers.size(); iServer++) {
                LogicalServer ls = (LogicalServer)lServers.get(iServer);
                // This returns the first workspace-type logical server, or null when m_server is
                // null or none match.
                if (ls.getClassIdentifier().equals(WORKSPACE_CLSID)) {
                    return ls;
                }
            }
        }

        return null;
    }
}
