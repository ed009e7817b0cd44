package com.ralnoro.ep.sascoder.service.tables;

import com.ralnoro.ep.sascoder.rest.representations.Table;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Read access to table metadata in a user's session. The post variants take the same identifiers
 * as their get counterparts but answer POST requests.
 */
public interface TablesProvider {

	/**
	 * Returns the tables available in this user's session.
	 * @param sessionUUID uniquely identifies this user's session
	 * @param nativeRequest http request
	 * @param nativeResponse http response
	 * @return A map describing the tables
	 */
	public HashMap<String, Object> getTables(String sessionUUID, HttpServletRequest nativeRequest, HttpServletResponse nativeResponse);

	/**
	 * Returns a list of <code>Table</code> SAS objects.  Each table
	 * represents an individual table within the specified library.
	 *
	 * @param sessionUUID uniquely identifies this user's session
	 * @param libref identifier for the library (the <code>id</code> property of a <code>Table</code> object)
	 * @param nativeRequest http request
	 * @param nativeResponse http response
	 * @return A list of <code>Table</code> SAS objects
	 */
	public List<Table> getTablesLib(String sessionUUID, String libref, HttpServletRequest nativeRequest, HttpServletResponse nativeResponse);

	/**
	 * Returns the <code>Table</code> SAS object for a table within the specified library.
	 *
	 * @param sessionUUID uniquely identifies this user's session
	 * @param libref identifier for the library (the <code>id</code> property of a <code>Table</code> object)
	 * @param member identifier for the table (typically the <code>id</code> or <code>name</code> property of a <code>Table</code> object)
	 * @param nativeRequest http request
	 * @param nativeResponse http response
	 * @return A <code>Table</code> SAS object
	 */
	public Table getTablesMeta(String sessionUUID, String libref, String member, String format, String followLinks, HttpServletRequest nativeRequest, HttpServletResponse nativeResponse);

	/**
	 * Returns the column names of a SAS dataset.
	 *
	 * @param sessionUUID uniquely identifies this user's session
	 * @param libref identifier for the library (the <code>id</code> property of a <code>Table</code> object)
	 * @param member identifier for the table (typically the <code>id</code> or <code>name</code> property of a <code>Table</code> object)
	 * @param nativeRequest http request
	 * @param nativeResponse http response
	 * @return The column names
	 */
	public Object getColumnsMeta(String sessionUUID, String libref, String member, HttpServletRequest nativeRequest, HttpServletResponse nativeResponse);

	/**
	 * POST counterpart of getColumnsMeta, which lets the request carry a body.
	 */
	public Object postColumnsMeta(String sessionUUID, String libref, String member, HttpServletRequest nativeRequest, HttpServletResponse nativeResponse);

	/**
	 * POST counterpart of getTablesMeta, with the same format and followLinks arguments.
	 */
	public Table postTablesMeta(String sessionUUID, String libref, String member, String format, String followLinks, HttpServletRequest nativeRequest, HttpServletResponse nativeResponse);

	/**
	 * Returns the number of rows of a table within the specified library.
	 *
	 * @param sessionUUID uniquely identifies this user's session
	 * @param libref identifier for the library (the <code>id</code> property of a <code>Table</code> object)
	 * @param member identifier for the table (typically the <code>id</code> or <code>name</code> property of a <code>Table</code> object)
	 * @param nativeRequest http request
	 * @param nativeResponse http response
	 * @return The number of rows
	 */
	public int getTableRows(String sessionUUID, String libref, String member,
			HttpServletRequest nativeRequest, HttpServletResponse nativeResponse);
	
}
