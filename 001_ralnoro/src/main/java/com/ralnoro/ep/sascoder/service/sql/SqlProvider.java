package com.ralnoro.ep.sascoder.service.sql;

import com.ralnoro.ep.sascoder.rest.representations.DistinctResults;
import com.ralnoro.ep.sascoder.rest.representations.QueryResults;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Read-only SQL endpoints: a full query, or distinct values for one column, each with optional
 * paging.
 */
public interface SqlProvider {

	/**
	 * Runs the SQL query sent in the request body.
	 */
	QueryResults get(String uuid, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws java.io.IOException;


	
	/**
	 * Allows retrieving distinct values for provided column
	 * Restricted by firstobs and numobs for optional pagination.
	 */
	DistinctResults getDistinct(String uuid, String requestBody, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws java.io.IOException;
	

}
