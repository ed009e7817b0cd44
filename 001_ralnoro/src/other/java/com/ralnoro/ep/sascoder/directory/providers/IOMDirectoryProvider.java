package com.ralnoro.ep.sascoder.directory.providers;

import com.ralnoro.ep.sascoder.directory.Login;
import com.ralnoro.ep.sascoder.directory.Server;
import com.ralnoro.ep.sascoder.directory.workspace.IWorkspaceFactory;
import com.ralnoro.ep.sascoder.directory.workspace.iom.IOMWorkspaceFactory;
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

import org.apache.log4j.Logger;
import org.omg.CORBA.StringHolder;

/**
 * Provides directory information for the IOMWorkspace mode. Uses IOMI to query for all metadata information.
 */
public class IOMDirectoryProvider extends ProviderBase
{
    /**
     * Workspace Server metadata template
     */
    private static final String c_ServerTemplate = "<ServerComponent Name=\"\" ClassIdentifier=\"\">" +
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

    private IOMI            m_iOMI;
    private ISecurity_1_1   m_iSecurity;
    private ConnectionInterface m_Connection;
    
    /**
     * The locale is used as given except that an "_XX" or "_xx" country part is stripped. For
     * example "en_XX" becomes "en". A null locale throws here.
     */
    public IOMDirectoryProvider(String hostname, String port, String userid, String password, Locale locale)
    {
        m_Hostname = hostname;
        m_Port     = port;
        m_Userid   = userid;
        m_Password = password;
        m_Locale   = locale;

        // Drop an "_XX" placeholder country from the locale
        String localeString = m_Locale.toString();
        if (localeString.indexOf("_XX") > -1 ||
            localeString.indexOf("_xx") > -1)
        {
            // Both spellings are removed because the check above accepts either case.
            localeString = localeString.replaceAll("_XX", "").replaceAll("_xx", "");
            m_Locale = new Locale(localeString);
        }
    }

    /**
     * Default server is stored as a text string in the metadata. Either open the string, or use the first
     * server in the list as default.
     */
    @Override
    public String getDefaultServerName() throws Exception
    {
        // Falls back to the first server from metadata when the user has no stored default. The
        // choice is cached, so later changes to the server list do not move it.
        if (StringUtil.isNullOrEmpty(m_DefaultServer))
        {
            List<Server> servers = getServers();
            if (servers.size() == 0)
            {
                throw new Exception("No servers are available from metadata");
            }
            else
            {
                m_DefaultServer = servers.get(0).Name;
            }
        }

        return m_DefaultServer;
    }

    /**
     * Store the default server as a TextStore that is associated with the current user from the
     * OMR.
     * 
     * @param serverName A <code>String</code> object that represents the name of the default server
     * @throws Exception
     */
    @Override
    public void setDefaultServerName(String serverName) throws Exception
    {
        // A connection whose identity did not resolve to a Person has no Person object to own the
        // TextStore, so storing is refused.
        if (m_UserName.equalsIgnoreCase(c_Unknown))
        {
        	throw new Exception("Default server cannot be stored with an OMR identity");
        }
        
        // The "DefaultServer" id is recorded when connect() found an existing TextStore or an earlier
        // call added one, so this updates that object instead of creating a second one.
        if (m_IDMap.containsKey("DefaultServer"))
        {
            XElement xeInput = new XElement("TextStore",
                                            new XAttribute("Id", m_IDMap.get("DefaultServer")),
                                            new XAttribute("StoredText", serverName));
            
            m_iOMI.UpdateMetadata(xeInput.toString(), 
                                  new StringHolder(), 
                                  "SAS", 
                                  c_OMRTrusted, 
                                  "");
        }    
        else
        {
            // Create a text store object with an associated to the current user,
            // who must be a Person.
            XElement xeInput = new XElement("TextStore",
                                            new XAttribute("Name", c_ServerNodeName),
                                            new XAttribute("StoredText" ,serverName),
                                            new XElement("Objects",
                                                         new XElement("Person",
                                                                      new XAttribute("objref",
                                                                                     m_IDMap.get("Person")))));
            
            // The new TextStore is written into the repository id derived in connect(). Its id is
            // added to m_IDMap, so a second call on this instance updates that TextStore.
            StringHolder added = new StringHolder();
            m_iOMI.AddMetadata(xeInput.toString(), 
                               m_IDMap.get("Repository"), 
                               added,
                               "SAS", 
                               c_OMRTrusted, 
                               "");
            m_IDMap.put("DefaultServer", XElement.parse(added.value).attribute("Id").Value);
        }

        m_DefaultServer = serverName;
    }

