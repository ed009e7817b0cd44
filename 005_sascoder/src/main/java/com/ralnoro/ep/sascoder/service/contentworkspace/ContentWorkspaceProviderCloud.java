/*
 * Implements the content workspace provider against a remote REST workspace service, plus one
 * IOM-based file streamer. Request paths are turned into service URLs under the configured base
 * URL, either "/sasexec/workspace/" for folders and files or "/sasexec/workspacecontents/" for raw
 * contents. Each URL is decorated by the authentication provider and then sent with a fresh
 * RestTemplate. JSON replies are parsed with Jackson into PaasFolder or PaasFile and copied into
 * WorkspaceObject or TreeObject results. Client paths may start with the "_root_" symbol and may
 * carry "~ps~" in place of "/" so that a whole path fits in one URI segment. Session-bound methods
 * look up the RestSession and validate its cookie before doing any work, and they report failures
 * through an "Exception" response header with status 404 rather than by throwing.
 */
package com.ralnoro.ep.sascoder.service.contentworkspace;

import com.ralnoro.ep.sascoder.config.EnvSettings;
import com.ralnoro.ep.sascoder.rest.representations.Folder;
import com.ralnoro.ep.sascoder.rest.representations.Link;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.TreeObject;
import com.ralnoro.ep.sascoder.rest.representations.WorkspaceObject;
import com.ralnoro.ep.sascoder.rest.representations.paas.PaasFile;
import com.ralnoro.ep.sascoder.rest.representations.paas.PaasFolder;
import com.ralnoro.ep.sascoder.service.auth.AuthenticationProvider;
import com.ralnoro.ep.sascoder.service.auth.RestTemplateErrorHandler;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.FileUtilities;
import com.ralnoro.ep.sascoder.utilities.PaasUtilities;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.iom.SAS.IBinaryStream;
import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IFileref;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.StreamOpenMode;
import com.ralnoro.iom.SASIOMDefs.OctetSeqHolder;
import com.ralnoro.sasstudio.tools.egp.utilities.EGPConversionResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.omg.CORBA.StringHolder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.support.DefaultMultipartHttpServletRequest;

/**
 * Every REST call in this class takes its host from envSettings and is signed through
 * authProvider, so both must be set before any method that builds a URL runs.
 */
public class ContentWorkspaceProviderCloud implements ContentWorkspaceProvider{

	/**
	 * Every workspace URL passes through decorateUrl on this provider before it is sent; the field
	 * is autowired or set through setAuthProvider.
	 */
	@Autowired
	AuthenticationProvider authProvider;
	
	/**
	 * Supplies the service base URL used by both URI builders and the directory that autoexec.sas
	 * is mapped to.
	 */
	@Autowired
	EnvSettings envSettings;
	
	/**
	 * Named after the runtime class, so a subclass logs under its own name.
	 */
	Logger logger = Logger.getLogger(this.getClass());
	
	public static final String MEDIATYPE_JSON = "application/json";
	
	/**
	 * Get-or-create: a GET on the folder URL decides the path. A 404 leads to a POST on the same
	 * URL, and the body of its 201 reply is used; a 200 reuses the fetched body, so an existing
	 * folder is returned rather than rejected. Any other status, or a POST that does not return
	 * 201, is logged and thrown. The URL is built from folderName alone through buildWorkspaceUri.
	 */
	@Override
    public WorkspaceObject createFolder(HttpServletRequest nativeRequest,
            HttpServletResponse response, String uuid, String parentPath,
            String folderName) throws Exception {
	    
	    WorkspaceObject newFolder = null;
	    String jsonFolderBody = null;
	    
        // The status branches below expect error replies such as 404 to come back from exchange as
        // a ResponseEntity, so this handler is installed before the first call.
        RestTemplate template = new RestTemplate();
        template.setErrorHandler(new RestTemplateErrorHandler());
        
        HttpHeaders headers = new HttpHeaders();
        // The same entity, with this content type and no body, serves both the GET and the POST.
        headers.setContentType(MediaType.valueOf("application/vnd.sas.folder"));
        HttpEntity<String> request = new HttpEntity<String>(headers);
        
        // For example, folderName "_root_/proj" becomes "<base>/sasexec/workspace/proj".
        String folderUrl = buildWorkspaceUri(folderName);
    	String decoratedFolderUrl = authProvider.decorateUrl(folderUrl);
        logger.info("Creating folder at URL=" + decoratedFolderUrl);
        ResponseEntity<String> fetchResponse = template.exchange(decoratedFolderUrl,
                HttpMethod.GET, request, String.class);
        
        // First, see if the folder already exists.  If so, return it.
        if (fetchResponse.getStatusCode() == HttpStatus.NOT_FOUND) {
            // Folder does not already exist.  Attempt to create it.
            ResponseEntity<String> createResponse = template.exchange(decoratedFolderUrl,
                HttpMethod.POST, request, String.class);
            
            // Only 201 counts as a successful create; a 200 from the POST is treated as an error.
            if (createResponse.getStatusCode() != HttpStatus.CREATED) {
                // An error occurred, just log and bail
                String errMsg = "Error creating workspace folder: " + createResponse.getStatusCode() 
                        + " - " + createResponse.getBody();
                logger.error(errMsg);
                throw new Exception(errMsg);
            }
            
            jsonFolderBody = createResponse.getBody();
        } else if (fetchResponse.getStatusCode() == HttpStatus.OK) {
            jsonFolderBody = fetchResponse.getBody();
        } else {
            // An error occurred, just log and bail
            String errMsg = "Error fetching workspace folder: " + fetchResponse.getStatusCode() 
                    + " - " + fetchResponse.getBody();
            logger.error(errMsg);
            throw new Exception(errMsg);
        }

        // Stays null only when a successful reply had no body, in which case the method returns
        // null.
        if (jsonFolderBody != null) {
            // Convert response to workspace object
            newFolder = new WorkspaceObject();
            
            PaasFolder folder = null;
            ObjectMapper mapper = new ObjectMapper();

            folder = mapper.readValue(jsonFolderBody, PaasFolder.class);
            // Only one leading slash is stripped, so the name keeps inner segments: path
            // "/proj/src" gives the name "proj/src".
            newFolder.setName(this.removeLeadingSlash(folder.getPath()));
            newFolder.setModifiedDate(folder.getModifiedDate());
            newFolder.setPath(folder.getPath());
            
            // Takes the first link whose rel is SELF; if there is none, the link is left unset.
            for (Link tLink : folder.getLinks()) {
                if (Link.SELF.equals(tLink.getRel())) {
                    newFolder.setLink(tLink);
                    break;
                }
            }
        }
        
    	return newFolder;
	}
	
