/*
 * Serves files from the web application's own directory under a /proxy/{build}/ prefix, so the
 * build segment can vary without changing which file is read. It strips the prefix from the
 * request URI, sets a MIME type from the servlet context, and resolves the path to a file on disk.
 * It rejects any path whose canonical location falls outside the application root or under a
 * top-level WEB-INF or META-INF folder, then streams the file to the response. Every failure,
 * including a rejection, ends as a 404.
 */
package com.ralnoro.ep.sascoder.web;

import com.ralnoro.ep.sascoder.utilities.FileUtilities;

import java.io.File;
import java.io.FileInputStream;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ProxyController {
	
	Logger logger = Logger.getLogger(getClass());
	@Autowired ServletContext context;

	@RequestMapping(value = "/proxy/{build}/**", method = RequestMethod.GET)
	public @ResponseBody void proxy(@PathVariable("build") String build,
					HttpServletRequest nativeRequest, HttpServletResponse response) {
		
		try {
			String snip = nativeRequest.getContextPath() + "/proxy/"
					+ build;
			String resourcePath = nativeRequest.getRequestURI();
			// replaceAll treats snip as a regular expression. With context path /app and build 42,
			// /app/proxy/42/js/a.js becomes ./js/a.js, relative to the application root.
			resourcePath = resourcePath.replaceAll(snip, ".");
			String type = "text/plain";
			try {
				type = context.getMimeType(resourcePath);
				response.setContentType(type);
			}catch(Exception se){
				logger.debug("Unable to setup content type.", se);
			}
			String resourceFile = nativeRequest.getSession()
					.getServletContext()
					.getRealPath(resourcePath);
			String startPath = nativeRequest.getSession()
				.getServletContext()
				.getRealPath(".");
			// Reject paths that resolve outside the web application root or into protected folders
			String canonicalPath = FileUtilities.getCanonicalPath(resourceFile);
			String rootPath = FileUtilities.getCanonicalPath(startPath);
			// The trailing separator makes the prefix test match whole directories, so a sibling
			// such as /srv/app2 does not pass for root /srv/app.
			if (!rootPath.endsWith(File.separator)) {
				rootPath = rootPath + File.separator;
			}
			if (!canonicalPath.startsWith(rootPath)) {
        throw new IllegalArgumentException();
			}
			String relative = canonicalPath.substring(rootPath.length());
			int cut = relative.indexOf(File.separatorChar);
			String top = cut < 0 ? relative : relative.substring(0, cut);
			if (top.equalsIgnoreCase("WEB-INF") || top.equalsIgnoreCase("META-INF")) {
				throw new IllegalArgumentException();
			}
			FileInputStream is = new FileInputStream(resourceFile);
			FileUtilities.copyStream(is,
					response.getOutputStream());
			
		} catch (Exception e) {
			logger.debug("Proxy Exception");
			logger.debug(e);
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}

	}
	
}
