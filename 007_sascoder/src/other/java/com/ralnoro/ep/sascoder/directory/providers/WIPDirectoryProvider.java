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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.ContextLoader;

public class WIPDirectoryProvider extends ProviderBase {
	// ~ Static Fields: ---------------------------------------------------------------------------

	private static final String FileNavigation1Key = "File Navigation";
	private static final String FileNavigation2Key = "FileNavigation";
	private static final Logger _logger = LogManager.getLogger(WIPDirectoryProvider.class.getName());

	// ~ Instance Fields: -------------------------------------------------------------------------

	private String m_SoftwareComponentName;
	private String m_DefaultServer;
	private SASPreferences m_Preferences;
	private HashMap<String, String> m_Actions;
	private UserContextInterface m_UserContext;
	private String serverWarningMsg = null;
	private Integer defaultServerCount = 0;
	private ArrayList<String> defaultServers = new ArrayList<String>();
	private String specifiedDefaultServerName = "";

	// ~ Constructors: ----------------------------------------------------------------------------

	/**
	 * Creates a new WIPDirectoryProvider object.
	 * 
	 * @param locale the locale used for message translation
	 * @param softwareComponentName the softwareComponentName to use for authorization
	 */
	public WIPDirectoryProvider(Locale locale, String softwareComponentName) {
		m_Locale = locale;
		m_SoftwareComponentName = softwareComponentName;
	}

	// ~ Methods: ---------------------------------------------------------------------------------

	/**
	 * Connects to the provider to retrieve and cache any permanent data.
	 * 
	 * <p>
	 * NOTE It is necessary to call this before any other method.
	 * </p>
	 * 
	 * @throws Exception
	 */
	@Override
	public void connect() throws Exception {
		ApplicationContext ctx = ContextLoader.getCurrentWebApplicationContext();
		UserSessionFactory usf = (UserSessionFactory) ctx.getBean("userSessionFactory");
		m_UserContext = usf.getLocalUser();

		//obtain the credentials and user name from the UserContext interface 
		Set<PFSCredential> credentials = m_UserContext.getPrivateCredentials();
		// Only the first credential in the set is used; with no credentials the user id, password
		// and name stay unset.
		if (credentials != null && credentials.size() > 0) {
			PFSCredential login = (PFSCredential) credentials.toArray()[0];
			m_Userid = login.getUserId();
			// The password starts empty so a credential without a password still yields a non-null
			// value.
			m_Password = SecureString.createFromString("");
			if (login.getPassword() != null) {
				m_Password = SecureString.createFromString(login.getPassword());
			}
			m_UserName = m_UserContext.getName();
		}

		//get our preferences     
		m_Preferences = (SASPreferences) ctx.getBean("preferences");
		m_DefaultServer = m_Preferences.getPreference("SASStudio.DefaultServer", null);

		//get our user's list of allowd actions from metadata
		if (m_UserContext.getActions(m_SoftwareComponentName, false).size() > 0) {
			m_Actions = new HashMap<String, String>();
			Map<String, ApplicationAuthorization> actions = m_UserContext.getGrantedApplicationActions(new String[] { m_SoftwareComponentName });
			for (Map.Entry<String, ApplicationAuthorization> entry : actions.entrySet()) {
				ApplicationAuthorization aa = entry.getValue();
				// Entries are keyed by action identifier, so a later duplicate identifier
				// overwrites the earlier name.
				m_Actions.put(aa.getActionIdentifier(), aa.getName());
			}
		}
	}

	/**
	 * Closes the provider and any previously accessed servers.
	 */
	@Override
	public void close() {
		// Nothing to close if getServers was never called.
		if (m_Servers == null) {
			return;
		}
		for (Server server : m_Servers) {
			server.close();
		}
	}

