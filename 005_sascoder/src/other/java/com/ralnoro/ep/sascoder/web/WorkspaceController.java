package com.ralnoro.ep.sascoder.web;

import com.ralnoro.ep.sascoder.rest.representations.WorkspaceObject;
import com.ralnoro.ep.sascoder.service.contentworkspace.ContentWorkspaceProvider;
import com.ralnoro.ep.sascoder.utilities.SASUtils;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.support.DefaultMultipartHttpServletRequest;
import org.springframework.web.util.UriUtils;

@Controller
public class WorkspaceController {
	@Autowired
	ContentWorkspaceProvider contentWorkspace;

	private static final Logger _logger = Logger.getLogger(WorkspaceController.class.getName());
	
	public static final String MEDIATYPE_JSON	= "application/json";
	
	private static boolean hasParentSegment(String relativePath) {
		for (String segment : relativePath.split("[/\\\\]")) {
			if ("..".equals(segment.trim())) {
				return true;
			}
		}
		return false;
	}
	
	
	/* 
	 * WorkspaceController provides a REST API to work with content objects on the worker side, for manipulating files and folders.
	 * Leverages ContentWorkspaceProvider, which contains the code for the actual file IO.
	 */
	
	/**
	 * create creates a file or folder in the workspace
	 */
	@RequestMapping(value = "/sasexec/sessions/{session}/workspace/**/{name:.*}", method = RequestMethod.POST)
	public @ResponseBody
	WorkspaceObject create(@PathVariable("session") String uuid, @PathVariable("name") String folderName, HttpServletRequest nativeRequest, HttpServletResponse response){
		String contentType ;
		WorkspaceObject createdObject = null;
		String parentPath, folderWithSub;

		try {

			// Get the type of object from ~type~ and clean the name
			String objectType = "";
			if (folderName.indexOf("~type~") > -1) {

				if (folderName.split("~type~").length > 1) {
					objectType = folderName.split("~type~")[1];
					folderName = folderName.split("~type~")[0];
				} else {
					folderName = folderName.replace("~type~", "");
				}

			}
			// get the content type
			contentType = nativeRequest.getContentType();

			// default to plain text when no content type is given
			if (contentType == null) {
				contentType = "text/plain";
			}

			//construct the path of the object.
			String path = nativeRequest.getRequestURI().substring(
					nativeRequest.getContextPath().length());

			//decode the path
			path = UriUtils.decode(path,"UTF-8");
			path = UriUtils.decode(path,"UTF-8");
			
			//isolate and extract the parent path
			int sessionIdPos = path.lastIndexOf(uuid);
	
			String prefix = uuid +"/workspace/";
			
			
			//this is the path below the workspace
			folderWithSub = path.substring(sessionIdPos+prefix.length());
			 
			try{ 				
				
				//find the folderName -- pull off the tail end of the string, without its "~type~" tag
				String[] parts = folderWithSub.split("/");
				folderName = parts[parts.length-1].split("~type~")[0];
			} catch (Exception e) {
				_logger.error(e.getMessage());
				throw new RuntimeException("create failed:"+e.getMessage());
			}  
			
			//the path must stay below the workspace
			if (hasParentSegment(folderWithSub)) {
				throw new IllegalArgumentException("Invalid workspace path: " + folderWithSub);
			}
						
			//get the parent path
			
			
			int folderPos = folderWithSub.lastIndexOf(folderName);
						
			parentPath = folderWithSub .substring(0, folderPos);

			
			//strip the leading slash if it exists
			if (parentPath.startsWith("/")) {
				parentPath = parentPath.substring(1);
			}	
			

			//if multipart, do the multipart create for file
			if (nativeRequest instanceof DefaultMultipartHttpServletRequest) {
				try {
					createdObject = contentWorkspace.createMultipleFiles(nativeRequest,response,uuid,parentPath,folderName);					
				} catch (Exception e) {
					_logger.error(e.getMessage());
					throw new RuntimeException("createMultipleFiles failed:"+e.getMessage());
				}
				
			} else 	
				//if the content type is a folder, do the create for the folder
				if (contentType.indexOf("text/folder") > -1 ) {
					try {
						//do the create folder
						createdObject = contentWorkspace.createFolder(nativeRequest,response,uuid,parentPath,folderName);
					} catch (Exception e) {
						_logger.error(e.getMessage());
						throw new RuntimeException("createFolder failed:"+e.getMessage());
					}			
				} else {
					//must be file
					//do the create file
					try {
						createdObject = contentWorkspace.createFile(nativeRequest,response,uuid,parentPath,folderName);
					} catch (Exception e) {
						_logger.error(e.getMessage());
						throw new RuntimeException("createFile failed:"+e.getMessage());
					}						
			}			
		} catch (Exception e) {
			response.setHeader("Exception",SASUtils.encodeException(e));
			 response.setStatus(HttpServletResponse.SC_NOT_FOUND);
             return null;
		}
		return createdObject;
	}
	
