/*
 * Serves REST requests about SAS filerefs: listing, reading, creating and deleting them, and
 * streaming a fileref's contents. Each overridden endpoint sets no-cache headers, looks up the
 * RestSession by the trimmed session id and validates the request against it. It then calls the
 * injected FileReferenceService, or for FTP creation and downloads works on a reserved workspace
 * connection directly. Endpoints do not throw: the exception is encoded into an "Exception"
 * response header, the status becomes 404, and null is returned where a result is expected.
 */
package com.ralnoro.ep.sascoder.service.filereference;

import com.ralnoro.ep.sascoder.rest.representations.FileReferenceObject;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.service.FTPReferenceService;
import com.ralnoro.ep.sascoder.service.FileReferenceService;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.FileReferenceUtilities;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.utilities.StringUtil;
import com.ralnoro.ep.sascoder.web.SessionController;
import com.ralnoro.iom.SAS.IBinaryStream;
import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IFileref;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.StreamOpenMode;
import com.ralnoro.iom.SASIOMDefs.OctetSeqHolder;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.context.ApplicationContext;

public class FileReferenceProviderIntegrated implements FileReferenceProvider {

	/**
	 * Set through setFileReferenceService; every endpoint dereferences it, so it must be set
	 * before any request.
	 */
	FileReferenceService fileReferenceService;

	@Override
	public FileReferenceObject listFileReferences(String SessionId, String id, HttpServletRequest nativeRequest, HttpServletResponse response) {

		FileReferenceObject fileRefObject = null;
		try {
			response.setHeader("Cache-control", "no-cache");
			// setHeader replaces an earlier value of the same name, so Cache-control ends up
			// holding only no-store.
			response.setHeader("Cache-control", "no-store");
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "0");
			// A null session id throws on trim, which lands in the catch below and is reported as
			// 404.
			RestSession session = SessionManager.getSessionManager().getSession(SessionId.trim());
			session.validateSomething(nativeRequest);
			//check whether the request asks for multi-workspace mode
			boolean isMultiWorkspaceMode = false;
			String isMultipleWorkspace = nativeRequest.getHeader("isMultipleWorkspace");
			// Any header value other than exactly "false" turns the mode on, for example "true",
			// "0" or "False"; a missing header leaves it off.
			if (isMultipleWorkspace != null && !isMultipleWorkspace.equals("false")) {
				isMultiWorkspaceMode = true;
			}
			fileRefObject = fileReferenceService.listFileReferences(SessionId, id, isMultiWorkspaceMode);
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}

