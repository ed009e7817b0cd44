package com.ralnoro.ep.sascoder.servlets;

import com.ralnoro.ep.sascoder.utilities.NLSUtils;
import com.ralnoro.framework.webapp.servlet.OncePerRequestFilter;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AjaxSecurityFilter extends OncePerRequestFilter
{

	@Override
	/* filter requests made via ajax which require authentication. sends 401
	 * if the request isn't valid in some way.
	 */
	protected void onDoFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws ServletException, IOException {

		// cast to http types
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse resp = (HttpServletResponse) response;
		
		// perform basic checks
		if(isRequestValid(req)) {
			chain.doFilter(request, response);
		} else {  // for all error cases,
			// send 401
			generateJsonResponse(req, resp);
		}
		
		}

	

	private void generateJsonResponse(HttpServletRequest request,
			HttpServletResponse response) throws IOException{
			String msg = "Invalid.session.txt";
			try {
				ResourceBundle rb = NLSUtils.getResourceBundle(
						AjaxSecurityFilter.class, request.getLocale());
				msg = rb.getString("Invalid.session.txt");
			} catch (Exception e){
				// keep the default message
			}
			response.sendError(401, msg);
	}
	
	/** 
	 * makes sure the request is valid, either due to an active session
	 * or by credentials passed along with request
	 */
	private boolean isRequestValid(HttpServletRequest request) {
		boolean isRequestValid = false;
		boolean sessionValid = request.isRequestedSessionIdValid();
		if (sessionValid){
			
			HttpSession session = request.getSession();
			isRequestValid = null != session.getAttribute("SPRING_SECURITY_CONTEXT");
		} else {
			String ticket = request.getParameter("ticket");
			// a ticket counts once its validation has put a security context in the new session
			HttpSession session = request.getSession(false);
			isRequestValid = ( null !=ticket ) && null != session && null != session.getAttribute("SPRING_SECURITY_CONTEXT");
		}
		return isRequestValid;
	}
	

}
