/*
 * Bridges FTP-reference REST calls to FTPReferenceService and TreeService: each method pulls a
 * session id, path, file name or encoding out of the request URI or parameters, then hands the
 * work to a service. Download and open calls write a Content-Disposition header before streaming
 * through returnFileStream. Uploads walk every multipart file and store each one under a folder
 * path taken from the URI. Most wrapped calls catch failures, put the encoded exception in an
 * "Exception" response header and set status 404. Both service fields must be set through their
 * setters before any delegating method runs.
 */
package com.ralnoro.ep.sascoder.service.ftpreference;

import com.ralnoro.ep.sascoder.rest.representations.FTPReference;
import com.ralnoro.ep.sascoder.rest.representations.File;
import com.ralnoro.ep.sascoder.rest.representations.Folder;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.TreeObject;
import com.ralnoro.ep.sascoder.rest.representations.WorkspaceObject;
import com.ralnoro.ep.sascoder.service.FTPReferenceService;
import com.ralnoro.ep.sascoder.service.TreeService;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.utilities.StringUtil;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.util.MultiValueMap;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.support.DefaultMultipartHttpServletRequest;

public class FTPReferenceProviderIntegrated implements FTPReferenceProvider
{

    /**
     * Holds the service that does the FTP work; it is used by almost every method and is null
     * until setFtpReferenceService is called.
     */
    private FTPReferenceService ftpReferenceService;
    /**
     * Used only by putFile, to create tree objects.
     */
    private TreeService treeService;

    @Override
    public FTPReference testFTPConnection(String uuid, String ftpRefName, String ftpRefType, HttpServletRequest nativeRequest, HttpServletResponse response)
    {
        try
        {
            return ftpReferenceService.testFTPConnection(uuid, ftpRefName, ftpRefType, nativeRequest, response);
        }
        catch (Exception e)
        {
            // Failures are reported to the client through the encoded "Exception" header and a 404
            // status, and the method returns null instead of throwing.
            response.setHeader("Exception", SASUtils.encodeException(e));
            response.setStatus(404);
            return null;
        }
    }

    @Override
    public ArrayList<FTPReference> listFTPReferences(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response)
    {
    	ArrayList<FTPReference> ftpRefs=null;
    	return ftpRefs;
    }

    @Override
    public FTPReference getFtpReference(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response, String aFileRefName)
    {
    	FTPReference ftpRef=null;
    	return ftpRef;
    }

    public void returnFileStream(RestSession wsSession, String aFileRefName, HttpServletResponse response, boolean dl) throws Exception {
    	return;
    }
    
    @Override
    public void getFileContent(String uuid, HttpServletRequest nativeRequest,HttpServletResponse response, String aFileRefName) {
		return;
    }

	@Override
	public FTPReference createFTPReference(String uuid, String ftpRefName, String ftpRefType, HttpServletRequest aRequest, HttpServletResponse response) {
        try
        {
                return ftpReferenceService.createFTPReference(uuid, ftpRefName, ftpRefType, aRequest, response);
        }
        catch (Exception e)
        {
                // Same error mapping as testFTPConnection: encoded exception header, 404, null
                // result.
                response.setHeader("Exception", SASUtils.encodeException(e));
                response.setStatus(404);
                return null;
        }
	}	        	

	@Override
	public void deleteFTPReference(String uuid, String ftpRefName, HttpServletRequest aRequest, HttpServletResponse response) {
        return;
	}

