/*
 * Returns true when the servlet path plus path info matches an Ant-style pattern: /health exactly,
 * or any path under /resources. The first match wins, and no match returns false.
 */
package com.ralnoro.studio.viya.logon;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.util.AntPathMatcher;

public class WhitelistService {

    private static final Logger _logger = Logger.getLogger(LogonFilter.class);
    private static final String WhitelistPatterns[] = {
        "/health",
        "/resources/**",
    };
    
    private final AntPathMatcher _antPathMatcher = new AntPathMatcher();
    
    public boolean isWhitelisted(HttpServletRequest request) {
		String contextPath = request.getContextPath();
		String requestUri = request.getRequestURI();
		String pathInfo = request.getPathInfo();
		String path = request.getServletPath() + (pathInfo != null ? pathInfo : "");
				
		_logger.debug("Context Path: " + contextPath);
		_logger.debug("Request URI: " + requestUri);
		_logger.debug("Path: " + path);		

		for (String pattern : WhitelistPatterns) {
            if (_antPathMatcher.match(pattern,path)) {
				_logger.debug("Path is whitelisted by pattern" + pattern);
                return true;
            }
        }
		
		_logger.debug("Path is not whitelisted.");		
		return false;
    }
}
