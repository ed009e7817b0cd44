package com.ralnoro.workspace.connection;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;
import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.ISecurityPackage.InvalidCredHandle;
import com.ralnoro.meta.SASOMI.ISecurity_1_1;
import com.ralnoro.meta.SASOMI.ISecurity_1_1Helper;
import com.ralnoro.meta.SASOMI.ISecurity_1_1Package.InvalidInfoType;
import com.ralnoro.meta.SASOMI.ISecurity_1_1Package.InvalidOptionName;
import com.ralnoro.meta.SASOMI.ISecurity_1_1Package.InvalidOptionValue;
import com.ralnoro.meta.SASOMI.IServer;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdOMRConnection;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.connection.HostPortPair;
import com.ralnoro.services.connection.HostPortSet;
import com.ralnoro.services.deployment.CorePlatformServices;
import com.ralnoro.services.deployment.Environment;
import com.ralnoro.services.deployment.MetadataSourceInterface;
import com.ralnoro.services.deployment.PlatformServices;
import com.ralnoro.services.deployment.PlatformServicesConfiguration;
import com.ralnoro.services.deployment.URLMetadataSource;
import com.ralnoro.services.information.IdentityInfo;
import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.information.MetadataConnectionEvent;
import com.ralnoro.services.information.MetadataConnectionListener;
import com.ralnoro.services.information.OMIServer;
import com.ralnoro.services.information.OMIServerRepository;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.security.AuthenticationServiceInterface;
import com.ralnoro.services.security.login.LoginPropertyConstants;
import com.ralnoro.services.security.login.OMILoginModule;
import com.ralnoro.services.session.LockingException;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.session.SessionServiceInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserIdentityInterface;
import com.ralnoro.services.user.UserInitializationException;
import com.ralnoro.services.user.UserServiceInterface;
import com.ralnoro.services.user.UserUnknownException;
import com.ralnoro.services.util.Encryption;
import com.ralnoro.services.util.NewUserWrapper;
import com.ralnoro.util.SasPasswordEncodingException;
import com.ralnoro.util.SasPasswordString;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WorkspaceFile;
import com.ralnoro.workspace.WsAppServer;
import com.ralnoro.workspace.visuals.LoginCallbackHandler;

import java.net.PasswordAuthentication;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.login.AppConfigurationEntry;

public class ConnectionManager {

    private static WAdminResource bundle = WAdminResource.getBundle(ConnectionManager.class);

    private static final String SERVICE_DEPLOYMENT_FILENAME = "sas_foundation_services.xml";

    private static MdFactory m_factory;

    private UserContextInterface m_userContext;
    private SessionContextInterface m_sessionContext;
    private InformationServiceInterface m_informationService;
    private UserServiceInterface m_userService;

    private String m_username;
    private String m_securityPackage;
    private String m_servicePrincipalName;
    private String m_securityPackageList;

    /**
     * The connected OMR server.
     */
    private OMIServer m_metadataServer;

    private MdOMRConnection m_connection;

    private IOMI m_iomi;
    private IServer m_iServer;

    private MetadataConnectionListener m_metadataConnectionListener;

    private URL m_deploymentURL = null;

    private List<ConnectionChangeListener> m_connectionChangeListeners = new ArrayList<ConnectionChangeListener>();

    private LoginCallbackHandler m_loginCallbackHandler = new LoginCallbackHandler();

    private String m_host;
    private String m_port;
    private String m_user;
    private String m_domain;
    private boolean m_internalAccount = false;
    private boolean m_noredirect = false;
    private String m_tenant;

    private static final long TIMEOUT_INTERVAL = 60 * 1000;

    private static final Object SYNCH_OBJECT = new Object();

    private static final Map<Object, SessionContextInterface> SESSION_CONTEXT_LOCKS = new HashMap<Object, SessionContextInterface>(5);

    private static final String[] m_administratorClassifications = new String[] { "Unrestricted", "Administrator", "IdentityAdmin" };

    private boolean m_connectionToPausedServerAllowed = true;

    public MdFactory getFactory() {
        return m_factory;
    }

    public InformationServiceInterface getInformationService() {
        return m_informationService;
    }

    public IOMI getIOMI() {
        return m_iomi;
    }

    public IServer getIServer() {
        return m_iServer;
    }

    public String getUsername() {
        return m_username;
    }

