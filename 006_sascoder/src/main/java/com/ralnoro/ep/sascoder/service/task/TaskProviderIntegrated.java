/*
 * Implements the template operations by delegating each call to an injected TemplateService, so
 * the class itself holds no template logic. Every method follows the same pattern. When no service
 * has been set, it returns null (or false) without touching the response; otherwise it forwards
 * the arguments. Any exception becomes an encoded "Exception" header plus a 404 status and a null
 * or false return, so callers see failure only through the response. The update and localized CTM
 * calls also pass the service the web application's root directory on disk.
 */
package com.ralnoro.ep.sascoder.service.task;

import com.ralnoro.ep.sascoder.rest.representations.TemplateObject;
import com.ralnoro.ep.sascoder.service.TemplateService;
import com.ralnoro.ep.sascoder.utilities.SASUtils;

import java.net.URLDecoder;
import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Controller;

@Controller
public class TaskProviderIntegrated implements TaskProvider 
{
	ApplicationContext appContext;
	Logger logger = Logger.getLogger(this.getClass());
	
	@Override
	public TemplateObject getTemplate(String localeExt, String id, HttpServletRequest nativeRequest, HttpServletResponse response, int objectType) throws Exception {
		try
		{
			TemplateObject template = null;
			
			if(this.taskTemplateService!=null)
			{
				template = this.taskTemplateService.getObject(id, localeExt, objectType);
			}
			
			return template;
	
		}
		catch (Exception e) 
		{
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}
	}
	
	@Override
	public TemplateObject addTemplate(TemplateObject template, String localeExt, String id, HttpServletRequest nativeRequest,	HttpServletResponse response) throws Exception 
	{
		try
		{
			TemplateObject retTemplate = null;
			
			if(this.taskTemplateService!=null)
			{
				retTemplate = this.taskTemplateService.addObject(template, localeExt);
			}
			
			return retTemplate;
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}
	}
	
	@Override
	public String deleteTemplate(String localeExt, String dummy, HttpServletRequest nativeRequest, HttpServletResponse response, int objectType) throws Exception
	{
		try
		{
			// The id parameter is ignored; the id is taken from the last path segment of the
			// request URI. Because String.split drops trailing empty strings, "/tasks/abc/" still
			// yields "abc".
			String id = nativeRequest.getRequestURI().split("/")[nativeRequest.getRequestURI().split("/").length-1];
			
			try {
				// double decode
				id = URLDecoder.decode(id, "UTF-8");
				// Decoding twice unwraps an id that was escaped twice: "my%2520task" becomes
				// "my%20task" and then "my task". A decode failure is rethrown and ends in the 404
				// handling below.
				id = URLDecoder.decode(id, "UTF-8");
			} catch (Exception e) {
				throw new RuntimeException("ID string decode failed:" + e.getMessage());
			}
			
			String retId = null;

			if(this.taskTemplateService!=null)
			{
				retId = this.taskTemplateService.deleteObject(id, localeExt, objectType);
			}
			
			return retId;
		}
		catch (Exception e) 
		{
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}
	}
	
	@Override
	public TemplateObject updateTemplate(LinkedHashMap<String, String> templateValues, String localeExt, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception 
	{
		try
		{
			TemplateObject retTemplate = null;
			
			if(this.taskTemplateService!=null)
			{
				// getRealPath(".") gives the filesystem path of the web app root, or null when the
				// container cannot map it to disk.
				retTemplate = this.taskTemplateService.updateObject(templateValues, localeExt, nativeRequest.getSession().getServletContext().getRealPath("."));
			}
			
			return retTemplate;
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}
	}
	
	@Override
	public TemplateObject getMyTemplate(String templatePath, String code, HttpServletRequest nativeRequest, HttpServletResponse response, int objectType) throws Exception 
	{
		try
		{
			TemplateObject template = null;
			
			if(this.taskTemplateService!=null)
			{
				// An objectType other than SNIPPETS or TASKS matches neither branch, so the result
				// stays null and no error status is set.
				if(objectType == SNIPPETS)
				{
					template = this.taskTemplateService.getMySnippet(templatePath, code);
				}
				else if(objectType == TASKS)
				{
					template = this.taskTemplateService.getMyTask(templatePath, code);
				}
			}
			
			return template;
		}
		catch (Exception e) 
		{
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}
	}
	
	@Override 
	public boolean myTaskExists(String templatePath, String id, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception 
	{
		try 
		{
			boolean retVal = false;
			
			if (this.taskTemplateService != null) 
			{
				retVal = this.taskTemplateService.myTaskExists(templatePath, id);
			}
			
			return retVal;
		}
		catch (Exception e) 
		{
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			// A lookup failure reads as false here, but unlike a plain false it also carries the
			// 404 status and the Exception header.
			return false;
		}
	}
	
	@Override
	public String getLocalizedCtm(String templatePath, String fileName, String localeExt, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		try 
		{
			if (this.taskTemplateService == null) {
				return null;
			}
			
			return this.taskTemplateService.getLocalizedCtm(templatePath, fileName, nativeRequest.getSession().getServletContext().getRealPath("."), localeExt);
		}
		catch (Exception e) 
		{
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}
	}
	
	public TemplateService getTaskTemplateService() {
		return taskTemplateService;
	}
	public void setTaskTemplateService(TemplateService taskTemplateService) {
		this.taskTemplateService = taskTemplateService;
	}	
	
	/**
	 * Injected through the setter; while it is null, every operation returns an empty result.
	 */
	TemplateService taskTemplateService;


	
}
