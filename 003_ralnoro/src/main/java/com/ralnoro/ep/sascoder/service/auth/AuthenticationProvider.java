package com.ralnoro.ep.sascoder.service.auth;

import com.ralnoro.ep.sascoder.rest.representations.LoginRequest;
import com.ralnoro.ep.sascoder.utilities.Result;
import com.ralnoro.util.SasPasswordEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Logon strategy used by the web layer. Most logon failures come back as a Result with code -1
 * rather than as an exception.
 */
public interface AuthenticationProvider
{
	Result logon(HttpServletRequest request, LoginRequest loginRequest, HttpServletResponse response) throws SasPasswordEncodingException;
	void logout(String sessionId, HttpServletRequest request) throws Exception;

	/**
	 * Acquires a ticket for a service of the Cloud environment; only the Cloud providers have one.
	 */
	default String acquireTicket(String service)
	{
		// Providers without a ticketing service keep this default, so callers must only use it
		// with a provider that overrides it.
		throw new UnsupportedOperationException("This method should not be called for the integrated client.");
	}

	/**
	 * Adds the ticket to a Cloud service URL; only the Cloud providers have one.
	 */
	default String decorateUrl(String url)
	{
		throw new UnsupportedOperationException("This method should not be called for the integrated client.");
	}
}
