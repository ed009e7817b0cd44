package com.ralnoro.ep.sascoder.service.librariesTree;

import com.ralnoro.ep.sascoder.rest.representations.LibraryTreeObject;

import java.sql.SQLException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Operations on the libraries tree and on extended attributes of libraries
 * and tables.
 */
public interface LibrariesTreeProvider {

	/**
	 * Get the specified library
	 * @param uuid UUID for the current SAS session
	 * @param pathId String id to signify which library or directory to search
	 *        for
	 * @param response HTTP Servlet response, set if not successful
	 * @param nativeRequest HTTP Servlet request to validate session
	 * @return A LibraryTreeObject of the specified library
	 * @throws Exception
	 */
	public LibraryTreeObject getJson(String uuid, String pathId, HttpServletResponse response, HttpServletRequest nativeRequest) throws Exception;

	/**
	 * Get the list of JSON representations for a side nav
	 * @param uuid UUID for the current SAS session
	 * @param response HTTP Servlet response, set if not successful
	 * @param nativeRequest HTTP Servlet request to validate session
	 * @return A list of LibraryTreeObject, each item in list representing a library
	 * @throws Exception
	 */	
	public List<LibraryTreeObject> getJsonList(String uuid, HttpServletResponse response, HttpServletRequest nativeRequest) throws Exception;
	
	/**
	 * Update JSON to include all tables in path
	 * @param libraryTreeObject The JSON to update
	 * @param uuid UUID for the current SAS session
	 * @param pathId String id representing the library to update
	 * @param nativeRequest HTTP Servlet request to validate session
	 * @param response HTTP Servlet response, set if not successful
	 * @return the updated LibraryTreeObject
	 * @throws Exception
	 */
	public LibraryTreeObject updateJson(LibraryTreeObject libraryTreeObject, String uuid, String pathId, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception;

	/**
	 * Delete library
	 * @param uuid UUID for the current SAS session
	 * @param pathId String id representing the library to delete
	 * @param nativeRequest HTTP Servlet request to validate session
	 * @param response HTTP Servlet response, set if not successful
	 * @throws Exception
	 */
	public void deleteLib(String uuid, String pathId, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception;
	
	/**
	 * Create extended attributes for lib/table
	 * @param uuid UUID for the current SAS session
	 * @param tableName String id representing the lib/table to modify
	 * @param clearCheck Boolean to decide whether to return after erasing all attributes
	 * @param nativeRequest HTTP Servlet request to validate session
	 * @param response HTTP Servlet response, set if not successful
	 * @throws SQLException
	 */
	public void createExtendedAttr(String uuid, String tableName, boolean clearCheck, HttpServletRequest nativeRequest, HttpServletResponse response) throws SQLException;

	/**
	 * Delete extended attributes for lib/table
	 * @param uuid UUID for the current SAS session
	 * @param tableName String id representing the lib/table to modify
	 * @param nativeRequest HTTP Servlet request to validate session
	 * @param response HTTP Servlet response, set if not successful 
	 * @throws SQLException
	 */
	public void deleteExtendedAttr(String uuid, String tableName, HttpServletRequest nativeRequest, HttpServletResponse response) throws SQLException;
	
	/**
	 * Modify extended attribute for lib/table
	 * @param uuid UUID for the current SAS session
	 * @param tableName String id representing the lib/table to modify
	 * @param nativeRequest HTTP Servlet request to validate session
	 * @param response HTTP Servlet response, set if not successful
	 * @throws SQLException
	 */
	public void modifyExtendedAttr(String uuid, String tableName, HttpServletRequest nativeRequest, HttpServletResponse response) throws SQLException;


	/**
	 * Build a LibraryTreeObject for a library
	 * @param uuid UUID for the current SAS session
	 * @param pathId of library to build JSON from
	 * @param xattrs extended attributes for the library
	 * @param response HTTP Servlet response, set if not successful
	 * @param nativeRequest HTTP Servlet request to validate session
	 * @throws Exception
	 */
	public LibraryTreeObject postJson(String uuid, String pathId, String xattrs, HttpServletResponse response, HttpServletRequest nativeRequest) throws Exception;

	
}
