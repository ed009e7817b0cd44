package com.ralnoro.ep.sascoder.servlets;

import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.utilities.Util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * Remote session interceptor used to bind the remote session to the current
 * request so the remote session information is easy to access during the processing
 * of the incoming request. The reference is cleared again when the request completes,
 * fails or goes asynchronous.
 * 
 */
public class RemoteSessionInterceptor extends HandlerInterceptorAdapter 
{	
	/* (non-Javadoc)
	 * @see org.springframework.web.servlet.handler.HandlerInterceptorAdapter#preHandle(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.lang.Object)
	 */
	@Override
	public boolean preHandle(HttpServletRequest request,
			HttpServletResponse response, Object handler) throws Exception 
	{
		
		// The attribute key is the RemoteSession-Id header value. RemoteSession stores itself
		// under its RestSession id. If nothing matches, no session is bound and the request still
		// proceeds. getSession() creates an HTTP session if none exists.
		RemoteSession rs = (RemoteSession)request.getSession().getAttribute(request.getHeader("RemoteSession-Id"));
		if (rs!=null)
			Util.setCurrentSession(rs);
		
		return true;
	}

	/* (non-Javadoc)
	 * @see org.springframework.web.servlet.HandlerInterceptor#postHandle(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.lang.Object, org.springframework.web.servlet.ModelAndView)
	 */
	@Override
	public void postHandle(HttpServletRequest request,
			HttpServletResponse response, Object handler,
			ModelAndView modelAndView) throws Exception {
		
		Util.clearCurrentSession();
	}	

	/* (non-Javadoc)
	 * @see org.springframework.web.servlet.HandlerInterceptor#afterCompletion(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.lang.Object, java.lang.Exception)
	 */
	@Override
	public void afterCompletion(HttpServletRequest request,
			HttpServletResponse response, Object handler,
			Exception ex) throws Exception {
		
		// afterCompletion also runs when the handler throws and postHandle is skipped, so the
		// thread binding is removed in that case too.
		Util.clearCurrentSession();
	}

	/* (non-Javadoc)
	 * @see org.springframework.web.servlet.AsyncHandlerInterceptor#afterConcurrentHandlingStarted(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.lang.Object)
	 */
	@Override
	public void afterConcurrentHandlingStarted(HttpServletRequest request,
			HttpServletResponse response, Object handler) throws Exception {
		
		// With asynchronous handling, postHandle and afterCompletion do not run on this thread, so
		// the binding is removed here before the thread is released.
		Util.clearCurrentSession();
	}
}
