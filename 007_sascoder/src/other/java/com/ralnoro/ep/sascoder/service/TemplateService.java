/*
 * Forwards template and snippet operations to the TemplateManager of the session named by a uuid.
 * Each call looks up the RestSession through SessionManager and then delegates; this class keeps
 * no state of its own. For the id-based get and delete, a templateType of 1 selects snippets, 0
 * selects tasks, and any other value returns null.
 */
package com.ralnoro.ep.sascoder.service;

import com.ralnoro.ep.sascoder.persistence.storage.TemplateManager;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.TemplateObject;
import com.ralnoro.ep.sascoder.session.SessionManager;

import java.util.LinkedHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TemplateService
{
	private static final Logger logger = LogManager.getLogger(TemplateService.class);

	public TemplateService()
	{
	}

	/**
	 * Accepts a tree service for configuration; it is not used by this class.
	 * 
	 * @param treeService
	 **/
	public void setTreeService(TreeService treeService)
	{
	}

	public TemplateObject addObject(TemplateObject template, String uuid) throws Exception
	{
		return getTemplateManager(uuid).addObject(template);
	}

	public TemplateObject getMySnippet(String source, String uuid) throws Exception
	{
		return getTemplateManager(uuid).getMySnippet(source);
	}

	public TemplateObject getMyTask(String source, String uuid) throws Exception
	{
		return getTemplateManager(uuid).getMyTask(source);
	}

	public boolean myTaskExists(String source, String uuid) throws Exception
	{
		return getTemplateManager(uuid).myTaskExists(source);
	}

	public TemplateObject updateObject(LinkedHashMap<String, String> map, String uuid, String midPath) throws Exception
	{
		return getTemplateManager(uuid).updateObject(map, midPath);
	}
	
	/**
	 * The manager is looked up before templateType is checked, so an unsupported type such as 2
	 * still resolves the session before returning null without deleting anything.
	 */
	public String deleteObject(String id, String uuid, int templateType) throws Exception 
	{
		TemplateManager manager=getTemplateManager(uuid);
		if (templateType == 1) {
			return manager.deleteSnippetObject(id);
		}
		else if (templateType == 0) {
			return manager.deleteTaskObject(id);
		}
		else {
			return null;
		}
	}

	/**
	 * Uses the same type mapping as deleteObject: 1 reads a snippet, 0 reads a task, and any other
	 * value yields null.
	 */
	public TemplateObject getObject(String id, String uuid, int templateType) throws Exception 
	{
		TemplateManager manager=getTemplateManager(uuid);
		if (templateType == 1) {
			return manager.getSnippetObject(id);
		}
		else if (templateType == 0) {
			return manager.getTaskObject(id);
		}
		else
			return null;
	}
	
	/**
	 * The source, Dojo locale and midPath are passed unchanged to the session's manager, which
	 * produces the localized content.
	 */
	public String getLocalizedCtm(String source, String dojoLocale, String midPath, String uuid) throws Exception 
	{
		return getTemplateManager(uuid).getLocalizedCtm(source,dojoLocale, midPath);
	}
	
	/**
	 * @return the template manager of the session identified by uuid
	 */
	private TemplateManager getTemplateManager(String uuid) throws Exception
	{
		// The session is looked up fresh on every call, so a manager replaced on the session is
		// picked up by the next call.
		RestSession session = SessionManager.getSessionManager().getSession(uuid);
		TemplateManager manager=session.getTemplateManager();
		return manager;
	}
}
