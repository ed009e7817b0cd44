/*
 * Serves SAS file references over REST: it lists, reads, streams, creates and deletes them. Each
 * endpoint method sets no-cache headers and looks up the RestSession for the trimmed id through
 * SessionManager. It then delegates to FileReferenceService, to the "ftpReferenceService" bean for
 * FTP creation, or to returnFileStream for downloads. Endpoint failures are not thrown. The
 * exception is encoded into an "Exception" response header, the status is set to 404, and the
 * method returns null where it has a return value. fileReferenceService must be supplied through
 * its setter before these calls.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationContext;

public class FileReferenceProviderIntegrated implements FileReferenceProvider {
    /**
     * The log category is the FileReferenceProvider interface, not this class.
     */
    private static Logger _logger                   = LogManager.getLogger(FileReferenceProvider.class);
    FileReferenceService  fileReferenceService;

    @Override
    public FileReferenceObject listFileReferences(String SessionId,
                                                  String id,
                                                  HttpServletRequest nativeRequest,
                                                  HttpServletResponse response) {
        FileReferenceObject fileRefObject = null;
        try {
            response.setHeader("Cache-control", "no-cache");
            response.setHeader("Cache-control", "no-store");
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "0");
            // The session is looked up before any work. Any exception from the lookup goes to the
            // catch below and ends in 404.
            SessionManager.getSessionManager().getSession(SessionId.trim());
            boolean isMultiWorkspaceMode = false; // default
            String isMultipleWorkspace = nativeRequest.getHeader("isMultipleWorkspace");
            // Any header value other than exactly "false" turns multi-workspace mode on. "FALSE"
            // and "" both give true, and only a missing header or "false" gives false.
            if (isMultipleWorkspace != null && !isMultipleWorkspace.equals("false")) {
                isMultiWorkspaceMode = true;
            }
            fileRefObject = fileReferenceService.listFileReferences(SessionId,
                                                                    id,
                                                                    isMultiWorkspaceMode);
        } catch (Exception e) {
            response.setHeader("Exception", SASUtils.encodeException(e));
            response.setStatus(404);
            return null;
        }
        return fileRefObject;
    }

    @Override
    public FileReferenceObject getFileReference(String SessionId,
                                                HttpServletRequest nativeRequest,
                                                HttpServletResponse response,
                                                String aFileRefName) {
        FileReferenceObject fileRef = null;
        try {
            response.setHeader("Cache-control", "no-cache");
            response.setHeader("Cache-control", "no-store");
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "0");
            SessionManager.getSessionManager().getSession(SessionId.trim());
            fileRef = fileReferenceService.getFileReference(SessionId, aFileRefName);
        } catch (Exception e) {
            response.setHeader("Exception", SASUtils.encodeException(e));
            response.setStatus(404);
            return null;
        }
        return fileRef;
    }

    /**
     * Same control-character rule as in BackgroundSubmitService. Here it guards the
     * Content-Disposition header value.
     */
    private static final java.util.regex.Pattern noCtrlCharsPattern = java.util.regex.Pattern.compile("^(\\PC)*$");

    @Override
    public void getFileContent(String uuid,
                               HttpServletRequest nativeRequest,
                               HttpServletResponse response,
                               String aFileRefName) {
        try {
            response.setHeader("Cache-control", "no-cache");
            response.setHeader("Cache-control", "no-store");
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "0");
            RestSession wsSession = SessionManager.getSessionManager().getSession(uuid.trim());

            // The last path segment picks the mode. ".../filecontent" shows the content inline,
            // while ".../report.csv" is a download named report.csv. String.split drops trailing
            // empty strings, so ".../report.csv/" still yields "report.csv".
            String[] fileNameArray = nativeRequest.getRequestURI().split("/");
            String fileName = fileNameArray[fileNameArray.length - 1];
            boolean download = true;
            if (fileName.equals("filecontent")) {
                download = false;
            }
            
            if (download) {
                String headerString = "attachment; filename=" + StringUtil.getSafeDownloadFile(fileName, "download");
                // The check runs on the full header text, so a control character such as CR or LF
                // rejects the request before the header is written.
                Matcher m = noCtrlCharsPattern.matcher(headerString);
                if (!m.matches()) {
                    throw new Exception("Invalid file name");
                }
                response.setHeader("Content-Disposition", headerString);
                
                // Compared case-insensitively, so "__XLSXML" also gets the Excel type. Other
                // downloads get no content type here, and returnFileStream adds none when dl is
                // true.
                if (aFileRefName.equalsIgnoreCase("__xlsxml")) {
                    response.setContentType("application/vnd.ms-excel");
                }
                // dl is true, so returnFileStream leaves the content type as set above. Its
                // rethrown errors land in this method's catch and give 404.
                returnFileStream(wsSession, aFileRefName, response, true);
            } else {
                // On the inline path the session is looked up again, and the service receives the
                // response to fill.
                SessionManager.getSessionManager().getSession(uuid.trim());
                fileReferenceService.getFileContent(uuid, aFileRefName, response);
            }
        } catch (Exception e) {
            response.setHeader("Exception", SASUtils.encodeException(e));
            response.setStatus(404);
            return;
        }
    }

    /**
     * Streams the fileref in 4096-byte reads until a null or empty chunk arrives. A failure before the
     * stream is opened, such as connect, is passed on to the caller.
     */
    public void returnFileStream(RestSession wsSession,
                                 String aFileRefName,
                                 HttpServletResponse response,
                                 boolean dl) throws Exception {
        try {
            // No server name is passed, so the session's default workspace is used.
            IWorkspace ws = wsSession.connectReservedEx();
            IFileref fileRef = ws.FileService().UseFileref(aFileRefName);
            // Set before any bytes are written, because a content type set after the response is
            // committed has no effect.
            if (!dl) {
                response.setContentType("text/plain");
            }
            OutputStream outStream = response.getOutputStream();
            OctetSeqHolder data = null;
            IBinaryStream sasStream = null;
            try {
                sasStream = fileRef.OpenBinaryStream(StreamOpenMode.StreamOpenModeForReading);
                data = new OctetSeqHolder();
                // The first read happens before the loop, and each pass writes the chunk and then
                // reads the next. If every read returns 4096 bytes until the data ends, a
                // 10000-byte file is written as 4096, 4096 and 1808 bytes, and the fourth, empty
                // read stops the loop.
                sasStream.Read(4096, data);
                while (data.value != null && data.value.length != 0) {
                    outStream.write(data.value);
                    sasStream.Read(4096, data);
                }
            } catch (Exception e) {
                // Errors during open or read are turned into a message body instead of thrown. If
                // chunks were already sent, this header is ignored and the message follows the
                // data already written.
                response.setHeader("Content-Disposition", "attachment; filename=" + "NoFile.txt");
                OutputStream errorStream = response.getOutputStream();
                String errorMsg = "The file you are trying to access does not exists.\n"
                        + e.getMessage();
                // Encoded as UTF-16LE with no byte-order mark.
                errorStream.write(errorMsg.getBytes("UTF-16LE"));
            } finally {
                // Cleanup runs on both paths, including when OpenBinaryStream failed and sasStream
                // is still null. Failures from Close or _release are ignored and never reach the
                // caller.
                try {
                    if (sasStream != null) {
                        sasStream.Close();
                    }
                    fileRef._release();
                } catch (Exception ee) {
                }
            }
        } catch (Exception e) {
            // Failures from connect or UseFileref are passed on unchanged, so getFileContent turns
            // them into 404.
            throw e;
        }
    }

    @Override
    public FileReferenceObject createFileReference(String SessionId,
                                                   String fileRefName,
                                                   String path,
                                                   String method,
                                                   String serverName,
                                                   HttpServletRequest aRequest,
                                                   HttpServletResponse response) {
        RestSession session = null;

        try {
            // This check runs before the session lookup and headers. It blocks only when
            // getAllowUpload() returns exactly "false" and method equals exactly "URL". The thrown
            // exception still reaches the catch below and gives 404.
            if (fileReferenceService.getSasWorkspaceService().getAllowUpload().equals("false")
                    && method.equals("URL")) {
                throw new RuntimeException("This feature is turned off.");
            }
            response.setHeader("Cache-control", "no-cache");
            response.setHeader("Cache-control", "no-store");
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "0");
            session = SessionManager.getSessionManager().getSession(SessionId.trim());
            // From here on the name returned by validateSASName is used, not the caller's.
            fileRefName = SASUtils.validateSASName(fileRefName, session);
            FileReferenceObject fileRefObj = null;
            IWorkspace sasWs = null;
            if (method.equalsIgnoreCase("FTP")) {
                sasWs = session.connectReservedEx(); // we do not use server name for ftp file
                                                     // reference
                IFileService fileService = sasWs.FileService();
                // The fileref name is checked against the workspace file service before the FTP
                // service is called.
                FileReferenceUtilities.validateFileRefInput(fileService, fileRefName);
                ApplicationContext ctxt = SessionController.getApplicationContext();
                // The bean is fetched by name on each call. A missing bean or wrong type fails
                // into the catch and gives 404.
                FTPReferenceService ftpReferenceService = (FTPReferenceService) ctxt.getBean("ftpReferenceService");
                fileRefObj = ftpReferenceService.createSASFileReference(SessionId,sasWs, aRequest, response, fileRefName, path);
            } else {
                sasWs = null;
                // A non-null, non-empty serverName selects that server. Both null and "" fall back
                // to the session's default workspace.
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
            response.setStatus(404);
            return null;
        }
    }

    @Override
    public void deleteFileReference(String sessionId,
                                    String fileRefName,
                                    HttpServletRequest nativeRequest,
                                    HttpServletResponse response) {
        RestSession session = null;
        try {
            response.setHeader("Cache-control", "no-cache");
            response.setHeader("Cache-control", "no-store");
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "0");

            session = SessionManager.getSessionManager().getSession(sessionId.trim());

            // The target server comes from a request header, not a parameter. A missing or empty
            // header uses the session's default workspace.
            String serverName = nativeRequest.getHeader("serverName");

            IWorkspace sasSingleWs = null;
            if (serverName != null && !serverName.equals("")) {
                sasSingleWs = SessionManager.getSessionManager().getSession(sessionId).connectReservedEx(serverName);
            } else {
                sasSingleWs = session.connectReservedEx();
            }

            fileReferenceService.deleteFileReference(sessionId, sasSingleWs, fileRefName);
        } catch (Exception e) {
            response.setHeader("Exception", SASUtils.encodeException(e));
            response.setStatus(404);

            // Unlike the other endpoints, delete also logs the failure at error level.
            _logger.error("Unable to delete file reference.", e);
        }
    }

    public FileReferenceService getFileReferenceService() {
        return fileReferenceService;
    }

    /**
     * Until this is called, fileReferenceService is null, and any endpoint call that reaches it
     * fails into its catch with 404.
     */
    public void setFileReferenceService(FileReferenceService aFileReferenceService) {
        this.fileReferenceService = aFileReferenceService;
    }
}
