/*
 * Serves SAS file references over REST by checking the caller's session and then handing the work
 * to FileReferenceService, or to FTPReferenceService when a reference is created with method FTP.
 * Most request methods follow the same order. They set CORS and no-cache headers, map the id
 * through GeneralUtilities.getDevelopmentUUID, look up the RestSession and validate its cookie
 * against the request, and only then connect or delegate. Any exception is caught and turned into
 * status 404, with the encoded exception in an "Exception" header and a null result. Downloads
 * bypass the service and copy the fileref's bytes from the session workspace straight into the
 * response.
 */
package com.ralnoro.ep.sascoder.service.filereference;

import com.ralnoro.ep.sascoder.rest.representations.FileReferenceObject;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.service.FTPReferenceService;
import com.ralnoro.ep.sascoder.service.FileReferenceService;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.FileReferenceUtilities;
import com.ralnoro.ep.sascoder.utilities.GeneralUtilities;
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

/**
 * Keeps no per-request state. fileReferenceService must be set through its setter before requests
 * arrive, because most request methods call through it.
 */
public class FileReferenceProviderIntegrated implements FileReferenceProvider {

    GeneralUtilities generalUtilities;

    FileReferenceService fileReferenceService;

    @Override
    public FileReferenceObject listFileReferences(String SessionId,
            String id, HttpServletRequest nativeRequest,
            HttpServletResponse response) {

        FileReferenceObject fileRefObject = null;

        try {

            // Let this have cors and no caching.
            response.setHeader("Access-Control-Allow-Origin", "*");
            response.setHeader("Cache-control", "no-cache");
            response.setHeader("Cache-control", "no-store");
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "0");

            // The returned id is used for both the session lookup and the service call, so the
            // service gets the same id whose cookie was checked.
            SessionId = GeneralUtilities.getDevelopmentUUID(response,
                    SessionId);

            // Find the session and validate cookie
            RestSession session = SessionManager.getSessionManager().getSession(
                    SessionId.trim());
            // If validation throws, the catch below answers 404 before the service is reached.
            session.validateCookie(nativeRequest);

            boolean isMultiWorkspaceMode = false;
            String isMultipleWorkspace = nativeRequest
                    .getHeader("isMultipleWorkspace");
            // Only a missing header or the exact text "false" keeps single-workspace mode. For
            // example "true", "False" or an empty value all switch to multi-workspace mode.
            if ((isMultipleWorkspace != null)
                    && !(isMultipleWorkspace.equals("false"))) {
                isMultiWorkspaceMode = true;
            }

            fileRefObject = fileReferenceService.listFileReferences(
                    SessionId, id,
                    isMultiWorkspaceMode);

        } catch (Exception e) {
            // Covers failures from the id mapping, the session lookup, cookie validation and the
            // service alike. The caller gets null rather than a partial object.
            response.setHeader("Exception", SASUtils.encodeException(e));
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return null;
        }
        return fileRefObject;
    }

    @Override
    public FileReferenceObject
            getFileReference(String SessionId,
                    HttpServletRequest nativeRequest,
                    HttpServletResponse response,
                    String aFileRefName) {

        FileReferenceObject fileRef = null;

        try {

            // Let this have cors and no caching.
            response.setHeader("Access-Control-Allow-Origin", "*");
            response.setHeader("Cache-control", "no-cache");
            response.setHeader("Cache-control", "no-store");
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "0");

            SessionId = GeneralUtilities.getDevelopmentUUID(response,
                    SessionId);

            // Find the session and validate cookie
            RestSession session = SessionManager.getSessionManager().getSession(
                    SessionId.trim());
            session.validateCookie(nativeRequest);

            // The fileref name is passed through unchecked; any rejection comes back as an
            // exception and ends in the 404 path.
            fileRef = fileReferenceService.getFileReference(
                    SessionId,
                    aFileRefName);

        } catch (Exception e) {
            response.setHeader("Exception", SASUtils.encodeException(e));
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return null;
        }
        return fileRef;
    }

    /**
     * Writes the content of a file reference to the response, either as a
     * download or through the file reference service.
     */
    @Override
    public void getFileContent(String uuid,
            HttpServletRequest nativeRequest,
            HttpServletResponse response,
            String aFileRefName) {
        try {
            // Let this have cors and no caching.

            response.setHeader("Access-Control-Allow-Origin", "*");
            response.setHeader("Cache-control", "no-cache");
            response.setHeader("Cache-control", "no-store");
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "0");

            RestSession wsSession = SessionManager.getSessionManager().getSession(
                    uuid.trim());

            // The last path segment selects the mode. A URI ending "/out.csv" gives "out.csv", and
            // split drops trailing empty strings, so "/x/filecontent/" still gives "filecontent".
            String[] fileNameArray = nativeRequest.getRequestURI().split("/");
            String fileName = fileNameArray[fileNameArray.length - 1];

            boolean download = true;
            if (fileName.equals("filecontent")) {
                download = false;
            }

            if (download) {
                // Validate the session cookie before streaming the file
                wsSession.validateCookie(nativeRequest);

                // The segment is passed through getSafeDownloadFile with "download" as its other
                // argument before it becomes the attachment name.
                response.setHeader("Content-Disposition", "attachment; filename="
                        + StringUtil.getSafeDownloadFile(fileName, "download"));

                // The match ignores case, so "__XLSXML" also gets the Excel content type.
                if (aFileRefName.equalsIgnoreCase("__xlsxml")) {
                    response.setContentType("application/vnd.ms-excel");
                }
                // dl is true here, so returnFileStream keeps the content type set above instead of
                // forcing text/plain.
                returnFileStream(wsSession, aFileRefName, response, true);
            } else {
                uuid = GeneralUtilities.getDevelopmentUUID(response,
                        uuid);

                // Find the session and validate cookie
                RestSession session = SessionManager.getSessionManager().getSession(
                        uuid.trim());
                session.validateCookie(nativeRequest);

                // The service writes the body itself; nothing is returned to the caller.
                fileReferenceService.getFileContent(uuid,
                        aFileRefName, response);
            }
        } catch (Exception e) {
            // The method returns void, so a failure is reported only through this header and the
            // 404 status.
            response.setHeader("Exception", SASUtils.encodeException(e));
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    /**
     * Copies the named fileref from the session's workspace into the response body in chunks of at
     * most 4096 bytes. A failure before the stream is opened, such as connect, is passed on to the
     * caller.
     */
    public void returnFileStream(RestSession wsSession,
            String aFileRefName, HttpServletResponse response, boolean dl)
            throws Exception {
        try {
            // Let this have cors.
            response.setHeader("Access-Control-Allow-Origin", "*");

            // Connection failures escape the inner try and are rethrown to the caller unchanged.
            IWorkspace ws = wsSession.connect();

            IFileref fileRef = ws
                    .FileService()
                    .UseFileref(aFileRefName);
            // Only non-download callers get text/plain; downloads keep the caller's content type
            // or none.
            if (!dl) {
                response.setContentType("text/plain");
            }

            OutputStream outStream = response.getOutputStream();
            OctetSeqHolder data = null;
            IBinaryStream sasStream = null;
            try {

                sasStream = fileRef.OpenBinaryStream(StreamOpenMode.StreamOpenModeForReading);

                data = new OctetSeqHolder();
                // Each Read fills data.value with up to 4096 bytes, and an empty or null value
                // ends the loop. For example, a 10000-byte file is written as 4096, 4096 and 1808
                // bytes, and the fourth read comes back empty.
                sasStream.Read(4096, data);

                while ((data.value != null) && (data.value.length != 0)) {
                    outStream.write(data.value);
                    sasStream.Read(4096, data);
                }

            } catch (Exception e) {
                // Failures while opening, reading or writing are not rethrown. The body instead
                // receives a message encoded as UTF-16LE, two bytes per character with no
                // byte-order mark, and the status stays as it was. If earlier chunks were already
                // committed, the new header may have no effect and the text follows those bytes.
                response.setHeader("Content-Disposition",
                        "attachment; filename=NoFile.txt");
                OutputStream outStream1 = response.getOutputStream();
                String errorMsg = "The file you are trying to access does not exists.\n"
                        + e.getMessage();
                outStream1.write(errorMsg.getBytes("UTF-16LE"));

            } finally {
                // Closes the stream before releasing the fileref. Errors here are swallowed so
                // that cleanup cannot replace the outcome of the copy.
                try {
                    if (sasStream != null) {
                        sasStream.Close();
                    }
                    fileRef._release();
                } catch (Exception e) {

                }
            }

        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public FileReferenceObject
            createFileReference(String SessionId,
                    String fileRefName,
                    String path,
                    String method,
                    String serverName,
                    HttpServletRequest aRequest,
                    HttpServletResponse response) {

        try {
            // This check runs before any header is set. Both comparisons are exact, so only
            // allowUpload "false" together with method "URL" is refused.
            if (fileReferenceService.getSasWorkspaceService().getAllowUpload().equals("false") && method.equals("URL"))
                throw new RuntimeException("This feature is turned off.");

            // Let this have cors and no caching.
            response.setHeader("Access-Control-Allow-Origin", "*");
            response.setHeader("Cache-control", "no-cache");
            response.setHeader("Cache-control", "no-store");
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "0");

            SessionId = GeneralUtilities.getDevelopmentUUID(response,
                    SessionId);

            // Find the session and validate cookie
            RestSession session = SessionManager.getSessionManager().getSession(
                    SessionId.trim());
            session.validateCookie(aRequest);

            // Check the input
            fileRefName = SASUtils.validateSASName(fileRefName, session);

            FileReferenceObject fileRefObj = null;
            IWorkspace sasWs = null;
            // Matched ignoring case. The FTP branch always uses the session's default workspace
            // and checks the fileref name against its file service before creating anything.
            if (method.equalsIgnoreCase("FTP")) {
                sasWs = session.connect();

                IFileService fileService = sasWs.FileService();
                FileReferenceUtilities.validateFileRefInput(fileService,
                        fileRefName);

                // The FTP service is fetched from the application context on each call rather than
                // held in a field.
                ApplicationContext ctxt = SessionController.getApplicationContext();
                FTPReferenceService ftpReferenceService = (FTPReferenceService) ctxt.getBean("ftpReferenceService");
                fileRefObj = ftpReferenceService.createSASFileReference(
                        SessionId, sasWs, aRequest,
                        response, fileRefName, path);
            } else {
                // Use the specified server if one is given.
                sasWs = null;
                // A null or empty serverName falls back to the default connection, and a non-empty
                // one reserves that named server.
                if ((serverName != null) && (!serverName.equals(""))) {
                    sasWs = session.connectReservedEx(serverName);
                } else {
                    sasWs = session.connect();
                }
                fileRefObj = fileReferenceService.createFileReference(
                        SessionId,
                        sasWs, fileRefName, path, method, serverName);
            }
            return fileRefObj;
        } catch (Exception e) {
            response.setHeader("Exception", SASUtils.encodeException(e));
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return null;
        }
    }

    /**
     * Deletes a file reference.
     */
    @Override
    public void
            deleteFileReference(String sessionId,
                    String fileRefName,
                    HttpServletRequest nativeRequest,
                    HttpServletResponse response) {
        try {
            // Let this have cors and no caching.
            response.setHeader("Access-Control-Allow-Origin", "*");
            response.setHeader("Cache-control", "no-cache");
            response.setHeader("Cache-control", "no-store");
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "0");

            sessionId = GeneralUtilities.getDevelopmentUUID(response,
                    sessionId);

            // Find the session and validate cookie
            RestSession session = SessionManager.getSessionManager().getSession(
                    sessionId.trim());
            session.validateCookie(nativeRequest);

            // The target server comes from a request header rather than a parameter, with the same
            // empty or null fallback to the default workspace.
            String serverName = nativeRequest.getHeader("serverName");
            IWorkspace sasSingleWs = null;
            if ((serverName != null) && (!serverName.equals(""))) {
                sasSingleWs = SessionManager.getSessionManager().getSession(
                        sessionId).connectReservedEx(serverName);
            } else {
                sasSingleWs = session.connect();
            }

            fileReferenceService.deleteFileReference(sessionId,
                    sasSingleWs, fileRefName);

        } catch (Exception e) {
            response.setHeader("Exception", SASUtils.encodeException(e));
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            // Unlike the other request methods, this one also prints the stack trace after
            // reporting the 404.
            e.printStackTrace();
        }
    }

    public GeneralUtilities getGeneralUtilities() {
        return generalUtilities;
    }

    public void setGeneralUtilities(GeneralUtilities aGeneralUtilities) {
        generalUtilities = aGeneralUtilities;
    }

    public FileReferenceService getFileReferenceService() {
        return fileReferenceService;
    }

    public void setFileReferenceService(
            FileReferenceService aFileReferenceService) {
        fileReferenceService = aFileReferenceService;
    }

}
