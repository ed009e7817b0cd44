package com.ralnoro.ep.sascoder.web;

import com.ralnoro.ep.sascoder.rest.representations.WorkspaceObject;
import com.ralnoro.ep.sascoder.rest.representations.ZOSProperties;
import com.ralnoro.ep.sascoder.service.TruncationException;
import com.ralnoro.ep.sascoder.service.contentworkspace.ContentWorkspaceProvider;
import com.ralnoro.ep.sascoder.service.contentworkspace.ContentWorkspaceProviderIntegrated;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.sasstudio.tools.egp.utilities.EGPConversionResult;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.support.DefaultMultipartHttpServletRequest;
import org.springframework.web.util.UriUtils;

@Controller
public class WorkspaceController {
	
	/**
	 * Injected by Spring and used by every handler except getMVSDSProperties, which calls a static
	 * method instead.
	 */
	@Autowired
	ContentWorkspaceProvider contentWorkspace;
	
	private static final Logger _logger = Logger.getLogger(WorkspaceController.class.getName());
	
	public static final String MEDIATYPE_JSON= "application/json";
	private static final String EXTRACT_CPF_URI = "/sasexec/sessions/{session}/workspace/extractCpf"; 
	
	/**
	 * The regex {name:.*} keeps a dotted name such as "f.sas" whole, instead of letting suffix
	 * matching strip the ".sas".
	 */
	@RequestMapping(value="/sasexec/sessions/{session}/workspace/**/{name:.*}", method=RequestMethod.POST)
	@ResponseBody
	public WorkspaceObject create(@PathVariable("session") String uuid,
						     @PathVariable("name") String folderName,
						     HttpServletRequest nativeRequest, 
						     HttpServletResponse response) {
		
		try{
			String etmType="";
			WorkspaceObject createdObject = null;

			// A "~type~" tag splits the name, for example "proj~type~X" gives etmType "X" and
			// folderName "proj". For "proj~type~", split drops the trailing empty piece, so the
			// length is 1 and only the marker is removed.
			if (folderName.indexOf("~type~")>-1) {

				if (folderName.split("~type~").length>1){
					etmType = folderName.split("~type~")[1];
					folderName = folderName.split("~type~")[0];
				}else{
					folderName = folderName.replace("~type~", "");
				}
			}

			// A missing content type defaults to text/plain, so the indexOf check below never sees
			// null and the request falls to the create-file branch.
			String contentType = nativeRequest.getContentType();

			if(contentType == null)
				contentType = "text/plain";

			// The context path is removed, then the path is decoded twice, so a doubly encoded
			// segment such as "%2520" ends up as a space.
			String path=nativeRequest.getRequestURI().substring(nativeRequest.getContextPath().length());
			path = UriUtils.decode(path,"UTF-8");
			path = UriUtils.decode(path,"UTF-8");
			// path relative to the session workspace
			path= path.substring(path.lastIndexOf(uuid)+(uuid+"/workspace/").length());
			// The check runs after decoding, so an encoded ".." segment is also rejected before
			// the provider sees the path.
			if (hasParentSegment(path)) {
				throw new RuntimeException("create failed: invalid path");
			}

			String folder= path;
			try{
				// The name of the new object is the last path segment without its "~type~" suffix;
				// a failure here is logged and rethrown, so it ends in the 404 handling below.
				String[] subs = folder.split("/");
				folder=subs[subs.length-1].split("~type~")[0];
			}catch(Exception e){
				_logger.error("Unable to extract folder name.",e);
				throw new RuntimeException("create failed:"+e.getMessage());
			}
			// The last segment, without its "~type~" tag, becomes the new object's name, and path
			// keeps only the parent directory with its trailing slash. For "dir/f.sas" that is path
			// "dir/" and folder "f.sas".
			path=path.substring(0,path.lastIndexOf(folder));

			// The leading slash is stripped so the parent directory passed to the provider is
			// relative.
			if(path.startsWith("/")){
				path=path.substring(1);
			}


			// Branch order matters: a multipart upload always goes to createMultipleFiles,
			// whatever its content type, and only other requests are split into folder or file by
			// content type.
			if (nativeRequest instanceof DefaultMultipartHttpServletRequest) {
				try {
					createdObject = contentWorkspace.createMultipleFiles(nativeRequest, response, uuid, path, folder);		            
				} catch(Exception e) {
					_logger.error(e.getMessage());
					throw new RuntimeException("createMultipleFiles failed:"+e.getMessage());
				}

			} else if(contentType.indexOf("text/folder")>-1) {
				//create folder. 
				try {
					createdObject = contentWorkspace.createFolder(nativeRequest, response, uuid, path, folder);
				}catch (Exception e) {
					_logger.error(e.getMessage());
					throw new RuntimeException("Exception:"+e.getMessage());
				}

			}else{
				//create file. 				
				try {
					createdObject = contentWorkspace.createFile(nativeRequest, response, uuid, path, folder);
				} catch(TruncationException e){
					response.setHeader("Exception", SASUtils.encodeException(e));
					response.setStatus(499);
				} catch(Exception e) {
					_logger.error(e.getMessage());
					throw new RuntimeException("Exception:"+e.getMessage());
				}
			}	

			return createdObject;
		}catch(Exception e){
			response.setHeader("Exception", SASUtils.encodeException(e));       	    
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);   	     
		}

