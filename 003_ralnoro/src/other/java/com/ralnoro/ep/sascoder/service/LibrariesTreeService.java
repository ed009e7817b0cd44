package com.ralnoro.ep.sascoder.service;

import com.ralnoro.ep.sascoder.rest.representations.Column;
import com.ralnoro.ep.sascoder.rest.representations.LibraryTreeObject;
import com.ralnoro.ep.sascoder.rest.representations.Libref;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.Table;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.LibrariesUtilities;
import com.ralnoro.iom.SAS.ILibref;
import com.ralnoro.iom.SAS.IWorkspace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * 
 * Provides the back-end functionality for the JavaScript Libraries tree
 *
 *
 */
public class LibrariesTreeService
{
	/**
	 * Logger
	 */
	private static Logger _logger = Logger.getLogger( LibrariesTreeService.class );

	//
	// table service
	//
	TablesService tablesService;

	/**
	 * Return a list of libraries that exist in a SAS workspace session
	 *
	 * @param session The session id
	 * @return List of library tree objects
	 * @throws Exception
	 */
	public List<LibraryTreeObject> getLibList( final String session ) throws Exception
	{
		// Any failure to connect or to list libraries is logged and yields an empty or partial
		// list, never an exception.
		final ArrayList<LibraryTreeObject> data = new ArrayList<LibraryTreeObject>();
		final RestSession rs = SessionManager.getSessionManager().getSession( session.trim() );

		try
		{
			final IWorkspace sasSingleWs = rs.connectReservedEx();
			// Each library becomes a node whose name and id are both the libref name.
			final Vector<Libref> libnames = LibrariesUtilities.getLibnames( sasSingleWs, true );
				
			Iterator<Libref> i = libnames.iterator();
			while( i.hasNext() )
			{
			   final Libref l = i.next();

			   final LibraryTreeObject c = new LibraryTreeObject();
			   c.setName( l.getName() );
			   c.setId( l.getName() );
			   c.setData( l );
			   c.setIsLibrary( true );
			   data.add( c );					
			}
		}
		catch( final Exception e )
		{
			_logger.error("Unable to get lib list.", e);
		}
			
		return data;
	}
	
