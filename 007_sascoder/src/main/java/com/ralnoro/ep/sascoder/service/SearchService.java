/*
 * Answers search requests through getResults, which returns null for every session id and search
 * string, and holds a workspace service through its getter and setter.
 */
package com.ralnoro.ep.sascoder.service;

import com.ralnoro.ep.sascoder.rest.representations.SearchResults;
import com.ralnoro.ep.sascoder.webdms.service.sas.SasWorkspaceService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SearchService {

	SasWorkspaceService sasWorkspaceService;
	Logger logger = LogManager.getLogger(getClass());
	public SearchService() {

	}

	public SearchResults getResults(String uuid, String searchstr) throws Exception {
		return null;
	}


	public SasWorkspaceService getSasWorkspaceService() {
		return this.sasWorkspaceService;
	}

	public void setSasWorkspaceService(SasWorkspaceService ws) {
		this.sasWorkspaceService = ws;
	}


}
