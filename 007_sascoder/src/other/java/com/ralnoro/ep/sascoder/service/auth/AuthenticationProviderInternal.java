/*
 * Supplies a SingleDirectoryProvider that uses a default host and port set through the bean
 * setters and the mode from the workspace service. After connecting the provider, it places a
 * Spring Security context holding a fixed-username token into the HTTP session, creating the
 * session if needed.
 */
package com.ralnoro.ep.sascoder.service.auth;

import com.ralnoro.ep.sascoder.directory.providers.IDirectoryProvider;
import com.ralnoro.ep.sascoder.directory.providers.SingleDirectoryProvider;
import com.ralnoro.ep.sascoder.rest.representations.LoginRequest;
import com.ralnoro.ep.sascoder.utilities.SecureString;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

public class AuthenticationProviderInternal extends AuthenticationProviderCommon {
    private static final Logger _logger = LogManager.getLogger(AuthenticationProviderInternal.class);
    /**
     * Both stay null until their setters are called, and are passed to the provider as they are.
     */
    private String defaultHost = null;
    private String defaultPort = null;

    @Override
	protected IDirectoryProvider createDirectoryProvider(HttpServletRequest nativeRequest, LoginRequest loginRequest, SecureString password) throws Exception {
    	_logger.debug("Creating directory provider.");
        IDirectoryProvider dp;
        
        String host = defaultHost;
        String portStr = defaultPort;
        String mode = getSasWorkspaceService().getSasMode();
        
        String username = nativeRequest.getParameter("user");
        
        // Both auto-login values must be non-null and non-empty to take effect; the password is
        // checked before the user.
        if (getSasWorkspaceService().getAutoLoginPassword() != null &&
        	getSasWorkspaceService().getAutoLoginPassword().length() > 0) {
        	password = getSasWorkspaceService().getAutoLoginPassword();
        	_logger.debug("Using specified auto login password.");
        }
        
        if (getSasWorkspaceService().getAutoLoginUser() != null &&
        	getSasWorkspaceService().getAutoLoginUser().length() > 0) {
        	username = getSasWorkspaceService().getAutoLoginUser();
        	_logger.debug("Using specified auto login username.");
        }

        dp = new SingleDirectoryProvider(host, portStr, username, password, getLocale(nativeRequest, loginRequest), mode);

    	// Runs before the security context is touched, so a failed connect throws out of this
    	// method without setting any authentication.
    	dp.connect();

    	// The thread's current context gets a token with principal 'user', an empty credential and
    	// no authorities; the three-argument constructor marks it authenticated. The same context
    	// object is stored under SPRING_SECURITY_CONTEXT so later requests in this HTTP session
    	// find it.
    	SecurityContext securityContext = SecurityContextHolder.getContext();

    	// Add the token  
    	UsernamePasswordAuthenticationToken authenticationToken =
    	     new UsernamePasswordAuthenticationToken("user", "", new ArrayList<>());

    	securityContext.setAuthentication(authenticationToken);

    	HttpSession session = nativeRequest.getSession(true);
    	session.setAttribute("SPRING_SECURITY_CONTEXT", securityContext);

    	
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
