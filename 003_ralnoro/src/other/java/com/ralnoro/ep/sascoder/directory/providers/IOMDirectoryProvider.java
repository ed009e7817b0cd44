package com.ralnoro.ep.sascoder.directory.providers;

import com.ralnoro.ep.sascoder.directory.Login;
import com.ralnoro.ep.sascoder.directory.Server;
import com.ralnoro.ep.sascoder.directory.workspace.IWorkspaceFactory;
import com.ralnoro.ep.sascoder.directory.workspace.iom.IOMWorkspaceFactory;
import com.ralnoro.ep.sascoder.utilities.SecureString;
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
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.omg.CORBA.StringHolder;

/// <summary>Provides IOM closure with the metadata</summary>
public class IOMDirectoryProvider extends ProviderBase {
	/**
	 * The locale must not be null, because toString is called on it here.
	 */
	public IOMDirectoryProvider(String hostname, String port, String userid, SecureString password, Locale locale) {
		this.m_Hostname = hostname;
		this.m_Port = port;
		this.m_Userid = userid;
		this.m_Password = password;
		this.m_Locale = locale;
		// Strip the _XX locale variant
		String localeString = this.m_Locale.toString();
		// Every "_XX"/"_xx" occurrence is removed and a new Locale is built from the rest. For
		// example, "en_XX" becomes "en". Any country part is then folded into the language
		// argument.
		if (localeString.indexOf("_XX") > -1 || localeString.indexOf("_xx") > -1) {
			localeString = localeString.replaceAll("_XX", "").replaceAll("_xx", "");
			this.m_Locale = new Locale(localeString);
		}
	}

	/// <see cref="IDirectoryProvider.Connect()"/>
	public void connect() throws Exception {
		String classID = "0217e202-b560-11db-ad91-001083ff6836";
		// m_Port must parse as an int, or NumberFormatException is thrown.
		BridgeServer server = new BridgeServer(classID, this.m_Hostname, Integer.parseInt(this.m_Port));
		// create connection config object for this server
		ConnectionFactoryConfiguration cxfConfig = new ManualConnectionFactoryConfiguration(server);
		// create a connection factory using the configuration object
		// a connection factory will be created and cached based on the config
		ConnectionFactoryManager cxfManager = new ConnectionFactoryManager();
		ConnectionFactoryInterface cxf = cxfManager.getFactory(cxfConfig);
		// m_Password must be non-null here. It is unsealed to a plain String for the credential.
		PasswordCredential pwc = new PasswordCredential(this.m_Userid, this.m_Password.unsealAsString());
		pwc.setLocale(this.m_Locale);
		this.m_Connection = cxf.getConnection(pwc);
		org.omg.CORBA.Object obj = this.m_Connection.getObject();
		this.m_iOMI = IOMIHelper.narrow(obj);
		// Both interfaces are narrowed from the same connection object.
		this.m_iSecurity = ISecurity_1_1Helper.narrow(obj);
		// Assign the foundation ID
		this.findFoundationID();
		// Find username
		StringHolder sh = new StringHolder();
		// Identity strings are split on "/" then ":". For "Person:ABC/XYZ", the type is "Person"
		// and the id is "XYZ". A single token means there is no group, and that token is used as
		// the id.
		this.m_iSecurity.GetIdentity("", sh);
		// Check if there was no identity (no group, only one data point)
		String[] tokens = sh.value.split("/");
		String id = (tokens.length == 1) ? tokens[0] : tokens[1];
		if (id.equalsIgnoreCase("UNKNOWN:")) {
			this.m_UserName = "<unknown>";
		}
		// Proper identity returned from security
		else {
			tokens = tokens[0].split(":");
			// This assumes the first token contains ":". Otherwise an
			// ArrayIndexOutOfBoundsException escapes connect().
			String objectType = tokens[1];
			// Build metadata request to get DisplayName
			String options = String.format("<Templates><%s Name=\"\" DisplayName=\"\"><Notes/></%s><TextStore Name=\"\" StoredText=\"\"/></Templates>", objectType, objectType);
			String inXML = String.format("<%s Id=\"%s\"/>", objectType, id);
			StringHolder outXML = new StringHolder();
			try {
				// Get DisplayName of this identity
				this.m_iOMI.GetMetadata(inXML, outXML, "SAS", IOMDirectoryProvider.c_OMRFlags, options);
				XElement identity = XElement.parse(outXML.value);
				this.m_UserName = identity.attribute("DisplayName").Value;
				this.m_IDMap.put("Person", identity.attribute("Id").Value);
				// The repository id is built from the first 8 characters of the Person id. This
				// requires an id of at least 8 characters, or the catch below sets the user name
				// to unknown.
				this.m_IDMap.put("Repository", "A0000002." + identity.attribute("Id").Value.substring(0, 8));
				XElement notes = identity.element("Notes");
				if (notes != null) {
					for (XElement note : notes.elements()) {
						if (note.attribute("Name").Value.equalsIgnoreCase(IOMDirectoryProvider.c_ServerNodeName)) {
							this.m_DefaultServer = note.attribute("StoredText").Value;
							this.m_IDMap.put("DefaultServer", note.attribute("Id").Value);
							break;
						}
					}
				}
			} catch (Exception ex) {
				this._logger.error(String.format("ID [%s] not defined as Person in metadata", id));
				// After a failure, setDefaultServerName refuses to store a value because of this
				// name.
				this.m_UserName = IOMDirectoryProvider.c_Unknown;
			}
		}
	}

