/*
 * Serves SAS file references for a REST session through a workspace's IOM file service. Each
 * operation finds the RestSession by id and either reserves a workspace with connectReservedEx or
 * uses one the caller passes in. It then calls the IFileService to list, find, stream, assign or
 * deassign filerefs. In multi-workspace mode, listing becomes a two-level navigation tree whose
 * node URIs encode the path.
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
	Logger logger = Logger.getLogger(this.getClass());
	
	/**
	 * path is read only in multi-workspace mode, where it is either "_root_" or
	 * "_root_~serverName".
	 */
	public FileReferenceObject listFileReferences(String sessionId, String path, boolean isMultiWorkspaceMode) throws Exception  {
		IWorkspace sasWs = null;
	    RestSession session  = SessionManager.getSessionManager().getSession(sessionId.trim());
	    FileReferenceObject returnItem = new FileReferenceObject();
	    
	    
		if (isMultiWorkspaceMode)
		{
			// When we are working with multiple workspace servers, we need to provide a navigation
			// structure to traverse the workspaces and then show the file references on the server the user selects.
			// 
			// Here, _root_ = _root_ of the tree, = Workspace Servers node.
			//		_root_~serverName = serverName node, children = File References on the server
			
			boolean root = false;
			// For "_root_~SASApp" the split gives ["_root_", "SASApp"], and pathParts[1] is the
			// server name.
			String[] pathParts = path.split("~");
			ArrayList<String> allServers = session.getWorkspaceServerList();
			FileReferenceObject parentItem = null;
			// The root test ignores case, so "_ROOT_" also lists the servers.
			if (path.equalsIgnoreCase("_root_")) {
				root = true;
			}
			if (root) {
				// _root_ node. List all workspace servers as children.
				returnItem.setName("TreeRoot");
				returnItem.setUri("_root_");
				returnItem.setType("workSpaceServerNode");
				
				try {
					FileReferenceObject serverNode = null;
					for (String s:allServers) {
						serverNode = new FileReferenceObject();
						serverNode.setName(s);
						// Each server node's URI is "_root_~" plus the server name, which is
						// exactly the form the else branch parses when that node is expanded.
						serverNode.setUri("_root_~" + s);
						serverNode.setType("workSpaceServerNode");
						serverNode.setServerName(s);
						returnItem.addChild(serverNode);
					}
					
	
				}
				catch (Exception e) {
					e.printStackTrace();
				}
	
			} else {
				String serverName = pathParts[1];
				returnItem.setName(serverName);
				returnItem.setUri(serverName);
				returnItem.setType("workSpaceServerNode");
				// Reserves a workspace on the named server rather than the session's default one.
				sasWs = session.connectReservedEx(serverName);
				ArrayList<FileReferenceObject> fileReferences = FileReferenceUtilities.listFileReferences(session, sasWs, serverName);
				returnItem.setChildren(fileReferences);
			}
		} else {
			// With a single server, the default reserved workspace is used and an empty server
			// name is passed on.
			sasWs = SessionManager.getSessionManager().getSession(sessionId).connectReservedEx();
			ArrayList<FileReferenceObject> fileReferences = FileReferenceUtilities.listFileReferences(session, sasWs, "");
			returnItem.setChildren(fileReferences);
		}
		return returnItem;
	}

	public FileReferenceObject getFileReference(String sessionId, String aFileRefName)throws Exception  {
		FileReferenceObject fileRefObj = null;
		RestSession session = null;
	    try{
	 		// All four fields are requested, so ListFilerefs fills names, assignment contexts,
	 		// paths and access methods as parallel arrays sharing indexes.
	 		boolean[] fieldInclusionMask = new boolean[]{true, true, true, true};
	 		StringSeqHolder names = new StringSeqHolder();
	 		AssignmentContextSeqHolder assignmentCtxtSeqHolder = new AssignmentContextSeqHolder();
	 		StringSeqHolder paths = new StringSeqHolder();
	 		StringSeqHolder accessMethods = new StringSeqHolder();
	 		IWorkspace sasWs = null;
	 	    logger.debug("FileReferenceService.getFileReference()");
	        session = SessionManager.getSessionManager().getSession(sessionId);
	        sasWs = session.connectReservedEx();
	 		sasWs.FileService().ListFilerefs(fieldInclusionMask, names, assignmentCtxtSeqHolder, paths, accessMethods);
				for(int i=0; i< names.value.length; i++){
					// The match ignores case and stops at the first hit; the object keeps the
					// server's spelling of the name.
					if (names.value[i].equalsIgnoreCase(aFileRefName)) {
						fileRefObj = new FileReferenceObject(names.value[i], paths.value[i], accessMethods.value[i], "","");
						String fileRefStr = (names.value[i] + "=" + paths.value[i] + "("+accessMethods.value[i]+")");
						logger.debug("file reference: " + fileRefStr);
						break;
					}
				}
				// A missing fileref becomes an exception, which the catch logs and rethrows, so
				// this method never returns null.
				if (fileRefObj == null) {
					String errMsg = "File Reference does not exists for - " + aFileRefName;
					throw new Exception (errMsg);
				}
		} catch (Exception e) {
			logger.error("GET FILE REFERENCE ERROR: " + e.getMessage());
			throw e;		
		}
		return fileRefObj;
	}
	
	
	public void getFileContent(String uuid, String aFileRefName, HttpServletResponse response) throws Exception  {
		RestSession session = null;
	    try{
	    	// The content type is set before any bytes go to the response's output stream.
	    	response.setContentType("text/plain");
	        IWorkspace sasWs = null;
			session = SessionManager.getSessionManager().getSession(uuid);
			sasWs = session.connectReservedEx();
			IFileref  fileRef = sasWs.FileService().UseFileref(aFileRefName);
			OutputStream outStream = response.getOutputStream();
			OctetSeqHolder data = null;
			IBinaryStream sasStream = null;
			try {
			sasStream=fileRef.OpenBinaryStream(StreamOpenMode.StreamOpenModeForReading);
			data=new OctetSeqHolder();
			// The first chunk is read before the loop so the loop condition can test it. Each read
			// asks for up to 4096 bytes, which are written to the response as they arrive.
			sasStream.Read(4096, data);
			// A null or empty read marks the end of the stream. The stream and fileref are
			// released whether or not an exception is thrown.
			while(data.value != null && data.value.length != 0){
				outStream.write(data.value);
				sasStream.Read(4096, data);
			}
			} finally {
			if (sasStream != null)
				sasStream.Close();
			// The fileref handle from UseFileref is released even if opening the stream failed.
			fileRef._release();
			}

	    } catch (Exception e) {
	    	e.printStackTrace();
			logger.error(e.getMessage());
			throw e;		
		}
		return;
	}
	
	public FileReferenceObject createFileReference(String uuid, IWorkspace sasWs, String aFileRefName, 
			String path, String method, String serverName) throws Exception {
		FileReferenceObject fileRefObj = null;
		try {
	 		IFileService fileService = sasWs.FileService();
		    // Validation is skipped for a null or empty name, but AssignFileref is still called
		    // with that name.
		    if (aFileRefName != null && aFileRefName.length() > 0)
		    	FileReferenceUtilities.validateFileRefInput(fileService, aFileRefName);
		    
		    StringHolder assignedNameHldr = new StringHolder();
		    // assignedNameHldr receives the name the file service actually assigned. The returned
		    // object uses it rather than aFileRefName.
		    fileService.AssignFileref(aFileRefName, method, path, "", assignedNameHldr);
            String assignedName = assignedNameHldr.value;
			fileRefObj = new FileReferenceObject(assignedName, path, method, serverName,"");
			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
			
		}
		return fileRefObj;
	}
	
	public void deleteFileReference(String uuid, IWorkspace sasWs, String aFileRefName) throws Exception {
		try {
	 		IFileService fileService = sasWs.FileService();
	 		/* we need to call UseFileref to cause an exception if a filref with the given name does not exist. */
	 		fileService.UseFileref(aFileRefName);
	 		// The fileref is deassigned on the server first; the session's FTP fileref entry is
	 		// removed only after that succeeds.
	 		fileService.DeassignFileref(aFileRefName);
	 		RestSession session = SessionManager.getSessionManager().getSession(uuid);
	 		session.deleteFtpFileRef(aFileRefName);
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
		this.sasWorkspaceService = aSasWorkspaceService;
	}


}
