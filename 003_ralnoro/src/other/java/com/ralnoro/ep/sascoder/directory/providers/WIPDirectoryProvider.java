/*
 * Supplies the server directory for a web-hosted session. connect reads the signed-in user's first
 * stored credential, the default-server preference and the actions granted to the software
 * component, all from the web application's Spring context. getServers builds the list of
 * workspace servers once, from the logical servers that the server service reports. For each one
 * it reads the host, port, auth domain and file navigation value and copies its metadata
 * extensions, which decide whether a server is flagged as a default and whether it is kept for
 * programming. connect must run before getServers and setDefaultServerName, because they use the
 * user context and preferences it stores.
 */
package com.ralnoro.ep.sascoder.directory.providers;

import com.ralnoro.ep.sascoder.directory.Login;
import com.ralnoro.ep.sascoder.directory.Server;
import com.ralnoro.ep.sascoder.directory.workspace.IWorkspaceFactory;
import com.ralnoro.ep.sascoder.directory.workspace.wip.WIPWorkspaceFactory;
import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.utilities.SecureString;
import com.ralnoro.ep.sascoder.utilities.StringUtil;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.ExtensionInterface;
import com.ralnoro.services.information.metadata.IdFilter;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.ServerComponentInterface;
import com.ralnoro.services.security.ApplicationAuthorization;
import com.ralnoro.services.security.login.PFSCredential;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.svcs.authentication.helper.UserSessionFactory;
import com.ralnoro.svcs.common.client.Reference;
import com.ralnoro.svcs.prefs.client.SASPreferences;
import com.ralnoro.svcs.resource.platform.server.client.LogicalServer;
import com.ralnoro.svcs.resource.platform.server.client.SasServer;
import com.ralnoro.svcs.resource.platform.server.client.ServerContext;
import com.ralnoro.svcs.resource.platform.server.client.ServerService;
import com.ralnoro.svcs.resource.platform.software.client.TCPIPConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.ContextLoader;

public class WIPDirectoryProvider extends ProviderBase {
    /**
     * m_DefaultServer starts from the preference read in connect. getDefaultServerName may replace
     * it with a fallback, and setDefaultServerName may set it directly.
     */
    private String m_SoftwareComponentName, m_DefaultServer;
    private SASPreferences m_Preferences;
    /**
     * Maps action identifier to action name. It stays null when connect finds no actions for the
     * component, and isActionAllowed reads null as allowing everything.
     */
    private HashMap<String, String> m_Actions;
    private UserContextInterface m_UserContext;

    // both spellings of the file navigation property key are accepted
    private final static String FileNavigation1Key = "File Navigation";
    private final static String FileNavigation2Key = "FileNavigation";

    private static final Logger _logger = Logger.getLogger(WIPDirectoryProvider.class.getName());

    /**
     * Only stores its arguments; no user or server work happens until connect.
     */
    public WIPDirectoryProvider(Locale locale, String softwareComponentName) {
        m_Locale = locale;
        m_SoftwareComponentName = softwareComponentName;
    }

    public void connect() throws Exception {
        // The beans are looked up by name, so this must run inside the web application whose
        // context defines userSessionFactory and preferences.
        ApplicationContext ctx = ContextLoader.getCurrentWebApplicationContext();

        UserSessionFactory usf = (UserSessionFactory) ctx.getBean("userSessionFactory");
        m_UserContext = usf.getLocalUser();

        Set<PFSCredential> credentials = m_UserContext.getPrivateCredentials();
        if (credentials != null && credentials.size() > 0) {
            // Only the first credential the set yields is used. With no credentials, the inherited
            // user id, password and user name keep their earlier values.
            PFSCredential login = (PFSCredential) credentials.toArray()[0];
            m_Userid = login.getUserId();
            m_Password = SecureString.createFromString(login.getPassword());
            m_UserName = m_UserContext.getName();
        }

        m_Preferences = (SASPreferences) ctx.getBean("preferences");
        // This is null when the preference is unset, and getDefaultServerName fills it in later.
        // The key is the same string as c_DefaultServerKey.
        m_DefaultServer = m_Preferences.getPreference("SASStudio.DefaultServer", null);

        // if there are any menu items associated with our app component id, copy them all to our actions hash map
        if (m_UserContext.getActions(m_SoftwareComponentName, false).size() > 0) {
            // The map is keyed by action identifier, so an identifier that appears twice keeps the
            // name from the last entry.
            m_Actions = new HashMap<String, String>();
            Map<String, ApplicationAuthorization> actions = m_UserContext
                    .getGrantedApplicationActions(new String[]{m_SoftwareComponentName});
            for (Map.Entry<String, ApplicationAuthorization> entry : actions.entrySet()) {
                ApplicationAuthorization aa = entry.getValue();
                m_Actions.put(aa.getActionIdentifier(), aa.getName());
            }
        }
    }

