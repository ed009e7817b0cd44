/*
 * Builds nodes of a library browsing tree from a tilde-separated path. Depending on the level, it
 * asks a workspace for library names, for the tables of a library or for the columns of a table.
 * Table listing, metadata and deletion go to the injected tables service. getObjectFromPath picks
 * the level from the root marker, the first path part and the number of parts. The ids it gives to
 * children are paths that a later call maps to the level below. getLibList gives a flat list of
 * the default workspace's libraries, and library creation and removal pass straight to the library
 * utilities.
 */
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
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class LibrariesTreeService {

	/**
	 * Must be set through the setter before any table or column level is requested, since those
	 * branches call it.
	 */
	TablesService tablesService;
	
	/**
	 * Returns one node per library of the default workspace, with the library name as both name
	 * and id; on failure the error is printed and the nodes added so far are returned.
	 */
	public List<LibraryTreeObject> getLibList(String session) {
		List<LibraryTreeObject> data = new ArrayList<LibraryTreeObject>();

		try {
			IWorkspace sasSingleWs = SessionManager.getSessionManager().getSession(session).connect();

			Vector<Libref> libnames = LibrariesUtilities.getLibnames(sasSingleWs, true);
			Libref l;
			Iterator<Libref> i = libnames.iterator();
			while(i.hasNext()) {
				l = i.next();
				LibraryTreeObject c = new LibraryTreeObject();
				c.setName(l.getName());
				c.setId(l.getName());
				c.setData(l);
				c.setIsLibrary(true);
				data.add(c);                  
			}

		} catch(Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * Resolves a path to one node with its children. The branches are tried in this order: _root_;
	 * a lone libraries; _root_~server; three parts not starting with libraries
	 * (server~libraries~lib, tables on that server); three parts starting with libraries (columns
	 * of a table); four parts (columns on a named server); anything else, read as a library named
	 * by the last part. An exception inside a branch is printed and the node built so far is
	 * returned.
	 */
	public LibraryTreeObject getObjectFromPath(String sessionId, String path, String isMultipleWorkspace, String returnLocalized) throws Exception {

		Vector<Libref> libnames = new Vector<Libref>();
		String [] pathParts = path.split("~");
		boolean root = false;
		LibraryTreeObject parentItem = null;
		LibraryTreeObject returnItem = new LibraryTreeObject();

		RestSession session = SessionManager.getSessionManager().getSession(sessionId.trim());

		// Connected before branching because the lone-libraries, default-column and final branches
		// read from it.
		IWorkspace sasSingleWs = session.connect();
		ArrayList<String> allServers = session.getWorkspaceServerList();

		if (path.equalsIgnoreCase("_root_")){
			root = true;
		}

		if (root) {
			parentItem = new LibraryTreeObject();
			parentItem.setName("TreeRoot");
			parentItem.setId("_root_");
			parentItem.setUri("_root_");
			parentItem.setIsLibrary(true);
			parentItem.setIsReadOnly(true);

			// Compared to the exact string true, so any other value, including TRUE, gives a
			// single Libraries node instead of server nodes.
			if (isMultipleWorkspace.equals("true")) {
				try {
					LibraryTreeObject serverNode = new LibraryTreeObject();
					for (String s : allServers) {
						serverNode = new LibraryTreeObject();
						serverNode.setName(s);
						// The id _root_~name sends the next request to the two-part server branch;
						// the uri is the bare server name.
						serverNode.setId("_root_~" + s);
						serverNode.setUri(s);
						serverNode.setIsLibrary(true);
						serverNode.setIsReadOnly(true);
						serverNode.setType("workSpaceServerNode");
						serverNode.setServerName(s);
						parentItem.addChild(serverNode);
					} 
					returnItem = parentItem;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {

				// The single-workspace root exposes one Libraries node with id libraries, left
				// without children until that id is requested.
				LibraryTreeObject mainLibraryObject = new LibraryTreeObject();
				mainLibraryObject.setName("Libraries");
				mainLibraryObject.setId("libraries");
				mainLibraryObject.setIsLibrary(true);
				parentItem.addChild(mainLibraryObject);
				returnItem = parentItem;
			}

		} else if (pathParts.length == 1 && pathParts[0].equalsIgnoreCase("libraries")){

			// Reached by the path libraries: every library of the default workspace becomes a
			// child, copying its read-only flag.
			LibraryTreeObject mainLibraryObject = new LibraryTreeObject();
			mainLibraryObject.setName("Libraries");
			mainLibraryObject.setId("libraries");
			mainLibraryObject.setIsLibrary(true);

			try {
				libnames = LibrariesUtilities.getLibnames(sasSingleWs, true);
				Libref l;
				Iterator<Libref> i = libnames.iterator();
				while(i.hasNext()) {
					l = i.next();
					LibraryTreeObject c = new LibraryTreeObject();
					c.setName(l.getName());
					// The id uses tildes for the next request while the uri uses slashes: library
					// WORK gets id libraries~WORK and uri libraries/WORK.
					c.setId("libraries~" + l.getName());
					c.setUri("libraries/" + l.getName());
					c.setData(l);
					c.setIsLibrary(true);
					c.setIsReadOnly(l.isReadOnly());
					mainLibraryObject.addChild(c);                  
				}
				// Set only after every library is added, so on failure the caller receives an
				// empty node.
				returnItem = mainLibraryObject;
			} catch (Exception e) {
				e.printStackTrace();
			}
			//Call from alternate root.
		} else if (pathParts.length == 2 && pathParts[0].equalsIgnoreCase("_root_")) {

			// pathParts[1] = server name

			String serverName = pathParts[1];

			// For _root_~server, lists that server's libraries; child ids take the form
			// server~libraries~name, three parts, which the next branch expands.
			LibraryTreeObject mainServerObject = new LibraryTreeObject();
			mainServerObject.setName(serverName);
			mainServerObject.setId("_root_~" + serverName);
			mainServerObject.setUri(serverName);
			mainServerObject.setIsLibrary(true);
			mainServerObject.setIsReadOnly(true);
			mainServerObject.setType("workSpaceServerNode");
			mainServerObject.setServerName(serverName);

			try {
				IWorkspace sasWs = SessionManager.getSessionManager().getSession(sessionId).connect(serverName);
				libnames = LibrariesUtilities.getLibnames(sasWs, true);
				Libref l;
				Iterator<Libref> i = libnames.iterator();
				while(i.hasNext()) {
					l = i.next();
					LibraryTreeObject c = new LibraryTreeObject();
					c.setName(l.getName());
					c.setId(serverName + "~" + "libraries" + "~" + l.getName());
					c.setUri(serverName + "~" + "libraries" + "~" + l.getName());
					c.setServerName(serverName);
					c.setData(l);
					c.setIsLibrary(true);
					c.setIsReadOnly(l.isReadOnly());
					mainServerObject.addChild(c);                  
				}
				returnItem = mainServerObject;
			} catch (Exception e) {
				e.printStackTrace();
			}


			// When we get inside the library.		
		} else if (pathParts.length == 3 && !pathParts[0].equalsIgnoreCase("libraries")){

			try {

				// In server~libraries~lib, the third part is the library; srv1~libraries~WORK
				// lists the tables of WORK on srv1.
				String serverName = pathParts[0];
				String tableName = pathParts[2];

				IWorkspace sasWs = SessionManager.getSessionManager().getSession(sessionId).connect(serverName);

				// The read-only flag is read after the concatenations from the workspace libref
				// are set, and is copied onto every table child.
				Libref parent = new Libref(tableName);
				ILibref libref = sasWs.DataService().UseLibref(tableName);
				parent.setConcats(LibrariesUtilities.getLibrefConcats(libref));

				boolean readOnly = parent.isReadOnly();

				List<String> tableList = this.tablesService.getTableList(tableName, sasWs);

				returnItem.setName(tableName);
				returnItem.setId(tableName);
				returnItem.setServerName(serverName);

				Iterator<String> tableIter = tableList.iterator();
				while (tableIter.hasNext()) {
					String table = tableIter.next();
					LibraryTreeObject c = new LibraryTreeObject();
					c.setName(table);
					// Appending the table gives four parts, such as srv1~libraries~WORK~T, which
					// the four-part branch expands into columns.
					c.setId(path + "~" + table);
					c.setUri(path + "/" + table);
					c.setLibrary(returnItem.getName());
					c.setTable(true);
					c.setIsReadOnly(readOnly);
					c.setServerName(serverName);

					returnItem.addChild(c);                   
				}  

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (pathParts.length == 3) {
			try {

				// Only three-part paths starting with libraries reach here, libraries~lib~table,
				// so parts 1 and 2 are library and table, read from the default workspace with an
				// empty server name.
				Table tableMetadata = tablesService.getTableMetadata(session, pathParts[1], pathParts[2], sasSingleWs, "", "", returnLocalized, "false");

				Column[] columns = tableMetadata.getColumns();
				// Each column becomes a leaf whose id and uri append the column name and whose
				// library field is the fixed text columns.
				for (int i = 0; i < columns.length; i++) {

					LibraryTreeObject c = new LibraryTreeObject();
					c.setDesc(columns[i].getLabel());
					c.setInformat(columns[i].getInformat());
					c.setLength(columns[i].getLength());
					c.setName(columns[i].getName());
					c.setId(path + "~" + columns[i].getName());
					c.setUri(path + "/" + columns[i].getName());
					c.setIsLibrary(false);
					c.setTable(false);
					c.setIsReadOnly(tableMetadata.isReadOnly());
					c.setLibrary("columns");
					c.setTableName(pathParts[2]);
					c.setType(columns[i].getType());
					c.setFormat(columns[i].getFormat());

					returnItem.addChild(c);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (pathParts.length == 4) {
			try {

				// The path is server~libraries~lib~table; the second part is not read.
				String serverName = pathParts[0];
				String libraryName = pathParts[2];
				String tableName = pathParts[3];

				IWorkspace sasWs = session.connect(serverName);

				Table tableMetadata = tablesService.getTableMetadata(session, libraryName, tableName, sasWs, serverName, "", returnLocalized, "false");

				Column[] columns = tableMetadata.getColumns();
				for (int i = 0; i < columns.length; i++) {

					LibraryTreeObject c = new LibraryTreeObject();
					c.setDesc(columns[i].getLabel());
					c.setInformat(columns[i].getInformat());
					c.setLength(columns[i].getLength());
					c.setName(columns[i].getName());
					c.setId(path + "~" + columns[i].getName());
					c.setUri(path + "/" + columns[i].getName());
					c.setIsLibrary(false);
					c.setTable(false);
					// Columns on a named server are always marked read-only, whereas the
					// default-workspace branch copies the table's flag.
					c.setIsReadOnly(true);
					c.setLibrary("columns");
					c.setType(columns[i].getType());
					c.setFormat(columns[i].getFormat());
					c.setServerName(serverName);
					returnItem.addChild(c);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			try {
				// The last part names the library, so libraries~WORK, a bare WORK and paths of
				// five or more parts all list tables from the default workspace.
				Libref parent = LibrariesUtilities.getLibnameWithConcats(sasSingleWs, pathParts[pathParts.length-1]);
				boolean readOnly = parent.isReadOnly();

				List<String> tableList = this.tablesService.getTableList(pathParts[pathParts.length-1], sasSingleWs);

				returnItem.setName(pathParts[pathParts.length-1]);
				returnItem.setId(pathParts[pathParts.length-1]);
				Iterator<String> tableIter = tableList.iterator();
				while (tableIter.hasNext()) {
					String table = tableIter.next();
					LibraryTreeObject c = new LibraryTreeObject();
					c.setName(table);
					c.setId(path + "~" + table);
					c.setUri(path + "/" + table);
					// The node name set above is the library name, so each table records its
					// library.
					c.setLibrary(returnItem.getName());
					c.setTable(true);
					c.setIsReadOnly(readOnly);

					returnItem.addChild(c);                   
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
		return returnItem;
	}


	/**
	 * Assigns a library with the fixed engine BASE from the node's name, path and options, stores
	 * the resulting Libref as the node's data and returns the same node.
	 */
	public LibraryTreeObject createLibrary(IWorkspace sasWs, LibraryTreeObject tobj) throws Exception {

		Libref l = LibrariesUtilities.newLibname(sasWs, tobj.getName(), "BASE", tobj.getPath(), tobj.getOptions());
		tobj.setData(l);

		return tobj;
	}

	/**
	 * Delegates to the library utilities; any failure propagates to the caller.
	 */
	public void deassignLib(IWorkspace sasSingleWs, String libName) throws Exception {
		LibrariesUtilities.deassignLibname(sasSingleWs, libName);
	}

	/**
	 * Delegates to the tables service, so it needs that service to be set first.
	 */
	public void deleteTable(IWorkspace sasSingleWs, String libname, String tableName) throws Exception {
		tablesService.deleteTable(libname, tableName, sasSingleWs);
	}

	public TablesService getTablesService() {
		return tablesService;
	}

	public void setTablesService(TablesService tablesService) {
		this.tablesService = tablesService;
	}	
}
