/*
 * Finds FTP, HTTP and Hadoop server components in a metadata store and turns their connection
 * details and logins into option text for generated program statements. A caller sets the store
 * and id, fetches servers by product name, and passes one server to a populate method. That method
 * caches the host, port, protocol, proxy and login fragment in the string fields. The option
 * builders then read those fields back. The login fragment is either USER/PASS text taken from the
 * connection manager or an AuthDomain reference, depending on a library setting.
 */
package com.ralnoro.workspace.metadata;

import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.AuthenticationDomain;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Connection;
import com.ralnoro.metadata.remote.DeployedComponent;
import com.ralnoro.metadata.remote.Login;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.PropertySet;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.TCPIPConnection;
import com.ralnoro.util.SasPasswordEncodingException;
import com.ralnoro.util.SasPasswordString;
import com.ralnoro.workspace.LibraryUtil;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAppServer;

import java.net.PasswordAuthentication;
import java.rmi.RemoteException;
import java.util.List;

public class AccessMethodUtil
{
	private MdObjectStore m_objectStore;
	private String m_fqid;
	private String m_httpServerProxy;
	private String m_httpServerUserPass;
	private String m_httpServerApplicationProtocal;
	private String m_httpServerHostName;
	private String m_httpServerPortNumber;
	private String m_ftpHost;
	private String m_ftpPort;
	private String m_ftpUserPass;
	private String m_hadoopUserPass;
	/**
	 * Every string field starts empty, so option builders called before any populate method
	 * concatenate empty text instead of "null". The store and id stay null until they are set.
	 */
	public AccessMethodUtil()
	{
		//http
		m_httpServerPortNumber = "";
		m_httpServerHostName = "";
		m_httpServerApplicationProtocal = "";
		m_httpServerProxy = "";
		m_httpServerUserPass = "";
		
		m_ftpHost = "";
		m_ftpPort = "";
		m_ftpUserPass = "";
		
		m_hadoopUserPass = "";
	}

	public AccessMethodUtil(final MdObjectStore objectStore, final String fqid)
	{
		this();
		setStore(objectStore);
		setFQID(fqid);
	}
	
	public void setStore(final MdObjectStore store)
	{
		m_objectStore = store;
	}
	
	public void setFQID(final String fqid)
	{
		// The stored id always carries this prefix, so callers pass the bare id; for example, "X"
		// is stored as "A0000001.X".
		m_fqid = "A0000001." +fqid;
	}
	
	protected List getFtpServers() throws MdException,
			RemoteException
	{
		return getServers("Ftp Server");
	}
	
	protected List getHttpServers() throws MdException,
			RemoteException
	{
		return getServers("Http Server");
	}
	
	protected List getHadoopServers() throws MdException,
			RemoteException
	{
		return getServers("HADOOP");
	}
	
	private List getServers(final String serverType) throws MdException,
			RemoteException
	{
		final StringBuffer sOptions = new StringBuffer();
		sOptions.append("<XMLSELECT Search=\"@PRODUCTNAME='").append(
		serverType).append("'\"/>");

		List lDeployedComp = null;

		// The query covers ServerComponent objects under the stored id, and the resulting list is
		// returned unchanged.
		lDeployedComp = Workspace.getMdFactory()
				.getOMIUtil()
				.getMetadataObjectsSubset(
						this.m_objectStore,
						m_fqid,
						"ServerComponent",
						8588, sOptions.toString());
		return lDeployedComp;

	}
	protected void populateHadoopServer(final ServerComponent hadoopServer, final boolean encodePassword)
	throws MdException, RemoteException
	{
	if (hadoopServer == null)
		return;
	// Only the first source connection is used, so the server must have at least one.
	m_hadoopUserPass = getUserPass( (Connection) hadoopServer.getSourceConnections().get(0), encodePassword);
	}
	protected void populateFTPServer(final ServerComponent ftpServer, final boolean encodePassword)
		throws MdException, RemoteException
	{
		if (ftpServer == null)
			return;
		// Host and port are reset on each call, so a server with an empty host name or a zero port
		// leaves them empty rather than keeping a previous server's values.
		m_ftpHost = "";
		m_ftpPort = "";
		TCPIPConnection tcp = (TCPIPConnection)ftpServer.getSourceConnections().get(0);
		if (tcp.getHostName().length() > 0)
			m_ftpHost = tcp.getHostName();	
		if (tcp.getPort() > 0) 
			m_ftpPort = String.valueOf(tcp.getPort());	
		m_ftpUserPass = getUserPass(tcp, encodePassword);
	}
	
	public String getFtpHost()
	{
		return m_ftpHost;
	}
	
	public String getFtpPort()
	{
		return m_ftpPort;
	}
	
	public String getFtpUserPass()
	{
		return m_ftpUserPass;
	}
	