    public void close() {
        // Closes each server that getServers built.
        for (Server server : m_Servers)
            server.close();
    }

    public String getDefaultServerName() throws Exception {
        // The server list is built first, so that defaultServers and defaultServerCount are set
        // before a fallback is chosen. Example: with no preference and flagged defaults [A, B],
        // the result is A; with none flagged and servers [X, Y], it is X.
        List<Server> servers = getServers();

        // without a preferred default server, fall back to a configured default or the first server
        if (StringUtil.isNullOrEmpty(m_DefaultServer)) {
            if (servers.size() == 0)
                throw new Exception("No servers are available from metadata");
            else if (defaultServerCount > 0 && defaultServers.size() > 0) {
                m_DefaultServer = defaultServers.get(0);
            } else
                m_DefaultServer = servers.get(0).Name;
        }

        return m_DefaultServer;
    }

    public void setDefaultServerName(String serverName) {
        // Also persists the choice under c_DefaultServerKey, the key that connect reads, so the
        // choice carries into later connects. This needs the preferences that connect stored.
        m_DefaultServer = serverName;
        m_Preferences.setPreference(c_DefaultServerKey, serverName);
    }

    public List<Server> getServers() throws Exception {
        // The list is built only on the first call; later calls return the cached list even if the
        // metadata has changed.
        if (m_Servers == null) {
            m_Servers = new java.util.ArrayList<Server>();
            RemoteSession _remoteSession = getRemoteSession();
            // One factory is shared by every Server in the list.
            IWorkspaceFactory factory = new WIPWorkspaceFactory(this, getRemoteSession());
            UserContextInterface userContextInterface = getUserContext();
            ServerInterface authServer = userContextInterface.getAuthServer();
            Filter filter;
            List<MetadataInterface> resultList;

            ApplicationContext ctx = ContextLoader.getCurrentWebApplicationContext();
            ServerService serverService = (ServerService) ctx.getBean("serverContentService");

            // Get the literal server name from config to make sure the default server exists
            ArrayList<String> literalServerNameList = new ArrayList<String>();
            // These values are collected locally and published to the fields only after the loop
            // finishes.
            ArrayList<String> foundDefaultServers = new ArrayList<String>();
            int foundDefaultCount = 0;
            String foundSpecifiedDefault = "";

            for (LogicalServer ls : serverService.getLogicalServersFull()) {
                // Only logical servers whose class identifier equals c_WorkspaceServerCLSID,
                // ignoring case, are read as workspace servers.
                if (ls.getClassIdentifier().equalsIgnoreCase(c_WorkspaceServerCLSID)) {
                    try {
                        Reference<ServerContext> ref = ls.getServerContext();

                        ServerContext serverContext = ref.getTarget();

                        // Only the first server component and its first connection are read. If
                        // either is missing, the exception is caught below and this logical server
                        // is skipped.
                        SasServer wsServer = (SasServer) (ls.getServerComponents().getTargetList().get(0));

                        TCPIPConnection connection = (TCPIPConnection) (wsServer.getConnections().getTargetList())
                                .get(0);

                        Properties properties = wsServer.getProperties();
                        // "." is kept when there are no properties or neither key is present.
                        // FileNavigation1Key wins when both keys are set.
                        String fileNavigationValue = ".";

                        // verify what key String for navigation is used in this env & use accordingly
                        if (null != properties) {
                            if (properties.containsKey(FileNavigation1Key)) {
                                fileNavigationValue = properties.getProperty(FileNavigation1Key);
                            } else if (properties.containsKey(FileNavigation2Key)) {
                                fileNavigationValue = properties.getProperty(FileNavigation2Key);
                            }
                        }

                        Server s = new Server(serverContext.getName(), connection.getHostname(), Long
                                .toString(connection.getPort()), ls.getName(), connection.getAuthenticationDomain(),
                                factory, fileNavigationValue);
                        // The name is recorded before the metadata lookup and the programming
                        // filter. A server that ends up outside m_Servers therefore still counts
                        // as existing for the default-server check below.
                        literalServerNameList.add(s.Name);

                        // check if this is a default server
                        filter = new IdFilter(wsServer.getId().replace("/ServerComponent", ""));
                        filter.setType("ServerComponent");
                        resultList = authServer.search(filter);
                        ServerComponentInterface serverComponent = (ServerComponentInterface)resultList.get(0);
                        List<ExtensionInterface> extensions = serverComponent.getExtensions();
                        for(ExtensionInterface extension : extensions) {
                            s.extendedAttributes.put(extension.getName(), extension.getValue());
                            // The extension name must match exactly, but the value is compared
                            // ignoring case. Every flagged server is appended, and only the first
                            // sets foundSpecifiedDefault. Example: A flagged, then B gives the
                            // list [A, B], a count of 2 and A as the specified default.
                            if (extension.getName().equals("sas.default.server") && extension.getValue().toLowerCase().equals("true")) {
                                if (foundDefaultCount == 0){
                                    foundSpecifiedDefault = s.Name;

                                    // add default servers to the list
                                    foundDefaultServers.add(s.Name);
                                    foundDefaultCount++;
                                }
                                else {

                                    // add default servers to the list
                                    foundDefaultServers.add(s.Name);
                                    foundDefaultCount++;
                                }
                            }
                        }

                        // add this server to the list only if it is intended for programming
                        if (!s.extendedAttributes.containsKey("sas.programming.server") || s.extendedAttributes.get("sas.programming.server").toLowerCase().equals("true")) {

                            // A server is kept when the sas.programming.server extension is absent
                            // or equals true ignoring case. A value of "FALSE" drops it.
                            m_Servers.add(s);
                        }
                    } catch (Exception ex) {
                        // A failure for one logical server is logged and only that server is
                        // skipped, so the rest of the list still builds.
                        s_Logger.error(String.format("Invalid server definition for LogicalServer [%s]", ls.getName()));
                    }
                }
            }
            // The three fields are assigned together while the lock on the class object is held.
            synchronized (WIPDirectoryProvider.class) {
                defaultServers = foundDefaultServers;
                defaultServerCount = foundDefaultCount;
                specifiedDefaultServerName = foundSpecifiedDefault;
            }
            // When the current default names no known server, it is replaced with the first
            // flagged default, or with the empty string when none is flagged. Example: preference
            // "old", servers X and Y, none flagged stores "".
            if (!literalServerNameList.contains(getDefaultServerName())) {
                setDefaultServerName(specifiedDefaultServerName);
            }

            // multiple default servers are declared
            if(defaultServerCount > 1 && null != _remoteSession)
            {
                // The warning is built only when more than one default is flagged and a remote
                // session exists. It is kept in serverWarningMsg and also logged at error level.
                // Example: count 2 with [A, B].
                serverWarningMsg = defaultServerCount + " Workspace servers are configured as default. "
                        + "Configured default workspace servers are " + defaultServers.toString()
                        + ". " + getDefaultServerName() +" is selected as a default server for this SAS Studio session.";

                // also log this
                _logger.error(serverWarningMsg);
            }
        }
        return m_Servers;
    }

