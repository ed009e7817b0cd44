/*
 * Routes REST calls on a tree of workspace items under /sasexec/{sessionId} to two injected
 * providers and returns their results as the response body. Reads, folder-only reads and
 * drag-and-drop creation always go to the content workspace provider. Updates and deletes go to
 * the FTP provider when the item id starts with ftpShortcuts and to the content provider
 * otherwise. The controller keeps no state beyond the two providers and passes the raw request and
 * response through unchanged.
 */
package com.ralnoro.ep.sascoder.web;

import com.ralnoro.ep.sascoder.rest.representations.TreeObject;
import com.ralnoro.ep.sascoder.service.contentworkspace.ContentWorkspaceProvider;
import com.ralnoro.ep.sascoder.service.ftpreference.FTPReferenceProvider;

import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class TreeController { 

	@Autowired ContentWorkspaceProvider contentProvider; 
	@Autowired FTPReferenceProvider ftpProvider;
	
	/**
	 * The .* pattern keeps dots in the item id, so an id such as a.sas is not cut at its extension
	 * by Spring's suffix matching.
	 */
	@RequestMapping(value = "/sasexec/{sessionId}/{itemId:.*}", method = RequestMethod.GET)
	public @ResponseBody TreeObject getJson(@PathVariable("sessionId") String sessionId, @PathVariable("itemId") String itemId, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		return contentProvider.getFolder(sessionId, itemId, nativeRequest, response);
	}
	/**
	 * The literal noChildren segment makes these paths one segment longer than getJson's, so they
	 * reach this handler, which asks for the folder without its children.
	 */
	@RequestMapping(value = "/sasexec/{sessionId}/noChildren/{itemId:.*}", method = RequestMethod.GET)
	public @ResponseBody TreeObject getJsonFolders(@PathVariable("sessionId") String sessionId, @PathVariable("itemId") String itemId, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		return contentProvider.getFolderNoChildren(sessionId, itemId, nativeRequest, response);
	}
	@RequestMapping(value = "/sasexec/{sessionId}/{id:.*}", method = RequestMethod.PUT)
	public @ResponseBody TreeObject updateJson(@RequestBody TreeObject treeObject, @PathVariable("sessionId") String sessionId, @PathVariable("id") String id, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		// Routing is by id prefix only: ftpShortcuts/x goes to the FTP provider, and any other id
		// goes to the content provider.
		if(id.startsWith("ftpShortcuts")){// FTP call
			return ftpProvider.putFile(treeObject, sessionId, id, nativeRequest, response);
		}else { // ContentProvider by default
			return contentProvider.putFile(treeObject, sessionId, id, nativeRequest, response);
		}
	}
	@RequestMapping(value = "/sasexec/{sessionId}/{id:.*}",method = RequestMethod.DELETE)
	public @ResponseBody String deleteJson(@PathVariable("sessionId") String sessionId, @PathVariable("id") String id, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		if(id.startsWith("ftpShortcuts")){// FTP call
			return ftpProvider.deleteJson(sessionId, nativeRequest, response);
		}else{ // ContentProvider by default
			return contentProvider.deleteJson(sessionId, id, nativeRequest, response);
		}
	}
	/**
	 * The body map is passed unchanged to the content provider, which returns the tree node
	 * created for the drop.
	 */
	@RequestMapping(value = "/sasexec/{sessionId}",method = RequestMethod.POST)
	public @ResponseBody TreeObject DnDJson(@RequestBody LinkedHashMap<String,String> child, @PathVariable("sessionId") String sessionId, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		return contentProvider.createForDragAndDrop(child, sessionId, nativeRequest, response);
	}
    
}