		return null;
	}
	
	/**
	 * The path is split on both forward and back slashes, and each segment is trimmed, so " .. "
	 * also counts. An empty path yields a single empty segment and returns false.
	 */
	private static boolean hasParentSegment(String relativePath) {
		for (String segment : relativePath.split("[/\\\\]")) {
			if ("..".equals(segment.trim())) {
				return true;
			}
		}
		return false;
	}
	
	@RequestMapping(value="/sasexec/sessions/{session}/workspace/check/**", method=RequestMethod.GET)
	@ResponseBody
	public Object check(@PathVariable("session") String uuid,
			HttpServletRequest nativeRequest,HttpServletResponse response){
		
		try{
				// The result starts as the string "false", so when the provider fails the client
				// still gets "false" in the body, together with the 404 and the "Exception"
				// header.
				String contentObjs = Boolean.FALSE.toString();
				try {
					contentObjs = contentWorkspace.checkContentObjects(nativeRequest, response, uuid,null,null);
				}catch (UnsupportedEncodingException e) {
					_logger.debug("Unable to check file",e);
					response.setHeader("Exception", SASUtils.encodeException(e));
					response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				} catch (Exception e) {
					_logger.debug("Unable to check file",e);
					response.setHeader("Exception", SASUtils.encodeException(e));
					response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				}

			return contentObjs;
		}catch(Exception e){
			response.setHeader("Exception", SASUtils.encodeException(e));       	    
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);   	     
		}

		return null;
		
	}
	
	@RequestMapping(value="/sasexec/sessions/{session}/workspace/modified/**", method=RequestMethod.GET)
	@ResponseBody
	public long modified(@PathVariable("session") String uuid, 
			HttpServletRequest nativeRequest,HttpServletResponse response){
		
		try{
				try {
					// On failure the provider's exception is wrapped with a generic message and
					// handled by the outer catch, which returns -1 after setting 404.
					return contentWorkspace.getModified(nativeRequest, response, uuid);
				} catch (UnsupportedEncodingException e) {
					_logger.error("Unable to get modified attribute.",e);
					throw new RuntimeException("Error getting path for workspace object(s)");	
				} catch (Exception e) {
					_logger.error("Unable to get modified attribute.",e);
					throw new RuntimeException("Error getting workspace object(s)");

				}
		}catch(Exception e){
			response.setHeader("Exception", SASUtils.encodeException(e));       	    
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);   	     
		}

		return -1;
		
	}
	
	@RequestMapping(value="/sasexec/sessions/{session}/workspace/**", method=RequestMethod.GET)
	@ResponseBody
	public Object get(@PathVariable("session") String uuid, 
			HttpServletRequest nativeRequest,HttpServletResponse response){
		
		try{
				Vector<WorkspaceObject> contentObjs;
	
				try {
					// The two null arguments are passed to the provider as they are.
					contentObjs = contentWorkspace.getContentObjects(nativeRequest, response, uuid,null,null);
					return contentObjs;
				} catch (UnsupportedEncodingException e) {
					_logger.error("Unable to get content object.",e);
					throw new RuntimeException("Error getting path for workspace object(s)");	
				} catch (Exception e) {
					_logger.error(e.getMessage());
					throw new RuntimeException("Error getting workspace object(s)");
	
				}
		}catch(Exception e){
			response.setHeader("Exception", SASUtils.encodeException(e));       	    
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);   	     
		}

		return null;
		
	}
	
	@RequestMapping(value="/sasexec/sessions/{session}/workspace/folder/**", method=RequestMethod.GET)
	@ResponseBody
	public Object getFolder(@PathVariable("session") String uuid,
			HttpServletRequest nativeRequest,HttpServletResponse response){
		
		Vector<WorkspaceObject> folderObjs;

		try {
			// Both failure branches set 404 and the encoded exception, then fall through to return
			// null.
			folderObjs = contentWorkspace.getFolder(nativeRequest, response, uuid);
			return folderObjs;
		} catch (UnsupportedEncodingException e) {
			_logger.error("Unable to get folder.",e);
			String errMsg = "Error getting path for workspace object(s)";
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		} catch (Exception e) {
			_logger.error(e.getMessage());
			String errMsg = "Error getting workspace object(s)";			
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}

		return null;
		
	}
	
	@RequestMapping(value="/sasexec/sessions/{session}/workspace/fileExits", method=RequestMethod.POST)
	@ResponseBody
	public Boolean isFileExists(@PathVariable("session") String uuid,
			HttpServletRequest nativeRequest,HttpServletResponse response,
			@RequestBody String filePath){
		
		try{
				// The request body is taken as a raw string file path; on any failure the method
				// returns null with status 404.
				return contentWorkspace.isFileExists(uuid, filePath);
		}catch(Exception e){
			_logger.error("Unable to check if file exists.",e);
			String errMsg = "Error getting workspace object(s)";			
			response.setHeader("Exception", SASUtils.encodeException(e));       	    
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);   	     
		}

		return null;	
	}
	
	@RequestMapping(value="/sasexec/sessions/{session}/workspace/PDSProp", method=RequestMethod.GET)
	@ResponseBody
	public Object getMVSDSProperties(@PathVariable("session") String uuid, 
			HttpServletRequest nativeRequest,HttpServletResponse response){

		 try{
			 String pdsName = nativeRequest.getParameter("PDSName");	
			 pdsName  = UriUtils.decode(pdsName ,"UTF-8");   // decoded the pdsName for encoded double quoted entity
			 pdsName  = UriUtils.decode(pdsName ,"UTF-8");   // the hex context is %2522
			 String sasCode = "";  
			 // single quotes are doubled so the name stays inside the SAS string literal
			 sasCode += "%let dsn = '"+pdsName.replace("'", "''")+"'; \n"  ;
			 sasCode += "%sasstudio_get_zos_ds_info(&dsn);" ;  
			 // Non-breaking spaces in the generated SAS code are replaced with plain spaces.
			 sasCode = sasCode.replace('\u00A0', ' ');
			 // The generated SAS code is run for this session and the data set properties it
			 // reports are returned.
			 ZOSProperties dsp = ContentWorkspaceProviderIntegrated.getzOSProperties(uuid, sasCode);	 
             return dsp;			 
	         }  catch(Exception e){
				response.setHeader("Exception", SASUtils.encodeException(e));       	    
				// A failure here is reported as 400 rather than the 404 used by the other
				// handlers.
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);   	     
				return null;		     
	    }

	}

	/**
	 * @param uuid
	 * @param name
	 * @param nativeRequest
	 * @param response
	 */
	@RequestMapping(value="/sasexec/sessions/{session}/workspace/**/{name}", method=RequestMethod.PUT)
	@ResponseBody
	public void moveOrRename(@PathVariable("session") String uuid, 
			@PathVariable("name") String name,
			HttpServletRequest nativeRequest,HttpServletResponse response){
		try{
			// The provider gets the raw request and response and works out the source and target
			// of the move or rename itself.
			contentWorkspace.moveOrRenameContentObject(nativeRequest, response, uuid);
		}catch(Exception e){
			response.setHeader("Exception", SASUtils.encodeException(e));       	    
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);   	     
		}
		return;		
	}


	@RequestMapping(value="/sasexec/sessions/{session}/workspace/**", method=RequestMethod.DELETE)
	public void delete(@PathVariable("session") String uuid, 
			HttpServletRequest nativeRequest,HttpServletResponse response){
		try{
			contentWorkspace.deleteContentObject(nativeRequest, response, uuid);
		}catch(Exception e){
			response.setHeader("Exception", SASUtils.encodeException(e));       	    
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);   	     
		}
		return;
		
	}
	
	@RequestMapping(value=EXTRACT_CPF_URI, method=RequestMethod.POST)
	@ResponseBody
	public EGPConversionResult extractCpf(
			@PathVariable("session") String uuid,
			@RequestBody String model,
			HttpServletRequest nativeRequest, 
			HttpServletResponse response)throws Exception{
		
		try{
			// The string body is parsed by the Jackson ObjectMapper into a Map; malformed JSON
			// throws and is reported as 404 through the catch below.
			ObjectMapper mapper = new ObjectMapper();
			@SuppressWarnings("unchecked")
			Map<String,Object> modelMap = mapper.readValue(model, Map.class);
			EGPConversionResult result = contentWorkspace.extractCpf(uuid,modelMap,nativeRequest,response);
			return result;
		}catch(Exception e){
			response.setHeader("Exception", SASUtils.encodeException(e));       	    
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);   	     
		}

		return null;
	}
}
