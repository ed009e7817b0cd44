/*
 * Lists, looks up, streams, assigns and deassigns SAS filerefs for a REST session. Every method
 * that works with a session finds its RestSession through the SessionManager singleton by id.
 * Listing, lookup and content reads then reserve a workspace from that session, while create and
 * delete act on a workspace the caller passes in. Listing builds a tree of FileReferenceObject
 * nodes and hands the fileref enumeration to FileReferenceUtilities, while lookup calls
 * ListFilerefs itself. Most failures are logged and rethrown, but a failure while building the
 * root node's children is logged and not rethrown.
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.omg.CORBA.StringHolder;

public class FileReferenceService {

	/**
	 * Held only through the getter and setter; no method in this class reads it.
	 */
	SasWorkspaceService sasWorkspaceService;
	
	Logger logger = LogManager.getLogger(this.getClass());
	
	// list all file references assigned in the server
	public FileReferenceObject listFileReferences(String sessionId, String path, boolean isMultiWorkspaceMode) throws Exception {
		IWorkspace sasWs = null;
		RestSession session = SessionManager.getSessionManager().getSession(sessionId.trim());
		FileReferenceObject returnItem = new FileReferenceObject();

		if (isMultiWorkspaceMode) {
			//this is for navigation file refs in mult server environment
			boolean root = false;
			// Paths use "~" as separator, so "_root_~AppSrv" splits into ["_root_", "AppSrv"]; a
			// non-root path must contain a "~" followed by a server name, or pathParts[1] throws.
			String[] pathParts = path.split("~");
			ArrayList<String> allServers = session.getWorkspaceServerList();
			FileReferenceObject parentItem = null;
			// Root detection ignores case, so "_ROOT_" also selects the server list.
			if (path.equalsIgnoreCase("_root_")) {
				root = true;
			}

			if (root) {
				//node root
				returnItem.setName("TreeRoot");
				returnItem.setUri("_root_");
				returnItem.setType("workSpaceServerNode");

				try {
					FileReferenceObject serverNode = null;
					for (String s: allServers) {
						serverNode = new FileReferenceObject();
						serverNode.setName(s);
						// Each child URI is built so that, when sent back as the path, it takes
						// the non-root branch and yields s as pathParts[1].
						serverNode.setUri("_root_~" + s);
						serverNode.setType("workSpaceServerNode");
						serverNode.setServerName(s);

						returnItem.addChild(serverNode);
					}

				} catch (Exception e) {
					// Any server nodes already added stay on the returned root.
					logger.error("Unable to create root node.", e);
				}
			}
			else {
				String serverName = pathParts[1];
				returnItem.setName(serverName);
				returnItem.setUri(serverName);
				returnItem.setType("workSpaceServerNode");

				//List all file references
				sasWs = session.connectReservedEx(serverName);
				// The server name is passed on so the listed entries can be tagged with it; the
				// single-server branch passes "" instead.
				ArrayList<FileReferenceObject> fileReferences = FileReferenceUtilities.listFileReferences(session, sasWs, serverName);
				returnItem.setChildren(fileReferences);
			}

		}
		else {
			//single server mode
			sasWs = SessionManager.getSessionManager().getSession(sessionId).connectReservedEx();
			ArrayList<FileReferenceObject> fileReferences = FileReferenceUtilities.listFileReferences(session, sasWs, "");
			returnItem.setChildren(fileReferences);
		}
		
		return returnItem;
	}
	
	
	
	// get file reference details 
	public FileReferenceObject getFileReference(String sessionId, String aFileRefName) throws Exception {
		
		FileReferenceObject fileRefObj = null;
		RestSession session = null;
		  
		try {
			
			// Requests all four fields; ListFilerefs fills the holders as parallel arrays, so
			// index i describes the same fileref in names, paths and accessMethods.
			boolean[] fieldInclusionMask = {true, true, true, true};
		
			StringSeqHolder names = new StringSeqHolder();
			AssignmentContextSeqHolder assignmentCtxtSeqHolder = new AssignmentContextSeqHolder();
			StringSeqHolder paths = new StringSeqHolder();
			StringSeqHolder accessMethods = new StringSeqHolder();
		  
			IWorkspace sasWs = null;
		  
			logger.debug("FileReferenceService.getFileReference()");
		  
			session= SessionManager.getSessionManager().getSession(sessionId);
			sasWs=session.connectReservedEx();
		  
			sasWs.FileService().ListFilerefs(fieldInclusionMask, names, assignmentCtxtSeqHolder, paths, accessMethods );
		  
			// The first name that matches without regard to case wins, and the object keeps the
			// server's spelling of the name.
			for (int i=0; i< names.value.length; i++) {
				if (names.value[i].equalsIgnoreCase(aFileRefName) ){
					fileRefObj = new FileReferenceObject( names.value[i], paths.value[i], accessMethods.value[i], "", "");
					String fileRefStr = names.value[i] + "=" + paths.value[i] + "(" + accessMethods.value[i] + ")";
					logger.debug("file reference: " + fileRefStr);
					break;
				}
			}
		  
			if (fileRefObj == null ) {
				String errMsg = "File Reference does not exists for - " + aFileRefName;
				// Thrown inside the try, so the catch below logs it before rethrowing.
				throw new Exception (errMsg);
			}
		  
			return fileRefObj;
			
		}catch (Exception e) {
			logger.error("GET FILE REFERENCE ERROR.", e );
			throw e;
		}
	
	}
	
	// get file content
	public void getFileContent(String uuid, String aFileRefName, HttpServletResponse response) throws Exception {
		
		RestSession session = null;
		
		try {
			// Set before the output stream is fetched and written.
			response.setContentType("text/plain");
			
			IWorkspace sasWs = null;

			session= SessionManager.getSessionManager().getSession(uuid);
			sasWs=session.connectReservedEx();
			
			IFileref fileRef = sasWs.FileService().UseFileref(aFileRefName);
			OutputStream outStream = response.getOutputStream();
			
			OctetSeqHolder data = null;
			IBinaryStream sasStream =null;
			
			try {
			sasStream = fileRef.OpenBinaryStream(StreamOpenMode.StreamOpenModeForReading);
			data = new OctetSeqHolder();
			
			// Reads at most 4096 bytes per call and stops on a null or empty chunk; a 10000-byte
			// file arrives as 4096, 4096 and 1808 bytes, then an empty read.
			sasStream.Read(4096, data);
			while (data.value!=null && data.value.length !=0) {
			
				outStream.write(data.value);
				sasStream.Read(4096, data);
			}
			} finally {
			// The stream and fileref are released whether or not the reads succeed.
			if (sasStream != null)
				sasStream.Close();
			
			// Runs in the finally block, so the fileref handle is released even when opening or
			// reading fails.
			fileRef._release();
			}
		} catch (Exception e) {
			logger.error("Unable to get file contents.", e);
			throw e;
		}
	}
	
	// create file reference
	public FileReferenceObject createFileReference(String uuid, IWorkspace sasWs, String aFileRefName, String path, String method, String serverName) throws Exception {
		
		FileReferenceObject fileRefObj =  null;
		
		try {			
			//  assign file reference
			IFileService fileService = sasWs.FileService();
			
			// Validation runs only for a non-empty name; a null or empty name goes straight to
			// AssignFileref.
			if (aFileRefName!=null && aFileRefName.length() > 0 ) {
				FileReferenceUtilities.validateFileRefInput(fileService, aFileRefName);
			}
			StringHolder assignedNameHldr = new StringHolder();
			fileService.AssignFileref(aFileRefName, method, path, "", assignedNameHldr);
			// The result uses the name read back from the holder, not aFileRefName.
			String assignedName = assignedNameHldr.value;
			
			fileRefObj = new FileReferenceObject( assignedName, path, method, serverName, "");
		}catch (Exception e) {
			logger.error("Unable to create file reference.", e );
			throw e;
		}
		
		return fileRefObj;
	}

	// delete file reference
	public void deleteFileReference(String uuid, IWorkspace sasWs, String aFileRefName) throws Exception {
		
		try {
				
			IFileService fileService = sasWs.FileService();
			// The handle from UseFileref is not kept; if either call throws, the FTP cleanup below
			// is skipped.
			fileService.UseFileref(aFileRefName);
			fileService.DeassignFileref(aFileRefName);
			
			//delete ftp ref if exists
			RestSession session = SessionManager.getSessionManager().getSession(uuid);
			session.deleteFtpFileRef(aFileRefName);
			
		}catch (Exception e) {
			logger.error("Unable to delete file reference.", e );
			throw e;
		}
	}

	public SasWorkspaceService getSasWorkspaceService() {
		return sasWorkspaceService;
	}

	public void setSasWorkspaceService(SasWorkspaceService aSasWorkspaceService) {
		this.sasWorkspaceService = aSasWorkspaceService;
	}
	
}
