package com.ralnoro.ep.sascoder.service.search;

import com.ralnoro.ep.sascoder.rest.representations.SearchResults;

import javax.servlet.http.HttpServletRequest;

/**
 * Interface class that provides access to the SearchResults object.
 */
public interface SearchProvider {

	/**
	 * Get an SearchResults representaion of the session's query object.
	 * 
	 * 
	 * @param url current web server url.
	 * @param uuid current workspace session UUID.
	 * @param code the SAS code to be submitted.
	 * @param debugging boolean status of Debug.
	 * @param nativeRequest the current native request.
	 * @return the search results representation.
	 * @throws Exception if a SAS or internal error occurs.
	 */
	public abstract SearchResults getSearchResults(String url, String uuid,
			String code, boolean debugging,
			javax.servlet.http.HttpServletRequest nativeRequest)
			throws Exception;

}
