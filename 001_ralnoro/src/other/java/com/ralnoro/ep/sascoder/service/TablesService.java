/*
 * Lists and inspects SAS library members for a workspace. Member lists come from a SQL query
 * against sashelp.vtable, run over an MVAConnection opened on the workspace's data service and
 * closed when that query finishes. The one exception is getTables with a null library, which walks
 * every assigned libref through the data service instead. The SQL paths return members as
 * NAME.TYPE strings. Table metadata and row counts are delegated to RestSession, using library
 * flags read through LibrariesUtilities, and deleteTable removes a member through its libref.
 */
package com.ralnoro.ep.sascoder.service;

import com.ralnoro.ep.sascoder.rest.representations.Libref;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.Table;
import com.ralnoro.ep.sascoder.utilities.LibrariesUtilities;
import com.ralnoro.iom.SAS.IDataServicePackage.NoLibrary;
import com.ralnoro.iom.SAS.ILibref;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.LNameNoAssign;
import com.ralnoro.iom.SAS.NoAccessMethod;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.rio.MVAConnection;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

public class TablesService {
	Logger logger = org.apache.log4j.Logger.getLogger(this.getClass());
	
	public static String defUser = "epDemo";
	public static String defPass = "PASSWORD_PLACEHOLDER";

	/**
	 * Each row becomes the member name and type, both trimmed and joined with a dot. For example,
	 * memname 'CARS   ' and memtype 'DATA' give CARS.DATA.
	 */
	public List<String> getTableList(String libname,IWorkspace workspace) throws Exception{

		java.util.Properties p = new java.util.Properties();
		MVAConnection connection = new MVAConnection(workspace.DataService(),p);
		List<String> tables = new ArrayList<String>();
		// quotes are doubled so the name stays a single SQL literal
		String sql = "select memname,memtype from sashelp.vtable where libname='"+libname.toUpperCase().replace("'", "''")+"'";
		
		// Any failure while querying ends the loop silently, so the caller gets the rows collected
		// so far, possibly none. The finally block still closes the connection.
		try{
			Statement st = connection.createStatement();
			ResultSet rs = st.executeQuery(sql);
			while(rs.next()){
				String table = rs.getString(1);
				String type = rs.getString(2);
				tables.add(table.trim()+"."+type.trim());
			}
			rs.close();
			st.close();			
		}
		catch(Exception e){
		}finally{
			connection.close();
		}
		return tables;
	}
	
	

