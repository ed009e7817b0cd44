package com.ralnoro.ep.sascoder.service;

import com.ralnoro.ep.sascoder.directory.workspace.iom.IOMWorkspace;
import com.ralnoro.ep.sascoder.rest.representations.FTPReference;
import com.ralnoro.ep.sascoder.rest.representations.File;
import com.ralnoro.ep.sascoder.rest.representations.FileReferenceObject;
import com.ralnoro.ep.sascoder.rest.representations.FolderShortcut;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.WorkspaceObject;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.FileUtilities;
import com.ralnoro.ep.sascoder.utilities.NLSUtils;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.web.SessionController;
import com.ralnoro.iom.SAS.IBinaryStream;
import com.ralnoro.iom.SAS.IFileInfo_1_1;
import com.ralnoro.iom.SAS.IFileInfo_1_1Helper;
import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IFileref;
import com.ralnoro.iom.SAS.ITextStream;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.StreamOpenMode;
import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.OctetSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.util.SasPasswordString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.omg.CORBA.StringHolder;
import org.springframework.context.ApplicationContext;

public class FTPReferenceService {
	public static final String FTP_NAME_PATTERN = ".*(\\;|\\:|\"|\\\\|\\/|\\<|\\>|\\?|\\*|\\|).*";

	/* test if a FTP Connection with the specified parameters can be established */
	public FTPReference testFTPConnection(String uuid, String ftpRefName, String ftpRefType, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		/** toDo: check if uuid is valid !!! little bit more work in a controller base class */

		// getting FTP Connection parameters from request
		String ftpUserName = nativeRequest.getParameter("user");
		String ftpEncodedPassword = nativeRequest.getParameter("password");
		String ftpEncodedKey = nativeRequest.getParameter("key");
		String ftpServerURL = nativeRequest.getParameter("host");
		String ftpServerPath = nativeRequest.getParameter("path");

		FTPReference ftpRefObj = new FTPReference(ftpRefName, ftpRefType, ftpServerURL, ftpServerPath, ftpUserName, ftpEncodedPassword, ftpEncodedKey);

		String ftpFilePath = ftpRefObj.getFtpRefPath();
		String ftpServerHost = getServerHostParts(ftpServerURL).get(0);
		String ftpServerPort = getServerHostParts(ftpServerURL).get(1);

		// prepare SAS Code for execution
		String sasCode = "ODS LISTING;\n";
		sasCode += "FILENAME _FTPREF_ FTP '' LIST ";
		sasCode += "USER = '" + (ftpUserName == null ? null : ftpUserName.replace("'", "''")) + "' PASS = '" + (ftpEncodedPassword == null ? null : ftpEncodedPassword.replace("'", "''")) + "'";
		sasCode += " HOST = '" + (ftpServerHost == null ? null : ftpServerHost.replace("'", "''")) + "' PORT = " + ftpServerPort + " CD = '" + ftpFilePath.replaceAll("'", "''") + "'";
		sasCode += ";\n";
		sasCode += "data _null_;\n";
		sasCode += "length file_info $1024;\n";
		sasCode += "infile _ftpref_ DLM='|';\n";
		sasCode += "input file_info;\n";
		sasCode += "x=index(file_info,'<DIR>');\n";
		sasCode += "if (x>0) then put 'ERROR: Only unix style FTP servers are supported.';\n";
		sasCode += "if (x>0) then stop;\n";
		sasCode += "run;";
		sasCode += "FILENAME _FTPREF_ CLEAR;\n";
		

		// try to execute SAS Code
		RestSession session = SessionManager.getSessionManager().getSession(uuid);
		IWorkspace ws = session.connect();
		ArrayList<String> listMessages = new ArrayList<String>();
		ArrayList<String> logLines = new ArrayList<String>();
		ArrayList<String> errors = executeSASCode(sasCode, uuid, ws, listMessages, logLines);

		if (errors.size() > 0) {
			if (response != null) {
				ftpRefObj.setConnectionErrors(errors);
				response.setHeader("Exception", errors.get(errors.size() - 1));
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				return ftpRefObj;
			}
		}

		// no folder defined -> parse the log for the returned current work folder
		String ftpFolderPath = ftpRefObj.getFtpRefPath();
		if (ftpFolderPath.length() == 0 && logLines.size() > 0) {
			for (int lidx = 0; lidx < logLines.size(); lidx++) {
				String curLine = logLines.get(lidx);
				if (curLine.indexOf("Pathname=") > -1) {
					String pwd = "";
					int qidx = curLine.indexOf("\"");
					pwd = curLine.substring(qidx + 1);
					qidx = pwd.indexOf("\"");
					if (qidx > -1) {
						pwd = pwd.substring(0, qidx);
					}
					qidx = pwd.indexOf(",");
					if (qidx > -1) {
						pwd = pwd.substring(0, qidx);
					}
					ftpRefObj.setFtpRefPath(pwd);
					break;
				}
			}
		}

		// load the contents of the current folder
		try {
			ftpRefObj = loadFtpRefContent(uuid, ftpRefObj);
			if (ftpRefObj.getConnectionErrors() != null && ftpRefObj.getConnectionErrors().size() > 0)
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		} catch (Exception e) {
			response.setHeader("Exception", e.getMessage());
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}

		return ftpRefObj;

	}

	/* retrieve list of files in a folder defined by a FTP Reference Object */
	private FTPReference loadFtpRefContent(String uuid, FTPReference ftpRefObj) throws Exception {
		/** toDo: check if uuid is valid !!! little bit more work in a controller base class */
		RestSession session = SessionManager.getSessionManager().getSession(uuid);
		return session.loadFtpRefContent(uuid, ftpRefObj);
	}

	private ArrayList<String> executeSASCode(String sasCode, String uuid, IWorkspace ws, ArrayList<String> listMessages, ArrayList<String> logLines) throws Exception {
		/** toDo: check if uuid is valid !!! little bit more work in a controller base class */
		RestSession session = SessionManager.getSessionManager().getSession(uuid);
		return session.executeSASCode(sasCode, uuid, ws, listMessages, logLines);
	}

