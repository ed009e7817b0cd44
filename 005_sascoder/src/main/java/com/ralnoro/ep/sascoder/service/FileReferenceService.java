/*
 * Lists, looks up, streams, creates and removes file references on workspaces reached through the
 * session manager. The listing method builds a small tree. At the root it returns one child node
 * per workspace server. For a server path it returns a server node whose children come from the
 * utility listing of that server's references. In single-workspace mode it returns a node holding
 * the references of the session's default workspace. Lookup and streaming open the session's
 * default connection themselves, while create and delete act on a workspace the caller passes in.
 * Errors in lookup, streaming, create and delete are logged or printed and then rethrown to the
 * caller.
 */
package com.ralnoro.ep.sascoder.service;

import com.ralnoro.ep.sascoder.rest.representations.FileReferenceObject;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.FileReferenceUtilities;
import com.ralnoro.ep.sascoder.webdms.service.sas.SasWorkspaceService;
import com.ralnoro.iom.SAS.IBinaryStream;
import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IFileServicePackage.AssignmentContextSeqHolder;
import com.ralnoro.iom.SAS.IFileref;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.StreamOpenMode;
import com.ralnoro.iom.SASIOMDefs.OctetSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;

import java.io.OutputStream;
import java.util.ArrayList;

import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.omg.CORBA.StringHolder;

public class FileReferenceService {
	
	SasWorkspaceService sasWorkspaceService;
	Logger logger = Logger.getLogger(getClass());

	/*
	 * @param sessionId
	 * @param path - This parameter is ignored if isMultiWorkspaceMode is false
	 * @param isMultiWorkspaceMode
	 */

	public FileReferenceObject listFileReferences(String sessionId, String path, boolean isMultiWorkspaceMode) 
			throws Exception {
		
		IWorkspace sasWs = null; 
	  	
		// The trimmed id is used here, so stray spaces around the request's session id still find
		// the session.
		RestSession session = SessionManager.getSessionManager().getSession(sessionId.trim());  
		FileReferenceObject returnItem = new FileReferenceObject();

	    if (isMultiWorkspaceMode){
	    	boolean root = false;
	    	// Paths are tilde separated; a server path such as _root_~srv1 splits into [_root_,
	    	// srv1], so element 1 is the server name.
	    	String [] pathParts = path.split("~");
	    	ArrayList<String> allServers = session.getWorkspaceServerList();
	    	FileReferenceObject parentItem = null;

	    	// The literal _root_, matched ignoring case, selects the top level, which only lists
	    	// configured servers and contacts no workspace.
	    	if (path.equalsIgnoreCase("_root_")){
	    		root = true;
	    	}
	  
	    	if (root) {
	    		returnItem.setName("TreeRoot");
	    		returnItem.setUri("_root_");
	    		returnItem.setType("workSpaceServerNode");
	    		
	    		try {
	    			FileReferenceObject serverNode = null;
	    			// One child per configured server; each child's uri is _root_~name, so a later
	    			// call with that uri takes the server branch below.
	    			for (String s : allServers) {
	    				serverNode = new FileReferenceObject();
	    				serverNode.setName(s);
						serverNode.setUri("_root_~" + s);
	    				serverNode.setType("workSpaceServerNode");
	    				serverNode.setServerName(s);
	    				returnItem.addChild(serverNode);
	    			} 
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		}
	    	} else {
	    		
	    		// Any non-root path must have a second tilde part; a path without one, such as
	    		// srv1 alone, throws ArrayIndexOutOfBoundsException here.
	    		String serverName = pathParts[1];

	    		returnItem.setName(serverName);
	    		returnItem.setUri(serverName);
				returnItem.setType("workSpaceServerNode");
				
	    		// Connects to the named server through the session's reserved connection call,
	    		// then lists that workspace's references tagged with the server name.
	    		sasWs = session.connectReservedEx(serverName);

	    		ArrayList<FileReferenceObject> fileReferences = FileReferenceUtilities.listFileReferences(session, sasWs, serverName);
	    		returnItem.setChildren(fileReferences);
	    	} 
	    	
	    } else {
		    // Single-workspace mode uses the session's default connection and passes an empty
		    // server name to the listing utility.
		    sasWs = SessionManager.getSessionManager().getSession(sessionId).connect(); 
			ArrayList<FileReferenceObject> fileReferences = FileReferenceUtilities.listFileReferences(session, sasWs, "");
			returnItem.setChildren(fileReferences);
		}
	     
		return returnItem;
	}  
	
