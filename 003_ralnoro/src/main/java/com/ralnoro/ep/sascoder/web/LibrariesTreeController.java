/*
 * Exposes REST endpoints under sasexec/libdata that pass the session id from the path, plus the
 * raw servlet request and response, to the injected LibrariesTreeProvider, which does all the
 * work. GET, POST, PUT and DELETE on one {session}/{id} item, and a listing for a whole session,
 * return the provider's result as the response body and let exceptions propagate to Spring. The
 * three extended-attribute endpoints instead catch any exception, put its encoded form in an
 * Exception response header and answer with 404.
 */
package com.ralnoro.ep.sascoder.web;

import com.ralnoro.ep.sascoder.rest.representations.LibraryTreeObject;
import com.ralnoro.ep.sascoder.service.librariesTree.LibrariesTreeProvider;
import com.ralnoro.ep.sascoder.utilities.SASUtils;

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
	 * A POST to sasexec/libdata/extendedAttr/{session} fits this pattern's shape too, but Spring
	 * prefers the mapping with fewer URI variables, so such a request reaches createExtendedAttr
	 * instead.
	 */
	private static final String LIBTREE_URI = "sasexec/libdata/{session}/{id}";

	// GET
	@RequestMapping(value = LIBTREE_URI, method = RequestMethod.GET)
	public @ResponseBody LibraryTreeObject getJson(
			@PathVariable("session") String sessionId,
			@PathVariable("id") String id, HttpServletResponse response,
			HttpServletRequest nativeRequest) throws Exception {

		// The request and response go to the provider so it can set status or headers itself.
		// Whatever it returns is serialized as the body.
		return librariesTreeProvider.getJson(sessionId,
				id, response, nativeRequest);
	}

	// POST
	@RequestMapping(value = LIBTREE_URI, method = RequestMethod.POST)
	public @ResponseBody LibraryTreeObject postJson(
			@PathVariable("session") String sessionId,
			@PathVariable("id") String id, 
      @RequestBody String requestBody,
      HttpServletResponse response,
			HttpServletRequest nativeRequest) throws Exception {

		// The body arrives as an unparsed String, and any parsing of it happens in the provider.
		return librariesTreeProvider.postJson(sessionId, id, requestBody, response, 
				nativeRequest);
	}

	// BUILD TREE
	@RequestMapping(value = "sasexec/libdata/{session}/", method = RequestMethod.GET)
	public @ResponseBody List<LibraryTreeObject> getJsonList(
			@PathVariable("session") String sessionId, 
			HttpServletResponse response, HttpServletRequest nativeRequest)
			throws Exception { 
		// Mapped to the session path with a trailing slash and no id, so it returns a list for the
		// whole session instead of a single node.
		return librariesTreeProvider.getJsonList(sessionId, response, nativeRequest);
	} 

	// PUT
	@RequestMapping(value = LIBTREE_URI, method = RequestMethod.PUT)
	public @ResponseBody LibraryTreeObject updateJson(
			@RequestBody LibraryTreeObject newObject,
			@PathVariable("session") String sessionId,
			@PathVariable("id") String id, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {
		// The PUT body is converted by Spring into a LibraryTreeObject before the provider sees
		// it. Request and response are passed in the opposite order from the GET and POST calls.
		return librariesTreeProvider.updateJson(newObject, sessionId, id, nativeRequest, response);
	}

	// DELETE
	@RequestMapping(value = LIBTREE_URI, method = RequestMethod.DELETE)
	public @ResponseBody void deleteLib(
			@PathVariable("session") String sessionId,
			@PathVariable("id") String id, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {
		// Nothing is returned, and any exception from the provider reaches Spring's own error
		// handling.
		librariesTreeProvider.deleteLib(sessionId, id, nativeRequest, response);
	}
	
	// CREATE EXTENDED ATTR
	@RequestMapping(value = "sasexec/libdata/extendedAttr/{session}", method = RequestMethod.POST)
	public @ResponseBody void createExtendedAttr(
			@PathVariable("session") String sessionId, 
			@RequestBody String requestBody,
			HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {

		try {
			// The false flag selects create mode. The modify endpoint below makes the same call
			// with true.
			librariesTreeProvider.createExtendedAttr(sessionId, requestBody, false, 
					nativeRequest, response);
		} catch (Exception e) {
      // Any failure, whatever its type, becomes a 404 with the encoded exception in the Exception
      // header, and the method then returns normally.
      response.setHeader("Exception", SASUtils.encodeException(
          e));
      response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		} 
	}
	
	// MODIFY EXTENDED ATTR
	@RequestMapping(value = "sasexec/libdata/extendedAttr/modify/{session}", method = RequestMethod.POST)
	public @ResponseBody void modifyExtendedAttr(
			@PathVariable("session") String sessionId, 
			@RequestBody String requestBody,
			HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {

		try {
			// Same provider method as creation, with true selecting modify mode.
			librariesTreeProvider.createExtendedAttr(sessionId, requestBody, true,
					nativeRequest, response);
		} catch (Exception e) {
      response.setHeader("Exception", SASUtils.encodeException(
          e));
      response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		} 
	}
	
	// DELETE EXTENDED ATTR
	@RequestMapping(value = "sasexec/libdata/extendedAttr/delete/{session}", method = RequestMethod.POST)
	public @ResponseBody void deleteExtendedAttr(
			@PathVariable("session") String sessionId, 
			@RequestBody String requestBody,
			HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {

		try {
			// The delete target is read from the raw request body, not from the path.
			librariesTreeProvider.deleteExtendedAttr(sessionId, requestBody, 
					nativeRequest, response);
		} catch (Exception e) {
      // Same error convention as create and modify: an encoded exception header plus 404.
      response.setHeader("Exception", SASUtils.encodeException(
          e));
      response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		} 
	}
	
}