	@Override
	public void downloadFtpReference(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		
    	// Parameter names are lowercased so "FileName" and "filename" both land on the same key;
    	// if two names differ only in case, the later one overwrites.
    	Enumeration<?> e = nativeRequest.getParameterNames();
    	Properties downloadProps = new Properties();
    	while (e.hasMoreElements()) { 
    		String name = (String)e.nextElement(); 
    		String value = nativeRequest.getParameter(name);    		
    		downloadProps.setProperty(name.toLowerCase(), value);    		
    	}    	
    	
		// Falls back to "default.txt" when no filename parameter was sent, then URL-decodes it
		// once as UTF-8 before it goes through getSafeDownloadFile.
		String n = downloadProps.getProperty("filename", "default.txt");
		String safeName = URLDecoder.decode(n, "UTF-8");
		safeName = com.ralnoro.ep.sascoder.utilities.StringUtil.getSafeDownloadFile(safeName, "download");
				    	
		// Equal strings mean decoding and getSafeDownloadFile changed nothing, so the plain
		// filename form is enough.
		if (safeName.equals(n)) {
			response.setHeader("Content-Disposition", "attachment; filename=" + safeName);
		} else {
			//encode separators so the header is not read as multiple filenames
			safeName = safeName.replaceAll(",", "%2C").replaceAll(";", "%3B");
			// The extended filename* form carries the raw name, run through
			// removeReturnAndNewline; apostrophes become %27 because that form uses them as
			// delimiters around the charset.
			response.setHeader("Content-Disposition", "attachment; filename=" + safeName + "; filename*=UTF-8''" + StringUtil.removeReturnAndNewline(n).replaceAll("'", "%27"));
		}
				
		// The header has to be set here, before returnFileStream writes the body, because headers
		// cannot change once the response is committed.
		ftpReferenceService.returnFileStream(uuid, nativeRequest, response, true, "download");
		
	}

