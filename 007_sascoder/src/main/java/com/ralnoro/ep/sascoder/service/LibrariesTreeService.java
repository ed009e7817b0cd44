/*
 * Builds the nodes of a browsable tree of SAS libraries, tables and columns for a client session,
 * and also passes through calls that assign and deassign librefs and delete tables.
 * getObjectFromPath turns a tilde-separated node id into one node and its children: the root, the
 * libraries node, a workspace server, a library's tables or a table's columns. It picks the kind
 * of node from the first path part and the number of parts. Each branch looks up the RestSession
 * through the SessionManager singleton and reserves either the default workspace or one named by
 * server. Table lists and column metadata come from the injected TablesService.
 */
package com.ralnoro.ep.sascoder.service;

import com.ralnoro.ep.sascoder.rest.representations.Column;
import com.ralnoro.ep.sascoder.rest.representations.LibraryTreeObject;
import com.ralnoro.ep.sascoder.rest.representations.Libref;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.Table;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.LibrariesUtilities;
import com.ralnoro.ep.sascoder.utilities.SecureString;
import com.ralnoro.iom.SAS.ILibref;
import com.ralnoro.iom.SAS.IWorkspace;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LibrariesTreeService {

	private static Logger _logger = LogManager
			.getLogger(LibrariesTreeService.class);

	/**
	 * Set through setTablesService; the table, column and deleteTable paths call it, so it must be
	 * set before they run.
	 */
	TablesService tablesService;

	/**
	 * Returns one library node per libref in the session's default workspace, with both id and
	 * name set to the libref name. If reserving the workspace or reading librefs fails, the error
	 * is logged and the nodes added so far are returned, which may be an empty list.
	 */
	public List<LibraryTreeObject> getLibList(String session)
					throws Exception {

		ArrayList<LibraryTreeObject> data = new ArrayList<LibraryTreeObject>();
		// The session id is trimmed before lookup here, while getObjectFromPath uses its id as
		// given.
		RestSession rs = SessionManager.getSessionManager().getSession(session.trim());
		try {
			IWorkspace sasSingleWs = rs.connectReservedEx();
			Vector<Libref> libnames = LibrariesUtilities.getLibnames(sasSingleWs, true);
			Iterator<Libref> i = libnames.iterator();
			while(i.hasNext()) {
				Libref l = i.next();
				LibraryTreeObject c = new LibraryTreeObject();
				c.setName(l.getName());
				c.setId(l.getName());
				c.setData(l);
				c.setIsLibrary(true);
				data.add(c);
			}
		} catch (Exception e) {
			_logger.error("Unable to get lib list.", e);
		} finally {

		}
		return data;
	}
	/**
	 * Resolves one node id into a node with its children, testing in this order: a whole path of
	 * _root_, a single libraries part, two parts starting with _root_, three parts not starting
	 * with libraries, any other three parts, four parts, and everything else. Failures inside the
	 * try blocks are logged and leave returnItem empty or partly filled. Workspace reservation
	 * outside those blocks, and the whole single-workspace column branch, let their exceptions
	 * reach the caller.
	 */
	public LibraryTreeObject getObjectFromPath(String sessionId, String path, String tblName, String isMultipleWorkspace, String sortColumns, SecureString password)
					throws Exception {


		/*
		 *      Hard coded path's
		 *      libraries(0)                                           --1st 0-based level
		 *      libraries~sashelp (1)                                  --2nd 0-based level
		 *      libraries~sashelp~class (2)                            --3rd 0-based level
		 *      libraries~sashelp~class~Age (3)                        --4th 0-based level
		 *
		 *      Multiple Workspace
		 *
		 *      _root_(0)
		 *      _root_~ws1 (1)
		 *      ws1~libraries (2)
		 *      ws1~libraries~sashelp (3)
		 *      ws1~libraries~sashelp~class (4)
		 *      ws1~libraries~sashelpp~class~age (5)
		 * */

		Vector<Libref> libnames = new Vector<Libref>();
		// Each ~ps~ becomes a slash before splitting, so it never counts as a separator; path
		// itself is rewritten, so child ids built from it carry the slash. Example:
		// libraries~mylib~ps~x becomes libraries~mylib/x, which splits into two parts.
		path = path.replace("~ps~", "/");
		String[] pathParts = path.split("~");

		// this is a hack for 'names with a tilde'
		// we assume any library node is a concat
		// at this point we assume that the client successfully decrypted the id into a 'library' element and 'table' element.
		// if there is an encoded tilde (~) in the library name because it was a concat of many or intentional,
		// we reconstruct the path from the root based on the table encoded as well
		// we know we are using multiple libraries when we see libraries as the first or second element.
		if(null != tblName && tblName.length() > 0 && tblName.contains("~")) {

			// we know we are using multiple libraries when we see libraries as the first or second element.

			int libraryIndex = -1;
			if (pathParts[0].equalsIgnoreCase("libraries")) {
				libraryIndex = 0;
			} else if (pathParts[1].equalsIgnoreCase("libraries")) {
				libraryIndex = 1;
			}

			if(libraryIndex > -1){

				// The table slot is two past the libraries part. Example: path
				// libraries~sashelp~x~y~Age with tblName x~y splits into [libraries, sashelp, x,
				// y, Age]; slot 2 becomes x~y and the rest is dropped, leaving [libraries,
				// sashelp, x~y] for the three-part column branch.
				pathParts[libraryIndex + 2] = tblName;

				// When nothing follows the table slot, the array keeps its length and only the
				// slot is overwritten.
				if (pathParts.length > (libraryIndex + 3)) {
					for (int j = (libraryIndex + 3); j < pathParts.length; j++) {
						pathParts[j] = null;
					}

					List<String> list = new ArrayList<String>();
					Collections.addAll(list, pathParts);
					// Every element after the table slot is removed, so the length-based branches
					// below see the path with the table as its last part.
					list.subList(libraryIndex + 3, list.size()).clear();

					pathParts = list.toArray(new String[list.size()]);
				}
			}
		}

		boolean root = false;

		LibraryTreeObject tobj = null;
		LibraryTreeObject returnItem = new LibraryTreeObject();

		// Only an id of exactly _root_, in any letter case, builds the root; _root_~ws1 splits
		// into two parts and goes to the server branch.
		if (path.equalsIgnoreCase("_root_")) { // create root
			root = true;
		}
		if(root) {
				tobj = new LibraryTreeObject();
				tobj.setName("TreeRoot");
				tobj.setId("_root_");
				tobj.setUri("_root_");
				tobj.setIsLibrary(true);
				tobj.setIsReadOnly(true);
				// In multi-workspace mode the root gets one read-only child per server in the
				// session, with id _root_~server so that expanding it reaches the two-part server
				// branch. If this fails, returnItem is still the empty node, because it is
				// assigned only after the loop.
				if(isMultipleWorkspace.equals("true")){
					RestSession rs = SessionManager.getSessionManager().getSession(sessionId);
					ArrayList<String> allServers = rs.getWorkspaceServerList();
					try {
						LibraryTreeObject mainServerObject = new LibraryTreeObject();
						for (String s : allServers) {
							mainServerObject = new LibraryTreeObject();
							mainServerObject.setName(s);
							mainServerObject.setId("_root_~" + s);
							mainServerObject.setUri(s);
							mainServerObject.setIsLibrary(true);
							mainServerObject.setIsReadOnly(true);
							mainServerObject.setType("workSpaceServerNode");
							mainServerObject.setServerName(s);
							tobj.addChild(mainServerObject);
						}
						returnItem = tobj;
					} catch (Exception e) {
						_logger.error("Unable to build root servers.", e);
					}
				}else{

						// With a single workspace the root gets one Libraries child with id
						// libraries, which the single-part branch expands.
						LibraryTreeObject mainLibraryObject = new LibraryTreeObject();
							mainLibraryObject.setName("Libraries");
							mainLibraryObject.setId("libraries");
							mainLibraryObject.setIsLibrary(true);
							tobj.addChild(mainLibraryObject);
							returnItem = tobj;
				}

		}else if (pathParts.length == 1 && pathParts[0].equalsIgnoreCase("libraries")) {
			RestSession rs = SessionManager.getSessionManager().getSession(sessionId);
			// Reserved outside the try, so a connection failure propagates instead of being
			// logged.
			IWorkspace sasSingleWs = rs.connectReservedEx();
			LibraryTreeObject mainLibraryObject = new LibraryTreeObject();
			mainLibraryObject.setName("Libraries");
			mainLibraryObject.setId("libraries");
			mainLibraryObject.setIsLibrary(true);
			try {
				libnames = LibrariesUtilities.getLibnames(sasSingleWs, true);
				Iterator<Libref> i = (Iterator) libnames.iterator();

				while (i.hasNext()) {
					Libref l = i.next();
					LibraryTreeObject c = new LibraryTreeObject();
					c.setName(l.getName());
					// Ids extend the libraries prefix, e.g. libraries~sashelp. That two-part id
					// falls to the final else branch, which lists the library's tables.
					c.setId("libraries~" + l.getName());
					c.setUri("libraries/" + l.getName());
					c.setData(l);
					c.setIsLibrary(true);
					c.setIsHadoop(l.getIsHadoop());
					c.setIsDBMS(l.getIsDBMS());
					c.setEngine(l.getEngine());
					c.setIsReadOnly(l.isReadOnly());
					mainLibraryObject.addChild(c);
				}
					returnItem = mainLibraryObject;
			} catch (Exception e) {
				_logger.error("Unable to build libraries node.", e);
			} finally {
			}
		}else if(pathParts.length == 2 && pathParts[0].equalsIgnoreCase("_root_")){
			// Example: _root_~ws1 gives server ws1. Libraries are read from that server's
			// workspace and get ids like ws1~libraries~sashelp, three parts that the next branch
			// lists tables for.
			String serverName = pathParts[1];
			LibraryTreeObject mainServerObject = new LibraryTreeObject();
			mainServerObject.setName(serverName);
			mainServerObject.setId("_root_~" + serverName);
			mainServerObject.setUri(serverName);
			mainServerObject.setIsLibrary(true);
			mainServerObject.setIsReadOnly(true);
			mainServerObject.setType("workSpaceServerNode");
			mainServerObject.setServerName(serverName);
			RestSession rs = SessionManager.getSessionManager().getSession(sessionId);
			try {
				IWorkspace sasWs = rs.connectReservedEx(serverName);
				libnames = LibrariesUtilities.getLibnames(sasWs, true);
				Iterator<Libref> i = (Iterator) libnames.iterator();

				while (i.hasNext()) {
					Libref l = i.next();
					LibraryTreeObject c = new LibraryTreeObject();
					c.setName(l.getName());
					c.setId(serverName + "~libraries~" + l.getName());
					c.setUri(serverName + "~libraries~" + l.getName());
					c.setServerName(serverName);
					c.setData(l);
					c.setIsLibrary(true);
					c.setIsHadoop(l.getIsHadoop());
					c.setIsDBMS(l.getIsDBMS());
					c.setEngine(l.getEngine());
					c.setIsReadOnly(l.isReadOnly());
					mainServerObject.addChild(c);
				}
				returnItem = mainServerObject;
			} catch (Exception e) {
				_logger.error("Unable to build libraries node.", e);
			} finally {
			}
		}
		else if (pathParts.length == 3 && !pathParts[0].equalsIgnoreCase("libraries")) { // list tables in the library
			RestSession rs = SessionManager.getSessionManager().getSession(sessionId);
			// For ids like ws1~libraries~sashelp the first part is the server and the third is the
			// library. The variable named tableName holds that library name and is used as the
			// libref.
			String serverName = pathParts[0];
			String tableName = "";
			// tblName must be non-null here. A non-empty tblName overrides the path part;
			// otherwise the third part is URL-decoded as UTF-8.
			if (tblName.length() > 0)
				tableName = tblName;
			else {
				tableName = pathParts[2];
				tableName = URLDecoder.decode(tableName, "UTF-8");
			}

			try {
				IWorkspace sasWs = rs.connectReservedEx(serverName);
				// The Libref is built from the name alone and then given the concatenation members
				// read from the server's libref. Its flags, read after that, are copied onto every
				// table child.
				Libref parent = new Libref(tableName);
				ILibref libref = sasWs.DataService().UseLibref(tableName);
				parent.setConcats(LibrariesUtilities.getLibrefConcats(libref));
				boolean readOnly = parent.isReadOnly();
				List<String> tableList = tablesService.getTableList(tableName, sasWs);
				returnItem.setName(tableName);
				returnItem.setId(tableName);
				returnItem.setServerName(serverName);

				Iterator<String> tableIter = (Iterator) tableList.iterator();
				while(tableIter.hasNext()) {
					String table = tableIter.next();
					LibraryTreeObject c = new LibraryTreeObject();
					c.setName(table);
					// Table ids extend the full path, e.g. ws1~libraries~sashelp~class. That id
					// has four parts, which the server column branch expands.
					c.setId(path + "~" + table);
					c.setUri(path + "/" + table);
					c.setLibrary(returnItem.getName());
					c.setTable(true);
					c.setIsHadoop(parent.getIsHadoop());
					c.setIsDBMS(parent.getIsDBMS());
					c.setEngine(parent.getEngine());
					c.setIsReadOnly(readOnly);
					c.setServerName(serverName);
					returnItem.addChild(c);
				}
			} catch (Exception e) {
				_logger.error("Unable to build libraries node.", e);
			} finally {
			}

		} else if (pathParts.length == 3) { // libraries~libname~tableName_With_Delimiter
			RestSession rs = SessionManager.getSessionManager().getSession(sessionId);
			// Handles libraries~libname~table ids, including those rebuilt from a tilde name
			// above. This branch has no try, so metadata failures reach the caller.
			IWorkspace sasSingleWs = rs.connectReservedEx();
				Vector<LibraryTreeObject> children = new Vector<LibraryTreeObject>();

				String tableName = "";
				if (tblName.length() > 0)
					tableName = tblName;
				else {
					tableName = pathParts[2];
					tableName = URLDecoder.decode(tableName, "UTF-8");
				}

			Table tableMetadata = tablesService.getTableMetadata(rs, pathParts[1], tableName, sasSingleWs, "", password, "false", false);

			Column[] columns = tableMetadata.getColumns();

				if (null != columns) {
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
						c.setIsHadoop(tableMetadata.getIsHadoop());
						c.setIsDBMS(tableMetadata.getIsDBMS());
						c.setEngine(tableMetadata.getEngine());
						c.setIsReadOnly(tableMetadata.isReadOnly());
						c.setLibrary("columns");
						// The table name set on each column is the third path part as it stands,
						// without the URL decoding used for the lookup name.
						c.setTableName(pathParts[2]);
						c.setType(columns[i].getType());
						c.setFormat(columns[i].getFormat());
						children.add(c);
					}
				}
			// Sorting uses the children's natural ordering, only when sortColumns is exactly true
			// and only in this branch.
			if(sortColumns.equals("true"))
				Collections.sort(children);
			if(tableMetadata.getDesc() != "")
				returnItem.setDesc(tableMetadata.getDesc());
			if(tableMetadata.getDataType() != "")
				returnItem.setDataType(tableMetadata.getDataType());
				returnItem.setNumRows(tableMetadata.getNumRows());
				returnItem.setChildren(children);


		} else if (pathParts.length == 4) { // server~libraries~libname~tablename
			RestSession rs = SessionManager.getSessionManager().getSession(sessionId);
			// Example: ws1~libraries~sashelp~class gives server ws1, library sashelp and table
			// class; the table part is decoded unless tblName is given.
			String serverName = pathParts[0];
			String libraryName = pathParts[2];
			String tableName = "";
			if (tblName.length() > 0)
				tableName = tblName;
			else {
				tableName = pathParts[3];
				tableName = URLDecoder.decode(tableName, "UTF-8");
			}
			try {
				IWorkspace sasWs = rs.connectReservedEx(serverName);
				Table tableMetadata = tablesService.getTableMetadata(rs, libraryName, tableName, sasWs, serverName, password, "false", false);
			    Column[] columns = tableMetadata.getColumns();
				
				// Unlike the single-workspace branch, these columns are always marked read-only,
				// keep the server name, carry no table name and are never sorted.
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
					c.setIsHadoop(tableMetadata.getIsHadoop());
					c.setIsDBMS(tableMetadata.getIsDBMS());
					c.setEngine(tableMetadata.getEngine());
					c.setIsReadOnly(true);
					c.setLibrary("columns");
					c.setType(columns[i].getType());
					c.setFormat(columns[i].getFormat());
					c.setServerName(serverName);
					returnItem.addChild(c);
				}
				returnItem.setNumRows(tableMetadata.getNumRows());
				if(tableMetadata.getDataType() != "")
					returnItem.setDataType(tableMetadata.getDataType());
			} catch (Exception e) {
				_logger.error("Unable to build table metadata node.", e);
			} finally {
			}

		} else { // libraries~libname - list tables in library
			// Reached by two-part ids such as libraries~sashelp and by any id with five or more
			// parts. The last part is always taken as the library, so libraries~sashelp yields
			// table children with ids like libraries~sashelp~class.
			RestSession rs = SessionManager.getSessionManager().getSession(sessionId);
			IWorkspace sasSingleWs = rs.connectReservedEx();
			try {
				// Here the libref, its concatenations and its flags come from one
				// LibrariesUtilities call instead of being assembled by hand.
				Libref parent = LibrariesUtilities.getLibnameWithConcats(sasSingleWs, pathParts[pathParts.length - 1]);
				boolean readOnly = parent.isReadOnly();
				List<String> tableList = tablesService.getTableList(pathParts[pathParts.length - 1], sasSingleWs);
				returnItem.setName(pathParts[pathParts.length - 1]);
				returnItem.setId(pathParts[pathParts.length - 1]);
				Iterator<String> tableIter = (Iterator) tableList.iterator();
				while (tableIter.hasNext()) {
					String tableName = tableIter.next();
					LibraryTreeObject c = new LibraryTreeObject();
					c.setName(tableName);
					c.setId(path + "~" + c.getName());
					c.setUri(path + "/" + c.getName());
					c.setLibrary(returnItem.getName());
					c.setTable(true);
					c.setIsHadoop(parent.getIsHadoop());
					c.setIsDBMS(parent.getIsDBMS());
					c.setEngine(parent.getEngine());
					c.setIsReadOnly(readOnly);
					returnItem.addChild(c);
				}
			} catch (Exception e) {
				_logger.error("Unable to get tables for library node.", e);
			} finally {
			}
		}

		return returnItem;
	}

	public LibraryTreeObject createLibrary(IWorkspace sasWs, LibraryTreeObject tobj)
					throws Exception {
		// Assigns a libname from the node's name, path and options and attaches the returned
		// Libref as the node's data; the same node object is returned.
		Libref l = LibrariesUtilities.newLibname(sasWs, tobj.getName(), "", tobj.getPath(),
						tobj.getOptions());
		tobj.setData(l);
		return tobj;
	}

	public void deassignLib(IWorkspace sasSingleWs, String libName) throws Exception {
		LibrariesUtilities.deassignLibname(sasSingleWs, libName);
	}

	public void deleteTable(IWorkspace sasSingleWs, String libname, String tableName, String tableType, SecureString password)
					throws Exception {
		// Passes through to TablesService, with the workspace argument moved after the names.
		tablesService.deleteTable(libname, tableName, tableType, sasSingleWs, password);
	}

	public TablesService getTablesService() {
		return this.tablesService;
	}

	public void setTablesService(TablesService tablesService) {
		this.tablesService = tablesService;
	}
}