    /**
     * Checks the current identities for the one for the specified domain. If the domain is not
     * found, a null value is returned. Uses synchronized when accessing identities since it is
     * possible in non-interactive mode for this to be accessed at the same time by a different thread.
     * @param domain Domain to find identity for
     * @return UserIdentityInterface of found identity or null if not found.
     * @throws RemoteException
     */
    public UserIdentityInterface getIdentity(String domain) throws RemoteException {
        // Synchronizes on m_userContext, so a null context throws NullPointerException, unlike
        // getAuthenticatedLogin, which checks for null first.
        synchronized (m_userContext) {
            List<UserIdentityInterface> identities = m_userContext.getIdentities();
            for (UserIdentityInterface identity : identities) {
                // Domain matching is case sensitive, and the first identity found for the domain
                // wins.
                if (identity.getDomain().equals(domain)) {
                    return identity;
                }
            }
        }

        return null;
    }

    /**
     * Checks the current identities for the one for the specified domain. If the domain is not
     * found, a null value is returned. Uses synchronized when accessing identities since it is
     * possible in non-interactive mode for this to be accessed at the same time by a different thread.
     * @param domain Domain to find identity for
     * @return PasswordAuthentication object containing user name and password of the identity. Returns null if
     *         identity is not found.
     * @throws RemoteException
     */
    public PasswordAuthentication getLogin(String domain) throws RemoteException {
        synchronized (m_userContext) {
            List<UserIdentityInterface> identities = m_userContext.getIdentities();
            for (UserIdentityInterface identity : identities) {
                if (identity.getDomain().equals(domain)) {
                    return new PasswordAuthentication(identity.getPrincipal().toString(),
                            identity.getCredential().toString().toCharArray());
                }
            }
        }

        return null;
    }

    /**
     * Returns the "primary" identity. This is normally the user's metadata identity.
     * Uses synchronized when accessing identities since it is possible in non-interactive mode for
     * this to be accessed at the same time by a different thread.
     * @return PasswordAuthentication object containing user name and password of the primary identity,
     *         or null if there is no user context or no primary identity.
     * @throws RemoteException
     */
    public PasswordAuthentication getAuthenticatedLogin() throws RemoteException {
        if (m_userContext == null) {
            return null;
        }

        synchronized (m_userContext) {
            List<UserIdentityInterface> identities = m_userContext.getIdentities();
            for (UserIdentityInterface identity : identities) {
                if (identity.isPrimary()) {
                    return new PasswordAuthentication(identity.getPrincipal().toString(),
                            identity.getCredential().toString().toCharArray());
                }
            }
        }

        return null;
    }

    public String getHost() {
        return m_host;
    }

    public String getPort() {
        return m_port;
    }

    public String getUser() {
        return m_user;
    }

    public String getPassword() {
        String password = null;

        try {
            PasswordAuthentication pw = getAuthenticatedLogin();
            try {
                if (pw != null) {
                    if (pw.getPassword() != null) {
                        password = new String(pw.getPassword());
                        // The password is returned encoded; if encoding fails it is returned in
                        // plain text instead.
                        return SasPasswordString.encode(password);
                    }
                }
            } catch (SasPasswordEncodingException ex) {
                // Ignore - need to return the password
            }
        } catch (RemoteException ex) {
            Workspace.getDefaultLogger().error(ex.getLocalizedMessage(), ex);
        }

        // Null when there is no primary identity, when the identity has no password, or after a
        // RemoteException.
        return password;
    }

    public String getDomain() {
        return m_domain;
    }

    public UserServiceInterface getUserService() {
        return m_userService;
    }

    public SessionContextInterface getSessionContext() {
        return m_sessionContext;
    }

    public UserContextInterface getUserContext() {
        return m_userContext;
    }

    public static MdFactory getMetadataFactory() {
        return m_factory;
    }

    public OMIServer getMetadataServer() {
        return m_metadataServer;
    }

    public boolean isConnectionToPausedServerAllowed() {
        return m_connectionToPausedServerAllowed;
    }

    public void setConnectionToPausedServerAllowed(boolean value) {
        m_connectionToPausedServerAllowed = value;
    }

    public void setSecurityPackage(String securityPackage) {
        m_securityPackage = securityPackage;
    }

    public void setServicePrincipalName(String servicePrincipalName) {
        m_servicePrincipalName = servicePrincipalName;
    }

    public void setSecurityPackageList(String securityPackageList) {
        m_securityPackageList = securityPackageList;
    }

    public void setDeploymentURL(URL url) {
        m_deploymentURL = url;
    }

    public void setLoginCallbackHostName(String hostname) {
        m_loginCallbackHandler.setHostName(hostname);
    }

    public boolean isNoredirect() {
        return m_noredirect;
    }

    public void setNoredirect(boolean noredirect) {
        this.m_noredirect = noredirect;
    }

    public String getTenant() {
        return m_tenant;
    }

