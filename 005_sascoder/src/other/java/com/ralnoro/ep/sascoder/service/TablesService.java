/*
 * Lists SAS library members and builds table metadata for a given IWorkspace. With a library name,
 * both listing methods query sashelp.vtable through a JDBC connection opened over the workspace's
 * data service and return entries shaped "MEMNAME.MEMTYPE". Without a library name, getTables
 * walks every libref through the data service API instead. The metadata methods either complete
 * session-supplied metadata with the libref's read-only flag or build plain Table objects from
 * names, and deleteTable retries a failed delete as a view.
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

/*
 * Provides a service to get data set objects and dropdown list
 * 
 */
public class TablesService 
{
	Logger logger = Logger.getLogger(getClass());
	
	public static String defUser="<USERNAME>";
	public static String defPass="<PASSWORD>";
	
	public TablesService()
	{
	}

	public List<String> getTableList(String libname, IWorkspace workspace) throws Exception
	{
		Properties jdbcProps = new Properties();
		workspace.LanguageService().Reset();
		MVAConnection connection = new MVAConnection(workspace.DataService(), jdbcProps);
		List<String> tables = new ArrayList<String>();
		
		// quotes in the library name are doubled so they stay inside the literal
		String sql = "select memname,memtype from sashelp.vtable where libname='" + libname.toUpperCase().replace("'", "''") + "'";

		try{
			Statement st = connection.createStatement();
			ResultSet rs = st.executeQuery(sql);
			String table;
			String type;
			// Each row gives one entry with padding trimmed, so a member "CLASS   " of type "DATA"
			// becomes "CLASS.DATA".
			while (rs.next()){
				table = rs.getString(1);
				type = rs.getString(2);

				tables.add(table.trim() + "." + type.trim());
			}
			rs.close();
			// Any failure in the query or the reads is swallowed by the catch below, so the caller
			// gets an empty or partial list instead of an error.
			st.close();
		}catch(Exception exc){
			//could be an empty library
		} finally{
			// The connection is closed in finally whether the query worked or not.
			connection.close();
		}
		
		return tables;
	}
	
	public HashMap<String, Object> getTables(String libname, IWorkspace workspace) throws Exception
	{
		HashMap<String, Object> data = new HashMap<String, Object>();

		try {

			StringSeqHolder tableList = new StringSeqHolder();
			StringSeqHolder librefsHolder;
			List<String> tables = new ArrayList<String>();
			String table;
			String type;

			ILibref libref;
			
			// A null library name switches to enumerating every libref; in both branches the map
			// is keyed by library name.
			if (libname != null)
			{
				Properties jdbcProps = new Properties();
				workspace.LanguageService().Reset();
				MVAConnection connection = new MVAConnection(workspace.DataService(), jdbcProps);
				// quotes in the library name are doubled so they stay inside the literal
				String sql = "select memname,memtype from sashelp.vtable where libname='" + libname.toUpperCase().replace("'", "''") + "'";

				try{
					Statement st = connection.createStatement();
					ResultSet rs = st.executeQuery(sql);

					while (rs.next()){
						table = rs.getString(1);
						type = rs.getString(2);

						tables.add(table.trim() + "." + type.trim());
					}
					rs.close();
					st.close();
				}catch(Exception exc){
					//could be an empty library
				} finally{
					connection.close();
				}
				// The key is the library name exactly as passed in, not the upper-cased form used
				// in the query.
				data.put(libname, tables);

			}
			else
			{
				librefsHolder = new StringSeqHolder();
				workspace.DataService().ListLibrefs(librefsHolder);
				
				String[] librefs = librefsHolder.value;
				for(int i = 0; i < librefs.length; i++)
				{
					libref = workspace.DataService().UseLibref(librefs[i]);
					// The same holder is refilled for each libref, and a fresh list is started
					// after each put, so tables from one library never carry over into the next.
					libref.ListDataSets(tableList);

					for(int j = 0; j < tableList.value.length; j++)
					{
						tables.add(tableList.value[j]);	
					}
					data.put(librefs[i], tables);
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
		} catch (GenericError ge)
		{
			ge.printStackTrace();
		}

		// Null is returned only when one of the four caught SAS exceptions occurs; any other
		// exception propagates to the caller.
		return null;

	}

	public Table getTableMetadata(RestSession session,String libname, String tableName, IWorkspace workspace, String serverName,String password, String returnLocalized, String returnExtendedAttributes) throws Exception
	{
		Table tableMetadata=null;

		//get table data
		tableMetadata = session.getTableMetadata(libname, tableName,workspace, password, returnLocalized, returnExtendedAttributes);

		//get libref
		Libref lib = LibrariesUtilities.getLibnameWithConcats(workspace, libname);

		// The session's metadata object is completed in place with the server name and the
		// read-only flag of the resolved libref, which includes concatenated libraries.
		tableMetadata.setServerName(serverName);
		tableMetadata.setReadOnly(lib.isReadOnly());

		return tableMetadata;

	}

	@SuppressWarnings("static-access")
	public List<Table> getTableMetadata(String libname, List<String> names, IWorkspace workspace, boolean isReadOnly) throws LNameNoAssign, NoLibrary, GenericError
	{
		List<Table> tables = new ArrayList<Table>();
		
		Table tableMetadata;
		for (String tableName: names)
		{
			// Each Table carries only its name, the library and the read-only flag passed in by
			// the caller.
			tableMetadata = new Table(tableName);
			tableMetadata.setLibrary(libname);
			tableMetadata.setReadOnly(isReadOnly);
			tables.add(tableMetadata);
		}

		return tables;
	}
	
	public void deleteTable(String lib, String table, IWorkspace ws) throws Exception{
		ILibref libref = ws.DataService().UseLibref(lib);
		try {
			// The delete is tried first with an empty member type; if that throws it is retried as
			// a VIEW, and an exception from the retry propagates.
			libref.DeleteMember(table, "", "");
			
		}
		catch (Exception e) {
			libref.DeleteMember(table, "VIEW", "");

		}
		
	}
	

}
