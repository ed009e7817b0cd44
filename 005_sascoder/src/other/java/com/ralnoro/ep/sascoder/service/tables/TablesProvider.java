package com.ralnoro.ep.sascoder.service.tables;

import com.ralnoro.ep.sascoder.rest.representations.Table;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Metadata lookups for a session. Implementations receive the servlet request and response so they
 * can check the session and report failures through headers and status.
 */
public interface TablesProvider {

	/**
	 * Returns a HashMap containing Lists of table arrays for each library accessible to the session.
	 * 
	 * @param uuid the session identifier
	 * @return a HashMap containing Lists of table arrays for each library accessible to the session
	 */
	public abstract HashMap<String, Object> getTables(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response);

	/**
	 * Returns a List of table arrays for the specified library.
	 * 
	 * @param uuid the session identifier
	 * @param libname the library name
	 * @return a List of table arrays for the specified library.
	 */
	public abstract List<Table> getTablesLib(String uuid, String libname, HttpServletRequest nativeRequest, HttpServletResponse response);

	/**
	 * Returns a Table object for the specified table.
	 * 
	 * @param uuid the session identifier
	 * @param libname the library name
	 * @param tableName the table name
	 * @return a Table object for the specified session, library, and table
	 */

	public abstract Table getTablesMeta(String uuid, String libname, String tableName, String returnExtendedAttributes, HttpServletRequest nativeRequest, HttpServletResponse response);

	/**
	 * Returns metadata for the single column named by columnId, typed as Object. Callers must
	 * allow for null, which the cloud implementation returns when no column matches or the lookup
	 * fails.
	 */
	public abstract Object getColumnsMeta(String uuid, String columnId, String returnExtendedAttributes, HttpServletRequest nativeRequest, HttpServletResponse response);


}