    /**
     * Use the ServerContext object to store machine connection information. This is available
     * through IOMI, so access it directly.
     * 
     * @return List<Server> A list of machine servers that are available
     * @throws Exception
     */
    @Override
    public List<Server> getServers() throws Exception
    {
        // The result is cached on first call. The same list object is returned every time, and
        // close() closes every server in it.
        if (m_Servers == null)
        {
            // The list will never change, so just do this once
            List<Server> servers = new ArrayList<>();

            IWorkspaceFactory factory = new IOMWorkspaceFactory(this, getRemoteSession());
            StringHolder outXML = new StringHolder();
            // Asks only for contexts whose ClassIdentifier is 'SAS Application Server'. The
            // template pulls in their components, connections and domains in one round trip.
            String options = String.format("<XMLSelect search=\"*[@ClassIdentifier='SAS Application Server']\"/><Templates>%s</Templates>", c_ServerTemplate);

            m_iOMI.GetMetadataObjects("", "ServerContext", outXML, "SAS", c_OMRFlags, options);

            XElement result = XElement.parse(outXML.value);
            for (XElement sc : result.elements("ServerContext"))
            {
                // A context with missing or malformed parts is logged and skipped, so the list may
                // be empty without an exception. Servers added before the failure within the same
                // context stay in the list.
                try
                {
                    for (XElement ls : sc.element("UsingComponents").elements("LogicalServer"))
                    {
                        // Only logical servers of the workspace server class are used
                        if (ls.attribute("ClassIdentifier").Value.equalsIgnoreCase(c_WorkspaceServerCLSID))
                        {
                            // Only the first source connection of the component is used.
                            XElement connection = ls.element("UsingComponents").element("ServerComponent").element("SourceConnections").firstChild();
                            Server s = new Server(sc.attribute("Name").Value,
                                                  connection.attribute("HostName").Value,
                                                  connection.attribute("Port").Value,
                                                  ls.attribute("Name").Value,
                                                  connection.element("Domain").firstChild().attribute("Name").Value,
                                                  factory,
                                                  ".");
    
                            servers.add(s);
                        }
                    }
                }
                catch (Exception ex)
                {
                    _logger.error(String.format("Invalid metadata for ServerContext [%s]: ", sc.attribute("Id").Value));
                }
            }
            m_Servers = servers;
        }

        return m_Servers;
    }

    @Override
    public List<Login> getLogins(String authDomain) throws Exception
    {
        // Get a list of logins and passwords for the authentication domain
        String[][] options = new String[2][2];
        // Options are name/value pairs passed as rows of a two-column array.
        options[0][0] = "IdentityInfo";
        options[0][1] = "YES";
        options[1][0] = "IncludeBlankPasswords";
        options[1][1] = "YES";

        VariableArray2dOfStringHolder logins = new VariableArray2dOfStringHolder();
        m_iSecurity.GetLoginForAuthDomain("", authDomain, options, logins);

        String groupName;
        List<Login> list = new ArrayList<>();
        for (int n = 0; n < logins.value.length; n++)
        {
            // The result columns are read as 0 userid, 1 password, 3 the identity name and 4 the
            // identity type. A group name is kept only for IdentityGroup rows.
            groupName = (logins.value[n][4].equalsIgnoreCase("IdentityGroup")) ? logins.value[n][3] : null;
            list.add(new Login(authDomain,
                               logins.value[n][0],
                               logins.value[n][1],
                               groupName));
        }

        // Add the OMR login itself if it is not already in the list
        boolean fFound = false;
        // The OMR login is appended under the "OMRLogin" domain unless a returned login matches
        // both its userid and its password. A null userid or password in a returned row throws
        // here.
        for (Login l : list)
        {
            if (l.Userid.equals(m_Userid) &&
                l.Password.equals(m_Password))
            {
                fFound = true;
                break;
            }
        }

        if (!fFound)
        {
            list.add(new Login(c_OMRAuthDomain, m_Userid, m_Password, null));
        }

        return list;
    }

    /**
     * Null until connect() has found a repository named "Foundation".
     */
    @Override public String getFoundationID()
    {
        if (m_IDMap.containsKey("Foundation"))
        {
            return m_IDMap.get("Foundation");
        }
        return null;
    }

    @Override
    public List<String> getActions()
    {
        return null;
    }

    @Override public String getMode()
    {
        return null;
    }

    /**
     * All metadata actions are allowed for this mode of operation.
     */
    @Override
    public boolean isActionAllowed(String action)
    {
        return true;
    }

    @Override
    public UserContextInterface getUserContext()
    {
        return null;
    }