    public void setTenant(String tenant) {
        // An empty tenant is stored as null, so no tenant option is sent at login.
        if(tenant != null && tenant.length() == 0) {
            tenant = null;
        }
        
        m_tenant = tenant;
    }

    public boolean isInternalAccount() {
        return m_internalAccount;
    }

    public void setInternalAccount(boolean value) {
        m_internalAccount = value;
    }

    /**
     * Returns true if this is an internal account.
     * @return boolean containing the value of this flag.
     * @throws com.ralnoro.services.ServiceException
     */
    public boolean isValidInternalAccount() throws ServiceException {
        try {
            // Must have a user context and internal domain specified 
            if ((m_userContext == null) || (m_metadataServer == null)) {
                return false;
            }
            String internalDomain = m_metadataServer.getInternalDomain();
            if ((internalDomain == null) || (internalDomain.length() <= 0)) {
                return false;
            }

            // Now check to see if the logged in identity's domain and 
            // the internal domain match
            String resolvedId = m_userContext.getResolvedUserId();
            // When there is no '@', lastIndexOf returns -1 and the whole resolved id is compared
            // as the domain; for "sasadm@saspw" the domain is "saspw".
            int index = resolvedId.lastIndexOf('@');
            String domain = resolvedId.substring(index + 1);
            return domain.equalsIgnoreCase(internalDomain);
        } catch (RemoteException ex) {
            Workspace.getDefaultLogger().error(ex.getLocalizedMessage(), ex);
            return false;
        }
    }

    /**
     * Returns true is current user is an administrator.
     *
     * @throws RemoteException indicates remote connection related error and that the user is not an administrator.
     * @throws ServiceException indicates an error retrieving user classifications and that the user is not an administrator.
     */
    public boolean isAdministrator() throws RemoteException, ServiceException {
        IdentityInfo info = m_metadataServer.getIdentityInfo();

        List<String> classifications = info.getUserClass();
        for (int i = 0; i < m_administratorClassifications.length; i++) {
            if (classifications.contains(m_administratorClassifications[i])) {
                return true;
            }
        }

        return false;
    }

    public void startFoundationServices() throws ServiceException, RemoteException {
        URL url;

        if (m_deploymentURL != null) {
            url = m_deploymentURL; // explicitly set deployment
        } else {
            // The default deployment file is looked up relative to this class's package; if it is
            // missing, url stays null and startup fails below.
            url = getClass().getResource("res/" + SERVICE_DEPLOYMENT_FILENAME); // default deployment
        }

        if (url == null) {
            // url is always null here, so the message ends with "null".
            throw new ServiceException(bundle.getString("ConnectionManager.NoXML.txt") + " " + url);
        }

        MetadataSourceInterface[] localServiceDeployment = new MetadataSourceInterface[1];
        localServiceDeployment[0] = new URLMetadataSource(url);
        PlatformServices.setServicesConfiguration(new PlatformServicesConfiguration(localServiceDeployment, null));

        CorePlatformServices.setEnvironment(new Environment());
        CorePlatformServices.startServices();

        CorePlatformServices.getInformationService().setIsolated();
        // The option number and value are passed straight to the information service.
        CorePlatformServices.getInformationService().setOption(3, new Boolean(false));
        CorePlatformServices.getUserService().setGroupLoginEnabled(true);
    }

    public void validateFoundationServices() throws ServiceException {
        AuthenticationServiceInterface authenticationSvc = CorePlatformServices.getAuthenticationService();
        if (authenticationSvc == null) {
            throw new ServiceException(bundle.getString("ConnectionManager.NoAuthSvc.txt"));
        }

        UserServiceInterface userSvc = CorePlatformServices.getUserService();
        if (userSvc == null) {
            throw new ServiceException(bundle.getString("ConnectionManager.NoUserSvc.txt"));
        }

        SessionServiceInterface sessionSvc = CorePlatformServices.getSessionService();
        if (sessionSvc == null) {
            throw new ServiceException(bundle.getString("ConnectionManager.NoSessionSvc.txt"));
        }

        InformationServiceInterface informationSvc = CorePlatformServices.getInformationService();
        if (informationSvc == null) {
            throw new ServiceException(bundle.getString("ConnectionManager.NoInfoSvc.txt"));
        }
    }

    public void terminateFoundationServices() throws ServiceException {
        CorePlatformServices.terminateServices();
    }

