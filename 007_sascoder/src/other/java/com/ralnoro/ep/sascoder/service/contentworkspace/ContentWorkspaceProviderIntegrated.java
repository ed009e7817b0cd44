/*
 * Serves workspace REST operations on a SAS server's files: creating folders and files, multipart
 * uploads, listing folders or streaming contents, deleting, renaming, and moving or copying
 * between workspace folders, folder shortcuts, z/OS partitioned datasets and FTP shortcuts. Paths
 * come from the URI after "/<uuid>/workspace/" or from its last segment; "~ps~" and "~dot~" become
 * "/" and ".", and the text is URL-decoded twice before it reaches WorkspaceService or
 * TreeService. Contents are read by assigning a fileref, reading a binary or text stream in
 * chunks, then closing the stream and deassigning the fileref in finally. Many handlers report
 * failure with an "Exception" header and status 404.
 */
package com.ralnoro.ep.sascoder.service.contentworkspace;

import com.ralnoro.ep.sascoder.config.EnvSettings;
import com.ralnoro.ep.sascoder.directory.workspace.iom.IOMWorkspace;
import com.ralnoro.ep.sascoder.rest.representations.File;
import com.ralnoro.ep.sascoder.rest.representations.Folder;
import com.ralnoro.ep.sascoder.rest.representations.QueryResults;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.Submission;
import com.ralnoro.ep.sascoder.rest.representations.SubmissionStatus;
import com.ralnoro.ep.sascoder.rest.representations.TreeObject;
import com.ralnoro.ep.sascoder.rest.representations.WorkspaceException;
import com.ralnoro.ep.sascoder.rest.representations.WorkspaceObject;
import com.ralnoro.ep.sascoder.rest.representations.ZOSProperties;
import com.ralnoro.ep.sascoder.service.FTPReferenceService;
import com.ralnoro.ep.sascoder.service.TreeService;
import com.ralnoro.ep.sascoder.service.TruncationException;
import com.ralnoro.ep.sascoder.service.WorkspaceService;
import com.ralnoro.ep.sascoder.service.auth.AuthenticationProvider;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.FileUtilities;
import com.ralnoro.ep.sascoder.utilities.QueriesUtilities;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.utilities.StringUtil;
import com.ralnoro.ep.sascoder.web.SessionController;
import com.ralnoro.ep.sascoder.webdms.service.sas.SasWorkspaceService;
import com.ralnoro.iom.SAS.IBinaryStream;
import com.ralnoro.iom.SAS.IFileInfo;
import com.ralnoro.iom.SAS.IFileInfoHelper;
import com.ralnoro.iom.SAS.IFileInfo_1_1;
import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IFileref;
import com.ralnoro.iom.SAS.ILibref;
import com.ralnoro.iom.SAS.ITextStream;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.StreamOpenMode;
import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.OctetSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.net.util.DateConverter;
import com.ralnoro.sasstudio.tools.egp.utilities.EGPConversionResult;
import com.ralnoro.sasstudio.tools.egp.utilities.EGProcessFlowExtractor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.omg.CORBA.StringHolder;
import org.springframework.context.ApplicationContext;
import org.springframework.util.MultiValueMap;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.support.DefaultMultipartHttpServletRequest;

public class ContentWorkspaceProviderIntegrated implements ContentWorkspaceProvider {
	/**
	 * Static logger registered under the interface's name; it is the only logger the static
	 * getzOSProperties can reach, and extractCpf and isFileExists use it as well.
	 */
	private static final Logger _logger = LogManager.getLogger(ContentWorkspaceProvider.class);
	/**
	 * \PC matches any character outside the Unicode "other" category (control, format,
	 * private-use, unassigned), so the whole-string match rejects CR, LF, tabs and similar
	 * characters. It is applied after decoding to paths, names, URLs and header values. The empty
	 * string matches because the group may repeat zero times.
	 */
	private static final Pattern noCtrlCharsPattern = Pattern.compile("^(\\PC)*$");
	SasWorkspaceService sasWorkspaceService;
	private FTPReferenceService ftpReferenceService;
	/**
	 * Used by the workspace handlers (createFolder, createFile, getContentObjects, delete and
	 * move) and passed on to treeService.moveObject in doHFSMove; it is set through
	 * setWorkspaceService.
	 */
	WorkspaceService workspaceService;
	AuthenticationProvider authProvider;
	EnvSettings envSettings;
	
	/**
	 * Backs the tree-style handlers (getFolder, putFile, deleteJson and the drag-and-drop moves);
	 * set through setTreeService.
	 */
	TreeService treeService;
	
    /**
     * Instance logger named by the runtime class; createMultipleFiles logs upload failures through
     * it.
     */
    Logger logger = LogManager.getLogger(this.getClass());
    public static final String MEDIATYPE_JSON = "application/json";

	@Override
	public WorkspaceObject createFolder(HttpServletRequest nativeRequest, HttpServletResponse response, String uuid, String parentPath, String folderName) throws Exception {
		String uri = nativeRequest.getRequestURI();
		String url = nativeRequest.getRequestURL().toString();
		
		// a "~type~" tag after the name is not part of it
		String wsParentPath = workspaceService.getRootPath(uuid, uri.split("~type~")[0]);
		// Drops the last folderName.length()+1 characters, which is the folder name plus the
		// separator before it, leaving the parent. For example, a root path of "/home/u/new" with
		// folderName "new" loses 4 characters and becomes "/home/u".
		wsParentPath = wsParentPath.substring(0,wsParentPath.length()-(folderName.length()+1));
		
		WorkspaceObject createdObject = workspaceService.createFolder(url, uuid, wsParentPath, folderName);
		return createdObject;
	}

	@Override
	public WorkspaceObject createFile(HttpServletRequest nativeRequest, HttpServletResponse response, String uuid, String parentPath, String folderName) throws Exception {
		// Lower-cased because the search below lower-cases the URI too, which makes the match on
		// uuid and "workspace" case-insensitive.
		String ws = "/" + uuid + "/workspace/";
		ws = ws.toLowerCase();
		String contentType = nativeRequest.getContentType();
		if(contentType == null) {
			contentType = "text/plain";
		}
		String url = nativeRequest.getRequestURL().toString();		

		// lastIndexOf picks the final occurrence, so text after the last "/<uuid>/workspace/" is
		// the file path.
		int idx = nativeRequest.getRequestURI().toLowerCase().lastIndexOf(ws);
		// a "~type~" tag after the name is not part of it
		String urlPath = nativeRequest.getRequestURI().substring(idx + ws.length()).split("~type~")[0];

		// The path arrives encoded twice, so one decode is not enough: "%2520" becomes "%20" after
		// the first pass and a space after the second.
		String realPath = URLDecoder.decode(urlPath,"UTF-8");
		realPath = URLDecoder.decode(realPath,"UTF-8");
		
		// String.replace rewrites every "///" in the path, not only a leading one.
		if(realPath.startsWith("///")) {
			realPath = realPath.replace("///", "/");
		}

		InputStream is = nativeRequest.getInputStream();
		// Octet-stream bodies are handed over as a raw stream; every other content type is read
		// into a string first.
		if(contentType.equalsIgnoreCase("application/octet-stream")) {
			this.workspaceService.createFile(url,uuid,realPath,contentType, is, response);
		} else {
			String encoding = nativeRequest.getParameter("encoding");
			// The encoding parameter is passed on separately and defaults to UTF-8; the request
			// body itself is always decoded as UTF-8 below.
			if(encoding == null) encoding = "UTF-8";
			String addbomString = nativeRequest.getParameter("addbom");
			boolean addbom = false;
			// Only the exact value "true" turns on the BOM flag; any other value or a missing
			// parameter leaves it false.
			if("true".equals(addbomString)) addbom = true;
			String contents = FileUtilities.getStreamString(is, "UTF-8");
			WorkspaceService.createFile(url,uuid,realPath,contentType, contents, encoding, addbom);
		}
		// The created file is not returned; callers always get null from this method.
		return null;
	}

