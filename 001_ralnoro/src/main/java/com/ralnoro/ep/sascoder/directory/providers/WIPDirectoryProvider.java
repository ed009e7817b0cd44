/*
 * Builds the directory of workspace servers for the current web user and tracks which one is the
 * default. connect() must run first: it reads the user's credentials, granted actions and stored
 * default-server preference from Spring beans, and later methods rely on that user context and
 * preferences bean. getServers() builds the server list from logical-server metadata once and
 * caches it, recording every server flagged as default. getDefaultServerName() then returns the
 * stored name, the first flagged server or the first listed server. getActions() and
 * isActionAllowed() read the granted-action map filled by connect().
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

public class WIPDirectoryProvider extends ProviderBase
{
    /**
     * Two spellings of the same server property key; the first spelling is checked first and wins
     * when both are present.
     */
    private static final String FileNavigation1Key = "File Navigation";
    private static final String FileNavigation2Key = "FileNavigation";

    private static final Logger _logger = Logger.getLogger(WIPDirectoryProvider.class.getName());
    // ----------------------------------------------------------------------------------------------------
    //  Fields
    // ----------------------------------------------------------------------------------------------------

    private String m_SoftwareComponentName;
    /**
     * Null or empty until a preference is loaded or a name is chosen; getDefaultServerName()
     * treats either as "pick one now".
     */
    private String m_DefaultServer;
    private SASPreferences m_Preferences;

    /**
     * Maps action identifier to action name; stays null when the component has no actions, which
     * isActionAllowed() treats as no restriction.
     */
    private HashMap<String, String> m_Actions;
    private UserContextInterface m_UserContext;

    /**
     * Set only by getServers() when more than one server is flagged as default and a remote
     * session exists.
     */
    private String serverWarningMsg = null;
    /**
     * This and the next two fields are replaced together at the end of the first getServers()
     * call.
     */
    private Integer defaultServerCount = 0;
    private ArrayList<String> defaultServers = new ArrayList<String>();
    private String specifiedDefaultServerName = "";

    // ----------------------------------------------------------------------------------------------------
    //  constructor(s)
    // ----------------------------------------------------------------------------------------------------

    public WIPDirectoryProvider(Locale locale, String softwareComponentName)
    {
        m_Locale = locale;
        m_SoftwareComponentName = softwareComponentName;
    }

    // ----------------------------------------------------------------------------------------------------
    //  Overrides of ProviderBase methods
    // ----------------------------------------------------------------------------------------------------

    @Override
    public void connect() throws Exception
    {
        // Get the current user's PFSCredential
        ApplicationContext ctx = ContextLoader.getCurrentWebApplicationContext();

        UserSessionFactory usf = (UserSessionFactory)ctx.getBean("userSessionFactory");

        m_UserContext = usf.getLocalUser();
        Set<PFSCredential> credentials = m_UserContext.getPrivateCredentials();
        if (credentials != null && credentials.size() > 0)
        {
            // Takes whichever credential the set's iteration yields first; with several
            // credentials, which one is used depends on the set's order.
            PFSCredential credential = credentials.toArray(new PFSCredential[1])[0];
            m_Userid = credential.getUserId();
            m_Password = SecureString.createFromString(credential.getPassword());
            m_UserName = m_UserContext.getName();
        }

        // Get the default server from the preferences service
        m_Preferences = (SASPreferences) ctx.getBean("preferences");
        // Null when the user has no stored default, so getDefaultServerName() will choose one.
        m_DefaultServer = m_Preferences.getPreference(c_DefaultServerKey, null);

        // The map is rebuilt only when the component has at least one action; otherwise m_Actions
        // keeps its previous value, null on a first connect.
        if (m_UserContext.getActions(m_SoftwareComponentName, false).size() > 0)
        {
            m_Actions = new HashMap<String, String>();
            Map<String, ApplicationAuthorization> actionMap = m_UserContext.getGrantedApplicationActions(new String[] {m_SoftwareComponentName});
            for (Map.Entry<String, ApplicationAuthorization> entry : actionMap.entrySet())
            {
                ApplicationAuthorization aa = entry.getValue();
                // Keyed by identifier, so isActionAllowed() must be given identifiers, not display
                // names.
                m_Actions.put(aa.getActionIdentifier(), aa.getName());
            }
        }
    }

    @Override
    public void close()
    {
        for (Server server : m_Servers)
            server.close();
    }

    @Override
    public String getDefaultServerName() throws Exception
    {
        // Called first so the flagged-default list is filled before it is consulted below.
        List<Server> servers = getServers();

        if (StringUtil.isNullOrEmpty(m_DefaultServer))
        {
            // Throws only when there is no stored default and metadata yielded no usable server.
            if (servers.size() == 0)
                throw new Exception("No servers are available from metadata");

            // Use the default, or the first server in the list if there isn't one
            if(defaultServerCount > 0 && defaultServers.size() > 0 )
            {
            	// The chosen name is kept in memory only; it is not written to preferences here.
            	m_DefaultServer = defaultServers.get(0);
            }
            else
            {
            	m_DefaultServer = servers.get(0).Name;
            }
        }

        return m_DefaultServer;
    }

    @Override
    public void setDefaultServerName(String serverName)
    {
        m_DefaultServer = serverName;
        // Persists the choice through the preferences bean, so connect() must have run or
        // m_Preferences is null.
        m_Preferences.setPreference(c_DefaultServerKey, serverName);
    }

    @Override
    public List<Server> getServers() throws Exception
    {
        String fileNavigationValue;
        // The list is built once per provider instance; later calls return the cached list.
        if (m_Servers == null)
        {
            // Assigned before the loop so that the getDefaultServerName() call near the end, which
            // re-enters this method, sees a non-null list and returns it instead of rebuilding.
            m_Servers = new ArrayList<Server>();

            // Used only to decide whether the multiple-defaults warning is logged.
            RemoteSession _remoteSession = this.getRemoteSession();

            // One factory instance is shared by every server built in this loop.
            IWorkspaceFactory factory = new WIPWorkspaceFactory(this, getRemoteSession());

            UserContextInterface userContextInterface =  getUserContext();
            ServerInterface authServer = userContextInterface.getAuthServer();

            ApplicationContext ctx = ContextLoader.getCurrentWebApplicationContext();
            ServerService serverService = (ServerService)ctx.getBean("serverContentService");

            // Holds the name of every server whose connection data was read, including servers
            // later excluded as non-programming; used to check that the stored default still
            // exists.
            ArrayList<String> literalServerNameList = new ArrayList<String>();
            ArrayList<String> foundDefaultServers = new ArrayList<String>();
            int foundDefaultCount = 0;
            String foundSpecifiedDefault = "";

            for (LogicalServer ls : serverService.getLogicalServersFull())
            {
                // Only logical servers whose class identifier matches the workspace constant,
                // compared case-insensitively, are considered.
                if (ls.getClassIdentifier().equalsIgnoreCase(c_WorkspaceServerCLSID))
                {
                    // Any failure while reading one definition (no component, no connection, empty
                    // search result, bad cast) is logged and that server skipped, while the loop
                    // continues with the rest.
                    try
                    {
                        Reference<ServerContext> ref = ls.getServerContext();
                        ServerContext serverContext = ref.getTarget();

                        // Get the host name and port from the server of the logical server to build the URI
                        SasServer wsServer = (SasServer)ls.getServerComponents().getTargetList().get(0);
                        // Host, port and authentication domain come from the first server
                        // component and its first connection only.
                        TCPIPConnection connection = wsServer.getConnections().getTargetList().get(0);
                        Properties properties = wsServer.getProperties();

                        // Falls back to "." when properties are null or neither key is present.
                        fileNavigationValue = ".";

                        if (null != properties)
                        {
                        	if(properties.containsKey(FileNavigation1Key))
                        	{
                        		fileNavigationValue = properties.getProperty(FileNavigation1Key);
                        	}
                        	else if(properties.containsKey(FileNavigation2Key))
                        	{
                        		fileNavigationValue = properties.getProperty(FileNavigation2Key);
                        	}
                        }

                        // Create the server
                        Server s = new Server(serverContext.getName(), connection.getHostname(),
                            Long.toString(connection.getPort()), ls.getName(), connection.getAuthenticationDomain(), factory, fileNavigationValue);
                        literalServerNameList.add(s.Name);

                        // Get the extended attributes
                        Filter filter = new IdFilter(wsServer.getId().replace("/ServerComponent", ""));
                        filter.setType("ServerComponent");
                        List<MetadataInterface> resultList = authServer.search(filter);

                        ServerComponentInterface serverComponent = (ServerComponentInterface)resultList.get(0);

                        List<ExtensionInterface> extensions = serverComponent.getExtensions();

                        for (ExtensionInterface extension : extensions)
                        {
                            // Every extension is copied; a later extension with the same name
                            // overwrites an earlier one.
                            s.extendedAttributes.put(extension.getName(), extension.getValue());
                            // Track every server marked as default; the first one is remembered separately
                            if (extension.getName().equals("sas.default.server") && extension.getValue().toLowerCase().equals("true"))
                            {
                                // Both branches record the server; only the first flagged server
                                // also becomes the specified default. The count rises once per
                                // matching extension.
                                if(foundDefaultCount==0)
                                {
                                    foundSpecifiedDefault = s.Name;
                                    foundDefaultServers.add(s.Name);
                                    foundDefaultCount++;
                                }
                                else
                                {
                                    foundDefaultServers.add(s.Name);
                                    foundDefaultCount++;
                                }

                            }
                        }

                        // Attribute absent means included; present with "true" in any case means
                        // included; any other value excludes the server, though its name and
                        // default flag were already recorded above.
                        if(s.extendedAttributes.containsKey("sas.programming.server"))
                        {
                            if(s.extendedAttributes.get("sas.programming.server").toLowerCase().equals("true"))
                            {
                                m_Servers.add(s);
                            }
                            //if the extended attribute "sas.programming.server" is present AND its value is not "true", don't add the server to List
                            else
                            {
                                continue;
                            }

                        }
                        else // if the extended attribute "sas.programming.server" NOT present then  add the server to List
                        {
                            m_Servers.add(s);
                        }

                    }
                    catch (Exception ex)
                    {
                        s_Logger.error(String.format("Invalid server definition for LogicalServer [%s]", ls.getName()));
                    }
                }
            }
            // The three default-tracking fields are published together under a class-wide lock.
            synchronized (WIPDirectoryProvider.class)
            {
                defaultServers = foundDefaultServers;
                defaultServerCount = foundDefaultCount;
                specifiedDefaultServerName = foundSpecifiedDefault;
            }
            // If the current default is not among the parsed names, it is replaced by the first
            // flagged server and persisted. Example: stored "Old", servers A and B, B flagged: B
            // is stored. With nothing flagged an empty name is stored, so the next
            // getDefaultServerName() falls back to the flagged list or the first server.
            if(!literalServerNameList.contains(getDefaultServerName()))
            { 
            	setDefaultServerName(specifiedDefaultServerName);
            }
            // Example: three flagged servers A, B, C give a message starting "3 Workspace servers"
            // that lists [A, B, C] and the selected default, logged at error level.
            if(defaultServerCount>1 && !(_remoteSession==null)) 
            {
            	serverWarningMsg=defaultServerCount+" Workspace servers are configured as default. Configured default workspace servers are "+ 
            										defaultServers.toString()+". "+getDefaultServerName()+" is selected as a default server for this SAS Studio session.";
        		_logger.error(serverWarningMsg);
            }
        }
        return m_Servers;
    }

    @Override
    public List<Login> getLogins(String authDomain) throws Exception
    {
        // Always returns null; callers must handle that rather than an empty list.
        return null;
    }

    @Override
    public String getFoundationID()
    {
        // Always returns null.
        return null;
    }

    @Override
    public List<String> getActions()
    {
        // A new list on each call, empty when no actions were granted.
        List<String> ids = new ArrayList<String>();

        if (m_Actions != null)
            for (String s : m_Actions.keySet())
                ids.add(s);

        return ids;
    }

    @Override
    public boolean isActionAllowed(String action)
    {
        // No action map means every action is allowed.
        if (m_Actions == null)
            return true;

        return m_Actions.containsKey(action);
    }

    @Override
    public String getMode()
    {
        // Fixed mode identifier for this provider.
        return "wip";
    }

    @Override
    public UserContextInterface getUserContext()
    {
        return m_UserContext;
    }

    // ----------------------------------------------------------------------------------------------------
    //  Static fields
    // ----------------------------------------------------------------------------------------------------

    private static final Logger s_Logger = Logger.getLogger(WIPDirectoryProvider.class.getName());

    /**
     * Class identifier that getServers() matches against each logical server.
     */
    private static final String c_WorkspaceServerCLSID = "440196D4-90F0-11D0-9F41-00A024BB830C";
    /**
     * Preference key read in connect() and written by setDefaultServerName().
     */
    private static final String c_DefaultServerKey = "SASStudio.DefaultServer";

    /**
     * Reflects the last getServers() build; zero until then.
     */
    public Integer getDefaultServerCount() {
        return defaultServerCount;
    }

    /**
     * Returns the field itself, not a copy, so callers see the list from the last build.
     */
    public ArrayList<String> getDefaultServers() {
        return defaultServers;
    }
}