	/**
	 * Returns the name of the default server based on user preferences, the first server configured
	 * as default, or the first server from the list of servers.
	 * 
	 * @return a name of a server
	 * @throws Exception
	 */
	@Override
	public String getDefaultServerName() throws Exception {
		// get our servers
		List<Server> servers = getServers();

		// A saved preference is returned as is, without checking that such a server exists.
		if (StringUtil.isNullOrEmpty(m_DefaultServer)) {
			if (servers.size() == 0) {
				throw new Exception("No servers are available from metadata");
			}

			// A metadata-flagged default takes priority over list order.
			if (defaultServerCount > 0 && defaultServers.size() > 0) {
				m_DefaultServer = defaultServers.get(0);
			} else {
				m_DefaultServer = servers.get(0).Name;
			}
			
		}
		return m_DefaultServer;
	}

	/**
	 * Sets the default server
	 * 
	 * @param serverName name of the server to save as preference
	 */
	@Override
	public void setDefaultServerName(String serverName) {
		m_DefaultServer = serverName;
		m_Preferences.setPreference("SASStudio.DefaultServer", serverName);
	}

	/**
	 * Returns the list of workspace servers defined in metadata.
	 * 
	 * @return a list of servers
	 * @throws Exception
	 */
	@Override
	public List<Server> getServers() throws Exception {
		// The list is built once per provider and reused; later calls skip the metadata query even
		// if servers change.
		if (m_Servers == null) {
			m_Servers = new ArrayList<Server>();
			RemoteSession _remoteSession = getRemoteSession();
			// The same factory instance is shared by every Server built in this pass.
			IWorkspaceFactory factory = new WIPWorkspaceFactory(this, getRemoteSession());

			//obtain the metadata auth server from the UserContextInterface
			UserContextInterface userContextInterface = getUserContext();
			ServerInterface authServer = userContextInterface.getAuthServer();

			//obtain the web application context
			ApplicationContext ctx = ContextLoader.getCurrentWebApplicationContext();
			ServerService serverService = (ServerService) ctx.getBean("serverContentService");

			ArrayList<String> literalServerNameList = new ArrayList<>();
			ArrayList<String> foundDefaultServers = new ArrayList<String>();
			int foundDefaultCount = 0;
			String foundSpecifiedDefault = "";

			//check which server components are workspace server comsponents and add to our m_Servers list
			for (LogicalServer ls : serverService.getLogicalServersFull()) {
				//only include workspace servers			
				if (ls.getClassIdentifier().equalsIgnoreCase(c_WorkspaceServerCLSID)) {
					try {
						Reference<ServerContext> ref = ls.getServerContext();
						ServerContext serverContext = ref.getTarget();
						// Only the first server component and its first connection are used; an
						// empty list throws and the logical server is skipped by the catch below.
						SasServer wsServer = (SasServer) ls.getServerComponents().getTargetList().get(0);
						TCPIPConnection connection = (TCPIPConnection) wsServer.getConnections().getTargetList().get(0);

						Properties properties = wsServer.getProperties();
						// "." is used when neither navigation property is present, or when the
						// component has no properties at all.
						String fileNavigationValue = ".";
						if(null != properties) {
						// The spaced key wins when both spellings are present.
						if (properties.containsKey(FileNavigation1Key))
							fileNavigationValue = properties.getProperty(FileNavigation1Key);
						else if (properties.containsKey(FileNavigation2Key))
							fileNavigationValue = properties.getProperty(FileNavigation2Key);
						}

						Server s = new Server(serverContext.getName(), connection.getHostname(), Long.toString(connection.getPort()), ls.getName(), connection.getAuthenticationDomain(),
								factory,fileNavigationValue);

						// Names are recorded before the programming-server filter, so a server
						// skipped below still counts as a valid default name.
						literalServerNameList.add(s.Name);

						//fetching server components list via querying authServer
						Filter filter = new IdFilter(wsServer.getId().replace("/ServerComponent", ""));
						filter.setType("ServerComponent");
						List<MetadataInterface> resultList = authServer.search(filter);
						ServerComponentInterface serverComponent = (ServerComponentInterface) resultList.get(0);

						List<ExtensionInterface> extensions = serverComponent.getExtensions();
						for (ExtensionInterface extension : extensions) {
							s.extendedAttributes.put(extension.getName(), extension.getValue());
							//TRACK SERVERS CONFIGURED AS DEFAULT IN THEIR METADATA EXTENSIONS
							if (extension.getName().equals("sas.default.server") && extension.getValue().toLowerCase().equals("true")) {
								// Counted for this pass only; the fields are replaced
								// after the loop, and the first match sets specifiedDefaultServerName.
								if (foundDefaultCount == 0) {
									foundSpecifiedDefault = s.Name;
									foundDefaultServers.add(s.Name);
									foundDefaultCount++;
								} else {
									foundDefaultServers.add(s.Name);
									foundDefaultCount++;
								}
							}
						}

						//SKIP SERVERS EXPLICITLY MARKED AS NOT PROGRAMMING SERVERS
						if (!s.extendedAttributes.containsKey("sas.programming.server")
								|| s.extendedAttributes.get("sas.programming.server").toLowerCase().equals("true")) {
							m_Servers.add(s);
						}
					} catch (Exception ex) {
						// One bad definition is logged and skipped so the remaining logical
						// servers still load.
						s_Logger.error(String.format("Invalid server definition for LogicalServer [%s]", ls.getName()));
					}
				}
			}

			synchronized (WIPDirectoryProvider.class) {
				defaultServers = foundDefaultServers;
				defaultServerCount = foundDefaultCount;
				specifiedDefaultServerName = foundSpecifiedDefault;
			}

			// getDefaultServerName re-enters getServers, which returns the list already set above
			// instead of recursing, because m_Servers is no longer null. A preferred name that
			// matched no server is replaced by the first metadata default and stored as the user's
			// preference.
			if (!literalServerNameList.contains(getDefaultServerName())) {
				setDefaultServerName(specifiedDefaultServerName);
			}

			// LOG A WARNING IN CASE MORE THAN ONE DEFAULT WORKSPACE SERVER IS CONFIGURED
			if (defaultServerCount > 1 && null != _remoteSession) {
				serverWarningMsg=defaultServerCount + " Workspace servers are configured as default. Configured default workspace servers are " + defaultServers.toString() + ". "
						+ getDefaultServerName() + " is selected as a default server for this SAS Studio session.";
				_logger.error(serverWarningMsg);
				

			}
		}

		return m_Servers;
	}

