/*
 * Builds and connects the directory provider used at login for one configured host and port. When
 * a current web application context holds a passwordRecoveryUtil bean, the user name and password
 * are recovered from the Spring security context and replace the submitted password. The host and
 * port come from the setters below, so they need to be set before createDirectoryProvider runs, or
 * null is passed through.
 */
package com.ralnoro.ep.sascoder.service.auth;

import com.ralnoro.ep.sascoder.directory.providers.IDirectoryProvider;
import com.ralnoro.ep.sascoder.directory.providers.SingleDirectoryProvider;
import com.ralnoro.ep.sascoder.rest.representations.LoginRequest;
import com.ralnoro.ep.sascoder.utilities.SecureString;
import com.ralnoro.services.connection.PasswordCredential;
import com.ralnoro.svcs.authentication.helper.PasswordRecoveryUtil;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.context.ContextLoader;

/**
 * Specialist auth class for WIP connectivity
 */
public class AuthenticationProviderWIPLite extends AuthenticationProviderCommon
{
    private static final Logger _logger = Logger.getLogger(AuthenticationProviderWIPLite.class);

    /**
     * Host handed unchanged to SingleDirectoryProvider; it stays null unless setDefaultHost is
     * called, and defaultPort below follows the same rule.
     */
    private String defaultHost = null;

    private String defaultPort = null;

    @Override
    protected IDirectoryProvider createDirectoryProvider(HttpServletRequest nativeRequest, LoginRequest loginRequest, SecureString securePassword) throws Exception {
        _logger.debug("Creating directory provider.");
        // Unsealed up front so the submitted password is still used when no credentials can be
        // recovered; a null SecureString gives a null password.
        String password = (securePassword == null) ? null : securePassword.unsealAsString();

        // Recover credentials
        String username = "";
        // Without a current web application context the user name stays empty and the submitted
        // password is kept.
        ApplicationContext ctx = ContextLoader.getCurrentWebApplicationContext();
        if (null != ctx) {
            PasswordRecoveryUtil pwUtil = (PasswordRecoveryUtil) ctx.getBean("passwordRecoveryUtil");
            if (null != pwUtil) {
                SecurityContext securityContext = SecurityContextHolder.getContext();
                PasswordCredential passwordCredential = pwUtil.recoverUserNameAndPassword(securityContext);
                // Recovered values overwrite both the user name and the password, so the submitted
                // password is discarded whenever recovery runs.
                username = passwordCredential.getUserName();
                password = passwordCredential.getPassword();

                _logger.debug("Credentials recovered successfully.");
            }
        }

        // The password is wrapped in a new SecureString, or stays null; the locale is derived from
        // both the native and the login request, and the mode from the workspace service.
        IDirectoryProvider dp = new SingleDirectoryProvider(defaultHost, defaultPort, username, password == null ? null : SecureString.createFromString(password), getLocale(nativeRequest, loginRequest), getSasWorkspaceService().getSasMode());
        // Connects before returning, so callers get a provider that is already connected, and a
        // connection failure propagates as the declared Exception.
        dp.connect();
        _logger.debug("Directory provider connected successfully.");

        return dp;
    }

    public String getDefaultHost() {
        return defaultHost;
    }

    public void setDefaultHost(String defaultHost) {
        this.defaultHost = defaultHost;
    }

    public String getDefaultPort() {
        return defaultPort;
    }

    public void setDefaultPort(String defaultPort) {
        this.defaultPort = defaultPort;
    }

}
