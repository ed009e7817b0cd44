/*
 * Removes a version stamp ("/proxy/" followed by the jar version) from the request URI, path info
 * and servlet path before the rest of the chain reads them. It also sets the Cache-Control header
 * on any response whose request carried that stamp. doFilter wraps the request so that each of the
 * three getters passes its value through resolve. resolve rewrites the string and sets the header
 * as a side effect, so the work happens only when downstream code reads one of those values.
 */
package com.ralnoro.ep.sascoder.servlets;

import com.ralnoro.ep.sascoder.utilities.SASUtils;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

public class CacheBusterResolverFilter implements Filter {

	private String MAX_AGE_1_YEAR = "max-age=31536000";
	private String HTTP_HEADER_CACHE_CONTROL = "Cache-Control";
	private String cacheControl = MAX_AGE_1_YEAR;
	/**
	 * Built once per filter instance. With jar version V, the stamp is "/proxy/V".
	 */
	private String cacheBusterStamp = "/proxy/" + SASUtils.getJarVersion();

	@Override
	public void destroy() {
		// noop

	}

	@Override
	public void doFilter(final ServletRequest sr, final ServletResponse sres, FilterChain chain)
			throws IOException, ServletException {
		final HttpServletResponse res = (HttpServletResponse) sres;

		chain.doFilter(
				// In order to do the resolving, we have to wrap the request, but unfortunately, the chain
				// has no choice but to use the super's getRequestURI; therefore, we must override it
				// and do the replacing here.
				new HttpServletRequestWrapper((HttpServletRequest) sr) {
					// Copies the outer stamp into the wrapper through the getter; resolve reads
					// this copy.
					String cacheBusterStamp = getCacheBusterStamp();

					private String resolve(String input) {
						String result = input;
						// Null passes through, since getPathInfo returns null when there is no
						// extra path. Nothing is cached, so every getter call that sees the stamp
						// sets the header again.
						if (result != null && result.contains(cacheBusterStamp)) {
							res.setHeader(HTTP_HEADER_CACHE_CONTROL, cacheControl);
							// replace removes every occurrence, e.g. "/app/proxy/V/js/x.js"
							// becomes "/app/js/x.js".
							result = result.replace(cacheBusterStamp, "");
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
				}, sres);
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		// noop
	}

	private String getCacheBusterStamp() {
		return cacheBusterStamp;
	}

}
