/*
 * Connects to a metadata server over a bridge connection, then answers directory questions from
 * it: who the caller is, which workspace servers exist, which server is the caller's default, and
 * which logins exist for an authentication domain. connect() must run before any other call,
 * because it sets the connection and the two CORBA interfaces that the other methods use, and it
 * fills m_IDMap. m_IDMap caches the ids "Foundation", "Person", "Repository" and "DefaultServer",
 * which setDefaultServerName and getFoundationID read. The list of servers is built once and kept
 * in m_Servers, and close() closes both the connection and each of those servers.
 */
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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.omg.CORBA.StringHolder;

/**
 * This class is the default directory provider and contains access to the SAS
 * Open Metadata Repository and all associated functionality and metadata. This
 * is the default delivered directory provider for SASCoder.
 * 
 */
public class IOMDirectoryProvider extends ProviderBase
{
	//IOMI and ISecurity interfaces and associated connection
	private IOMI m_iOMI;
	/**
	 * Null until connect() narrows the connection object to this interface; getLogins and the
	 * identity lookup go through it.
	 */
	private ISecurity_1_1 m_iSecurity;
	/**
	 * Set by connect() and closed by close(), so close() needs a successful connect() first.
	 */
	private ConnectionInterface m_Connection;

	//Map of found IDs for performance
	private HashMap<String, String> m_IDMap = new HashMap<String, String>();

	//Constants for various OMR flags and CLSIDs for usage
	private static final Logger _logger = LogManager.getLogger(IOMDirectoryProvider.class.getName());
	/**
	 * Flags passed to every read call (GetRepositories, GetMetadata, GetMetadataObjects).
	 */
	private static final int c_OMRFlags = 8580;
	/**
	 * Flags passed to the write calls in setDefaultServerName.
	 */
	private static final int c_OMRTrusted = 268435456;
	/**
	 * Only logical servers whose ClassIdentifier equals this id, ignoring case, become Server
	 * entries in getServers.
	 */
	private static final String c_WorkspaceServerCLSID = "440196D4-90F0-11D0-9F41-00A024BB830C";
	/**
	 * Marker name for callers with no matching metadata object; setDefaultServerName refuses to
	 * store anything while m_UserName holds it.
	 */
	private static final String c_Unknown = "<unknown>";
	/**
	 * Authentication domain given to the caller's own login when getLogins has to append it.
	 */
	private static final String c_OMRAuthDomain = "OMRLogin";
	/**
	 * Read template for each ServerContext; getServers walks exactly this nesting (LogicalServer,
	 * UsingComponents, ServerComponent, SourceConnections, Domain).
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
	 * Name of the note on the Person object that stores the default server.
	 */
	private static final String c_ServerNodeName = "Default Server";


