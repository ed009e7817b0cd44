/*
 * Prepares a login for the WIP client through two hooks of AuthenticationProviderCommon.
 * createDirectoryProvider builds and connects a WIPDirectoryProvider, and can switch its default
 * server to one picked on the login page. makeInitialWorkspaceConnection tries a workspace
 * connection for the request's "user" with the given password. It does not throw on failure: it
 * records an error code and message on the RestSession and returns false, so the caller reads the
 * outcome from the session.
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * WIP client authentication provider.
 *
 */
public class AuthenticationProviderWIP extends AuthenticationProviderCommon
{
   private static final Logger _logger = LogManager.getLogger(AuthenticationProviderWIP.class);

   /* (non-Javadoc)
    * @see com.ralnoro.ep.sascoder.service.auth.AuthenticationProviderCommon#createDirectoryProvider(javax.servlet.http.HttpServletRequest, com.ralnoro.ep.sascoder.rest.representations.LoginRequest, com.ralnoro.ep.sascoder.utilities.SecureString)
    */
   @Override
   protected IDirectoryProvider createDirectoryProvider(HttpServletRequest nativeRequest, LoginRequest loginRequest, SecureString password) throws Exception
   {
      _logger.debug("Creating directory provider.");
      
      // getInitParameter returns null when the servlet context has no "application-name" entry,
      // and that null is passed to the provider unchanged.
      String softwareComponentName = nativeRequest.getServletContext().getInitParameter("application-name");
      WIPDirectoryProvider dp = new WIPDirectoryProvider(getLocale(nativeRequest, loginRequest), softwareComponentName);

      // Any exception from connect leaves this method, which declares throws Exception, so the
      // server switch below is never tried on an unconnected provider.
      dp.connect();
      
      _logger.debug("Directory provider connected successfully.");

      // if they entered a server name on the login page, switch to use that for this session
      String newServerName = nativeRequest.getParameter("selectedServerName");
      // Only null is filtered, so an empty selectedServerName is still passed to
      // setDefaultServerName.
      if (null != newServerName)
      {
         _logger.debug("Changing default server to: " + newServerName);
         dp.setDefaultServerName(newServerName);
         _logger.debug("Changing default server successful.");
      }

      return dp;
   }

   /* (non-Javadoc)
    * @see com.ralnoro.ep.sascoder.service.auth.AuthenticationProviderCommon#makeInitialWorkspaceConnection(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, com.ralnoro.ep.sascoder.rest.representations.RestSession, com.ralnoro.ep.sascoder.utilities.SecureString)
    */
   @Override
   protected boolean makeInitialWorkspaceConnection(HttpServletRequest nativeRequest, HttpServletResponse response, RestSession session, SecureString password) throws Exception
   {
      _logger.debug("Connecting to workspace.");
      // Stays false on every catch path; only a connect call that returns normally sets it.
      boolean success = false;

      try
      {
         // If the request has no "user" parameter, null goes to connect.
         String userName = nativeRequest.getParameter("user");

         // test a connection so we can send correct status back
         session.connect(userName, password); // even though the password may be blank
         // The client mode is recorded only after connect succeeds, so a failed attempt leaves the
         // mode as it was.
         session.setClientMode("wip");
         success = true;
         
         _logger.debug("Connecting to workspace successful.");
      }
      catch (MissingCredentialsException ex)
      {
         // no username/password was specified; the client shows the login prompt
         session.setWorkspaceConnectionError(-2);
         session.setWorkspaceConnectionErrorMessage( ex.getLocalizedMessage() );
         _logger.debug("Unable to connect to workspace due to missing credentials.", ex);
      }
      catch (MissingIdentityException ex)
      {
         // show client login prompt
         session.setWorkspaceConnectionError(-2);
         session.setWorkspaceConnectionErrorMessage( ex.getLocalizedMessage() );
         _logger.debug("Unable to connect to workspace due to missing identity.", ex);
      }
      catch (Exception ex)
      {
         // Any other failure gets -1, which sets it apart from the -2 prompt cases above. The two
         // specific catches must stay above this one, because Java rejects a subtype caught after
         // Exception.
         session.setWorkspaceConnectionError(-1);
         session.setWorkspaceConnectionErrorMessage( ex.getLocalizedMessage() );
         // This case is logged at error level, while the two credential cases are logged at debug.
         _logger.error("Unable to connect to workspace.", ex);
      }
      return success;
   }
   
   
}
