/*
 * Handles a logon request. It reads the password, key and reset parameters, unwraps the password
 * through whichever encoding its prefix selects, and then either reuses a stored session or hands
 * the logon to a provider. Requests that carry a server or host parameter go to an
 * AuthenticationProviderInternal built around the Spring sasWorkspaceService bean. All other
 * logons, and every logoff, go to the injected authProvider, so setAuthProvider must run before
 * those calls.
 */
package com.ralnoro.ep.sascoder.service.auth;

import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.Result;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.webdms.service.sas.SasWorkspaceService;
import com.ralnoro.util.SasPasswordEncodingException;
import com.ralnoro.util.SasPasswordString;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.ContextLoader;

/**
 * determines which <code>AuthenticationProvider</code> should be used during
 * the logon attempt, and attempts to logon.
 */
public class AuthenticationClient {

    /*
    the AuthenticationProvider currently in use
     */
    AuthenticationProvider authProvider;
    /**
     * Keyed by the runtime class, so a subclass logs under its own name.
     */
    private Logger _logger = Logger.getLogger(getClass());

    /**
     * do the logon, utilizing the AuthenticationProvider currently configured.
     *
     * @param nativeRequest    http request that is being used to logon
     * @param response the http response of the logon request
     * @return the logon status
     */
    public Result doLogon(HttpServletRequest nativeRequest, HttpServletResponse response) throws SasPasswordEncodingException {

        Result logonResult = null;
        String rawPassword = nativeRequest.getParameter("password");
        String key = nativeRequest.getParameter("key");
        String reset = nativeRequest.getParameter("reset");

        // The key-based decode runs before the prefix checks below, so those checks see its
        // output. Without both parameters, the password is used as sent.
        if (key != null && rawPassword != null)
            rawPassword = SASUtils.mutateDecode(rawPassword, key);
        String password = rawPassword;

        // Becomes false only when a stored session is reused, which skips both providers below.
        boolean doLogon = true;
        if (password == null) // just for decode case
            password = "";
        if (rawPassword == null)
            rawPassword = "";

        if (password.startsWith("{we}")) {
            password = SASUtils.weDecode(password);
            // Without reset, a {we} password means reusing the session named by the "session"
            // parameter. With reset present, the decoded password falls through to a fresh
            // provider logon.
            if (reset == null) {
                try {

                    String uuid = nativeRequest.getParameter("session");
                    if (uuid == null)
                        throw new Exception("Original session is invalid.");

                    RestSession session = SessionManager.getSessionManager().getSession(uuid);
                    // only the session's own user, with the session's own password, may reuse it
                    if (session == null || !session.findPassword().equals(password)
                            || !session.getOwner().equals(nativeRequest.getParameter("user")))
                        throw new Exception("Original session is invalid.");
                    logonResult = new Result(0, "Logon successful", null);
                    logonResult.setUser(nativeRequest.getParameter("user"));
                    logonResult.setPassword(password);
                    logonResult.setHost(session.getWorkSpaceServerHost());
                    logonResult.setPort(Integer.toString(session.getWorkSpaceServerPort()));
                    logonResult.setRestSession(session);

                    doLogon = false;

                } catch (Exception e) {
                    // Every failure gives the same -1 result, so callers cannot tell the causes
                    // apart: a missing uuid, an unknown session, a mismatched password or owner,
                    // or an exception from the lookups.
                    return new Result(-1, "Original session is invalid.");
                }
            }
        } else if (password.startsWith("{sas001}")) {
            password = SasPasswordString.decode(password);
        } else if (rawPassword.startsWith("{")) {
            try {
                // An encoding failure here becomes a -1 result instead of propagating to the
                // caller.
                password = decodePassword(rawPassword);
            } catch (SasPasswordEncodingException e1) {
                return new Result(-1, "unable to use password");
            }
        }

        if (doLogon) {
            String server = nativeRequest.getParameter("server");
            String host = nativeRequest.getParameter("host");

            // Only when neither parameter is sent does the configured authProvider handle the
            // logon.
            if (server == null && host == null) {
                logonResult = authProvider.logon(nativeRequest, password, response);
            } else {
                AuthenticationProviderInternal ap = new AuthenticationProviderInternal();
                // This needs a web application context loaded by Spring's ContextLoader to be
                // current for this thread.
                ApplicationContext ctx = ContextLoader.getCurrentWebApplicationContext();
                SasWorkspaceService sws = (SasWorkspaceService) ctx.getBean("sasWorkspaceService");
                // The shared bean's mode is saved before the internal logon and written back
                // afterwards, so any change the logon makes to it does not outlast this call.
                String sasMode = sws.getSasMode();
                ap.setSasWorkspaceService(sws);

                logonResult = ap.logon(nativeRequest, password, response);
                sws.setSasMode(sasMode);
            }
        }

        return logonResult;
    }

    /**
     * decode the password if it carries a known encoding prefix; otherwise
     * return it unchanged.
     *
     * @param encodedPassword the encoded clients password
     * @return the decoded password
     * @throws SasPasswordEncodingException problem occurred during the
     *                                      decoding of the password
     */
    public String decodePassword(String encodedPassword)
            throws SasPasswordEncodingException {

        String decodedPassword = encodedPassword;

        // For example, "{we}abc" loses its four-character prefix, becomes "{sas002}abc", and that
        // string is then decoded.
        if (encodedPassword.startsWith("{we}")) {
            String tmpPassword = encodedPassword.substring(4);
            tmpPassword = "{sas002}" + tmpPassword;
            decodedPassword = SasPasswordString.decode(tmpPassword);
        }

        // The two prefixes differ, so at most one branch applies. Any other value is returned
        // unchanged.
        if (encodedPassword.startsWith("{sas001}")) {
            decodedPassword = SasPasswordString.decode(encodedPassword);
        }

        return decodedPassword;
    }

    public AuthenticationProvider getAuthProvider() {
        return authProvider;
    }

    /**
     * Must be set before doLogon runs without host or server, and before doLogoff, because both
     * dereference this field.
     */
    public void setAuthProvider(AuthenticationProvider authProvider) {
        this.authProvider = authProvider;
    }

    public void doLogoff(String uuid, HttpServletRequest nativeRequest) throws Exception {
        // The uuid and request are passed to the provider unchanged, and its exceptions reach the
        // caller.
        authProvider.logout(uuid, nativeRequest);
    }

}