	/**
	 * Returns true as soon as one row matches both the library and the member name. It returns
	 * false when either name is null, when no row matches, or when opening or querying fails;
	 * those failures print a stack trace.
	 */
	public static boolean  datasetExists(String libraryName, String memberName, IWorkspace workspace) {
		boolean result = false;
		try{
			if(libraryName != null && memberName != null){
				java.util.Properties p = new java.util.Properties();
				MVAConnection connection = new MVAConnection(workspace.DataService(),p);
				String sql = "select memname,memtype from sashelp.vtable where libname='"+libraryName.toUpperCase().replace("'", "''")+"' and memname='"+memberName.toUpperCase().replace("'", "''")+"'";
				try{
					Statement st = connection.createStatement();
					ResultSet rs = st.executeQuery(sql);
					while(rs.next()){
						return true;
					}
					rs.close();
					st.close();			
				}
				catch(Exception e){
					e.printStackTrace();
				}finally{
					connection.close();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns a map keyed by library name. A given name yields one entry holding its NAME.TYPE
	 * list. A null name yields one entry per assigned libref, holding the names from ListDataSets.
	 * The listed IOM exceptions print and make the method return null, while SQL failures leave an
	 * empty or partial list.
	 */
	public HashMap<String, Object> getTables(String libname,IWorkspace workspace) throws Exception {

		HashMap<String, Object> data = new HashMap<String, Object>();

		try {
			ILibref libref;
			StringSeqHolder tableList = new StringSeqHolder();
			List<String> tables = new ArrayList<String>();
			if (libname != null){
				java.util.Properties p = new java.util.Properties();
				MVAConnection connection = new MVAConnection(workspace.DataService(),p);
				String sql = "select memname,memtype from sashelp.vtable where libname='"+libname.toUpperCase().replace("'", "''")+"'";
				try{
					Statement st = connection.createStatement();
					ResultSet rs = st.executeQuery(sql);
					while(rs.next()){
						String table = rs.getString(1);
						String type = rs.getString(2);
						tables.add(table.trim()+"."+type.trim());
					}
					rs.close();
					st.close();			
				}
				catch(Exception e){
				}finally{
					connection.close();
				}
				
				data.put(libname, tables);
			}
			else{
				StringSeqHolder librefsHolder = new StringSeqHolder();
				workspace.DataService().ListLibrefs(librefsHolder);
				String[] librefs = librefsHolder.value;
				for (int i = 0; i < librefs.length; i++) {
					libref = workspace.DataService().UseLibref(librefs[i]);
					libref.ListDataSets(tableList);
					for (int j = 0; j < tableList.value.length; j++) {
						tables.add(tableList.value[j]);
					}
					data.put(librefs[i], tables);
					// A fresh list for each libref keeps the map entries from sharing one list.
					tables = new ArrayList<String>();
				}
			}
			return data;
		} catch (NoAccessMethod e) {
			e.printStackTrace();
		} catch (LNameNoAssign e) {
			e.printStackTrace();
		} catch (NoLibrary e) {
			e.printStackTrace();
		} catch (GenericError ge) {
			ge.printStackTrace();
		}
		return null;
	}

	/**
	 * The library is resolved with its concatenations to get its Hadoop and DBMS flags and its
	 * engine for the session's lookup. Server name and read-only state are then set on the
	 * returned Table.
	 */
	public Table getTableMetadata(RestSession session, String libname, String tableName, IWorkspace workspace,
			String serverName, String password,String returnExtendedAttributes, Boolean getViewColumnCount) throws Exception {
		Table tableMetadata = null;
		Libref lib = LibrariesUtilities.getLibnameWithConcats(workspace, libname);
		boolean isHadoop = lib.getIsHadoop();
		boolean isDBMS = lib.getIsDBMS();

		tableMetadata = session.getTableMetadata(libname, tableName,workspace,password,"true",returnExtendedAttributes,getViewColumnCount,isHadoop,isDBMS,lib.getEngine());

		tableMetadata.setServerName(serverName);
		tableMetadata.setReadOnly(lib.isReadOnly());
		return tableMetadata;
	}

	/**
	 * Builds one Table per name locally, without querying the server. The same library, flags and
	 * engine are copied onto each, and the output follows the order of names.
	 */
	public List<Table> getTableMetadata(String libname, List<String> names, IWorkspace workspace, boolean isReadOnly,
			boolean isHadoop, boolean isDBMS, String engine) throws LNameNoAssign, NoLibrary, GenericError {
		List<Table> tables = new ArrayList<Table>();

		for (String tableName : names) {
			Table tableMetadata = new Table(tableName);
			tableMetadata.setLibrary(libname);

			tableMetadata.setReadOnly(isReadOnly);
			tableMetadata.setIsHadoop(isHadoop);
			tableMetadata.setIsDBMS(isDBMS);
			tableMetadata.setEngine(engine);

			tables.add(tableMetadata);
		}
		return tables;
	}
	
	/**
	 * tableType must be non-null. Exactly "VIEW" passes VIEW as the member type, and any other
	 * value passes an empty type. Deletion errors propagate to the caller.
	 */
	public void deleteTable(String lib, String table,String tableType, IWorkspace ws, String password) 
			throws Exception{
		
		ILibref libref = ws.DataService().UseLibref(lib);
		try{
			if (tableType.equals("VIEW")){
				libref.DeleteMember(table, "VIEW", password); 
			}
			else{
				libref.DeleteMember(table, "", password); 
			}
		}catch(Exception e){
			throw e;
		}
	}	
	public int getTableRows(RestSession session,String libname, String tableName, IWorkspace workspace,
			String serverName, String password) throws Exception {
		int rows = session.getTableRows(libname, tableName, workspace, password);
		return rows;
	}

}