		return fileRefObject;
	}

	@Override
	public FileReferenceObject getFileReference(String SessionId, HttpServletRequest nativeRequest, HttpServletResponse response, String aFileRefName) {

		FileReferenceObject fileRef = null;
		try {
			response.setHeader("Cache-control", "no-cache");
			response.setHeader("Cache-control", "no-store");
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "0");
			RestSession session = SessionManager.getSessionManager().getSession(SessionId.trim());
			session.validateSomething(nativeRequest);
			fileRef = fileReferenceService.getFileReference(SessionId, aFileRefName);
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}
		return fileRef;
	}

	@Override
	public void getFileContent(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response, String aFileRefName) {
		try {
			response.setHeader("Cache-control", "no-cache");
			response.setHeader("Cache-control", "no-store");
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "0");
			RestSession wsSession = SessionManager.getSessionManager().getSession(uuid.trim());
			// The last path segment, for example "report.lst" from ".../filecontent/report.lst",
			// serves both as the mode switch and as the download name; split drops trailing empty
			// strings, so a trailing slash yields the segment before it.
			String fileNameArray[] = nativeRequest.getRequestURI().split("/");
			String fileName = fileNameArray[fileNameArray.length-1];
			boolean download = true;
			/* A request ending in "filecontent" displays the content instead of downloading it */
			if (fileName.equals("filecontent")) {
				download = false;
			} 
			
			if (download) {
				wsSession.validateSomething(nativeRequest);
				response.setHeader("Content-Disposition", "attachment; filename=" + StringUtil.getSafeDownloadFile(fileName, "download"));
			  // A null fileref name throws here and is reported as 404, like any other failure.
			  if (aFileRefName.equalsIgnoreCase("__xlsxml")) {
					response.setContentType("application/vnd.ms-excel");
				}
				// dl is true, so returnFileStream leaves the content type as set above instead of
				// forcing text/plain.
				returnFileStream(wsSession, aFileRefName, response, true);
				
			} else {
				// The display branch looks the session up again and leaves writing the content to
				// the service.
				RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
				session.validateSomething(nativeRequest);
				fileReferenceService.getFileContent(uuid, aFileRefName, response);
			}
			return;
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return;
		}

	}

	/**
	 * Copies a fileref from the workspace into the response in 4096-byte reads until a read
	 * returns null or an empty chunk. Errors that happen before the stream is opened are
	 * passed on to the caller.
	 */
	public void returnFileStream(RestSession wsSession, String aFileRefName, HttpServletResponse response, boolean dl) throws Exception {
		IFileref fileRef = null;
		try {
			// Reserves a workspace connection and resolves the fileref by name through its file
			// service.
			IWorkspace ws = wsSession.connectReservedEx();
			fileRef = ws.FileService().UseFileref(aFileRefName);
			if(!dl){
				response.setContentType("text/plain");
			}
			OutputStream outStream = response.getOutputStream();
			OctetSeqHolder data = null;
			IBinaryStream sasStream = null;
			try {
				sasStream = fileRef.OpenBinaryStream(StreamOpenMode.StreamOpenModeForReading);
				data = new OctetSeqHolder();
				// A 10000-byte file is read as 4096, 4096 and 1808 bytes, then an empty read ends
				// the loop after three writes.
				sasStream.Read(4096, data);
				while (data.value != null && data.value.length != 0 ) {
					outStream.write(data.value);
					sasStream.Read(4096, data);
				}
			} catch (Exception e) {
				// the error message is written as UTF-16LE
				response.setHeader("Content-Disposition", "attachment; filename=NoFile.txt");
				// If part of the file was already written, the error text is appended after it,
				// and headers set once the response is committed have no effect.
				OutputStream outStream1 = response.getOutputStream();
				String errorMsg = "The file you are trying to access does not exists.\n" + e.getMessage();
				outStream1.write(errorMsg.getBytes("UTF-16LE"));
			}
			finally {
				// Cleanup exceptions are swallowed so they cannot replace the outcome of the copy
				// or its error message.
				try {
					if (sasStream != null) {
						sasStream.Close();
					}
					fileRef._release();
				} catch (Exception e1) {}
			}
		} catch (Exception e) {
			throw e;
		}
	}

	@Override
	public FileReferenceObject createFileReference(String SessionId, String fileRefName, String path, String method, String serverName, HttpServletRequest aRequest,
			HttpServletResponse response) {
		RestSession session = null;

		try {
			// Only an allowUpload value of exactly "false" combined with method exactly "URL"
			// blocks the request; the RuntimeException is then reported as 404 like any other
			// failure.
			if (fileReferenceService.getSasWorkspaceService().getAllowUpload().equals("false") && method.equals("URL")) {
				throw new RuntimeException("This feature is turned off.");
			}
			response.setHeader("Cache-control", "no-cache");
			response.setHeader("Cache-control", "no-store");
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "0");
			session = SessionManager.getSessionManager().getSession(SessionId.trim());
			session.validateSomething(aRequest);
			// The validated name returned here replaces the caller's name for every later step.
			fileRefName = SASUtils.validateSASName(fileRefName);
			// Get reference to SAS Workspace Session
			FileReferenceObject fileRefObj = null;
			IWorkspace sasWs = null;
			// The FTP check ignores case; this branch validates the name against the workspace's
			// file service and fetches the FTP service bean from the application context on every
			// call.
			if (method.equalsIgnoreCase("FTP")) {
				sasWs = session.connectReservedEx();
				IFileService fileService = sasWs.FileService();
				FileReferenceUtilities.validateFileRefInput(fileService, fileRefName);

			    ApplicationContext ctxt = SessionController.getApplicationContext();
				FTPReferenceService ftpReferenceService = (FTPReferenceService) ctxt.getBean("ftpReferenceService");
		        fileRefObj = ftpReferenceService.createSASFileReference(SessionId, sasWs, aRequest, response, fileRefName, path);
			} else {
				sasWs = null;

				// A non-empty server name reserves a connection on that server; null or empty
				// falls back to the default reserved connection.
				if (serverName != null && !serverName.equals("")) {
					sasWs = session.connectReservedEx(serverName);
				} else {
					sasWs = session.connectReservedEx();
				}
				fileRefObj = fileReferenceService.createFileReference(SessionId, sasWs, fileRefName, path, method, serverName);
			}

			return fileRefObj;
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}
	}

	@Override
	public void deleteFileReference(String sessionId, String fileRefName, HttpServletRequest nativeRequest, HttpServletResponse response) {
		RestSession session = null;
		try {

			response.setHeader("Cache-control", "no-cache");
			response.setHeader("Cache-control", "no-store");
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "0");
			session = SessionManager.getSessionManager().getSession(sessionId.trim());
			session.validateSomething(nativeRequest);
      //Get reference to SAS Workspace Session
			String serverName = nativeRequest.getHeader("serverName");
			IWorkspace sasSingleWs = null;
			if (serverName != null && !serverName.equals("")) {
				sasSingleWs = SessionManager.getSessionManager().getSession(sessionId).connectReservedEx(serverName);
			} else {
				sasSingleWs = session.connectReservedEx();
			}
			fileReferenceService.deleteFileReference(sessionId, sasSingleWs, fileRefName);

		} catch (Exception e) {
			// Nothing is returned, so the failure is visible only through the header and status;
			// the stack trace is also printed.
			response.setHeader("Exception", SASUtils.encodeException(e));
	    response.setStatus(HttpServletResponse.SC_NOT_FOUND);
	    e.printStackTrace();
		}
	}

	public FileReferenceService getFileReferenceService() {
		return fileReferenceService;
	}

	public void setFileReferenceService(FileReferenceService aFileReferenceService) {
		this.fileReferenceService = aFileReferenceService;
	}
}
