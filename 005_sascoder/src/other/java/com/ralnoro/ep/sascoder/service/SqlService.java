package com.ralnoro.ep.sascoder.service;

import com.ralnoro.ep.sascoder.rest.representations.QueryResults;
import com.ralnoro.ep.sascoder.utilities.SQLUtilities;
import com.ralnoro.ep.sascoder.webdms.service.sas.SasWorkspaceService;

import java.util.Vector;

import org.apache.log4j.Logger;

/*
 * Provides methods to execute a SQL query and return the result set in a QueryResults object
 * 
 */
public class SqlService {
	/*
	 * Service object for creating and accessing the SAS workspace object
	 */
	SasWorkspaceService sasWorkspaceService;
	
	Logger logger = Logger.getLogger(getClass());

	public SqlService() {

	}
	
	/*
	 * Creates the SQLUtilities object with the query to execute,
	 * the starting row and number of rows to return and populates
	 * the result set into a QueryResults wrapper object with all
	 * of the meta data needed to display them in a grid
	 */
	public QueryResults getResults(String uuid, String fullQuery, int startRow, int numRows) throws Exception
	{
		// Only numRows rows starting at startRow are fetched, so each call returns one page of the
		// result.
		SQLUtilities q = new SQLUtilities(uuid, fullQuery, startRow, numRows);
		
		Vector<Vector<String>> s = q.getResults();
		
		QueryResults r = new QueryResults();
		r.setRows(s);
		// Names, sizes and labels come from the same query object as the rows, so they describe
		// the same columns in the same order.
		r.setColNames(q.getColumns());
		r.setColSizes(q.getColSizes());
		r.setColLabels(q.getColLabels());
		
		return r;
	}
	
	/*
	 * Service object for creating and accessing the SAS workspace object
	 */
	public SasWorkspaceService getSasWorkspaceService() {
		return sasWorkspaceService;
	}
	/*
	 * Service object for creating and accessing the SAS workspace object
	 */
	public void setSasWorkspaceService(SasWorkspaceService sasWorkspaceService) {
		this.sasWorkspaceService = sasWorkspaceService;
	}
}
