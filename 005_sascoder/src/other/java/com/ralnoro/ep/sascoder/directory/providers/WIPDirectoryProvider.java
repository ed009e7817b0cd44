/*
 * Supplies user identity, authorizations, a default server and the list of SAS workspace servers
 * from the web application's Spring context. connect reads the local user's session, first private
 * credential, preferences and granted actions, and must run before setDefaultServerName, which
 * writes through the preferences that connect loads. getServers builds the server list once from
 * logical server metadata and caches it; getDefaultServerName falls back to that list, and close
 * closes every cached server. Each Server receives a WIPWorkspaceFactory built with this provider.
 */
package com.ralnoro.ep.sascoder.directory.providers;

import com.ralnoro.ep.sascoder.directory.Login;
import com.ralnoro.ep.sascoder.directory.Server;
import com.ralnoro.ep.sascoder.directory.workspace.IWorkspaceFactory;
import com.ralnoro.ep.sascoder.directory.workspace.wip.WIPWorkspaceFactory;
import com.ralnoro.ep.sascoder.utilities.StringUtil;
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
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.ContextLoader;

public class WIPDirectoryProvider implements IDirectoryProvider {
    private static final Logger s_Logger = Logger.getLogger(WIPDirectoryProvider.class.getName());
    /**
     * Logical servers are kept only when their class identifier equals this value, ignoring case.
     */
    private static final String c_WorkspaceServerCLSID = "440196D4-90F0-11D0-9F41-00A024BB830C";
    /**
     * Preference key under which the chosen default server name is read and stored.
     */
    private static final String c_DefaultServerKey = "SASStudio.DefaultServer";

    public WIPDirectoryProvider(Locale locale, String softwareComponentName) {
        m_Locale = locale;
        m_SoftwareComponentName = softwareComponentName;
    }

    public void connect() throws Exception {
        // Get User details
        ApplicationContext ctx = ContextLoader.getCurrentWebApplicationContext();
        UserSessionFactory usf = (UserSessionFactory) ctx.getBean("userSessionFactory");
        m_UserContext = usf.getLocalUser();

        Set<PFSCredential> credentials = m_UserContext.getPrivateCredentials();
        if (credentials != null && credentials.size() > 0) {
            // Takes the first element of the set's array; with several credentials, which one
            // comes first depends on the set's iteration order. With no credentials, the user id,
            // password and user name stay null.
            PFSCredential login = (PFSCredential)credentials.toArray()[0];
            m_Userid = login.getUserId();
            m_Password = login.getPassword();
            m_UserName = m_UserContext.getName();
        }

        // Retrieve user's default server
        m_Preferences = (SASPreferences) ctx.getBean("preferences");
        // Null when the user has no saved preference, which makes getDefaultServerName fall back
        // to the first listed server.
        m_DefaultServer = m_Preferences.getPreference(c_DefaultServerKey, null);

        // Get the user's code-related authorizations
        if (m_UserContext.getActions(m_SoftwareComponentName, false).size() > 0) {
            // m_Actions is created only when the user has at least one action for the component;
            // otherwise it stays null and isActionAllowed permits everything.
            m_Actions = new HashMap<>();
            Map<String, com.ralnoro.services.security.ApplicationAuthorization> actions = m_UserContext.getGrantedApplicationActions(new String[] { m_SoftwareComponentName });
            for(Map.Entry<String, com.ralnoro.services.security.ApplicationAuthorization> entry : actions.entrySet()) {
                com.ralnoro.services.security.ApplicationAuthorization aa = entry.getValue();
                // Keyed by action identifier, so getActions and isActionAllowed work with
                // identifiers rather than display names.
                m_Actions.put(aa.getActionIdentifier(), aa.getName());
            }
        }
    }

    public void close() {
        // Nothing to close when getServers was never called.
        if (m_Servers == null) {
            return;
        }
        for (Server server : m_Servers) {
            server.close();
        }
    }

    public String getDefaultServerName() throws Exception {
        // The fallback is cached in this instance only; unlike setDefaultServerName it is not
        // written to preferences.
        if (StringUtil.isNullOrEmpty(m_DefaultServer)) {
            List<Server> servers = this.getServers();
            // Also thrown when every matching definition failed, since failed definitions are
            // skipped.
            if (servers.size() == 0) {
                throw new Exception("No servers are available from metadata");
            }
            m_DefaultServer = servers.get(0).Name;
        }

        return m_DefaultServer;
    }

    public void setDefaultServerName(String serverName) {
        m_DefaultServer = serverName;
        m_Preferences.setPreference(c_DefaultServerKey, serverName);
    }

    public String getUserid() {
        return m_Userid;
    }

    public String getPassword() {
        return m_Password;
    }

    public String getUserName() {
        return m_UserName;
    }

    public List<Server> getServers() throws Exception {
        // Built on the first call only; an empty result is cached too, so later calls do not query
        // metadata again.
        if (m_Servers == null) {
            m_Servers = new ArrayList<>();
            IWorkspaceFactory factory = new WIPWorkspaceFactory(this);
            ApplicationContext ctx = ContextLoader.getCurrentWebApplicationContext();
            ServerService serverService = (ServerService) ctx.getBean("serverContentService");
            for (LogicalServer ls : serverService.getLogicalServersFull()) {
                if (ls.getClassIdentifier().equalsIgnoreCase(c_WorkspaceServerCLSID)) {
                    try {
                        Reference<ServerContext> ref = ls.getServerContext();
                        ServerContext serverContext = (ServerContext)ref.getTarget();
                        // Only the first server component and its first connection are used; a
                        // missing one, or a cast that fails, lands in the catch below.
                        SasServer wsServer = (SasServer) ((ArrayList)ls.getServerComponents().getTargetList()).get(0);
                        TCPIPConnection connection = (TCPIPConnection) ((ArrayList)wsServer.getConnections().getTargetList()).get(0);
                        // The numeric port is passed as text, so port 8591 becomes "8591".
                        Server s = new Server(serverContext.getName(), connection.getHostname(), Long.toString(connection.getPort()), ls.getName(), connection.getAuthenticationDomain(),factory);
                        m_Servers.add(s);
                    } catch (Exception ex) {
                        // A bad definition is logged and skipped so the remaining logical servers
                        // are still listed.
                        s_Logger.error(String.format("Invalid server definition for LogicalServer [%s]", ls.getName()));
                    }
                }
            }
        }

        return m_Servers;
    }

    public List<Login> getLogins(String authDomain) throws Exception {
        return null;
    }

    public Locale getLocale() {
        return m_Locale;
    }

    public String getFoundationID() {
        return null;
    }

    public List<String> getActions() {
        // Returns a fresh list of identifiers, empty when no actions were loaded.
        List<String> ids = new ArrayList<>();
        if (m_Actions != null) {
            for(String s : m_Actions.keySet()) {
                ids.add(s);
            }
        }
        return ids;
    }

    public boolean isActionAllowed(String action) {
        // No loaded action map means no restriction: every action is allowed.
        if (m_Actions == null) {
            return true;
        }
        else {
            return m_Actions.containsKey(action);
        }
    }

    public UserContextInterface getUserContext() {
        return m_UserContext;
    }

    private String m_SoftwareComponentName;
    private String m_Userid;
    private String m_Password;
    private String m_UserName;
    private String               m_DefaultServer;
    private Locale               m_Locale;
    private List<Server>         m_Servers;
    private SASPreferences       m_Preferences;
    private HashMap<String, String> m_Actions;
    private UserContextInterface m_UserContext;
}