	private ArrayList<String> executeSASCode(String sasCode, String uuid, IWorkspace ws, ArrayList<String> listMessages) throws Exception {
		/** toDo: check if uuid is valid !!! little bit more work in a controller base class */
		RestSession session = SessionManager.getSessionManager().getSession(uuid);
		return session.executeSASCode(sasCode, uuid, ws, listMessages, null);
	}

	/* lookup and return FTP Reference Object that represents the requested FTP Connection/Shortcut */
	public static FTPReference getFtpReference(String uuid, String ftpConnectionName) throws Exception {
		ArrayList<FTPReference> ftpShortcuts = getFtpShortcuts(uuid);

		// check if this is a FTP shortcut imported via a global definition and convert it to a FTPReference
		ApplicationContext ctxt = SessionController.getApplicationContext();
		SettingsService settingsService = (SettingsService) ctxt.getBean("settingsService");

		// get the all FTP shortcuts from the Globals over SettingsService if they are available
		List globalShortcuts = null;
		try {
			globalShortcuts = settingsService.getLoadedShortcuts(uuid);
		} catch (Exception e) {
			globalShortcuts = null;
		}

		// loop through each shortcut and append it to the list if it is of type FTP
		if (globalShortcuts != null) {
			for (Iterator<FolderShortcut> it = globalShortcuts.iterator(); it.hasNext();) {
				FolderShortcut fc = it.next();
				if ("FTP".equalsIgnoreCase(fc.getType())) {
					FTPReference ftpRef = new FTPReference(fc.getEncodedName(), fc.getType(), fc.getHost(), fc.getDir(), fc.getUser(), fc.getEncodedPassword(), fc.getEncodedKey());
					ftpShortcuts.add(ftpRef);
				}
			}
		}

		// loop through all loaded FTP connections and return the one with the specified connection name
		for (int i = 0; i < ftpShortcuts.size(); i++) {
			FTPReference ftpRef = ftpShortcuts.get(i);
			String ftpRefName = ftpRef.getFtpRefName();
			// in some cases the name may already been encoded
			if (ftpRefName.startsWith("{SAS001}")) {
				ftpRefName = SasPasswordString.decode(ftpRefName);
			}
			if (ftpConnectionName.startsWith("{SAS001}")) {
				ftpConnectionName = SasPasswordString.decode(ftpConnectionName);
			}

			if (ftpRefName.equalsIgnoreCase(ftpConnectionName))
				return ftpRef;
		}
		return null;
	}

	/* lookup and return FTP Reference Object that represents the requested FTP Connection/Shortcut by host/path combination */
	public FTPReference findFtpReference(String uuid, String aHost, String aPath) throws Exception {
		ArrayList<FTPReference> ftpShortcuts = getFtpShortcuts(uuid);

		// parse FTP shortcuts
		for (int i = 0; i < ftpShortcuts.size(); i++) {
			FTPReference ftpRef = ftpShortcuts.get(i);
			if (ftpRef.getFtpHostName().equalsIgnoreCase(aHost) && ftpRef.getFtpRefPath().equalsIgnoreCase(aPath))
				return ftpRef;
		}
		return null;
	}

	/* create FTP Reference Object representing the new FTP Connection/Shortcut based on the request parameter; and add FTP Reference Object to session */
	public FTPReference createFTPReference(String uuid, String ftpRefName, String ftpRefType, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		/** toDo: check if uuid is valid !!! little bit more work in a controller base class */

		// try to create the connection
		FTPReference ftpRefObj = testFTPConnection(uuid, ftpRefName, ftpRefType, nativeRequest, response);

		if (response != null) {
			if (response.getStatus() == HttpServletResponse.SC_NOT_FOUND) {
				return ftpRefObj;
			}
		}

		// connection has been successfully created -> add new Connection Shortcut to session
		if (ftpRefObj.getConnectionErrors().size() == 0) {
			ArrayList<FTPReference> ftpShortcuts = getFtpShortcuts(uuid);
			ftpShortcuts.add(ftpRefObj);

			// sort the shortcuts by name
			RestSession session = SessionManager.getSessionManager().getSession(uuid);
			Comparator<FTPReference> ftpRefComp = FTPReference.getComparator(session.lookupLocale());
			Collections.sort(ftpShortcuts, ftpRefComp);

			setFtpShortcuts(uuid, ftpShortcuts);
		}

		return ftpRefObj;
	}

	/*
	 * update FTP Reference Object with list of files in a sub folder defined by a FTP Reference Object and a relative path
	 * the sub folder is first level child of the folder represented by the current FTP reference Object
	 */
	public FTPReference listFtpFolder(String uuid, FTPReference ftpRef, String ftpPath) throws Exception {
		String ftpServerURL = ftpRef.getFtpHostName();

		String remoteFolderPath = ftpRef.getFtpRefPath();

		String pathWithUnderscores = "";
		if (StringUtils.isNotBlank(ftpPath) && StringUtils.isNotBlank(remoteFolderPath)) {
			if (!remoteFolderPath.endsWith("/"))
				remoteFolderPath = remoteFolderPath + "/";
			remoteFolderPath = remoteFolderPath + ftpPath;
			pathWithUnderscores = "_" + ftpPath.replaceAll("/", "_");
		}

		FTPReference ftpRefObj = new FTPReference(ftpRef.getFtpRefName() + pathWithUnderscores, ftpRef.getFtpRefType(), ftpServerURL, remoteFolderPath, ftpRef.getFtpUserName(), ftpRef.getFtpUserPassword(), ftpRef.getFtpUserKey());
		ftpRefObj = loadFtpRefContent(uuid, ftpRefObj);

		return ftpRefObj;
	}