    /**
     * Connect to metadata using an IOM connection factory.
     * 
     * @throws Exception
     */
    @Override
    public void connect() throws Exception
    {
        // Passed to BridgeServer together with the host and port.
        String classID = "0217e202-b560-11db-ad91-001083ff6836";
        // The port must be numeric text, otherwise NumberFormatException is thrown before any
        // connection is attempted.
        BridgeServer server = new BridgeServer(classID, m_Hostname, Integer.parseInt(m_Port));

        ConnectionFactoryConfiguration cxfConfig = new ManualConnectionFactoryConfiguration(server);
        ConnectionFactoryManager cxfManager = new ConnectionFactoryManager();
        ConnectionFactoryInterface cxf = cxfManager.getFactory(cxfConfig);

        PasswordCredential pwc = new PasswordCredential(m_Userid, m_Password);
        pwc.setLocale(m_Locale);
        m_Connection = cxf.getConnection(pwc);

        org.omg.CORBA.Object obj = m_Connection.getObject();
        m_iOMI = IOMIHelper.narrow(obj);
        // The same remote object is narrowed to both interfaces, so metadata and security calls
        // share one connection.
        m_iSecurity = ISecurity_1_1Helper.narrow(obj);
        
        // Failure here is only logged, so connect() continues without a foundation id.
        findFoundationID();
        
        // Find the metadata repository which contains Person objects
        StringHolder sh = new StringHolder();
        m_iSecurity.GetIdentity("", sh);
        // Exam: Standard Identity: 1A5DYMMJ.A70123454/A5YRYMMJ:Person
        //       Group Identity:    UNKNOWN:/1A5DYMMJ.A70123454/UNKNOWN
        String[] tokens = sh.value.split("/");

        // The standard form puts the object id before the slash. The group form begins with
        // "UNKNOWN:/", so the id is in the second token and the first token is "UNKNOWN:".
        String id = tokens[0];
        
        // An unresolved identity leaves m_IDMap without "Person" and "Repository", and
        // setDefaultServerName then refuses to store.
        if (id.equalsIgnoreCase("UNKNOWN:"))
        {
            m_UserName = "<unknown>";
        }
        else
        {
            String objectType;
            
            // The last token's text after the colon is taken as the object type. For example
            // "A5YRYMMJ:Person" gives "Person".
            tokens = tokens[tokens.length - 1].split(":");
            objectType = tokens[1];

            // Get the identity information, including the person id
            String options = String.format("<Templates><%s Name=\"\" DisplayName=\"\"><Notes/></%s><TextStore Name=\"\" StoredText=\"\"/></Templates>", objectType, objectType);
            String inXML = String.format("<%s Id=\"%s\"/>", objectType, id);

            StringHolder outXML = new StringHolder();
            try
            {
                m_iOMI.GetMetadata(inXML, outXML, "SAS", c_OMRFlags, options);

                XElement identity = XElement.parse(outXML.value);

                // Set username and addition information
                m_UserName = identity.attribute("DisplayName").Value;

                m_IDMap.put("Person", identity.attribute("Id").Value);
                // The repository id takes the first 8 characters of the object id after a fixed
                // prefix. For example an id starting "A5YRYMMJ" gives "A0000002.A5YRYMMJ". The id
                // must be at least 8 characters.
                m_IDMap.put("Repository", "A0000002." + identity.attribute("Id").Value.substring(0,8));

                XElement notes = identity.element("Notes");
                // With no Notes the method returns early, leaving no stored default server.
                if (notes == null) return;

                for (XElement note: notes.elements())
                {
                    if (note.attribute("Name").Value.equalsIgnoreCase(c_ServerNodeName))
                    {
                        // Only the first note named "Default Server" is used.
                        m_DefaultServer = note.attribute("StoredText").Value;

                        // Store the Id of the text store that represents the default server for
                        // future updating
                        m_IDMap.put("DefaultServer", note.attribute("Id").Value);

                        break;
                    }
                }
            }
            catch (Exception e)
            {
                _logger.error(String.format("ID [%s] not defined as Person in metadata", id));
            	
                m_UserName = "<unknown>";
            }
        }
    }

    /**
     * Disconnect from the metadata
     */
    @Override
    public void close()
    {
        // Throws if connect() never set the connection. Servers are then closed only when
        // getServers() built them.
        m_Connection.close();

        if (m_Servers != null)
        {
            for (Server server: m_Servers)
            {
                server.close();
            }
        }
    }

    /**
     * Records the id of the repository named "Foundation", matched without regard to case. Errors
     * are logged, not thrown, and the id is then absent.
     */
    void findFoundationID()
    {
        StringHolder holder = new StringHolder();
        
        try
        {
            m_iOMI.GetRepositories(holder, c_OMRFlags, "");
            
            XDocument doc = new XDocument(holder.value);
            for (XElement xe: doc.element("Repositories").elements())
            {
                if (xe.attribute("Name").Value.equalsIgnoreCase("Foundation"))
                {
                    m_IDMap.put("Foundation", xe.attribute("Id").Value);       
                    break;
                }
            }
        }
        catch (Exception e)
        {
            _logger.error("Unable to find foundation repository id.", e);
        }
    }
    
    private HashMap<String, String> m_IDMap = new HashMap<String, String>();

    private static final Logger _logger = Logger.getLogger(IOMDirectoryProvider.class.getName());

    /**
     * These flag values are passed unchanged to every metadata call that takes flags.
     */
    private static final int c_OMRFlags = 8580;
    /**
     * Passed as flags only to the update and add calls that store the default server.
     */
    private static final int c_OMRTrusted = 268435456;

    private static final String c_WorkspaceServerCLSID = "440196D4-90F0-11D0-9F41-00A024BB830C";
    private static final String c_Unknown = "<unknown>";
    private static final String c_OMRAuthDomain = "OMRLogin";
    private static final String c_ServerNodeName = "Default Server";

}
