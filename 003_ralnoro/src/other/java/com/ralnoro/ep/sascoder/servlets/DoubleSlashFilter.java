package com.ralnoro.ep.sascoder.servlets;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Wraps the request so that any double slash (//) found in the request URI,
 * path info or servlet path is logged as a warning, and the "/~~ds~~"
 * placeholder is turned back into a double slash.
 */
public class DoubleSlashFilter extends OncePerRequestFilter {

    /**
     * Shared by every wrapped request this filter creates.
     */
    private final Logger _logger = Logger.getLogger(DoubleSlashFilter.class);

    @Override
    public void doFilterInternal(final HttpServletRequest httpRequest,
                                 final HttpServletResponse httpResponse,
                                 final FilterChain chain) throws IOException, ServletException {
        // Only the URI, path info and servlet path are rewritten; other request methods return the
        // container's values unchanged.
        chain.doFilter(new HttpServletRequestWrapper(httpRequest) {

            // Null passes through unchanged. The warning is checked before the placeholder is
            // replaced, so a "//" produced by the placeholder alone is never logged.
            private String resolve(String input) {
                String result = input;
                if (result != null) {
                    if (result.contains("//")) {
                        _logger.warn("Double slash detected in URL: " + result);
                    }
                    if (result.contains("/~~ds~~")) {
                        // resolve the double slash char
                        result = result.replaceAll("/~~ds~~", "//");
                    }
                }
                return result;
            }

            @Override
            public String getRequestURI() {
                return resolve(super.getRequestURI());
            }

            @Override
            public String getPathInfo() {
                return resolve(super.getPathInfo());
            }

            @Override
            public String getServletPath() {
                return resolve(super.getServletPath());
            }

        }, httpResponse);
    }
}
