/*
 * Serves a session's user preferences, which are stored as files in a "preferences" folder under
 * the session's studio data directory and accessed through the SAS IOM file service. Each public
 * method first looks up the REST session by its trimmed uuid and validates the request against it.
 * Any failure is caught and turned into a 404 status, with the encoded exception in an "Exception"
 * header. Reads assign a fileref, open a binary stream on it, and then close the stream and
 * deassign the fileref in a finally block, once per key. Saving is delegated wholly to the
 * session.
 */
package com.ralnoro.ep.sascoder.service.preferences;

import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.service.contentworkspace.ContentWorkspaceProvider;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.webdms.service.sas.SasWorkspaceService;
import com.ralnoro.iom.SAS.IBinaryStream;
import com.ralnoro.iom.SAS.IFileInfo_1_1;
import com.ralnoro.iom.SAS.IFileInfo_1_1Helper;
import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IFileServicePackage.ListFilesMode;
import com.ralnoro.iom.SAS.IFileServicePackage.TypeCategorySeqHolder;
import com.ralnoro.iom.SAS.IFileService_1_4;
import com.ralnoro.iom.SAS.IFileref;
import com.ralnoro.iom.SAS.StreamOpenMode;
import com.ralnoro.iom.SASIOMDefs.DateTimeSeqHolder;
import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.OctetSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;
import org.omg.CORBA.StringHolder;
import org.springframework.web.bind.annotation.PathVariable;

/**
 * Integrated implementation of PreferencesProvider.
 *
 */
public class PreferencesProviderIntegrated implements PreferencesProvider {

    /**
     * Logger for the runtime class; among the outer handlers, only setPreferences uses it, and
     * resetPreferences uses it for per-file delete failures.
     */
    Logger logger = Logger.getLogger(this.getClass());

    private ContentWorkspaceProvider contentProvider;
    private SasWorkspaceService sasWorkspaceService;

    public final static String MEDIATYPE_JSON = "application/json";

    /**
     * Returns true if the key names a file directly inside the preferences folder.
     */
    private static boolean isPreferenceFileName(String key) {
        // Accepts only a bare name, so the joined path stays directly inside the folder:
        // "layout.key" passes, while "../x", "a\\b", "." and ".." fail. A null key also fails.
        return key != null
                && key.indexOf('/') < 0
                && key.indexOf('\\') < 0
                && !key.equals(".")
                && !key.equals("..");
    }