	/**
	 * Writes every uploaded part of a multipart request to the folder named in the URI and reports
	 * one created file. The request must be a DefaultMultipartHttpServletRequest, or the cast
	 * throws ClassCastException. Parts of the first form key are all written; the method then
	 * returns a WorkspaceObject built from the last file written, or a WorkspaceException in its
	 * place when any write fails.
	 */
	@Override
	public WorkspaceObject createMultipleFiles(HttpServletRequest nativeRequest, HttpServletResponse response, String uuid, String parentPath, String folderName) throws Exception {
		String contentType = nativeRequest.getContentType();
		if(contentType == null) {
			contentType = "text/plain";
		}
		String url = nativeRequest.getRequestURL().toString();

		String agent = nativeRequest.getHeader("user-agent");
		boolean ieHack = false;
		// ieHack is set for MSIE agents that are version 9.0 or lack "Mozilla/5"; for example
		// "Mozilla/4.0 (compatible; MSIE 8.0)" has no "mozilla/5" and sets it.
		if (agent != null && (agent.indexOf("MSIE") > -1)) {
			if(agent.toLowerCase().indexOf("msie 9.0;")>-1) {
				ieHack = true;
			}
			if(agent.toLowerCase().indexOf("mozilla/5")==-1) {
				ieHack = true;
			}
		}

		DefaultMultipartHttpServletRequest multiRequest = (DefaultMultipartHttpServletRequest)nativeRequest;
		MultiValueMap<String, MultipartFile> files = multiRequest.getMultiFileMap();
		Set<String> keys = files.keySet();
		File wfile = null;
		String objectType = "";

		Iterator<String> keyIter = keys.iterator();

		while (keyIter.hasNext()) {
			// The session lookup and path parsing repeat for each form key; basePath from the
			// session is overwritten below by the decoded URL path.
			RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
			String basePath = session.getUserDirectory();
			String ws = "/" + uuid + "/workspace/";
			ws = ws.toLowerCase();

			int idx = nativeRequest.getRequestURI().toLowerCase().lastIndexOf(ws);
			String urlPath = nativeRequest.getRequestURI().substring(idx + ws.length());
			// A "~type~" suffix carries an object type; the part before it is forced to end with
			// "/" so the file name can be appended directly. Without the marker the path is used
			// as given.
			if(urlPath.indexOf("~type~")>-1) {
				objectType = urlPath.split("~type~")[1];
				urlPath = urlPath.split("~type~")[0];
				if(!urlPath.endsWith("/")) urlPath = urlPath + "/";
			} 
			// Decoded twice, like the other request paths in this class.
			urlPath = URLDecoder.decode(urlPath,"UTF-8");
			urlPath = URLDecoder.decode(urlPath, "UTF-8");
			basePath = urlPath;
			String key = (String)keyIter.next();
			List<MultipartFile> fileList = files.get(key);
			Iterator<MultipartFile> fileIter = fileList.iterator();

			while(fileIter.hasNext()) {
				MultipartFile file = (MultipartFile)fileIter.next();
				String fileName = file.getOriginalFilename();
				
				/**
				 * Replace slashes, backslashes and wildcards with underscores
				 */
				if(fileName.indexOf("/")!=-1 || fileName.indexOf("\\")!=-1 || fileName.indexOf("*")!=-1
						|| fileName.indexOf("?")!=-1) {
					// replaceAll takes regular expressions, which is why backslash, "*" and "?"
					// are escaped; "a/b*?.sas" becomes "a_b__.sas".
					fileName = fileName.replaceAll("/", "_");
					fileName = fileName.replaceAll("\\\\", "_");
					fileName = fileName.replaceAll("\\*", "_");
					fileName = fileName.replaceAll("\\?", "_");
				}
				
				String path = basePath + fileName;
				InputStream is = file.getInputStream();

	    		// A failure stops the whole upload; files already written by earlier iterations
	    		// stay in place.
	    		try {
	    			wfile = workspaceService.createFile(url, uuid, path, contentType, is, response);
				} catch(Exception e) {
	    			logger.error("Unable to create workspace file.",e);
	    			// return a WorkspaceException, so we get a proper error message.
	    			WorkspaceException wex = new WorkspaceException(e.getLocalizedMessage());
	    			return wex;
	    		}
			}
			// Return only one file
			if(wfile != null) {
				if(ieHack) {
					throw new RuntimeException("updated code not implemented.");
				} else {
					// Only name, modified date, path and link are copied from the File into the
					// returned object.
					WorkspaceObject createdObject = new WorkspaceObject();
					createdObject.setName(wfile.getName());
					createdObject.setModifiedDate(wfile.getModifiedDate());
					createdObject.setPath(wfile.getPath());
					createdObject.setLink(wfile.getLink());
					return createdObject;
				}
			}
		}

		return null;
	}

	/**
	 * Returns "true" or "false" as text for whether a path exists, or the server's authorization
	 * error message when access is refused.
	 */
	@Override
	public String checkContentObjects(HttpServletRequest nativeRequest, HttpServletResponse response, String uuid, String parentPath, String folderName) throws Exception {
		// The folderShortcutPath parameter is required; a missing one makes URLDecoder throw
		// before any check runs.
		String path = URLDecoder.decode(nativeRequest.getParameter("folderShortcutPath"),"UTF-8");
		path = URLDecoder.decode(path,"UTF-8");
		RestSession session = SessionManager.getSessionManager().getSession(uuid);
		String os = session.getSasOS();
		// On z/OS, a name ending in "." or "*" that neither starts with "/" nor contains a
		// backslash is treated as a dataset pattern. It answers "true" when isMVSFlatFile says it
		// is not a flat file, and "false" when it is or when the check throws.
		if (os.toUpperCase().indexOf("Z/OS") > -1 && 
				((path.endsWith(".") || path.endsWith("*")) && (!path.startsWith("/") && !path.contains("\\")))) {
			try {
				if (!WorkspaceService.isMVSFlatFile(session, path)) {
					return Boolean.TRUE.toString();
				}
				return Boolean.FALSE.toString();
			} catch (Exception e) {
				return Boolean.FALSE.toString();
			}
		}
		String isPresent = Boolean.FALSE.toString();
		String url = nativeRequest.getRequestURL().toString();
		IFileInfo_1_1 obj = null;
		// Any non-null file info counts as present, even one whose status reports an error.
		obj = workspaceService.checkObjectFromPath(url, uuid, path);
		if (obj != null) {
			isPresent = Boolean.TRUE.toString();
		}
		// An authorization failure replaces "true" with the status message so the client can show
		// why.
		if(obj!=null && obj.StatusMessage().indexOf("ERROR: Insufficient authorization to access")>-1) {
			isPresent = obj.StatusMessage();
		} 
		return isPresent.toString();
	}
	
	/**
	 * Either lists objects or streams a file. An empty path returns the top-level listing; a
	 * CATALOG entry, a DNT file, a flat dataset or a PDS member is streamed to the response and
	 * null returned; any other object is treated as a folder and returned with its children. When
	 * lookup or listing throws, the path is streamed as a file instead.
	 */
	@Override
	public Vector<WorkspaceObject> getContentObjects(HttpServletRequest nativeRequest, HttpServletResponse response, String uuid, String parentPath, String folderName) throws Exception {
		
		// These headers keep browsers and proxies from caching listings or file contents.
		response.setHeader("Cache-control", "no-cache");
		response.setHeader("Cache-control", "no-store");
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Expires", "0");
		boolean catalog = false;
		String objectType  = nativeRequest.getHeader("objectType");
		if(null == objectType) objectType="";
		WorkspaceObject obj = null;
		// Parameter names are lower-cased into downloadProps, so "Download" and "download" both
		// reach the lookups below.
		Enumeration<?> e = nativeRequest.getParameterNames();
		Properties downloadProps = new Properties();
		while (e.hasMoreElements()) {
			String name = (String) e.nextElement();
			String value = nativeRequest.getParameter(name);
			downloadProps.setProperty(name.toLowerCase(), value);
		}
		String path = getPath(uuid, nativeRequest.getRequestURI());
		// "~ps~" is turned into "/" before decoding, so an encoded "~ps~" that only appears after
		// decoding stays literal.
		path = path.replace("~ps~","/");
		path = URLDecoder.decode(path,"UTF-8");
		path = URLDecoder.decode(path, "UTF-8");
		// The control-character check runs after both decodes, so an encoded "%0A" is caught.
		Matcher m = noCtrlCharsPattern.matcher(path);
	
		if(!m.matches()){
			throw new Exception("Invalid file path");
		}		
		RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
	
		if(path.startsWith("CATALOG:")) {
			catalog = true;
		}
		// A bare z/OS dataset name gets the "mvs:" prefix: no "/", "~" or backslash, not ending in
		// ".source", no "MVS:" already, and an OS name containing "Z/OS". "USER.DATA" becomes
		// "mvs:USER.DATA".
		if(!catalog && path.indexOf("/")<=-1 &&
				path.indexOf("~")<=-1 &&
				path.indexOf("\\")<=-1 && !path.endsWith(".source") &&
				session.getSasOS().toUpperCase().indexOf("Z/OS")>-1 && path.toUpperCase().indexOf("MVS:")==-1) {
			path = "mvs:" + path;
		}
		String url = nativeRequest.getRequestURL().toString();
		
		url = url.replace("~ps~","/");
		
		url = URLDecoder.decode(url,"UTF-8");
		url = URLDecoder.decode(url, "UTF-8");
		boolean download = false;
		String n = "";
		// Only the text "true" (any case) turns on download; a missing filename defaults to
		// "default.txt".
		download = Boolean.parseBoolean(downloadProps.getProperty("download", "false"));
		String safeName="";
		if (download) {
			n = downloadProps.getProperty("filename", "default.txt");
			safeName = URLDecoder.decode(n, "UTF-8");
			safeName = StringUtil.getSafeDownloadFile(safeName, "download");
			// When the safe name equals the raw parameter a plain filename is sent; otherwise the
			// safe name is the ASCII fallback and the original goes into an RFC 5987 filename*
			// value.
			if(safeName.equals(n)) {
				String headerString = "attachment; filename=" + safeName;
				m = noCtrlCharsPattern.matcher(headerString);
				if(!m.matches()){
					throw new Exception("Invalid file name");
				}
				response.setHeader("Content-Disposition", headerString);
			}else {
				// Commas and semicolons are percent-encoded in the fallback so they cannot split
				// the header's parameters; in filename* the apostrophe becomes %27 because it
				// delimits the charset'language'value parts.
				safeName=safeName.replaceAll(",", "%2C").replaceAll(";", "%3B");
				String headerString = "attachment; filename=" + safeName + "; filename*=UTF-8''"
					+ StringUtil.removeReturnAndNewline(n).replaceAll("'", "%27");
				// The full header value is checked again so no CR or LF from the client reaches
				// the response headers.
				m = noCtrlCharsPattern.matcher(headerString);
				if(!m.matches()){
					throw new Exception("Invalid file name");
				}
				response.setHeader("Content-Disposition", headerString);
			}
		}
		// An empty path means the top level; includeChildren stays true unless the parameter is
		// "false" in any case.
		if (path.length() == 0) {
			boolean includeChildren = true;
			String includeChildrenParm = nativeRequest.getParameter("includeChildren");
			if(includeChildrenParm != null && includeChildrenParm.equalsIgnoreCase("false") ) {
				includeChildren = false;
			}
			Vector<WorkspaceObject> all = new Vector<WorkspaceObject>();
			all = workspaceService.getObjects(url,uuid, path,includeChildren,objectType);
			// A null or empty listing answers 404 with a "Message" header and a null body.
			if(all==null || all.size()==0) {
				response.setHeader("Message", "Not found.");
				response.setStatus(404);
				return null;
			}
			return all;
		} else {
			try {
				// Catalog entries are streamed without a lookup through workspaceService.
				if(path.startsWith("CATALOG:")) {
					returnFileStream(session,path,nativeRequest,response,download);
					return null;
				}
 				obj = workspaceService.getObjectFromPath(url,uuid,path);
 				// A missing object returns null without setting any status.
 				if(obj==null) {
 					return null;
 				}
 				if(obj.getName().equals("DNTFileObject") || obj.getName().equals("MVSFlatDataset") || obj.getName().equals("MVSPartitionedDatasetMember")) {
 					if(obj.getName().equals("DNTFileObject") || obj.getName().equals("MVSFlatDataset") || obj.getName().equals("MVSPartitionedDatasetMember")) {
						if(obj.getName().equals("MVSPartitionedDatasetMember") && download) {
							// Splitting on ":", ".", "(" and ")" drops the trailing empty piece,
							// so "mvs:USER.SRC(PROG)" gives [mvs, USER, SRC, PROG] and the
							// download name becomes "PROG.SRC".
							String [] parts = path.split("[:\\.()]");
							String mvsName = parts[parts.length-1] + "." + parts[parts.length-2];
							// The branch follows the choice made for the earlier filename header,
							// so a plain name stays plain and an encoded one keeps its filename*
							// part.
							if(safeName.equals(n)) {
								String headerString = "attachment; filename=" + mvsName;
								m = noCtrlCharsPattern.matcher(headerString);
								if(!m.matches()){
									throw new Exception("Invalid filename");
								}
								response.setHeader("Content-Disposition", headerString);
							}else {
								String headerString = "attachment; filename=" + mvsName + "; filename*=UTF-8''"
									+ StringUtil.removeReturnAndNewline(n).replaceAll("'", "%27");
								m = noCtrlCharsPattern.matcher(headerString);
								if(!m.matches()){
									throw new Exception("Invalid filename");
								}
								response.setHeader("Content-Disposition", headerString);
							}
						}
						returnFileStream(session,path,nativeRequest,response,download);
						return null;
					}
 				} else {
					boolean includeChildren = true;
					String includeChildrenParm = nativeRequest.getParameter("includeChildren");
					if(includeChildrenParm != null && includeChildrenParm.equalsIgnoreCase("false") ) {
						includeChildren = false;
					}
					Vector<WorkspaceObject> all = new Vector<WorkspaceObject>();
					all = workspaceService.getObjects(url,uuid, path,includeChildren,objectType);
					// Any other object is cast to Folder; if the cast fails, the exception falls
					// into the catch below and the path is streamed as a file.
					Folder f = (Folder)obj;
					f.setChildren(all);
					Vector<WorkspaceObject> folderList = new Vector<WorkspaceObject>();
					folderList.add(f);
					return folderList;
	 			}
			} catch(Exception e1) {
					// Whatever the type parameter or location, the failure path streams the object
					// as a file; the folderShortcutItem case returns at once, the others fall
					// through to the final return of null.
					String type=  nativeRequest.getParameter("type");
					if(type!=null && type.indexOf("folderShortcutItem")>-1) {
						returnFileStream(session,path,nativeRequest,response,download);
						return null;
					}
					if(!path.startsWith(session.getUserDirectory())) {
						returnFileStream(session,path,nativeRequest,response,download);
					} else {
						returnFileStream(session,path,nativeRequest,response,download);
					}
			}
		}
		return null;
	}
	@Override
	public WorkspaceObject getFolderWithChildren(String wsPath) {
		// not implemented
		return null;
	}

