/*
 * Serves REST file-reference requests against SAS workspaces. After checking the caller's session
 * cookie, it either delegates to the injected FileReferenceService or, for downloads and FTP
 * references, works directly on a reserved IWorkspace. Each of the five interface methods sets
 * no-cache headers, looks up the RestSession by trimmed id through the SessionManager singleton
 * and validates the request cookie before doing its work. Any exception they hit is encoded into
 * an Exception response header with status 404 instead of being thrown. FTP creation also fetches
 * an FTPReferenceService bean from the application context held by SessionController.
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

/**
 * Provider of SAS.Workspace services for managing File References as an Integrated process
 */
public class FileReferenceProviderIntegrated implements FileReferenceProvider
{
    /**
     * Package-private with no default value; if it is left null, every call that reaches it throws
     * NullPointerException, which ends in the 404 path.
     */
    FileReferenceService fileReferenceService;

    /**
     * Get a List of all SAS File References in the SAS Workspace represented by parameter 'id'
     *
     * @param id The ID of the SAS workspace session.
     *
     * @return FileReferenceObject
     * The collection of file reference representations for the given workspace id.
     *
     */
    public FileReferenceObject listFileReferences(String SessionId, String id, HttpServletRequest nativeRequest, HttpServletResponse response) {
        FileReferenceObject fileRefObject = null;
        try
        {
            response.setHeader("Cache-control", "no-cache");
            response.setHeader("Cache-control", "no-store");
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "0");

            // trim tolerates whitespace around the id, while a null SessionId throws
            // NullPointerException, which the catch below turns into a 404.
            RestSession session = SessionManager.getSessionManager().getSession(SessionId.trim());
            // Cookie validation comes before the service call, so a failed check ends in the 404
            // path without touching the workspace.
            session.validateCookie(nativeRequest);

            boolean isMultiWorkspaceMode = false;
            // Any isMultipleWorkspace header value other than the exact string false turns
            // multi-workspace mode on; for example, both true and False enable it. A missing
            // header leaves it off.
            String isMultipleWorkspace = nativeRequest.getHeader("isMultipleWorkspace");
            if (isMultipleWorkspace != null && !isMultipleWorkspace.equals("false"))
                isMultiWorkspaceMode = true;
            fileRefObject = this.fileReferenceService.listFileReferences(SessionId, id, isMultiWorkspaceMode);
            return fileRefObject;

        } catch (Exception e) {
            // Every cause is reported only through the encoded Exception header and a 404 status,
            // and the method returns null as the body.
            response.setHeader("Exception", SASUtils.encodeException(e));
            response.setStatus(404);
            return null;
        }
    }

    /**
     * Get the details of the SAS File Reference specified by parameter aFileRefName
     *
     * @param aFileRefName The name of the requested file reference
     *
     * @return FileReferenceObject
     * The representation of the current info file reference for the given aFileRefName.
     *
     */
    public FileReferenceObject getFileReference(String SessionId, HttpServletRequest nativeRequest, HttpServletResponse response, String aFileRefName){
        FileReferenceObject fileRef = null;
        try
        {
            response.setHeader("Cache-control", "no-cache");
            response.setHeader("Cache-control", "no-store");
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "0");

            RestSession session = SessionManager.getSessionManager().getSession(SessionId.trim());
            session.validateCookie(nativeRequest);
            fileRef = this.fileReferenceService.getFileReference(SessionId, aFileRefName);
            return fileRef;

        } catch (Exception e) {
            response.setHeader("Exception", SASUtils.encodeException(e));
            response.setStatus(404);
            return null;
        }

    }

    public void getFileContent(String uuid, HttpServletRequest nativeRequest, HttpServletResponse response, String aFileRefName)
    {
        try
        {
            response.setHeader("Cache-control", "no-cache");
            response.setHeader("Cache-control", "no-store");
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "0");

            RestSession wsSession = SessionManager.getSessionManager().getSession(uuid.trim());

            // The last segment of the request URI picks the branch. A URI ending in filecontent is
            // served inline by the service; any other last segment is used as the download
            // filename, so /x/report.csv yields report.csv before StringUtil.getSafeDownloadFile
            // processes it. A trailing slash is ignored, because split drops trailing empty
            // strings.
            String[] fileNameArray = nativeRequest.getRequestURI().split("/");
            String fileName = fileNameArray[fileNameArray.length - 1];

            boolean download = true;
            if (fileName.equals("filecontent"))
                download = false;

            if (download) {
                // Both branches validate the cookie before any content is written; the inline
                // branch below fetches the same session a second time.
                wsSession.validateCookie(nativeRequest);
                response.setHeader("Content-Disposition", "attachment; filename=" + StringUtil.getSafeDownloadFile(fileName, "download"));
                // Only the __xlsxml reference, matched case-insensitively, gets an Excel content
                // type; other downloads get no content type set here.
                if (aFileRefName.equalsIgnoreCase("__xlsxml"))
                    response.setContentType("application/vnd.ms-excel");
                // dl is true here, so returnFileStream does not force text/plain.
                returnFileStream(wsSession, aFileRefName, response, true);
            } else {
            
                RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
                session.validateCookie(nativeRequest);
            
                this.fileReferenceService.getFileContent(uuid, aFileRefName, response);
            }

        } catch (Exception e) {
            response.setHeader("Exception", SASUtils.encodeException(e));
            response.setStatus(404);
        }
    }

    /**
     * Streams the named fileref's bytes from the session's reserved workspace to the response.
     * Failures in connecting, in UseFileref or in getting the output stream propagate to the
     * caller. Failures while opening or reading the SAS stream are caught and turned into an error
     * text written to the response. Once reading is attempted, the finally block closes the stream
     * and releases the fileref.
     */
    public void returnFileStream(RestSession wsSession, String aFileRefName, HttpServletResponse response, boolean dl) throws Exception
    {
        IFileref fileRef = null;
        try {
            IWorkspace ws = wsSession.connectReservedEx();
            fileRef = ws.FileService().UseFileref(aFileRefName);
            if (!dl)
                response.setContentType("text/plain");
            OutputStream outStream = response.getOutputStream();
            OctetSeqHolder data = null;
            IBinaryStream sasStream = null;
            try {
                sasStream = fileRef.OpenBinaryStream(StreamOpenMode.StreamOpenModeForReading);
                data = new OctetSeqHolder();

                // 1024 * 4 = 4096 bytes per Read request. The loop writes each chunk and stops
                // when Read leaves the holder null or empty, which it treats as the end of the
                // stream.
                int COPY_BUFFER_SIZE= 1024 * 4;
                sasStream.Read(COPY_BUFFER_SIZE, data);
                while (data.value != null && data.value.length != 0) {
                    outStream.write(data.value);
                    sasStream.Read(COPY_BUFFER_SIZE, data);
              }
            } catch (Exception e) {
                response.setHeader("Content-Disposition", "attachment; filename=NoFile.txt");
                OutputStream outStream1 = response.getOutputStream();
                // The message is encoded as UTF-16LE, which takes two bytes per ASCII character,
                // low byte first.
                String errorMsg = "The file you are trying to access does not exists.\n" + e.getMessage();
                outStream1.write(errorMsg.getBytes("UTF-16LE"));
            }
            finally {
                try {
                    if (sasStream != null)
                        sasStream.Close();
                    // _release is called even when the stream never opened; any exception from
                    // Close or _release is swallowed so it does not replace the outcome of the
                    // copy.
                    fileRef._release();
                } catch (Exception ex) {}
            }
        }
        catch (Exception ex) { throw ex; }
    }

    /**
     * Create a new SAS File Reference associated with the SAS Workspace of the given session
     *
     * @param SessionId The ID of the SAS workspace session.
     *
     * @param fileRefName to be assigned to the the base URL representation
     * @param method     FTP or another assignment method such as URL
     *
     * @return fileRef the representation of newly associated file reference for the given workspace id; null if the assignment failed
     */
    public FileReferenceObject createFileReference(String SessionId, String fileRefName, String path, String method, String serverName,  HttpServletRequest aRequest, HttpServletResponse response)
    {
        RestSession session = null;
        try
        {
            // Upload gating applies only to the URL method. When getAllowUpload returns the string
            // false, URL references are refused before headers or session checks, and the
            // RuntimeException reaches the client through the 404 path.
            if (fileReferenceService.getSasWorkspaceService().getAllowUpload().equals("false") && method.equals("URL")) {
                throw new RuntimeException("This feature is turned off.");
            }

            response.setHeader("Cache-control", "no-cache");
            response.setHeader("Cache-control", "no-store");
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "0");

            session = SessionManager.getSessionManager().getSession(SessionId.trim());
            session.validateCookie(aRequest);
            // The validated name returned by SASUtils.validateSASName replaces the caller's name
            // before either branch uses it.
            fileRefName = SASUtils.validateSASName(fileRefName);
            FileReferenceObject fileRefObj = null;
            IWorkspace sasWs = null;
            // FTP, matched case-insensitively, always uses the session's default reserved
            // workspace and ignores serverName. The name is checked against that workspace's file
            // service, and creation is delegated to the FTPReferenceService bean looked up by
            // name.
            if (method.equalsIgnoreCase("FTP")) {
                sasWs = session.connectReservedEx();
                IFileService fileService = sasWs.FileService();
                FileReferenceUtilities.validateFileRefInput(fileService, fileRefName);
                ApplicationContext ctxt = SessionController.getApplicationContext();
                FTPReferenceService ftpReferenceService = (FTPReferenceService)ctxt.getBean("ftpReferenceService");
                fileRefObj = ftpReferenceService.createSASFileReference(SessionId, sasWs, aRequest, response, fileRefName, path);
            } else {
                // Any other method, URL included, goes to fileReferenceService, on the named
                // server when serverName is non-empty and otherwise on the default reserved
                // workspace.
                sasWs = null;               
                if (serverName != null && !serverName.equals("")){
                    sasWs = session.connectReservedEx(serverName);
                } else {
                    sasWs = session.connectReservedEx();
                }
                fileRefObj = this.fileReferenceService.createFileReference(SessionId, sasWs, fileRefName, path, method, serverName);
            }
            return fileRefObj;
        }
        catch (Exception e) {
            response.setHeader("Exception", SASUtils.encodeException(e));
            response.setStatus(404);
            return null;
        }
    }

    /**
     * Delete a SAS File Reference from the SAS Workspace of the given session
     *
     * @param sessionId The ID of the SAS workspace session.
     *
     * @param fileRefName The name of the file reference to delete.
     */
    public void deleteFileReference(String sessionId, String fileRefName, HttpServletRequest nativeRequest, HttpServletResponse response)
    {
        RestSession session = null;
        try
        {
            response.setHeader("Cache-control", "no-cache");
            response.setHeader("Cache-control", "no-store");
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "0");

            session = SessionManager.getSessionManager().getSession(sessionId.trim());
            session.validateCookie(nativeRequest);

            // Here the target server comes from a serverName request header, whereas
            // createFileReference receives it as an argument; a missing or empty header selects
            // the default workspace.
            String serverName = nativeRequest.getHeader("serverName");
            IWorkspace sasSingleWs = null;
            if (serverName != null && !serverName.equals("")){
                sasSingleWs = SessionManager.getSessionManager().getSession(sessionId).connectReservedEx(serverName);
            } else {
                sasSingleWs = session.connectReservedEx();
            }
            fileReferenceService.deleteFileReference(sessionId, sasSingleWs, fileRefName);
        } catch (Exception e) {
            response.setHeader("Exception", SASUtils.encodeException(e));
            response.setStatus(404);
            // Besides the 404 response, this method also prints the stack trace to standard error.
            e.printStackTrace();
        }
    }

    public FileReferenceService getFileReferenceService() {
        return this.fileReferenceService;
    }

    /**
     * Supplies the service that every delegating method calls; it has to be set before the first
     * request reaches them.
     */
    public void setFileReferenceService(FileReferenceService aFileReferenceService){
        this.fileReferenceService = aFileReferenceService;
    }
}