	/**
	 * Gets the lib, table, or column data based on a path passed into this service
	 * 
	 * Formatting for library tree ids is as follows:
	 * _root_							- root of the tree
	 * libraries						- all libs in a first level of the tree
	 * libraries~<libname>				- tables of a specific library
	 * libraries~<libname>~<tablename>	- columns of a specific table
	 * _root_~<server>					- libs of a workspace server
	 * <server>~libraries~<libname>		- tables of a library on a workspace server
	 * <server>~libraries~<libname>~<tablename> - columns of a table on a workspace server
	 * 
	 */
	public LibraryTreeObject getObjectFromPath( final String sessionId , String path, final String isMultipleWorkspace, final String sortColumns, final String password) throws Exception
	{
		Vector<Libref> libnames = new Vector<Libref>();
		
		// The "~ps~" token stands for "/" inside a path segment. It is replaced before splitting
		// on "~", so a slash never splits a segment.
		path = path.replace( "~ps~", "/" );
		
		//split path
		final String[] pathParts = path.split("~");

		boolean root = false;
		IWorkspace sasSingleWs;
		LibraryTreeObject parentItem = null;
		LibraryTreeObject returnItem = new LibraryTreeObject();
		
		// The root test is case-insensitive, and so are the "libraries" and "_root_" checks below.
		if ( path.equalsIgnoreCase("_root_")){
			root = true;			
		}		
		
		if ( root )
		{		
			// set up the root folder item
			//
			parentItem = new LibraryTreeObject();
			parentItem.setName("TreeRoot");			
			parentItem.setId("_root_");
			parentItem.setUri("_root_");
			parentItem.setIsLibrary( true );
			parentItem.setIsReadOnly( true );
			
			// Must be exactly the string "true"; any other value, including "TRUE", selects
			// single-workspace mode. A null value throws.
			if ( isMultipleWorkspace.equals("true") )
			{	
				// if multiple workspace is enabled, we only show the workspace servers
				// and the libraries under each server						
				
				final RestSession rs = SessionManager.getSessionManager().getSession( sessionId );
				final ArrayList<String> allServers = rs.getWorkspaceServerList();
				
				try{
					LibraryTreeObject serverNode = new LibraryTreeObject();
					
					// display each server node 
					// for each node server, we add an attribute type=workSpaceServerNode
					// so we can easily identify what type of node we are dealing with 
					for (String s : allServers)
					{
						serverNode = new LibraryTreeObject();
						serverNode.setName(s);
						serverNode.setId("_root_" + "~" + s );
						serverNode.setUri( s );
						serverNode.setIsLibrary( true );
						serverNode.setIsReadOnly( true );
						serverNode.setType("workSpaceServerNode");
						serverNode.setServerName(s);
						
						parentItem.addChild(serverNode);
					}
					
					// The root node with its server children is returned only when the loop
					// finishes; otherwise an empty node is returned.
					returnItem = parentItem;
			
				}
				catch( final Exception e )
				{
					_logger.error("Unable to build root servers.", e);
				}			
				
			}
			else 
			{	// get the libraries for the default server session
				 // we just create the libraries item and when expanded, the libnames will be retrieved at that time (using path /libraries)
				 // 
				final LibraryTreeObject mainLibraryObject = new LibraryTreeObject();
				mainLibraryObject.setName("Libraries");
				mainLibraryObject.setId("libraries");
				mainLibraryObject.setIsLibrary( true );
				
				parentItem.addChild(mainLibraryObject);
				// Only the "Libraries" placeholder is returned here; its libraries are fetched
				// when the client asks for the path "libraries".
				returnItem = parentItem;
			}
			
			
		} // end root
		else if ( pathParts.length == 1 && pathParts[0].equalsIgnoreCase("libraries") )
		{			
			
			// The connect happens outside the try, so a connect failure reaches the caller, while
			// a listing failure only logs and returns an empty node.
			final RestSession rs = SessionManager.getSessionManager().getSession( sessionId );
			sasSingleWs = rs.connectReservedEx();
			LibraryTreeObject mainLibraryObject = new LibraryTreeObject();
			mainLibraryObject.setName("Libraries");
			mainLibraryObject.setId("libraries");
			mainLibraryObject.setIsLibrary( true );
			
			
			try
			{	
				libnames = LibrariesUtilities.getLibnames( sasSingleWs, true );
								
				Iterator<Libref> i = libnames.iterator();				
				while( i.hasNext() )
				{
				   
				   final Libref l = i.next();
				   
				   final LibraryTreeObject c = new LibraryTreeObject();
				   c.setName( l.getName() );
				   // The id uses "~" so it can be sent back as a path, while the uri uses "/". For
				   // example, library WORK gets id "libraries~WORK" and uri "libraries/WORK".
				   c.setId("libraries" + "~" + l.getName());
				   c.setUri("libraries" + "/" + l.getName());
				   c.setData( l );
				   c.setIsLibrary( true );
				   c.setIsHadoop((l.getIsHadoop()));
				   c.setIsDBMS((l.getIsDBMS()));
				   c.setEngine(l.getEngine());
				   c.setIsReadOnly(l.isReadOnly());
				   
				   mainLibraryObject.addChild(c);									
				}
				
				returnItem = mainLibraryObject;
			}
			catch( final Exception e )
			{
				_logger.error("Unable to build libraries node.", e);
			}

				
		}
		else if ( pathParts.length == 2 && pathParts[0].equalsIgnoreCase("_root_") ) 
		{			
			
			// pathPart[1] is the workspace server
			String serverName = pathParts[1];
			
			// create a library item that will be our root object		
			LibraryTreeObject mainServerObject = new LibraryTreeObject();
			mainServerObject.setName( serverName );
			mainServerObject.setId("_root_~" + serverName);
			mainServerObject.setUri( serverName );
			mainServerObject.setIsLibrary( true );
			mainServerObject.setIsReadOnly( true );		
			mainServerObject.setType("workSpaceServerNode");
			mainServerObject.setServerName(serverName);
			
				// get a session from session manager
				final RestSession restSession = SessionManager.getSessionManager().getSession( sessionId );
				try
				{	
					// now we use connectReservedEx to get a session based on server name
					sasSingleWs = restSession.connectReservedEx( serverName );
					
					libnames = LibrariesUtilities.getLibnames( sasSingleWs, true );
										
					Iterator<Libref> i = libnames.iterator();				
					while( i.hasNext() )
					{
					   
					   final Libref l = i.next();
					   
					   final LibraryTreeObject c = new LibraryTreeObject();
					   c.setName( l.getName() );
					   // Ids on a server have the form "<server>~libraries~<lib>", so expanding
					   // one lands in the three-part, non-"libraries" branch below.
					   c.setId(serverName + "~" + "libraries" + "~" + l.getName());
					   c.setUri(serverName + "~" + "libraries" + "~" + l.getName());
					   c.setServerName(serverName);
					   c.setData( l );
					   c.setIsLibrary( true );
					   c.setIsHadoop((l.getIsHadoop()));
					   c.setIsDBMS((l.getIsDBMS()));
					   c.setEngine(l.getEngine());
					   c.setIsReadOnly(l.isReadOnly());
					   
					   mainServerObject.addChild(c);									
					}
					
					returnItem = mainServerObject;
				}
				catch( final Exception e )
				{
					_logger.error("Unable to build libraries node.", e);
				}
			
		} // end _root_ and ~
		else if ( pathParts.length == 3 && !pathParts[0].equalsIgnoreCase("libraries") )
		{
			// we get here for multiple workspace servers (<server>~libraries~<libname>)
			// and list the tables of the library on that server
			
			final RestSession restSession = SessionManager.getSessionManager().getSession( sessionId );
			
			String serverName = null;
			String tableName = null;
			
			serverName = pathParts[0];
			// Despite its name, tableName holds the library name (the third path part).
			tableName = pathParts[2];
				
			try
			{			
				// now we use connectReservedEx to get a session based on server name
				sasSingleWs = restSession.connectReservedEx( serverName );
				
				// The read-only flag comes from a Libref built just from the name and its
				// concatenations.
				final Libref parent = new Libref( tableName );				 
				ILibref libref = sasSingleWs.DataService().UseLibref( tableName );
				parent.setConcats( LibrariesUtilities.getLibrefConcats( libref ) );
				boolean readOnly = parent.isReadOnly();
			
				
				final List<String> tableList = tablesService.getTableList( tableName, sasSingleWs );
				
				returnItem.setName( tableName );
				returnItem.setId(  tableName  );
				returnItem.setServerName( serverName );
			
				Iterator<String> tableIter = tableList.iterator();
				while( tableIter.hasNext() )
				{
					String table = tableIter.next();
					
					LibraryTreeObject c = new LibraryTreeObject();				  
					c.setName( table );
					// Table ids extend the incoming path; for example, "srv~libraries~WORK" plus
					// table CARS gives "srv~libraries~WORK~CARS".
					c.setId( path + "~" + table );
					c.setUri( path + "/" + table );
					c.setLibrary( returnItem.getName() );	
					c.setTable( true );
					
					c.setIsHadoop(parent.getIsHadoop());
					c.setIsDBMS(parent.getIsDBMS());
					c.setEngine(parent.getEngine());	
					c.setIsReadOnly(readOnly);
					c.setServerName( serverName );
					
					returnItem.addChild(c);
				}
			}
			catch( final Exception e )
			{
				_logger.error("Unable to build libraries node.", e);
			}
		
		} // end workspace server, libraries, library name (3 parts)
		else if( pathParts.length == 3 ) 
		{		
			final RestSession rs2 = SessionManager.getSessionManager().getSession( sessionId );			
	 		sasSingleWs = rs2.connectReservedEx();
			final Vector<LibraryTreeObject> children = new Vector<LibraryTreeObject>();
			
			// Connecting and reading metadata happen outside any try, so their failures reach the
			// caller.
			Table tableMetadata = tablesService.getTableMetadata(rs2, pathParts[1], pathParts[2], sasSingleWs, "", password, "false", Boolean.FALSE);
			
			final Column[] columns = tableMetadata.getColumns();
			
			if( null != columns ) 
			{	
		
				for ( int i = 0; i<columns.length; i++)
				{					
					final LibraryTreeObject c = new LibraryTreeObject();
					c.setDesc(columns[i].getLabel());
					c.setInformat(columns[i].getInformat());
					c.setLength(columns[i].getLength());
					c.setName(columns[i].getName());
					c.setId(path + "~" + columns[i].getName() );
					c.setUri(path + "/" + columns[i].getName() );
					c.setIsLibrary(false);
					c.setTable(false);
					c.setIsHadoop((tableMetadata.getIsHadoop()));
					c.setIsDBMS(tableMetadata.getIsDBMS());
					c.setEngine(tableMetadata.getEngine());
					c.setIsReadOnly(tableMetadata.isReadOnly());
					c.setLibrary( "columns" );
					c.setTableName(pathParts[2]);
					c.setType(columns[i].getType());
					c.setFormat(columns[i].getFormat());
					children.add( c );
				}						
			}
			
			// Sorting uses LibraryTreeObject's natural ordering and happens only for the exact
			// string "true".
			if ( sortColumns.equals("true"))
			{
				// sort array
				Collections.sort(children);
			}
								
			// if a description or datatype is specified, set it
			if (tableMetadata.getDesc() != "")
				returnItem.setDesc(tableMetadata.getDesc());
			
			if (tableMetadata.getDataType() != "")
				returnItem.setDataType(tableMetadata.getDataType());
			
			returnItem.setNumRows(tableMetadata.getNumRows());
			returnItem.setChildren( children );
		}
		else if ( pathParts.length == 4 )
		{			
			// 4 parts, we need to use a call that allows a workspaceServerName to be passed to us (for multiple workspace feature)
			 final RestSession restSession = SessionManager.getSessionManager().getSession( sessionId );
			 
			 String serverName = pathParts[0];
			 String libraryName = pathParts[2];
			 String tableName = pathParts[3];
			 
				try
				{									
					// the multiple workspace feature calls this method, so the workspace servername needs to be
					// passed on
					sasSingleWs = restSession.connectReservedEx( serverName );
						
					// call get table metadata with the workspace object based on our server pool 
					// based on the servername
					
						Table tableMetadata = tablesService.getTableMetadata(restSession, libraryName, tableName, sasSingleWs, serverName, password, "false", Boolean.FALSE);
						
						final Column[] columns = tableMetadata.getColumns();
						
						for ( int i = 0; i<columns.length; i++)
						{
					
							final LibraryTreeObject c = new LibraryTreeObject();
							c.setDesc(columns[i].getLabel());
							c.setInformat(columns[i].getInformat());
							c.setLength(columns[i].getLength());
							c.setName(columns[i].getName());
							c.setId(path + "~" + columns[i].getName() );
							c.setUri(path + "/" + columns[i].getName() );
							c.setIsLibrary(false);
							c.setTable(false);
							c.setIsHadoop((tableMetadata.getIsHadoop()));
							c.setIsDBMS(tableMetadata.getIsDBMS());
							c.setEngine(tableMetadata.getEngine());
							// Columns on a named server are always marked read-only, whatever the
							// table's metadata says.
							c.setIsReadOnly(true);
							c.setLibrary( "columns" );
							c.setType(columns[i].getType());
							c.setFormat(columns[i].getFormat());
							c.setServerName( serverName );
							returnItem.addChild( c );
							
						}
											
	 					returnItem.setNumRows(tableMetadata.getNumRows());
	 					// set datatype if it is set
	 					if (tableMetadata.getDataType() != "")
	 					{
	 						returnItem.setDataType(tableMetadata.getDataType());
	 					}
	 					
					
				}
				catch( final Exception e )
				{
					_logger.error("Unable to build table metadata node.", e);
				}
			
			}		
		else
		{			
			final RestSession rs2 = SessionManager.getSessionManager().getSession( sessionId );
			
	 		sasSingleWs = rs2.connectReservedEx();
			
	 		try
 			{		 			
 				
 				// library level: list the tables of the library named by the last path part
 				
 				final Libref parent = LibrariesUtilities.getLibnameWithConcats( sasSingleWs, pathParts[ pathParts.length - 1 ] );
 				boolean readOnly = parent.isReadOnly();
 				
 				
 				// The tables are listed from the same library whose flags are copied onto each
 				// child.
 				final List<String> tableList = tablesService.getTableList( pathParts[ pathParts.length - 1 ], sasSingleWs );
 				
 				returnItem.setName( pathParts[ pathParts.length - 1 ] );
 				returnItem.setId(  pathParts[ pathParts.length - 1 ]  );
 				
 				// get the view and table data
 				Iterator<String> tableIter = tableList.iterator();
 				while( tableIter.hasNext() )
 				{
 					String tableName = tableIter.next();
 					
 					LibraryTreeObject c = new LibraryTreeObject();				  
 					c.setName( tableName );
 					c.setId( path + "~" + tableName );
 					c.setUri( path + "/" + tableName );
 					c.setLibrary( returnItem.getName() );	
 					c.setTable( true );
 					
 					c.setIsHadoop(parent.getIsHadoop());
 					c.setIsDBMS(parent.getIsDBMS());
 					c.setEngine(parent.getEngine());	
 					c.setIsReadOnly(readOnly);
 					
 					returnItem.addChild(c);
 					
 				}
 			}
 			catch( final Exception e )
 			{
 				_logger.error("Unable to library node.", e);
 			}
				
		}
	
		return returnItem; 
	}


	
	/**
	 * Create a new library
	 *
	 * @param sasWs The active workspace
	 * @param tobj The library object
	 * @return The library object with its libref data set
	 * @throws Exception 
	 */
	public LibraryTreeObject createLibrary( IWorkspace sasWs, LibraryTreeObject tobj) throws Exception
	{	
		// An empty string is passed as the fourth argument to newLibname.
		final Libref l = LibrariesUtilities.newLibname( sasWs, tobj.getName(), "", tobj.getPath(), tobj.getOptions() ); 
		
		tobj.setData( l );
		return tobj;
	}

	/**
	 * De-assigns a library
	 *
	 * @param sasSingleWs The active workspace
	 * @param libName The library name to deassign
	 * @throws Exception 
	 */
	public void deassignLib( IWorkspace sasSingleWs, String libName) throws Exception
	{		
		LibrariesUtilities.deassignLibname( sasSingleWs, libName );
	}

	/**
	 * Tries to delete the specified table from the specified library
	 *
	 * @param sasSingleWs The active workspace
	 * @param libname name of library to delete table from
	 * @param tableName name of the table to delete
	 * @throws Exception 
	 */
	public void deleteTable( IWorkspace sasSingleWs, String libname, String tableName, String tableType, String password ) throws Exception
	{
		tablesService.deleteTable(libname, tableName, tableType, sasSingleWs, password);
	}

	public TablesService getTablesService() {
		return tablesService;
	}

	public void setTablesService(TablesService tablesService) {
		this.tablesService = tablesService;
	}
}
