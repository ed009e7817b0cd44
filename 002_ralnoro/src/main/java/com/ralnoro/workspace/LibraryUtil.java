/*
 * Resolves metadata libraries to the server that should assign them, and builds or submits the
 * libname code that makes them usable there. Server choice works from a library's deployed
 * components. Any component with class identifier SHARE is rejected, and contexts used by a
 * logical server with one fixed class identifier are collected. Among those, the one whose id
 * equals the default server's id is preferred, and otherwise the first one collected. accessPath
 * builds the statement text through an MdLibGenInterface from getMdLibGenInterface, and wraps it
 * in a remote submit block and a named macro when the library's server is not local to the given
 * default. The interactive and assignLibname paths open an application server, submit optional
 * preliminary code, assign the libref directly or submit generated code plus a REMOTE libname, and
 * clear the sign-on cache when the libref did not get assigned.
 */
package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.DatabaseSchema;
import com.ralnoro.metadata.remote.DeployedDataPackage;
import com.ralnoro.metadata.remote.LogicalServer;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdLibGenInterface;
import com.ralnoro.metadata.remote.MdModelUtil;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.RelationalSchema;
import com.ralnoro.metadata.remote.SASLibrary;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.services.security.RemoteCallbackHandler;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.util.SasPasswordEncodingException;
import com.ralnoro.util.SasPasswordString;