	/**
	 * Writes the raw request body as a new file. The target is parentPath plus fileName, except
	 * that a file named autoexec.sas goes to the configured autoexec location whatever the parent
	 * is. The content type comes from the request, defaulting to text/plain, and the upload itself
	 * is delegated to the private createFile.
	 */
	@Override
	public WorkspaceObject createFile(HttpServletRequest nativeRequest,
			HttpServletResponse response, String uuid, String parentPath, String fileName)
			throws Exception {
		
		String completeFileName = null;
		WorkspaceObject wsFile = new WorkspaceObject();
		//check if parentPath contains root path symbol
		parentPath = removeRootFolderSymbol(parentPath);
    	//construct the full path 
    	StringBuffer fullPath = new StringBuffer(parentPath);
    	// Guarantees exactly one separator before the name: "/dir" becomes "/dir/", while "/dir/"
    	// is left as is.
    	if (!parentPath.endsWith("/"))
    		fullPath.append("/");
    	
    	String requestContentType = nativeRequest.getContentType();
    	//default
    	MediaType contentType = MediaType.TEXT_PLAIN;
    	
    	
    	//is this the autoexec file?
    	if (fileName.equals("autoexec.sas")) {
    		//set type to text file
    		contentType = MediaType.valueOf("text/file; charset=UTF-8");
    		// The location is joined without adding a slash, so the configured value must end with
    		// a separator for autoexec.sas to be its own path segment.
    		completeFileName = envSettings.getAutoexecLocation() + "autoexec.sas";
    	}
    	else {
    		//retrieve request contentType
        	if (requestContentType != null)
        		contentType = MediaType.valueOf(requestContentType);
        	
        	completeFileName = fullPath.append(fileName).toString();
    	}
    	
    	// The whole stream is consumed by the private createFile, which reads it into a string
    	// before sending.
    	InputStream is = nativeRequest.getInputStream();
    	wsFile = createFile(completeFileName, contentType, is);
		return wsFile;
	}
	
	/**
	 * POSTs the text to the workspace URL for completeFileName and expects 201 Created with a
	 * PaasFile JSON body, from which the path, modified time and self link are copied. Any other
	 * status throws with the URL and the reply body. Jackson and I/O failures, including failures
	 * while reading the input stream, are logged and rethrown as a plain Exception carrying the
	 * message.
	 */
	private WorkspaceObject createFile(String completeFileName, MediaType contentType, InputStream is) throws Exception {
		WorkspaceObject wsFile = new WorkspaceObject();
		try{
	        RestTemplate template = new RestTemplate();
	    	template.setErrorHandler(new RestTemplateErrorHandler());
	    	
	        HttpHeaders headers = new HttpHeaders();
	        headers.setContentType(contentType);
	        // JSON is requested because a successful reply is parsed as PaasFile below.
	        List<MediaType> acceptableMediaTypes = 	new ArrayList<MediaType>();
	        acceptableMediaTypes.add(MediaType.APPLICATION_JSON);
	        headers.setAccept(acceptableMediaTypes);
	        
	        // The entity body is a String, so the stream is decoded as UTF-8 and held in memory in
	        // full before anything is sent.
	        String contents = FileUtilities.getStreamString(is, "UTF-8");
	
	        HttpEntity<String> sessionRequest = new HttpEntity<String>(contents, headers);
	        
	        // For example, "/dir/a.sas" becomes "<base>/sasexec/workspace/dir/a.sas" once the
	        // leading slash is removed.
	        String contentWorkspaceUrl= buildWorkspaceUri(completeFileName);
	        String decoratedUrl = authProvider.decorateUrl(contentWorkspaceUrl);
	        
	        ResponseEntity<String> paasResponse = null;
	        
	        paasResponse = template.exchange(decoratedUrl,
	                                  HttpMethod.POST, sessionRequest , String.class);
		    // Only 201 is accepted; a 200 reply falls through to the error branch.
		    if (HttpStatus.CREATED == paasResponse.getStatusCode()) {
		    	
		    	String jsonBody = paasResponse.getBody();
		    	//extract file object from Paasfile JSON 
		    	ObjectMapper mapper = new ObjectMapper();
		    	PaasFile file = null;
		    	file = mapper.readValue(jsonBody, PaasFile.class);
		    	// Unlike createFolder, the name here is the full path with its leading slash kept.
		    	wsFile.setName(file.getPath());
		    	// The parsed date is stored as epoch milliseconds through getTime().
		    	wsFile.setModifiedDate(file.getModifiedDate().getTime());
		    	wsFile.setPath(file.getPath());
		        //add if self link
		        for (Link tLink : file.getLinks()) {
		            if (Link.SELF.equals(tLink.getRel())){
		                wsFile.setLink(tLink);
		                break;
		            }
		        }
		    	   
		    } else {
		    	// The logged and thrown message includes the decorated URL.
		    	StringBuffer errMsg = new StringBuffer("query failed for fileref URI=" 
		    	 	   + decoratedUrl);
		    	errMsg.append(", error was" + paasResponse.getBody());
		    	logger.error(errMsg);
		    	
		        throw new Exception(errMsg.toString());
		    }
		  
	        
		}catch(JsonParseException e) {
			e.printStackTrace();
			String errMsg = "error JsonParseException converting File to JSON. Exception is" + e.getMessage();
			logger.error(errMsg);
			throw new Exception(errMsg);
		}catch(JsonMappingException e) {
			e.printStackTrace();
			String errMsg = "error JsonMappingException converting File to JSON. Exception is" + e.getMessage();
			logger.error(errMsg);
			throw new Exception(errMsg);
		}catch(IOException e) {
			e.printStackTrace();
			String errMsg = "error IOException converting File to JSON. Exception is" + e.getMessage();
			logger.error(errMsg);
			throw new Exception(errMsg);
		}
    	return wsFile;
	}

