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

/** Handles the "libdata" REST web calls
 *
 */
@Controller
public class LibrariesTreeController {

	/**
	 * Spring injects the provider; the handlers without a try block let its exceptions reach
	 * Spring's error handling.
	 */
	@Autowired
	LibrariesTreeProvider librariesTreeProvider;

	// Constants

	public static final String MEDIATYPE_JSON = "application/json";

	// REQUEST MAPPINGS
	private static final String LIBTREE_URI = "sasexec/libdata/{session}/{id}";

	// CONTROLLER METHODS

    /**
	 * Returns the JSON representation of the library
	 *
	 * @param sessionId
	 * @param id
	 * @param response
	 * @param nativeRequest
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = LIBTREE_URI,
			method = RequestMethod.GET
    )
			@ResponseBody
	public LibraryTreeObject getJson(@PathVariable(value = "session") String sessionId,@PathVariable(value = "id") String id,  HttpServletResponse response, HttpServletRequest nativeRequest) throws Exception {
		// GET and POST share LIBTREE_URI; the POST also requires a JSON content type.
		return librariesTreeProvider.getJson(sessionId, id, response, nativeRequest);
	}

	/**
	 * Returns the JSON representation of the library for the posted request body.
	 *
	 * @param sessionId
	 * @param id
	 * @param requestBody
	 * @param response
	 * @param nativeRequest
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = LIBTREE_URI,
			method = RequestMethod.POST, consumes=MEDIATYPE_JSON)
			@ResponseBody
	public LibraryTreeObject postJson(@PathVariable(value = "session") String sessionId,
			@PathVariable(value = "id") String id, @RequestBody String requestBody,
			HttpServletResponse response, HttpServletRequest nativeRequest) throws Exception{
		return librariesTreeProvider.postJson(sessionId, id, requestBody, response, nativeRequest);
	}

    /**
	 * Gets the list of libraries in session
	 * @param sessionId the defined session
	 * @param response the servlet response
	 * @param nativeRequest the servlet request
	 * @return a list of libraries
	 */
	@RequestMapping(value = "sasexec/libdata/{session}/",
			method = RequestMethod.GET
    )
			@ResponseBody
	public List<LibraryTreeObject> getJsonList(@PathVariable(value = "session") String sessionId, HttpServletResponse response, HttpServletRequest nativeRequest) throws Exception {
		// The trailing slash means this route matches only when the id segment is empty, which is
		// separate from the {id} routes.
		return librariesTreeProvider.getJsonList(sessionId, response, nativeRequest);
	}

    /**
	 * Updates a library from its modified JSON representation.
	 *
	 * @param newObject
	 * @param sessionId
	 * @param id
	 * @param nativeRequest
	 * @param response
	 * @return the updated JSON representation of the library
	 * @throws Exception
	 */
	@RequestMapping(value = "sasexec/libdata/{session}/{id}",
			method = RequestMethod.PUT, consumes=MEDIATYPE_JSON)
			@ResponseBody
	public LibraryTreeObject updateJson(@RequestBody LibraryTreeObject newObject,
			@PathVariable(value = "session") String sessionId, @PathVariable(value = "id") String id,
			HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		// The body is bound to LibraryTreeObject before the call, so JSON that cannot be bound
		// fails before the provider runs.
		return librariesTreeProvider.updateJson(newObject, sessionId, id, nativeRequest, response);
	}

	/** Deletes a library based on its id.
	 * @param sessionId the defined session
	 * @param id the id of the library to delete
	 * @param nativeRequest the servlet request
	 * @param response the servlet response
	 * @throws Exception
	 */
	@RequestMapping(value = "sasexec/libdata/{session}/{id}",
			method = RequestMethod.DELETE
    )
	@ResponseBody
	public void deleteLib(@PathVariable(value = "session") String sessionId,
 			 @PathVariable(value = "id") String id, HttpServletRequest nativeRequest,  HttpServletResponse response) throws Exception{
		librariesTreeProvider.deleteLib(sessionId, id, nativeRequest, response);
	}

	/**
	 * Creates an extended attribute in a given table
	 *
	 * @param sessionId
	 * @param requestBody
	 * @param nativeRequest
	 * @param response
	 */
	@RequestMapping(value = "sasexec/libdata/extendedAttr/{session}",
			method = RequestMethod.POST, consumes=MEDIATYPE_JSON)
			@ResponseBody
	public void createExtendedAttr(@PathVariable(value = "session") String sessionId,
			@RequestBody String requestBody, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		try {
			// The false flag asks the provider to create the attribute; modifyExtendedAttr calls
			// the same method with true.
			librariesTreeProvider.createExtendedAttr(sessionId, requestBody, false, nativeRequest, response);
		} catch (Exception e) {
			 // The error is returned in the "Exception" header with status 404, so "throws
			 // Exception" is never used for provider failures here.
			 response.setHeader("Exception", SASUtils.encodeException(e));
             response.setStatus(404);
		}
	}

	/**
	 * Modifies an extended attribute in a given table.
	 *
	 * @param sessionId
	 * @param requestBody
	 * @param nativeRequest
	 * @param response
	 */
	@RequestMapping(value = "sasexec/libdata/extendedAttr/modify/{session}",
			method = RequestMethod.POST, consumes=MEDIATYPE_JSON)
			@ResponseBody
	public void modifyExtendedAttr(
			@PathVariable(value = "session") String sessionId,
			@RequestBody String requestBody, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		try {
			// A modify is the create call with the flag set to true; the provider decides what
			// that flag changes.
			librariesTreeProvider.createExtendedAttr(sessionId, requestBody, true, nativeRequest, response);
		} catch (Exception e) {
			 response.setHeader("Exception", SASUtils.encodeException(e));
             response.setStatus(404);
		}
	}

	/**
	 * Deletes an extended attribute from a given table
	 *
	 * @param sessionId
	 * @param requestBody
	 * @param nativeRequest
	 * @param response
	 */
	@RequestMapping(value = "sasexec/libdata/extendedAttr/delete/{session}",
			method = RequestMethod.POST, consumes=MEDIATYPE_JSON)
			@ResponseBody
	public void deleteExtendedAttr(
			@PathVariable(value = "session") String sessionId,
			@RequestBody String requestBody, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		try {
			// The delete is sent as a POST with a JSON body, not as a DELETE, so it can carry the
			// attribute description in the body.
			librariesTreeProvider.deleteExtendedAttr(sessionId, requestBody, nativeRequest, response);
		} catch (Exception e) {
			 response.setHeader("Exception", SASUtils.encodeException(e));
             response.setStatus(404);
		}
	}
}