    public List<Login> getLogins(String authDomain) throws Exception {
        // No logins are looked up here; callers get null, not an empty list.
        return null;
    }

    public String getFoundationID() {
        return null;
    }

    public List<String> getActions() {
        // Returns an empty list when connect found no component actions, because m_Actions is then null.
        List<String> ids = new ArrayList<String>();
        if (m_Actions != null)
            for (String s : m_Actions.keySet())
                ids.add(s);
        return ids;
    }

    public boolean isActionAllowed(String action) {
        // A null map means connect found no actions, and then every action is allowed. Otherwise
        // only granted identifiers are allowed.
        if (m_Actions == null)
            return true;
        else
            return m_Actions.containsKey(action);
    }

    public UserContextInterface getUserContext() {
        return m_UserContext;
    }

    private static final Logger s_Logger = Logger.getLogger(WIPDirectoryProvider.class.getName());

    private static final String c_WorkspaceServerCLSID = "440196D4-90F0-11D0-9F41-00A024BB830C";
    /**
     * This is the same key string that connect reads.
     */
    private static final String c_DefaultServerKey = "SASStudio.DefaultServer";
    private String serverWarningMsg = null;
    /**
     * The defaults that this provider's server list names, set each time it builds the list.
     */
    private Integer defaultServerCount = 0;
    /**
     * getServers replaces this whole list each time it builds the servers.
     */
    private ArrayList<String> defaultServers = new ArrayList();
    private String specifiedDefaultServerName = "";

    // getters
    public Integer getDefaultServerCount() { return defaultServerCount; }

    /**
     * Returns the list itself, so callers see the one the provider holds.
     */
    public ArrayList<String> getDefaultServers() { return defaultServers; }

    public String getMode() {
        return "wip";
    }
}