	/**
	 * Uploads every part of a multipart request. The target folder is read from the request URI
	 * after "/<uuid>/workspace/", each part's original file name has path and wildcard characters
	 * replaced with underscores, and each part is created through the private createFile. Only the
	 * WorkspaceObject of the last part created is returned, and null is returned when the request
	 * has no parts.
	 */
	@Override
	public WorkspaceObject createMultipleFiles(HttpServletRequest nativeRequest, HttpServletResponse response,
	        String uuid, String parentPath, String folderName) throws Exception {
	    
		
		//check if parentPath contains root path symbol
		parentPath = removeRootFolderSymbol(parentPath);
		//construct the full path 
    	StringBuffer fullPath = new StringBuffer(parentPath);
    	if (!parentPath.endsWith("/"))
    		fullPath.append("/");


    	String agent = nativeRequest.getHeader("user-agent");
        boolean ieHack = false;

        if ((agent != null) && (agent.indexOf("MSIE") > -1)) {
        	if (agent.toLowerCase().indexOf("msie 9.0;")>-1) {
        	   	 ieHack = true;
        	}
        	if (agent.toLowerCase().indexOf("mozilla/5")==-1) {
        	   	 ieHack = true;
        	}
        }
        // The cast fails with ClassCastException unless the request was already resolved as a
        // multipart request.
        DefaultMultipartHttpServletRequest multiRequest = (DefaultMultipartHttpServletRequest)nativeRequest;
        MultiValueMap<String, MultipartFile> files = multiRequest.getMultiFileMap();
        Set<String> keys = files.keySet();
        WorkspaceObject wfile = null; 
        // The session is looked up with the trimmed uuid.
        RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
        
        // Determine the workspace path based on the session id
    	String ws = "/" + uuid + "/workspace/";
    	// The pattern and the URI are both lowercased only for the search, while the substring is
    	// cut from the original URI so the folder keeps its case: with uuid "abc" and URI
    	// "/svc/ABC/Workspace/Dir/", urlPath becomes "Dir/".
    	ws = ws.toLowerCase();
    	
		int idx =  nativeRequest.getRequestURI().toLowerCase().lastIndexOf(ws);
		
	    String urlPath = nativeRequest.getRequestURI().substring(idx + ws.length());
	    // Decodes percent escapes and, as URLDecoder does, turns '+' into a space: "My%20Dir/"
	    // becomes "My Dir/".
	    urlPath = URLDecoder.decode(urlPath, "UTF-8");
        Iterator<String> keyIter = keys.iterator();
        while (keyIter.hasNext()){
        	session.getUserDirectory();
	        String key = keyIter.next();
	        List<MultipartFile> fileList = files.get(key);
	        Iterator<MultipartFile> fileIter = fileList.iterator();
		    while (fileIter.hasNext()) {
	            MultipartFile file = fileIter.next();
	            //get file name
	            String fileName = file.getOriginalFilename();
	            
	            // Any of / \ * # % ? in the name triggers the rewrite below, so a client cannot
	            // nest paths through the file name.
	            if (fileName.indexOf("/") != -1 ||
	                    fileName.indexOf("\\") !=-1 ||
	                    fileName.indexOf("*") !=-1 ||
	                    fileName.indexOf("#") !=-1 ||
	                    fileName.indexOf("%") !=-1 ||
	                    fileName.indexOf("?") !=-1 ) {
                    fileName = fileName.replaceAll("/", "_");
                    // replaceAll takes regular expressions, so the backslash, star and question
                    // mark are escaped; "a\b*?.sas" becomes "a_b__.sas".
                    fileName = fileName.replaceAll("\\\\", "_");
                    fileName = fileName.replaceAll("\\*", "_");
                    fileName = fileName.replaceAll("#", "_");
                    fileName = fileName.replaceAll("%", "_");
                    fileName = fileName.replaceAll("\\?", "_");
		        }
	            //construct the complete file name with path
	            String completeFileName = urlPath + fileName;
	            //create the file
	            InputStream is = file.getInputStream();			
	            String fileType = file.getContentType();
	            // A part without a content type is sent as text/plain; MediaType.valueOf throws if
	            // the part declares an unparseable type.
	            wfile = createFile(completeFileName, fileType != null ? MediaType.valueOf(fileType) : MediaType.TEXT_PLAIN, is);
	            
		    }
		    if (wfile != null && ieHack ) {
	        	 throw new RuntimeException("updated code not implemented.");
	        }
            
        }
    	
		// Results of earlier parts are overwritten, so only the last one reaches the caller.
		return wfile;

	}

	@Override
	public String checkContentObjects(
	        HttpServletRequest nativeRequest, HttpServletResponse response, 
	        String uuid, String parentPath, String folderName) throws Exception {
		return null;
	}

