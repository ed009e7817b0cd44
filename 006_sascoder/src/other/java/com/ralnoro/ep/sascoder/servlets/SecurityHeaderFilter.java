/*
 * Servlet filter that, when a frame-options value has been configured, adds it as an
 * X-FRAME-OPTIONS header to each response and then passes the request down the chain.
 */
package com.ralnoro.ep.sascoder.servlets;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.filter.OncePerRequestFilter;

public class SecurityHeaderFilter extends OncePerRequestFilter{

	private String _frameOptions = "";
	
	public void setFrameOptions(String value){
		this._frameOptions = value;
	}
	
	public String getFrameOptions(){
		return this._frameOptions;
	}
	
	@Override
	protected void doFilterInternal(HttpServletRequest httpRequest,
			HttpServletResponse httpResponse, FilterChain chain)
			throws ServletException, IOException {
				
		// The default empty string, or null, leaves the header out.
		if(null!=_frameOptions && _frameOptions.length() >0){
			httpResponse.addHeader("X-FRAME-OPTIONS", _frameOptions);
		}
				
		chain.doFilter(httpRequest, httpResponse);
	}

}