        /**
         * Sets preferences of the current session.
         *
         * @param uuid The session identifier.
         * @param nativeRequest HttpServletRequest object
         * @param response HttpServletResponse object
         * @throws Exception
         */
        @Override
        public void setPreferences(@PathVariable("session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {

                // Only this handler logs the outer failure before answering 404; the other
                // handlers only set the header and status.
                try {
                    // A null uuid throws on trim(); the catch below handles it like an unknown
                    // session.
                    RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
                    if( session == null ){
                            throw new Exception("Invalid session.");
                    }
                    // Validation runs before any preference work, so a rejected request never
                    // reaches the session's setPreferences.
                    session.validateSomething(nativeRequest);
                    session.setPreferences(uuid, nativeRequest,   response);

                } catch (Exception e) {
                    // Errors are logged and reported as 404 with the encoded exception in a
                    // header.
                    logger.error("Unable to set preference.",e);
                    response.setHeader("Exception", SASUtils.encodeException(e));
                    response.setStatus(404);
                }
        }

        /**
         * Gets the preferences of the current session.
         *
         * @param uuid The session identifier.
         * @param nativeRequest HttpServletRequest object
         * @param response HttpServletResponse object
         * @throws Exception
         */
        @Override
        public void getPreferences(@PathVariable("session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
                // Returns the raw contents of one or more preference files, joined by commas, as a
                // single response body.
                try {
                    RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
                    if( session == null ){
                            throw new Exception("Invalid session.");
                    }
                    session.validateSomething(nativeRequest);
                    String key = nativeRequest.getParameter("key");
                    if (key == null) {
                        throw new Exception("Preference key is null.");
                    }
                    response.setHeader("Cache-control", "no-cache");
                    response.setHeader("Cache-control", "no-store");
                    response.setHeader("Pragma", "no-cache");
                    response.setHeader("Expires", "0");
                    // The key "a.key,b.key" yields two files and a body of the bytes of a.key,
                    // then ",", then the bytes of b.key.
                    String[] keys = key.split(",");
                    String path;
                    String directory = session.getStudioDataDirectory() + "/preferences/";
                    // All file bytes are buffered before anything is written, so a read failure on
                    // a later key can still reply with just "{}".
                    java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
                    for (int i = 0; i < keys.length; i++) {
                        // One bad name in the list rejects the whole request through the outer
                        // catch, before any later key's file is opened.
                        if (!isPreferenceFileName(keys[i])) {
                            throw new Exception("Invalid preference key.");
                        }
                        path = directory + keys[i];
                        // A fresh FileService is obtained from the session connection for every
                        // key.
                        IFileService fileService = session.connect().FileService();
                        StringHolder assName = new StringHolder();
                        IBinaryStream sasStream = null;
                        OctetSeqHolder data = null;
                        IFileref fileref = null;
                        try {
                            // Binds the preference file path to a DISK fileref; the stream and the
                            // deassign below both go through this fileref.
                            fileref = fileService.AssignFileref("", "DISK", path, "", assName);
                            fileService.UseFileref(fileref.FilerefName());
                            sasStream = fileref.OpenBinaryStream(StreamOpenMode.StreamOpenModeForReading);
                            data = new OctetSeqHolder();
                            // Reads in 4096-byte chunks, appending each one, until a read returns
                            // a null or empty chunk.
                            sasStream.Read(4096, data);
                            response.setContentType("text/plain;charset=utf-8");
                            while ((data.value != null) && (data.value.length != 0)) {
                                bos.write(data.value);
                                sasStream.Read(4096, data);
                            }
                            // A comma goes only between files, never after the last one.
                            if (i < keys.length - 1 ) {
                                bos.write(",".getBytes());
                            }
                        } catch (Exception e) {
                            // A preferences file could not be read: respond with an empty object
                            String empty = "{}";
                            response.setContentType("text/plain");
                            response.getOutputStream().write(empty.getBytes("UTF-8"));
                            // Returning here drops any bytes already buffered for earlier keys and
                            // skips the remaining keys; the finally block still runs.
                            return;
                        } finally {
                            // Cleanup runs for every key on success, failure and the early return,
                            // so no stream or fileref stays open.
                            if (sasStream != null) {
                                sasStream.Close();
                            }
                            if (fileref != null) {
                                fileService.DeassignFileref(fileref.FilerefName());
                            }
                        }
                    }
                    // An empty buffer means every file was empty, and the reply is then the same
                    // "{}" as on a read failure.
                    if (bos.size() > 0) {
                        response.getOutputStream().write(bos.toByteArray());
                    } else {
                        String empty = "{}";
                        response.setContentType("text/plain");
                        response.getOutputStream().write(empty.getBytes("UTF-8"));
                    }
                } catch (Exception e) {
                    // Errors from session lookup, validation or a bad key end here as a 404.
                    response.setHeader("Exception", SASUtils.encodeException(e));
                    response.setStatus(404);
                }
        }

        /**
         * Gets the preferences for the keys listed in the request body.
         *
         * @param uuid The session identifier.
         * @param nativeRequest HttpServletRequest object
         * @param response HttpServletResponse object
         * @throws Exception
         */
        @Override
        public Map<String, Map> getPreferencesBatch(@PathVariable("session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {

                // Filled one key at a time and returned even after an error, so a failure partway
                // through yields a partial map.
                Map<String, Map> prefs = new HashMap<String, Map>();
                try {
                    RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
                    if( session == null ){
                            throw new Exception("Invalid session.");
                    }

                    session.validateSomething(nativeRequest);
                    ObjectMapper mapper = new ObjectMapper();

                    Map<String, Object> keys = null;
                    // Expects a JSON object body such as {"keys":["layout","theme"]}. If "keys" is
                    // missing, keyList is null and the iterator call throws into the outer catch.
                    keys = (Map<String, Object>)mapper.readValue(nativeRequest.getInputStream(), Map.class);
                    List keyList = (List)keys.get("keys");

                    String path;
                    String directory = session.getStudioDataDirectory() + "/preferences/";
                    Iterator keyIter = keyList.iterator();
                    while (keyIter.hasNext()) {
	                    // A non-string element makes this cast fail, which ends the loop with the
	                    // entries collected so far.
	                    String key = (String)keyIter.next();
                        // Unlike getPreferences, invalid names are skipped silently instead of
                        // failing the batch.
                        if (!isPreferenceFileName(key)) {
                            continue;
                        }
                        // The key "layout" reads "<dir>/preferences/layout.key", and its result is
                        // stored under "layout" without the suffix.
                        path = directory + key + ".key";

                        IFileService fileService = session.connect().FileService();
                        StringHolder assName = new StringHolder();
                        IBinaryStream sasStream = null;
                        OctetSeqHolder data = null;
                        IFileref fileref = null;
                        try {
                            fileref = fileService.AssignFileref("", "DISK", path, "", assName);
                            fileService.UseFileref(fileref.FilerefName());
                            sasStream = fileref.OpenBinaryStream(com.ralnoro.iom.SAS.StreamOpenMode.StreamOpenModeForReading);
                            data = new OctetSeqHolder();

                            // The fileref is narrowed to obtain its size so that the whole file
                            // can be read in a single Read call; the long size is cast to int.
                            IFileInfo_1_1 fileInfo = IFileInfo_1_1Helper.narrow(fileref);
                            int fileSize = (int)(fileInfo.Filesize());
                            sasStream.Read(fileSize, data);

                            // Each file must hold one JSON object; a parse error lands in the
                            // inner catch, so that key is left out of the map.
                            Map prefData = mapper.readValue(data.value, 0, data.value.length, Map.class);
                            prefs.put(key, prefData);

                        } catch (Exception e) {
                        	// Missing or unreadable preferences files are skipped.
                        }
                        finally {
                            if (sasStream != null) {
                                sasStream.Close();
                            }
                            if (fileref != null) {
                                fileService.DeassignFileref(fileref.FilerefName());
                            }
                        }
                    }
                } catch (Exception e) {
                    response.setHeader("Exception", SASUtils.encodeException(e));
                    response.setStatus(404);
                }
                return prefs;
        }

        /**
         * Deletes the preference.
         *
         * @param uuid The session identifier.
         * @param nativeRequest HttpServletRequest object
         * @param response HttpServletResponse object
         * @throws Exception
         */
        @Override
        public void deletePreference(@PathVariable("session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
                // Deletes the file named exactly by the key, with no ".key" suffix added.
                try {
                    RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
                    if( session == null ){
                            throw new Exception("Invalid session.");
                    }
                    session.validateSomething(nativeRequest);
                    String key = nativeRequest.getParameter("key");
                    if (key == null) {
                        throw new Exception("Preference key is null.");
                    }
                    // The key is checked here, before the path is built, so a name with separators
                    // never reaches DeleteFile.
                    if (!isPreferenceFileName(key)) {
                        throw new Exception("Invalid preference key.");
                    }
                    String path = session.getStudioDataDirectory() + "/preferences/"+key;
                    IFileService fileService = session.connect().FileService();
                    // Delete errors are swallowed, so a missing file still produces a normal
                    // response.
                    try {
                        fileService.DeleteFile(path);
                    }  catch (Exception ignore) {

                    }

                } catch (Exception e) {
                    response.setHeader("Exception", SASUtils.encodeException(e));
                    response.setStatus(404);
                }
        }

         /**
          * Deletes the preferences file matching the key, or all preferences files for "resetALL.key".
          */
         @Override
         public void resetPreferences(@PathVariable("session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
            // Deletes either the one file in the preferences folder whose name equals the key, or
            // every listed file when the key is "resetALL.key".
            try {
                RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
                if( session == null ){
                    throw new Exception("Invalid session.");
                }

                session.validateSomething(nativeRequest);
                // No null or name check is made here; deletions only ever target names returned by
                // the folder listing. A null key throws at the first comparison.
                String key = nativeRequest.getParameter("key");
                String path = session.getStudioDataDirectory() + "/preferences";

                // This handler uses the proxy's IFileService_1_4, which provides DoesFileExist and
                // ListFiles.
                IFileService_1_4 fileService = session.connectProxy().getIFileService();
                ListFilesMode childrenfileMode = ListFilesMode.ListFilesModePath;
                // The holders are out parameters filled by ListFiles; only the names are read
                // afterwards.
                boolean[] childrenFieldInclusionMask = {};
                StringHolder childrenListedPath = new StringHolder();
                StringSeqHolder childrenNames = new StringSeqHolder();
                StringSeqHolder childrenTypeNames = new StringSeqHolder();
                TypeCategorySeqHolder childrenTypeCategories = new TypeCategorySeqHolder();
                LongSeqHolder childrenSizes = new LongSeqHolder();
                DateTimeSeqHolder childrenModtimes = new DateTimeSeqHolder();
                StringSeqHolder childrenEngines = new StringSeqHolder();

                // A missing folder means nothing needs resetting, and the request completes
                // without an error.
                if (fileService.DoesFileExist(path)){
                    fileService.ListFiles(path, childrenfileMode, childrenFieldInclusionMask, childrenListedPath, childrenNames, childrenTypeNames, childrenTypeCategories, childrenSizes, childrenModtimes, childrenEngines);
                    for (int i = 0; i < childrenNames.value.length; i++){
                        String childFile = path + "/" + childrenNames.value[i];
                        try{
                            // The key "layout.key" deletes only "<dir>/preferences/layout.key";
                            // "resetALL.key" matches every child.
                            if (key.equals(childrenNames.value[i]) || key.equals("resetALL.key")){
                                fileService.DeleteFile(childFile);
                            }
                        }catch (Exception ie){
                            // A failed delete is logged and the loop moves on to the next file.
                            logger.error("Unable to reset preferences file.", ie);
                        }
                    }
                }
            } catch (Exception e) {
                // Failures in the session lookup, validation, existence check or listing end here
                // as a 404.
                response.setHeader("Exception", SASUtils.encodeException(e));
                response.setStatus(404);
            }
        }
}