	/**
	 * Streams a file's contents back in the HTTP response rather than in the return value, which
	 * is always null. Query parameter names are matched case-insensitively; download=true switches
	 * to an attachment with an octet-stream type. The file path is the request URI after
	 * "/<uuid>/workspace/", and the contents come from a GET on the workspacecontents URL. A reply
	 * other than 200 writes nothing.
	 */
	@Override
	public Vector<WorkspaceObject> getContentObjects(HttpServletRequest nativeRequest, 
			HttpServletResponse response, String uuid, String parentPath, String folderName) 
					throws Exception {
		Enumeration<?> parmEnum = nativeRequest.getParameterNames();
		Properties downloadProps = new Properties();
		while (parmEnum.hasMoreElements()) {
			String name = (String) parmEnum.nextElement();
			String value = nativeRequest.getParameter(name);
			// Keys are lowercased, so "Download" and "download" are the same key; getParameter
			// yields the first value of a repeated parameter.
			downloadProps.setProperty(name.toLowerCase(), value);
		}
		boolean isDownload = false;
		// Only "true", in any letter case, enables the download behaviour.
		isDownload = Boolean.parseBoolean(downloadProps.getProperty("download", "false"));
		if (isDownload)
			response.setHeader("Content-Disposition", "attachment; filename="+downloadProps.getProperty("filename", "default.txt"));
		String pattern = "/" + uuid + "/workspace/";
		// With no match getPath returns "", which buildWorkspaceContentsUri turns into
		// "<base>/sasexec/workspacecontents/" with no path appended.
		String path = getPath(pattern, nativeRequest.getRequestURI());
		path = URLDecoder.decode(path, "UTF-8");
    	
		// Only a root-level path equal to "autoexec.sas" is redirected to the configured autoexec
		// location.
		if (path.equals("autoexec.sas")) {
    		path = envSettings.getAutoexecLocation() + "autoexec.sas"; 
    	}
		
        RestTemplate template = new RestTemplate();
        template.setErrorHandler(new RestTemplateErrorHandler());
        
        WorkspaceObject wsObject = new WorkspaceObject();
        wsObject.setName(folderName);
        wsObject.setPath(folderName);
        
        String fileUri= buildWorkspaceContentsUri(path);
        
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        HttpEntity<String> sessionRequest = new HttpEntity<String>(headers);

        //decorate url
    	String decoratedUrl = authProvider.decorateUrl(fileUri);
        
        ResponseEntity<String> paasResponse = null;
        
        paasResponse = template.exchange(decoratedUrl, HttpMethod.GET,
                                  sessionRequest, String.class);
	    // Headers and contents are written only on 200; other statuses leave the response
	    // untouched here.
	    if (HttpStatus.OK == paasResponse.getStatusCode()) {
			String contents = paasResponse.getBody();
			if (!isDownload) {
				response.setContentType(MediaType.TEXT_PLAIN.toString());
			}
			else {
				response.setContentType(MediaType.APPLICATION_OCTET_STREAM.toString());
			}
			//get the output stream
			OutputStream outStream = response.getOutputStream();
			// getBytes() with no argument encodes with the platform default charset.
			byte[] contentBytes = contents.getBytes();
			outStream.write(contentBytes);
	    }
	    
		return null;
	}
	
	
	@Override
	public void deleteContentObject(HttpServletRequest nativeRequest, HttpServletResponse response, 
			String uuid) {
		
		throw new RuntimeException("method not implemented for cloud");
		
	}

	@Override
	public void deleteFolder(String wsPath) {
		// Not yet implemented for cloud
		throw new RuntimeException("method not implemented");
	}

	@Override
	public WorkspaceObject getFolderWithChildren(String wsPath) {
		// Not yet implemented for cloud
		return null;
	}

	@Override
	public  WorkspaceObject getFolder(String wsPath) {
		// Not yet implemented for cloud
		return null;
	}
	
	@Override
	public long getModified(HttpServletRequest nativeRequest,
			HttpServletResponse response, String uuid) throws Exception {
		//Not yet implemented for cloud
		return -1;
	}
	
	@Override
	public void moveOrRenameContentObject(HttpServletRequest nativeRequest, 
			HttpServletResponse response, String uuid) {
		
		throw new RuntimeException("method not implemented for cloud");
		
	}
	
