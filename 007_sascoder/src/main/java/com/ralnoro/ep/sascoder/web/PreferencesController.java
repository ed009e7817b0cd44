/*
 * Exposes per-session preference endpoints. Five of them hand the raw request and response
 * straight to PreferencesProvider, which reads the input and writes the output itself. The sixth
 * turns a JSON body into two SAS OPTION statements and runs them on the session's workspace. For
 * that path it first checks the session id, then reserves a workspace from the RestSession,
 * validates both values, builds and submits the code, and releases the reservation in a finally
 * block. Every reserve must therefore be followed by a release.
 */
package com.ralnoro.ep.sascoder.web;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnoro.ep.sascoder.directory.workspace.iom.IOMWorkspace;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.Submission;
import com.ralnoro.ep.sascoder.service.preferences.PreferencesProvider;
import com.ralnoro.ep.sascoder.session.SessionManager;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class PreferencesController implements ApplicationContextAware {

    /**
     * Matches a string of any length, empty included, that has no character in the Unicode "Other"
     * category (\PC), which covers control, format, private-use and unassigned characters.
     * "abc-123" passes and "abc\n" fails.
     */
    private static final Pattern noCtrlCharsPattern = Pattern.compile("^(\\PC)*$");

    // Option values are plain words; anything else could inject extra SAS statements
    private static final Pattern optionValuePattern = Pattern.compile("^\\w+$");
    
    @Autowired
    PreferencesProvider preferencesProvider;

    ApplicationContext appContext;

    Logger logger = LogManager.getLogger(this.getClass());

    public static final String MEDIATYPE_JSON = "application/json";

    private static final String SET_PREFERENCES = "/sasexec/{session}/preferences/set";
    private static final String GET_PREFERENCES = "/sasexec/{session}/preferences/get";
    private static final String DELETE_PREFERENCE = "/sasexec/{session}/preferences/delete";
    private static final String RESET_PREFERENCES = "/sasexec/{session}/preferences/reset";
    private static final String GET_PREFERENCES_BATCH = "/sasexec/{session}/preferences/getbatch";
    private static final String UPDATE_VALIDNAMES = "/sasexec/{session}/preferences/updateValidNames";

    /**
     * Like the other delegating endpoints, this one is void, so the provider alone decides the
     * status and body.
     */
    @RequestMapping(value = SET_PREFERENCES, method = RequestMethod.POST) public @ResponseBody
    void setPreferences(@PathVariable("session") String uuid, HttpServletRequest nativeRequest,
                        HttpServletResponse response) throws Exception {

        preferencesProvider.setPreferences(uuid, nativeRequest, response);
    }

    /**
     * Read preferences for a specific user.
     *
     * @param uuid
     * @param nativeRequest
     * @param response
     * @throws Exception
     */

    @RequestMapping(value = GET_PREFERENCES, method = RequestMethod.GET) public @ResponseBody
    void getPreferences(@PathVariable("session") String uuid, HttpServletRequest nativeRequest,
            HttpServletResponse response) throws Exception {
        preferencesProvider.getPreferences(uuid, nativeRequest, response);
    }

    @RequestMapping(value = DELETE_PREFERENCE, method = RequestMethod.DELETE) public @ResponseBody
    void deletePreference(@PathVariable("session") String uuid, HttpServletRequest nativeRequest,
                          HttpServletResponse response) throws Exception {
        preferencesProvider.deletePreference(uuid, nativeRequest, response);
    }

    @RequestMapping(value = RESET_PREFERENCES, method = RequestMethod.DELETE) public @ResponseBody
    void resetPreferences(@PathVariable("session") String uuid, HttpServletRequest nativeRequest,
                          HttpServletResponse response) throws Exception {
        preferencesProvider.resetPreferences(uuid, nativeRequest, response);
    }

    /**
     * This is the only delegating endpoint that returns a value. Spring serializes the map the
     * provider builds into the response body.
     */
    @RequestMapping(value = GET_PREFERENCES_BATCH, method = RequestMethod.POST) public @ResponseBody
        Map<String, Map> getPreferencesBatch(@PathVariable("session") String uuid, HttpServletRequest nativeRequest,
                                             HttpServletResponse response) throws Exception {
            return preferencesProvider.getPreferencesBatch(uuid, nativeRequest, response);
    }

    /**
     * Update system options for validmemname and validvarname. The values should be sent in the POST body as a json string.
     * @param requestBody
     * @param uuid
     * @param nativeRequest
     * @param response
     * @throws Exception
     */

    @RequestMapping(value = UPDATE_VALIDNAMES, method = RequestMethod.POST,  consumes = MEDIATYPE_JSON)
    public @ResponseBody
    void updateValidNames(@PathVariable("session") String uuid,
                          @RequestBody String requestBody,
                          HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {

        // The raw path value is checked here. The session lookup below uses the trimmed form,
        // while the Submission later receives the value as sent.
        Matcher m = noCtrlCharsPattern.matcher(uuid);
        if (!m.matches()) {
            throw new IllegalArgumentException("Invalid session id");
        }

        RestSession restSession = SessionManager.getSessionManager().getSession(uuid.trim());
        // The reservation is made before the try block, so the finally block always has a
        // workspace to release. If the reservation itself throws, there is nothing to release.
        IOMWorkspace sasWs = restSession.submissionConnectReserved();

        try {

            ObjectMapper mapper = new ObjectMapper();

            @SuppressWarnings("unchecked")
            Map<String, Object> payload = mapper.readValue(requestBody, Map.class);

            // A missing "vvn" or "vmn" key throws a NullPointerException here; the catch below
            // logs it and passes it on to the caller.
            String vvn = payload.get("vvn").toString();
            // Because the value went through toString, a JSON number such as 7 becomes "7" and
            // passes. A value with a space or a semicolon, such as "V7; X", fails because \w
            // allows only letters, digits and underscore.
            m = optionValuePattern.matcher(vvn);
            if (!m.matches()){
                throw new IllegalArgumentException("Invalid validvarname value");
            }

            String vmn = payload.get("vmn").toString();
            m = optionValuePattern.matcher(vmn);
            if (!m.matches()){
                throw new IllegalArgumentException("Invalid validmemname value");
            }

            // For {"vvn":"V7","vmn":"EXTEND"} the builder produces "OPTION
            // VALIDVARNAME=V7;\nOPTION VALIDMEMNAME=EXTEND;\n".
            StringBuilder codeBuilder = new StringBuilder();

            codeBuilder.append("OPTION VALIDVARNAME=");
            codeBuilder.append(vvn);
            codeBuilder.append(";\n");
            codeBuilder.append("OPTION VALIDMEMNAME=");
            codeBuilder.append(vmn);
            codeBuilder.append(";\n");

            Submission submission = new Submission(null, uuid, codeBuilder.toString(), "");
            // The same code string goes into the Submission object and is also passed as the
            // submit argument.
            sasWs.submit(submission, codeBuilder.toString(), false);

        } catch (Exception e) {
            // Parse, validation and submit failures are all logged here and passed on to the
            // caller.
            logger.warn(e);
            throw e;
        } finally {
        	// Runs on success and on every thrown path, handing the reserved workspace back to the
        	// session.
        	restSession.submissionDisconnectReserved(sasWs);
        }

    }



    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.appContext = applicationContext;
    }
}