	/**
	 * Finds one reference by name, ignoring case, among all references the default workspace
	 * reports, and returns its name, path and access method; throws if none matches.
	 */
	public FileReferenceObject getFileReference(String sessionId, String aFileRefName) throws Exception {
	    FileReferenceObject fileRefObj = null;

	      try
	      {
	          // Every flag is set, so no selectable field is left out of the listing.
	          boolean[] fieldInclusionMask = { true, 
	              true, 
	              true, 
	              true };

	          // The holders are out-parameters: ListFilerefs fills their value arrays, which are
	          // read in parallel below so index i of names, paths and accessMethods describes one
	          // reference.
	          StringSeqHolder names = new StringSeqHolder();
	          AssignmentContextSeqHolder assignmentCtxtSeqHolder = new AssignmentContextSeqHolder();
	          StringSeqHolder paths = new StringSeqHolder();
	          StringSeqHolder accessMethods = new StringSeqHolder();
	          IWorkspace sasWs = null; 

	          logger.debug("FileReferenceService.getFileReference()");

	          sasWs = SessionManager.getSessionManager().getSession(sessionId).connect();
	          
	          sasWs.FileService().ListFilerefs(fieldInclusionMask, 
	              names, 
	              assignmentCtxtSeqHolder, 
	              paths, 
	              accessMethods);
	          
	        // Scans in order and stops at the first case-insensitive match; asking for myref
	        // matches a listed MYREF, and the object keeps the listed spelling.
	        for (int i = 0;; ++i) {
	            if (i >= names.value.length)
	              break;

	            if (names.value[i].equalsIgnoreCase(aFileRefName)) {

	              fileRefObj = new FileReferenceObject(names.value[i], paths.value[i], 
	                  accessMethods.value[i], "", "");
	              
	              String fileRefStr = names.value[i] + "=" + paths.value[i] + 
	                                  "(" + accessMethods.value[i] + ")";
	              logger.debug("file reference: " + fileRefStr);
	              break;
	            }
	        }

	        // No match, including an empty listing, becomes an exception, which the catch below
	        // logs and rethrows.
	        if (fileRefObj == null) {
	          String errMsg = "File Reference does not exists for - " + 
	                          aFileRefName;
	          
	          throw new Exception(errMsg);
	        }
	      }
	      catch (Exception e)
	      {
	        logger.error("GET FILE REFERENCE ERROR: " + e.getMessage());
	        throw e;
	      }

	    return fileRefObj;
	  }
	
	/**
	 * Streams a reference's raw contents into the response body as plain text, chunk by chunk from
	 * the default workspace.
	 */
	public void getFileContent(String uuid, 
      String aFileRefName, 
      HttpServletResponse response) throws Exception {
		
		try {
			// The content type is set before the output stream is taken so it can still reach the
			// response headers.
			response.setContentType("text/plain");

			// Use the SAS Workspace.
			IWorkspace sasWs = null; 
			sasWs = SessionManager.getSessionManager().getSession(uuid).connect();
			
			// The handle returned here is released in the finally block below, after the stream is
			// closed.
			IFileref fileRef = sasWs.FileService().UseFileref(aFileRefName);
			
			OutputStream outStream = response.getOutputStream();
			IBinaryStream sasStream = null;
			OctetSeqHolder data = null;
			
			try {
				sasStream = fileRef.OpenBinaryStream(StreamOpenMode.StreamOpenModeForReading);
				
				data = new OctetSeqHolder();
				
				// Each read asks for at most 4096 bytes; the loop ends on a null or empty array,
				// so if reads return full chunks a 10000-byte file is written as 4096, 4096 and
				// 1808 bytes.
				sasStream.Read(4096, data); 
				
				while((data.value != null) && (data.value.length != 0)){							
					outStream.write(data.value);
					sasStream.Read(4096, data); 
				}
			} finally {
				// The stream and fileref are released whether or not every read succeeds.
				if (sasStream != null) {
					sasStream.Close();
				}
				fileRef._release();
			}
			
		} catch (Exception e) {
	    	e.printStackTrace();
			logger.error(e.getMessage());
			throw e;
	    }
	}

	/**
	 * Assigns a new reference on the given workspace and describes it in a returned object
	 * carrying the path, method and server name.
	 */
	public FileReferenceObject createFileReference(String uuid, IWorkspace sasWs, String aFileRefName, 
			String path, String method,	String serverName) throws Exception {

		FileReferenceObject fileRefObj = null;

		try {

			IFileService fileService = sasWs.FileService();

			// Validation runs first so a rejected name throws before anything is assigned.
			FileReferenceUtilities.validateFileRefInput(fileService, aFileRefName);

			StringHolder assignedNameHldr = new StringHolder();

			// The assigned name comes back through the holder, and that value, not the requested
			// name, goes into the returned object.
			fileService.AssignFileref(aFileRefName, method, path, "", assignedNameHldr);

			String assignedName = assignedNameHldr.value; 

			fileRefObj = new FileReferenceObject(assignedName, path, method, serverName, "");

		} catch (Exception e) {	    
			e.printStackTrace();
			throw e;
		}

		return fileRefObj;
	}

	/**
	 * Looks the reference up with UseFileref before deassigning it; an exception from either step
	 * is printed, logged and rethrown.
	 */
	public void deleteFileReference(String uuid, IWorkspace sasWs, String aFileRefName) throws Exception {
		try {

			IFileService fileService = sasWs.FileService();
			fileService.UseFileref(aFileRefName);
			fileService.DeassignFileref(aFileRefName);
		} catch (Exception e) {	    
			e.printStackTrace();
			logger.error(e.getMessage());
			throw e;	    
		}
	}

	public SasWorkspaceService getSasWorkspaceService() {
		return sasWorkspaceService;
	}

	public void setSasWorkspaceService(SasWorkspaceService aSasWorkspaceService) {
		sasWorkspaceService = aSasWorkspaceService;
	}
}
