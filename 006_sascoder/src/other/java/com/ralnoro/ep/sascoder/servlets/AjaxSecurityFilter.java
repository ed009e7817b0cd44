/*
 * Lets a request continue down the filter chain only if it is tied to an HTTP session holding a
 * SPRING_SECURITY_CONTEXT attribute, and otherwise answers 401 with a localized message.
 * onDoFilter chooses between the two paths through isRequestValid, and generateJsonResponse sends
 * the error.
 */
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

public class AjaxSecurityFilter extends OncePerRequestFilter{

	@Override
	protected void onDoFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws ServletException, IOException {
		
		HttpServletRequest req = (HttpServletRequest)request;
		HttpServletResponse resp = (HttpServletResponse)response;
		
		if(isRequestValid(req)){
			chain.doFilter(request, response);
		}else{
			generateJsonResponse(req, resp);
		}
		
		return;
	}
	
	private void generateJsonResponse(HttpServletRequest request,
			HttpServletResponse response) throws IOException {

		// The bundle key also serves as the message when the bundle or key cannot be loaded.
		String msg = "Invalid.session.txt";
		try {
			ResourceBundle rb = NLSUtils.getResourceBundle(AjaxSecurityFilter.class, request.getLocale());
			msg = rb.getString("Invalid.session.txt");
		} catch (Exception e1) {
			// ignore - use the rb key
		}
		
		// sendError leaves the error body to the servlet container; no JSON is written here.
		response.sendError(HttpServletResponse.SC_UNAUTHORIZED,msg);
	}
	
	private boolean isRequestValid(HttpServletRequest request){
		boolean isRequestValid = false;
		// When the requested session id is valid, the stored security context alone decides.
		boolean sessionValid = request.isRequestedSessionIdValid();
		if(sessionValid){
			HttpSession session = request.getSession();
			isRequestValid = null != session.getAttribute("SPRING_SECURITY_CONTEXT");
		}else{
			// Otherwise, a ticket parameter must be present and getSession(false) must find an
			// existing session holding the context. No session is created on this path.
			String ticket = request.getParameter("ticket");
			HttpSession session = request.getSession(false);
			isRequestValid = null != ticket && null != session && null != session.getAttribute("SPRING_SECURITY_CONTEXT");
		}
		return isRequestValid;
	}

}