    /**
     * Class method called to connect to an OMR server. The specified password is expected to be encrypted.
     * <p>
     * If the user parameter is null, then single sign on is used to connect to the CMR server and
     * all credentials are populated from the user's native authentication information.
     * @param host The host machine name.
     * @param port The port where the metadata server resides
     * @param domain The OMR server domain. If this parameter is null or an empty string, then
     *            DefaultAuth is used for the domain (InternalAuth for internal accounts).
     * @param user The user login or null to use single sign on.
     * @param password The password to be verified and connect with or null to use single sign on.
     * @exception com.ralnoro.services.ServiceException is thrown if unable to connect.
     * @exception RemoteException is also thrown if unable to connect to a machine.
     * @exception InterruptedException is thrown if the connection is interrupted.
     * @exception Exception is thrown if user is not authorized to access the foundation repository.
     */
    public void connectToOMRServer(String host, String port, String domain, String user, String password) throws ServiceException,
            RemoteException, InterruptedException, Exception {
        connectToOMRServer(host, port, domain, user, password, false);
    }

    public void connectToOMRServer(String host, String port, String domain, String user, String password, boolean test) throws ServiceException,
            RemoteException, InterruptedException, Exception {

        m_userService = CorePlatformServices.getUserService();
        m_informationService = CorePlatformServices.getInformationService();

        if (m_userService == null || m_informationService == null) {
            throw new ConnectionException(bundle.getString("ConnectionManager.NoServices.txt"));
        }

        // A null, empty or blank domain falls back to InternalAuth for internal accounts and to
        // DefaultAuth otherwise.
        if ((domain == null) || (domain.trim().length() == 0))
        {
            if (!isInternalAccount()) {
                domain = "DefaultAuth";
            } else {
                domain = "InternalAuth";
            }
        }

        // JAAS login options for the OMI login module
        Map<String, String> optionsMap = new HashMap<String, String>(5);
        optionsMap.put("host", host);
        optionsMap.put("port", port);
        optionsMap.put("domain", domain);
        // Keeps the authenticating connection open so the user context can go on using it after
        // login.
        optionsMap.put("holdopenconnection", LoginPropertyConstants.PROPERTYVALUE_TRUE);
        optionsMap.put("debug", Boolean.toString(Workspace.isDebug()));

        if (m_noredirect) {
            optionsMap.put("noredirect", Boolean.toString(true));
        }

        if(m_tenant != null) {
            optionsMap.put("tenant", m_tenant);            
        }
        
        if (user == null) {
            optionsMap.put("idpropagation", "sspi");

            // In the single sign-on path m_securityPackage, m_securityPackageList and
            // m_servicePrincipalName must all have been set beforehand, or these calls throw
            // NullPointerException.
            if (m_securityPackage.equals("Negotiate")) {
                // "Kerberos,NTLM" is treated as the full Negotiate list and is left out of the
                // options; any other list, including the same packages in a different order, is
                // passed on.
                if (!m_securityPackageList.equals("Kerberos,NTLM")) {
                    // If Negotiate and package list is limited, set the package list
                    optionsMap.put("sspisecuritypackagelist", m_securityPackageList);
                }
            } else if (!m_securityPackage.equals("Negotiate")) {
                // Not Negotiate, the package list is always limited, set the security package
                optionsMap.put("sspisecuritypackagelist", m_securityPackage);
            }

            if (m_servicePrincipalName.length() > 0) {
                // If a service principal is specified, add it for the login
                optionsMap.put("sspispn", m_servicePrincipalName);
            }
        }

        // The module is OPTIONAL, so the JAAS login does not fail on this entry alone; failures
        // surface through the wrapper invoke below.
        AppConfigurationEntry[] appConfigurationEntries = new AppConfigurationEntry[]{new AppConfigurationEntry(
                OMILoginModule.class.getName(), AppConfigurationEntry.LoginModuleControlFlag.OPTIONAL, optionsMap)
                };
        // The JAAS configuration must be installed before the wrapper below authenticates, because
        // the login reads these options.
        PlatformServices.setJAASAppConfigurationEntry(appConfigurationEntries);

        // These are recorded before authentication, so they keep the attempted values even when
        // the login fails.
        m_host = host;
        m_port = port;
        m_user = user;
        m_domain = domain;
        NewUserWrapper wrapper;

        try {
            // Authenticate the user - exceptions are thrown when the authentication fails
            if (user == null) {
                wrapper = NewUserWrapper.createWrapper(null,
                        Workspace.getWorkspace().getApplicationNameForLogging());
            } else {
                wrapper = NewUserWrapper.createWrapper(user, Encryption.decrypt(password), domain,
                        null, Workspace.getWorkspace().getApplicationNameForLogging());
            }

            // Waits at most TIMEOUT_INTERVAL (60 * 1000 = 60000 ms, one minute) for user
            // initialization.
            m_userContext = wrapper.invoke(CorePlatformServices.getUserService(), TIMEOUT_INTERVAL);
        } catch (UserInitializationException ex) {
            handleUserInitializationException(ex);
        }

        // If authentication threw a UserInitializationException holding anything other than
        // UserUnknownException, it was rethrown and this line is never reached; if the array was
        // empty, m_userContext keeps its previous value, which may be null.
        final ServerInterface server = m_userContext.getAuthServer();

        if (!(server instanceof OMIServer)) {
            throw new ConnectionException(bundle.getString("ConnectionManager.UnexpectedServer.txt"));
        }

        m_metadataServer = (OMIServer) server;

        // Make sure we can authorized to Read the Foundation Metadata Repository. If this fails,
        // then disconnect and throw an exception
        if (m_metadataServer != null) {
            final OMIServerRepository foundationRepository = (OMIServerRepository) m_metadataServer.getFoundationRepository();

            if (foundationRepository != null) {
                // The repository id is cut to characters 9 through 16 (substring end index 17 is
                // exclusive), so the id must be at least 17 characters long or this throws
                // StringIndexOutOfBoundsException; the cut part is prefixed with "REPOSID:" to
                // form the resource id checked for ReadMetadata.
                final String foundationResourceId = "REPOSID:" + foundationRepository.getDefaultRepositoryId().substring(9, 17);

                if (!m_metadataServer.isAuthorized("", foundationResourceId, "ReadMetadata")) {
                    final String userId = m_userContext.getResolvedUserId();

                    // Disconnect without notifying listeners.
                    disconnectFromOMRServer(false);

                    throw new ConnectionException(bundle.formatString("ConnectionManager.UnauthorizedUser.txt", userId,
                            host));
                }
            }

            m_metadataConnectionListener = new ConnectionListener();
            m_metadataServer.addMetadataConnectionListener(m_metadataConnectionListener);
        }

        // Create a session context.
        m_sessionContext = CorePlatformServices.getSessionService().newSessionContext(m_userContext);

        if ((Workspace.getWorkspace().getApplicationName() != null)
        		&& !Workspace.getWorkspace().getApplicationName().isEmpty()
        		&& Workspace.getWorkspace().getApplicationName().indexOf("SAS Data Integration")>=0) {
                 m_sessionContext.setAttribute("com.ralnoro.services.connection.platform.factoryReqStandard", "TRUE");
               }
        // The factory must be refreshed before updateUser and the listeners, since listeners may
        // read getFactory, getIOMI or getIServer.
        updateFactory();
        updateUser();

        for (ConnectionChangeListener listener : m_connectionChangeListeners) {
            listener.connectionOpened(this);
        }

        // The paused-server checks run only after listeners were told the connection opened, so
        // the disconnect below does notify them with connectionClosing.
        if (!test) {
            // Non-administrators are always refused on a paused server; administrators are refused
            // too when connecting to a paused server is not allowed.
            if (((Workspace.getWorkspace().getMetadataServerStatus()) == Workspace.SERVERSTATUS_PAUSED)
                    && !isConnectionToPausedServerAllowed()) {
                disconnectFromOMRServer();
                throw new ConnectionException(bundle.formatString("ConnectionManager.PausedMetadataServer.txt", host));
            } else if (((Workspace.getWorkspace().getMetadataServerStatus()) == Workspace.SERVERSTATUS_PAUSED)
                    && !isAdministrator()) {
                String userid = m_userContext.getResolvedUserId();
                disconnectFromOMRServer();
                throw new ConnectionException(bundle.formatString(
                        "ConnectionManager.NonAdminUserAndPausedServer.txt", host, userid));
            }
        }

        Workspace.getDefaultLogger().debug("Finishing connectToOMRServer");
    }