	@Override
	public WorkspaceObject uploadFtpReference(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		
        //determine if upload is made from IE, but also
        //ensure that the IE hack rules match first
        boolean ieHack = false;
        // ieHack is set only for agents containing "MSIE" that also contain "msie 9.0;" or lack
        // "mozilla/5"; the "MSIE" check is case-sensitive, the other two are not.
        String agent = nativeRequest.getHeader("user-agent");
        if(agent != null) {
            if(agent.indexOf("MSIE") > -1) {
                if((agent.toLowerCase().indexOf("msie 9.0;") > -1)) {
                    ieHack = true;
                }
                if((agent.toLowerCase().indexOf("mozilla/5") == -1)) {
                    ieHack = true;
                }
            }
        }
		
		
		// provides support for multiple uploads
		DefaultMultipartHttpServletRequest multiRequest = (DefaultMultipartHttpServletRequest) nativeRequest;
		// Keys are multipart field names and each key can map to several files, so the loops below
		// cover multiple uploads per field.
		MultiValueMap<String,MultipartFile> files = multiRequest.getMultiFileMap();
		Set<String> keys = files.keySet();
		
		File ftpFile=null;
		
		String objectType = "";
		RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
        // The token is lowercased and then searched in the lowercased URI, so the uuid and the
        // "ftprefs/upload" segment match in any case.
        String ftprefsToken = ("/"+uuid+"/ftprefs/upload/").toLowerCase();
        
		Iterator<String> keyIter = keys.iterator();
		while ( keyIter.hasNext() )
		{
            String path = session.getUserDirectory();

			//determine the direct path properly building...
			int idx = nativeRequest.getRequestURI().toLowerCase().lastIndexOf(ftprefsToken);
			// Takes everything after the last occurrence of the token as the encoded target
			// folder.
			String urlPath = nativeRequest.getRequestURI().substring(idx+ftprefsToken.length());
	         
			// For "data~type~folder", objectType becomes "folder" and urlPath becomes "data/".
			if (urlPath.indexOf("~type~")>-1) {
	        	String paramPlusTry = urlPath.split("~type~")[1];
	        	objectType = paramPlusTry;
	        	
	        	urlPath = urlPath.split("~type~")[0]+"/";
	    	}

	         //cleanup the URL string to get arguments
	    	path = FTPReferenceService.getDecodedFtpObjectId(urlPath, "/", false);
	    	// The trailing slash lets filePath be a plain concatenation: "data/in" plus "a.csv"
	    	// gives "data/in/a.csv".
	    	if (!path.endsWith("/")) {
	    		path=path+"/";
	    	}
			
			String key = (String) keyIter.next();
			List<MultipartFile> list = (List<MultipartFile>) files.get(key);
			Iterator<MultipartFile> iter = list.iterator();
			while (iter.hasNext()) {
				MultipartFile file = iter.next();
				
				
				String fileName = file.getOriginalFilename();
				
				// replace path separators and wildcard characters in the file name
				if((fileName.indexOf("/") != -1) || (fileName.indexOf("\\") != -1) || (fileName.indexOf("*") != -1) 
						|| (fileName.indexOf(";") != -1) || (fileName.indexOf("?") != -1) 
				){
					// Each of /, \, *, ; and ? becomes an underscore, so "..\x?.sas" turns into
					// ".._x_.sas" and cannot add path levels.
					fileName = fileName.replaceAll("/", "_");
					fileName = fileName.replaceAll("\\\\", "_");
					fileName = fileName.replaceAll("\\*", "_");
					fileName = fileName.replaceAll(";", "_");
					fileName = fileName.replaceAll("\\?", "_");
				}
				
				String filePath = path+fileName;
				InputStream is = null;
			    // The stream comes from the multipart upload and is handed to createFtpFile
			    // together with the target path.
			    is=file.getInputStream();
               

			    try
			    {
			    	// Encoding and file reference name are null here; ftpFile is overwritten on
			    	// each pass and so ends up holding the last file created.
			    	ftpFile=ftpReferenceService.createFtpFile(uuid, response, filePath, is, null, null);
			    }
			    catch (Exception ex)
			    {
			    	// Rethrowing stops the loop, so files after the failing one are not sent.
			    	ex.printStackTrace();
			    	throw ex;
			    }
			    

			}
			// A result is built only once the last field has been processed and some file was
			// created; it describes the most recent file.
			if (ftpFile!=null && !keyIter.hasNext()) {
	            if(ieHack) {
                        throw new RuntimeException("updated code not implemented.");
	            }
	            
	            //this code is for requests not matching the IE hack rules
                WorkspaceObject createdObject = new WorkspaceObject();
                // Copies only name, modified date, path and link from the created File into the
                // WorkspaceObject.
                createdObject.setName(ftpFile.getName());
                createdObject.setModifiedDate(ftpFile.getModifiedDate());
                createdObject.setPath(ftpFile.getPath());
                createdObject.setLink(ftpFile.getLink());
                return createdObject;
			}
		}
		
		
		// Reached when the upload held no files or the last creation returned null.
		return null;
		
	}

	@Override
	public WorkspaceObject saveFileToFTP(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		
		RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
		
        StringBuffer requestUrl = nativeRequest.getRequestURL();
         
        String head = new String("/"+uuid+"/ftprefs/save/").toLowerCase();
        int idx = nativeRequest.getRequestURI().toLowerCase().lastIndexOf(head);
        
        // The remainder after "/uuid/ftprefs/save/" is passed on as the target path with no
        // decoding here; the request body is the file content.
        String urlPath = nativeRequest.getRequestURI().substring(idx+head.length());
         
		String encoding=nativeRequest.getParameter("encoding");
	    InputStream is = null;
	    is=nativeRequest.getInputStream();

	    // The encoding parameter may be null when the client does not send one.
	    ftpReferenceService.createFtpFile(uuid, response, urlPath, is, encoding, null);
	    
	    return null;
		
	}