	public String getFTPOptions()
	{
		return getFTPOptions(true);
	}
	
	public String getFTPOptions(final boolean includeEngine)
	{
		// For example, host "h", port "21" and login " USER='u' " give " FTP  Host='h' Port=21
		// USER='u' " when the engine is included.
		String opts = " Host='" + getFtpHost() + "' Port=" + getFtpPort() + getFtpUserPass();
		if (includeEngine) opts = " FTP " + opts;
		return opts;
	}
	
	public String getHadoopUserPass()
	{
		return m_hadoopUserPass;
	}
	
	public String getHadoopOptions(final boolean includeEngine, final String fileref)
	{
		// Without the engine, the text begins with a single space. The fileref is followed by a
		// newline and then the login fragment; for example, "c1" gives "  cfg = c1\n " plus the
		// login.
		String opts = includeEngine ? 
				(" device=" + WsAppServer.FILE_ACCESS_METHOD_HADOOP)
				: " ";
			opts = opts + " cfg = " + fileref + "\n " + getHadoopUserPass();
		return opts;
	}
	
	/**
	 * Emits a filename statement for the location, then a data step that copies each line of the
	 * datalines4 block into that fileref. Null content gives an empty block.
	 */
	public static String getFilenameAndDSCode(final String fileref, final String filelocation, final String fileContent)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("filename ").append(fileref).append(" ").append(filelocation).append(" ;\n\n");
		sb.append("data _null_;").append("\n")
		.append("file ").append(fileref).append(";\n")
		.append("input;").append("\n")
		.append("put _infile_;").append("\n")
		.append("datalines4;").append("\n")
		.append(fileContent != null ? fileContent : "").append("\n")
		.append(";;;;\n")
	      .append("run;\n\n");
		