    protected void handleUserInitializationException(UserInitializationException e) throws Exception {
        Exception[] exceptions = e.getExceptions();

        // Process all exceptions - we deal with UserUnknownException but rethrow the others
        for (int i = 0; i < exceptions.length; i++) {
            // The first exception that is not a UserUnknownException is thrown as is, so any
            // exceptions after it in the array are not examined.
            if (!(exceptions[i] instanceof UserUnknownException)) {
                throw exceptions[i];
            }
        }

        // UserUnknownExceptions only happen when the user doesn't exist in the source being searched.
        // If the exception array only contains UserUnknownExceptions and it is non-empty, then
        // the context contains the users identities and other information even though the user doesn't exist
        // in the metadata.
        if ((exceptions.length > 0) && (exceptions[0] instanceof UserUnknownException)) {
            m_userContext = e.getUser();
        }
    }

    public void disconnectFromOMRServer() throws RemoteException {
        disconnectFromOMRServer(true);
    }

    public void disconnectFromOMRServer(boolean notifyListeners) throws RemoteException {

        // Listeners are told before the contexts are destroyed, so they can still use the
        // connection while closing.
        if (notifyListeners) {
            for (ConnectionChangeListener listener : m_connectionChangeListeners) {
                listener.connectionClosing(this);
            }
        }

        if (m_userContext != null) {
            m_userContext.destroy();
            m_userContext = null;
        }

        if (m_sessionContext != null) {
            try {
                m_sessionContext.destroy();
            } catch (LockingException ex) {
                Workspace.getDefaultLogger().warn("", ex);
            } catch (IllegalStateException ex) {
                // Usually already been destroyed somehow else
                Workspace.getDefaultLogger().error("", ex);
            }
            m_sessionContext = null;
        }

        // The internal account flag resets on every disconnect and must be set again before the
        // next connection.
        m_internalAccount = false;
    }