	@Override
	public WorkspaceObject saveFileRefToFTP(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		
		RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
		
        StringBuffer requestUrl = nativeRequest.getRequestURL();
         
        String head = new String("/"+uuid+"/ftpfilerefs/save/").toLowerCase();
        int idx = nativeRequest.getRequestURI().toLowerCase().lastIndexOf(head);
        
        String fileRefName = nativeRequest.getRequestURI().substring(idx+head.length());
        // Decoding twice turns a doubly encoded name such as "a%2520b" into "a%20b" and then "a
        // b".
        fileRefName = URLDecoder.decode(fileRefName, "UTF-8");
        fileRefName = URLDecoder.decode(fileRefName, "UTF-8");
         
		String encoding=nativeRequest.getParameter("encoding");
	    InputStream is = null;
	    is=nativeRequest.getInputStream();

	    // Passing a null path and a reference name tells the service to save by file reference
	    // rather than by path.
	    ftpReferenceService.createFtpFile(uuid, response, null, is, encoding, fileRefName);
	    
	    return null;
		
	}

	
	@Override
	public Vector<WorkspaceObject> getFolderContent(HttpServletRequest nativeRequest, HttpServletResponse response, String uuid) throws Exception {
        String url = nativeRequest.getRequestURI().toString();
        // Unlike the upload path this match is case-sensitive and uses the first occurrence; a URI
        // without the segment yields null.
        int ftprefsIdx = url.indexOf("/ftprefs/folder/");
        if (ftprefsIdx == -1) {
        	return null;
        }
        
        int fullPathIdx = ftprefsIdx+ new String("/ftprefs/folder/").length();
        String fullPath = url.substring(fullPathIdx);
        
		// For ".../ftprefs/folder/data/sub" the service receives "data/sub".
		ArrayList<WorkspaceObject> all = ftpReferenceService.getFolderContent(uuid, fullPath);
		
		
		// The listing is wrapped as the children of one Folder, returned as a single-element
		// Vector.
		Folder folder = new Folder();
		folder.setChildren(new Vector<WorkspaceObject>(all));
		
		Vector<WorkspaceObject> ret =new Vector<WorkspaceObject>();
		ret.add(folder);
        return ret;
	}


	@Override
	public String deleteJson(String sessionId, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		
        // Only the last URI segment is used, so nested paths must arrive with "~ps~" in place of
        // slashes.
        String realId = nativeRequest.getRequestURI().split("/")[nativeRequest.getRequestURI().split("/").length-1];
        
        if(!realId.startsWith("ftpShortcuts")){
        	// Swapping "+" for "%2B" before each decode keeps a literal plus from turning into a
        	// space, so "x+y" stays "x+y" after both passes.
        	realId = URLDecoder.decode(realId.replace("+", "%2B"),"UTF-8").replace("%2B","+");
        	realId = URLDecoder.decode(realId.replace("+", "%2B"),"UTF-8").replace("%2B","+");

        }
        
        boolean isFolder;

	    try
	    {
	        response.setHeader("Cache-control", "no-cache");
	        response.setHeader("Cache-control", "no-store");
	        response.setHeader("Pragma", "no-cache");
	        response.setHeader("Expires", "0");
	
	        RestSession session = SessionManager.getSessionManager().getSession(sessionId);
	        //validate the request against the session
	        session.validateSomething(nativeRequest);
	    	
	        if(realId.contains(".106115112")){
	        	realId = realId.replace(".106115112", ".jsp");
	        }
	        // For "ftpShortcuts_folder~ps~data~ps~old", this gives "ftpShortcuts_folder/data/old",
	        // which the branch below reduces to "data/old" with isFolder true.
	        String completePath = realId.replaceAll("~ps~", "/");

	        // The prefix decides whether a folder or a file is deleted; any other prefix is
	        // rejected with an exception.
	        if  (completePath.startsWith("ftpShortcuts_folder/"))  {
        		completePath = completePath.replaceFirst("ftpShortcuts_folder/", "");
        		isFolder = true;
	        }
	        else	  
	        if  (completePath.startsWith("ftpShortcuts_file/"))  {
	        	completePath = completePath.replaceFirst("ftpShortcuts_file/", "");
        		isFolder = false;
	        }
	        else 	{
		        throw new Exception("Unspecified type of the file to be deleted");
	        }

	        FTPReference ftpRefObj = ftpReferenceService.deleteFtpFile(sessionId, completePath, isFolder);
	        // A null result or a non-empty connection error list both count as a failed delete.
	        if (ftpRefObj==null || (ftpRefObj.getConnectionErrors()!=null && ftpRefObj.getConnectionErrors().size()>0)) {
		        throw new Exception("Error deleting a file from the FTP server");
	        }
	    }
	    catch (Exception e)
	    {
	        response.setHeader("Exception", SASUtils.encodeException(e));
	        response.setStatus(404);
	        // On failure the exception message is returned as the body, along with the header and
	        // the 404 status.
	        return e.getMessage();
	    }
	    // Callers can tell success from failure by this fixed string.
	    return "returnThis";

	}

