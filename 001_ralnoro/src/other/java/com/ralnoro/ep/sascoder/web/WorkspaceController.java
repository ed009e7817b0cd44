/*
 * Exposes workspace content under /sasexec/sessions/{session}/workspace as REST endpoints and
 * forwards each call to the injected ContentWorkspaceProvider, except z/OS data set properties,
 * which go through a static call on ContentWorkspaceProviderIntegrated. Most handlers pass the raw
 * request, response and session UUID on and leave the provider to read the item path from the
 * request. The create handler parses the path itself into a parent path and a name, then chooses
 * between multi-file, folder and file creation. Failures are reported through an encoded
 * "Exception" header and a status code, mostly 404, with a null, -1 or default return. Only
 * extractCpf parses a JSON body itself, using Jackson.
 */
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

/*
 * Handles workspace content object requests.
 */
@Controller
public class WorkspaceController {

	/**
	 * Spring-injected provider that does the workspace work for every handler except
	 * getMVSDSProperties.
	 */
	@Autowired ContentWorkspaceProvider contentWorkspace;
	private static final Logger _logger = Logger.getLogger(WorkspaceController.class.getName());

	public static final String MEDIATYPE_JSON = "application/json";

	private static final String EXTRACT_CPF_URI = "/sasexec/sessions/{session}/workspace/extractCpf";

	
	/**
	 * The ** lets the named item sit at any folder depth below the workspace root.
	 */
	@RequestMapping(value = "/sasexec/sessions/{session}/workspace/**/{name:.*}", method = RequestMethod.POST)
	@ResponseBody
	public WorkspaceObject create(@PathVariable("session") String uuid, @PathVariable("name") String folderName, HttpServletRequest nativeRequest, HttpServletResponse response) {
		WorkspaceObject createdObject = null;

		try{

			String objectType = "";
			// A tag such as report~type~sas splits into objectType sas and folderName report,
			// while a bare trailing tag, as in report~type~, is simply removed.
			if(folderName.indexOf("~type~") > -1){
				if(folderName.split("~type~").length > 1){
					objectType = folderName.split("~type~")[1];
					folderName = folderName.split("~type~")[0];
				}
				else folderName = folderName.replace("~type~", "");
			}
		    String contentType = nativeRequest.getContentType();
		    // Requests with no content type count as plain text, which sends non-multipart ones to
		    // createFile below.
		    if(contentType == null){contentType = "text/plain";}
		    // Strips the servlet context path so the path starts at the application's own mapping.
		    String path = nativeRequest.getRequestURI().substring(nativeRequest.getContextPath().length());
		    
			// Decoding twice undoes two layers of percent-encoding, e.g. %2520 becomes %20 and
			// then a space.
			path = UriUtils.decode(path,"UTF-8");
			path = UriUtils.decode(path,"UTF-8");
			// lastIndexOf is used so that everything after "<uuid>/workspace/" forms the relative
			// path, e.g. ".../abc/workspace/dir/sub/f.sas" gives "dir/sub/f.sas". The folder name
			// is then taken again as its last segment without its "~type~" tag, which replaces
			// the value parsed above.
			int sessionIdPos = path.lastIndexOf(uuid);
			String prefix = uuid+"/workspace/";
			String folderWithSub = path.substring(sessionIdPos + prefix.length());
			try{
				String[] parts = folderWithSub.split("/");
				folderName = parts[parts.length-1].split("~type~")[0];
			}catch(Exception e){
				_logger.error(e.getMessage());
				throw new RuntimeException("create failed:"+e.getMessage());
			}
			// The parent path is whatever precedes the last occurrence of the name: for
			// dir/sub/f.sas it is dir/sub/, keeping its trailing slash, and for a top-level f.sas
			// it is empty.
			int folderPos = folderWithSub.lastIndexOf(folderName);
			String parentPath = folderWithSub.substring(0, folderPos);
			if(parentPath.startsWith("/")){
				parentPath = parentPath.substring(1);
			}
			// Multipart uploads are checked first, whatever their content type, so folder creation
			// is reached only by non-multipart requests whose content type contains text/folder.
			if (nativeRequest instanceof DefaultMultipartHttpServletRequest){
				try{
					createdObject = contentWorkspace.createMultipleFiles(nativeRequest, response, uuid, parentPath, folderName);
				}catch(Exception e){
					_logger.error(e.getMessage());
					throw new RuntimeException("createMultipleFiles failed:"+e.getMessage());
				}
			}else{
				if(contentType.indexOf("text/folder")> -1){
					try{
						createdObject = contentWorkspace.createFolder(nativeRequest, response, uuid, parentPath, folderName);
					}catch(Exception e){
						_logger.error(e.getMessage());
						throw new RuntimeException("Exception:"+e.getMessage());
					}
				}
				else {
					try {
						createdObject = contentWorkspace.createFile(nativeRequest, response, uuid, parentPath, folderName);
					} catch (TruncationException tex) {
						response.setHeader("Exception", SASUtils.encodeException(tex));			
						response.setStatus(499);
						return createdObject;
					} catch (Exception ex) {
						_logger.error(ex.getMessage());
						// These wrapped failures are caught by the outer handler, which turns them
						// into the header and a 404.
						throw new RuntimeException("Exception:"+ex.getMessage());							
					}
				}
			}
		}
		
		catch (Exception ex) {
			response.setHeader("Exception", SASUtils.encodeException(ex));			
			response.setStatus(404);
			return null;
		}

		return createdObject;
	}

