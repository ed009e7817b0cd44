/*
 * Builds a directory provider for the metadata server configured on the workspace service, using
 * that server's host and port. The auto-login user replaces the request's user parameter only when
 * it is non-empty, whereas any non-null auto-login password replaces the supplied password, even
 * an empty one.
 */
package com.ralnoro.ep.sascoder.service.auth;

import com.ralnoro.ep.sascoder.directory.providers.IDirectoryProvider;
import com.ralnoro.ep.sascoder.directory.providers.IOMDirectoryProvider;
import com.ralnoro.ep.sascoder.rest.representations.LoginRequest;
import com.ralnoro.ep.sascoder.utilities.SecureString;
import com.ralnoro.ep.sascoder.utilities.StringUtil;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class AuthenticationProviderIOM extends AuthenticationProviderCommon
{
	private static final Logger _logger = Logger.getLogger(AuthenticationProviderIOM.class);

	@Override
	protected IDirectoryProvider createDirectoryProvider(HttpServletRequest nativeRequest, LoginRequest loginRequest, SecureString password) throws Exception
	{
		_logger.debug("Creating directory provider.");
		
		String username = nativeRequest.getParameter("user");
		if (!StringUtil.isNullOrEmpty(getSasWorkspaceService().getAutoLoginUser()))
		{
			username = getSasWorkspaceService().getAutoLoginUser();
			_logger.debug("Using specified auto login username.");
		}
		if (getSasWorkspaceService().getAutoLoginPassword() != null)
		{
			password = getSasWorkspaceService().getAutoLoginPassword();
			_logger.debug("Using specified auto login password.");
		}

		// Host and port come from the metadata service, never from the request, and the numeric
		// port is passed as a string to the provider.
		String host = getSasWorkspaceService().getSasMetadataService().getMetadataHost();
		int port = getSasWorkspaceService().getSasMetadataService().getMetadataPort();
		
		IDirectoryProvider dp = new IOMDirectoryProvider(host, Integer.toString(port), username, password,
				getLocale(nativeRequest, loginRequest));
		dp.connect();
		
		_logger.debug("Directory provider connected successfully.");
		
		return dp;
	}
}
