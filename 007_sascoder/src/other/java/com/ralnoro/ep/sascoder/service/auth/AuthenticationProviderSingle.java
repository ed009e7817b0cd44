/*
 * Handles logins for a single local user. createDirectoryProvider rejects clients that are not on
 * this machine and, when a token system property is set, passwords that do not match it. It then
 * connects a SingleDirectoryProvider on localhost for the server process's own user.name.
 * makeInitialWorkspaceConnection replaces the base connection: it marks the session as 'single'
 * mode and, on failure, sets a SASNotFound response header before rethrowing.
 */
package com.ralnoro.ep.sascoder.service.auth;

import com.ralnoro.ep.sascoder.directory.providers.IDirectoryProvider;
import com.ralnoro.ep.sascoder.directory.providers.SingleDirectoryProvider;
import com.ralnoro.ep.sascoder.rest.representations.LoginRequest;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.utilities.GeneralUtilities;
import com.ralnoro.ep.sascoder.utilities.SecureString;
import com.ralnoro.ep.sascoder.webdms.service.sas.LocalSessionManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AuthenticationProviderSingle extends AuthenticationProviderCommon {
	    private static final Logger _logger = LogManager.getLogger(AuthenticationProviderSingle.class);

	    @Override
		protected IDirectoryProvider createDirectoryProvider(HttpServletRequest nativeRequest, LoginRequest loginRequest, SecureString password) throws Exception {
	    	_logger.debug("Creating directory provider.");
	        IDirectoryProvider dp;
	        validateConnectionIsLocal(nativeRequest, loginRequest);
	       	validateSingleUserToken(nativeRequest, loginRequest, password);
	        // Port '-1' and mode 'single' are fixed, and the login name comes from the server
	        // process's user.name property, never from the request.
	        dp = new SingleDirectoryProvider("localhost", "-1", System.getProperty("user.name"), password, getLocale(nativeRequest, loginRequest), "single");
	        dp.connect();
	    	_logger.debug("Directory provider connected successfully.");
	        return dp;
	    }
	    
	    @Override
	    protected boolean makeInitialWorkspaceConnection(HttpServletRequest nativeRequest, HttpServletResponse response, RestSession session, SecureString password) throws Exception {
	    	_logger.debug("Connecting to workspace.");
	    	try {
	    		// The LocalSessionManager is obtained for the request before connecting; an
	    		// exception from it or from connect takes the catch path below.
	    		LocalSessionManager.getLocalSessionManager(nativeRequest);
				session.setClientMode("single");
				session.connect();
		    	_logger.debug("Connecting to workspace successful.");
				return true;
	    	} catch (Exception ex) {
	    		_logger.error("Unable to launch SAS.exe",ex);
	            // The header is set before rethrowing, so the base logon's catch still builds the
	            // failed Result while the client also receives this flag.
	            response.setHeader("SASNotFound", "true");
	            throw ex;
	        }
	    }

	    //---------------------------------------------------------------------------------------
	    //Validations
	    //---------------------------------------------------------------------------------------

	    private void validateConnectionIsLocal(HttpServletRequest nativeRequest, LoginRequest loginRequest) throws UnknownHostException, Exception {
	    	// A failure to resolve either address throws from here and aborts the logon.
	    	_logger.debug("Validating that connection is local.");
	        //this is a single server so must be local
	        boolean isLocalSession = false;
	        InetAddress ipLocal = InetAddress.getLocalHost();

	        InetAddress ipClient = InetAddress.getByName(GeneralUtilities.getClientIpAddr(nativeRequest));
	        if (ipClient.isLoopbackAddress() || ipLocal.getHostName().equalsIgnoreCase(ipClient.getHostName())) {
	            isLocalSession = true;
	            _logger.debug("Connection is local.");
	        } 
	        if (!isLocalSession) {
		        _logger.debug("Connection is not local.");
	        	// The message is the localized SingleUserOnlyLocalConnections.txt text, or that
	        	// key itself when no bundle entry exists.
	        	throw new Exception(getResourceMessage(getLocale(nativeRequest, loginRequest), "SingleUserOnlyLocalConnections.txt"));
	        }
	    }
	    
	    private void validateSingleUserToken(HttpServletRequest nativeRequest, LoginRequest loginRequest, SecureString password) throws Exception {
	        //when a single user token is configured, the password must match it.
	    	_logger.debug("Validating the single user token.");
	        // An unset or empty webdms.singleUser.token property disables the check. Otherwise the
	        // password must equal the token ignoring case, and any exception while unsealing
	        // counts as a mismatch.
	        String singleUserToken = System.getProperty("webdms.singleUser.token");
	        if ((null == singleUserToken) || singleUserToken.isEmpty()) {
	            _logger.debug("single user token is not setup.");
	        } else {
	            boolean success = false;
	            try
	            {
	                if (singleUserToken.equalsIgnoreCase(password.unsealAsString())) {
	                    success = true;
	                    _logger.debug("single user token validated.");
	                }
	            } catch (Exception e) {}
	            if (success == false) {
	                _logger.debug("single user token validation failed.");
	            	// The message is the localized SingleUserInvalidToken.txt text, or that key
	            	// itself when no bundle entry exists.
	            	throw new Exception(getResourceMessage(getLocale(nativeRequest, loginRequest), "SingleUserInvalidToken.txt"));
	            }
	        }
	    }

}