	@Override
	public WorkspaceObject getFolder(String wsPath) {
		// not implemented
		return null;
	}

	@Override
	public void deleteFolder(String wsPath) {
		// not implemented
	}

	/**
	 * Without a newPath parameter the object is renamed to newName inside the parent path from the
	 * URI; with one it is moved there. Failures are reported as an encoded "Exception" header and
	 * status 404.
	 */
	@Override
	public void moveOrRenameContentObject(HttpServletRequest nativeRequest, HttpServletResponse response, String uuid) {
		try {
			String name = null;
			
			String newPath = "";
			String newName = "";
			String url = nativeRequest.getRequestURL().toString();
			// The session is looked up only for its side effect; the result is not kept.
			SessionManager.getSessionManager().getSession(uuid.trim());
			String uri = nativeRequest.getRequestURI();
			String parentPath = workspaceService.getRootPath(uuid, uri);

			if(nativeRequest.getParameter("newPath") == null) {
				newPath = parentPath;
				// case for rename
				newName = nativeRequest.getParameter("newName");
			} else {
				// case for move
				newPath = nativeRequest.getParameter("newPath");
				newName = name;
			}

			workspaceService.moveFolder(url, uuid, parentPath, name, newPath, newName);
			
		} catch(Exception e) {
			response.setHeader("Exception", com.ralnoro.ep.sascoder.utilities.SASUtils.encodeException(e));
			response.setStatus(404);
		}
	}

	@Override
	public void deleteContentObject(HttpServletRequest nativeRequest, HttpServletResponse response, String uuid) {
		try {
			// Failures in lookup, decoding or deletion all end as an "Exception" header with
			// status 404; nothing is returned to the client body.
			String path = getPath(uuid, nativeRequest.getRequestURI());

			// replaceAll treats "~ps~" as a regular expression, which matches it literally since
			// it contains no special characters.
			path = path.replaceAll("~ps~", "/");
			path = URLDecoder.decode(path, "UTF-8");
			path = URLDecoder.decode(path, "UTF-8");

			workspaceService.delete(uuid, path);

		} catch(Exception e) {
			response.setHeader("Exception", com.ralnoro.ep.sascoder.utilities.SASUtils.encodeException(e));
			response.setStatus(404);

		}		
	}

	/**
	 * Returns the URI text after the last "/<uuid>/workspace/", matched case-insensitively, or ""
	 * when it is absent. The substring comes from the original URI, so case is kept: uri
	 * "/api/ABC/Workspace/a~ps~b" with uuid "abc" gives "a~ps~b".
	 */
	private String getPath(String uuid, String uri) throws Exception {
		String ws = "/" + uuid + "/workspace/";
		ws = ws.toLowerCase();
		int idx = uri.toLowerCase().lastIndexOf(ws);
		if(idx == -1) {
			return "";
		}
		String pathPart = uri.substring(idx + ws.length());

		return pathPart;
	}
	/**
	 * Decides whether a dataset or file is read as text. Names ending in .txt, .sas, .log, .csv or
	 * .source count as text, except .log when the OS name lacks "Z/OS". On z/OS an unmatched name
	 * is also checked against the session's extra text extensions. Anything under the studio data
	 * directory is binary: "/data/x.log" on Linux gives false.
	 */
	public static boolean isTextType(String datasetName, RestSession wsSession) {
		boolean text=false;
		String os = wsSession.getSasOS();
		String lowerPath = datasetName.toLowerCase();
		if(lowerPath.endsWith(".txt") ||
				lowerPath.endsWith(".sas") ||
				lowerPath.endsWith(".log") ||
				lowerPath.endsWith(".csv") ||
				lowerPath.endsWith(".source")) {
			text = true;
		}
		if(os.toUpperCase().indexOf("Z/OS")==-1 && lowerPath.endsWith(".log")) {
			text = false;
		}
		if(os.toUpperCase().indexOf("Z/OS")>-1 && !text) {
			// Each entry is compared as a suffix of the lower-cased name, so the extensions must
			// be lower case to match.
			Vector v = SASUtils.getMVSTextExtensions(wsSession.getId());
			for(int i=0;i<v.size(); i++) {
				if(lowerPath.endsWith(v.get(i).toString())) {
					text = true;
				}
			}
		}
		if(datasetName.startsWith(wsSession.getStudioDataDirectory())) {
			text = false;
		}
		return text;
	}
	/**
	 * Streams a file to the response on a reserved IOM connection, which is released in finally on
	 * every path. Text reading is chosen only for catalog entries or z/OS text datasets, with no
	 * ct parameter and not the autoexec file; everything else goes to doBinaryRead. Errors become
	 * an "Exception" header with status 404.
	 */
	public void returnFileStream(RestSession wsSession, String path, HttpServletRequest nativeRequest, HttpServletResponse response, boolean dl ) throws Exception {
		IOMWorkspace wsWrapper = wsSession.submissionConnectReserved();
		try {
			String os = wsSession.getSasOS();
			String datasetName = path;
			// A z/OS member reference such as "USER.CODE.SAS(MEM)" is typed by its dataset name
			// "USER.CODE.SAS", so isTextType sees the ".sas" ending.
			if(path.indexOf('/')==-1 && path.indexOf('~')==-1 && path.indexOf('(')>-1 && path.indexOf(')')>-1) {
				datasetName = path.substring(0,path.indexOf('('));
			}
			String ct  = nativeRequest.getParameter("ct");
			boolean catalog=false;
			if(path.startsWith("CATALOG:")) {
				catalog=true;
			}
			/*
			 * see if we should read it as text and convert
			 */
			boolean text=isTextType(datasetName,wsSession);
			String asciiEbcdicStr = nativeRequest.getParameter("asciiEbcdicConversionRequired");
			// A conversion request forces the binary read so the bytes are not converted as text
			// here.
			if(Boolean.parseBoolean(asciiEbcdicStr)) { 
				text = false;
			}
			/*
			 * the autoexec file is always returned as binary
			 */
			boolean isAutoExec = false;
			isAutoExec = datasetName.equalsIgnoreCase(wsWrapper.getAutoexecPath());

			/*
			 *if content type is specified, return it as binary 
			 */
			String encoding=null;
			if(ct!=null) {
				// The encoding is everything after the first "=" in ct: "text/plain;charset=UTF-8"
				// gives "UTF-8". Without "=" the index is -1 and the whole ct is used, so any ct
				// makes encoding non-null and forces the binary path.
				int index = ct.indexOf("=");
				encoding = ct.substring(index + 1);
			}
			if((catalog || (os.toUpperCase().indexOf("Z/OS")>-1 && text))  && encoding==null && !isAutoExec) {
				// Only catalog reads can reach here off z/OS; they use the user's
				// defaultTextEncoding preference when set, while z/OS text keeps a null encoding
				// and the platform default charset.
				if(os.toUpperCase().indexOf("Z/OS")==-1) {
					/*
					 * for non-mvs, use the preferred default text encoding if one is set
					 */
					Map prefsGeneral = SASUtils.getPreferences(wsSession, "SWE.optionPreferencesGeneral.key");
					if(prefsGeneral!=null) {
						Object encodingO = prefsGeneral.get("defaultTextEncoding");
						if(encodingO!=null) encoding = encodingO.toString();
					}
				}
				doTextRead(wsSession,path,response, dl, encoding);
			} else {
				doBinaryRead(wsSession,path,response,os, ct,dl);
			}
		} catch(Exception e) {
			response.setHeader("Exception", com.ralnoro.ep.sascoder.utilities.SASUtils.encodeException(e));
			response.setStatus(404);
			return;
		} finally {
			wsSession.submissionDisconnectReserved(wsWrapper);
		}
	}
	/**
	 * Copies a file into any output stream, choosing text or binary the same way returnFileStream
	 * does but without request flags; text is written in the platform default charset.
	 */
	public static void readFile(RestSession wsSession, String path, OutputStream outStream) throws Exception {

		String os = wsSession.getSasOS();
		String datasetName = path;
		if(path.indexOf('/')==-1 && path.indexOf('~')==-1 && path.indexOf('(')>-1 && path.indexOf(')')>-1) {
			datasetName = path.substring(0,path.indexOf('('));
		}
		boolean catalog=false;
		if(path.startsWith("CATALOG:")) {
			catalog=true;
		}
		/*
		 * see if we should read it as text and convert
		 */
		boolean text=isTextType(datasetName,wsSession);
		if(!(catalog || (os.toUpperCase().indexOf("Z/OS")>-1 && text))) {
			doBinaryRead(wsSession,path,outStream,os);
		} else {
			doTextRead(wsSession,path,outStream, null);
		}
	}

