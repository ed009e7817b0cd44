/*
 * Maps the library-tree paths of a session onto the injected LibrariesTreeProvider. Each handler
 * passes its path variables, body, request and response straight through with no logic of its own.
 * GET, POST, PUT and DELETE on one node path each call the matching provider method, a
 * trailing-slash path returns a list, and three extendedAttr POST paths handle extended
 * attributes. Every handler declares throws Exception, so provider exceptions propagate to Spring.
 */
package com.ralnoro.ep.sascoder.web;

import com.ralnoro.ep.sascoder.rest.representations.LibraryTreeObject;
import com.ralnoro.ep.sascoder.service.librariesTree.LibrariesTreeProvider;

import java.util.List;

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
public class LibrariesTreeController {
	@Autowired
	LibrariesTreeProvider librariesTreeProvider;
	public static final String MEDIATYPE_JSON = "application/json";
	/**
	 * This path has no leading slash and is shared by the GET, POST, PUT and DELETE handlers,
	 * which differ only in HTTP method.
	 */
	private final static String LIBTREE_URI = "sasexec/libdata/{session}/{id}";

	/**
	 * Returns a single node in the library tree.
	 */
	@RequestMapping(value = LIBTREE_URI, method = RequestMethod.GET)
	public @ResponseBody LibraryTreeObject getJson(
			@PathVariable("session") String uuid, @PathVariable("id") String id,
			HttpServletResponse response, HttpServletRequest nativeRequest)
			throws Exception {
		return librariesTreeProvider.getJson(uuid, id, response, nativeRequest);
	}

	/**
	 * The POST body reaches the provider as a raw string, while the PUT handler below has Spring
	 * bind the body to a LibraryTreeObject.
	 */
	@RequestMapping(value = LIBTREE_URI, method = RequestMethod.POST)
	public @ResponseBody LibraryTreeObject postJson(
			@PathVariable("session") String uuid,
			@PathVariable("id") String id, @RequestBody String content,
			HttpServletResponse response, HttpServletRequest nativeRequest)
			throws Exception {
		return librariesTreeProvider.postJson(uuid, id, content, response,
				nativeRequest);
	}

	/**
	 * The list path ends with "/" and carries no id segment.
	 */
	@RequestMapping(value = "sasexec/libdata/{session}/", method = RequestMethod.GET)
	@ResponseBody
	public List<LibraryTreeObject> getJsonList(
			@PathVariable("session") String uuid,
			HttpServletResponse response, HttpServletRequest nativeRequest)
			throws Exception {
		return librariesTreeProvider.getJsonList(uuid, response, nativeRequest);
	}

	@RequestMapping(value = LIBTREE_URI, method = RequestMethod.PUT)
	@ResponseBody
	public LibraryTreeObject updateJson(
			@RequestBody LibraryTreeObject newContent,
			@PathVariable("session") String uuid,
			@PathVariable("id") String id,
			HttpServletRequest nativeRequest, HttpServletResponse response)
			throws Exception {
		return librariesTreeProvider.updateJson(newContent, uuid, id,
				nativeRequest, response);
	}

	/**
	 * The handler returns void, so the response has no body unless the provider writes one.
	 */
	@RequestMapping(value = LIBTREE_URI, method = RequestMethod.DELETE)
	@ResponseBody
	public void deleteLib(@PathVariable("session") String uuid,
			@PathVariable("id") String id, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {
		librariesTreeProvider.deleteLib(uuid, id, nativeRequest, response);
	}

	@RequestMapping(value = "sasexec/libdata/extendedAttr/{session}", method = RequestMethod.POST)
	@ResponseBody
	public void createExtendedAttr(@PathVariable("session") String uuid,
			@RequestBody String requestBody, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {
		// Create and modify share createExtendedAttr; the boolean argument, false here and true in
		// the modify route, is the only difference between them.
		librariesTreeProvider.createExtendedAttr(uuid, requestBody, false,
				nativeRequest, response);
	}

	@RequestMapping(value = "sasexec/libdata/extendedAttr/modify/{session}", method = RequestMethod.POST)
	@ResponseBody
	public void modifyExtendedAttr(@PathVariable("session") String uuid,
			@RequestBody String requestBody, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {
		librariesTreeProvider.createExtendedAttr(uuid, requestBody, true,
				nativeRequest, response);
	}

	@RequestMapping(value = "sasexec/libdata/extendedAttr/delete/{session}", method = RequestMethod.POST)
	@ResponseBody
	public void deleteExtendedAttr(@PathVariable("session") String uuid,
			@RequestBody String requestBody, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {
		// Deletion uses a separate provider method rather than a flag.
		librariesTreeProvider.deleteExtendedAttr(uuid, requestBody,
				nativeRequest, response);
	}
}
