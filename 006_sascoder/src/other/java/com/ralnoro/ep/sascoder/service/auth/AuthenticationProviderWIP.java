/*
 * Supplies the WIP-specific steps of the login flow inherited from AuthenticationProviderCommon.
 * It creates and connects a WIPDirectoryProvider named after the servlet context's
 * application-name parameter and can switch that provider's default server. It then connects the
 * session's workspace using the request's user name and the password passed in. Workspace
 * connection failures are not thrown: they are recorded on the session as an error code and
 * message, and reported through a false return.
 */
package com.ralnoro.ep.sascoder.service.auth;

import com.ralnoro.ep.sascoder.directory.MissingCredentialsException;
import com.ralnoro.ep.sascoder.directory.providers.IDirectoryProvider;
import com.ralnoro.ep.sascoder.directory.providers.WIPDirectoryProvider;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.services.connection.platform.MissingIdentityException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Specialist auth class for WIP connectivity
 */
public class AuthenticationProviderWIP extends AuthenticationProviderCommon
{
    private static final Logger _logger = Logger.getLogger(AuthenticationProviderWIP.class);

    @Override
    protected IDirectoryProvider createDirectoryProvider(HttpServletRequest nativeRequest, String password) throws Exception {
        _logger.debug("Creating directory provider.");
        // Read from the application-name context init parameter; if that parameter is not
        // configured, null is passed to the provider.
        String softwareComponentName = nativeRequest.getServletContext().getInitParameter("application-name");
        WIPDirectoryProvider dp = new WIPDirectoryProvider(getLocale(nativeRequest), softwareComponentName);
        dp.connect();
        _logger.debug("Directory provider connected successfully.");

        // A selectedServerName request parameter overrides the provider's default server. It is
        // applied only after connect, and when the parameter is absent the provider's own default
        // stays.
        String newServerName = nativeRequest.getParameter("selectedServerName");
        if (null != newServerName) {
            _logger.debug("Changing default server to: " + newServerName);
            dp.setDefaultServerName(newServerName);
            _logger.debug("Changing default server successful.");
        }

        return dp;
    }

    @Override
    protected boolean makeInitialWorkspaceConnection(HttpServletRequest nativeRequest, HttpServletResponse response, RestSession session, String password) throws Exception {
        _logger.debug("Connecting to workspace.");

        // Stays false unless session.connect returns normally, so every caught failure yields
        // false.
        boolean success = false;
        try {
            // The user name comes from the user request parameter, while the password is the one
            // handed in by the caller.
            String userName = nativeRequest.getParameter("user");
            session.connect(userName, password);
            success = true;
            _logger.debug("Connecting to workspace successful.");
        }
        catch (MissingCredentialsException ex) {
            // Error code -2 marks missing credentials or a missing identity, both logged at debug
            // level. Code -1 marks any other failure and is logged at error level. The exception's
            // localized message is stored alongside either code.
            session.setWorkspaceConnectionError(-2);
            session.setWorkspaceConnectionErrorMessage(ex.getLocalizedMessage());
            _logger.debug("Unable to connect to workspace due to missing credentials.", ex);
        }
        catch (MissingIdentityException ex) {
            session.setWorkspaceConnectionError(-2);
            session.setWorkspaceConnectionErrorMessage(ex.getLocalizedMessage());
            _logger.debug("Unable to connect to workspace due to missing identity.", ex);
        }
        catch (Exception ex) {
            session.setWorkspaceConnectionError(-1);
            session.setWorkspaceConnectionErrorMessage(ex.getLocalizedMessage());
            _logger.error("Unable to connect to workspace.", ex);
        }

        return success;
    }


}
