/*
 * Builds a SingleDirectoryProvider for the common logon flow, aimed at a configured default server
 * or at a server named in the request. A server parameter switches the mode to INTERNAL.
 * Auto-login credentials from the workspace service replace the request's user and password only
 * when the resolved host and port equal the configured defaults.
 */
package com.ralnoro.ep.sascoder.service.auth;

import com.ralnoro.ep.sascoder.directory.providers.IDirectoryProvider;
import com.ralnoro.ep.sascoder.directory.providers.SingleDirectoryProvider;
import com.ralnoro.ep.sascoder.rest.representations.LoginRequest;
import com.ralnoro.ep.sascoder.utilities.SecureString;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class AuthenticationProviderInternal extends AuthenticationProviderCommon
{
	private static final Logger _logger = Logger.getLogger(AuthenticationProviderInternal.class);
	
	/**
	 * Set through the setters, so it is null until configured. AuthenticationProviderCommon.logon
	 * creates this class with new and never sets the defaults, so there they stay null.
	 */
	private String defaultHost = null;
	private String defaultPort = null;

	@Override
	protected IDirectoryProvider createDirectoryProvider(HttpServletRequest nativeRequest, LoginRequest loginRequest, SecureString password) throws Exception
	{
		_logger.debug("Creating directory provider.");
		
		String host = this.defaultHost;
		String portStr = this.defaultPort;
		// Expected as host or host:port.
		String serverOverride = nativeRequest.getParameter("server");
		String mode = getSasWorkspaceService().getSasMode();
		
		if (null != serverOverride) {
			
			try 
			{
				if (serverOverride != null) 
				{
					// Examples: db1 gives host db1 and port 8591, and db1:9000 gives db1 and port
					// 9000. Three or more parts keep the defaults, although the mode still
					// switches to INTERNAL.
					String[] parts = serverOverride.split(":");
					
					if (parts.length == 1) 
					{
						host = parts[0];
						portStr = "8591";
					} 
					else if (parts.length == 2)
					{
						host = parts[0];
						portStr = parts[1];
					}
				}
			} 
			catch (Exception e)
			{
				_logger.error("Error interpreting server override for internal mode.", e);
			}
			
			mode = "INTERNAL";
			_logger.debug("Switching to INTERNAL mode.");
		}
		
		// the auto login credentials are only sent to the configured server, never to a server the request names
		boolean configuredServer = (host == null ? this.defaultHost == null : host.equalsIgnoreCase(this.defaultHost))
				&& (portStr == null ? this.defaultPort == null : portStr.equals(this.defaultPort));
		// The request's user parameter is used unless a non-empty auto-login user applies below.
		String username = nativeRequest.getParameter("user");
		if (configuredServer && getSasWorkspaceService().getAutoLoginPassword() != null && getSasWorkspaceService().getAutoLoginPassword().length() > 0)
		{
			password = getSasWorkspaceService().getAutoLoginPassword();
			_logger.debug("Using specified auto login password.");
		}
		if (configuredServer && getSasWorkspaceService().getAutoLoginUser() != null && getSasWorkspaceService().getAutoLoginUser().length() > 0 )
		{
			username = getSasWorkspaceService().getAutoLoginUser();
			_logger.debug("Using specified auto login username.");
		}

		// connect throws on failure, and the common logon turns that into a -1 Result.
		IDirectoryProvider dp = new SingleDirectoryProvider(host, portStr, username, password, getLocale(nativeRequest, loginRequest), mode);
		dp.connect();
		
		_logger.debug("Directory provider connected successfully.");
		
		return dp;
	}


	public String getDefaultHost()
	{
		return defaultHost;
	}


	public void setDefaultHost(String defaultHost)
	{
		this.defaultHost = defaultHost;
	}


	public String getDefaultPort()
	{
		return defaultPort;
	}


	public void setDefaultPort(String defaultPort)
	{
		this.defaultPort = defaultPort;
	}

}