import java.net.PasswordAuthentication;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class LibraryUtil {
    /**
     * Shared resource bundle used both for user-visible messages and for the strings that
     * product-name checks compare against.
     */
    private static WAdminResource bundle = WAdminResource.getBundle(LibraryUtil.class);
    /**
     * Name of the macro that accessPath defines around the libname inside a remote submit block
     * and then invokes before the block ends.
     */
    private static String LIBRARY_MACR0_NAME = "etls_remoteMacro";

    /**
     * Resolves a table to a usable library from its package: a library goes straight to
     * getClientLibrary, a database schema goes through the first library that uses it, and any
     * other package type gives null.
     */
    public static SASLibrary getLibrary(DataTable iTab, ServerContext iDefault)
        throws MdException, RemoteException {
        RelationalSchema iContainer = iTab.getTablePackage();

        if (iContainer instanceof SASLibrary) {
            return getClientLibrary((SASLibrary)iContainer, iDefault);
        } else if (iContainer instanceof DatabaseSchema) {
            // A schema has no libref of its own, so the first library found among its using
            // packages is resolved instead; when none is found the table has no library and null
            // is returned.
            SASLibrary lib = LibraryUtil.getSASLibrary(iContainer);
            if (lib != null) {
                return getClientLibrary(lib, iDefault);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public static String getLibraryOptions(SASLibrary xmlLibrary) {
        // Property names are matched ignoring case, so "optionstring" on the library would also be
        // found.
        return getLibraryProperty(xmlLibrary, "OptionString");
    }

    /**
     * Returns the default value of the first property whose name matches ignoring case; with
     * duplicate names the earliest in the association list wins. A null library, an empty name or
     * no match gives an empty string.
     */
    public static String getLibraryProperty(SASLibrary library, String propertyName) {
        if (library == null || propertyName.length() <= 0) {
            return "";
        }
        try {
            AssociationList alProps = library.getProperties();
            if (!alProps.isEmpty()) {
                for (int i = 0; i < alProps.size(); ++i) {
                    Property prop = (Property)alProps.get(i);
                    if (prop.getPropertyName().equalsIgnoreCase(propertyName)) {
                        return prop.getDefaultValue();
                    }
                }
            }
        } catch (MdException e) {
            MessageUtil.displayMetadataExceptionMessage(e, "Reading");
            return "";
        } catch (RemoteException re) {
            Workspace.handleRemoteException(re);
            return "";
        }

        return "";
    }

    /**
     * Product name for an XML-engine library: "XML" plus the XMLTYPE property, kept only if it
     * equals one of three bundle texts ignoring case. With no XMLTYPE property the value is "XML"
     * + "" = "XML", which is returned whether or not it matches. Any other engine gives an empty
     * string.
     */
    public static String getXMLProductName(SASLibrary xmlLibrary) {
        try {
            if (!xmlLibrary.getEngine().equalsIgnoreCase("XML")) return "";
            String sType =
                "XML" + LibraryUtil.getLibraryProperty(xmlLibrary, "XMLTYPE");
            // An XMLTYPE that yields a name outside these three texts collapses to plain "XML", so
            // only these known types survive.
            if (sType.equalsIgnoreCase(
                    bundle.getString("XMLImporter.description.XMLORACLE.notrans"))
                || sType.equalsIgnoreCase(
                    bundle.getString("XMLImporter.description.XMLACCESS.notrans"))
                || sType.equalsIgnoreCase(
                    bundle.getString("XMLImporter.description.XMLCDISC.notrans"))) {
                return sType;
            } else {
                return "XML";
            }
        } catch (RemoteException ex) {
            Workspace.handleRemoteException(ex);
            return "";
        }
    }

	/**
	 * Same scheme as getXMLProductName for the XMLV2 engine, with a single accepted type; anything
	 * else yields "XMLV2", and a non-XMLV2 engine yields an empty string.
	 */
	public static String getXMLV2ProductName(SASLibrary xmlLibrary) {
		try {
			if (!xmlLibrary.getEngine().equalsIgnoreCase("XMLV2"))
				return "";
			String sType = "XMLV2" + LibraryUtil.getLibraryProperty(xmlLibrary, "XMLTYPE");
			if (sType.equalsIgnoreCase(bundle.getString("XMLImporter.description.XMLV2XMLMAP.notrans")))
				return sType;
			else
				return "XMLV2";
		} catch (RemoteException e) {
			Workspace.handleRemoteException(e);
			return "";
		}
	}

    /**
     * Builds the default AppServer named by the AppServer.Default property over the library's own
     * object store, then runs the AppServer overload of interactiveAccessPath with no preliminary
     * code.
     */
    public static AppServer interactiveAccessPath(SASLibrary iLib)
        throws MdException, RemoteException, AppServerException {
        String sDefaultAppServer =
            Workspace.getWorkspace().getAppDefaultsFile().getPropertyString("AppServer.Default");
        AppServer iApp = new AppServer(iLib.getObjectStore(), sDefaultAppServer);

        return interactiveAccessPath(iLib, iApp);
    }

    public static WsAppServer interactiveAccessPath(SASLibrary iLib,
        WsAppServer              iDefaultApp)
        throws MdException, RemoteException, WsAppServerFailException,
            WsAppServerCodeException, WsAppServerLibraryException {
        // Defaults to no preliminary code and, through the next overload, to prompting for
        // credentials.
        return interactiveAccessPath(iLib, iDefaultApp, "");
    }

    public static WsAppServer interactiveAccessPath(SASLibrary iLib,
        WsAppServer              iDefaultApp,
        String                   parameterCode)
        throws MdException, RemoteException, WsAppServerFailException,
            WsAppServerCodeException, WsAppServerLibraryException {
        return interactiveAccessPath(iLib, iDefaultApp, parameterCode, true);
    }

    /**
     * Picks the server the library is deployed on, opens it, runs any preliminary code and assigns
     * the libref. The returned server may be a newly created one rather than iDefaultApp, so
     * callers should use the returned instance.
     */
    public static WsAppServer interactiveAccessPath(SASLibrary iLib,
        WsAppServer              iDefaultApp,
        String                   parameterCode,
        boolean                  bPromptCredentials)
        throws MdException, RemoteException, WsAppServerFailException,
            WsAppServerCodeException, WsAppServerLibraryException {
        WsAppServer iRetApp = null;
        boolean     remoteToAppServer = false;
        // Only the id of the default context is needed; it decides which of several deployed
        // contexts is preferred below.
        String      sDefaultAppServer = iDefaultApp.getServerContext().getId();
        AssociationList lServers = iLib.getDeployedComponents();
        ServerContext   iServer  = null;
        boolean done = false;

        // A library with no deployed components is not tied to any server, so the default
        // application server is used as is and the libref is assigned on it directly.
        if (lServers.size() == 0) {
            iRetApp = iDefaultApp;
        } else {
            // libref can not be assigned on a SHARED server
            for (int i = 0; i < lServers.size(); i++) {
                ServerComponent iSC = (ServerComponent) lServers.get(i);
                if (iSC.getClassIdentifier().equals("SHARE")) {
                   throw new MdException(
                       bundle.formatString("LibraryUtil.CannotAssignShare.msg.txt",iLib.getName()));
                }
            }

            // Get servers where this library runs
            Vector lIOMServers = new Vector();
            // Each deployed context is kept once for every using logical server that carries the
            // fixed class identifier, so a context can appear more than once; that is harmless
            // because the list is only searched.
            for (int i = 0; i < lServers.size(); i++) {
                ServerContext iSCx     = (ServerContext) lServers.get(i);
                AssociationList   lLogicals = iSCx.getUsingComponents();

                for (int j = 0; j < lLogicals.size() && !done; j++) {
                    LogicalServer iLs = (LogicalServer) lLogicals.get(j);

                    if (iLs.getClassIdentifier()
                              .compareTo("440196D4-90F0-11D0-9F41-00A024BB830C")
                            == 0)
                    {
                        lIOMServers.add(iSCx);
                    }
                }
            }

            // The loop does not stop at a match, so the last context with the default's id is
            // chosen. For example, with contexts A and B collected and default id B, B is used;
            // with default id C, none matches and A, the first, is used.
            if (lIOMServers.size() > 0) {
                for (int i = 0; i < lIOMServers.size(); i++) {
                    if ((((ServerContext) lIOMServers.get(i)).getId()).compareTo(sDefaultAppServer) == 0) {
                        iServer = (ServerContext) lIOMServers.get(i);
                    }
                }

                if (iServer == null) {
                    iServer = (ServerContext) lIOMServers.get(0);
                }

                // A separate server object is created for the chosen context rather than reusing
                // iDefaultApp, even when the chosen context is the default's.
                iRetApp = WsAppServer.createAppServer(iServer.getId());
            } else {
                // Deployed, but on no matching logical server: the default server is still used,
                // and the library is reached from it through generated remote-access code.
                iRetApp           = iDefaultApp;
                remoteToAppServer = true;
            }
        }

        // iDefaultApp was already dereferenced above, so this is null only when createAppServer
        // returned null.
        if (iRetApp != null) {
            String AppServerName = iRetApp.getServerContext().getName();
            Workspace.getDefaultLogger().info("Selected AppServer: " +
                AppServerName);
            // The server must be open before anything is submitted; bPromptCredentials decides
            // whether sign-on may ask the user.
            iRetApp.open(bPromptCredentials);

            // Preliminary code goes before the libname so that whatever it sets up is already in
            // place when the library is assigned.
            if ((parameterCode != null) && (parameterCode.length() > 0)) {
                iRetApp.submitSASCode(parameterCode);
            }

            if (remoteToAppServer) {
                // Remote path: the generated access code connects from the application server to
                // the library's server, and the appended REMOTE libname makes the libref visible
                // locally through the host that ServerSupport reports.
                StringBuffer sCode =
                    accessPath(iLib, iRetApp.getServerContext());
                ServerContext  iServer2 =
                    getServer(iLib, iRetApp.getServerContext());
                ServerSupport iServSupp = new ServerSupport(iServer2);
                String        remoteLibname =
                    "\nlibname " + iLib.getLibref() + " REMOTE " + "server=" +
                    iServSupp.getHostName() + ";\n";
                sCode.append(remoteLibname);
                iRetApp.submitSASCode(sCode.toString());
                Workspace.getDefaultLogger().info(iRetApp.getLogBuffer());
            } else {
                // Direct path: the server assigns the libref itself from the library metadata.
                iRetApp.assignLibref(iLib, bPromptCredentials);
            }

            // A failed assignment does not throw here; the shared sign-on cache is cleared and the
            // server is still returned, so callers must check the libref themselves.
            if (!iRetApp.isLibrefAssigned(iLib.getLibref())) {
              ServerSupport.clearSignonCache();
            }

            return iRetApp;
        } else {
            return null;
        }
    }

    public static String assignLibname(SASLibrary iLib,
        WsAppServer               iAppServer,
        String sCode,
        boolean                  bPromptCredentials)
        throws MdException, RemoteException, WsAppServerFailException,
            WsAppServerCodeException, WsAppServerLibraryException {
        // Defaults to generating the return-code calls in any remote-access code.
        return assignLibname(iLib, iAppServer, sCode, bPromptCredentials, true);
    }

    /**
     * Assigns the library on the given server and returns the libref. Unlike interactiveAccessPath
     * it never creates another server: the deployment scan only decides whether the remote path is
     * needed, and all code goes to iAppServer. A SHARE deployment still throws even when
     * iAppServer is null; otherwise null in gives null out.
     */
    public static String assignLibname(SASLibrary iLib,
        WsAppServer               iAppServer,
        String sCode,
        boolean                  bPromptCredentials,
        boolean                  generateRCCalls)
        throws MdException, RemoteException, WsAppServerFailException,
            WsAppServerCodeException, WsAppServerLibraryException {
        boolean     remoteToAppServer = false;
        // Left null when there is no application server, so no collected context can match its id
        // below.
        String      sDefaultAppServer = null;
        if (iAppServer != null) {
            sDefaultAppServer = iAppServer.getServerContext().getId();
        }
        AssociationList lServers = iLib.getDeployedComponents();
        ServerContext   iServer  = null;
        boolean done = false;

        // With no deployed components remoteToAppServer stays false, so the library is assigned
        // directly on iAppServer.
        if (lServers.size() != 0) {
            // libref can not be assigned on a SHARED server
            for (int i = 0; i < lServers.size(); i++) {
                ServerComponent iSC = (ServerComponent) lServers.get(i);
                if (iSC.getClassIdentifier().equals("SHARE")) {
                   throw new MdException(
                       bundle.formatString("LibraryUtil.CannotAssignShare.msg.txt",iLib.getName()));
                }
            }

            // Get servers where this library runs
            Vector lIOMServers = new Vector();
            for (int i = 0; i < lServers.size(); i++) {
                ServerContext iSCx     = (ServerContext) lServers.get(i);
                AssociationList   lLogicals = iSCx.getUsingComponents();

                for (int j = 0; j < lLogicals.size() && !done; j++) {
                    LogicalServer iLs = (LogicalServer) lLogicals.get(j);

                    if (iLs.getClassIdentifier()
                              .compareTo("440196D4-90F0-11D0-9F41-00A024BB830C")
                            == 0)
                    {
                        lIOMServers.add(iSCx);
                    }
                }
            }
            if (lIOMServers.size() > 0) {
                for (int i = 0; i < lIOMServers.size(); i++) {
                    if (((ServerContext)lIOMServers.get(i)).getId().equals(sDefaultAppServer)) {
                        iServer = (ServerContext)lIOMServers.get(i);
                    }
                }

                if (iServer == null) {
                    iServer = (ServerContext)lIOMServers.get(0);
                }
            } else {
                remoteToAppServer = true;
            }
        }

        String libref = iLib.getLibref();
        if (iAppServer != null) {
            String AppServerName = iAppServer.getServerContext().getName();
            Workspace.getDefaultLogger().info("Selected AppServer: " + AppServerName);
            iAppServer.open(bPromptCredentials);

            if ((sCode != null) && (sCode.length() > 0)) {
                iAppServer.submitSASCode(sCode);
            }

            if (remoteToAppServer) {
                StringBuffer sCode2 =
                    LibraryUtil.accessPath(iLib, iAppServer.getServerContext(), null, true, null, generateRCCalls);
                ServerContext  iServer2 =
                    getServer(iLib, iAppServer.getServerContext());
                ServerSupport iServSupp = new ServerSupport(iServer2);
                String        remoteLibname =
                    "\nlibname " + iLib.getLibref() + " REMOTE " + "server=" +
                    iServSupp.getHostName() + ";\n";
                sCode2.append(remoteLibname);
                iAppServer.submitSASCode(sCode2.toString());
                Workspace.getDefaultLogger().info(iAppServer.getLogBuffer());
            } else {
            	// On the direct path the returned value is whatever the server's assignLibref
            	// gives back; on the remote path it stays the metadata libref.
            	libref = iAppServer.assignLibref(iLib, bPromptCredentials);
            }

            // The check uses the metadata libref, not the value that assignLibref returned.
            if (!iAppServer.isLibrefAssigned(iLib.getLibref())) {
              ServerSupport.clearSignonCache();
            }
            return libref;
        } else {
            return null;
        }
    }

    /**
     * Chooses a server for the library without opening it or assigning anything. When no deployed
     * choice yields a server, it falls back to the workspace's default application server.
     */
    public static WsAppServer getLibraryServer(WsAppServer iDefaultApp, SASLibrary iLib)
        throws RemoteException, MdException {
        WsAppServer iRetApp = null;
        String      sDefaultAppServer = null;
        AssociationList lServers = iLib.getDeployedComponents();
        ServerContext   iServer  = null;
        boolean done = false;

        if (lServers.size() == 0) {
            iRetApp = iDefaultApp;
        } else {
            // libref can not be assigned on a SHARED server
            for (int i = 0; i < lServers.size(); i++) {
                ServerComponent iSC = (ServerComponent) lServers.get(i);
                if (iSC.getClassIdentifier().equals("SHARE")) {
                   throw new MdException(
                       bundle.formatString("LibraryUtil.CannotAssignShare.msg.txt",iLib.getName()));
                }
            }

            // Get servers where this library runs
            Vector lIOMServers = new Vector();
            for (int i = 0; i < lServers.size(); i++) {
                ServerContext iSCx     = (ServerContext) lServers.get(i);
                AssociationList   lLogicals = iSCx.getUsingComponents();

                for (int j = 0; j < lLogicals.size() && !done; j++) {
                    LogicalServer iLs = (LogicalServer) lLogicals.get(j);

                    if (iLs.getClassIdentifier()
                              .compareTo("440196D4-90F0-11D0-9F41-00A024BB830C")
                            == 0)
                    {
                        lIOMServers.add(iSCx);
                    }
                }
            }
            if (lIOMServers.size() > 0) {
                for (int i = 0; i < lIOMServers.size(); i++) {
                    if (((ServerContext)lIOMServers.get(i)).getId().equals(sDefaultAppServer)) {
                        iServer = (ServerContext)lIOMServers.get(i);
                    }
                }
                // No id matched, so the first collected context is the one a server is created
                // for.
                if (iServer == null) {
                    iServer = (ServerContext)lIOMServers.get(0);
                }
                iRetApp = WsAppServer.createAppServer(iServer.getId());
            } else {
                iRetApp = iDefaultApp;
            }
        }

        // Reached when iDefaultApp was null and used as the fallback, or when createAppServer gave
        // null. If no server is registered under the default id, the user is prompted first and
        // the default is created without updating the stored setting; otherwise it is created with
        // updateDefault true.
        if (iRetApp == null) {
            boolean updateDefault = true;
            if (null == WsAppServer.findAppServer(WsAppServer.getDefaultAppServerFQID())) {
                WsAppServer.showDefaultAppServerPrompt();
                updateDefault = false;
            }

            iRetApp = WsAppServer.createDefaultAppServer(updateDefault);
        }
        return iRetApp;
    }

    public static AppServer interactiveAccessPath(SASLibrary iLib,
    		AppServer              iDefaultApp)
        throws MdException, RemoteException, AppServerException {
    	// Defaults to no preliminary code.
    	return interactiveAccessPath(iLib, iDefaultApp, "");
    }

    /**
     * AppServer counterpart of the WsAppServer version: same server choice, but the server is
     * built on the chosen context's object store and opened through two connections. Code goes
     * through submitSrc, and the assignment check takes the library rather than its libref.
     */
    public static AppServer interactiveAccessPath(SASLibrary iLib,
    		AppServer              iDefaultApp,
        String                   parameterCode)
        throws MdException, RemoteException, AppServerException {
    	AppServer iRetApp = null;
        boolean     remoteToAppServer = false;
        String      sDefaultAppServer = iDefaultApp.getServerContext().getId();
        AssociationList lServers = iLib.getDeployedComponents();
        ServerContext   iServer  = null;
        boolean done = false;

        if (lServers.size() == 0) {
            iRetApp = iDefaultApp;
        } else {
            // libref can not be assigned on a SHARED server
            for (int i = 0; i < lServers.size(); i++) {
                ServerComponent iSC = (ServerComponent) lServers.get(i);
                if (iSC.getClassIdentifier().equals("SHARE")) {
                   throw new MdException(
                       bundle.formatString("LibraryUtil.CannotAssignShare.msg.txt",iLib.getName()));
                }
            }

            // Get servers where this library runs
            Vector lIOMServers = new Vector();
            for (int i = 0; i < lServers.size(); i++) {
                ServerContext iSCx     = (ServerContext) lServers.get(i);
                AssociationList   lLogicals = iSCx.getUsingComponents();

                for (int j = 0; j < lLogicals.size() && !done; j++) {
                    LogicalServer iLs = (LogicalServer) lLogicals.get(j);

                    if (iLs.getClassIdentifier()
                              .compareTo("440196D4-90F0-11D0-9F41-00A024BB830C")
                            == 0)
                    {
                        lIOMServers.add(iSCx);
                    }
                }
            }

            if (lIOMServers.size() > 0) {
                for (int i = 0; i < lIOMServers.size(); i++) {
                    if ((((ServerContext) lIOMServers.get(i)).getId()).compareTo(sDefaultAppServer) == 0) {
                        iServer = (ServerContext) lIOMServers.get(i);
                    }
                }

                if (iServer == null) {
                    iServer = (ServerContext) lIOMServers.get(0);
                }

                iRetApp = new AppServer(iServer.getObjectStore(),iServer.getId());
            } else {
                iRetApp           = iDefaultApp;
                remoteToAppServer = true;
            }
        }

        if (iRetApp != null) {
            String AppServerName = iRetApp.getServerContext().getName();
            Workspace.getDefaultLogger().info("Selected AppServer: " +
                AppServerName);
            // Both the main connection and the SQL connection are made before any code is
            // submitted, so later steps can rely on either.
            iRetApp.makeConnection();
            iRetApp.makeSQLConnection();

            if ((parameterCode != null) && (parameterCode.length() > 0)) {
                iRetApp.submitSrc(parameterCode);
            }

            try {
                // Remote path mirrors the WsAppServer version; the server log is read through
                // getLog here.
                if (remoteToAppServer) {
                    StringBuffer sCode =
                        accessPath(iLib, iRetApp.getServerContext());
                    ServerContext  iServer2 =
                        getServer(iLib, iRetApp.getServerContext());
                    ServerSupport iServSupp = new ServerSupport(iServer2);
                    String        remoteLibname =
                        "\nlibname " + iLib.getLibref() + " REMOTE " + "server=" +
                        iServSupp.getHostName() + ";\n";
                    sCode.append(remoteLibname);
                    iRetApp.submitSrc(sCode.toString());
                    Workspace.getDefaultLogger().info(iRetApp.getLog().toString());
                } else {
                    iRetApp.assignLibref(iLib);
                }
            }
            catch (AppServerException ase) {}
            // As elsewhere, a libref that did not get assigned clears the sign-on cache, while the
            // server is still returned to the caller.
            if (!iRetApp.isLibrefAssigned(iLib)) {
                ServerSupport.clearSignonCache();
              }
            return iRetApp;
        } else {
            return null;
        }
    }

    
    public static StringBuffer accessPath(SASLibrary       iLib,
                                          ServerContext  iSCx)
        throws MdException, RemoteException
    {
        // Shorthand for the chain of accessPath overloads: no remote macro variables, XML
        // file-name generation on, a new code generator and return-code calls on.
        return accessPath(iLib, iSCx, null);
    }
    
    public static StringBuffer accessPath(SASLibrary       iLib,
                                          ServerContext    iSCx,
                                          List     remoteMacroVars)
        throws MdException, RemoteException
    {
        return accessPath(iLib, iSCx, remoteMacroVars, true);
    }
    
    public static StringBuffer accessPath(SASLibrary       iLib,
                                          ServerContext    iSCx,
                                          List     remoteMacroVars,
                                          boolean generateFileNameForXML)
            throws MdException, RemoteException {
        return accessPath(iLib, iSCx, remoteMacroVars, generateFileNameForXML, null);
    }

        
    public static StringBuffer accessPath(SASLibrary       iLib,
                                          ServerContext    iSCx,
                                          List remoteMacroVars,
                                          boolean generateFileNameForXML,
                                          SASCodeGeneration codegen
                                          )
            throws MdException, RemoteException {
        return accessPath(iLib, iSCx, remoteMacroVars, generateFileNameForXML, codegen, true);
    }
    
    /**
     * Builds the code that assigns the library when run on iSCx. Local case: comment, libname,
     * optional return-code call. Remote case: comment, server access, optional return-code and
     * macro-variable setup, start of a remote submit, then a macro holding the libname indented
     * two levels, its invocation and the end of the submit. The caller decides where to submit the
     * text.
     */
    public static StringBuffer accessPath(SASLibrary       iLib,
            ServerContext    iSCx,
            List remoteMacroVars,
            boolean generateFileNameForXML,
            SASCodeGeneration codegen,
            boolean generateReturnCodeCalls 
            )
                throws MdException, RemoteException {
        
        StringBuffer sRetStr = new StringBuffer();

        // A library flagged as preassigned needs no libname, so an empty buffer is returned before
        // the comment and the SHARE check.
        if (iLib.getIsPreassigned() != 0) {
            return sRetStr;
        }

        // Callers that pass no generator still get comments and return-code calls from a default
        // one.
        if (codegen == null) {
            codegen = new SASCodeGeneration();
        }

        // Add a comment with the name of the library for which this code is being generated
        sRetStr.append(
                codegen.makeComment(bundle.formatString("LibraryUtil.LibnameComment.msg.txt",
                                                        iLib.getName() )));

        AssociationList lServers = iLib.getDeployedComponents();

        // libref can not be assigned on a SHARED server
        for (int i = 0; i < lServers.size(); i++) {
            ServerComponent iSC = (ServerComponent) lServers.get(i);
            if (iSC.getClassIdentifier().equals("SHARE")) {
               throw new MdException(
                   bundle.formatString("LibraryUtil.CannotAssignShare.msg.txt",iLib.getName()));
            }
        }

        Workspace.getDefaultLogger().debug("Selected Library: " + iLib.getName());
        // Both this test and the ServerSupport below go through getServer, which throws when the
        // deployments include neither iSCx nor a suitably used context.
        boolean isLocal = isLibraryServerLocalToDefault(iLib, iSCx);
        ServerSupport  iServerUtil = new ServerSupport(getServer(iLib, iSCx), iSCx);
        // The generator's flags follow generateFileNameForXML; password encoding and the
        // auth-domain setting come from the application defaults.
        MdLibGenInterface libGen = getMdLibGenInterface(iLib, generateFileNameForXML);
        StringBuffer code = new StringBuffer(libGen.genLibname(iLib));
        
        // Append a call that sets the return code macro variable
        if ( generateReturnCodeCalls ) {
            // The return-code call comes immediately after the libname so that it records
            // &syslibrc for that statement and nothing else.
            code.append(codegen.getRCSetCall("&syslibrc", false));
        }

        if (!isLocal) {
            sRetStr.append(iServerUtil.access()).append("\n");
            if ( generateReturnCodeCalls ) {
                sRetStr.append(
                        codegen.getReturnCodeRemoteSetup(iServerUtil.getHostName())
                                                       ).append("\n");
            }

            //Include the remote macro variables if it is remote
            if(remoteMacroVars != null && !remoteMacroVars.isEmpty()) {
                sRetStr.append(codegen.getRemoteMacroVariablesSetup(remoteMacroVars,
                        iServerUtil.getHostName())).append("\n");
            }

            // Everything appended from here until endSubmit runs on the library's server;
            // SYSRPUTSYNC_YES is passed to the start of that block.
            sRetStr.append(iServerUtil.startSubmit(SASCodeGeneration.SYSRPUTSYNC_YES)).append("\n");

            if ( generateReturnCodeCalls ) {
                sRetStr.append(indentCode( codegen.getRCSetMacro(),1)).append("\n");
            }
            // The libname is defined inside a macro and invoked just before the block ends, so the
            // statement itself executes on the remote server.
            sRetStr.append(indentCode("%macro " + LIBRARY_MACR0_NAME + ";",1)).append("\n");

            // Two levels give six leading spaces on every line of the libname, nesting it visibly
            // under the macro line, which has three.
            code = indentCode(code, 2);
        }

        // In the local case the libname is appended unindented, with the return-code call as its
        // only addition.
        sRetStr.append(code).append("\n");

        if (!isLocal) {
            if ( generateReturnCodeCalls ) {
                sRetStr.append(indentCode(codegen.getReturnCodeRemoteEnding(), 2)).append("\n");
            }
            sRetStr.append(indentCode(
                "%mend "+ LIBRARY_MACR0_NAME + ";", 1)).append("\n\n");
            sRetStr.append(indentCode ( "%" + LIBRARY_MACR0_NAME +  ";",1)).append("\n\n");
            sRetStr.append(iServerUtil.endSubmit());
        }
        return sRetStr;
    }

    /*
     *  Returns the libname statement that assigns the library,
     *  using the supplied libref if one is given.
    */
    public static String getAccessPath(SASLibrary library, String libref) throws RemoteException, MdException {
        // Uses the application's password-encoding setting and separate XML statements, with
        // credential prompting allowed.
        return getAccessPath(library, libref, isApplicationUsingEncodedPasswords(), true);
    }

    public static String getAccessPath(SASLibrary library) throws RemoteException, MdException {
        return getAccessPath(library, isApplicationUsingEncodedPasswords(), true);
    }

    public static String getAccessPath(SASLibrary library, boolean generateSeparateXMLStatement) throws RemoteException,
            MdException {
        return getAccessPath(library, isApplicationUsingEncodedPasswords(), generateSeparateXMLStatement);
    }

    public static String getAccessPath(SASLibrary library, boolean encodePasswords, boolean generateSeparateXMLStatement)
            throws RemoteException, MdException {
        return getAccessPath(library, null, encodePasswords, generateSeparateXMLStatement);
    }

    public static String getAccessPath(SASLibrary library, String libref, boolean encodePasswords,
            boolean generateSeparateXMLStatement) throws RemoteException, MdException {
        return getAccessPath(library, libref, encodePasswords, generateSeparateXMLStatement, true);
    }

    /**
     * Generates the libname statement text for the library, optionally under the given libref.
     * When prompting is off, the user context's challenge handler is cleared for the call and
     * restored in the finally block, even if generation throws. Synchronizing on the user context
     * keeps two such calls from interleaving that clear and restore.
     */
    public static String getAccessPath(SASLibrary library, String libref,
            boolean encodePasswords,
            boolean generateSeparateXMLStatement,
            boolean bPromptCredentials) throws RemoteException, MdException {
        UserContextInterface userContext = Workspace.getWorkspace().getUserContext();
        synchronized (userContext) {
            RemoteCallbackHandler handler = userContext.getChallengeCallbackHandler();
            if (!bPromptCredentials)
                userContext.setChallengeCallbackHandler(null);
            try {
                MdLibGenInterface mdLibGen = getMdLibGenInterface(library.getName(),
                                                                  encodePasswords,
                                                                  generateSeparateXMLStatement);
                return mdLibGen.genLibnameUsing(library, libref);
            } finally {
                if (!bPromptCredentials)
                    userContext.setChallengeCallbackHandler(handler);
            }
        }
    }

    /**
     * Always true, so bit 0x1 is always set in the generator flags built below.
     */
    private static boolean isApplicationUsingEncodedPasswords() {
        return true;
    }

    public static boolean isApplicationUsingAuthDomainForPasswords() {
        // Reads UseAuthDomainForLibraryGen from the application defaults and treats a missing
        // property as true.
        return Workspace.getWorkspace().getAppDefaultsFile().getPropertyBoolean("UseAuthDomainForLibraryGen", true);
    }

    public static String getConnectionOptions(SASLibrary library) throws RemoteException, MdException {
        return getConnectionOptions(library, isApplicationUsingEncodedPasswords());
    }

    public static String getConnectionOptions(SASLibrary library, boolean encodePasswords) throws RemoteException,
            MdException {
        MdLibGenInterface mdLibGen = getMdLibGenInterface(library.getName(), encodePasswords, true);
        // Only the connection options are generated, not a full libname statement.
        return mdLibGen.genConnectionOptions(library);
    }

    public static Map getLibraryMap(SASLibrary library, String libref) throws RemoteException, MdException {
        MdLibGenInterface libInterface = getMdLibGenInterface(library);
        // Returns the generator's map form of the assignment for this library and libref, built by
        // a generator with the default flags.
        return libInterface.genAssignLibrefMap(library, libref);
    }

    public static MdLibGenInterface getMdLibGenInterface(SASLibrary library) throws RemoteException {
        // Default generator for a library: XML file-name generation on, with the auth-domain bit
        // allowed.
        return getMdLibGenInterface(library.getName(), isApplicationUsingEncodedPasswords(), true);
    }

    public static MdLibGenInterface getMdLibGenInterface(SASLibrary library, boolean generateFileNameForXML)
            throws RemoteException {
        return getMdLibGenInterface(library.getName(), isApplicationUsingEncodedPasswords(), generateFileNameForXML);
    }

    public static MdLibGenInterface getMdLibGenInterface(String name, boolean encodePasswords,
            boolean generateFileNameForXML) throws RemoteException {
        return getMdLibGenInterface(name, encodePasswords, generateFileNameForXML, true);
    }

    /**
     * Builds a generator whose flags combine independent bits: 0x2 when generateFileNameForXML,
     * 0x1 from the encoding setting, and 0x8 when the auth-domain setting, useAuthDomain and
     * global auth-domain support all hold. For example, with everything true the flags are
     * 0x2|0x1|0x8 = 0xB; with useAuthDomain false they are 0x3. The library name is formatted into
     * the prompt text the generator is given.
     */
    public static MdLibGenInterface getMdLibGenInterface(String name, boolean encodePasswords,
            boolean generateFileNameForXML, boolean useAuthDomain)
            throws RemoteException {
        int flags = 0;
        flags |= generateFileNameForXML ? 0x2 : 0x0;

        if (LibraryUtil.isApplicationUsingEncodedPasswords()) {
            flags |= 0x1;
        }
        if (LibraryUtil.isApplicationUsingAuthDomainForPasswords() && useAuthDomain) {
            if (Workspace.getWorkspace().isGlobalAuthDomainSupport())
                flags |= 0x8;
        }
        return MdModelUtil.getInstance(Workspace.getWorkspace().getUserContext(), bundle.formatString(
                "LibraryUtil.LibraryPrompt.txt", name), flags);
    }

    /**
     * Uses a generator built with useAuthDomain false, so bit 0x8 is never set for this check
     * whatever the application defaults say.
     */
    public static boolean isCredentialPromptRequired(SASLibrary lib) throws RemoteException, MdException {
        MdLibGenInterface i = getMdLibGenInterface(lib.getName(), LibraryUtil.isApplicationUsingEncodedPasswords(), true,
                false);
        return i.isCredentialPromptRequired(lib);
    }

    /**
     * Returns the prompted user and password for the library, with the password passed through
     * SasPasswordString.encode. Null results when no prompt is needed, the generator returns no
     * map, the map lacks a UserPass entry, or that entry is not a PasswordAuthentication.
     */
    public static PasswordAuthentication getPromptedCredentialsLibraryUserPass(SASLibrary lib) throws RemoteException,
            MdException {
        if (isCredentialPromptRequired(lib)) {
            MdLibGenInterface i = getMdLibGenInterface(lib.getName(), LibraryUtil.isApplicationUsingEncodedPasswords(),
                    true, false);
            Map m = i.getCredentials(lib);
            if (m != null && m.containsKey("UserPass")) {
                Object o = m.get("UserPass");
                if (o instanceof PasswordAuthentication) {
                    PasswordAuthentication pw = (PasswordAuthentication) o;
                    try {
                        // PasswordAuthentication has no setters, so a new instance carries the
                        // encoded password; if encoding throws, the object as received is
                        // returned.
                        pw = new PasswordAuthentication(pw.getUserName(),
                                SasPasswordString.encode("sas002", new String(pw.getPassword())).toCharArray());
                    } catch (SasPasswordEncodingException e) {
                        // ignore encryption error.
                    }
                    return pw;
                }
            }
        }

        return null;
    }

    // Returns true if the server under which this library runs is on the same
    // machine as the
    // defaultServer, otherwise returns false
    private static boolean isLibraryServerLocalToDefault(SASLibrary iLib, ServerContext defaultServer)
            throws RemoteException, MdException {
        // Local means the server that getServer resolves for the library is on the same machine as
        // the default, as ServerSupport.checkLocal decides.
        ServerContext iServer = getServer(iLib, defaultServer);
        ServerSupport iServerUtil = new ServerSupport(iServer, defaultServer);
        return iServerUtil.checkLocal();
    }

    public static StringBuffer getInteractiveAccessPath(SASLibrary iLib, ServerContext defaultServer)
            throws MdException, RemoteException, WsAppServerFailException, WsAppServerCodeException,
            WsAppServerLibraryException  {
        // Same as the three-argument form with empty parameter code.
        return getInteractiveAccessPath(iLib, defaultServer, "");
    }

    // This method returns the code to access the library from the default server. If the
    // library server is not local to the default server, a REMOTE libname statement is appended.
    public static StringBuffer getInteractiveAccessPath(SASLibrary iLib, ServerContext defaultServer,
            String parameterCode) throws MdException, RemoteException, WsAppServerFailException,
            WsAppServerCodeException, WsAppServerLibraryException {

        StringBuffer interactivePath = new StringBuffer();

        // accessPath already wraps the libname in a remote submit when the server is not local;
        // the REMOTE libname added below then exposes that libref on the default server.
        interactivePath.append(accessPath(iLib, defaultServer));
        // The REMOTE libname is appended only when the server is not local.
        // Callers get exactly that behaviour.
        if (!LibraryUtil.isLibraryServerLocalToDefault(iLib, defaultServer)) {
            ServerContext iServer2 = getServer(iLib, defaultServer);
            ServerSupport iServSupp = new ServerSupport(iServer2);
            interactivePath.append("\nlibname ").append(iLib.getLibref()).append(" REMOTE ").append("server=").append(
                    iServSupp.getHostName()).append(";\n");
        }
        Workspace.getDefaultLogger().info("libname generated = " + interactivePath);
        return interactivePath;
    }

    /**
     * Indents each line by three spaces per level. For example, "a\nb" at level 2 becomes "
     * a\n      b". A trailing newline gains trailing spaces, because spaces are inserted after
     * every newline.
     */
    private static StringBuffer indentCode(StringBuffer code, int numIndents) {
        return indentCode(code.toString(), numIndents);
    }

    private static StringBuffer indentCode(String code, int numIndents) {
        String strRetCode = code;
        for (int i = 0; i < numIndents; i++) {
            strRetCode = strRetCode.replaceAll("\n", "\n   ");
            strRetCode = "   " + strRetCode;
        }
        return new StringBuffer(strRetCode);
    }

    /**
     * Picks the deployed context for a library in two passes: first the context whose FQID equals
     * the default's ignoring case, then the first context used by a logical server with a second
     * fixed class identifier. If neither pass finds one, it throws. A library with no deployments
     * simply gets iDefaultServer back.
     */
    public static ServerContext getServer(SASLibrary iLib, ServerContext iDefaultServer) throws MdException,
            RemoteException {
        ServerContext iServer = null;
        AssociationList lDeps = iLib.getDeployedComponents();

        if (lDeps.size() == 0) {
            return iDefaultServer;
        } else {
            // we first look for the default server,
            // then for any server used by a logical server of the matching type
            for (int i = 0; i < lDeps.size(); i++) {
                iServer = (ServerContext) lDeps.get(i);
                if (iServer.getFQID().equalsIgnoreCase(iDefaultServer.getFQID())) {
                    return iServer;
                }
            }

            // Runs only when the default is not among the deployments; the order of the deployment
            // list decides which context wins when several qualify.
            for (int i = 0; i < lDeps.size(); i++) {
                iServer = (ServerContext) lDeps.get(i);
                AssociationList lLogicals = iServer.getUsingComponents();
                for (int j = 0; j < lLogicals.size(); j++) {
                    LogicalServer iLS = (LogicalServer) lLogicals.get(j);
                    if (iLS.getClassIdentifier().equalsIgnoreCase(
                            "028e4060-d545-11d5-880d-aa0004006d06")) {
                        return iServer;
                    }
                }
            }
            throw new MdException( bundle.formatString("LibraryUtil.BadServerDefinition.txt", iLib.getName()));
        }
    }

    /**
     *  We need to get access to the remote library in case the selected default library
     *  is a share.
     */
    public static SASLibrary getClientLibrary(SASLibrary iLibrary, WsAppServer iDefaultAppServer)
            throws MdException, RemoteException {
        // With no application server the context stays null, which makes getClientLibrary skip its
        // preference for a library on the default server.
        ServerContext serverContext = null;
        if (iDefaultAppServer != null) {
            serverContext = iDefaultAppServer.getServerContext();
        }
        return getClientLibrary(iLibrary, serverContext);
    }

    public static SASLibrary getClientLibrary(SASLibrary iLibrary, AppServer iDefaultAppServer)
    throws MdException, RemoteException {
    	// Unlike the WsAppServer form, this needs a non-null server because it reads the context
    	// directly.
    	return getClientLibrary(iLibrary, iDefaultAppServer.getServerContext());
    }

    /**
     * Maps a library to the one that should actually be assigned. A library not deployed on a
     * SHARE component is returned as is. For a shared library, the libraries that use it are
     * searched in this order: one deployed on the default server, then one with no deployments,
     * then the first in the list.
     */
    public static SASLibrary getClientLibrary(SASLibrary iLibrary, ServerContext iDefaultServer) throws MdException,
            RemoteException {
        AssociationList lServers = iLibrary.getDeployedComponents();
        boolean bIsServerLibrary = false;

        if (lServers.isEmpty()) { // there aren't any deployment components, use this library
            return iLibrary;
        }

        // Here we check that we actually need to get a remote version of this library. That
        // is needed
        // for SHARED libraries, for other libraries, it means it is not a server library, and
        // we can use it.
        for (int i = 0; i < lServers.size(); i++) {
            ServerComponent iSC = (ServerComponent) lServers.get(i);
            if (iSC.getClassIdentifier().equals("SHARE")) {
                bIsServerLibrary = true;
            }
        }

        if (bIsServerLibrary == false) {
            return iLibrary; // this library is not a server library so we can use
            // it directly
        }

        // A shared library with no libraries using it cannot be assigned at all, so the same
        // message as for a SHARE server is raised.
        AssociationList iRemoteLibs = LibraryUtil.getUsedByPackages(iLibrary);
        if (iRemoteLibs.size() == 0) {
            throw new MdException(
               bundle.formatString("LibraryUtil.CannotAssignShare.msg.txt",iLibrary.getName()));
        }

        // Now iRemoteLibs has all the data packages that use this library. Now let's find out if
        // there are
        // any server components. If we find the right deployment component, then we are done,
        // if not
        // we keep looking till we find a package with no deployment component. If we find one,
        // then we
        // are done. If we don't, then we return the first one in the list.

        if (iDefaultServer != null) {
            for (int i = 0; i < iRemoteLibs.size(); i++) {
                SASLibrary iRemoteLib = (SASLibrary) iRemoteLibs.get(i);
                AssociationList lRemoteLibServers = iRemoteLib.getDeployedComponents();
                for (int j = 0; j < lRemoteLibServers.size(); j++) {
                    ServerContext iRemoteLibServer = (ServerContext) lRemoteLibServers.get(j);
                    if (iRemoteLibServer.getId().equals(iDefaultServer.getId())) {
                        return iRemoteLib; // returns this remote library because
                        // the server is the same
                        // as the default server.
                    }
                }
            }
        }

        for (int i = 0; i < iRemoteLibs.size(); i++) {
            SASLibrary iRemoteLib = (SASLibrary) iRemoteLibs.get(i);
            AssociationList lRemoteLibServers = iRemoteLib.getDeployedComponents();
            if (lRemoteLibServers.size() == 0) {
                return iRemoteLib; // Found a library without servers.
            }
        }

        return (SASLibrary) iRemoteLibs.get(0); // take the first one in the list

    }

    /**
     * Finds the packages that use a schema: the direct association is tried first, and only when
     * it is empty does a repository query look for SASLibrary objects whose UsingPackages include
     * this library or schema. The query template is chosen by whether the schema is a library or a
     * database schema.
     */
    public static AssociationList getUsedByPackages(RelationalSchema rSchema) {
      AssociationList usedByPackages = new AssociationList("");
      try {
          // first try the direct association
          usedByPackages = rSchema.getUsedByPackages();
          if (usedByPackages.size() > 0) {
              return usedByPackages;
          }
            List metaQueryAll = null;
            String sOptions;
            if (rSchema instanceof SASLibrary) {
                sOptions =
                    "<XMLSelect search=\"*[UsingPackages/SASLibrary[@ID='" +
                        rSchema.getFQID() + "']]\"/>";
            }
            else {
                sOptions =
                       "<XMLSelect search=\"*[UsingPackages/DatabaseSchema[@ID='" +
                       rSchema.getFQID() + "']]\"/>";
            }
            String reposID = Workspace.getWorkspace().getDefaultRepository().getFQID();

            // Turn off metadata cache
            MdObjectStore objStore = rSchema.getObjectStore();
            // Going to the server for metadata is forced on only when it was off, and switched
            // back only in that case, so a store that already goes to the server is left as it
            // was.
            boolean goToServer = objStore.isGoToServerForMetadata();
            if (!goToServer) {
                objStore.setGoToServerForMetadata(true);
            }

            // The query runs against the workspace's default repository with a fixed numeric flag
            // value.
            metaQueryAll =
                   Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(objStore, reposID,
                          "SASLibrary", 24704,
                          sOptions);
            // Turn back on metadata cache
            if (!goToServer) {
                objStore.setGoToServerForMetadata(false);
            }
            // Checked-out copies are filtered out of non-empty results before they are added.
            if (metaQueryAll.size() > 0) {
              metaQueryAll = Workspace.removeCheckouts(metaQueryAll);
            }
            usedByPackages.addAll(metaQueryAll);
        } catch (MdException mde) {
            // A metadata failure leaves an empty list, so callers treat it as no packages found.
            usedByPackages.removeAllElements();
        } catch (RemoteException re) {
            Workspace.handleRemoteException(re);
        }

        return usedByPackages;
      }

      /**
      * This method returns the first SAS Library that uses the given schema
      * @param rSchema  relational schema
      * @return SAS Library
      */
      public static SASLibrary getSASLibrary(RelationalSchema rSchema) {
          // Skips using packages that are not libraries and returns the first that is one; null
          // when there is none or the lookup failed.
          AssociationList libList = LibraryUtil.getUsedByPackages(rSchema);
          for(int i=0 ; i < libList.size() ; i++) {
              DeployedDataPackage iLib = (DeployedDataPackage) libList.get(i);
              if(iLib instanceof SASLibrary) {
                  return (SASLibrary) iLib;
              }
          }

          return null;
      }


      /**
       * Always runs the repository query, without trying the direct association and without
       * changing the store's metadata setting, and returns the first result left after checkouts
       * are removed. A metadata failure gives null, and so does a remote failure once it has been
       * handled.
       */
      public static SASLibrary getSchemaLibrary(DatabaseSchema m_metadata) {
        List   m_metaQueryAll = null;
        try {
            String sOptions =
                  "<XMLSelect search=\"*[UsingPackages/DatabaseSchema[@ID='" +
                      m_metadata.getFQID() + "']]\"/>";
          String reposID = Workspace.getWorkspace().getDefaultRepository().getFQID();
          MdObjectStore m_myStore = m_metadata.getObjectStore();
          m_metaQueryAll =
              Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(m_myStore, reposID,
                     "SASLibrary", 8576,
                     sOptions);
            if (m_metaQueryAll.size() > 0) {
                m_metaQueryAll = Workspace.removeCheckouts(m_metaQueryAll);
            }
        } catch (MdException mde) {
            return null;
        } catch (RemoteException re) {
            Workspace.handleRemoteException(re);
        }

        if ((m_metaQueryAll != null) && (!m_metaQueryAll.isEmpty())) {
            return (SASLibrary) m_metaQueryAll.get(0);
        } else {
            return null;
        }
      }

    /**
     * Finds the library associated with a table's packages.
     */
    public static SASLibrary findLibraryForTable(AssociationList tablePackages) throws MdException, RemoteException {
        // Searches depth-first in list order, so a library reached through an earlier database
        // schema wins over a library listed later. For example, with packages [schema D, library
        // L], any library among D's users is returned before L is reached.
        SASLibrary lib = null;
        for (int i = 0; i < tablePackages.size(); i++) {
            RelationalSchema tablePackage = (RelationalSchema) tablePackages.get(i);
            if (tablePackage instanceof SASLibrary) {
                lib = (SASLibrary) tablePackage;
                break;
            } else if (tablePackage instanceof DatabaseSchema) {
                // look for the library among the packages that use the database schema
                AssociationList dbLibList = tablePackage.getUsedByPackages();
                // The recursion looks for a library among the schema's using packages; a null
                // result moves on to the next table package.
                lib = findLibraryForTable(dbLibList);
                if (lib != null) {
                    break;
                }
            }
        }
        return lib;
    }
}
