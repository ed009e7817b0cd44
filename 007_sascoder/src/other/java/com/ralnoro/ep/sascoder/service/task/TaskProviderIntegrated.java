/*
 * Implements TaskProvider by forwarding each call to the TemplateService given through
 * setTaskTemplateService. When no service is set, each operation skips the call and returns null,
 * or false for myTaskExists, leaving the response untouched. Every method wraps its work in the
 * same catch, so although they declare throws Exception, service failures end up on the response
 * and the method returns null or false. Only deleteTemplate reads the request URI. updateTemplate
 * and getLocalizedCtm both hand the service the servlet context's real path for ".".
 */
package com.ralnoro.ep.sascoder.service.task;

import com.ralnoro.ep.sascoder.rest.representations.TemplateObject;
import com.ralnoro.ep.sascoder.service.TemplateService;
import com.ralnoro.ep.sascoder.utilities.SASUtils;

import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Controller;

/**
 * Task provider that delegates to the configured TemplateService. Any failure is reported through an
 * "Exception" response header together with a 404 status.
 */
@Controller
public class TaskProviderIntegrated implements TaskProvider{

	/**
	 * Not static; the logger is named after the runtime class.
	 */
	Logger logger = LogManager.getLogger(this.getClass());
	
	ApplicationContext appContext;
	TemplateService taskTemplateService;
	/**
	 * \PC matches any character outside Unicode category C (control, format, unassigned, private
	 * use, surrogate). The anchors and * require every character to pass, so "a\tb" fails while an
	 * empty string passes.
	 */
	private static final Pattern noCtrlCharsPattern = Pattern.compile("^(\\PC)*$");
	
	/**
	 * Looks up a template object of the given templateType.
	 */
	@Override
	public TemplateObject getTemplate(String uuid, String id, HttpServletRequest nativeRequest, HttpServletResponse response, int templateType) throws Exception {
		try {
			TemplateObject object = null;
			// The service receives id before uuid, the reverse of this method's parameter order.
			if(taskTemplateService != null) object = taskTemplateService.getObject(id, uuid, templateType);
			return object;
		} catch(Exception e) {
			// Any exception maps to 404, not only a missing template. The encoded exception goes
			// into a header, not the body.
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
		return null;	
	}
	
	@Override
	public TemplateObject addTemplate(TemplateObject templateObject, String uuid, String id, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		try {
			TemplateObject object = null;
			// Only the object and uuid reach the service; the id argument is not passed on.
			if(taskTemplateService != null) object = taskTemplateService.addObject(templateObject, uuid);
			return object;
		} catch(Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
		return null;	
	}
	
	/**
	 * The ID of the object to delete is taken from the last segment of the request URI.
	 */
	@Override
	public String deleteTemplate(String uuid, String id, HttpServletRequest nativeRequest, HttpServletResponse response, int templateType) throws Exception {
		try {
			// The id argument is ignored. split drops trailing empty strings, so "/tasks/abc/" and
			// "/tasks/abc" both give "abc". A URI made only of slashes yields an empty array, so
			// index -1 throws and the catch turns that into a 404.
			String realId = nativeRequest.getRequestURI().split("/")[nativeRequest.getRequestURI().split("/").length-1];
			try {
				// Example: "abc%2520def" decodes to "abc%20def" on the first pass and to "abc def"
				// on the second. Each pass also turns '+' into a space.
				realId = URLDecoder.decode(realId, "UTF-8");
				realId = URLDecoder.decode(realId, "UTF-8"); // decoded twice in case the ID arrives double-encoded
			} catch (Exception e) {
				// Wrapping keeps the decoder's message, and the outer catch still reports it
				// through the header and a 404.
				throw new RuntimeException("ID string decode failed:" + e.getMessage());
			}
			
			Matcher m = noCtrlCharsPattern.matcher(realId);
			// The check runs after both decodes, so control characters hidden by percent-encoding,
			// such as "%09", are rejected too.
			if(!m.matches()){
				throw new IllegalArgumentException("Invalid ID string");
			}		
			
			String object = null;
			if(taskTemplateService != null) object = taskTemplateService.deleteObject(realId, uuid, templateType);
			return object;
		} catch(Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
		return null;
	}
	
	@Override
	public TemplateObject updateTemplate(LinkedHashMap<String, String> map, String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		try {
			TemplateObject object = null;
			if(taskTemplateService != null) {
				// getSession() creates a session if the request has none. The real path of the
				// context root is then handed to the service.
				object = taskTemplateService.updateObject(map, uuid, nativeRequest.getSession().getServletContext().getRealPath("."));
			}
			return object;
		} catch(Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
		return null;
	}
	
	/**
	 * templateType 1 returns a snippet, templateType 0 returns a task; any other type returns null.
	 */
	@Override
	public TemplateObject getMyTemplate(String source, String uuid, HttpServletRequest nativeRequest, HttpServletResponse response, int templateType) throws Exception {
		try {
			TemplateObject object = null;
			if(taskTemplateService != null) {
				// Any templateType other than 0 or 1 leaves object null, so null is returned
				// without setting a status.
				if(templateType == 1) {
					object = taskTemplateService.getMySnippet(source, uuid);
				} else if(templateType == 0){
					object = taskTemplateService.getMyTask(source, uuid);
				}
			}
			return object;
		} catch(Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
		return null;			
	}
	
	@Override
	public boolean myTaskExists(String source, String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		try {
			// With no service the method falls through to false, the same value it returns after a
			// failure.
			if(taskTemplateService != null) return taskTemplateService.myTaskExists(source, uuid);
			
		} catch(Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
		return false;
	}
	
	/**
	 * localeDir is expected to be the locale's directory.
	 */

	@Override
	public String getLocalizedCtm(String source, String localeDir, String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		try {
			// As in updateTemplate, getSession() may create a session before the context's real
			// path is resolved.
			if(taskTemplateService != null) return taskTemplateService.getLocalizedCtm(source, localeDir, nativeRequest.getSession().getServletContext().getRealPath("."), uuid);
			
		} catch(Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(404);
		}
		return null;		
	}

	public TemplateService getTaskTemplateService() {
		return taskTemplateService;
	}

	public void setTaskTemplateService(TemplateService taskTemplateService) {
		this.taskTemplateService = taskTemplateService;
	}
	
}
