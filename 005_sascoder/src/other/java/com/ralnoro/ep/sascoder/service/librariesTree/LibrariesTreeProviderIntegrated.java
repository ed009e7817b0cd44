/*
 * Exposes library-tree operations over REST, and every public operation follows the same order:
 * set response headers, look up the session by id, call validateCookie against the incoming
 * request, then delegate to the injected librariesTreeService. Any exception is turned into an
 * "Exception" header carrying the encoded exception, plus a 404 status, instead of propagating, so
 * callers must inspect the headers rather than rely on a thrown error. The service field must be
 * set through its setter before any request is handled.
 */
package com.ralnoro.ep.sascoder.service.librariesTree;

import com.ralnoro.ep.sascoder.rest.representations.LibraryTreeObject;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.service.LibrariesTreeService;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.LibrariesUtilities;
import com.ralnoro.ep.sascoder.utilities.NLSUtils;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.LNameNoAssign;

import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LibrariesTreeProviderIntegrated implements LibrariesTreeProvider{
	/**
	 * Injected through setLibrariesTreeService; every operation except the setter dereferences it.
	 */
	LibrariesTreeService librariesTreeService;
	public static final String MEDIATYPE_JSON = "application/json";

	/** @see com.ralnoro.ep.sascoder.service.librariesTree.LibrariesTreeProvider#getJson(java.lang.String, java.lang.String, javax.servlet.http.HttpServletResponse, javax.servlet.http.HttpServletRequest, java.lang.String) */
	@Override
	public LibraryTreeObject getJson(String sessionId, String id, HttpServletResponse response, HttpServletRequest nativeRequest, String returnLocalized)
						throws Exception {
		try{
			response.setHeader("Access-Control-Allow-Origin", "*");
			// setHeader replaces an earlier value of the same name, so only "no-store" is sent for
			// Cache-control.
			response.setHeader("Cache-control", "no-cache");
			response.setHeader("Cache-control", "no-store");
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "0");

	  	//Get session
		  RestSession session = SessionManager.getSessionManager().getSession(sessionId);
      // Runs before any data access, so a failed cookie check ends up as the 404 path below.
      session.validateCookie(nativeRequest);
      
      // The header value is passed on as text; an absent header is treated as "false".
      String isMultipleWorkspace = nativeRequest.getHeader("isMultipleWorkspace");
      if (null == isMultipleWorkspace){
        isMultipleWorkspace = "false";
      }
		
	  	//Retrieve the object based on the file path
			LibraryTreeObject createdObject = librariesTreeService.getObjectFromPath(sessionId, id, isMultipleWorkspace, returnLocalized);
			
	  	return createdObject;

		}catch (Exception e){
			// The method returns null here, and the error details travel only in the header and
			// status.
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}
	}
	
	@Override
  public List<LibraryTreeObject> getJsonList(String sessionId, HttpServletResponse response, HttpServletRequest nativeRequest)
            throws Exception {
    try{
      response.setHeader("Access-Control-Allow-Origin", "*");
      response.setHeader("Cache-control", "no-cache");
      response.setHeader("Cache-control", "no-store");
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "0");

      //Get session
      RestSession session = SessionManager.getSessionManager().getSession(sessionId);
      session.validateCookie(nativeRequest);
    
      //Retrieve the library list
      List<LibraryTreeObject> createdObjects = librariesTreeService.getLibList(sessionId);
      
      return createdObjects;

    }catch (Exception e){
      response.setHeader("Exception", SASUtils.encodeException(e));
      response.setStatus(HttpServletResponse.SC_NOT_FOUND);
      return null;
    }
  }

	/** @see com.ralnoro.ep.sascoder.service.librariesTree.LibrariesTreeProvider#updateJson(com.ralnoro.ep.sascoder.rest.representations.LibraryTreeObject, java.lang.String, java.lang.String, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse) */
	@Override
	public LibraryTreeObject updateJson(LibraryTreeObject newObject, String sessionId, String id, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		response.setHeader("Access-Control-Allow-Origin", "*");
		response.setHeader("Cache-control", "no-cache");
		response.setHeader("Cache-control", "no-store");
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Expires", "0");
		
		// Declared outside the try so the LNameNoAssign handler can tell whether a connection was
		// made.
		IWorkspace sasSingleWs = null;
		
		try{
			//Get authorization 
			RestSession session = SessionManager.getSessionManager().getSession(sessionId);
	    session.validateCookie(nativeRequest);
	    
	    //get the name in case of any spaces
	  	id = id.trim();
			
			ResourceBundle bundle = null;
			bundle = NLSUtils.getResourceBundle(null, session.lookupLocale());
	    	  
			//See if we're creating a new library, if the URI exists on the server
			LibraryTreeObject createdLibrary;
			try{
				// An empty server name selects the session's default connection, and any other
				// name connects to that server.
				if (!newObject.getServerName().equals("")) {
					sasSingleWs = session.connect(newObject.getServerName());
				} else {
					sasSingleWs = session.connect();
				}
				
				//Obtain the URI
				LibrariesUtilities.getLibnameWithConcats(sasSingleWs, id);
				
				//URI has been found
				throw new Exception(bundle.getString("library.exists.txt").replace("{0}", id));
				
			}catch (LNameNoAssign dummy){
				
				//URI does not exist, cleanse the name for SAS rules
				id = SASUtils.validateSASName(id);
				
				// If connect itself threw LNameNoAssign, no workspace exists, and null is returned
				// without the error header or status.
				if(sasSingleWs == null){
					return null;
				}
				
				// The library is built from newObject, so the trimmed and validated id does not
				// reach this call.
				createdLibrary = librariesTreeService.createLibrary(sasSingleWs, newObject);
	    	
				return createdLibrary;
	    	
			}catch (Exception ex){
				// Prints the stack trace and rethrows, so the outer handler still sets the header
				// and status.
				ex.printStackTrace();
				throw ex;
			}
		}catch (Exception e){
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}
	}
	
	/**
   * @see com.ralnoro.ep.sascoder.service.librariesTree.LibrariesTreeProvider#deleteLib(java.lang.String, java.lang.String, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
   */
  @Override
  public void deleteLib(String sessionId, String id, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception
  {
    try
    {
      // Unlike the other operations, no Access-Control-Allow-Origin header is set here.
      response.setHeader("Cache-control", "no-cache");
      response.setHeader("Cache-control", "no-store");
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "0");

      // Get authorization
      RestSession session = SessionManager.getSessionManager().getSession(sessionId);
      session.validateCookie(nativeRequest);

      IWorkspace sasSingleWs = null;

      String serverName = nativeRequest.getHeader("serverName");
      // A missing or empty "serverName" header means the session's default connection.
      if (serverName == null || serverName.equals(""))
      {
        sasSingleWs = session.connect();
      } 
      else
      {
        sasSingleWs = session.connect(serverName);
      }

      // Verify this is a library, not a table. Unassign the library.
      String isLibrary = nativeRequest.getHeader("isLibrary");
      // Only the exact value "true" unassigns a library. Any other value, including an absent
      // header, deletes the table named by "name" in the library given by "library".
      if (isLibrary != null && isLibrary.equals("true"))
      {
        String libName = nativeRequest.getHeader("name");
        // The library is only deassigned through the service. The "name" header is passed as sent,
        // without trimming.
        librariesTreeService.deassignLib(sasSingleWs, libName);
      }
      else
      {
        String tableName = nativeRequest.getHeader("name");
        String libName = nativeRequest.getHeader("library");
        librariesTreeService.deleteTable(sasSingleWs, libName, tableName);
      }
    }
    catch (Exception e)
    {
      response.setHeader("Exception", SASUtils.encodeException(e));
      response.setStatus(HttpServletResponse.SC_NOT_FOUND);
    }
  }

	public LibrariesTreeService getLibrariesTreeService() {
		return librariesTreeService;
	}

	/**
	 * Must be called, typically by configuration, before any request method is used.
	 */
	public void setLibrariesTreeService(LibrariesTreeService librariesTreeService) {
		this.librariesTreeService = librariesTreeService;
	}
}
