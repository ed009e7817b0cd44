/*
 * Defines the search operations a provider must offer: run search code and return its results, and
 * stream back the log or code of an earlier search submission to the HTTP response.
 */
package com.ralnoro.ep.sascoder.service.search;

import com.ralnoro.ep.sascoder.rest.representations.SearchResults;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface SearchProvider {
    SearchResults getSearchResults(String baseURL, String sessionID, String sasCode, boolean debug, HttpServletRequest request) throws Exception;
    void getSearchLog(String submissionID, HttpServletRequest request, HttpServletResponse response) throws Exception;
    void getSearchCode(String submissionID, HttpServletRequest request, HttpServletResponse response) throws Exception;
}