	//utilities for the service provider
	public  void returnFileStream(RestSession wsSession, String path, HttpServletResponse response, boolean dl) 
		throws Exception{
		try {
			// Set before any work, so error responses carry the CORS header as well.
			response.setHeader("Access-Control-Allow-Origin", "*");
			//get the workspace
	        IWorkspace ws = wsSession.connect();

			StringHolder assignedNameHldr = new StringHolder();
		 	IFileService fileService = ws.FileService();
		 	IFileref fileRef = fileService.AssignFileref("        ", "DISK", path, "", assignedNameHldr);
		  	// Plain text for viewing; for downloads the force-download type and binary transfer
		  	// headers are used.
		  	if (!dl) {
		  		response.setContentType("text/plain");
		  	}
		  	else
		  	{
		  		response.setContentType("application/force-download");    
		  		response.setHeader("Content-Transfer-Encoding", "binary");
		  		response.setHeader("Accept-Ranges", "bytes");
		  	}
		  	
			//get the output stream
			OutputStream outStream = response.getOutputStream();
			
			//read the data from the sas file 
			//in 4K chunks.
			OctetSeqHolder data = null;
			IBinaryStream sasStream = null;
            try {
			
				// The fileref is fetched again by the name the assignment produced before the
				// stream is opened.
				fileRef = fileService.UseFileref(fileRef.FilerefName());
				sasStream = fileRef.OpenBinaryStream(StreamOpenMode.StreamOpenModeForReading);
				
				data = new OctetSeqHolder();
				// The first read happens before the loop, so an empty file writes nothing and goes
				// straight to cleanup.
				sasStream.Read(4096, data);
				
				//we can't tell from the return value whether we have finished reading data from the 
				//file so we must check the size of the data. When the last byte is reached, we get a zero
				//length byte array
				while(data.value != null && data.value.length != 0) {
					
					outStream.write(data.value);
					sasStream.Read(4096, data);			
				}
            } catch (Exception e) {
            	// Rethrown so the outer catch reports it, after the finally block has closed the
            	// stream and deassigned the fileref.
            	throw e;
            } finally {
            	// The stream is closed before the fileref is deassigned. A failure here sets the
            	// error header and 404 and returns; under Java rules, that return inside finally
            	// also discards any exception still propagating from the try block.
            	try {
            		//close the binary stream
            		if (sasStream != null)
            			sasStream.Close();
					// Disassociate
					fileService.DeassignFileref(fileRef.FilerefName());

				} catch (Exception e) {
					response.setHeader("Exception",SASUtils.encodeException(e));
					response.setStatus(HttpServletResponse.SC_NOT_FOUND);
					return;
				}
            }
        
		} catch (Exception e) {
			// Catches failures from connecting, assigning the fileref or opening the response
			// output stream.
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	/**
	 * Returns the folder at path with all of its children, files included, after the session
	 * cookie is validated. Any failure, including a failed validation, yields null with the
	 * "Exception" header and status 404.
	 */
	@Override
	 public TreeObject getFolder(String sessionId, String path, HttpServletRequest nativeRequest, 
				HttpServletResponse response)	throws Exception {
	   
	    try {
	        
	        // Service caching configuration
	        response.setHeader("Cache-control", "no-cache");
	        response.setHeader("Cache-control", "no-store");
	        response.setHeader("Pragma", "no-cache");
	        response.setHeader("Expires", "0");
	        
	        RestSession session = SessionManager.getSessionManager().getSession(sessionId);
			//Checked for valid cookie otherwise an exception will be thrown
			session.validateCookie(nativeRequest);    
	            
	        // Passing false keeps files as well as directories among the children.
	        return this.getFolderTreeFromPath(path, false);
	    } catch (Exception e) {
	        response.setHeader("Exception", SASUtils.encodeException(e));
	        response.setStatus(HttpServletResponse.SC_NOT_FOUND);
	        return null;
	    }
	}
	
	/**
	 * Lists a folder for clients that expect a one-element Vector holding a Folder. The folder
	 * path is the request URI after "/<sessionId>/workspace/folder/", URL-decoded; each child is
	 * reduced to a WorkspaceObject that carries only its name. Errors give null, the "Exception"
	 * header and 404.
	 */
	@Override
	public Vector<WorkspaceObject> getFolder(HttpServletRequest	nativeRequest, 
	                                    HttpServletResponse response, String sessionId) 
	                                    		throws Exception {
        try {

            RestSession session =
                    SessionManager.getSessionManager().getSession(sessionId);
            
            // Validation runs before any header is set or any path is parsed, so an invalid cookie
            // stops the request before it reaches the service.
            session.validateCookie(nativeRequest);    
            
            
			response.setHeader("Cache-control", "no-cache"); 
			response.setHeader("Cache-control", "no-store"); 
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "0");      
          
	    	String pattern = "/" + sessionId + "/workspace/folder/";
	        String path = getPath(pattern, nativeRequest.getRequestURI());
	        path = URLDecoder.decode(path, "UTF-8");

	        
	        // May return "~ps~"-encoded segments decoded to slashes, as getFolderTreeFromPath
	        // handles both forms.
	        TreeObject folderTree = this.getFolderTreeFromPath(path, false);
	        
	        // Create a new instance to wrap the tree object as expected for the client
	        Vector<WorkspaceObject> folderChildren = new Vector<WorkspaceObject>();
	        Iterator<TreeObject> treeObjItr = folderTree.getChildren().iterator();
	        while (treeObjItr.hasNext()) {
	            TreeObject treeObj = treeObjItr.next();
	            WorkspaceObject wObj = new WorkspaceObject();
	            wObj.setName(treeObj.getName());
	            folderChildren.add(wObj);
	        }
	        
	        // Folder is added to a Vector of WorkspaceObject, so it is a WorkspaceObject subtype
	        // that carries the child list.
	        Folder folder = new Folder();
	        folder.setChildren(folderChildren);
	        Vector<WorkspaceObject> folderWrapper = new Vector<WorkspaceObject>();
	        folderWrapper.add(folder);
	        return folderWrapper;
        }catch (Exception e) {
            response.setHeader("Exception",SASUtils.encodeException(e));
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return null;
        } 
        
	}
	
	 /**
	  * Returns only the subfolders of the folder named by the last segment of the request URI,
	  * after the cookie is validated.
	  */
	 @Override
	    public TreeObject getFolderNoChildren(String sessionId, String uuid, HttpServletRequest nativeRequest, 
					HttpServletResponse response) throws Exception {
			try {
				// String.split drops trailing empty strings, so "/svc/s1/tree/a~ps~b" and
				// ".../a~ps~b/" both give "a~ps~b", which getFolderTreeFromPath turns into "a/b".
				String realId = nativeRequest.getRequestURI().split("/")[nativeRequest.getRequestURI().split("/").length - 1];
			  		
				// Service caching configuration
      		    response.setHeader("Cache-control", "no-cache"); 
      		    response.setHeader("Cache-control", "no-store"); 
      		    response.setHeader("Pragma", "no-cache");
      		    response.setHeader("Expires", "0");
      		    
			    RestSession session = SessionManager.getSessionManager().getSession(sessionId);
						//Checked for valid cookie otherwise an exception will be thrown
						session.validateCookie(nativeRequest);    
			    
			    // Passing true filters the children to directories.
			    return this.getFolderTreeFromPath(realId, true);
					} catch (Exception e) {
					response.setHeader("Exception",SASUtils.encodeException(e));
					response.setStatus(HttpServletResponse.SC_NOT_FOUND);
					return null;
				} 
		}


	/**
	 * Creates the folder described by the last child of treeObject after validating the session
	 * cookie. Success and failure both return null; a failure is signalled only by the "Exception"
	 * header and status 404, so callers must check the response status.
	 */
	@Override
	public TreeObject putFile(TreeObject treeObject, String sessionId, String id, HttpServletRequest nativeRequest, HttpServletResponse response){
		try {
			// Service caching configuration
		    response.setHeader("Cache-control", "no-cache"); 
		    response.setHeader("Cache-control", "no-store"); 
		    response.setHeader("Pragma", "no-cache");
		    response.setHeader("Expires", "0");
	        RestSession session = SessionManager.getSessionManager().getSession(sessionId);
			//Checked for valid cookie otherwise an exception will be thrown
			session.validateCookie(nativeRequest);    
		    // Fails if the folder already exists, unlike the public createFolder.
		    this.createFolder(treeObject, session);
		    return null;
		} catch (Exception e) {
			response.setHeader("Exception",SASUtils.encodeException(e));
	        response.setStatus(HttpServletResponse.SC_NOT_FOUND);
	        return null;
		} 
	}

	/**
	 * Deletes the workspace object named by the last URI segment and returns "returnThis" on
	 * success. A non-2xx reply, a failed cookie check or any other error gives null with the
	 * "Exception" header and 404.
	 */
	@Override
	public String deleteJson(String sessionId, String path, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception{
	try {
	// Service caching configuration
		response.setHeader("Cache-control", "no-cache"); 
		response.setHeader("Cache-control", "no-store"); 
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Expires", "0");
		  
	    RestSession session = SessionManager.getSessionManager().getSession(sessionId);
		//Checked for valid cookie otherwise an exception will be thrown
		session.validateCookie(nativeRequest);    
	        
	    String objectPath = nativeRequest.getRequestURI();
	    // Only the text after the last slash is kept, so the full object path must arrive
	    // "~ps~"-encoded in that one segment.
	    int namePos = objectPath.lastIndexOf("/"); 
	    objectPath = objectPath.substring(namePos + 1);
	    if (objectPath != null) {
	    	if (objectPath.contains(".106115112"))
		        objectPath = objectPath.replace(".106115112", ".jsp");
		    // "~ps~" has no regex metacharacters, so replaceAll here is a literal replace. It runs
		    // before decoding: "a~ps~b%20c" becomes "a/b%20c", then "a/b c".
		    objectPath = objectPath.replaceAll(PATH_SEPARATOR, "/");
		    
		    objectPath = URLDecoder.decode(objectPath, "UTF-8");
		    String objectUrl = buildWorkspaceUri(objectPath);
	    	String decoratedObjectUrl = authProvider.decorateUrl(objectUrl);

	        ResponseEntity<String> responseEntity = 
	            PaasUtilities.callWebService(decoratedObjectUrl, HttpMethod.DELETE, null, null);
	        // Any 2xx status, such as 200 or 204, counts as a successful delete.
	        if (responseEntity.getStatusCode().series() == HttpStatus.Series.SUCCESSFUL) {
	            logger.info("Folder is removed");
	        } else {
	            String errMsg = "Folder could not be removed";
	            logger.error(errMsg + responseEntity.getBody());
	            throw new Exception(errMsg + responseEntity.getBody());
	         }
	    }
	    
		return "returnThis";
	} catch (Exception e) {
			response.setHeader("Exception",SASUtils.encodeException(e));
	  		response.setStatus(HttpServletResponse.SC_NOT_FOUND);
	  		return null;
	  		}
	}

	@Override
	public TreeObject createForDragAndDrop(
			LinkedHashMap<String, String> child, String sessionId,	HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		throw new RuntimeException("method not yet implemented");
	}

	public TreeObject getExplorerJson(String sessionId, String id,
			HttpServletRequest nativeRequest, HttpServletResponse response)
			throws Exception{
		throw new RuntimeException("method not yet implemented");
	}


	public TreeObject addFolderExplorer(TreeObject treeObject,
			String sessionId, String id, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {
		throw new RuntimeException("method not yet implemented");
	}


	public String deleteFromExplorer(String sessionId, String id,
	                                    HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
	        throw new RuntimeException("method not yet implemented");
	}

	public TreeObject explorerRenameMove(
			LinkedHashMap<String, String> child, String sessionId,
			HttpServletRequest nativeRequest, HttpServletResponse response)
			throws Exception {
		throw new RuntimeException("method not yet implemented");
	}


	@Override
	public EGPConversionResult extractCpf(String uuid, Map<String, Object> egpJsonInput,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		throw new RuntimeException("method not yet implemented");
	}

	@Override
	public Boolean isFileExists(String folderUri, String fileName) {
		throw new RuntimeException("method not yet implemented");
	}

	/**
	 * The setters below replace the autowired collaborators; every later URL build and decoration
	 * uses whatever has been set.
	 */
	public AuthenticationProvider getAuthProvider() {
		return authProvider;
	}
	public void setAuthProvider(AuthenticationProvider authProvider) {
		this.authProvider = authProvider;
	}
	public EnvSettings getEnvSettings() {
		return envSettings;
	}
	public void setEnvSettings(EnvSettings envSettings) {
		this.envSettings = envSettings;
	}

	public TreeObject getExplorerJsonFolders(String sessionId, String id, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		//TODO method to be implemented
		return null;
	}
	
	/**
	 * Removes one leading slash only: "/a" gives "a", "//a" gives "/a" and "a" is unchanged; null
	 * gives null.
	 */
	private String removeLeadingSlash(String origString) {
        String newString = null;
        if (origString != null) {
            if (0 == origString.indexOf("/")) {
                newString = origString.substring(1);
            } else {
                newString = origString;
            }
        }
        return newString;
    }
	
	/**
	 * Strips the root symbol only when it is a prefix: "_root_/dir" gives "/dir" and "_root_"
	 * gives ""; null gives null.
	 */
	private String removeRootFolderSymbol(String origString) {
		String newString = null;
		if (origString != null) {
			// ROOT_SYMBOL_LEN is used instead of ROOT_SYMBOL.length(), so the two constants must
			// stay in step.
			if (0 == origString.indexOf(ROOT_SYMBOL))
				newString = origString.substring(ROOT_SYMBOL_LEN);
			else
				newString = origString;
		}
		return newString;
	}
	
	/**
	 * Last path segment as display name: "/a/b.sas" gives "b.sas", a path with no slash is
	 * returned whole, "/" maps to the root symbol and null gives "".
	 */
	private String getNameFromPath(String path) {
		String name = "";
		if (path != null) {
			//could be root folder
			if (path.equals("/")) {
				//return root symbol
				name = ROOT_SYMBOL;
			}
			else {
				int namePos = path.lastIndexOf("/");
				name = path.substring(namePos + 1);
	
			}
		}		
		
		return name;
		
	}
	
	/**
	 * Encodes every slash as "~ps~", so "/a/b" gives "~ps~a~ps~b" and "/" gives "~ps~";
	 * getFolderTreeFromPath reverses this.
	 */
	private String getIdFromPath(String path) {
		
		String id = "";
		if (path != null) {
			id = path.replaceAll("/", PATH_SEPARATOR);
		}		
		return id;
	}
	
	/**
	 * Only the bare root "/" is rewritten, to "_root_"; every other path is returned as is, and
	 * null gives "".
	 */
	private String getUriFromPath(String path) {
		String uri = "";
		if (path != null) {
			//could be root folder
			if (path.equals("/")) {
				//return root symbol
				uri = ROOT_SYMBOL;
			}
			else {
				uri = path;
	
			}
		}		
		
		return uri;
		
	}
	
	/**
	 * Case-insensitive search for the last occurrence of the pattern, returning the rest of the
	 * URI in its original case: pattern "/s1/workspace/" on "/svc/S1/Workspace/Dir/f.sas" gives
	 * "Dir/f.sas"; with no match the result is "".
	 */
	private String getPath(String aPattern, String uri){
		
		String path = "";
		aPattern = aPattern.toLowerCase();
		int idx  = uri.toLowerCase().lastIndexOf(aPattern);
		if (idx > -1) {
		
			path =  uri.substring(idx + aPattern.length());
			
		}
		return path;
		
	}

	/**
	 * A root path, "_root_" or "/", adds nothing after "/sasexec/workspacecontents/". Otherwise
	 * the root prefix and then one leading slash are removed: "_root_/a/b" becomes "/a/b" and then
	 * "a/b". The path must not be null.
	 */
	private String buildWorkspaceContentsUri(String path) {
	    StringBuffer tmpUri = new StringBuffer(envSettings.getPaasBaseUrl());
	    tmpUri.append("/sasexec/workspacecontents/");
	    if (!path.equals(ROOT_SYMBOL) && !path.equals("/")) {
	        path = removeRootFolderSymbol(path);
	        path = removeLeadingSlash(path);
	        tmpUri.append(path);
	    }
	    return tmpUri.toString();
	}
	
	/**
	 * Same rules as buildWorkspaceContentsUri on the "/sasexec/workspace/" prefix; "/" and
	 * "_root_" both give the bare workspace root URL.
	 */
	private String buildWorkspaceUri(String path) {
	    StringBuffer tmpUri = new StringBuffer(envSettings.getPaasBaseUrl());
        tmpUri.append("/sasexec/workspace/");
        if (!path.equals(ROOT_SYMBOL) && !path.equals("/")) {
            path = removeRootFolderSymbol(path);
            path = removeLeadingSlash(path);
            tmpUri.append(path);
        }
        return tmpUri.toString();
	}
	
	/**
	 * Get the folder object specified by the path and return it as a 
	 * TreeObject.
	 */
	private TreeObject getFolderTreeFromPath(String path, Boolean onlyDirectories) throws Exception{
		
		// Builds the tree by one GET on the folder URL: the root node comes from the parsed
		// PaasFolder, with its path encoded into id, name and uri, and one node per listed child.
		// With onlyDirectories true, only children marked as directories are kept. A non-200 reply
		// or a parse or I/O failure throws, so a returned tree always has a children list.
		TreeObject treeObject = new TreeObject();
		try{
			
			treeObject = new TreeObject();
			ArrayList <TreeObject> treeChildren = new ArrayList <TreeObject> ();
			treeObject.setChildren(treeChildren);
			
			RestTemplate template = new RestTemplate();
			template.setErrorHandler(new RestTemplateErrorHandler());
	        
	        List<MediaType> acceptableMediaTypes = 	new ArrayList<MediaType>();
	        acceptableMediaTypes.add(MediaType.APPLICATION_JSON);
	        HttpHeaders headers = new HttpHeaders();
	        headers.setAccept(acceptableMediaTypes);
	        
	        // The request advertises this folder-listing type while asking for JSON back.
	        MediaType jsonWithFolders = MediaType.valueOf("application/json+folder");
	        headers.setContentType(jsonWithFolders);
	        ResponseEntity<String> paasResponse = null;

	        HttpEntity<String> sessionRequest = new HttpEntity<String>(headers);
	        //turn path separator tokens back into slashes
	        String updatedPath = path.replaceAll(PATH_SEPARATOR, "/");
		    // A lone "~" is the other root form: it is not changed by the replace above, matches
		    // here and becomes "/".
		    if (updatedPath.equals(PATH_SEPARATOR2)) {
		    	updatedPath = path.replaceAll(PATH_SEPARATOR2, "/");
		    }
	        String contentWorkspaceUri= buildWorkspaceUri(updatedPath);
	        String decoratedUrl = authProvider.decorateUrl(contentWorkspaceUri);
	        paasResponse = template.exchange(decoratedUrl, HttpMethod.GET,
	                                  sessionRequest, String.class);
		    if (HttpStatus.OK == paasResponse.getStatusCode()) {

		    	String jsonBody = paasResponse.getBody();
		    	//extract folder object from PaasFolder JSON 
		    	ObjectMapper mapper = new ObjectMapper();
		    	PaasFolder folderTree = null;
		    	folderTree = mapper.readValue(jsonBody, PaasFolder.class);
		    	
		    	
		    	//setup treeObject root
		    	String name = getNameFromPath(folderTree.getPath());
		    	String id = getIdFromPath(folderTree.getPath());
		    	String uri = getUriFromPath(folderTree.getPath());
		    	treeObject.setId(id);
		    	treeObject.setName(name);
		    	treeObject.setUri(uri);
		    	treeObject.setIsDirectory(true);
		    	if (folderTree.getChildren().size() > 0)
		    		treeObject.setHaveChildren(true);
		    	else 
		    		treeObject.setHaveChildren(false);
		    	// The size is shown as text, e.g. 1024 becomes "1024 bytes".
		    	treeObject.setSize( folderTree.getSize() + " bytes");
		    	treeObject.setModifiedDate(folderTree.getModifiedDate());
		    	
			    for (PaasFolder folderChild: folderTree.getChildren()) {
			    	TreeObject treeChild = new TreeObject();
			    	id = getIdFromPath(folderChild.getPath());
			    	name = getNameFromPath(folderChild.getPath());
			        // Entries named "weprefrenceskeys" are left out of the tree entirely.
			        if (name.equals("weprefrenceskeys")) { // skip this entry
			            continue;
			        }
			    	treeChild.setId(id);
			    	treeChild.setName(getNameFromPath(name));
			    	treeChild.setUri(folderChild.getPath());
			    	if (folderChild.getChildren() != null && folderChild.getChildren().size() > 0)
			    		treeChild.setHaveChildren(true);
			    	else 
			    		treeChild.setHaveChildren(false);
			    	// A child without a size is marked as a directory; otherwise the flag is not
			    	// set here.
			    	if (folderChild.getSize() == null)
			    		treeChild.setIsDirectory(true);
			    	treeChild.setSize(folderChild.getSize() + " bytes");
			    	treeChild.setModifiedDate(folderChild.getModifiedDate());
			    	// With onlyDirectories false every child is kept; with true only those whose
			    	// directory flag is true.
			    	if (!onlyDirectories) {
			    	    treeObject.getChildren().add(treeChild);
			    	} else if (treeChild.getIsDirectory()) {
			    	    treeObject.getChildren().add(treeChild);
			    	}
			    }
		    }
		    else {
		    	// This Exception is not an IOException, so it leaves the method unchanged rather
		    	// than being rewrapped by the catches below.
		    	String errMsg = "query failed for fileref URI=" + decoratedUrl + 
	    	 	   ", error was " + paasResponse.getBody();
		    	logger.error(errMsg);
		        throw new Exception(errMsg);
		    }
		  
	        
		}catch(JsonParseException e) {
			e.printStackTrace();
			String errMsg = "error JsonParseException converting File to JSON. Exception is" + e.getMessage();
			logger.error(errMsg);
			throw new Exception(errMsg);
		}catch(JsonMappingException e) {
			e.printStackTrace();
			String errMsg = "error JsonMappingException converting File to JSON. Exception is" + e.getMessage();
			logger.error(errMsg);
			throw new Exception(errMsg);
		}catch(IOException e) {
			e.printStackTrace();
			String errMsg = "error IOException converting File to JSON. Exception is" + e.getMessage();
			logger.error(errMsg);
			throw new Exception(errMsg);
		}
		return treeObject;
	}
	
	/**
	 * Creates the folder given by the uri of the last child of treeObject; the children list must
	 * not be empty. A 404 from the GET leads to a POST, and 201 means success. An existing folder
	 * (200), a failed POST or any other status is logged and thrown.
	 */
	private void createFolder(TreeObject treeObject,RestSession session ) throws Exception {
		// The last child is taken as the folder being added.
		TreeObject addTreeObject =  treeObject.getChildren().get(treeObject.getChildren().size()-1);
		String folderPath = "";
		folderPath = addTreeObject.getUri();
	    
		RestTemplate template = new RestTemplate();
		template.setErrorHandler(new RestTemplateErrorHandler());
        
        String folderUrl = buildWorkspaceUri(folderPath);
    	String decoratedFolderUrl = authProvider.decorateUrl(folderUrl);
        
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.valueOf("application/vnd.sas.folder"));
        HttpEntity<String> request = new HttpEntity<String>(headers);
        
        ResponseEntity<String> fetchResponse = template.exchange(decoratedFolderUrl,
                HttpMethod.GET, request, String.class);
        
        // First, see if the folder already exists.
        if (fetchResponse.getStatusCode() == HttpStatus.NOT_FOUND) {
            // Folder does not already exist.  Attempt to create it.
            ResponseEntity<String> createResponse = template.exchange(decoratedFolderUrl,
                HttpMethod.POST, request, String.class);
            
            if (createResponse.getStatusCode() == HttpStatus.CREATED) {
                return;
            } else {
                logger.error("Error creating workspace folder: " + createResponse.getStatusCode() 
                        + " - " + createResponse.getBody());
                throw new Exception("Error creating workspace folder: " + createResponse.getStatusCode() 
                        + " - " + createResponse.getBody());
                
                
            }
            
        } else if (fetchResponse.getStatusCode() == HttpStatus.OK) {
            // Folder exists already
            String errMsg = "Folder already exits.";
            logger.error(errMsg);
            throw new Exception(errMsg);
        } else {
            // An error occurred, just log and bail
            String errMsg = "Error fetching workspace folder: " + fetchResponse.getStatusCode() 
            + " - " + fetchResponse.getBody();
            logger.error(errMsg);
            throw new Exception(errMsg);
        }

    }
	/**
	 * Marks the root folder in client paths and stands in for "/" as a display name and uri.
	 */
	private static String ROOT_SYMBOL = "_root_";
	/**
	 * Must equal the length of ROOT_SYMBOL; "_root_" is 6 characters.
	 */
	private static int    ROOT_SYMBOL_LEN = 6; //length of the root symbol
	/**
	 * Stands for "/" in ids so that a full path fits in a single URI segment.
	 */
	private static String PATH_SEPARATOR = "~ps~";
	/**
	 * Honoured only when the whole path is exactly this token, which getFolderTreeFromPath maps to
	 * root.
	 */
	private static String PATH_SEPARATOR2 = "~";
}
