/*
 * Supplies the WIP-mode steps of the common authentication flow: building a connected directory
 * provider and opening the first workspace connection for a login. The directory provider is built
 * from the request locale and the servlet context's application-name init parameter, connected,
 * and then optionally pointed at a server the request names. The workspace step catches its
 * connect failures, records an error code and message on the session, and returns false.
 */
package com.ralnoro.ep.sascoder.service.auth;

import com.ralnoro.ep.sascoder.directory.MissingCredentialsException;
import com.ralnoro.ep.sascoder.directory.providers.IDirectoryProvider;
import com.ralnoro.ep.sascoder.directory.providers.WIPDirectoryProvider;
import com.ralnoro.ep.sascoder.rest.representations.LoginRequest;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.utilities.SecureString;
import com.ralnoro.services.connection.platform.MissingIdentityException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * The Authentication Provider for the WIP mode.
 * 
 */
public class AuthenticationProviderWIP extends AuthenticationProviderCommon
{

  private static final Logger _logger = Logger.getLogger(AuthenticationProviderWIP.class);

  /**
   * Connects the provider before applying any server override, so setDefaultServerName runs on a
   * connected provider; a connect failure propagates to the caller.
   */
  @Override
  protected IDirectoryProvider createDirectoryProvider(HttpServletRequest nativeRequest, LoginRequest loginRequest,
      SecureString password) throws Exception {
    
    _logger.debug("Creating directory provider.");
    String softwareComponentName = nativeRequest.getServletContext().getInitParameter("application-name");
    WIPDirectoryProvider dp = new WIPDirectoryProvider(getLocale(nativeRequest, loginRequest), softwareComponentName);
    dp.connect();
    _logger.debug("Directory provider connected successfully.");

    // Only a null parameter skips the override, so an empty selectedServerName is still passed on.
    String newServerName = nativeRequest.getParameter("selectedServerName"); 
    if (null != newServerName) {
      _logger.debug("Changing default server to: " + newServerName);
      dp.setDefaultServerName(newServerName);
      _logger.debug("Changing default server successful.");
    }

    return dp;
  }
  
  /**
   * Returns true only when both connect and setClientMode complete; on failure the client mode
   * stays unset.
   */
  @Override
  protected boolean makeInitialWorkspaceConnection(HttpServletRequest nativeRequest, HttpServletResponse response,
      RestSession session, SecureString password) throws Exception {
    _logger.debug("Connecting to workspace.");
    boolean success = false;
    try {
      String userName = nativeRequest.getParameter("user");
      session.connect(userName, password);
      session.setClientMode("wip");
      success = true;
      _logger.debug("Connecting to workspace successful.");
    } catch (MissingCredentialsException ex) {
      session.setWorkspaceConnectionError(-2);
      session.setWorkspaceConnectionErrorMessage(ex.getLocalizedMessage());
      _logger.debug("Unable to connect to workspace due to missing credentials.", ex);
    } catch (MissingIdentityException ex) {
      session.setWorkspaceConnectionError(-2);
      session.setWorkspaceConnectionErrorMessage(ex.getLocalizedMessage());
      _logger.debug("Unable to connect to workspace due to missing identity.", ex);
    } catch (Exception ex) {
      session.setWorkspaceConnectionError(-1);
      session.setWorkspaceConnectionErrorMessage(ex.getLocalizedMessage());
      _logger.error("Unable to connect to workspace.", ex);
     
    }
    return success;
  }

}