	/**
	 * A ct value containing CR or LF is refused with 400 before any header is set from it. Without
	 * ct, a view gets text/plain and a download gets a forced-download type. Read errors are
	 * reported as an "Exception" header with status 404.
	 */
	public static void doBinaryRead(RestSession wsSession, String path, HttpServletResponse response, String os, String ct, boolean dl) throws Exception {

		if(ct!=null) {
			if(ct.contains("\n") || ct.contains("\r")) {
				response.setHeader("Exception", "Invalid Input");
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			response.setContentType(ct);
		} else {
			if(!dl) {
				response.setContentType("text/plain");
			} else {
				response.setContentType("application/force-download");
				response.setHeader("Content-Transfer-Encoding", "binary");
				response.setHeader("Accept-Ranges", "bytes");
			}
		}
		
		OutputStream outStream = response.getOutputStream();
		try {
			doBinaryRead(wsSession,path,outStream, os);
		} catch(Exception e) {
			
			response.setHeader("Exception", com.ralnoro.ep.sascoder.utilities.SASUtils.encodeException(e));
			response.setStatus(404);
		}
	}

	/**
	 * Reads a file through a DISK fileref in 4096-byte chunks until an empty or null chunk
	 * arrives. Off z/OS the fileref is assigned with the "SHARE" option. The stream is closed and
	 * the fileref deassigned in finally.
	 */
	public static void doBinaryRead(RestSession wsSession, String path, OutputStream outStream, String os) throws Exception {
		IWorkspace ws = wsSession.connect();
		StringHolder assignedNameHldr = new StringHolder();
		IFileService fileService = ws.FileService();
		IFileref fileRef = null;
		if (os.toUpperCase().indexOf("Z/OS") > -1) {
			fileRef = fileService.AssignFileref("        ", "DISK", path, "", assignedNameHldr);
		} else {
			fileRef = fileService.AssignFileref("        ", "DISK", path, "SHARE", assignedNameHldr);
		}
		OctetSeqHolder data = null;
		IBinaryStream sasStream = null;
		try {
			// The fileref is fetched again by its assigned name before the stream is opened.
			fileRef = fileService.UseFileref(fileRef.FilerefName());
			sasStream = fileRef.OpenBinaryStream(StreamOpenMode.StreamOpenModeForReading);
			data = new OctetSeqHolder();
			sasStream.Read(4096, data);
			if (os.toUpperCase().indexOf("Z/OS") > -1) {
				while (!(data.value == null || data.value.length == 0)) {
					// On z/OS trailing zero bytes are cut from each chunk: for [41, 42, 0, 0] the
					// loop sets newLen to 3, then 2, stops at 42, and two bytes are written.
					int newLen = data.value.length;
					for (int i = data.value.length - 1; i >= 0 && data.value[i] == 0; i--) {
					    newLen = i;
					}
					byte[] truncated = Arrays.copyOf(data.value, newLen);
					outStream.write(truncated); 
					sasStream.Read(4096, data);
				}
			} else {
				while (!(data.value == null || data.value.length == 0)) {
					outStream.write(data.value); 
					sasStream.Read(4096, data);
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (sasStream != null)
				sasStream.Close();
			fileService.DeassignFileref(fileRef.FilerefName());
		}
	}
	/**
	 * Returns a file's whole text with "\n" after each line. CATALOG paths switch to the
	 * connectReservedEx workspace and drop the 8-character "CATALOG:" prefix. Lines are read 1000
	 * at a time and a short batch ends the loop: 2500 lines take batches of 1000, 1000 and 500.
	 * Errors during cleanup are swallowed.
	 */
	public static String doTextRead(RestSession wsSession, String path) throws Exception {
		IWorkspace ws = wsSession.connect();
		String contents="";
		if(path.startsWith("CATALOG:")) {
			ws = wsSession.connectReservedEx();
		} 
		StringHolder assignedNameHldr = new StringHolder();
		IFileService fileService = ws.FileService();
		IFileref fileRef = null;
		ITextStream fileStream = null;
		try {
			if (path.startsWith("CATALOG:")) {
				fileRef = fileService.AssignFileref("        ", "CATALOG", path.substring(8), "", assignedNameHldr);
			} else {
				fileRef = fileService.AssignFileref("        ", "DISK", path, "", assignedNameHldr);
			}
			fileStream = fileRef.OpenTextStream(StreamOpenMode.StreamOpenModeForReading, 0);
			LongSeqHolder mark = new LongSeqHolder();
			StringSeqHolder lines = new StringSeqHolder();
			boolean done = false;
			int readLines = 1000;
			String line = "";
			while (!done) {
				fileStream.ReadLines(readLines, mark, lines);
				if (lines.value.length < readLines)
					done = true;
				for (int i = 0; i < lines.value.length; ++i) {
					line = lines.value[i] + '\n';
					contents = contents + line;
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (fileStream != null)
					fileStream.Close();
				fileService.DeassignFileref(fileRef.FilerefName());
			} catch (Exception ex) {
			}
		}
		return contents;
	}
	/**
	 * Sets view or download headers, then streams the text in the given encoding; read errors
	 * become an "Exception" header with status 404.
	 */
	public void doTextRead(RestSession wsSession, String path, HttpServletResponse response, boolean dl,String encoding ) throws Exception {
		if(!dl) {
			response.setContentType("text/plain");
		} else {
			response.setContentType("application/force-download");
			response.setHeader("Content-Transfer-Encoding", "binary");
			response.setHeader("Accept-Ranges", "bytes"); 
		}
		OutputStream outStream = response.getOutputStream();
		try {
			doTextRead(wsSession,path,outStream,encoding);
		} catch(Exception e) {
			
			response.setHeader("Exception", com.ralnoro.ep.sascoder.utilities.SASUtils.encodeException(e));
			response.setStatus(404);
		}
	}
	/**
	 * Writes a file's lines to outStream with "\n" after each, encoded in the given charset or the
	 * platform default when it is null. Lines are read in batches of 1000 and a batch shorter than
	 * that ends the loop. CATALOG paths use the connectReservedEx workspace and a CATALOG fileref
	 * on the name after the prefix.
	 */
	public static void doTextRead(RestSession wsSession, String path, OutputStream outStream, String encoding) throws Exception {

		IWorkspace ws = wsSession.connect();

		if(path.startsWith("CATALOG:")) {
			ws = wsSession.connectReservedEx();
		} 
		StringHolder assignedNameHldr = new StringHolder();
		IFileService fileService = ws.FileService();
		IFileref fileRef = null;
		ITextStream fileStream = null;
		try {
			if (path.startsWith("CATALOG:")) {
				fileRef = fileService.AssignFileref("        ", "CATALOG", path.substring(8), "", assignedNameHldr);
			} else {
				fileRef = fileService.AssignFileref("        ", "DISK", path, "", assignedNameHldr);
			}
			fileStream = fileRef.OpenTextStream(StreamOpenMode.StreamOpenModeForReading, 0);
			LongSeqHolder mark = new LongSeqHolder();
			StringSeqHolder lines = new StringSeqHolder();
			boolean done = false;
			int readLines = 1000;
			String line = "";
			int keepLength = 0;
			while (!done) {
				fileStream.ReadLines(readLines, mark, lines);
				if (lines.value.length < readLines)
					done = true;
				for (int i = 0; i < lines.value.length; ++i) {
					if (keepLength > 0) {
						line = lines.value[i].substring(0, (keepLength)) + '\n';
					} else {
						line = lines.value[i] + '\n';
					}
					if(encoding!=null) {
						outStream.write(line.getBytes(encoding));
					} else {
						outStream.write(line.getBytes());
					}
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (fileStream != null)
				fileStream.Close();
			fileService.DeassignFileref(fileRef.FilerefName());
		}
	}

	/**
	 * Returns the tree node named by the last URI segment. Ids starting with "ftpShortcuts" are
	 * decoded by FTPReferenceService; others are URL-decoded twice, then "~dot~" becomes ".".
	 * Failures end as an "Exception" header, status 404 and null.
	 */
	@Override
	public TreeObject getFolder(String sessionId, String id, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		try {
			String realId = nativeRequest.getRequestURI().split("/")[nativeRequest.getRequestURI().split("/").length-1];
			// An id of "~" overrides the URI segment.
			if(id.equalsIgnoreCase("~")) {
				realId = "~";
			}
			if(realId.startsWith("ftpShortcuts")) {
				realId = FTPReferenceService.getDecodedFtpObjectId(realId, "~ps~",true);
			} else {
				realId = URLDecoder.decode(realId, "UTF-8");
				realId = URLDecoder.decode(realId, "UTF-8");
			}
			// An "ftpShortcuts_object" id names a single file: the text after its last "~ps~" is
			// the file name and the rest, with the prefix shortened to "ftpShortcuts", is the
			// folder to list. For "ftpShortcuts_object~ps~srv~ps~a.txt" the folder is
			// "ftpShortcuts~ps~srv" and the file "a.txt".
			boolean getFullObject = realId.startsWith("ftpShortcuts_object");
			response.setHeader("Cache-control", "no-cache");
			response.setHeader("Cache-control", "no-store");
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "0");
			SessionManager.getSessionManager().getSession(sessionId);
			String browseRemoteDirectoriesTree  = nativeRequest.getHeader("browseRemoteDirectoriesTree");
			realId = realId.replaceAll("~dot~", ".");
			String fileName = null;
			if(getFullObject) {
				int fileSepIdx = realId.lastIndexOf("~ps~");
				fileName = realId.substring(fileSepIdx+"~ps~".length());
				realId = realId.substring(0,fileSepIdx).replace("ftpShortcuts_object", "ftpShortcuts");
			}
			// false is passed where getFolderNoChildren passes true for onlyDirectories.
			TreeObject createdObject = treeService.getObjectFromPath(sessionId,realId,false,browseRemoteDirectoriesTree);
			if(getFullObject) {
				// The child is matched by case-insensitive name; with no match the response is 404
				// and null.
				for(int i=0;i<createdObject.getChildren().size();i++) {
					TreeObject fileObj = createdObject.getChildren().get(i);
					if(fileObj.getName().equalsIgnoreCase(fileName)) {
						return fileObj;
					}
				}
				response.setStatus(404);
				return null;
			} else {
				return createdObject;	
			}
			
		} catch(Exception e) {
			response.setHeader("Exception", com.ralnoro.ep.sascoder.utilities.SASUtils.encodeException(e));
			response.setStatus(404);
			return null;
		}
	}
	/**
	 * Same id handling as getFolder, but the node is fetched with onlyDirectories true and no
	 * single-file lookup is done.
	 */
	@Override
	public TreeObject getFolderNoChildren(String sessionId, String id, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		try {
			String realId = nativeRequest.getRequestURI().split("/")[nativeRequest.getRequestURI().split("/").length-1];
			
			
			if(id.equalsIgnoreCase("~")) {
				realId = "~";
			}
			if(realId.startsWith("ftpShortcuts")) {
				realId = FTPReferenceService.getDecodedFtpObjectId(realId, "~ps~",true);
			} else {
				realId = URLDecoder.decode(realId, "UTF-8");
				realId = URLDecoder.decode(realId, "UTF-8");
			}
			realId = realId.replaceAll("~dot~", ".");
			response.setHeader("Cache-control", "no-cache");
			response.setHeader("Cache-control", "no-store");
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "0");
			Boolean onlyDirectories = true;
			SessionManager.getSessionManager().getSession(sessionId);
			String browseRemoteDirectoriesTree  = nativeRequest.getHeader("browseRemoteDirectoriesTree");
			TreeObject createdObject = treeService.getObjectFromPath(sessionId,realId,onlyDirectories,browseRemoteDirectoriesTree);
			return createdObject;	
		} catch(Exception e) {
			response.setHeader("Exception", com.ralnoro.ep.sascoder.utilities.SASUtils.encodeException(e));
			response.setStatus(404);
			return null;
		}
	}
	/**
	 * Creation is left to treeService; the method always returns null, and failures become an
	 * "Exception" header with status 404.
	 */
	@Override
	public TreeObject putFile(TreeObject treeObject, String sessionId, String id, HttpServletRequest nativeRequest, HttpServletResponse response)  {
		try {
			response.setHeader("Cache-control", "no-cache");
			response.setHeader("Cache-control", "no-store");
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "0");
			SessionManager.getSessionManager().getSession(sessionId);
			treeService.createObject(sessionId, treeObject,nativeRequest,response);
			return null;
		} catch(Exception e) {
			response.setHeader("Exception", com.ralnoro.ep.sascoder.utilities.SASUtils.encodeException(e));
			response.setStatus(404);
			return null;
		}

	}

	@Override
	public String deleteJson(String sessionId, String id, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {

		// Each "+" is protected as "%2B" before decoding so URLDecoder does not turn it into a
		// space; "a+b.sas" stays "a+b.sas" through both passes.
		String realId = nativeRequest.getRequestURI().split("/")[nativeRequest.getRequestURI().split("/").length-1];
		realId = URLDecoder.decode(realId.replace("+", "%2B"),"UTF-8").replace("%2B", "+");
		realId = URLDecoder.decode(realId.replace("+", "%2B"),"UTF-8").replace("%2B", "+");
		try {
			response.setHeader("Cache-control", "no-cache");
			response.setHeader("Cache-control", "no-store");
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "0");
			SessionManager.getSessionManager().getSession(sessionId);
			// ".jsp" arrives with its letters written as character codes
			if(realId.contains(".106115112")) {
				realId = realId.replace(".106115112", ".jsp");
			}
			realId = realId.replace("~dot~", ".");
			treeService.deleteObject(sessionId, realId);
			// Success answers with the fixed text "returnThis"; a failure answers with the
			// exception message plus the 404 status and header.
			return "returnThis";
		} catch(Exception e) {
			response.setHeader("Exception", com.ralnoro.ep.sascoder.utilities.SASUtils.encodeException(e));
			response.setStatus(404);
			return e.getMessage();
		}

	}

    /**
     * Routes a drag-and-drop request by operationName: "move" or "copy" goes to doHFSMove when
     * neither side is a PDS and to doPDSMove otherwise, "rename" goes to doRename, and any other
     * name answers 404. A missing operationName throws out of this method, since nothing here
     * catches it.
     */
    @Override
    public TreeObject createForDragAndDrop(LinkedHashMap<String, String> child, 
    		String sessionId, 
    		HttpServletRequest nativeRequest, 
    		HttpServletResponse response) throws Exception {

		response.setHeader("Cache-control", "no-cache");
		response.setHeader("Cache-control", "no-store");
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Expires", "0");

		String operationName = child.get("operationName");
		RestSession session = SessionManager.getSessionManager().getSession(sessionId);
		if(operationName.equals("move") || operationName.equals("copy")) {
			boolean isPDSMember = Boolean.parseBoolean(child.get("isPDSMember"));
			boolean isNewParentPDS = Boolean.parseBoolean(child.get("isNewParentPDS"));
			if(!isPDSMember && !isNewParentPDS) {
				return doHFSMove(child, sessionId, nativeRequest, response);
			} else {
				return doPDSMove(child, sessionId, nativeRequest, response, session, isPDSMember, isNewParentPDS);
			}
		} else if(operationName.equals("rename")) {
			return doRename(child, sessionId, nativeRequest, response);
		} else {
			response.setHeader("Exception", "createForDragAndDrop: unsupported operation name");
			response.setStatus(404);
			return null;
		}
	}
	/**
	 * Moves or copies one object when the source is a PDS member or the target is a PDS. The
	 * source is read from FTP or the workspace, written to the new place, and deleted unless
	 * isCopy is set. A TruncationException gives status 499 but still returns the refreshed
	 * target; other failures give 404 and null.
	 */
	private TreeObject doPDSMove(LinkedHashMap<String, String> child, String sessionId, HttpServletRequest nativeRequest, HttpServletResponse response,
				RestSession session, boolean isPDSMember, boolean isNewParentPDS) throws Exception {
		String newParentPath ="";
		String newName="";
		try {
			boolean isCopy = Boolean.parseBoolean(child.get("isCopy"));
			boolean asciiEbcdic = Boolean.parseBoolean(child.get("asciiEbcdicConversionRequired"));
			String uri = child.get("childURI");
			uri = URLDecoder.decode(uri, "UTF-8");
			uri = URLDecoder.decode(uri, "UTF-8");
			// Non-member URIs carry "~ps~" separators and possibly a "folderShortcuts" prefix,
			// which are turned into a plain path.
			if(!isPDSMember) {
				uri = uri.replace("~ps~", "/");
				if(uri.startsWith("folderShortcuts")) {
					uri = uri.replaceFirst("folderShortcuts", "");
				}
			}
			String oldParentPath = child.get("oldParent");
			String contents ="";
			byte[] binary = null;
			if(oldParentPath.indexOf("ftpShortcuts")==0) {
				contents = getFtpFileContents(oldParentPath,uri,session);
			} else {
				
				String sourceDatasetName = uri;
				if(isPDSMember) {
					// A member reference is typed by its dataset name, the part before "(".
					int memberStart = sourceDatasetName.indexOf('(');
					if(memberStart > -1) {
						sourceDatasetName = sourceDatasetName.substring(0,memberStart);
					}
				}
				if(isTextType(sourceDatasetName, session) && !asciiEbcdic) {
					contents = doTextRead(session, uri);
				} else {
					String os = session.getSasOS();
					// Binary contents are also decoded as UTF-8 text for the FTP and text targets;
					// the raw bytes are kept only when no conversion is asked for.
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					doBinaryRead(session, uri, baos, os);
					contents = new String(baos.toByteArray(),"UTF-8");
					// without a conversion asked for, the bytes are kept as read
					if(!asciiEbcdic) binary = baos.toByteArray();
				}
			}
			String url = nativeRequest.getRequestURL().toString();
			
			String encoding = nativeRequest.getParameter("encoding");
			if(encoding == null) encoding = "UTF-8";

			newParentPath = child.get("newParent");
			newParentPath = URLDecoder.decode(newParentPath,"UTF-8");
			newParentPath = URLDecoder.decode(newParentPath, "UTF-8");
			String name = child.get("child");
			name = URLDecoder.decode(name,"UTF-8");
			name = URLDecoder.decode(name, "UTF-8");
			newName = name;
			if(newParentPath.indexOf("ftpShortcuts")==0) {
				newName = treeService.copyTextToStream(sessionId, contents, newParentPath, newName, isCopy);
			} else {
				String newUri = newParentPath;
				if(newUri.startsWith("folderShortcuts")) {
					newUri = newUri.replaceFirst("folderShortcuts", "");
				}

				// A PDS target is cut to start at "MVS:" and given the upper-cased name as member:
				// "mvs:USER.PDS" with name "prog" becomes "mvs:USER.PDS(PROG)".
				if(isNewParentPDS) {
					int indexOfMVS = newUri.toUpperCase().indexOf("MVS:");
					if(indexOfMVS>-1) {
						newUri = newUri.substring(indexOfMVS);
					}
					newUri = newUri + "(" + name.toUpperCase() + ")";
				} else {
					newUri = newUri.replace("~ps~", "/");
					// Copies into a folder get a unique name so an existing file is not
					// overwritten.
					if(isCopy) {
						newName = SASUtils.generateUniqueName(sessionId, newUri, newName);
					}
					newUri = newUri + "/" + newName;
				}
				// Bytes kept from a binary read go through the stream overload; everything else is
				// written as text in the requested encoding.
				if(binary != null) {
					workspaceService.createFile(url, sessionId, newUri, "application/octet-stream", new ByteArrayInputStream(binary), response);
				} else {
					WorkspaceService.createFile(url, sessionId, newUri, "text/plain", contents, encoding, false);
				}
			}
			if(!isCopy) {// if it is a copy then we're done
				if(oldParentPath.indexOf("ftpShortcuts")==0) {
					ApplicationContext ctxt = SessionController.getApplicationContext();
					// The bean is stored in the field, while deletion goes through the static
					// deleteFtpFile.
					ftpReferenceService = (FTPReferenceService) ctxt.getBean("ftpReferenceService");
					FTPReferenceService.deleteFtpFile(sessionId, uri,false);
				} else {
					WorkspaceService.delete(sessionId,uri);
				}
			}
		} catch(TruncationException te) {
			response.setHeader("Exception", com.ralnoro.ep.sascoder.utilities.SASUtils.encodeException(te));
			response.setStatus(499);
		}
		catch(Exception e) {// handle exceptions
			response.setHeader("Exception", com.ralnoro.ep.sascoder.utilities.SASUtils.encodeException(e));
			response.setStatus(404);
			return null;
		}
		String browseRemoteDirectoriesTree  = nativeRequest.getHeader("browseRemoteDirectoriesTree");
		// The refreshed node is looked up as newParentPath + "~ps~" + newName, using the name the
		// write actually used.
		TreeObject updatedObject = treeService.getObjectFromPath(sessionId,newParentPath + "~ps~" + newName,false,browseRemoteDirectoriesTree);
		
		return updatedObject;
	}
	/**
	 * Reads a whole FTP file as UTF-8 text through a stream and fileref from treeService under
	 * "ftpShortcuts/" + uri; a null result throws "Invalid file path". The stream is closed and
	 * the fileref deassigned after the read.
	 */
	private String getFtpFileContents(String oldParentPath, String uri, RestSession session) throws Exception {
		String contents = "";
		String sessionId = session.getId();
		Object[] in = treeService.getFileStreamAndRef(sessionId,"ftpShortcuts/" + uri, StreamOpenMode.StreamOpenModeForReading);
		if(in==null) {
			throw new Exception("Invalid file path");
		}
		IBinaryStream inStream = (IBinaryStream) in[0];
		IFileref inRef = (IFileref) in[1];

		OctetSeqHolder b = new OctetSeqHolder();
		inStream.Read(4096,b);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		while (!(b.value == null || b.value.length == 0 )) {
		    bytes.write(b.value);
		    inStream.Read(4096,b);
		}  
		contents = new String(bytes.toByteArray(), "UTF-8");
		inStream.Close();
		IFileService fileService = session.connect().FileService();
        if (inRef != null) {
             fileService.DeassignFileref(inRef.FilerefName());
        }
		return contents;
	}
	/**
	 * Copies an FTP text file into the workspace and removes the source unless isCopy is set. Each
	 * input is checked for control characters before use. Returns the refreshed target node, or
	 * null with an "Exception" header and status 404 on any failure.
	 */
	public TreeObject createFileFromFTP(RestSession session, HttpServletRequest nativeRequest, HttpServletResponse response, String name,
			boolean isDirectory, boolean isCopy, String oldParentPath, String newParentPath, String uri) throws Exception  {
		TreeObject updatedObject=null;

		try {
			boolean toFtp = newParentPath.indexOf("ftpShortcuts") == 0;
			Matcher m = noCtrlCharsPattern.matcher(newParentPath);
			if(!m.matches()){
				throw new Exception("Invalid newParentPath");
			}
			// FTP targets are decoded by FTPReferenceService with "/" as separator; others are
			// URL-decoded twice only when "%25" shows double encoding, so "a%2520b" becomes "a b".
			if (toFtp) {
				newParentPath = FTPReferenceService.getDecodedFtpObjectId(newParentPath, "/",true);
			} else if (newParentPath.indexOf("%25")>-1) {
				newParentPath = URLDecoder.decode(newParentPath, "UTF-8");
				newParentPath = URLDecoder.decode(newParentPath, "UTF-8");
			}
			m = noCtrlCharsPattern.matcher(name);
			if(!m.matches()){
				throw new Exception("Invalid name");
			}
			String newName = name;
			String url = nativeRequest.getRequestURL().toString();
			m = noCtrlCharsPattern.matcher(url);
			if(!m.matches()){
				throw new Exception("Invalid uri");
			}			
			if(uri!=null) {
				
				if (uri.indexOf("%25")>-1) {
					uri = URLDecoder.decode(uri, "UTF-8");
					uri = URLDecoder.decode(uri, "UTF-8");
				}
				
				uri = uri.replace("~ps~", "/");
				m = noCtrlCharsPattern.matcher(uri);
				if(!m.matches()){
					throw new Exception("Invalid uri");
				}				
			}
			m = noCtrlCharsPattern.matcher(oldParentPath);
			if(!m.matches()){
				throw new Exception("Invalid uri");
			}			
			String contents = getFtpFileContents(oldParentPath, uri, session);
			String encoding = nativeRequest.getParameter("encoding");
			if(encoding == null) encoding = "UTF-8";
			

			m = noCtrlCharsPattern.matcher(encoding);
			if(!m.matches()){
				throw new Exception("Invalid uri");
			}				
			String newUri = newParentPath;
			if(newUri.startsWith("folderShortcuts")) {
				newUri = newUri.replaceFirst("folderShortcuts", "");
			}
			newUri = newUri.replace("~ps~","/");
			if(isCopy) {
				newName = SASUtils.generateUniqueName(session.getId(), newUri, newName);
			}
			// A separator is added only when the parent does not already end with "/" or a
			// backslash.
			if(newUri.endsWith("/") || newUri.endsWith("\\")) {
				newUri = newUri + newName;	
			} else {
				newUri = newUri + "/" + newName;
			}
			WorkspaceService.createFile(url, session.getId(), newUri, "text/plain", contents, encoding, false);
			if(!isCopy) {
				oldParentPath = oldParentPath.replace("~ps~", "/");
				treeService.removeSourceObject(session.getId(), oldParentPath, name, isDirectory);
			}
			String browseRemoteDirectoriesTree  = nativeRequest.getHeader("browseRemoteDirectoriesTree");
			updatedObject = treeService.getObjectFromPath(session.getId(),newParentPath + "~ps~" + newName,false,browseRemoteDirectoriesTree);
		}  catch(Exception e) {
			// handle exceptions
			response.setHeader("Exception", com.ralnoro.ep.sascoder.utilities.SASUtils.encodeException(e));
			response.setStatus(404);
		}

		return updatedObject;
	}
	/**
	 * Copies a folder-shortcut file into a workspace path as text, reading it through a stream
	 * under "folderShortcuts/" + uri, and removes the source unless isCopy is set. It is the route
	 * doHFSMove takes when a conversion is requested. Failures give an "Exception" header, status
	 * 404 and null.
	 */
	public TreeObject createFileFromNFS(RestSession session, HttpServletRequest nativeRequest, HttpServletResponse response, String name,
			boolean isDirectory, boolean isCopy, String oldParentPath, String newParentPath, String uri) throws Exception {
		TreeObject updatedObject = null;

		try {
			boolean toFtp = newParentPath.indexOf("ftpShortcuts") == 0;
			if (toFtp) {
				newParentPath = FTPReferenceService.getDecodedFtpObjectId(newParentPath, "~ps~",true);
			} else {
				newParentPath = URLDecoder.decode(newParentPath, "UTF-8");
				newParentPath = URLDecoder.decode(newParentPath, "UTF-8");
			}
			String newName = name;
			String url = nativeRequest.getRequestURL().toString();
			if(uri!=null) {
				uri = URLDecoder.decode(uri, "UTF-8");
				uri = URLDecoder.decode(uri, "UTF-8");
				uri = uri.replace("~ps~", "/");
			}

			String contents = "";

			String sessionId = session.getId();
			// "~ps~" is replaced before decoding; the second replace below only affects separators
			// that appear after decoding.
			oldParentPath = oldParentPath.replace("~ps~", "/");
			oldParentPath = URLDecoder.decode(oldParentPath, "UTF-8");
			oldParentPath = URLDecoder.decode(oldParentPath, "UTF-8");
			Object[] in = treeService.getFileStreamAndRef(sessionId,"folderShortcuts/" + uri, StreamOpenMode.StreamOpenModeForReading);
			if (in == null) {
				throw new Exception("Invalid file path");
			}
			IBinaryStream inStream = (IBinaryStream) in[0];
			IFileref inRef = (IFileref) in[1];

			OctetSeqHolder b = new OctetSeqHolder();
			inStream.Read(4096, b);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			while (!(b.value == null || b.value.length == 0)) {
				bytes.write(b.value);
				inStream.Read(4096, b);
			}
			contents = new String(bytes.toByteArray(), "UTF-8");
			inStream.Close();
			IFileService fileService = session.connect().FileService();
			if (inRef != null) {
				fileService.DeassignFileref(inRef.FilerefName());
			}
			String encoding = nativeRequest.getParameter("encoding");
			if (encoding == null)
				encoding = "UTF-8";

			String newUri = newParentPath;
			if (newUri.startsWith("folderShortcuts")) {
				newUri = newUri.replaceFirst("folderShortcuts", "");
			}
			newUri = newUri.replace("~ps~","/");
			if (isCopy) {
				newName = SASUtils.generateUniqueName(session.getId(), newUri, newName);
			}
			// The new path is checked for control characters only after the name is appended, so
			// both parts are covered.
			newUri = newUri + "/" + newName;
			Matcher m = noCtrlCharsPattern.matcher(newUri);
			if(!m.matches()){
				throw new Exception("Invalid path");
			}
			WorkspaceService.createFile(url, session.getId(), newUri, "text/plain", contents, encoding,false);
			if (!isCopy) {
				oldParentPath = oldParentPath.replace("~ps~", "/");
				m = noCtrlCharsPattern.matcher(oldParentPath);
				if(!m.matches()){
					throw new Exception("Invalid file name");
				}
				treeService.removeSourceObject(session.getId(), oldParentPath, name, isDirectory);
			}
			String browseRemoteDirectoriesTree = nativeRequest.getHeader("browseRemoteDirectoriesTree");
			updatedObject = treeService.getObjectFromPath(session.getId(), newParentPath + "~ps~" + newName, false,
					browseRemoteDirectoriesTree);

		} catch (Exception e) {
			
			response.setHeader("Exception", com.ralnoro.ep.sascoder.utilities.SASUtils.encodeException(e));
			response.setStatus(404);
		}

		return updatedObject;
	}

	/**
	 * Copies a workspace text file into an FTP folder: the source is read as text from
	 * oldParentPath + "/" + name and written by copyTextToStream, whose return value is the final
	 * name. The source is removed unless isCopy is set. Failures give an "Exception" header,
	 * status 404 and null.
	 */
	public TreeObject createFileToFTP(RestSession session, HttpServletRequest nativeRequest, HttpServletResponse response, String name,
			boolean isDirectory, boolean isCopy, String oldParentPath, String newParentPath) throws Exception  {
		TreeObject updatedObject = null;

		try {
			boolean toFtp = newParentPath.indexOf("ftpShortcuts") == 0;
			if (toFtp) {
				String sep = "/";
				// The separator passed to the decoder follows the id: "~ps~" when present, "/"
				// otherwise.
				if(newParentPath.indexOf("~ps~")>-1) {
					sep = "~ps~";
				}
				newParentPath = FTPReferenceService.getDecodedFtpObjectId(newParentPath,sep,true);
			} else {
				newParentPath = URLDecoder.decode(newParentPath, "UTF-8");
				newParentPath = URLDecoder.decode(newParentPath, "UTF-8");
			}

			String newName = name;
			if(oldParentPath.startsWith("folderShortcuts")) {
				oldParentPath = oldParentPath.replaceFirst("folderShortcuts", "");
			}
			oldParentPath = oldParentPath.replace("~ps~", "/");
			String oldUri = oldParentPath + "/" + name;
			String content = doTextRead(session, oldUri);
			newName = treeService.copyTextToStream(session.getId(), content, newParentPath, newName,isCopy);
		
			if(!isCopy) {

				treeService.removeSourceObject(session.getId(), oldParentPath, name, isDirectory);
			}
			String browseRemoteDirectoriesTree  = nativeRequest.getHeader("browseRemoteDirectoriesTree");
			updatedObject = treeService.getObjectFromPath(session.getId(),newParentPath + "~ps~" + newName,false,browseRemoteDirectoriesTree);
		}  catch(Exception e) {
			// handle exceptions
			response.setHeader("Exception", com.ralnoro.ep.sascoder.utilities.SASUtils.encodeException(e));
			response.setStatus(404);

		}
		return updatedObject;
	}
	/**
	 * Copies a text file between two FTP locations. Both ids are decoded by FTPReferenceService
	 * with "~ps~" or "/" as separator, whichever the id contains. The source is removed unless
	 * isCopy is set, and the refreshed node is returned, or null with status 404.
	 */
	public TreeObject createFileFromToFTP(RestSession session, HttpServletRequest nativeRequest, HttpServletResponse response, String name,
			boolean isDirectory, boolean isCopy, String oldParentPath, String newParentPath, String uri) throws Exception  {
		TreeObject updatedObject = null;

		try {
			
			String sep = "/";
			if(newParentPath.indexOf("~ps~") >-1) {
				sep = "~ps~";
			}
			newParentPath = FTPReferenceService.getDecodedFtpObjectId(newParentPath, sep,true);

			String newName = name;
			nativeRequest.getRequestURL().toString();
			if(uri!=null) {
				sep = "/";
				if(uri.indexOf("~ps~")>-1) {
					sep = "~ps~";
				}
				uri = FTPReferenceService.getDecodedFtpObjectId(uri, sep,false);
				uri = uri.replace("~ps~", "/");
			}
			String contents = getFtpFileContents(oldParentPath, uri, session);
			String encoding = nativeRequest.getParameter("encoding");
			if(encoding == null) encoding = "UTF-8";
			String newUri = newParentPath;
			newUri = newUri.replace("~ps~","/");
			
			newName = treeService.copyTextToStream(session.getId(), contents, newParentPath, newName,isCopy);

			if(!isCopy) {
				oldParentPath = oldParentPath.replace("~ps~", "/");
				treeService.removeSourceObject(session.getId(), oldParentPath, name, isDirectory);
			}
			String browseRemoteDirectoriesTree  = nativeRequest.getHeader("browseRemoteDirectoriesTree");
			updatedObject = treeService.getObjectFromPath(session.getId(),newParentPath + "~ps~" + newName,false,browseRemoteDirectoriesTree);
		}  catch(Exception e) {
			// handle exceptions
			response.setHeader("Exception", com.ralnoro.ep.sascoder.utilities.SASUtils.encodeException(e));
			response.setStatus(404);

		}
		return updatedObject;
	}	
	/**
	 * Routes a move or copy outside PDS datasets. When the OS name starts with "Z/OS" and the file
	 * is text, FTP-to-FTP, from-FTP and to-FTP pairs use the text copy helpers; a conversion
	 * request uses createFileFromNFS; every other case goes to treeService.moveObject. Failures
	 * give an "Exception" header, status 404 and null.
	 */
	private TreeObject doHFSMove(LinkedHashMap<String, String> child, String sessionId, HttpServletRequest nativeRequest, HttpServletResponse response ) throws Exception {
		
		TreeObject updatedObject =null;

		RestSession session = SessionManager.getSessionManager().getSession(sessionId);
		String os = session.getSasOS();

		try {

			boolean asciiEbcdic  = Boolean.parseBoolean(child.get("asciiEbcdicConversionRequired"));
			boolean isDirectory = Boolean.parseBoolean(child.get("isDirectory"));
			boolean isCopy = Boolean.parseBoolean(child.get("isCopy"));

			String oldParentPath =child.get("oldParent");
			String newParentPath = child.get("newParent");
			boolean fromFtp = oldParentPath.indexOf("ftpShortcuts")==0;
			boolean toFtp = newParentPath.indexOf("ftpShortcuts")==0;
			String uri = child.get("childURI");
			
			String name = child.get("child");
			name = URLDecoder.decode(name,"UTF-8");
			name = URLDecoder.decode(name, "UTF-8");
			// FTP source ids are decoded by FTPReferenceService; others are URL-decoded twice.
			if (fromFtp) {
				oldParentPath = FTPReferenceService.getDecodedFtpObjectId(oldParentPath,"~ps~",true);
			} else {
				oldParentPath = URLDecoder.decode(oldParentPath, "UTF-8");
				oldParentPath = URLDecoder.decode(oldParentPath, "UTF-8");
			}
			String newName = name;

			boolean text = isTextType(name,session);
			// A conversion request turns text off, so the three z/OS text branches are skipped and
			// createFileFromNFS handles it.
			if(asciiEbcdic) {
				text = false;
			}
			
			if(text && os.toUpperCase().indexOf("Z/OS")==0 && fromFtp && toFtp) {
				updatedObject = createFileFromToFTP(session, nativeRequest, response, name, isDirectory, isCopy, oldParentPath, newParentPath, uri);
			} else if(text && os.toUpperCase().indexOf("Z/OS")==0 && fromFtp) {
				updatedObject = createFileFromFTP(session, nativeRequest, response, name, isDirectory, isCopy, oldParentPath, newParentPath, uri);
			} else if(text && os.toUpperCase().indexOf("Z/OS")==0 && toFtp) {
				updatedObject = createFileToFTP(session, nativeRequest, response, name, isDirectory, isCopy, oldParentPath, newParentPath);
			} else if(asciiEbcdic) {
				updatedObject = createFileFromNFS(session, nativeRequest, response, name, isDirectory, isCopy, oldParentPath, newParentPath, uri); 
			} else {
				// Only this final branch decodes newParentPath here; the helpers above decode it
				// themselves.
				if (toFtp) {
					newParentPath = FTPReferenceService.getDecodedFtpObjectId(newParentPath,"~ps~",true);
				} else {
					newParentPath = URLDecoder.decode(newParentPath, "UTF-8");
					newParentPath = URLDecoder.decode(newParentPath, "UTF-8");
				}
				newName = treeService.moveObject(sessionId, oldParentPath, newParentPath, name, newName, isDirectory, isCopy,nativeRequest, response, this.getWorkspaceService());
				String browseRemoteDirectoriesTree  = nativeRequest.getHeader("browseRemoteDirectoriesTree");
				updatedObject = treeService.getObjectFromPath(sessionId,newParentPath + "~ps~" + newName,false,browseRemoteDirectoriesTree);
			}
		}  catch(Exception e) {
			// handle exceptions
			response.setHeader("Exception", com.ralnoro.ep.sascoder.utilities.SASUtils.encodeException(e));
			response.setStatus(404);

		}
		return updatedObject;
	}
	/**
	 * Renames an object by deriving its parent from the "parent" entry and moving it within that
	 * same parent. A missing isPDSMember or isNativeMVS entry throws on toString and ends as 404.
	 */
	private TreeObject doRename(LinkedHashMap<String, String> child, String sessionId, HttpServletRequest nativeRequest, HttpServletResponse response   ) throws Exception {
		try {
			String oldName = child.get("oldName");
			String newName = child.get("newName");
			String path = child.get("parent");
			Object isPDSMemberStr =  child.get("isPDSMember");
			Object isNativeMVSStr =  child.get("isNativeMVS");
			boolean isPDSMember = Boolean.parseBoolean(isPDSMemberStr.toString());
			boolean isNativeMVS = Boolean.parseBoolean(isNativeMVSStr.toString());
			
			boolean isDirectory = Boolean.parseBoolean(child.get("isDirectory"));
			boolean isFolderShortcut = false;
			int lastIndex = -1;
			
			// For a PDS member the 15-character "folderShortcuts" prefix is removed and the parent
			// is everything before the last "(": "mvs:USER.PDS(OLD)" gives "mvs:USER.PDS".
			if(isPDSMember) {
				if(path.indexOf("folderShortcuts")==0) {
					path = path.substring(15);
					isFolderShortcut = true;
				}
				lastIndex = path.lastIndexOf("(");
			} else if(isNativeMVS) { // on ZOS native dataset vs pds 
				// For a native MVS dataset the old name is cut from the end: path "mvs:USER.OLD"
				// with oldName "USER.OLD" leaves "mvs:".
				lastIndex = path.length() - oldName.length();
			} else {
				lastIndex= path.lastIndexOf("~ps~");
				int firstIndex = path.indexOf("~ps~");
				// With one "~ps~" the separator itself is kept as the parent: "~ps~f" has first
				// and last index 0, lastIndex becomes 4, and the parent is "~ps~". With more,
				// "~ps~u~ps~f" gives "~ps~u".
				if(firstIndex == lastIndex) { // this is the Z/OS edge case!
					lastIndex = lastIndex + 4;
				}
			}
			String oldParentPath = path.substring(0, lastIndex);
			String newParentPath = oldParentPath;

			// Old and new parent are the same, so the move only changes the name.
			treeService.moveObject(sessionId, oldParentPath, newParentPath, oldName, newName, isDirectory, false);

			String browseRemoteDirectoriesTree  = nativeRequest.getHeader("browseRemoteDirectoriesTree");
			TreeObject updatedObject = new TreeObject();
			if(isPDSMember) {
				
				// A member rename is looked up as "parent(NEW)", with the folderShortcuts prefix
				// restored when it was removed above.
				String cp = newParentPath + "(" + newName + ")";
				if(isFolderShortcut) {
					cp = "folderShortcuts"+cp;
				}
				updatedObject = treeService.getObjectFromPath(sessionId,cp,false,browseRemoteDirectoriesTree);
			} else {
				updatedObject = treeService.getObjectFromPath(sessionId,newParentPath + "~ps~" + newName,false,browseRemoteDirectoriesTree);
			}
			return updatedObject;
		} catch(Exception e) {
			response.setHeader("Exception", com.ralnoro.ep.sascoder.utilities.SASUtils.encodeException(e));
			response.setStatus(404);
			return null;
		}
	}
	
	public TreeService getTreeService() {
		return treeService;
	}

	public void setTreeService(TreeService treeService) {
		this.treeService = treeService;
	}

	public WorkspaceService getWorkspaceService() {
		return workspaceService;
	}

	public void setWorkspaceService(WorkspaceService workspaceService) {
		this.workspaceService = workspaceService;
	}
	public SasWorkspaceService getSasWorkspaceService() {
		return sasWorkspaceService;
	}

	public void setSasWorkspaceService(SasWorkspaceService sasWorkspaceService) {
		this.sasWorkspaceService = sasWorkspaceService;
	}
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

	@Override
	public Vector<WorkspaceObject> getFolder(HttpServletRequest nativeRequest, HttpServletResponse response,
			String sessionId) throws Exception {
		throw new RuntimeException("method not implemented");
	}
	/**
	 * Returns the last-modified time in epoch milliseconds, or -1 when the object is not found or
	 * any step of the check throws.
	 */
	@Override
	public long getModified(HttpServletRequest nativeRequest, HttpServletResponse response,
			String uuid) throws Exception {
		String url = nativeRequest.getRequestURL().toString();
		String path = getPath(uuid, nativeRequest.getRequestURI());
		// A leading "modified/" segment is routing text, not part of the path.
		if(path.indexOf("modified/")==0) {
			path = path.substring("modified/".length());
		}
		path = URLDecoder.decode(path,"UTF-8");
		path = URLDecoder.decode(path, "UTF-8");
		// A ".xmlsasxml" name is looked up as the ".xml" file; "a.xmlsasxml" becomes "a.xml".
		if(path.endsWith(".xmlsasxml")) {
			path = path.replace(".xmlsasxml", ".xml");
		}
		IFileInfo_1_1 fileInfo = null;
		long modified = -1;
		try {
			 fileInfo = workspaceService.checkObjectFromPath(url, uuid, path);
			if(fileInfo!=null) {
				modified = fileInfo.ModifiedTime();
				 // The CORBA timestamp is converted into a GMT calendar, whose millisecond value
				 // replaces it.
				 Calendar gmttime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				 DateConverter.corbaToJava(modified, gmttime);
				 modified = gmttime.getTimeInMillis();
			}
		} catch(Exception e) {
		}
		return modified;
	}

	/**
	 * Submits SAS code on a reserved connection, then reads WORK._sasstudio_dataset_info_ into a
	 * ZOSProperties together with the submission id. A query failure is stored as the exception
	 * message rather than thrown. The dataset is deleted afterwards with only a warning on
	 * failure, and the connection is released in finally.
	 */
	public static ZOSProperties getzOSProperties(String uuid, String sasCode) throws Exception {
		Submission submission = new Submission(null, uuid, sasCode, "");
		RestSession session  = SessionManager.getSessionManager().getSession(uuid);
		submission.setStatus(SubmissionStatus.QUEUED);
		IOMWorkspace wsWrapper = session.submissionConnectReserved();
		try {
			// The submission id is recorded on the session before the code runs.
			session.setLastSubmissionID(submission.getId());
			wsWrapper.submit(submission, sasCode, false);
			
			ZOSProperties dsp = new ZOSProperties();
			try {
				QueriesUtilities q = new QueriesUtilities(uuid, "WORK._sasstudio_dataset_info_",0, 1001, "");
				Vector<Vector<String>> s = q.getResults();
				QueryResults qr = new QueryResults();
				qr.setRows(s);
				qr.setColNames(q.getColumns());
				qr.setColSizes(q.getColSizes());
				qr.setColLabels(q.getColLabels());
				dsp.setQueryResults(qr);
			} catch(Exception e ) {
				dsp.setExceptionMessage(e.getMessage());
			}
			dsp.setSubmissionUuid(submission.getId());
			try {
				ILibref libref = wsWrapper.getIDataService().UseLibref("WORK");
				libref.DeleteMember("_sasstudio_dataset_info_","","");
			} catch(Exception e) {
				_logger.warn("Unable to cleanup zOS property dataset.",e);
			}
			return dsp;
		} finally {
			session.submissionDisconnectReserved(wsWrapper);
		}
		
	}
	/**
	 * Converts an EGP file named in the payload into a CPF and returns the conversion flag,
	 * information and CPF JSON. A missing session throws; a failed read of the local CPF is logged
	 * at debug and leaves the contents unset. The extractor's local files are cleared in both
	 * cases.
	 */
	@Override
	public EGPConversionResult extractCpf(String uuid, Map<String, Object> payload, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {
		EGPConversionResult result = new EGPConversionResult();
		SessionManager sessionManager = SessionManager.getSessionManager();
		RestSession session = sessionManager.getSession(uuid);
		if(session == null) {
			throw new Exception("Invalid session.");
		}
		String egpFile = payload.get("egpFile").toString();
		// debug is true only when the parameter parses as "true".
		boolean debug = nativeRequest.getParameter("debug")==null ? false : Boolean.parseBoolean(nativeRequest.getParameter("debug"));
		EGProcessFlowExtractor pfe = new EGProcessFlowExtractor(egpFile,session,debug);
		result.setConverted(pfe.isConverted());
		result.setConversionInfo(pfe.getConversionInfo());
		FileInputStream is=null;
		try {
			is = new FileInputStream(pfe.getLocalCPFFile());
			String cpfJSON = FileUtilities.getStreamString(is, "UTF-8");
			is.close();
			result.setCpfContents(cpfJSON);
		}catch(Exception e) {
			_logger.debug("Unable to retrieve conversion import results.",e);
		}
		pfe.clearLocalFiles();
		return result;
	}
	/**
	 * Returns true when a DISK fileref for the path reports status 0, false for any other status,
	 * and null when any step throws, so callers get three outcomes. The fileref is deassigned in
	 * finally whenever one was assigned.
	 */
	@Override
	public Boolean isFileExists(String uuid, String filePath) {
		try {
			RestSession session  = SessionManager.getSessionManager().getSession(uuid);
			IFileref fileRef = null;

			IWorkspace sasWs = session.connect();
			IFileService fileService = sasWs.FileService();
			StringHolder assignName = new StringHolder();
			try {
				fileRef = fileService.AssignFileref("", "DISK", filePath, "", assignName);
				IFileInfo fileInfo = IFileInfoHelper.narrow(fileRef);

				if (0 == fileInfo.StatusValue()) {
					return true;
				}
			} finally {
				if (null != fileRef) {
					fileService.DeassignFileref(fileRef.FilerefName());
				}
			}
		} catch(Exception e) {
			_logger.error("Unable to determine if file exists.",e);
			return null;
		} 
		return false;
	}
}
