/*
 * Spring MVC controller that serves a session's tree and explorer views as JSON. Each handler
 * takes the session id and item id from the URL and passes them, with the raw servlet request and
 * response, to an injected provider. It returns whatever that provider returns as the response
 * body. Under /data, PUT and DELETE requests whose id begins with "ftpShortcuts" go to
 * FTPReferenceProvider; every other route goes to ContentWorkspaceProvider. The controller keeps
 * no state beyond the two injected providers.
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

	/**
	 * Handles every explorer route and all non-FTP tree routes.
	 */
	@Autowired
	ContentWorkspaceProvider contentProvider;
	/**
	 * Used only for ids with the "ftpShortcuts" prefix, on PUT and DELETE under /data.
	 */
	@Autowired
	FTPReferenceProvider ftpProvider;

	  /**
	   * The ".*" pattern lets itemId keep a dotted suffix, so "report.sas" reaches the provider
	   * whole instead of being cut at the last dot.
	   */
	  @RequestMapping(value = "/data/{sessionId}/{itemId:.*}", method =
	  RequestMethod.GET)
	  @ResponseBody 
	  public TreeObject getJson(@PathVariable("sessionId")String sessionId,@PathVariable("itemId")String itemId,HttpServletRequest
	  nativeRequest, HttpServletResponse response) throws Exception{
		  return contentProvider.getFolder(sessionId,itemId,nativeRequest, response);
	}
	
	
	/**
	 * The literal "noChildren" segment selects a separate provider call for requests that should
	 * return the folder without its children.
	 */
	@RequestMapping(value = "/data/{sessionId}/noChildren/{itemId}", method = RequestMethod.GET)
	@ResponseBody
	public TreeObject getJsonFolders(@PathVariable("sessionId")String sessionId,@PathVariable("itemId")String itemId,
	HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception{return contentProvider.getFolderNoChildren(sessionId,itemId,nativeRequest,  response);
	}

	/**
	 * The request body is bound to a TreeObject, and the provider's updated TreeObject is sent
	 * back.
	 */
	@RequestMapping(value = "/data/{sessionId}/{id}", method = RequestMethod.PUT)
	@ResponseBody
	public TreeObject updateJson(@RequestBody TreeObject treeObject, @PathVariable("sessionId")String sessionId, @PathVariable("id")String id, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception{
		// The choice rests only on the id prefix. For example, "ftpShortcuts42" goes to the FTP
		// provider, while "folder42" goes to the content provider.
		if (id.startsWith("ftpShortcuts")){
			return ftpProvider.putFile(treeObject,sessionId,id,nativeRequest,  response);
		}else{
		return contentProvider.putFile(treeObject,sessionId,id,nativeRequest,  response);
		}
	}

	@RequestMapping(value = "/data/{sessionId}/{id}", method = RequestMethod.DELETE)
	@ResponseBody
	public String deleteJson(@PathVariable("sessionId")String sessionId,@PathVariable("id") String id, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception{

		// Same prefix rule as the update above. Here the FTP provider receives only the session
		// and request, not the id.
		if (id.startsWith("ftpShortcuts")){
			return ftpProvider.deleteJson(sessionId,nativeRequest, response);
		}else{return contentProvider.deleteJson(sessionId,id, nativeRequest, response);
		}

	}

	/**
	 * The body is a JSON object of string pairs; the LinkedHashMap keeps them in the order they
	 * were read.
	 */
	@RequestMapping(value = "/data/{sessionId}", method = RequestMethod.POST)
	@ResponseBody
	public TreeObject DnDJson(@RequestBody LinkedHashMap<String, String> child,@PathVariable("sessionId")String sessionId, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception{

		return contentProvider.createForDragAndDrop(child,sessionId,nativeRequest, response);

	}
	
	/**
	 * Explorer routes mirror the /data routes but call the provider's explorer methods.
	 */
	@RequestMapping(value = "/explorer/{sessionId}/{id}", method = RequestMethod.GET)
	@ResponseBody
	public TreeObject getExplorerJson(@PathVariable("sessionId")String sessionId,@PathVariable("id")String id,HttpServletRequest
	  nativeRequest, HttpServletResponse response) throws Exception{
		
		return contentProvider.getExplorerJson(sessionId,id,nativeRequest, response);
		
	}
	
	@RequestMapping(value = "/explorer/{sessionId}/{id}", method = RequestMethod.PUT)
	@ResponseBody
	public TreeObject addFolderExplorer (@RequestBody TreeObject treeObject, @PathVariable("sessionId")String sessionId, @PathVariable("id")String id, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		
		
		return contentProvider.addFolderExplorer (treeObject, sessionId,id, nativeRequest, response);
		
	}
	
	@RequestMapping(value = "/explorer/{sessionId}/{id}", method = RequestMethod.DELETE)
	@ResponseBody
	public String deleteFromExplorer(@PathVariable("sessionId")String sessionId,@PathVariable("id") String id, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception{
		
		return contentProvider.deleteFromExplorer(sessionId,id, nativeRequest, response);

	}
	
	/**
	 * Rename and move share this one POST; the provider reads the body map to tell which one is
	 * meant.
	 */
	@RequestMapping(value = "/explorer/{sessionId}", method = RequestMethod.POST)
	@ResponseBody
	public TreeObject explorerRenameMove(@RequestBody LinkedHashMap<String, String> child,@PathVariable("sessionId")String sessionId, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception{

		return contentProvider.explorerRenameMove(child,sessionId, nativeRequest, response);

	}

	/**
	 * Returns only the folders of the item, as the "noChildren" route under /data does for the
	 * tree.
	 */
	@RequestMapping(value = "/explorer/{sessionId}/noChildren/{itemId}", method = RequestMethod.GET)
	@ResponseBody
	public TreeObject getJsonFoldersOnly(@PathVariable("sessionId")String sessionId,@PathVariable("itemId")String id, HttpServletRequest nativeRequest,HttpServletResponse response) throws Exception{

		return contentProvider.getExplorerJsonFolders(sessionId,id,nativeRequest, response);	
			}
	
	
}
