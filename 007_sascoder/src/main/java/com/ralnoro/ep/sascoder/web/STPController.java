/*
 * Handles two stored-process tasks. The list endpoint runs a SAS program from the web app's
 * resources on the session's workspace. It then uses SASUtils.createData and the workspace
 * FileService to produce a file in the server's temp directory, named after the session id, and
 * streams that file back as an attachment with size headers. The convert endpoint rebuilds a
 * metadata id from the path, has StoredProcessToCTMConverter build a CTM for the current user and
 * locale, and returns its path, rendered payload and unsupported flag as a map. On failure it
 * returns a 404 with the exception encoded in a header. Control-character checks guard the code
 * path, the session id and the download header.
 */
package com.ralnoro.ep.sascoder.web;

import com.ralnoro.ep.sascoder.ctm.CTM;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.stp.StoredProcessToCTMConverter;
import com.ralnoro.ep.sascoder.utilities.FileUtilities;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.utilities.StringUtil;
import com.ralnoro.ep.sascoder.utilities.Util;
import com.ralnoro.iom.SAS.ILanguageService;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.services.user.UserContextInterface;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Lists stored processes and converts a stored process to its CTM form.
 *
 */

@Controller
public class STPController implements ApplicationContextAware {

    ApplicationContext appContext;
    Logger logger = LogManager.getLogger(this.getClass());
    public static final String MEDIATYPE_JSON = "application/json";
    /**
     * Same rule as in the other controllers: any character in the Unicode "Other" category fails
     * the whole match, and an empty string passes.
     */
    private static final Pattern noCtrlCharsPattern = Pattern.compile("^(\\PC)*$");
    
    public void setApplicationContext(ApplicationContext arg0) throws BeansException {}


    private static final String STP_LIST = "/sasexc/stpconvert/{session}";

    /**
     * Spring splits the last segment at the dot, so ".../abc.def" gives id "abc" and end "def".
     * convertSTP joins them back with a dot to rebuild the full metadata id.
     */
    private static final String STP_SERVICE = "/sasexec/stpconvert/{session}/{id}.{end}";


    @RequestMapping(value = STP_LIST, method = RequestMethod.GET)
    public @ResponseBody void getSTPList(@PathVariable("session") String uuid, HttpServletRequest nativeRequest,
                                         HttpServletResponse response) throws Exception {

        String codeFile = nativeRequest.getSession().getServletContext().getRealPath("./resources/sas/getStoredProcs.sas.txt");
        
        // Reject control characters
        Matcher m = noCtrlCharsPattern.matcher(codeFile);
        if (!m.matches()) {
        	throw new IllegalArgumentException("Invalid code path");
        }
        
        // The whole program is read as UTF-8 text before the session id is checked or looked up.
        String code = FileUtilities.getStreamString(new FileInputStream(codeFile), "UTF-8");

        m = noCtrlCharsPattern.matcher(uuid);
        if (!m.matches()) {
        	throw new IllegalArgumentException("Invalid session id");
        }

        RestSession session = SessionManager.getSessionManager().getSession(uuid);
        IWorkspace ws = session.connect();
        ILanguageService langService = ws.LanguageService();
        // connect() supplies the workspace, and the program runs through its language service.
        langService.Submit(code);

        // Both flush calls throw away the log text they return.
        langService.FlushLog(32767);
        langService.FlushLog(32767);

        // The temp file exists only to find the JVM's temp directory. It is deleted at once.
        File temp = File.createTempFile("dummy", ".sas");
        File parent = temp.getParentFile();
        temp.delete();

        // For uuid "s1" this gives "<temp dir>/s1.meta". The canonical-parent check rejects any
        // uuid whose resolved file would land outside the temp directory itself, such as one that
        // contains "../" or a subdirectory.
        String metapath = parent.getAbsolutePath() + File.separator + uuid + ".meta";
        File metaParent = new File(metapath).getCanonicalFile().getParentFile();
        if (metaParent == null || !metaParent.equals(parent.getCanonicalFile())) {
        	throw new IllegalArgumentException("Invalid session id");
        }
        // The same path is passed as both of the last two arguments.
        SASUtils.createData(ws.FileService(), metapath, metapath);


        File metaFile = new File(metapath);
        
        // DataFileSize is always sent. NoOutputGenerated is added only when the file is under 1024
        // bytes, so a 300-byte file sends both headers with the value 300.
        response.setHeader("DataFileSize", metaFile.length() + "");
        if (metaFile.length() < 1024) {
            response.setHeader("NoOutputGenerated", metaFile.length() + "");
        }

        String headerString = "attachment; filename=" + StringUtil.getSafeDownloadFile(metapath, "Data");
        // Reject control characters in the header value
        m = noCtrlCharsPattern.matcher(headerString);
        if (!m.matches()) {
        	throw new Exception("Invalid file name");
        }
        response.setHeader("Content-Disposition", headerString);

        FileUtilities.copyStream(new FileInputStream(metaFile), response.getOutputStream());
    }


    /**
     * Converts a stored process to CTM and returns its path, payload and
     * whether it has unsupported elements.
     *
     * @param uuid
     * @param id
     * @param end
     * @param nativeRequest
     * @param response
     * @return
     * @throws Exception
     */

    @SuppressWarnings({ "rawtypes", "unchecked" }) @RequestMapping(value = STP_SERVICE, method = RequestMethod.GET) public @ResponseBody
    Map convertSTP(
            @PathVariable("session") String uuid,
            @PathVariable("id") String id, @PathVariable("end") String end,
            HttpServletRequest nativeRequest,
            HttpServletResponse response) throws Exception {

        Map ctmInfo = new HashMap();

        try {
            String metaId = id + "." + end;

            // The user and locale come from Util's current session. The uuid path variable is
            // never read in this method.
            RemoteSession rs = Util.getCurrentSession();
            UserContextInterface user = rs.DirectoryService.getUserContext();
            Locale locale = rs.DirectoryService.getLocale();

            CTM ctm = null;
            // If the converter returns null, the next line throws a NullPointerException, and the
            // catch below turns it into a 404.
            ctm = StoredProcessToCTMConverter.getCTMbyMetadataID(user, metaId, locale);

            ctmInfo.put("stpPath", ctm.getPath());
            ctmInfo.put("ctmPayload", ctm.renderCTM());
            // The flag is sent as the string "true" or "false", not as a JSON boolean.
            ctmInfo.put("hasUnsupportedElements", Boolean.toString(ctm.hasUnsupportedElements()));

        } catch (Exception e) {

            // Set the exception as a header and return a 404, as text

            response.setContentType("text/plain;charset=utf-8");
            // On any failure the body is null. The client gets a text/plain content type, a 404
            // status and the encoded exception in the "Exception" header.
            response.setHeader("Exception", SASUtils.encodeException(e));
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return null;
        }

        return ctmInfo;
    }
}
