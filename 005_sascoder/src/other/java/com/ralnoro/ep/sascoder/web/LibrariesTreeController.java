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

/**
 * Handles requests for the Libraries Tree view page.
 */
@Controller
public class LibrariesTreeController {
	/**
	 * The provider does all the library tree work. These handlers only bind the path, body and
	 * request values.
	 */
	@Autowired
	LibrariesTreeProvider librariesTreeProvider;

	public LibrariesTreeController() {
	}
	
	public static final String MEDIATYPE_JSON = "application/json";
	/**
	* For the first page view requesting the Json data for the libraries
	*/
  	@RequestMapping(value = LIBTREE_URI, method = RequestMethod.GET)
  	@ResponseBody
  	public LibraryTreeObject getJson (@PathVariable(value = "session") String sessionId, @PathVariable(value = "id") String id, String returnLocalized, HttpServletResponse response, HttpServletRequest nativeRequest) throws Exception {
	// returnLocalized is not a path variable, so Spring binds it from the request parameter of the
	// same name. When that parameter is absent, it defaults to "true".
	if (null == returnLocalized) {
			returnLocalized = "true";
	}
	return librariesTreeProvider.getJson(sessionId, id, response, nativeRequest, returnLocalized);
	}
  	
  	  /**
     *
     * returns a list which contains a number of LibraryTreeObjects which represent a library or lib info object.

     * @param sessionId
     * @param response
     * @param nativeRequest
     * @return List<LibraryTreeObject>
     * @throws Exception
     */
  	@RequestMapping(value = "sasexec/libdata/{session}/", method = RequestMethod.GET)
  	@ResponseBody
  	public List<LibraryTreeObject> getJsonList (@PathVariable(value = "session") String sessionId, HttpServletResponse response, HttpServletRequest nativeRequest) throws Exception { 
  		// This path ends with a slash right after the session. Requests that add an id segment go
  		// to the LIBTREE_URI handlers instead.
  		return librariesTreeProvider.getJsonList(sessionId, response, nativeRequest);
  	}
  	
  	/**
      * Updates either a library or a subgroup
      * @param newObject
      * @param id
      * @param sessionId
      * @param nativeRequest
      * @param response
      * @return LibraryTreeObject
      * @throws Exception
  	**/
  	@RequestMapping(value = LIBTREE_URI, method=RequestMethod.PUT)
  	@ResponseBody
  	public LibraryTreeObject updateJson(@RequestBody LibraryTreeObject newObject,
   			@PathVariable(value = "session") String sessionId, @PathVariable(value = "id") String id, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception{
		// newObject is bound from the JSON request body. id and sessionId come from the path.
		return librariesTreeProvider.updateJson(newObject, sessionId, id, nativeRequest, response);
  	}
  	
 /**
  * Deletes a library from the libraries tree
  * @param sessionId
  * @param id
  * @param nativeRequest
  * @param response
  * @throws Exception
 */
  	@RequestMapping(value = LIBTREE_URI, method=RequestMethod.DELETE)
  	@ResponseBody
  	public void deleteLib(@PathVariable(value = "session") String sessionId,
  			@PathVariable(value = "id") String id, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception
  	{
  		// No response body is written here. Any exception from the provider propagates to Spring
  		// unchanged.
  		librariesTreeProvider.deleteLib(sessionId, id, nativeRequest, response);
  	}

  
	/**
	 * GET, PUT and DELETE share this single pattern and differ only by HTTP method.
	 */
	private static final String LIBTREE_URI = "sasexec/libdata/{session}/{id}";
}
