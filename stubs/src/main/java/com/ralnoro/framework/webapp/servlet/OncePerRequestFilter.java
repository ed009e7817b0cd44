// Stand-in for com.ralnoro.framework.webapp.servlet.OncePerRequestFilter of the maker's web framework:
// a filter whose onDoFilter runs once per request, also when the request is forwarded or included.
package com.ralnoro.framework.webapp.servlet;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public abstract class OncePerRequestFilter implements Filter {

    public void init(FilterConfig config) throws ServletException {
    }

    public final void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        String marker = getClass().getName() + ".FILTERED";
        if (request.getAttribute(marker) != null) {
            chain.doFilter(request, response);
            return;
        }
        request.setAttribute(marker, Boolean.TRUE);
        try {
            onDoFilter(request, response, chain);
        } finally {
            request.removeAttribute(marker);
        }
    }

    protected abstract void onDoFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws ServletException, IOException;

    public void destroy() {
    }
}
