/*
 * Directory provider backed by a metadata server over IOM. connect() opens the connection, narrows
 * it to the metadata and security interfaces, records the Foundation repository id, and resolves
 * the caller's Person, display name and stored default server. Later calls reuse that state:
 * getServers() queries application server contexts once and caches the Server objects, and
 * setDefaultServerName() writes a TextStore tied to the Person. Ids learned along the way are kept
 * in m_IDMap, and connect() must run before any method that uses the connection or metadata
 * interfaces.
 */
package com.ralnoro.ep.sascoder.directory.providers;

import com.ralnoro.ep.sascoder.directory.CredentialsRequiredEventArgs;
import com.ralnoro.ep.sascoder.directory.CredentialsRequiredEventListener;
import com.ralnoro.ep.sascoder.directory.Login;
import com.ralnoro.ep.sascoder.directory.Server;
import com.ralnoro.ep.sascoder.directory.workspace.IWorkspaceFactory;
import com.ralnoro.ep.sascoder.directory.workspace.iom.IOMWorkspaceFactory;
import com.ralnoro.ep.sascoder.utilities.Event;
import com.ralnoro.ep.sascoder.utilities.StringUtil;
import com.ralnoro.ep.sascoder.utilities.xml.XAttribute;
import com.ralnoro.ep.sascoder.utilities.xml.XDocument;
import com.ralnoro.ep.sascoder.utilities.xml.XElement;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;
import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.IOMIHelper;
import com.ralnoro.meta.SASOMI.ISecurity_1_1;
import com.ralnoro.meta.SASOMI.ISecurity_1_1Helper;
import com.ralnoro.services.connection.BridgeServer;
import com.ralnoro.services.connection.ConnectionFactoryConfiguration;
import com.ralnoro.services.connection.ConnectionFactoryInterface;
import com.ralnoro.services.connection.ConnectionFactoryManager;
import com.ralnoro.services.connection.ConnectionInterface;
import com.ralnoro.services.connection.ManualConnectionFactoryConfiguration;
import com.ralnoro.services.connection.PasswordCredential;
import com.ralnoro.services.user.UserContextInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.omg.CORBA.StringHolder;