	/* return the direct children of the folder determined by a FTP Connection/Shortcut and a relative path */
	public ArrayList<WorkspaceObject> getFolderContent(String uuid, String ftpFolderPath) throws Exception {
		// loading the folder
		ArrayList<String> decoded = getDecodedFtpObjectPath(ftpFolderPath, "/", false);
		String ftpRefName = decoded.get(1);
		String path = decoded.get(2);
		FTPReference ftpRefObj = getFtpReference(uuid, ftpRefName);
		ftpRefObj = listFtpFolder(uuid, ftpRefObj, path);

		ArrayList<FTPReference> refChildren = ftpRefObj.getFTPRefChildren();

		ArrayList<WorkspaceObject> all = new ArrayList<WorkspaceObject>();

		for (int i = 0; i < refChildren.size(); i++) {
			FTPReference childRef = refChildren.get(i);
			WorkspaceObject wsObj = new WorkspaceObject();
			wsObj.setName(childRef.getFtpRefName());
			wsObj.setModifiedDate(childRef.getModifiedDate());
			wsObj.setPath(ftpFolderPath + "/" + childRef.getFtpRefName());
			wsObj.setIsDirectory(childRef.getIsDirectory());
			all.add(wsObj);
		}

		return all;
	}

	/*
	 * process Request for FileReference and returns file content for FileReference pointing to a FTP file
	 */
	public void returnFileStream(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response, boolean dl, String operation) throws Exception {
		try {

			// initialize
			RestSession session = SessionManager.getSessionManager().getSession(uuid);

			String url = nativeRequest.getRequestURL().toString();

			// variable related to FileReference creation/retrieval
			IWorkspace rWS = null;
			IFileref fileRef = null;
			IFileService fileService = null;
			String fileRefName = null;
			int urlHeadIdx = -1;

			// set true when FileReference created in this call, used in finally
			boolean deassignFileref = false;
			String ftpRefDir = "";
			if (url.contains("ftpfilerefs")) {
				// Obtain a Reserved Workspse Connection for this call
				rWS = session.connectReservedEx();
				fileService = rWS.FileService();

				// extract file reference from uri
				urlHeadIdx = url.indexOf("/ftpfilerefs/" + operation + "/");
				int ftpFileRefIfx = urlHeadIdx + new String("/ftpfilerefs/" + operation + "/").length();
				fileRefName = url.substring(ftpFileRefIfx);
				fileRef = fileService.UseFileref(fileRefName);
			} else if (url.contains("ftprefs")) {
				// Obtain a Regular Workspace Connection for this call
				IWorkspace ws = session.connect();
				fileService = ws.FileService();

				// extract ftp connection info and parse into components
				urlHeadIdx = url.indexOf("/ftprefs/" + operation + "/");
				int ftpRefIfx = urlHeadIdx + new String("/ftprefs/" + operation + "/").length();
				String ftpRefStr = url.substring(ftpRefIfx);
				HashMap ftpReferenceDefinitionHash = parseFtpRefStr(uuid, ftpRefStr);
				ftpRefDir = (String) ftpReferenceDefinitionHash.get("ftpRefDir");
				// create a FileReference based on FTP connection info
				fileRef = createCorbaFileReference(uuid, ftpRefStr);
				fileRefName = fileRef.FilerefName();
				deassignFileref = true;
			} else {
				throw new Exception("Invalid URI");
			}

			// request "fileinfo" object using File Reference
			IFileInfo_1_1 fileInfo = IFileInfo_1_1Helper.narrow(null);
			fileInfo = IFileInfo_1_1Helper.narrow(fileRef);

			String pathname = "";

			// get properties from FileReference
			StringSeqHolder keys = new StringSeqHolder();
			StringSeqHolder vals = new StringSeqHolder();
			try {
				fileInfo.GetInfoProperties(keys, vals);

				// get pathname from file reference for use in determing recfm
				for (int j = 0; j < keys.value.length; j++) {
					if (keys.value[j].equalsIgnoreCase("Pathname")) {
						pathname = vals.value[j];
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// set mime type on response and what action occurs if processing successfully
			String ct = nativeRequest.getParameter("ct");
			if (ct != null) {
				response.setContentType(ct);
			} else if (dl == false) {
				response.setContentType("text/plain");
			} else {
				response.setContentType("application/force-download");
				response.setHeader("Content-Transfer-Encoding", "binary");
				response.setHeader("Accept-Ranges", "bytes");
			}

			boolean hasUnixChar = pathname.length() == 0 || pathname.indexOf("/") > -1 || pathname.indexOf('\\') > -1 ? true : false;

			if (!hasUnixChar) {
				doMVSRead(fileService, response, fileRefName);
				return;
			}

			OutputStream outStream = response.getOutputStream();

			OctetSeqHolder data = null;
			IBinaryStream sasStream = null;

			try {
				fileRef = fileService.UseFileref(fileRefName);
				sasStream = fileRef.OpenBinaryStream(StreamOpenMode.StreamOpenModeForReading);
				data = new OctetSeqHolder();
				sasStream.Read(4096, data);
				while (data.value != null && data.value.length != 0) {
					outStream.write(data.value);
					sasStream.Read(4096, data);
				}

			} catch (Exception e) {
				throw e;
			} finally {
				try {
					if (sasStream != null)
						sasStream.Close();
					if (deassignFileref)
						fileService.DeassignFileref(fileRef.FilerefName());
				} catch (Exception e) {
					response.setHeader("Exception", SASUtils.encodeException(e));
					response.setStatus(HttpServletResponse.SC_NOT_FOUND);
					return;
				}
			}

		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	// do the processing for a FTP MVS file ...
	public void doMVSRead(IFileService fileService, HttpServletResponse response, String fileRefName) throws Exception {
		ITextStream fileStream = null;
		IFileref fileRef = null;
		try {
			fileRef = fileService.UseFileref(fileRefName);
			IFileInfo_1_1 fileInfo = IFileInfo_1_1Helper.narrow(null);
			fileInfo = IFileInfo_1_1Helper.narrow(fileRef);
			StringSeqHolder keys = new StringSeqHolder();
			StringSeqHolder vals = new StringSeqHolder();
			fileInfo.GetInfoProperties(keys, vals);

			String lrecl = "", recfm = "";

			for (int j = 0; j < keys.value.length; j++) {
				if (keys.value[j].equalsIgnoreCase("LRECL"))
					lrecl = vals.value[j];
				else if (keys.value[j].equalsIgnoreCase("RECFM"))
					recfm = vals.value[j];
			}

			fileStream = fileRef.OpenTextStream(StreamOpenMode.StreamOpenModeForReading, 0);
			LongSeqHolder mark = new LongSeqHolder();
			StringSeqHolder lines = new StringSeqHolder();
			OutputStream outStream = response.getOutputStream();
			boolean done = false;
			int readLines = 1000;
			String line = "";
			int keepLength = 0;
			if (lrecl.length() > 0 && recfm.length() > 0) {
				if (recfm.equalsIgnoreCase("FB")) {
					// fixed block records are cut to the record length minus 8
					keepLength = (new Integer(lrecl)).intValue() - 8;
				}
			}
			while (!done) {
				fileStream.ReadLines(readLines, mark, lines);
				if (lines.value.length < readLines)
					done = true;
				for (int i = 0; i < lines.value.length; i++) {
					if (keepLength > 0)
						line = lines.value[i].substring(0, Math.min(keepLength, lines.value[i].length())) + '\n';
					else
						line = lines.value[i] + '\n';
					outStream.write(line.getBytes());
				}
			}

		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (fileStream != null)
					fileStream.Close();
				fileService.DeassignFileref(fileRef.FilerefName());
			} catch (Exception e) {
				response.setHeader("Exception", SASUtils.encodeException(e));
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
		}
	}

	// process Request for FileReference related to upload operation
	public static File createFtpFile(String uuid, HttpServletResponse response, String path, InputStream is, String encoding, String fileRefName) throws Exception {
		// initialize
		RestSession session = SessionManager.getSessionManager().getSession(uuid);
		IOMWorkspace iomWS = SessionManager.getSessionManager().getWorkspaceWrapper(session.getServerName(), uuid);
		ResourceBundle bundle = NLSUtils.getResourceBundle(null, session.lookupLocale());

		IFileService fileService = null;
		IBinaryStream sasStream = null;

		// variable containing the File Reference - either predefined or retrieved from Request
		IFileref fileRef = null;

		if (fileRefName != null) {
			IWorkspace rWS = session.connectReservedEx();
			fileService = rWS.FileService();
			fileRef = fileService.UseFileref(fileRefName);
		} else {
			// received File/Folder path representing the referent of this file request
			// path - /Shortcut/path
			if (path == null)
				throw new Exception("FTP file not specified");

			HashMap parsed = parseFtpRefStr(uuid, path);
			String ftpFileName = (String) parsed.get("ftpFileName");
			if (ftpFileName.matches(FTP_NAME_PATTERN))
				throw new Exception(bundle.getString("GenericFtpInvalidCharacters.txt"));

			// Obtain a Regular Workspace Connection for this call
			IWorkspace ws = session.connect();
			fileService = ws.FileService();

			// create a File Reference based on ftp connection information
			fileRef = createCorbaFileReference(uuid, path);
		}

		try {
			fileRef = fileService.UseFileref(fileRef.FilerefName());
			sasStream = fileRef.OpenBinaryStream(StreamOpenMode.StreamOpenModeForWriting);

			// upload the file content from the contents of the input stream
			if (encoding == null) {
				byte[] buffer = new byte[4096];
				int count = is.read(buffer, 0, 4096);
				while (count != -1) {
					if (count < 4096) {
						buffer = Arrays.copyOf(buffer, count);
					}
					if (iomWS.getCancelRequested()) {
						cancelCreateFtpFile(uuid, response);
						return null;
					}

					sasStream.Write(buffer);
					if (iomWS.getCancelRequested()) {
						cancelCreateFtpFile(uuid, response);
						return null;
					}

					count = is.read(buffer);
				}
			} else {
				String contents = FileUtilities.getStreamString(is, "UTF-8");
				ByteArrayInputStream bis = new ByteArrayInputStream(contents.getBytes(encoding));
				byte[] b = new byte[4096];
				int bcount = bis.read(b);
				while (bcount != -1) {
					byte[] wb = Arrays.copyOf(b, bcount);
					if (iomWS.getCancelRequested()) {
						cancelCreateFtpFile(uuid, response);
						return null;
					}

					sasStream.Write(wb);
					if (iomWS.getCancelRequested()) {
						cancelCreateFtpFile(uuid, response);
						return null;
					}

					bcount = bis.read(b);
				}
			}

		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (sasStream != null)
					sasStream.Close();
				if (fileRefName == null) {
					fileService.DeassignFileref(fileRef.FilerefName());
				}
			} catch (Exception e) {
				if (response != null) {
					response.setHeader("Exception", SASUtils.encodeException(e));
					response.setStatus(HttpServletResponse.SC_NOT_FOUND);
					return null;
				} else
					throw e;
			}
		}

		return null;
	}

	private static void cancelCreateFtpFile(String uuid, HttpServletResponse response) throws Exception {
		RestSession session = SessionManager.getSessionManager().getSession(uuid);
		IOMWorkspace iomWS = SessionManager.getSessionManager().getWorkspaceWrapper(session.getServerName(), uuid);
		// reset CANCEL_REQUESTED flag.
		iomWS.setCancelRequested(false);
		response.setHeader("Exception", "CANCELLED_BY_USER");
		response.setStatus(HttpServletResponse.SC_NOT_FOUND);
	}

	/* remove FTP File specified by a complete FTP path */
	public static FTPReference deleteFtpFile(String uuid, String completePath, boolean isDirectory) throws Exception {
		RestSession session = SessionManager.getSessionManager().getSession(uuid);
		return session.deleteFtpFile(completePath, isDirectory);
	}

	/* remove FTP Folder and its content specified by a complete FTP path */
	public void deleteFtpFolder(String uuid, String pathToFolder) throws Exception {
		/** toDo: check if uuid/pathToFolder are valid !!! */

		// initialize
		RestSession session = SessionManager.getSessionManager().getSession(uuid);
		ResourceBundle bundle = NLSUtils.getResourceBundle(null, session.lookupLocale());
		HashMap parsed = parseFtpRefStr(uuid, pathToFolder);
		String ftpFileName = (String) parsed.get("ftpFileName");
		if (ftpFileName.matches(FTP_NAME_PATTERN))
			throw new Exception(bundle.getString("GenericFtpInvalidCharacters.txt"));
		// recursively call folder for all its children; the listing decodes the path after the
		// connection name twice, so a "%" or "+" of this decoded path is encoded for it
		int pathIdx = pathToFolder.indexOf("/") + 1;
		ArrayList<WorkspaceObject> folderChildren = getFolderContent(uuid, pathToFolder.substring(0, pathIdx) + pathToFolder.substring(pathIdx).replace("%", "%2525").replace("+", "%252B"));
		for (int i = 0; i < folderChildren.size(); i++) {
			WorkspaceObject folderChild = folderChildren.get(i);
			String folderChildPath = pathToFolder + "/" + folderChild.getName();

			if (folderChild.getIsDirectory())
				// it is a folder -> recursively call this function for the child folder
				deleteFtpFolder(uuid, folderChildPath);
			else
				// it is a file -> remove the file
				deleteFtpFile(uuid, folderChildPath, false);
		}

		// delete folder
		deleteFtpFile(uuid, pathToFolder, true);
	}

	/*
	 * create new folder for a FTP Reference Object based on a complete FTP path and a new folder name
	 * the folder name is appended to the complete path
	 */
	public void makeDirectory(String uuid, String parentPath, String dirName, HttpServletResponse response) throws Exception {
		// initialize
		RestSession session = SessionManager.getSessionManager().getSession(uuid);
		ResourceBundle bundle = NLSUtils.getResourceBundle(null, session.lookupLocale());

		// get ftp fileref parameters from parsing the file path
		if (dirName.matches(FTP_NAME_PATTERN)) {
			throw new Exception(bundle.getString("GenericFtpInvalidCharacters.txt"));
		}
		HashMap parsed = parseFtpRefStr(uuid, parentPath);
		// prepare SAS Code
		String sasCode = "FILENAME _FTPREF_ FTP '" + dirName.replaceAll("'", "''") + "'";
		sasCode += " HOST='" + quoteSasLiteral(parsed.get("ftpServerHost")) + "'";
		sasCode += " PORT=" + parsed.get("ftpServerPort");
		sasCode += " USER='" + quoteSasLiteral(parsed.get("ftpUserName")) + "'";
		sasCode += " PASS=" + "'" + quoteSasLiteral(parsed.get("ftpEncodedPassword")) + "'";
		sasCode += " CD='";
		if (StringUtils.isEmpty((String) parsed.get("ftpFileFolder")) == false)
			sasCode += ((String) parsed.get("ftpFileFolder")).replaceAll("'", "''") + "/";
		if (StringUtils.isEmpty((String) parsed.get("ftpFileName")) == false)
			sasCode += ((String) parsed.get("ftpFileName")).replaceAll("'", "''") + "/";
		sasCode += dirName.replaceAll("'", "''") + "'";
		sasCode += " NEW;\n";
		sasCode += "DATA _NULL_;\n";
		sasCode += "IF FILEREF('_FTPREF_');\n";
		sasCode += "RUN;\n";
		sasCode += "FILENAME _FTPREF_ FTP '' LIST ";
		sasCode += " HOST='" + quoteSasLiteral(parsed.get("ftpServerHost")) + "'";
		sasCode += " PORT=" + parsed.get("ftpServerPort");
		sasCode += " USER='" + quoteSasLiteral(parsed.get("ftpUserName")) + "'";
		sasCode += " PASS=" + "'" + quoteSasLiteral(parsed.get("ftpEncodedPassword")) + "'";
		sasCode += " CD='";
		if (StringUtils.isEmpty((String) parsed.get("ftpFileFolder")) == false)
			sasCode += ((String) parsed.get("ftpFileFolder")).replaceAll("'", "''") + "/";
		if (StringUtils.isEmpty((String) parsed.get("ftpFileName")) == false)
			sasCode += ((String) parsed.get("ftpFileName")).replaceAll("'", "''") + "/";
		sasCode += dirName.replaceAll("'", "''") + "'";
		sasCode += ";\n";
		sasCode += "DATA _NULL_;\n";
		sasCode += "RC=FEXIST('_FTPREF_');\n";
		sasCode += "IF (RC=0) THEN PUT 'ERROR: New folder operation failed.';\n";
		sasCode += "RUN;\n";
		sasCode += "FILENAME _FTPREF_ CLEAR;\n";

		// execute SAS Code
		IWorkspace ws = session.connect();
		ArrayList<String> listMessages = new ArrayList<String>();
		ArrayList<String> errors = executeSASCode(sasCode, uuid, ws, listMessages);

		if (errors.size() > 0) {
			if (response != null) {
				response.setHeader("Exception", "Failed to create folder '" + dirName + "'");
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			}
		}
	}

	// return the contents of a ftp file
	public static String getFtpFileContent(String uuid, String filePath, String fileRefName) throws Exception {
		// connect to the workspace to get FileService
		RestSession session = SessionManager.getSessionManager().getSession(uuid);
		IWorkspace ws = session.connect();
		IFileService fileService = ws.FileService();

		// variable containing the File Reference - either predefined or retrieved from Request
		IFileref ftpFileRef = null;

		// predefined File Reference
		if (fileRefName != null) {
			ftpFileRef = fileService.UseFileref(fileRefName);
		} else {
			// received File/Folder path representing the referent of this file request
			if (filePath == null)
				throw new Exception("FTP file not specified");

			// create the File Reference based on ftp connection information
			ftpFileRef = createCorbaFileReference(uuid, filePath);
		}
		String contentString = null;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		OctetSeqHolder data = null;
		IBinaryStream sasStream = null;
		try {
			sasStream = ftpFileRef.OpenBinaryStream(StreamOpenMode.StreamOpenModeForReading);
			data = new OctetSeqHolder();
			sasStream.Read(4096, data);
			while (data.value != null && data.value.length != 0) {
				outStream.write(data.value);
				sasStream.Read(4096, data);
			}
			contentString = outStream.toString("UTF-8");
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (sasStream != null) {
					sasStream.Close();
				}
				if (fileRefName == null) {
					fileService.DeassignFileref(ftpFileRef.FilerefName());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return contentString;
	}

	/**
	 * Assigns a FTP Fileref name to an existing FTP file.
	 * 
	 * @param uuid
	 *            uuid of RestSession object holding the connection
	 * @param ws
	 *            active IWorkspace connection - provided by calling function
	 * @param aRequest
	 *            HTTPServletRequest
	 * @param response
	 *            HTTPServletResponse
	 * @param fileRefName
	 *            Name of the file reference
	 * @param ftpFilePath
	 *            path - shortcut/path
	 * 
	 * @return FileRefObject Object containing ftp fileref properties.
	 * 
	 * @throws Exception
	 */
	public FileReferenceObject createSASFileReference(String uuid, IWorkspace ws, HttpServletRequest aRequest, HttpServletResponse response, String fileRefName, String ftpFilePath) throws Exception {

		ftpFilePath = URLEncoder.encode(ftpFilePath, "UTF-8");
		// decompose uri into parms
		HashMap parsed = parseFtpRefStr(uuid, ftpFilePath);

		// prepare SAS Code
		String sasCode = sasCodeToCreateFtpFileref(uuid, fileRefName, ftpFilePath, null);

		// execute SAS Code
		ArrayList<String> listMessages = new ArrayList<String>();
		ArrayList<String> errors = executeSASCode(sasCode, uuid, ws, listMessages);
		((FTPReference) parsed.get("ftpRefObj")).setConnectionErrors(errors);

		if (errors.size() > 0) {
			response.setHeader("Exception", "Failed to create file shortcut " + fileRefName);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return null;
		} else {
			RestSession session = SessionManager.getSessionManager().getSession(uuid);
			FileReferenceObject fileRefObj = session.initFtpFilerefFromFilename(sasCode);
			session.addFtpFileRef(fileRefObj);
			return fileRefObj;
		}
	}

	/* rename FTP file represented by a FTP Connection/Shortcut and a complete FTP Path */
	public void renameFtpFile(String uuid, String parentPath, String oldName, String newName) throws Exception {

		String ftpFilePath = parentPath.trim() + "/" + oldName.trim();

		// decompose uri into parms
		HashMap parsed = parseFtpRefStr(uuid, ftpFilePath);

		// folder containing file
		String parentPathQuoted = ((String) parsed.get("ftpFileFolder")).replaceAll("'", "''");
		String oldNameQuoted = oldName.replaceAll("'", "''");
		if (newName.matches(FTP_NAME_PATTERN))
			throw new Exception(NLSUtils.getResourceBundle(null, SessionManager.getSessionManager().getSession(uuid).lookupLocale()).getString("GenericFtpInvalidCharacters.txt"));
		String newNameQuoted = newName.replaceAll("'", "''");

		// prepare SAS Code
		String sasCode = "FILENAME _FTPREF_ FTP '' ";
		sasCode += "USER = '" + quoteSasLiteral(parsed.get("ftpUserName")) + "' PASS = '" + quoteSasLiteral(parsed.get("ftpEncodedPassword")) + "' ";
		// todo - needs to be xsitematched
		sasCode += "HOST = '" + quoteSasLiteral(parsed.get("ftpServerHost")) + "' PORT = " + parsed.get("ftpServerPort") + " ";
		// todo - needs to be xsitematched
		sasCode += "RCMD = 'RNFR " + parentPathQuoted + "/" + oldNameQuoted + "; RNTO " + parentPathQuoted + "/" + newNameQuoted + "'";
		sasCode += ";\n";
		sasCode += "DATA _NULL_; IF FILEREF('_FTPREF_'); RUN;\n";
		sasCode += "FILENAME _FTPREF_ CLEAR;\n";

		// execute SAS Code
		RestSession session = SessionManager.getSessionManager().getSession(uuid);
		IWorkspace ws = session.connect();
		ArrayList<String> listMessages = new ArrayList<String>();
		ArrayList<String> errors = executeSASCode(sasCode, uuid, ws, listMessages);

		if (errors.size() > 0 && !errors.contains("CANCELLED_BY_USER"))
			throw new Exception("Failed to rename file '" + oldName + "'");
	}

	// creates a SAS FTP fileref submittable to server based on a file pathstring
	public static String sasCodeToCreateFtpFileref(String uuid, String fileRefName, String ftpFilePath, String ftpOptions) throws Exception {
		// decompose uri into components
		HashMap parsed = parseFtpRefStr(uuid, ftpFilePath);

		// prepare SAS Code
		String sasCode = "FILENAME " + fileRefName + " FTP '" + ((String) parsed.get("ftpFileName")).replaceAll("'", "''") + "' ";
		sasCode += "USER = '" + quoteSasLiteral(parsed.get("ftpUserName")) + "' PASS = '" + quoteSasLiteral(parsed.get("ftpEncodedPassword")) + "'";
		sasCode += " HOST = '" + quoteSasLiteral(parsed.get("ftpServerHost")) + "' PORT = " + parsed.get("ftpServerPort") + " CD = '" + ((String) parsed.get("ftpFileFolder")).replaceAll("'", "''") + "'";
		if (ftpOptions != null)
			sasCode += " " + ftpOptions;
		sasCode += ";\n";

		return sasCode;

	}

	// creates SAS code assigning a fileref to a temporary file on the SAS server
	public String sasCodeToCreateTmpFileref(String tmpFilrefOptions) {
		// prepare SAS Code
		String sasCode = "FILENAME TMP_XPRT 'TEMP'";
		if (tmpFilrefOptions != null)
			sasCode += " " + tmpFilrefOptions;
		sasCode += ";\n";

		return sasCode;

	}

	// decompose Ftp Reference uri into components for ftp reference instantiation
	public static HashMap parseFtpRefStr(String uuid, String ftpRefStr) throws Exception {
		// initialize
		RestSession session = SessionManager.getSessionManager().getSession(uuid);
		ResourceBundle bundle = NLSUtils.getResourceBundle(null, session.lookupLocale());
		HashMap<String, Object> parsed = new HashMap<String, Object>();

		/**
		 * FTP Fileref format: /Shortcut/{folder}/... /FTP Connection Name/{folder}/... /Shortcut/{folder}/.../filename /FTP Connection Name/{folder}/.../filename Thus the first section of the fileref
		 * string is the shortcut name, subsequent folders followed byt the filename, in the case where this is a subfile.
		 */

		if (ftpRefStr.startsWith(URLEncoder.encode("{SAS001}", "UTF-8"))) {
			ftpRefStr = getDecodedFtpObjectId(ftpRefStr, "/", false);
		}

		String ftpRefPath = "";
		parsed.put("ftpConnName", ftpRefStr);

		// see if the user supplied a file or folder path
		int ftpPathIdx = ftpRefStr.indexOf("/");
		if (ftpPathIdx != -1) {
			// section prior to the first delimeter is the shortcut name
			parsed.put("ftpConnName", ftpRefStr.substring(0, ftpPathIdx));
			ftpRefPath = ftpRefStr.substring(ftpPathIdx + 1);
		}

		// set filename and folder
		parsed.put("ftpFileName", ftpRefPath);
		parsed.put("ftpFileFolder", "");
		// see if there are any separators indicating a path relative to the shortcut
		int lastSepIdx = ftpRefPath.lastIndexOf("/");
		if (lastSepIdx != -1) {
			// a portion of the ftprefpath was deemed a path
			parsed.put("ftpFileName", ftpRefPath.substring(lastSepIdx + 1));
			parsed.put("ftpFileFolder", ftpRefPath.substring(0, lastSepIdx));
		}

		// get the FTPReference Object that has the pieces of the shortcut and set it in the hash
		String ftpConnName = (String) parsed.get("ftpConnName");
		parsed.put("ftpRefObj", getFtpReference(uuid, ftpConnName));

		FTPReference ftpRefObj = (FTPReference) parsed.get("ftpRefObj");

		// raise exception if shortcut name doesn't exist, there is no recovery from that
		if (ftpRefObj == null) {
			String shortcutDoesntExist = bundle.getString("ftp_shortcut.doesnt_exists.txt").replace("{0}", ftpConnName);
			throw new Exception(shortcutDoesntExist);
		}

		// save the parts needed for SAS code creation for ftp fileref
		parsed.put("ftpServerURL", ftpRefObj.getFtpHostName());

		String ftpServerURL = (String) parsed.get("ftpServerURL");
		parsed.put("ftpServerHost", getServerHostParts(ftpServerURL).get(0));
		parsed.put("ftpServerPort", getServerHostParts(ftpServerURL).get(1));

		parsed.put("ftpUserName", ftpRefObj.getFtpUserName());
		parsed.put("ftpEncodedPassword", ftpRefObj.getFtpUserPassword());

		// get path and use as shortcut folder
		parsed.put("ftpRefDir", ftpRefObj.getFtpRefPath());
		String ftpRefDir = (String) parsed.get("ftpRefDir");

		if (StringUtils.isNotBlank(ftpRefDir) && !ftpRefDir.equals("/")) {
			// if there is a relative path append it after the shortcut folder...
			String ftpFileFolder = (String) parsed.get("ftpFileFolder");
			if (StringUtils.isNotBlank(ftpFileFolder)) {
				parsed.put("ftpFileFolder", ftpRefDir + "/" + ftpFileFolder);
			} else {
				parsed.put("ftpFileFolder", ftpRefDir);
			}
		}

		return parsed;
	}

	// creates a SAS FTP fileref based on a file pathstring
	public static IFileref createCorbaFileReference(String uuid, String ftpRefStr) throws Exception {
		return createCorbaFileReference(uuid, ftpRefStr, Boolean.valueOf(false));
	}

	// creates a SAS FTP fileref based on a file pathstring
	public static IFileref createCorbaFileReference(String uuid, String ftpRefStr, Boolean bDir) throws Exception {
		// parse the ftpref string
		HashMap parsed = parseFtpRefStr(uuid, ftpRefStr);
		if (parsed == null)
			return null;

		// initialize
		RestSession session = SessionManager.getSessionManager().getSession(uuid);
		ResourceBundle bundle = NLSUtils.getResourceBundle(null, session.lookupLocale());

		String ftpFileName = (String) parsed.get("ftpFileName");
		if (ftpFileName.matches(FTP_NAME_PATTERN))
			throw new Exception(bundle.getString("GenericFtpInvalidCharacters.txt"));
		// create the FileReference via FileService
		StringHolder assignedNameHldr = new StringHolder();
		IFileService fileService = session.getWorkspace().FileService();
		String ftpFileFolder = (String) parsed.get("ftpFileFolder");
		String ftpHostOptions = bDir ? "LIST " : "";
		if (bDir) {
			ftpFileFolder = ftpFileFolder + "/" + ftpFileName;
			ftpFileName = "";
		}
		ftpHostOptions += "HOST='" + quoteSasLiteral(parsed.get("ftpServerHost")) + "'";
		ftpHostOptions += " PORT=" + parsed.get("ftpServerPort");
		ftpHostOptions += " CD=" + "'" + ftpFileFolder.replaceAll("'", "''") + "'";
		ftpHostOptions += " USER='" + quoteSasLiteral(parsed.get("ftpUserName")) + "'";
		ftpHostOptions += " PASS=" + "'" + quoteSasLiteral(parsed.get("ftpEncodedPassword")) + "'";
		return fileService.AssignFileref("    ", "FTP", ftpFileName, ftpHostOptions, assignedNameHldr);
	}

	// creates a SAS FTP fileref based on a file pathstring and additional options
	public IFileref createCorbaFileReference(String uuid, String ftpRefStr, String options) throws Exception {
		// parse the ftpref string
		HashMap parsed = parseFtpRefStr(uuid, ftpRefStr);
		if (parsed == null)
			return null;

		// create the FileReference via FileService
		StringHolder assignedNameHldr = new StringHolder();
		RestSession session = SessionManager.getSessionManager().getSession(uuid);
		IFileService fileService = session.getWorkspace().FileService();
		String ftpFileFolder = (String) parsed.get("ftpFileFolder");
		String ftpHostOptions = "HOST='" + quoteSasLiteral(parsed.get("ftpServerHost")) + "'";
		ftpHostOptions += " PORT=" + parsed.get("ftpServerPort");
		ftpHostOptions += " CD=" + "'" + ftpFileFolder.replaceAll("'", "''") + "'";
		ftpHostOptions += " USER='" + quoteSasLiteral(parsed.get("ftpUserName")) + "'";
		ftpHostOptions += " PASS=" + "'" + quoteSasLiteral(parsed.get("ftpEncodedPassword")) + "'";

		return fileService.AssignFileref("    ", "FTP", (String) parsed.get("ftpFileName"), options + " " + ftpHostOptions, assignedNameHldr);
	}

	public static ArrayList<String> getServerHostParts(String ftpServerURL) {
		String ftpServerHost = ftpServerURL;
		String ftpServerPort = null;

		String[] parts = ftpServerURL.split(":");
		if (parts.length == 2) {
			ftpServerHost = parts[0];
			ftpServerPort = parts[1];
		}

		if (StringUtils.isBlank(ftpServerPort)) {
			ftpServerPort = "21";
		} else if (!ftpServerPort.matches("\\d+")) {
			throw new IllegalArgumentException("Invalid FTP port: " + ftpServerPort);
		}

		ArrayList<String> hostParts = new ArrayList<String>();
		hostParts.add(ftpServerHost);
		hostParts.add(ftpServerPort);

		return hostParts;
	}

	/**
	 * Get decoded ftp object id. objectId should be this form {SAS001}xxxxx or {SAS001}xxxxx/folder/file.elt or ftpserver/folder/file.elt
	 */
	public static String getDecodedFtpObjectId(String objectId, String separator, boolean hasPrefix) {
		return getDecodedFtpObjectPath(objectId, separator, hasPrefix).get(0);
	}

	/**
	 * Returns objectPath, ftpConnname, ftpPath
	 */
	public static ArrayList<String> getDecodedFtpObjectPath(String objectId, String separator, boolean hasPrefix) {
		ArrayList<String> decoded = new ArrayList<String>();
		String ftpHost = "";
		String ftpPath = "";
		int sepLength = separator.length();

		Boolean isEncoded = false;
		if (objectId.indexOf("{SAS001}") == -1) {
			isEncoded = true;
		}

		if (isEncoded) {
			objectId = objectId.replace("+", "%2B");
		}
		int sep1Idx = hasPrefix ? objectId.indexOf(separator) : -sepLength;
		int sep2Idx = objectId.indexOf(separator, sep1Idx + sepLength);

		if (sep2Idx == -1) {
			// objectid = FTPCONNECTIONNAME
			ftpHost = objectId;
			ftpPath = "";
		} else {
			// objectid = // FTPCONNECTIONNAME/SOMEFOLDER
			// objectid = // FTPCONNECTIONNAME/FILENAME
			// objectid = // FTPCONNECTIONNAME/Folder1/Folder2/ ....
			// objectid = // FTPCONNECTIONNAME/Folder1/Folder2/ ..../File{SAS001}.elt

			ftpHost = objectId.substring(0, sep2Idx);
			ftpPath = objectId.substring(sep2Idx + sepLength);

			// the path may start with a doubled separator
			if (ftpPath.indexOf(separator) == 0) {
				ftpPath = ftpPath.substring(sepLength);
			}
		}

		String decodedId = objectId;
		if (isEncoded) {
			try {
				decodedId = URLDecoder.decode(ftpHost, "UTF-8");
				ftpHost = hasPrefix ? decodedId.substring(sep1Idx + sepLength) : decodedId;
				if (!ftpPath.isEmpty()) {
					ftpPath = URLDecoder.decode(ftpPath, "UTF-8");
					ftpPath = URLDecoder.decode(ftpPath, "UTF-8");
					decodedId = decodedId + separator + ftpPath;
				}
			} catch (UnsupportedEncodingException e) {
				decodedId = objectId;
			}
		}

		decoded.add(decodedId);
		decoded.add(ftpHost);
		decoded.add(ftpPath);

		return decoded;
	}

	/* load current FTP Connection/Shortcut definitions */
	public ArrayList<FTPReference> loadFtpShortcuts(String uuid, String browseRemoteDirectoriesTree) throws Exception {
		RestSession session = SessionManager.getSessionManager().getSession(uuid);

		return (ArrayList) (session.loadFtpShortcuts(browseRemoteDirectoriesTree).get("ftpRefs"));
	}

	/* request cancellation of in-progress FTP operations */
	public void setCancelRequested(String uuid, String ftpOper, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		/** toDo: check if uuid is valid !!! little bit more work in a controller base class */
		RestSession session = SessionManager.getSessionManager().getSession(uuid);
		IOMWorkspace iomWS = SessionManager.getSessionManager().getWorkspaceWrapper(session.getServerName(), uuid);
		iomWS.setCancelRequested(true);
	}

	/* retrieve list of current FTP Connections/Shortcuts */
	private static ArrayList<FTPReference> getFtpShortcuts(String uuid) throws Exception {
		RestSession session = SessionManager.getSessionManager().getSession(uuid);

		// if FTP shortcuts have not been loaded yet -> load them
		if (!session.getFtpShortcutsLoaded())
			session.loadFtpShortcuts("");

		// return the list of FTP shortcuts
		return session.getFtpShortcuts();
	}

	/* set collections of current FTP Connections/Shortcuts */
	private void setFtpShortcuts(String uuid, ArrayList<FTPReference> shortcuts) throws Exception {
		RestSession session = SessionManager.getSessionManager().getSession(uuid);
		session.setFtpShortcuts(shortcuts);
	}

	/* double single quotes so the value can be placed inside a quoted SAS string */
	private static String quoteSasLiteral(Object value) {
		return value == null ? null : value.toString().replace("'", "''");
	}
}