	@Override
	public TreeObject putFile(TreeObject treeObject, String sessionId, String id,	HttpServletRequest nativeRequest, HttpServletResponse response) {
		try
		{
			response.setHeader("Cache-control", "no-cache");
			response.setHeader("Cache-control", "no-store");
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "0");

			RestSession session = SessionManager.getSessionManager().getSession(sessionId);

			//validate the request against the session
			session.validateSomething(nativeRequest);

			// The tree service builds the object from the supplied TreeObject and writes its own
			// output to the response.
			treeService.createObject(sessionId, treeObject, nativeRequest, response);
			// Success and failure both return null; only the 404 status and the "Exception" header
			// tell them apart.
			return null;
		}
		catch (Exception e)
		{
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
			return null;
		}
	}

	@Override
	public void openFtpReference(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		
    	Enumeration<?> e = nativeRequest.getParameterNames();
    	Properties downloadProps = new Properties();
    	while (e.hasMoreElements()) { 
    		String name = (String)e.nextElement(); 
    		String value = nativeRequest.getParameter(name);
    		downloadProps.setProperty(name.toLowerCase(), value);    		
    	}    	
		

		// Unlike downloadFtpReference, the name is not URL-decoded and no filename* form is added;
		// it goes straight through getSafeDownloadFile.
		response.setHeader("Content-Disposition", "attachment; filename=" + com.ralnoro.ep.sascoder.utilities.StringUtil.getSafeDownloadFile(
				downloadProps.getProperty("filename", "default.txt"), "download"));
		ftpReferenceService.returnFileStream(uuid, nativeRequest, response, true, "open");
	}

	@Override
	public void openFtpFileReference(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		
    	Enumeration<?> e = nativeRequest.getParameterNames();
    	Properties downloadProps = new Properties();
    	while (e.hasMoreElements()) { 
    		String name = (String)e.nextElement(); 
    		String value = nativeRequest.getParameter(name);
    		downloadProps.setProperty(name.toLowerCase(), value);    		
    	}    	
		

		// Same header building as openFtpReference; both stream in "open" mode.
		response.setHeader("Content-Disposition", "attachment; filename=" + com.ralnoro.ep.sascoder.utilities.StringUtil.getSafeDownloadFile(
				downloadProps.getProperty("filename", "default.txt"), "download"));
		ftpReferenceService.returnFileStream(uuid, nativeRequest, response, true, "open");
	}

	
	@Override
	public void setCancelRequested(String uuid, String ftpOper,	HttpServletRequest nativeRequest,	HttpServletResponse response) throws Exception {
		// Passes the operation name straight to the service, which keeps the cancel flag.
		ftpReferenceService.setCancelRequested(uuid, ftpOper, nativeRequest, response);
	}

	public FTPReferenceService getFtpReferenceService(){
		return ftpReferenceService;
	}
	
	/**
	 * Must be called before any method that delegates to the FTP service.
	 */
	public void setFtpReferenceService(FTPReferenceService aFTPReferenceService){
		this.ftpReferenceService = aFTPReferenceService;
	}

	public TreeService getTreeService() {
		return treeService;
	}

	public void setTreeService(TreeService treeService) {
		this.treeService = treeService;
	}

}