public class IOMDirectoryProvider
	implements IDirectoryProvider, CredentialsRequiredEventListener
	{
	public Event CredentialsRequired;

	/**
	 * Template elements passed with the server query so the result nests ServerContext,
	 * UsingComponents, LogicalServer, ServerComponent, SourceConnections, TCPIPConnection, Domain
	 * and AuthenticationDomain with the attributes getServers() reads; changing it requires
	 * changing that navigation to match.
	 */
	private static final String c_ServerTemplate =
		"<ServerComponent Name=\"\" ClassIdentifier=\"\">" +
		"  <SourceConnections/>" +
		"</ServerComponent>" +
		"<ServerContext Name=\"\">" +
		"  <UsingComponents/>" +
		"</ServerContext>" +
		"<LogicalServer Name=\"\" ClassIdentifier=\"\">" +
		"  <UsingComponents/>" +
		"</LogicalServer>" +
		"<AuthenticationDomain Name=\"\"/>" +
		"<TCPIPConnection HostName=\"\" Port=\"\">" +
		"  <Domain/>" +
		"</TCPIPConnection>";

	/**
	 * Only stores the arguments; nothing is contacted until connect().
	 */
	public IOMDirectoryProvider (String hostname, String port, String userid, String password, Locale locale)
	{
		m_Hostname = hostname;
		m_Port = port;
		m_Userid = userid;
		m_Password = password;
		m_Locale = locale;

		/// <summary>
		/// Strip the _XX / _xx country part from the locale
		/// </summary>
		{
			// A pseudo-country is dropped, so a locale printing as de_XX becomes the language-only
			// locale de; other locales are kept unchanged.
			String localeString = m_Locale.toString();
			if (localeString.indexOf("_XX") > -1 ||
					localeString.indexOf("_xx") > -1)
			{
				localeString = localeString.replaceAll("_XX", "").replaceAll("_xx", "");
				m_Locale = new Locale(localeString);
			}
		}
	}

	/// <summary>
	/// Connect to the metadata server with the stored credentials and
	/// look up the identity of the connected user
	/// </summary>
	public void connect()
			throws Exception
	{
		// Set up connection to IOM dataserver
		String classID = "0217e202-b560-11db-ad91-001083ff6836";

		// The port is kept as a string and parsed here, so a non-numeric port fails with
		// NumberFormatException before any connection attempt.
		BridgeServer server =
			new BridgeServer(classID, m_Hostname, Integer.parseInt(m_Port));

		ConnectionFactoryConfiguration cxfConfig =
			new ManualConnectionFactoryConfiguration(server);

		ConnectionFactoryManager cxfManager =
			new ConnectionFactoryManager();

		ConnectionFactoryInterface cxf =
			cxfManager.getFactory(cxfConfig);

		PasswordCredential pwc =
			new PasswordCredential(m_Userid, m_Password);
		// The cleaned locale travels with the credentials on the connection.
		pwc.setLocale(m_Locale);

		m_Connection
			= cxf.getConnection(pwc);

		// Make connections to the IOM active here
		org.omg.CORBA.Object obj
			= m_Connection.getObject();

		// The same remote object is narrowed to both the metadata interface and the security
		// interface; the rest of the class uses the two fields.
		m_iOMI =
			IOMIHelper.narrow(obj);
		m_iSecurity =
			ISecurity_1_1Helper.narrow(obj);

		// Runs before the identity lookup; its failures are swallowed, so connect continues with
		// no Foundation id.
		findFoundationID();

		// Figure out who we are in the metadata, if we can
		// No harm in using the iOMI - just looking up some values
		StringHolder sh = new StringHolder();
		// For a returned value such as DOMAIN/abc:Person the split gives two tokens and id is
		// abc:Person; a value with no slash is used whole.
		m_iSecurity.GetIdentity("", sh);
		String[] tokens = sh.value.split("/");
		String id = tokens.length == 1 ? tokens[0] : tokens[1];

		// The identity UNKNOWN: means the login has no metadata identity, so the sentinel user
		// name is set and no Person is looked up.
		if (id.equalsIgnoreCase("UNKNOWN:"))
			m_UserName = c_Unknown;
		else
		{
			// The type follows the colon of the id chosen above.
			tokens = id.split(":");

			// id:objectType
			String objectType = tokens[1];
			// The templates request the identity's DisplayName and its Notes, and the Name and
			// StoredText of each TextStore note.
			String options =
				String.format(
					"<Templates>" +
					"<%s Name=\"\" DisplayName=\"\">" +
					"<Notes/>" +
					"</%s>" +
					"<TextStore Name=\"\" StoredText=\"\"/>" +
					"</Templates>",
					objectType,
					objectType);
			String inXML =
				String.format("<%s Id=\"%s\"/>", objectType, id);
			sh = new StringHolder();

			try
			{
				// Looks up the identity by its full id and object type; any failure here or while
				// reading the result falls to the catch below.
				m_iOMI.GetMetadata(inXML, sh, "SAS", c_OMRFlags, options);
				XElement identity = XElement.parse(sh.value);

				m_UserName = identity.attribute("DisplayName").Value;
				m_IDMap.put("Person", identity.attribute("Id").Value);
				// The repository id for later AddMetadata calls is built from a fixed prefix and
				// the first eight characters of the Person Id; an Id shorter than eight characters
				// throws and ends in the catch.
				m_IDMap.put("Repository", "A0000002." + identity.attribute("Id").Value.substring(0,8));

				XElement notes = identity.element("Notes");
				// Only the first note named Default Server, compared case-insensitively, is used;
				// its Id is kept so setDefaultServerName updates it instead of adding another.
				if (notes != null)
					for (XElement note : notes.elements())
						if (note.attribute("Name").Value.equalsIgnoreCase("Default Server"))
						{
							m_DefaultServer = note.attribute("StoredText").Value;
							m_IDMap.put("DefaultServer", note.attribute("Id").Value);
							break;
						}
			}
			catch (Exception e)
			{
				// Id from Security service was not found
				s_Logger.error(String.format("ID [%s] not defined as Person in metadata", id));
				// Marks the identity as unresolved, which later makes setDefaultServerName refuse
				// to store anything.
				m_UserName = c_Unknown;
			}
		}
	}

	/// <summary>
	/// Close the current connection to the IOM server
	/// </summary>
	public void close()
	{
		// Requires a prior connect(), since m_Connection is only set there.
		m_Connection.close();

		// Server pools exist only if getServers() has built the list.
		if (m_Servers != null)
			for (Server s : m_Servers)
				s.close();
	}

	public String getUserid()
	{
		return m_Userid;
	}

	public String getPassword()
	{
		return m_Password;
	}

	public String getUserName()
	{
		return m_UserName;
	}

	public String getDefaultServerName()
	throws Exception
	{
		// Without a stored default, the first metadata server is used and cached in memory only;
		// it is not written back to metadata.
		if (StringUtil.isNullOrEmpty(m_DefaultServer))
		{
			java.util.List<Server> servers = getServers();
			if (servers.size() == 0)
				throw new Exception("No servers are available from metadata");

			m_DefaultServer = servers.get(0).Name;
		}
		return m_DefaultServer;
	}

	public void setDefaultServerName(String serverName)
	throws Exception
	{
		// The unknown sentinel means no Person id was found, and the TextStore needs one to attach
		// to.
		if (m_UserName.equalsIgnoreCase(c_Unknown))
			throw new Exception("Default server cannot be stored with an OMR identity");

		// An existing note is updated in place by its Id; otherwise a new TextStore linked to the
		// Person is added to the repository derived in connect().
		if (m_IDMap.containsKey("DefaultServer"))
		{
			// this person already has a default server setting.  This will be an update call
			XElement xeInput = new XElement ("TextStore",
				new XAttribute("Id", m_IDMap.get("DefaultServer")),
				new XAttribute("StoredText", serverName));

			m_iOMI.UpdateMetadata(xeInput.toString(), new StringHolder(), "SAS", c_OMRTrusted, "");
		}
		else
		{
			XElement xeInput = new XElement ("TextStore",
				new XAttribute("Name", c_ServerNodeName),
				new XAttribute("StoredText", serverName),
				new XElement("Objects",
					new XElement("Person",
						new XAttribute("objref", m_IDMap.get("Person")))));

			StringHolder added = new StringHolder();
			m_iOMI.AddMetadata(xeInput.toString(), m_IDMap.get("Repository"), added, "SAS", c_OMRTrusted, "");
			// The new TextStore Id is parsed from the AddMetadata result and recorded, so a second
			// call takes the update branch.
			m_IDMap.put("DefaultServer", XElement.parse(added.value).attribute("Id").Value);
		}
		m_DefaultServer = serverName;
	}

	public java.util.List<Server> getServers()
	throws Exception
	{
		// Built once and cached, even when empty, so metadata is queried at most once per
		// provider.
		if (m_Servers == null)
		{
			java.util.List<Server> servers = new ArrayList<Server>();

			IWorkspaceFactory factory = new com.ralnoro.ep.sascoder.directory.workspace.iom.IOMWorkspaceFactory(this);
			StringHolder sh = new StringHolder();

			// Selects ServerContext objects whose ClassIdentifier is SAS Application Server and
			// expands them with the server template.
			String options = String.format("<XMLSelect search=\"*[@ClassIdentifier='SAS Application Server']\"/><Templates>%s</Templates>", c_ServerTemplate);
			m_iOMI.GetMetadataObjects("", "ServerContext", sh, "SAS", c_OMRFlags, options);

			XElement result = XElement.parse(sh.value);
			for (XElement sc : result.elements ("ServerContext"))
				try
				{
					// Only logical servers whose ClassIdentifier matches the workspace server
					// class id become Server objects, using the first source connection of the
					// first server component.
					for (XElement ls : sc.element("UsingComponents").elements("LogicalServer"))
						if (ls.attribute("ClassIdentifier").Value.equalsIgnoreCase(c_WorkspaceServerCLSID))
						{
							XElement connection =
								ls.element("UsingComponents").element("ServerComponent")
									.element("SourceConnections").firstChild();

							Server s =
								new Server (sc.attribute("Name").Value, connection.attribute("HostName").Value, connection.attribute("Port").Value, ls.attribute("Name").Value, connection.element("Domain").firstChild().attribute("Name").Value, factory);

							servers.add(s);

							// The event is created with the first server found, and the factory's
							// request event is wired to this provider so OnCredentialsRequired
							// relays it; with no servers the event stays null.
							if (CredentialsRequired == null)
								{
								CredentialsRequired = new Event(CredentialsRequiredEventListener.class.getName());

								// wire up to the event to the workspace factory
								if (factory.getClass() == com.ralnoro.ep.sascoder.directory.workspace.iom.IOMWorkspaceFactory.class)
									{
									IOMWorkspaceFactory iomFactory = (IOMWorkspaceFactory)factory;
									iomFactory.CredentialsRequired.addListener(this);
									}
								}
						}
				}
				catch (Exception e)
				{
					// A missing element anywhere in a context ends that context's loop; servers
					// already added from it stay in the list.
					s_Logger.error(String.format("Invalid metadata for ServerContext [%s]: ", sc.attribute("Id").Value));
				}
			m_Servers = servers;
			}

		return m_Servers;
	}

	public java.util.List<Login> getLogins(String authDomain)
	throws Exception
	{
		// Each row is a flag and value pair passed to the security service.
		final String options[][] = new String[2][2]; // {{flag, value},{flag, value}}
		options[0][0] = "IdentityInfo";
		options[0][1] = "YES";
		options[1][0] = "IncludeBlankPasswords";
		options[1][1] = "YES";

		VariableArray2dOfStringHolder logins = new VariableArray2dOfStringHolder();
		m_iSecurity.GetLoginForAuthDomain("", authDomain, options, logins);

		java.util.List<Login> list = new ArrayList<Login>();
		for (int n = 0; n < logins.value.length; n++)
		{
			// Column 3 is kept as the group name only when column 4 is IdentityGroup; columns 0
			// and 1 become the user id and password.
			String groupName = logins.value[n][4].equalsIgnoreCase("IdentityGroup") ? logins.value[n][3] : null;

			list.add(new Login(authDomain, logins.value[n][0], logins.value[n][1], groupName));
		}

		boolean fFound = false;
		// The comparison of user id and password is exact and case-sensitive.
		for (Login l : list)
			if (l.Userid.equals(m_Userid) && l.Password.equals(m_Password))
			{
				fFound = true;
				break;
			}

		// When no returned login matches the connect credentials, those credentials are appended
		// under the OMRLogin domain; an empty result therefore yields just that one entry.
		if (!fFound)
			list.add(new Login(c_OMRAuthDomain, m_Userid, m_Password, null));

		return list;
	}

	public Locale getLocale()
	{
		return m_Locale;
	}

	public String getFoundationID()
	{
		// Null when connect() was not called or findFoundationID found no repository named
		// Foundation.
		if (m_IDMap.containsKey("Foundation"))
			return m_IDMap.get("Foundation");

		return null;
	}

	public java.util.List<String> getActions()
	{
		return null;
	}

	/**
	 * No action restriction is applied; every action is reported as allowed.
	 */
	public boolean isActionAllowed(String action)
	{
		return true;
	}

	public UserContextInterface getUserContext()
	{
		return null;
	}

	void findFoundationID()
	{
		StringHolder sh = new StringHolder();

		try
		{
			// Lists the repositories and records the Id of the first one named Foundation,
			// compared case-insensitively.
			m_iOMI.GetRepositories(sh, c_OMRFlags, "" );

			XDocument doc = new XDocument (sh.value);
			for (XElement xe : doc.element("Repositories").elements())
				if (xe.attribute("Name").Value.equalsIgnoreCase("Foundation"))
				{
					m_IDMap.put("Foundation", xe.attribute("Id").Value);
					break;
				}
		}
		catch (Exception e)
		{
			// Errors are printed and swallowed, leaving the Foundation id unset.
			e.printStackTrace();
		}
	}

	public void OnCredentialsRequired(CredentialsRequiredEventArgs args)
	{
		// Requests arriving before getServers() has created the event are dropped.
		if (CredentialsRequired != null)
			CredentialsRequired.fireEvent(args);
	}

	/**
	 * Private member variables
	 */
	private String m_Hostname;
	private String m_Port;
	private String m_Userid;
	private String m_Password;
	private String m_UserName;
	private String m_DefaultServer;
	private IOMI m_iOMI;
	private ISecurity_1_1 m_iSecurity;
	private ConnectionInterface m_Connection;
	private Locale m_Locale;
	private java.util.List <Server> m_Servers;

	/**
	 * Holds the ids under the keys Person, Repository, DefaultServer and Foundation, filled by
	 * connect(), setDefaultServerName() and findFoundationID().
	 */
	private HashMap<String, String> m_IDMap = new HashMap<String, String>();

	private static final Logger s_Logger = Logger.getLogger(IOMDirectoryProvider.class.getName());

	/**
	 * Flag values passed unchanged to the metadata calls.
	 */
	private static final int c_OMRFlags = 8580;
	private static final int c_OMRTrusted = 268435456;
	private static final String c_WorkspaceServerCLSID = "440196D4-90F0-11D0-9F41-00A024BB830C";
	/**
	 * Sentinel user name for an unresolved identity, compared in setDefaultServerName.
	 */
	private static final String c_Unknown = "<unknown>";
	private static final String c_OMRAuthDomain = "OMRLogin";
	private static final String c_ServerNodeName = "Default Server";

	}
