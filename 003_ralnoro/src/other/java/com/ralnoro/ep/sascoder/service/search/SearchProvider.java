/*
 * Declares how a caller runs SAS search code within a session and how it reads a named source
 * resource back as text.
 */
package com.ralnoro.ep.sascoder.service.search;

import com.ralnoro.ep.sascoder.rest.representations.SearchResults;

import java.io.FileNotFoundException;

import javax.servlet.http.HttpServletRequest;

public interface SearchProvider {

	SearchResults getSearchResults(String url, String uuid, String sasCode, boolean debug, HttpServletRequest request) throws Exception;

	String readSourceResource(String id) throws FileNotFoundException;
}