	/// <see cref="IDirectoryProvider.Close()"/>
	public void close() {
		// m_Connection is only set by connect(), so calling close before connect throws
		// NullPointerException.
		m_Connection.close();
		if (this.m_Servers == null)
			return;
		for (Server server : this.m_Servers)
			server.close();
	}

	/// <see cref="IDirectoryProvider.DefaultServerName"/>
	public String getDefaultServerName() throws Exception {
		// With no stored default, the first server from metadata is used and cached.
		if (StringUtil.isNullOrEmpty(this.m_DefaultServer)) {
			List<Server> servers = this.getServers();
			if (servers.size() == 0)
				throw new Exception("No servers are available from metadata");
			this.m_DefaultServer = servers.get(0).Name;
		}
		return this.m_DefaultServer;
	}

	/// <see cref="IDirectoryProvider.DefaultServerName"/>
	public void setDefaultServerName(String serverName) throws Exception {
		// m_UserName must be set by connect() first; otherwise this throws NullPointerException.
		if (this.m_UserName.equalsIgnoreCase(IOMDirectoryProvider.c_Unknown))
			throw new Exception("Default server cannot be stored with an OMR identity");
		// An existing TextStore is updated in place. Otherwise a new one is added under the Person
		// in the derived repository.
		if (this.m_IDMap.containsKey("DefaultServer")) {
			XElement xeInput = new XElement("TextStore", new XAttribute("Id", this.m_IDMap.get("DefaultServer")), new XAttribute("StoredText", serverName));
			this.m_iOMI.UpdateMetadata(xeInput.toString(), new StringHolder(), "SAS", IOMDirectoryProvider.c_OMRTrusted, "");
		} else {
			XElement xeInput = new XElement("TextStore", new XAttribute("Name", IOMDirectoryProvider.c_ServerNodeName), new XAttribute("StoredText", serverName), new XElement("Objects", new XElement("Person", new XAttribute("objref", this.m_IDMap.get("Person")))));
			StringHolder added = new StringHolder();
			this.m_iOMI.AddMetadata(xeInput.toString(), this.m_IDMap.get("Repository"), added, "SAS", IOMDirectoryProvider.c_OMRTrusted, "");
			this.m_IDMap.put("DefaultServer", XElement.parse(added.value).attribute("Id").Value);
		}
		this.m_DefaultServer = serverName;
	}

	/// <see cref="IDirectoryProvider.Servers"/>
	public List<Server> getServers() throws Exception {
		// The list is built once and cached, even if empty or partly invalid. Later metadata
		// changes are not seen.
		if (this.m_Servers == null) {
			// Prepare parameters for metadata call
			List<Server> servers = new ArrayList<Server>();
			IWorkspaceFactory factory = new IOMWorkspaceFactory(this, this.getRemoteSession());
			StringHolder outXML = new StringHolder();
			String options = String.format("<XMLSelect search=\"*[@ClassIdentifier='SAS Application Server']\"/><Templates>%s</Templates>", IOMDirectoryProvider.c_ServerTemplate);
			// Get the servers
			this.m_iOMI.GetMetadataObjects("", "ServerContext", outXML, "SAS", IOMDirectoryProvider.c_OMRFlags, options);
			// Loop through the servers
			XElement result = XElement.parse(outXML.value);

			for (XElement sc : result.elements("ServerContext")) {
				try {
					for (XElement ls : sc.element("UsingComponents").elements("LogicalServer")) {
						if (ls.attribute("ClassIdentifier").Value.equalsIgnoreCase(IOMDirectoryProvider.c_WorkspaceServerCLSID)) {
							// The first source connection and the first domain are taken. Any
							// missing element throws, and only that ServerContext is skipped.
							XElement connection = ls.element("UsingComponents").element("ServerComponent").element("SourceConnections").firstChild();
							Server s = new Server(sc.attribute("Name").Value, connection.attribute("HostName").Value, connection.attribute("Port").Value, ls.attribute("Name").Value, connection.element("Domain").firstChild().attribute("Name").Value, factory, ".");
							servers.add(s);
						}
					}
				} catch (Exception ex) {
					this._logger.error(String.format("Invalid metadata for ServerContext [%s]: ", sc.attribute("Id").Value));
				}
			}
			this.m_Servers = servers;
		}
		return this.m_Servers;
	}

