/*
 * Adds a configured set of HTTP security headers to each response, then passes the request down
 * the filter chain. The five header values come in through the setters, and each header is written
 * only when its value is non-null and non-empty.
 */
package com.ralnoro.ep.sascoder.servlets;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.filter.OncePerRequestFilter;

public class SecurityHeaderFilter extends OncePerRequestFilter {
	/**
	 * Each value starts empty, so a header is skipped unless its setter is given a non-empty
	 * string; the checks below also tolerate a null value.
	 */
	private String _frameOptions = "";
	private String _contentSecurityPolicy = "";
	private String _strictTransportSecurity = "";
	private String _contentTypeOptions = "";
	private String _xssProtection = "";

	public void setFrameOptions(final String value) {
		_frameOptions = value;
	}
	public String getFrameOptions() {
		return _frameOptions;
	}

	public void setContentSecurityPolicy(final String value) {
		_contentSecurityPolicy = value;
	}
	public String getContentSecurityPolicy() {
		return _contentSecurityPolicy;
	}

	public void setStrictTransportSecurity(final String value) {
		_strictTransportSecurity = value;
	}
	public String getStrictTransportSecurity() {
		return _strictTransportSecurity;
	}

	public void setContentTypeOptions(final String value) {
		_contentTypeOptions = value;
	}
	public String getContentTypeOptions() {
		return _contentTypeOptions;
	}

	public void setXssProtection(final String value) {
		_xssProtection = value;
	}
	public String getXssProtection() {
		return _xssProtection;
	}


	@Override
	protected void doFilterInternal(HttpServletRequest httpRequest,
									HttpServletResponse httpResponse,
									FilterChain chain)
			throws ServletException, IOException {
		// Headers are added before chain.doFilter so they are in place before later code can
		// commit the response. addHeader appends, so a header of the same name already set
		// upstream would appear twice.
		if (null != _frameOptions && _frameOptions.length() > 0) {
			httpResponse.addHeader("X-FRAME-OPTIONS", _frameOptions);
		}
		if (null != _contentSecurityPolicy && _contentSecurityPolicy.length() > 0) {
			httpResponse.addHeader("Content-Security-Policy", _contentSecurityPolicy);
		}
		if (null != _strictTransportSecurity && _strictTransportSecurity.length() > 0) {
			httpResponse.addHeader("Strict-Transport-Security", _strictTransportSecurity);
		}
		if (null != _contentTypeOptions && _contentTypeOptions.length() > 0) {
			httpResponse.addHeader("X-Content-Type-Options", _contentTypeOptions);
		}
		if (null != _xssProtection && _xssProtection.length() > 0) {
			httpResponse.addHeader("X-XSS-Protection", _xssProtection);
		}

		chain.doFilter(httpRequest, httpResponse);
	}
}