	/**
	 * Creates a new instance of the IOMDirectoryProvider class
	 * 
	 * @param hostname
	 * @param port
	 * @param userid
	 * @param password
	 * @param locale
	 */
	public IOMDirectoryProvider(String hostname, String port, String userid, SecureString password, Locale locale)
	{
		this.m_Hostname = hostname;
		this.m_Port = port;
		this.m_Userid = userid;
		this.m_Password = password;
		this.m_Locale = locale;
		String localeString = m_Locale.toString();
		// A locale whose string holds "_XX" or "_xx" has that part removed and is rebuilt from
		// what is left, e.g. "en_XX" becomes new Locale("en").
		if (localeString.indexOf("_XX")>-1 || localeString.indexOf("_xx")>-1 )
		{
			localeString = localeString.replaceAll("_XX", "").replaceAll("_xx", "");
			m_Locale = new Locale(localeString);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralnoro.ep.sascoder.directory.providers.ProviderBase#connect()
	 */
	public void connect() throws Exception
	{
		// Setup a BridgeServer object
		String classID = "0217e202-b560-11db-ad91-001083ff6836";
		// Integer.parseInt throws NumberFormatException here if the port is not numeric.
		BridgeServer server = new BridgeServer(classID, this.m_Hostname, Integer.parseInt(this.m_Port));

		// create connection factory configuration object
		ConnectionFactoryConfiguration cxfConfig = new ManualConnectionFactoryConfiguration(server);

		// get connection factory manager object
		ConnectionFactoryManager cxfManager = new ConnectionFactoryManager();

		// create connection factory object by passing configuration object to negotiator
		ConnectionFactoryInterface cxf = cxfManager.getFactory(cxfConfig);

		// create a password credential
		PasswordCredential pwc = new PasswordCredential(this.m_Userid, this.m_Password.unsealAsString());
		
		//Add the locale to the credential
		pwc.setLocale(this.m_Locale);

		// get a connection
		this.m_Connection = cxf.getConnection(pwc);
		// The same remote object is narrowed twice below, once per interface.
		org.omg.CORBA.Object obj = this.m_Connection.getObject();

		//IOMI and ISecurity objects for use later
		this.m_iOMI = IOMIHelper.narrow(obj);
		this.m_iSecurity = ISecurity_1_1Helper.narrow(obj);
		
		//Find repository already
		this.findFoundationID();
		
		//Get the username
		StringHolder sh = new StringHolder();
		// The identity string comes back in sh.value and is split on "/" and then ":" below.
		this.m_iSecurity.GetIdentity("", sh);
		
		//Get the ID of the user
		String[] tokens = sh.value.split("/");
		// With one "/" piece the id is that piece; otherwise it is the second, e.g. "a:T/x1" gives
		// id "x1" and leaves "a:T" in tokens[0].
		String id = tokens.length == 1 ? tokens[0] : tokens[1];
		
		// This identity has no metadata object, so no lookup is done and m_IDMap gets no Person or
		// Repository entry.
		if(id.equalsIgnoreCase("UNKNOWN:"))
		{
			this.m_UserName = IOMDirectoryProvider.c_Unknown;
		}
		else
		{
			//Check if the identity can be found in metadata
			tokens = tokens[0].split(":");
			// The part after the first ":" is the object type, e.g. "a:T" gives "T"; with no ":"
			// the indexing throws and the exception leaves connect().
			String objectType = tokens[1];
			// The template asks for the display name and for Notes with their Name and StoredText,
			// which the loop below reads.
			String options = String.format("<Templates><%s Name=\"\" DisplayName=\"\"><Notes/></%s><TextStore Name=\"\" StoredText=\"\"/></Templates>", objectType, objectType);
			String inXML = String.format("<%s Id=\"%s\"/>", objectType, id);
			StringHolder outXML = new StringHolder();

			try
			{
				this.m_iOMI.GetMetadata(inXML, outXML, "SAS", IOMDirectoryProvider.c_OMRFlags, options);
				XElement identity = XElement.parse(outXML.value);
				this.m_UserName = identity.attribute("DisplayName").Value;
				this.m_IDMap.put("Person", identity.attribute("Id").Value);
				// Repository id is a fixed prefix plus the first eight characters of the Person
				// id, e.g. "ABCDEFGH.XYZ" gives "A0000002.ABCDEFGH"; an id shorter than eight
				// characters throws into the catch below.
				this.m_IDMap.put("Repository", "A0000002." + identity.attribute("Id").Value.substring(0, 8));

				XElement notes = identity.element("Notes");
				if(notes != null)
				{
					for(XElement note : notes.elements())
					{
						// The first note with this name, ignoring case, wins; keeping its Id lets
						// setDefaultServerName update that note instead of adding another.
						if(note.attribute("Name").Value.equalsIgnoreCase(IOMDirectoryProvider.c_ServerNodeName))
						{
							this.m_DefaultServer = note.attribute("StoredText").Value;
							this.m_IDMap.put("DefaultServer", note.attribute("Id").Value);
							break;
						}
					}
				}
			}
			catch(Exception ex)
			{
				// Any failure in the lookup or parsing leaves the caller marked unknown, though
				// ids put into m_IDMap before the failure stay there.
				_logger.error(String.format("ID [%s] not defined as Person in metadata", id));
				this.m_UserName = IOMDirectoryProvider.c_Unknown;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralnoro.ep.sascoder.directory.providers.ProviderBase#close()
	 */
	public void close()
	{
		this.m_Connection.close();
		if (m_Servers != null)
		{
			for (Server server : m_Servers)
			{
				server.close();	
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralnoro.ep.sascoder.directory.providers.ProviderBase#getDefaultServerName()
	 */
	public String getDefaultServerName() throws Exception
	{
		if(StringUtil.isNullOrEmpty(this.m_DefaultServer))
		{
			//Get the list of servers in the repository
			List<Server> servers = this.getServers();
			
			//No servers were found in metadata
			if(servers.size() == 0)
			{
				throw new Exception("No servers are available from metadata");
			}
			// Falls back to the first server found; this choice is cached in memory but not
			// written to metadata.
			this.m_DefaultServer = servers.get(0).Name;
		}
		return this.m_DefaultServer;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralnoro.ep.sascoder.directory.providers.ProviderBase#setDefaultServerName(java.lang.String)
	 */
	public void setDefaultServerName(String serverName) throws Exception
	{
		//An identity without a metadata object cannot store a default server
		if(this.m_UserName.equalsIgnoreCase(IOMDirectoryProvider.c_Unknown))
		{
			throw new Exception("Default server cannot be stored with an OMR identity");
		}
		
		// An Id is known either from connect() or from an earlier add below, so the existing note
		// is updated in place.
		if(this.m_IDMap.containsKey("DefaultServer"))
		{
			XElement xeInput = new XElement("TextStore",
									new XAttribute("Id", this.m_IDMap.get("DefaultServer")),
									new XAttribute("StoredText", serverName));
			this.m_iOMI.UpdateMetadata(xeInput.toString(), new StringHolder(), "SAS", 
					IOMDirectoryProvider.c_OMRTrusted, "");
		}
		else
		{
			// A new note linked to the caller's Person object, added into the repository whose id
			// connect() derived.
			XElement xeInput = new XElement("TextStore",
									new XAttribute("Name", IOMDirectoryProvider.c_ServerNodeName),
									new XAttribute("StoredText", serverName),
									new XElement("Objects",
										new XElement("Person", 
											new XAttribute("objref", this.m_IDMap.get("Person")))));
			StringHolder added = new StringHolder();
			this.m_iOMI.AddMetadata(xeInput.toString(), this.m_IDMap.get("Repository"), added, 
					"SAS", IOMDirectoryProvider.c_OMRTrusted, "");
			// Records the Id of the new note so a second call updates it instead of adding a
			// duplicate.
			this.m_IDMap.put("DefaultServer", XElement.parse(added.value).attribute("Id").Value);
		}
		this.m_DefaultServer = serverName;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralnoro.ep.sascoder.directory.providers.ProviderBase#getServers()
	 */
	public List<Server> getServers() throws Exception 
	{
		// Built once; an empty list is cached too, and getDefaultServerName then throws.
		if(this.m_Servers == null)
		{
			List<Server> servers = new ArrayList<Server>();
			IWorkspaceFactory factory = new IOMWorkspaceFactory(this, this.getRemoteSession());
			StringHolder outXML = new StringHolder();
			// The XMLSelect keeps only ServerContext objects with this ClassIdentifier, and the
			// template limits what comes back.
			String options = String.format("<XMLSelect search=\"*[@ClassIdentifier='SAS Application Server']\"/><Templates>%s</Templates>", IOMDirectoryProvider.c_ServerTemplate);
			this.m_iOMI.GetMetadataObjects("", "ServerContext", outXML, "SAS", IOMDirectoryProvider.c_OMRFlags, options);
			
			XElement result = XElement.parse(outXML.value);
			for (XElement sc : result.elements("ServerContext"))
			{
				try
				{
					for (XElement ls : sc.element("UsingComponents").elements("LogicalServer"))
					{
						// Check for valid workspace server
						if(ls.attribute("ClassIdentifier").Value.equalsIgnoreCase(IOMDirectoryProvider.c_WorkspaceServerCLSID))
						{
							// Only the first source connection of the component is used for host,
							// port and domain.
							XElement connection = ls.element("UsingComponents").element("ServerComponent").element("SourceConnections").firstChild();
							Server s = new Server(sc.attribute("Name").Value, 
										connection.attribute("HostName").Value, 
										connection.attribute("Port").Value, 
										ls.attribute("Name").Value, 
										connection.element("Domain").firstChild().attribute("Name").Value,
										factory, ".");
							servers.add(s);
						}
					}
				}
				catch(Exception ex)
				{
					// A missing element anywhere in a context skips the rest of that context's
					// logical servers, while servers already added from it stay in the list.
					_logger.error(String.format("Invalid metadata for ServerContext [%s]: ", sc.attribute("Id").Value));
				}
			}
			this.m_Servers = servers;
		}
		return this.m_Servers;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralnoro.ep.sascoder.directory.providers.ProviderBase#getLogins(java.lang.String)
	 */
	public List<Login> getLogins(String authDomain) throws Exception 
	{
		//Options are to get informational attributes
		String[][] options = new String[2][2];
		// Each row is a name/value pair of options sent with the login request.
		options[0][0] = "IdentityInfo";
		options[0][1] = "YES";
		options[1][0] = "IncludeBlankPasswords";
		options[1][1] = "YES";
		
		//Get the logins for that authentication domain
		VariableArray2dOfStringHolder logins = new VariableArray2dOfStringHolder();
		this.m_iSecurity.GetLoginForAuthDomain("", authDomain, options, logins);

		List<Login> list = new ArrayList<Login>();
		for (int n = 0; n < logins.value.length; ++n)
		{
			String groupName = null;
			// Column 4 names the owning identity type; only for "IdentityGroup" is column 3 kept
			// as the group name.
			if(logins.value[n][4].equalsIgnoreCase("IdentityGroup"))
			{
				groupName = logins.value[n][3];
			}
			
			// A null password in column 1 becomes an empty secure string, so every Login gets a
			// non-null password.
			SecureString secure = SecureString.createFromString("");
			if(logins.value[n][1] != null)
			{
				secure = SecureString.createFromString(logins.value[n][1]);
			}
			
			// Column 0 is the user id.
			list.add(new Login(authDomain, logins.value[n][0], secure, groupName));
		}
		
		//Check to see if this login is in the list, if not, add it in
		boolean fFound = false;
		for(Login l : list)
		{
			// A login counts as the caller's own only when both user id and password match the
			// credentials given to the constructor.
			if(l.Userid.equals(this.m_Userid) &&
				l.Password.equals(this.m_Password))
			{
				fFound = true;
				break;
			}
		}
		
		if(!fFound)
		{
			// The caller's own credentials are appended when absent, so the list returned always
			// holds at least one login.
			list.add(new Login(IOMDirectoryProvider.c_OMRAuthDomain, this.m_Userid, this.m_Password, null));
		}
		
		return list;
	}
	
	@Override
	public String getMode() {
		// This provider reports no mode.
		return null;
	}
	/*
	 * (non-Javadoc)
	 * @see com.ralnoro.ep.sascoder.directory.providers.ProviderBase#getFoundationID()
	 */
	public String getFoundationID()
	{
		// Absent when findFoundationID found no such repository or failed, so null is returned.
		if(this.m_IDMap.containsKey("Foundation"))
		{
			return this.m_IDMap.get("Foundation");
		}
		else
		{
			return null;
		}
	}

	public List<String> getActions()
	{
		return null;
	}

	public boolean isActionAllowed(String action)
	{
		// Every action is allowed by this provider.
		return true;
	}

	public UserContextInterface getUserContext()
	{
		return null;
	}

	/**
	 * Called from connect(); any failure is only logged, which leaves getFoundationID returning
	 * null.
	 */
	void findFoundationID()
	{
		StringHolder sh = new StringHolder();
		try
		{
			this.m_iOMI.GetRepositories(sh, IOMDirectoryProvider.c_OMRFlags, "");
			XDocument doc = new XDocument(sh.value);
			
			// The first repository named "Foundation", ignoring case, is taken.
			for(XElement xe : doc.element("Repositories").elements())
			{
				if(xe.attribute("Name").Value.equalsIgnoreCase("Foundation"))
				{
					this.m_IDMap.put("Foundation", xe.attribute("Id").Value);
					break;
				}
			}
		}
		catch(Exception ex)
		{
			_logger.error("Unable to find foundation repository id.", ex);
		}
	}
}
