/*
 * Declares the operations a controller uses to fetch, add, delete and update task or snippet
 * templates for a locale, to look up a user's own task or snippet, to test whether one exists, and
 * to get a localized CTM text. Each call also receives the servlet request and response.
 */
package com.ralnoro.ep.sascoder.service.task;

import com.ralnoro.ep.sascoder.rest.representations.TemplateObject;

import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface TaskProvider 
{
	public TemplateObject getTemplate(String localeExt, String id, HttpServletRequest nativeRequest, HttpServletResponse response, int objectType) throws Exception;
	public TemplateObject addTemplate(TemplateObject template, String localeExt, String id, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception;
	public String deleteTemplate(String localeExt, String id, HttpServletRequest nativeRequest, HttpServletResponse response, int objectType) throws Exception;
	public TemplateObject updateTemplate(LinkedHashMap<String, String> templateValues, String localeExt, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception;
	public TemplateObject getMyTemplate(String applicationCode, String id, HttpServletRequest nativeRequest, HttpServletResponse response, int objectType) throws Exception;
	public boolean myTaskExists(String applicationCode, String id, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception;
	public String getLocalizedCtm(String applicationCode, String id, String localeExt, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception;
	
	/**
	 * Selectors for the objectType argument: 0 for tasks, 1 for snippets. Interface fields are
	 * implicitly final.
	 */
	public static int TASKS = 0;
	public static int SNIPPETS = 1;

}
