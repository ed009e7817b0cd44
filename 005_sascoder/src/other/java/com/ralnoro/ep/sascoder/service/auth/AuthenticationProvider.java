package com.ralnoro.ep.sascoder.service.auth;

import com.ralnoro.ep.sascoder.utilities.Result;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * an <code>AuthenticationProvider</code> provider represents a particular
 * security model, describing how a client is authenticated.
 * 
 */
public interface AuthenticationProvider {

	/**
	 * log a user in based on information contained in the
	 * <code>HttpServletRequest</code>
	 * 
	 * @param nativeRequest
	 *            the request, containing authentication information
	 * @return a Result instance, representing the success/failure of the logon
	 */
	public Result logon(HttpServletRequest nativeRequest, String password, HttpServletResponse response);

	/**
	 * acquire a ticket for service in the Cloud environment
	 * 
	 * @param service
	 *            the service for which a ticket is acquired
	 * @return the ticket
	 */
	public String acquireTicket(String service);

	/**
	 * add the ticket to the supplied url
	 * 
	 * @param url
	 *            the URL to which the ticket is appended
	 * @return the URL with the ticket attached
	 */
	public String decorateUrl(String url);

	/**
	 * Closes the session identified by uuid. The shown implementations trim it first and pass the
	 * request along.
	 */
	public void logout(String uuid, HttpServletRequest nativeRequest) throws Exception;
}