    /**
     * Clears the credentials cache for all but the primary identity.
     * @throws RemoteException
     */
    public void clearCredentialsCache() throws RemoteException {
        clearCredentialsCache(false);
    }

    /**
     * Clear the credentials cache including the primary identity if requested.
     * @param removePrimary boolean indicating whether the include the primary identity.
     * @throws RemoteException
     */
    public void clearCredentialsCache(boolean removePrimary) throws RemoteException {
        // Throws NullPointerException when there is no user context, since it synchronizes on that
        // context.
        synchronized (m_userContext) {
            List<UserIdentityInterface> identities = m_userContext.getIdentities();
            for (UserIdentityInterface identity : identities) {
                if (removePrimary || !identity.isPrimary()) {
                    // The identity is removed while the list from getIdentities is being iterated;
                    // that is only safe if the list returned is a copy.
                    m_userContext.removeIdentity(identity);
                }
            }
        }
    }

    public void updateFactory() throws MdException, RemoteException {
        // Requires a connected metadata server. The factory is static, so every ConnectionManager
        // shares the last factory loaded.
        m_factory = m_metadataServer.getMdFactory();
        m_factory.setRemoveDependentObjects(true);
        m_connection = m_factory.getConnection();
        m_iomi = m_connection.getCMRHandle();
        m_iServer = m_connection.MakeIServerConnection(m_iomi);
    }

    /**
     * Processes the UserContext for future workspace services access using the server that authenticated the user.
     * @throws RemoteException if a system exception occurs.
     * @throws ServiceException if a system error occurs.
     */
    public void updateUser() throws RemoteException, ServiceException {
        if (m_userContext == null) {
            return;
        }

        // The user context is published to the application server before the challenge handler is
        // attached and the resolved id is cached.
        WsAppServer.setUserContext(m_userContext);
        m_userContext.setChallengeCallbackHandler(m_loginCallbackHandler);
        m_username = m_userContext.getResolvedUserId();
    }

    public void updateProfile() {
        WorkspaceFile workspaceFile = Workspace.getWorkspace().getWorkspaceFile();

        boolean update = false;

        boolean allowLocalPasswords = allowLocalPasswords();
        workspaceFile.setPropertyBoolean("AllowLocalPasswords", allowLocalPasswords);

        if (!allowLocalPasswords) {
            update = true;
            // When the policy forbids local passwords, the saved user id and password are cleared
            // from the profile and the profile is saved.
            workspaceFile.setPropertyString("userid", "");
            workspaceFile.setPropertyString("password", "");
        }

        if (updateHostPortProperties(workspaceFile)) {
            update = true;
        }

        if (update) {
            workspaceFile.saveExisting();
        }
    }

    public void updateProfileHostPortProperties() {
        WorkspaceFile workspaceFile = Workspace.getWorkspace().getWorkspaceFile();

        if (workspaceFile != null) {
            if (updateHostPortProperties(workspaceFile)) {
                workspaceFile.saveExisting();
            }
        }
    }