	/**
	 * check returns true or false if object at path exists or not
	 */
	@RequestMapping(value = "/sasexec/sessions/{session}/workspace/check/**", method = RequestMethod.GET)
	public @ResponseBody
	Object check(@PathVariable("session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) {
		
		try {
		String contentObjs = Boolean.FALSE.toString();
		
			try {
				contentObjs = contentWorkspace.checkContentObjects(nativeRequest,response,uuid,null,null);
			}catch (UnsupportedEncodingException e) {
				response.setHeader("Exception",SASUtils.encodeException(e));
				 response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			} catch (Exception e) {
				response.setHeader("Exception",SASUtils.encodeException(e));
				 response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			}
		return contentObjs;
		} catch(Exception e) {
			response.setHeader("Exception",SASUtils.encodeException(e));
			 response.setStatus(HttpServletResponse.SC_NOT_FOUND);
             return null;
		}
	}
	
	/**
	 * modified returns when the workspace objects were modified
	 */
	@RequestMapping(value = "/sasexec/sessions/{session}/workspace/modified/**", method = RequestMethod.GET)
	public @ResponseBody
	long modified(@PathVariable("session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) {
	   
		try {
		  try {
				return contentWorkspace.getModified(nativeRequest,response,uuid);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				throw new RuntimeException("Error getting path for workspace object(s)");
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException("Error getting workspace object(s)");
			} 

			
		} catch (Exception e) {
			response.setHeader("Exception",SASUtils.encodeException(e));
			 response.setStatus(HttpServletResponse.SC_NOT_FOUND);
             return -1;
		}
		
	}
	
	/**
	 * get returns a Vector of WorkspaceObject objects found at the request path
	 *
	 */
	@RequestMapping(value = "/sasexec/sessions/{session}/workspace/**", method = RequestMethod.GET)
	public @ResponseBody
	Object get(@PathVariable("session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) {
		try {
		  try {
			
				Vector<WorkspaceObject> contentObjs = contentWorkspace.getContentObjects(nativeRequest,response,uuid,null,null);
				return contentObjs;

			} catch (UnsupportedEncodingException e) {
				_logger.error(e.getMessage());
				throw new RuntimeException("Error getting path for workspace object(s)");
			} catch (Exception e) {
				_logger.error(e.getMessage());
				throw new RuntimeException("Error getting workspace object(s)");
			} 

			
		} catch (Exception e) {
			response.setHeader("Exception",SASUtils.encodeException(e));
			 response.setStatus(HttpServletResponse.SC_NOT_FOUND);
             return null;
		}		
		
	}
	/**
	 * getFolder returns the folder objects found at the request path
	 */
	@RequestMapping(value = "/sasexec/sessions/{session}/workspace/folder/**", method = RequestMethod.GET)
	public @ResponseBody
	Object getFolder(@PathVariable("session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) {
		
		try {
				
				Vector<WorkspaceObject> folderObjs = contentWorkspace.getFolder(nativeRequest,response,uuid);
				return folderObjs;
							

		} catch(UnsupportedEncodingException e) {
			_logger.error(e.getMessage());
			String errMsg = "Error getting path for workspace object(s)";
			response.setHeader("Exception",SASUtils.encodeException(e));
			 response.setStatus(HttpServletResponse.SC_NOT_FOUND);
             return null;
		} catch (Exception e) {
			_logger.error(e.getMessage());
			String errMsg = "Error getting workspace object(s)";
			response.setHeader("Exception",SASUtils.encodeException(e));
			 response.setStatus(HttpServletResponse.SC_NOT_FOUND);
             return null;
		} 
		
	}
	
	/**
	 * moveOrRename renames or moves a WorkspaceObject at path to new path
	 */
	@RequestMapping(value = "/sasexec/sessions/{session}/workspace/**/{name}", method = RequestMethod.PUT)
	public @ResponseBody void moveOrRename(@PathVariable("session") String uuid, @PathVariable("name") String name, HttpServletRequest nativeRequest, HttpServletResponse response) {
		try {
			contentWorkspace.moveOrRenameContentObject(nativeRequest,response,uuid);
		} catch(Exception e) {
			response.setHeader("Exception",SASUtils.encodeException(e));
			 response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}
	
	/**
	 * delete deletes file or folder at path
	 */
	@RequestMapping(value = "/sasexec/sessions/{session}/workspace/**", method = RequestMethod.DELETE)
	public void delete(@PathVariable("session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) {
		 try {	
				contentWorkspace.deleteContentObject(nativeRequest,response,uuid);
				
			}  catch (Exception e) {
				response.setHeader("Exception",SASUtils.encodeException(e));
				 response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			}		
	}
	
	
}
