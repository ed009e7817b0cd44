/*
 * Lists, checks and deletes members of SAS libraries through an IOM workspace. Member lookups
 * either run parameterised queries against sashelp.vtable over an MVAConnection built on the
 * workspace's DataService, or call the DataService and ILibref list methods directly. Each query
 * opens its own connection and closes it in a finally block. Table metadata and row counts come
 * from RestSession; this class adds the library flags and server name to that metadata.
 */
package com.ralnoro.ep.sascoder.service;

import com.ralnoro.ep.sascoder.rest.representations.Libref;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.Table;
import com.ralnoro.ep.sascoder.utilities.LibrariesUtilities;
import com.ralnoro.ep.sascoder.utilities.SecureString;
import com.ralnoro.iom.SAS.IDataServicePackage.NoLibrary;
import com.ralnoro.iom.SAS.ILibref;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.LNameNoAssign;
import com.ralnoro.iom.SAS.NoAccessMethod;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.rio.MVAConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TablesService {
	private static Logger logger = LogManager.getLogger(TablesService.class);
	public static String defUser = "epDemo";
	public static String defPass = "<password>";

	/**
	 * Returns entries of the form MEMNAME.MEMTYPE, so a member "CLASS " of type "DATA" yields
	 * "CLASS.DATA". Any exception during the query is caught and dropped, so the caller gets
	 * whatever rows were added before the failure, possibly an empty list.
	 */
	public List<String> getTableList(String libname, IWorkspace workspace) throws Exception {
		Properties jdbcProps = new Properties();
		MVAConnection connection = new MVAConnection(workspace.DataService(), jdbcProps);
		List<String> tables = new ArrayList<String>();
		String sql = "select memname, memtype from sashelp.vtable where libname= ?";
		try {
			PreparedStatement st = connection.prepareStatement(sql);
			// The library name is upper-cased before binding, so a caller passing "work" is
			// matched against "WORK".
			st.setString(1, libname.toUpperCase());
			ResultSet rs = st.executeQuery();

			while (rs.next()) {
				String table = rs.getString(1);
				String type = rs.getString(2);
				// Both values are trimmed because they may carry trailing padding, and padding
				// would otherwise end up inside the joined name.
				tables.add(table.trim() + "." + type.trim());
			}
			rs.close();
			st.close();
		} catch (Exception e) {
		} finally {
			// The finally block closes the connection whether the query succeeds or throws.
			connection.close();
		}
		return tables;
	}

	/**
	 * Will request using JDBC if dataset exists. if library name or member name is
	 * null then it will just return false. true value will only be returned if the
	 * dataset exists.
	 * 
	 * @param libraryName
	 *            The name of the SAS Library that you are looking to validate
	 * @param memberName
	 *            The name of the member (file/table) that you are looking to validate
	 * @param workspace
	 *            An instance of the IOM workspace connection
	 * 
	 * @return True if a row is found for the library name and the member
	 *         name, false otherwise or if either of these is null.
	 * 
	 */
	public static boolean datasetExists(String libraryName, String memberName, IWorkspace workspace) {
		boolean exists = false;

		try {
			if (libraryName != null && memberName != null) {
				Properties jdbcProps = new Properties();
				MVAConnection connection = new MVAConnection(workspace.DataService(), jdbcProps);
				String sql = "select memname,memtype from sashelp.vtable where libname=? and memname=?";
				try {
					PreparedStatement st = connection.prepareStatement(sql);
					st.setString(1, libraryName.toUpperCase());
					st.setString(2, memberName.toUpperCase());
					ResultSet rs = st.executeQuery();

					// Returning from inside the try still runs the finally block, so the
					// connection is closed on the true path as well.
					if (rs.next()) {
						return true;
					}
					rs.close();
					st.close();
				} catch (Exception e) {
					logger.debug("Unable to determine if dataset exists", e);
				} finally {
					connection.close();
				}
			}
		} catch (Exception e) {
			logger.debug("Unable to determine if dataset exists", e);
		}

		return exists;
	}

	/**
	 * A non-null libname gives a one-entry map from libname, as passed, to MEMNAME.MEMTYPE strings
	 * built by SQL; a null libname gives every assigned libref mapped to the names from
	 * ListDataSets. The four IOM errors caught below are logged and return null; any other
	 * exception propagates.
	 */
	public HashMap<String, Object> getTables(String libname, IWorkspace workspace) throws Exception {
		HashMap<String, Object> data = new HashMap<String, Object>();
		try {
			// One holder is shared across all librefs; each ListDataSets call replaces its value
			// before that value is copied out.
			StringSeqHolder tableList = new StringSeqHolder();
			List<String> tables = new ArrayList<String>();

			if (libname != null) {
				Properties jdbcProps = new Properties();
				MVAConnection connection = new MVAConnection(workspace.DataService(), jdbcProps);
				String sql = "select memname,memtype from sashelp.vtable where libname=?";
				try {
					PreparedStatement st = connection.prepareStatement(sql);
					st.setString(1, libname.toUpperCase());
					ResultSet rs = st.executeQuery();

					while (rs.next()) {
						String table = rs.getString(1);
						String type = rs.getString(2);
						tables.add(table.trim() + "." + type.trim());
					}
					rs.close();
					st.close();
				} catch (Exception e) {
				} finally {
					connection.close();
				}
				data.put(libname, tables);
				return data;
			} else {
				StringSeqHolder librefsHolder = new StringSeqHolder();
				workspace.DataService().ListLibrefs(librefsHolder);
				String[] librefs = librefsHolder.value;
				for (int i = 0; i < librefs.length; i++) {
					ILibref libref = workspace.DataService().UseLibref(librefs[i]);
					libref.ListDataSets(tableList);

					for (int j = 0; j < tableList.value.length; j++) {
						tables.add(tableList.value[j]);
					}
					data.put(librefs[i], tables);
					// A fresh list follows each put, so each libref keeps its own list instead of
					// sharing one that keeps growing.
					tables = new ArrayList<String>();
				}
				return data;
			}
		} catch (NoAccessMethod e) {
			logger.error("Unable to get tables.", e);
		} catch (LNameNoAssign e) {
			logger.error("Unable to get tables.", e);
		} catch (NoLibrary e) {
			logger.error("Unable to get tables.", e);
		} catch (GenericError ge) {
			logger.error("Unable to get tables.", ge);
		}
		
		// Reached only after one of the four caught IOM errors.
		return null;
	}

	/**
	 * The libref, including concatenated libraries, is resolved first to learn its Hadoop, DBMS,
	 * engine and read-only settings. These go to the session lookup together with a fixed "true"
	 * argument, and the server name and read-only flag are then set on the result.
	 */
	public Table getTableMetadata(RestSession session, String libname, String tableName, IWorkspace workspace, String serverName, SecureString password, String returnExtendedAttributes, Boolean getViewColumnCount) throws Exception {
		Table tableMetadata = null;

		Libref lib = LibrariesUtilities.getLibnameWithConcats(workspace, libname);
		boolean isHadoop = lib.getIsHadoop();
		boolean isDBMS = lib.getIsDBMS();

		tableMetadata = session.getTableMetadata(libname, tableName, workspace, password, "true", returnExtendedAttributes, getViewColumnCount, isHadoop, isDBMS, lib.getEngine());
		tableMetadata.setServerName(serverName);
		tableMetadata.setReadOnly(lib.isReadOnly());

		return tableMetadata;
	}

	/**
	 * Builds one Table per name without querying anything, copying only the library name and the
	 * given flags; the output order matches the order of names.
	 */
	public List<Table> getTableMetadata(String libname, List<String> names, IWorkspace workspace, boolean isReadOnly, boolean isHadoop, boolean isDBMS, String engine) throws LNameNoAssign, NoLibrary, GenericError {
		List<Table> tables = new ArrayList();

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
	 * A tableType of "VIEW" deletes with member type "VIEW", and any other value deletes with an
	 * empty type; a null password becomes an empty string. For example, ("WORK", "T1", "DATA", ws,
	 * null) calls DeleteMember("T1", "", "").
	 */
	public void deleteTable(String lib, String table, String tableType, IWorkspace ws, SecureString password) throws Exception
	{
		ILibref libref = ws.DataService().UseLibref(lib);
		try
		{
			if (tableType.equals("VIEW"))
			{
				if (null != password)
				{
					libref.DeleteMember(table, "VIEW", password.unsealAsString());
				}
				else
				{
					libref.DeleteMember(table, "VIEW", "");
				}
			}
			else if (null != password)
			{
					libref.DeleteMember(table, "", password.unsealAsString());
			}
			else
			{
					libref.DeleteMember(table, "", "");
			}
	
		}
		catch (Exception e)
		{
			// The exception is rethrown unchanged, so callers see the original IOM error.
			throw e;
		}
	}

	/**
	 * The row count comes entirely from the session; serverName is accepted but only the library,
	 * table, workspace and password are passed on.
	 */
	public int getTableRows(RestSession session, String libname, String tableName, IWorkspace workspace, String serverName, SecureString password) throws Exception {

		return session.getTableRows(libname, tableName, workspace, password);
	}

}