    private boolean updateHostPortProperties(WorkspaceFile workspaceFile) {
        // Update the host and port if the cluster properties change
        String allowClusterUpdate = workspaceFile.getPropertyString("AllowClusterUpdate");
        // Updates are skipped only when AllowClusterUpdate holds a value that is not "true"; a
        // missing or empty value allows them.
        if ((allowClusterUpdate != null) && (allowClusterUpdate.length() > 0)
                && (!Boolean.parseBoolean(allowClusterUpdate))) {
            return false;
        }

        try {
            HostPortSet metadataCluster = m_metadataServer.getClusterConnections();
            if (metadataCluster == null) {
                // No cluster
                return false;
            }
            HostPortSet profileCluster = HostPortSet.newInstance(workspaceFile.getPropertyString("host"),
                    workspaceFile.getPropertyString("port"));

            // The profile doesn't have a cluster specified
            if ((metadataCluster.size() == 1) && (profileCluster.size() == 1)) {
                return false;
            }

            // Don't attempt to update localhost clusters.
            if ("localhost".equalsIgnoreCase(profileCluster.getHosts())) {
                return false;
            }

            // The cluster definitions are already the same
            if (metadataCluster.equals(profileCluster)) {
                return false;
            }

            // At least one cluster definition must be in the OMR definitions before the profile definitions are changed
            if (metadataCluster.contains(new HostPortPair(m_metadataServer.getHost(), m_metadataServer.getPort()))
                    || metadataCluster.intersects(profileCluster)) {
                workspaceFile.setPropertyString("host", metadataCluster.getHosts());
                workspaceFile.setPropertyString("port", metadataCluster.getPorts());
                return true;
            }
            return false;
        } catch (Exception e) {
            Workspace.getDefaultLogger().error(e.getLocalizedMessage(), e);
        }

        return false;
    }

    public void addConnectionChangeListener(ConnectionChangeListener listener) {
        m_connectionChangeListeners.add(listener);
    }

    public void updateSessionContext(SessionContextInterface sessionContext) {
        // The lock is static, so swaps of the session context are serialized across all instances.
        synchronized (SYNCH_OBJECT) {
            try {
                // Remove an existing user context and session context
                if (m_userContext != null) {
                    m_userContext.destroy();
                    m_userContext = null;
                }

                if (m_sessionContext != null) {
                    m_sessionContext.destroy();
                    m_sessionContext = null;
                }

                m_sessionContext = sessionContext;
                m_userContext = m_sessionContext.getUserContext();
                // Throws ClassCastException if the auth server is not an OMIServer; the catch
                // below logs it and leaves the fields partly updated.
                m_metadataServer = (OMIServer) m_sessionContext.getUserContext().getAuthServer();

                // Refresh the factory and user for the new context
                updateFactory();
                updateUser();
            } catch (Exception e) {
                Workspace.getDefaultLogger().error("", e);

                if (Workspace.isDebug()) {
                    e.printStackTrace();
                }
            }

            // Listeners are told the connection opened even when the swap above failed.
            for (ConnectionChangeListener listener : m_connectionChangeListeners) {
                listener.connectionOpened(this);
            }
        }
    }

    /**
     * Called to cleanup and dispose the SessionContextInterface. The session context is unlocked
     * and destroyed before dispose.
     * @param sessionContext The session context to cleanup and dispose.
     * @param sessionContextLock The object used to lock the session context.
     */
    public final void disposeSessionContext(SessionContextInterface sessionContext, Object sessionContextLock) {
        // The field is cleared first, whether or not the context passed in is the current one.
        m_sessionContext = null;

        try {
            releaseSessionContext(sessionContext, sessionContextLock);
        } catch (ClassCastException e) {
        	// Ignore
        	synchronized (SESSION_CONTEXT_LOCKS) {
        		SESSION_CONTEXT_LOCKS.remove(sessionContextLock);
        	}
        } catch (Throwable t) {
            synchronized (SESSION_CONTEXT_LOCKS) {
                SESSION_CONTEXT_LOCKS.remove(sessionContextLock);
            }

            // Rethrowing a Throwable compiles only because the try block throws no checked
            // exceptions.
            throw t;
        }

        // The lock entry is removed on every path; releaseSessionContext removes it too when the
        // lock is not null.
        synchronized (SESSION_CONTEXT_LOCKS) {
            SESSION_CONTEXT_LOCKS.remove(sessionContextLock);
        }
    }

    /**
     * Called to lock the session context.
     * @param sessionContext The session context to lock.
     * @param applicationName The application name used when locking the session context.
     * @return Key for the lock.
     * @throws ServiceException if a system error occurs.
     * @throws IllegalStateException if the session context has already been destroyed.
     */
    public static final Object lockSessionContext(SessionContextInterface sessionContext, String applicationName)
            throws ServiceException, IllegalStateException {

        Object sessionContextLock = null;

        if (sessionContext != null) {
            try {
                // A null context returns a null lock and registers nothing.
                sessionContextLock = sessionContext.lock(applicationName);

                synchronized (ConnectionManager.SESSION_CONTEXT_LOCKS) {
                    // The map is keyed by lock object, so locking the same context twice adds two
                    // entries.
                    ConnectionManager.SESSION_CONTEXT_LOCKS.put(sessionContextLock, sessionContext);
                }
            } catch (RemoteException e) {
                throw new ServiceException(e, bundle
                        .formatString("ConnectionManager.lockSessionContext.ex.fmt.txt", applicationName));
            }
        }

        return sessionContextLock;
    }

