package com.ralnoro.ep.sascoder.servlets;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.web.csrf.CsrfToken;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Binds the CSRF token that the synchronizer token filter placed on the request to the response
 * headers, so that a client-side script can read it and send it back on its next change request.
 */
public class CsrfTokenResponseHeaderBindingFilter extends OncePerRequestFilter {
	public static final String RESPONSE_HEADER_NAME = "X-CSRF-HEADER";
	public static final String RESPONSE_PARAM_NAME = "X-CSRF-PARAM";
	public static final String RESPONSE_TOKEN_NAME = "X-CSRF-TOKEN";

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
			throws ServletException, IOException {
		// This is the attribute under which Spring's CSRF filter stores the token, so that filter
		// must run before this one.
		CsrfToken token = (CsrfToken) request.getAttribute(CsrfToken.class.getName());
		// Without a token, no headers are set, but the request still goes on down the chain.
		if (null != token) {
			response.setHeader(RESPONSE_HEADER_NAME, token.getHeaderName());
			response.setHeader(RESPONSE_PARAM_NAME, token.getParameterName());
			response.setHeader(RESPONSE_TOKEN_NAME, token.getToken());
		}
		// The headers are set before the chain runs, so they are in place before any later filter
		// or servlet can commit the response.
		filterChain.doFilter(request, response);
	}
}
