/*
 * Builds a connection factory for a metadata server from the configured host and port, then on
 * each getSASWorkspace call opens a metadata connection with the caller's credentials and uses it
 * to reach a workspace server by logical name. The foundation repository ID is looked up once,
 * through getRepositoyID parsing the GetRepositories XML, and cached in a field that every later
 * call shares. Setters for host and port must run before initMetadataService, and
 * initMetadataService must run before getSASWorkspace, which reads the factory it creates.
 */
package com.ralnoro.ep.sascoder.webdms.service.sas;

import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.IWorkspaceHelper;
import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.IOMIHelper;
import com.ralnoro.services.connection.BridgeServer;
import com.ralnoro.services.connection.ConnectionFactoryConfiguration;
import com.ralnoro.services.connection.ConnectionFactoryInterface;
import com.ralnoro.services.connection.ConnectionFactoryManager;
import com.ralnoro.services.connection.ConnectionInterface;
import com.ralnoro.services.connection.ManualConnectionFactoryConfiguration;
import com.ralnoro.services.connection.Server;
import com.ralnoro.services.connection.omr.OMRConnectionFactoryConfiguration;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.omg.CORBA.StringHolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class SasMetadataService 
{
	private    String                       metadataHost = null;
	/**
	 * Stays -1 until setMetadataPort is called.
	 */
	private    int                          metadataPort = -1;
	/**
	 * Compared exactly, case-sensitively, with each Repository element's Name attribute.
	 */
	private    String                       foundationRepositoryName = "Foundation";
	/**
	 * Null until the first successful lookup in getSASWorkspace, after which every call and every
	 * user reuses it.
	 */
	private    String                       foundationRepositoryID = null;
	/**
	 * Created by initMetadataService and used by getSASWorkspace to open per-user metadata
	 * connections.
	 */
	private    ConnectionFactoryInterface   metadataConnectionFactory = null;
	
	// local logging variable
	Logger logger = Logger.getLogger(this.getClass());   
	
	/**
	 * Reads metadataHost and metadataPort as they are at call time; if any step throws, the error
	 * is logged and metadataConnectionFactory keeps its previous value, null on a first call.
	 */
	public void initMetadataService()
	{		
		try
		{
		  logger.debug("Enter - SasMetadataService.initMetadataService");
		  String classID = "0217e202-b560-11db-ad91-001083ff6836"; 
		  Server metadataServer = new BridgeServer(classID, metadataHost,metadataPort);
		  ConnectionFactoryConfiguration metadataConnectionFactoryConf = new ManualConnectionFactoryConfiguration(metadataServer);
		  ConnectionFactoryManager connectionFactoryMgr = new ConnectionFactoryManager();
		  metadataConnectionFactory = connectionFactoryMgr.getFactory(metadataConnectionFactoryConf);
        logger.debug("Exit- SasMetadataService.initMetadataService");
		}
		catch (Exception e)
		{
         logger.error("Error initializing SasMetadataService bean");
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens a metadata connection with the user's credentials, uses it to look up the workspace
	 * server by logical name, then closes it whether or not the workspace connection is made.
	 */
	public IWorkspace getSASWorkspace(RestSession session, 
	                                  String aUserName, 
	                                  String aPassword, 
	                                  String aLogicalWorkspaceServerName, 
	                                  String aAuthenticationDomain) throws Exception 
	{
		// Opened before the try so the finally block only ever closes a connection that was
		// actually obtained; if this call throws, there is nothing to close.
		ConnectionInterface metadataConnection = metadataConnectionFactory.getConnection(aUserName,aPassword);
		logger.debug("Metadata server connection obtained!");
      try
      {
      org.omg.CORBA.Object obj_omr = metadataConnection.getObject();
      IOMI metadataInterface = IOMIHelper.narrow(obj_omr);

      // Retrieve Foundation Repository ID, this code runs only once after start-up
		if (foundationRepositoryID == null)
		{
		   int flags = 0; 
		   String options = "";		
		   StringHolder returnXMLFromOMI = new StringHolder();
		   // The repositories XML comes back through the StringHolder out-parameter rather than as
		   // a return value.
		   metadataInterface.GetRepositories(returnXMLFromOMI, flags , options);
			// extract foundation repository id from returnXMLFromOMI
         foundationRepositoryID = 
            getRepositoyID(foundationRepositoryName, returnXMLFromOMI.value);
         // getRepositoyID returns null both when no Name matches and when parsing fails; the field
         // then stays null, so the next call tries the lookup again.
         if  (foundationRepositoryID == null) 
            throw new Exception ("Failed to obtain Repository ID from the metadata " + 
                                 "server for the repository - " + foundationRepositoryName);
		}
		
		// Built from the live metadata interface, so the workspace factory and connection are
		// obtained before the finally block closes the metadata connection.
		ConnectionFactoryConfiguration workspaceConnectionFactoryConf      
			= new OMRConnectionFactoryConfiguration(metadataInterface, 
			                                        foundationRepositoryID, 
			                                        aLogicalWorkspaceServerName);
		
      ConnectionFactoryManager connectionFactoryMgr = new ConnectionFactoryManager();
      ConnectionFactoryInterface workspaceConnectionFactory = connectionFactoryMgr.getFactory(workspaceConnectionFactoryConf);
      
      
      // This block is in case logging is turned on for IOM bridge
      //
      String loggerName = connectionFactoryMgr.getFactoryLoggerName(workspaceConnectionFactoryConf);
      // This local logger shadows the field; Level.ALL is set on the factory's named logger, which
      // log4j shares process-wide.
      Logger logger = Logger.getLogger(loggerName);
      logger.setLevel(Level.ALL);
      // end of block
      
      ConnectionInterface workspaceConnection = workspaceConnectionFactory.getConnection(aUserName, aPassword, aAuthenticationDomain);

		org.omg.CORBA.Object obj = workspaceConnection.getObject();
		// Narrows the generic CORBA object to IWorkspace; the return value is computed before the
		// finally block runs.
		return IWorkspaceHelper.narrow(obj);
      }
      finally
      {
         // Closed whether or not the workspace connection succeeds.
         metadataConnection.close();
      }
	}
	
   /**
    * Parses the repositories XML string with DOM and extracts the ID of the named repository.
    * @param aRepositoryName
    * @param aRepositoriesXML
    * @return the repository ID, or null if not found
    */
   public String getRepositoyID(String aRepositoryName, String aRepositoriesXML) 
   {
      // Remains null unless a matching element is found; every caught error also leads to null.
      String retValue = null;
      
      try 
      {
         DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
         // reject DOCTYPE declarations so no external entities are resolved
         docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
         // XInclude processing and entity-reference expansion are both switched off alongside the
         // DOCTYPE ban.
         docBuilderFactory.setXIncludeAware(false);
         docBuilderFactory.setExpandEntityReferences(false);
         DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
         
         // A null XML string makes StringReader throw NullPointerException, which the Throwable
         // handler catches, so the method returns null.
         InputSource repositoriesXMLInput =  new InputSource(new StringReader(aRepositoriesXML));
         Document repositoriesXML = docBuilder.parse (repositoriesXMLInput);

         // normalize text representation
         repositoriesXML.getDocumentElement().normalize();

         // Matches Repository elements at any depth, in document order.
         NodeList listOfRepositories = repositoriesXML.getElementsByTagName("Repository");
         int totalReositories = listOfRepositories.getLength();
         logger.debug("Total no of Repositories : " + totalReositories);
         
         String tmpRepName = null, tmpRepID = null;
         Node repositoryNode = null;
         Element repositoryElement = null;
         
         for (int i = 0 ; i < totalReositories ; i++)
         {
            repositoryNode = listOfRepositories.item(i);
            if (repositoryNode.getNodeType() == Node.ELEMENT_NODE)
            {
               repositoryElement = (Element) repositoryNode;
               // getAttribute returns an empty string for a missing attribute, so an element
               // without Name matches only an empty aRepositoryName.
               tmpRepName = repositoryElement.getAttribute("Name");
               tmpRepID   = repositoryElement.getAttribute("Id");
               logger.debug("Repository Name: " + tmpRepName + ". Repository Id: " + tmpRepID);            
               
               // The first matching element wins; a later duplicate Name is never read.
               if (aRepositoryName.equals(tmpRepName)) 
               {
                  retValue = tmpRepID;
                  break;
               }               
            }
         }
      }
      catch (SAXParseException err) 
      {
         logger.error("** Parsing error" + ", line "   + err.getLineNumber () + ", uri "  + err.getSystemId ());
         logger.error(" " + err.getMessage ());
         err.printStackTrace();
      }
      catch (SAXException se) 
      {
         Exception ex = se;
         // Reports the wrapped cause when the SAXException carries one, otherwise the SAXException
         // itself.
         if (se.getException () != null) ex = se.getException ();
         logger.error(ex.getMessage ());
         
         ex.printStackTrace();
      }
      //Catch standard SDK exception
      catch (Throwable t) 
      {
         logger.error(t.getMessage());
         t.printStackTrace ();
      }
      
      return retValue;
   }   
   	
	public String getMetadataHost() {
		return metadataHost;
	}
	public void setMetadataHost(String aMetadataHost) {
		// Trims surrounding whitespace; a null argument throws NullPointerException.
		metadataHost = aMetadataHost.trim();
	}
	
	public int getMetadataPort() {
		return metadataPort;
	}
	public void setMetadataPort(int aMetadataPort) {
		this.metadataPort = aMetadataPort;
	}
	
	/**
	 * Only affects a lookup not yet done; once foundationRepositoryID is cached, changing the name
	 * has no effect.
	 */
	public void setFoundationRepositoryName(String aFoundationRepositoryName) {
		this.foundationRepositoryName = aFoundationRepositoryName;
	}

}