    /**
     * Called to unlock and destroy the session context. Any errors encountered are logged.
     * @param sessionContext The session context to unlock.
     * @param sessionContextLock The object used to unlock the session context.
     */
    public static final void releaseSessionContext(SessionContextInterface sessionContext, Object sessionContextLock) {
        if (sessionContext != null) {
            // Synchronize on the context while unlocking and destroying it
            synchronized (sessionContext) {
                try {
                    // With a null lock the context is neither unlocked nor destroyed.
                    if (sessionContextLock != null) {
                        boolean isContextDestroyed = false;
                        Exception ex = null;

                        try {
                            sessionContext.unlock(sessionContextLock);
                        } catch (IllegalArgumentException e) {
                            // Record exceptions otherwise since the session context needs to be destroyed
                            ex = e;
                        } catch (RemoteException e) {
                            // Record exceptions otherwise since the session context needs to be destroyed
                            ex = e;
                        } catch (IllegalStateException ise) {
                            // IllegalStateException means the context is already destroyed, so it
                            // is not destroyed a second time.
                            isContextDestroyed = true;
                        } finally {
                            // Log the exception if occurred
                            if (ex != null) {
                                Workspace.getDefaultLogger().error(ex.getLocalizedMessage());
                            }

                            synchronized (ConnectionManager.SESSION_CONTEXT_LOCKS) {
                                ConnectionManager.SESSION_CONTEXT_LOCKS.remove(sessionContextLock);
                            }

                            // Be sure the context is destroyed
                            if (!isContextDestroyed) {
                                // The context is destroyed even when unlocking failed with
                                // IllegalArgumentException or RemoteException.
                                sessionContext.destroy();
                            }
                        }
                    }
                } catch (LockingException le) {
                    // The lock is invalid - ignore
                } catch (IllegalStateException ise) {
                    // The context has been destroyed - important note: Locking
                    // exception is a subclass of this!
                } catch (RemoteException ex) {
                    // Log the exception if occurred
                    Workspace.getDefaultLogger().error(ex.getLocalizedMessage());
                }
            }
        }
    }

    public boolean allowLocalPasswords() {
        return allowLocalPasswords(Workspace.getWorkspace().getCMRHandle());
    }

    public boolean allowLocalPasswords(IOMI serverInterface) {
        ISecurity_1_1 iSecurity = ISecurity_1_1Helper.narrow(serverInterface);
        VariableArray2dOfStringHolder returnInfo = new VariableArray2dOfStringHolder();
        // Asks for only the local-password-save enterprise policy; the reply's value for it is in
        // column 1.
        String[][] sOptions = { { "sassec_local_pw_save", "" } };
        try {
            iSecurity.GetInfo("EnterprisePolicies", "", sOptions, returnInfo);

            // Only the value "1" allows local passwords; every error is logged and counts as not
            // allowed.
            return (returnInfo.value[0][1].equals("1"));
        } catch (InvalidCredHandle e) {
            Workspace.getDefaultLogger().error(e.getLocalizedMessage(), e);
        } catch (InvalidInfoType e) {
            Workspace.getDefaultLogger().error(e.getLocalizedMessage(), e);
        } catch (InvalidOptionName e) {
            Workspace.getDefaultLogger().error(e.getLocalizedMessage(), e);
        } catch (InvalidOptionValue e) {
            Workspace.getDefaultLogger().error(e.getLocalizedMessage(), e);
        } catch (GenericError e) {
            Workspace.getDefaultLogger().error(e.getLocalizedMessage(), e);
        }

        return false;
    }

    /**
     * This class receives callbacks from the connected SAS server whenever the CMR handle is
     * stale. The CMR handle and IServer connection are then refreshed from the MdFactory's
     * connection.
     */
    class ConnectionListener implements MetadataConnectionListener {
        public void connectionNotification(MetadataConnectionEvent event) throws RemoteException {
            try {
                // The CMR handle and IServer are rebuilt from the current shared factory
                // connection, so getIOMI and getIServer reflect the new handle.
                if (m_factory != null) {
                    MdOMRConnection connection = m_factory.getConnection();

                    if (connection != null) {
                        m_iomi = connection.getCMRHandle();
                        m_iServer = connection.MakeIServerConnection(m_iomi);
                    }
                }
            } catch (RemoteException ex) {
                Workspace.handleRemoteException(ex);
            } catch (MdException ex) {
                Workspace.getDefaultLogger().error(ex.getLocalizedMessage(), ex);
            }
        }
    }
}