	/**
	 * Gets logins from the provider based on an authentication domain
	 * 
	 * @param authDomain the authentication domain to fetch logins for
	 * @return list of logins
	 * @throws Exception
	 */
	@Override
	public List<Login> getLogins(String authDomain) throws Exception {
		// not used - so returns null
		return null;
	}

	/**
	 * Overridden method not used by WIPDirectoryProvider.
	 */
	@Override
	public String getFoundationID() {
		return null;
	}

	/**
	 * Returns a list of allowed actions from the local User
	 */
	@Override
	public List<String> getActions() {
		List<String> ids = new ArrayList<String>();
		if (m_Actions == null) {
			return ids;
		}
		for (String s : m_Actions.keySet()) {
			ids.add(s);
		}
		return ids;
	}

	/**
	 * Returns true if action is allowed gets actions from the user's metadata
	 */
	@Override
	public boolean isActionAllowed(String action) {
		//if here and no actions in metadata
		if (m_Actions == null) {
			// Null means no actions were found in metadata, so every action is permitted; an empty
			// list from getActions does not mean nothing is allowed.
			return true;
		}
		return m_Actions.containsKey(action);
	}

	/**
	 * Getter for the UserContextInterface
	 * 
	 * @return UserContextInterface
	 */
	@Override
	public UserContextInterface getUserContext() {
		return m_UserContext;
	}

	private static final Logger s_Logger = LogManager.getLogger(WIPDirectoryProvider.class.getName());
	private static final String c_WorkspaceServerCLSID = "440196D4-90F0-11D0-9F41-00A024BB830C";
	private static final String c_DefaultServerKey = "SASStudio.DefaultServer";

	//HELPER METHODS TO FETCH DEFAULT WORKSPACE SERVERS DETAILS
	public Integer getDefaultServerCount() {
		return defaultServerCount;
	}

	public ArrayList<String> getDefaultServers() {
		return defaultServers;
	}
	
	@Override
	public String getMode() {
		return "wip";
	}
}