		return sb.toString();
	}
	
	/**
	 * Walks the first source connection's property sets for one named AdvancedProperties, and
	 * inside it for the ConfigurationXML property. The first match's default value becomes the
	 * content written to fileName at location "temp".
	 */
	public static String getHadoopConfiguration(final DeployedComponent dc, final String fileName)
	throws MdException,
	RemoteException
	{
		List sources = dc.getSourceConnections();
		if(sources.size() > 0) {
			Connection comp = (Connection)sources.get(0);

			for(int j = 0; j < comp.getPropertySets().size(); j++) {
				PropertySet pSet = (PropertySet)comp.getPropertySets().get(j);

				if( "AdvancedProperties".equals(pSet.getPropertySetName()) ) {

					for (int i = 0; i < pSet.getSetProperties().size(); i++) {
						Property prop = (Property) pSet.getSetProperties().get(i);

						if (prop.getPropertyName().equals("ConfigurationXML")) {
							return getFilenameAndDSCode(fileName, "temp", prop.getDefaultValue()); //written to a local temp file
						}
					}
				}
			}
		}

		// empty string if no configuration is found
		return "";
	}
	
	public void populateHTTPServer(final ServerComponent httpServer, final boolean encodePassword)
	throws MdException, RemoteException
	{
		if (httpServer == null)
			return;
		// Only the proxy is reset here. The other HTTP fields change only when the first source
		// connection is a TCPIPConnection, so otherwise they keep earlier values.
		m_httpServerProxy = "";
       AssociationList httpList = httpServer.getSourceConnections();
       if (!httpList.isEmpty()) {
    	   CMetadata cm = httpList.get(0);
    	   if (cm.getCMetadataType().equals("TCPIPConnection")) {
       TCPIPConnection tcp = (TCPIPConnection)cm;   
       m_httpServerApplicationProtocal = tcp.getApplicationProtocol();
       m_httpServerHostName = tcp.getHostName();
       // The port is always written as a number, "0" included, so the port-length checks in the
       // builders only skip it before any populate call.
       m_httpServerPortNumber = Integer.toString(tcp.getPort());
       AssociationList propList = tcp.getProperties();
       if (!propList.isEmpty()) {
         for (int i = 0; i < propList.size(); i++) {
           Property prop = (Property) propList.get(i);
           // The loop does not stop at a match, so the last ProxyURL property wins.
           if (prop.getPropertyName().equals("ProxyURL")) {
                 m_httpServerProxy  = prop.getDefaultValue();
           }
         }
       }
       // When a proxy is present, the login is never encoded, whatever encodePassword says.
       if(m_httpServerProxy.length() > 0)
    	   m_httpServerUserPass = getUserPass(tcp, false);
       else
		   m_httpServerUserPass = getUserPass(tcp, encodePassword);
    	   }
       }
	}
	
	/**
	 * Yields " proxy='p'" for proxy "p", or an empty string when no proxy is cached.
	 */
	public String getHttpServerProxy()
	{
		if (m_httpServerProxy.length() > 0 )
		return " proxy='" + m_httpServerProxy + "'";
		else
			return "";
	}
	
	public String getHttpServerUserPass()
	{
		return m_httpServerUserPass;
	}
	
	public String getHttpHostName()
	{
		return m_httpServerHostName;
	}
	public String getHttpApplicationProtocal()
	{
		return m_httpServerApplicationProtocal;
	}
	public String getHttpPortNumber()
	{
		return m_httpServerPortNumber;
	}
	
	public String getHttpOptions()
	{
		final StringBuffer httpOptions = new StringBuffer();
		if (getHttpServerProxy().length() > 0 )
			httpOptions.append(getHttpServerProxy());
		httpOptions.append(getHttpServerUserPass());
		return httpOptions.toString();
	}
	
	public String getHttpFilePath(final String filename)
	{
		final StringBuffer httpOptions = new StringBuffer();
		httpOptions.append(getHttpApplicationProtocal() + "://");
		final String host = getHttpHostName();
		httpOptions.append(host);
		if(getHttpPortNumber().length() > 0)
			httpOptions.append(":" + getHttpPortNumber());
		//see if we need to add a slash
		if (!filename.startsWith("/") && !filename.startsWith("\\"))
			httpOptions.append("/");	
		httpOptions.append(filename);
		
		return httpOptions.toString();
	}
	
	public String getHttpServerOptions(final String filename)
	{
		final StringBuffer httpOptions = new StringBuffer();
		httpOptions.append("'");
		httpOptions.append(getHttpApplicationProtocal() + "://");
		final String host = getHttpHostName();
		httpOptions.append(host);
		if(getHttpPortNumber().length() > 0)
			httpOptions.append(":" + getHttpPortNumber());
		//see if we need to add a slash
		if (!filename.startsWith("/") && !filename.startsWith("\\"))
			httpOptions.append("/");	
		httpOptions.append(filename).append("' URL ");
		if(getHttpServerProxy().length() > 0 )
			httpOptions.append(getHttpServerProxy());
		httpOptions.append(getHttpServerUserPass());
		return httpOptions.toString();
	}
	/*
	 * Get the user & password string from an auth domain.
	 * returns empty string if no domain found
	 */
   public String getUserPass(final Connection tcp, final boolean encode)
		throws MdException, RemoteException
   {
	  final AuthenticationDomain domain = tcp.getDomain();
      if(domain == null)
    	  return "";
	if (!LibraryUtil.isApplicationUsingAuthDomainForPasswords())
	{
   	 PasswordAuthentication pw = Workspace.getWorkspace().getConnectionManager().getLogin(domain.getName());   		//have to get the username password
   	 if(pw != null)
   		 return getBestLoginString(pw, encode); 		//return empty string if none found
   	 else
   		 return "";
   	 }
   	 else
   		return " AuthDomain=\"" + domain.getName() + "\"";
   }

   // the password is always encoded with sas002
   public static String getBestLoginString(final PasswordAuthentication pw)
   {
   		return getBestLoginString(pw, true);
   }

   /**
    * An empty or null user or password is left out. User "a" and password "b" give " USER='a'
    * PASS='b'". If encoding fails, the plain password is used instead.
    */
   private static String getBestLoginString(final PasswordAuthentication pw, final boolean b_encodePassword)
   {
   		String strBestLogin = "";
   		if(pw != null)
		{
			if ( (pw.getUserName() != null) && (pw.getUserName().length() != 0) )
				strBestLogin = " USER='" + pw.getUserName() + "' ";
			if ( (pw.getPassword() != null) && (pw.getPassword().length != 0) )
			{  			     
				String pass = new String(pw.getPassword());
				if (b_encodePassword)
				{
					try {
						pass = SasPasswordString.encode("sas002", pass);
					} catch (SasPasswordEncodingException e) {
						//eat it if can't be encoded
					}
				}
				strBestLogin += " PASS='" + pass + "'";
			}
		}
		return strBestLogin;
   }
   
   /**
    * Applies the same rules as the PasswordAuthentication version, reading the user id and
    * password from a metadata Login object.
    */
   public static String getBestLoginString(final Login iLogin, final boolean b_encodePassword)
	throws MdException,RemoteException
	{
		String strBestLogin = "";
		if(iLogin != null)
		{
			if ( (iLogin.getUserID() != null) && (iLogin.getUserID().length() != 0) )
				strBestLogin = " USER='" + iLogin.getUserID() + "' ";

			if ( (iLogin.getPassword() != null) && (iLogin.getPassword().length() != 0) )
			{
				String pw = iLogin.getPassword();
				if (b_encodePassword)
				{
					try {
						String tmpPwString = SasPasswordString.encode("sas002", pw);
						pw = tmpPwString;
					} catch (SasPasswordEncodingException e) {
						//eat it if can't be encoded
					}
				}
				strBestLogin += " PASS='" + pw + "'";
			}
		}
		
		return strBestLogin;
	}
}
