/*
 * Serves SAS file references for REST sessions: listing, looking up, creating and deleting them,
 * and returning their content. Each handler disables caching and resolves the session through the
 * SessionManager singleton. It then delegates to the injected FileReferenceService, or, for FTP
 * creation, to an ftpReferenceService bean from the application context. Work that needs a
 * workspace gets one from the session's connectReservedEx, optionally for a named server. Handler
 * failures become an encoded Exception response header with status 404 instead of a thrown error.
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

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;

/**
 * The implementation for the File Reference Provider. This class contains a set
 * of functions to work with the SAS File Service.
 * 
 */
public class FileReferenceProviderIntegrated implements FileReferenceProvider
{
	private static Logger _logger = Logger.getLogger(FileReferenceProvider.class);

	/**
	 * Set through setFileReferenceService; handlers use it inside their try blocks, so a missing
	 * service ends in the 404 error path.
	 */
	FileReferenceService fileReferenceService;

	@Override
	public FileReferenceObject listFileReferences(String SessionId, String id, HttpServletRequest nativeRequest,
			HttpServletResponse response) {
		FileReferenceObject fileRefObject = null;
		try {
			response.setHeader("Cache-control", "no-cache");
			response.setHeader("Cache-control", "no-store");
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "0");

			// The lookup result is discarded here; any exception it throws still reaches the catch
			// and becomes a 404.
			SessionManager.getSessionManager().getSession(SessionId.trim());

			boolean isMultiWorkspaceMode = false;
			// Any header value other than exactly "false" enables multi-workspace mode, so "true"
			// or even "False" sets it, while an absent header leaves it off.
			String isMultipleWorkspace = nativeRequest.getHeader("isMultipleWorkspace");
			if (isMultipleWorkspace != null && !isMultipleWorkspace.equals("false")) {
				isMultiWorkspaceMode = true;
			}

			fileRefObject = fileReferenceService.listFileReferences(SessionId, id, isMultiWorkspaceMode);
			return fileRefObject;
		} catch (Exception e) {
			// Any exception, from the session lookup or from the service, produces status 404 with
			// the exception encoded by SASUtils in the Exception header and a null body.
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
			return null;
		}
	}

	@Override
	public FileReferenceObject getFileReference(String SessionId, HttpServletRequest nativeRequest,
			HttpServletResponse response, String aFileRefName) {
		FileReferenceObject fileRef = null;
		try {
			response.setHeader("Cache-control", "no-cache");
			response.setHeader("Cache-control", "no-store");
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "0");

			SessionManager.getSessionManager().getSession(SessionId.trim());

			fileRef = fileReferenceService.getFileReference(SessionId, aFileRefName);
			return fileRef;

		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
			return null;
		}
	}

	@Override
	public void getFileContent(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response,
			String aFileRefName) {
		try {
			response.setHeader("Cache-control", "no-cache");
			response.setHeader("Cache-control", "no-store");
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "0");
			RestSession wsSession = SessionManager.getSessionManager().getSession(uuid.trim());

			// The last path segment picks the mode: ".../filecontent" streams inline through the
			// service, while ".../report.csv" downloads as an attachment named from "report.csv".
			String[] fileNameArray = nativeRequest.getRequestURI().split("/");
			String fileName = fileNameArray[fileNameArray.length - 1];
			boolean download = true;
			if (fileName.equals("filecontent")) {
				download = false;
			}
			if (download) {
				response.setHeader("Content-Disposition",
						"attachment; filename=" + StringUtil.getSafeDownloadFile(fileName, "download"));
				// Only the __xlsxml fileref, matched ignoring case, gets the Excel content type;
				// other downloads get no content type here.
				if (aFileRefName.equalsIgnoreCase("__xlsxml")) {
					response.setContentType("application/vnd.ms-excel");
				}

				// Passes dl=true, so returnFileStream does not set text/plain.
				this.returnFileStream(wsSession, aFileRefName, response, true);
			} else {
				SessionManager.getSessionManager().getSession(uuid.trim());
				// The inline path leaves header setup and streaming to the service.
				fileReferenceService.getFileContent(uuid, aFileRefName, response);
			}
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
			return;
		}
	}

	/**
	 * Copies the fileref to the response in 4096-byte reads until an empty or null chunk. If open
	 * or read fails, a NoFile.txt attachment holding the error text in UTF-16LE is written in its
	 * place. Any other failure, including workspace connect, is thrown to the caller.
	 */
	public void returnFileStream(RestSession wsSession, String aFileRefName, HttpServletResponse response, boolean dl)
			throws Exception {
		IFileref fileRef = null;
		try {
			IWorkspace ws = wsSession.connectReservedEx();
			fileRef = ws.FileService().UseFileref(aFileRefName);

			// Only non-download output is marked text/plain; downloads keep the content type their
			// caller set.
			if (dl == false) {
				response.setContentType("text/plain");
			}

			OutputStream outStream = response.getOutputStream();
			OctetSeqHolder data = null;
			IBinaryStream sasStream = null;
			try {
				sasStream = fileRef.OpenBinaryStream(StreamOpenMode.StreamOpenModeForReading);
				data = new OctetSeqHolder();
				sasStream.Read(4096, data);
				// Reading stops at the first null or zero-length chunk; a 10000-byte file arrives
				// as reads of 4096, 4096 and 1808 bytes before an empty read ends the loop.
				while (data.value != null && data.value.length != 0) {
					outStream.write(data.value);
					sasStream.Read(4096, data);
				}
			} catch (Exception e) {
				// the fileref could not be opened or read
				response.setHeader("Content-Disposition", "attachment; filename=NoFile.txt");
				outStream = response.getOutputStream();

				// write the error into the downloaded text file
				String errorMsg = "The file you are trying to access does not exists.\n" + e.getMessage();
				// UTF-16LE encodes the message at two bytes per character.
				outStream.write(errorMsg.getBytes("UTF-16LE"));
			} finally {
				// Close and release run on both success and failure, and their errors are
				// swallowed so they cannot replace the earlier outcome.
				try {
					if (sasStream != null) {
						sasStream.Close();
					}
					if (fileRef != null) {
						fileRef._release();
					}
				} catch (Exception e) {

				}
			}
		} catch (Exception e) {
			throw e;
		}
	}

	@Override
	public FileReferenceObject createFileReference(String SessionId, String fileRefName, String path, String method,
			String serverName, HttpServletRequest aRequest, HttpServletResponse response) {

		RestSession session = null;
		try {
			// A URL upload is refused when allowUpload is the string "false". The match on "URL"
			// is case-sensitive, unlike the FTP check below.
			if (fileReferenceService.getSasWorkspaceService().getAllowUpload().equals("false")
					&& method.equals("URL")) {
				throw new RuntimeException("This feature is turned off.");
			}

			response.setHeader("Cache-control", "no-cache");
			response.setHeader("Cache-control", "no-store");
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "0");
			session = SessionManager.getSessionManager().getSession(SessionId.trim());

			// The validated name returned by validateSASName replaces the caller's value for all
			// later steps.
			fileRefName = SASUtils.validateSASName(fileRefName);
			FileReferenceObject fileRefObj = null;
			IWorkspace sasWs = null;
			// The FTP branch always uses the session's default workspace and ignores serverName.
			if (method.equalsIgnoreCase("FTP")) {

				sasWs = session.connectReservedEx();
				IFileService fileService = sasWs.FileService();

				// The name is checked against the workspace file service before the FTP reference
				// is created.
				FileReferenceUtilities.validateFileRefInput(fileService, fileRefName);
				ApplicationContext ctxt = SessionController.getApplicationContext();
				FTPReferenceService ftpReferenceService = (FTPReferenceService) ctxt.getBean("ftpReferenceService");
				fileRefObj = ftpReferenceService.createSASFileReference(SessionId, sasWs, aRequest, response,
						fileRefName, path);
			} else {
				sasWs = null;

				// A null or empty serverName falls back to the session's default workspace.
				if (serverName != null && !serverName.equals("")) {
					sasWs = session.connectReservedEx(serverName);
				} else {
					sasWs = session.connectReservedEx();
				}

				fileRefObj = fileReferenceService.createFileReference(SessionId, sasWs, fileRefName, path, method,
						serverName);
			}
			return fileRefObj;
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
			return null;
		}
	}

	@Override
	public void deleteFileReference(String sessionId, String fileRefName, HttpServletRequest nativeRequest,
			HttpServletResponse response) {

		RestSession session = null;
		try {
			response.setHeader("Cache-control", "no-cache");
			response.setHeader("Cache-control", "no-store");
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "0");
			session = SessionManager.getSessionManager().getSession(sessionId.trim());

			// The target server comes from the serverName request header, with the same fallback
			// as in createFileReference.
			String serverName = nativeRequest.getHeader("serverName");

			IWorkspace sasSingleWs = null;

			if (serverName != null && !serverName.equals("")) {
				sasSingleWs = SessionManager.getSessionManager().getSession(sessionId)
						.connectReservedEx(serverName);
			} else {
				sasSingleWs = session.connectReservedEx();
			}

			fileReferenceService.deleteFileReference(sessionId, sasSingleWs, fileRefName);
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
			// Unlike the other handlers, this one also logs the failure at error level.
			_logger.error("Unable to delete file reference.", e);
		}
	}

	public FileReferenceService getFileReferenceService() {
		return fileReferenceService;
	}

	/**
	 * Must be called before any handler runs.
	 */
	public void setFileReferenceService(FileReferenceService aFileReferenceService) {
		fileReferenceService = aFileReferenceService;
	}

}