	@RequestMapping(value = "/sasexec/sessions/{session}/workspace/check/**", method = RequestMethod.GET)
	@ResponseBody
	public Object check(@PathVariable("session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) {
		String contentObjs = Boolean.FALSE.toString();
		
		try{
			try {
				contentObjs = contentWorkspace.checkContentObjects(nativeRequest, response, uuid, null, null);
			} catch (UnsupportedEncodingException ex) {
				response.setHeader("Exception", SASUtils.encodeException(ex));
				response.setStatus(404);
			} catch (Exception e) {
				response.setHeader("Exception", SASUtils.encodeException(e));
				response.setStatus(404);
			}
		}
		
		catch (Exception ex) {
			response.setHeader("Exception", SASUtils.encodeException(ex));
			response.setStatus(404);
			return null;
		}
			
		return contentObjs;
	}

	/**
	 * Any provider failure is rethrown with a fixed message, so the header carries that message
	 * and the method returns -1 with status 404.
	 */
	@RequestMapping(value = "/sasexec/sessions/{session}/workspace/modified/**", method = RequestMethod.GET)
	@ResponseBody
	public long modified(@PathVariable("session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) {
		try{
			try {
				return contentWorkspace.getModified(nativeRequest, response, uuid);
			} 
			catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
				throw new RuntimeException("Error getting path for workspace object(s)");
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException("Error getting workspace object(s)");
			}
		}
		catch (Exception ex) {
			response.setHeader("Exception", SASUtils.encodeException(ex));
			response.setStatus(404);
		}
		
		return -1L;
	}
	
	/**
	 * Catch-all GET for workspace paths not matched by check, modified or folder; returns the
	 * provider's Vector as the body, or null with a 404 header.
	 */
	@RequestMapping(value = "/sasexec/sessions/{session}/workspace/**", method = RequestMethod.GET)
	@ResponseBody
	public Object get(@PathVariable("session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) {
		try {
			try {
				@SuppressWarnings("unchecked")
				Vector<WorkspaceObject> contentObjs = contentWorkspace.getContentObjects(nativeRequest, response, uuid, null, null);
				return contentObjs;
			} 
			catch (UnsupportedEncodingException ex) {
				_logger.error(ex.getMessage());
				throw new RuntimeException("Error getting path for workspace object(s)");
			} catch (Exception e) {
				_logger.error(e.getMessage());
				throw new RuntimeException("Error getting workspace object(s)");
			} 
		}
		
		catch (Exception ex) {
			response.setHeader("Exception", SASUtils.encodeException(ex));
			response.setStatus(404);
		}
		
		return null;
	}

	@RequestMapping(value = "/sasexec/sessions/{session}/workspace/folder/**", method = RequestMethod.GET)
	@ResponseBody
	public Object getFolder(@PathVariable("session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) {
		try {
			@SuppressWarnings("unchecked")
			Vector<WorkspaceObject> folderObjs = contentWorkspace.getFolder(nativeRequest, response, uuid);
			return folderObjs;
		} 
		catch (UnsupportedEncodingException ex) {
			_logger.error(ex.getMessage());
			String errMsg = "Error getting path for workspace object(s)";
			response.setHeader("Exception", SASUtils.encodeException(ex));
			response.setStatus(404);
		} catch (Exception e) {
			_logger.error(e.getMessage());
			String errMsg = "Error getting workspace object(s)";
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		} 
		
		return null;
	}
	/**
	 * The body is taken as the raw file path string; a failure returns null with a 404 header
	 * instead of false.
	 */
	@RequestMapping(value = "/sasexec/sessions/{session}/workspace/fileExits", method = RequestMethod.POST)
	@ResponseBody
	public Boolean isFileExists(@PathVariable("session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response,@RequestBody String filePath) {
		try{
			return contentWorkspace.isFileExists(uuid,filePath);
		}catch(Exception e){
			_logger.error(e.getMessage());
			String errMsg = "Error getting workspace object(s)";
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
		return null;
	}

	/**
	 * Builds a short macro call for the data set named by the PDSName query parameter and runs it
	 * through the integrated provider to get its properties.
	 */
	@RequestMapping(value = "/sasexec/sessions/{session}/workspace/PDSProp", method = RequestMethod.GET)
	@ResponseBody
	public Object getMVSDSProperties(@PathVariable("session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) {
		try {
			String pdsName = nativeRequest.getParameter("PDSName");
			// Decoded twice, as in create, to undo double percent-encoding.
			pdsName = UriUtils.decode(pdsName, "UTF-8");
			pdsName = UriUtils.decode(pdsName, "UTF-8");
			// Double embedded single quotes so the name stays inside the quoted literal
			pdsName = pdsName.replace("'", "''");
			String sasCode = "";
			sasCode = sasCode + "%let dsn = '"+pdsName+"'; \n"+"%sasstudio_get_zos_ds_info(&dsn);";
			
			// Replace non-breaking spaces (character 160) with regular spaces.
			sasCode = sasCode.replace('\u00a0', ' ');
			
			ZOSProperties dsp = ContentWorkspaceProviderIntegrated.getzOSProperties(uuid, sasCode);
			
			return dsp;
		}catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			// Failures here use status 400 rather than the 404 used by the other handlers in this
			// class.
			response.setStatus(400);
		}
		return null;
	}
	
	
	/**
	 * Delegates entirely to the provider with the request, response and UUID; an error becomes a
	 * 404 with an encoded header.
	 */
	@RequestMapping(value = "/sasexec/sessions/{session}/workspace/**/{name}", method = RequestMethod.PUT)
	@ResponseBody
	public void moveOrRename(@PathVariable("session") String uuid, @PathVariable("name") String name, HttpServletRequest nativeRequest, HttpServletResponse response){
		try{
			contentWorkspace.moveOrRenameContentObject(nativeRequest, response, uuid);
		}catch(Exception e){
				response.setHeader("Exception", SASUtils.encodeException(e));			
				response.setStatus(404);
			}
	}
	
	@RequestMapping(value = "/sasexec/sessions/{session}/workspace/**", method = RequestMethod.DELETE)
	public void delete(@PathVariable("session") String uuid,  HttpServletRequest nativeRequest, HttpServletResponse response){
		try{contentWorkspace.deleteContentObject(nativeRequest, response, uuid);
		}catch(Exception e){
			response.setHeader("Exception", SASUtils.encodeException(e));			
			response.setStatus(404);
		}
	}
	 
	/**
	 * Jackson parses the body into a map before the provider converts it; malformed JSON and
	 * provider failures alike return null with a 404 header.
	 */
	@RequestMapping(value = EXTRACT_CPF_URI, method = RequestMethod.POST)
	@ResponseBody
	public EGPConversionResult extractCpf(@PathVariable("session") String uuid, @RequestBody String requestBody, HttpServletRequest nativeRequest,
			 HttpServletResponse response) throws Exception{

		EGPConversionResult conversionResult = null;
		
        try
        {
        	ObjectMapper mapper = new ObjectMapper();
        	
        	@SuppressWarnings("unchecked")
			Map<String, Object> payload = mapper.readValue(requestBody, Map.class);
 
        	conversionResult =  contentWorkspace.extractCpf(uuid, payload, nativeRequest, response);
        }
        catch (Exception ex)
        {
            response.setHeader("Exception", SASUtils.encodeException(ex));
            response.setStatus(404);
        }
        
        return conversionResult;

	}
}
