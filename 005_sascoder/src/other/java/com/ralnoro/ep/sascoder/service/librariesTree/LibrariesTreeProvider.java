/*
 * Declares the library-tree operations a provider supplies for a SAS session: fetching one tree
 * node, listing nodes, updating a node from a LibraryTreeObject and deleting by id. Each method
 * takes the servlet request and response and may throw any Exception to its caller.
 */
package com.ralnoro.ep.sascoder.service.librariesTree;

import com.ralnoro.ep.sascoder.rest.representations.LibraryTreeObject;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Provide libraries tree functionality
 */
public interface LibrariesTreeProvider {
	public LibraryTreeObject getJson(String sasSessionId, String requestLib,
			HttpServletResponse response, HttpServletRequest request, String returnLocalized) throws Exception;

	public List<LibraryTreeObject> getJsonList(String sasSessionId,
			HttpServletResponse response, HttpServletRequest request) throws Exception;

	public LibraryTreeObject updateJson(LibraryTreeObject tObject, String sasSessionId, String id,
			HttpServletRequest request, HttpServletResponse response) throws Exception;

	public void deleteLib(String sasSessionId, String id,
			HttpServletRequest request, HttpServletResponse response) throws Exception;

}