	/// <see cref="IDirectoryProvider.GetLogins"/>
	public List<Login> getLogins(String authDomain) throws Exception {
		// Prepare options to make GetLoginForAuthDomain call including passwords
		String[][] options = new String[2][2];
		options[0][0] = "IdentityInfo";
		options[0][1] = "YES";
		options[1][0] = "IncludeBlankPasswords";
		options[1][1] = "YES";
		// Get all the logins for an authentication domain (decrypted password)
		VariableArray2dOfStringHolder logins = new VariableArray2dOfStringHolder();
		this.m_iSecurity.GetLoginForAuthDomain("", authDomain, options, logins);
		List<Login> list = new ArrayList<Login>();
		for (int n = 0; n < logins.value.length; n++) {
			// Columns used here: 0 = userid, 1 = password, 3 = group name, 4 = identity type. The
			// group name is kept only for IdentityGroup rows.
			String groupName = logins.value[n][4].equalsIgnoreCase("IdentityGroup") ? logins.value[n][3] : null;
			SecureString secure = SecureString.createFromString(logins.value[n][1]);
			list.add(new Login(authDomain, logins.value[n][0], secure, groupName));
		}
		// Check if this is the original authdomain user passed into the helper
		boolean fFound = false;
		for (Login l : list) {
			// The metadata login itself is appended when no listed login matches both userid and
			// password, so the list is never empty.
			if (l.Userid.equals(this.m_Userid) && l.Password.equals(this.m_Password)) {
				fFound = true;
				break;
			}
		}
		if (!fFound) {
			list.add(new Login(IOMDirectoryProvider.c_OMRAuthDomain, this.m_Userid, this.m_Password, null));
		}
		return list;
	}

	/// <see cref="IDirectoryProvider.GetFoundationID"/>
	public String getFoundationID() {
		if (this.m_IDMap.containsKey("Foundation"))
			return this.m_IDMap.get("Foundation");
		else
			return null;
	}

	/// <see cref="IDirectoryProvider.getMode()"/>
	public String getMode() {
		return null;
	}

	
	/// <see cref="IDirectoryProvider.GetActions()"/>
	public List<String> getActions() {
		return null;
	}

	/// <see cref="IDirectoryProvider.IsActionAllowed(string)"/>
	public boolean isActionAllowed(String action) {
		return true;
	}

	/// <see cref="IDirectoryProvider.UserContext"/>
	public UserContextInterface getUserContext() {
		return null;
	}

	/// <summary>
	/// Retrieve the GUID the of the foundation repository for this metadata server.
	/// </summary>
	void findFoundationID() {
		// Failures are only logged, so getFoundationID may return null.
		StringHolder sh = new StringHolder();
		try {
			this.m_iOMI.GetRepositories(sh, IOMDirectoryProvider.c_OMRFlags, "");
			XDocument doc = new XDocument(sh.value);
			for (XElement xe : doc.element("Repositories").elements()) {
				if (xe.attribute("Name").Value.equalsIgnoreCase("Foundation")) {
					this.m_IDMap.put("Foundation", xe.attribute("Id").Value);
					break;
				}
			}
		} catch (Exception ex) {
			this._logger.error("Unable to find foundation repository id.", ex);
		}
	}

	private HashMap<String, String> m_IDMap = new HashMap<String, String>();
	/// <summary>Logger for this class</summary>
	private static final Logger _logger = Logger.getLogger(IOMDirectoryProvider.class.getName());
	/// <summary>OMR flags for metadata retrieval methods</summary>
	private static final int c_OMRFlags = 8580;
	/// <summary>OMR flags for update and add metadata methods</summary>
	private static final int c_OMRTrusted = 268435456;
	/// <summary>CLSID of the workspace server</summary>
	private static final String c_WorkspaceServerCLSID = "440196D4-90F0-11D0-9F41-00A024BB830C";
	/// <summary>Text used as the user name when no identity is defined in metadata</summary>
	private static final String c_Unknown = "<unknown>";
	/// <summary>Name of the pseudo authdomain used when a login cannot specified</summary>
	private static final String c_OMRAuthDomain = "OMRLogin";
	/// <summary>Name of the text store holding the user's default server</summary>
	private static final String c_ServerNodeName = "Default Server";
	/// <summary>Template for workspace server information. This is used for finding its information.</summary>
	private static final String c_ServerTemplate = "<ServerComponent Name=\"\" ClassIdentifier=\"\">"
			+ "  <SourceConnections/>" + "</ServerComponent>" + "<ServerContext Name=\"\">"
			+ "  <UsingComponents/>" + "</ServerContext>"
			+ "<LogicalServer Name=\"\" ClassIdentifier=\"\">" + "  <UsingComponents/>" + "</LogicalServer>" + "<AuthenticationDomain Name=\"\"/>" + "<TCPIPConnection HostName=\"\" Port=\"\">" + "  <Domain/>" + "</TCPIPConnection>";
	/// <summary>For retrieving metadata from IOM</summary>
	private IOMI m_iOMI;
	/// <summary>For retrieving login information from IOM</summary>
	private ISecurity_1_1 m_iSecurity;
	/// <summary>Underlying IOM metadata connection</summary>
	private ConnectionInterface m_Connection;
}
