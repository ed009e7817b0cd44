/*
 * Wraps each request so that its URI, path info and servlet path pass through resolve every time
 * downstream code reads them, instead of being rewritten once up front. The anonymous wrapper
 * holds no state of its own; each getter call reads the value from the wrapped request and
 * resolves it again. The logger shared through the enclosing instance is the only other thing the
 * wrapper uses.
 */
package com.ralnoro.ep.sascoder.servlets;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Fixes occurrences of double slash in request.
 * 
 * A '//' encoded as '/~~ds~~' in the request URI, path info or servlet path is restored to '//',
 * and any double slash found in those values is logged as a warning.
 * 
 */
public class DoubleSlashFilter extends OncePerRequestFilter {

        /**
         * Per-instance logger that the anonymous wrapper's resolve writes its warnings to.
         */
        private final Logger _logger = LogManager.getLogger(DoubleSlashFilter.class);

        @Override
        public void doFilterInternal(final HttpServletRequest httpRequest, HttpServletResponse httpResponse, FilterChain chain) throws IOException,
                        ServletException {
                chain.doFilter(
                        new HttpServletRequestWrapper(httpRequest) {

                                private String resolve(String input) {
                                        String result = input;
                                        // Null passes through untouched; getPathInfo, for one,
                                        // returns null when there is no extra path.
                                        if(result != null) {
                                                // The check runs on the raw value before decoding. A
                                                // value holding only the encoded form, e.g.
                                                // "/a/~~ds~~b", becomes "/a//b" without a warning.
                                                // Since nothing is cached, every getter call on a
                                                // value that already holds "//" logs again.
                                                if(result.contains("//")) {
                                                        _logger.warn("Double slash detected in URL: " + result);
                                                }
                                                if(result.contains("/~~ds~~")){
                                                        // replaceAll takes a regex, but "/~~ds~~" has no
                                                        // metacharacters, so it is replaced literally.
                                                        result = result.replaceAll("/~~ds~~","//");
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
