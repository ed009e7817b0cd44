/*
 * Declares the table and column metadata operations for a session identified by a uuid string,
 * each also handed the servlet request and response. Listing methods return a map or a list of
 * Table, metadata methods return a Table or a column object, and a row count comes back as an int.
 * Paired get and post methods differ in that the post form also receives the raw request body.
 */
package com.ralnoro.ep.sascoder.service.tables;

import com.ralnoro.ep.sascoder.rest.representations.Table;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface TablesProvider	 {

	
	public HashMap<String, Object> getTables(String uuid, 
			HttpServletRequest nativeRequest, HttpServletResponse response);


	public List<Table> getTablesLib(String uuid,
			String libname, HttpServletRequest nativeRequest, HttpServletResponse response);


	public Table getTablesMeta(String uuid, String libname,
			String tableName, String returnExtendedAttributes, 
			String getViewColumnCountString,
			HttpServletRequest nativeRequest, HttpServletResponse response);  

	public Object getColumnsMeta(String uuid,
			String columnId,
			String returnExtendedAttributes,
			HttpServletRequest nativeRequest, HttpServletResponse response);
	
	
	public Object postColumnsMeta(String uuid,
			String columnId,String requestBody,
			String returnExtendedAttributes,
			HttpServletRequest nativeRequest, HttpServletResponse response);
	
	
	public Table postTablesMeta(String uuid, String libname,
			String tableName, String requestBody,
			String returnExtendedAttributes, String getViewColumnCountString, 
			HttpServletRequest nativeRequest, HttpServletResponse response);
	
	
	/**
	 * In TablesProviderIntegrated a result of -1 stands both for a blank table name and for any
	 * caught failure.
	 */
	public int getTableRows(String uuid, String libname,
			String tableName, String requestBody, HttpServletRequest nativeRequest,
			HttpServletResponse response);
}
