package com.ralnoro.ep.sascoder.service;

import com.ralnoro.ep.sascoder.persistence.storage.TemplateManager;
import com.ralnoro.ep.sascoder.rest.representations.TemplateObject;
import com.ralnoro.ep.sascoder.session.SessionManager;

import java.util.LinkedHashMap;

import org.apache.log4j.Logger;

/* This service is the interface between the restful resource
 * and the data source.
 * 
 * 
 */
public class TemplateService {

	TreeService treeService;
	
	Logger logger = Logger.getLogger(getClass());

	public TemplateService() {
	}

	/* getter/setter for treeService */
	public TreeService getTreeService() {
		return treeService;
	}

	public void setTreeService(TreeService treeService) {
		this.treeService = treeService;
	}

	/* add a new user defined template to the data source*/

	public TemplateObject addObject(TemplateObject template, String uuid) throws Exception {
		
		// Every method in this service throws when no session has this uuid (from the session
		// lookup), and returns null, or false, when the session has no template manager.
		TemplateManager man = getTemplateManager(uuid);
		
		if (man != null)
			return man.addObject(template);
		
		return null;
	}
	/* get a user defined snippet from the template manager */

	public TemplateObject getMySnippet(String source, String uuid) throws Exception {
	
		TemplateManager man = getTemplateManager(uuid);
		
		if (man != null)
			return man.getMySnippet(source);

		return null;
	}

	/* get a user defined task from the template manager */

	public TemplateObject getMyTask(String source, String uuid) throws Exception {
		
		TemplateManager man = getTemplateManager(uuid);
		
		if (man != null)
			return man.getMyTask(source);

		return null;
	}

	public boolean myTaskExists(String source, String uuid)
			throws Exception {
		
		TemplateManager man = getTemplateManager(uuid);
		
		if (man != null)
			return man.myTaskExists(source);

		return false;
	}
	/*	 * update a template with the LinkedHashMap of values	 */

	public TemplateObject updateObject(LinkedHashMap<String, String> map,
			String uuid, String midPath) throws Exception {
		TemplateManager man = getTemplateManager(uuid);
		
		if (man != null)
			return man.updateObject(map, midPath);

		return null;
	}

	/* delete a task or snippet object from the data source (type 1: snippet, 0: task) */
	
	public String deleteObject(String id, String uuid, int templateType) throws Exception {
		String result = null;
		TemplateManager man = getTemplateManager(uuid);
		
		if (man != null)
		{
			if (templateType == 1)
				result = man.deleteSnippetObject(id);
			else if (templateType == 0)
				result = man.deleteTaskObject(id);
		}
			
		return result;

	}

	/* get a task or snippet template from data source (type 1: snippet, 0: task) */
	
	public TemplateObject getObject(String id, String uuid, int templateType) throws Exception {
		TemplateObject result = null;

		TemplateManager man = getTemplateManager(uuid);

		
		if (man != null)
		{
			if (templateType == 1)
				result = man.getSnippetObject(id);
			else if (templateType == 0)
				result = man.getTaskObject(id);

		}
		return result;
	}

	/* gets the localized content for a built-in template */

	public String getLocalizedCtm(String source, String dojoLocale,
			String midPath, String uuid) throws Exception {
		
		TemplateManager man = getTemplateManager(uuid);
		
		if (man != null)
			return man.getLocalizedCtm(source, dojoLocale, midPath);
			

		return null;

	}

	/* gets the template manager for this user session*/
	
	private TemplateManager getTemplateManager(String uuid) throws Exception
	{
		// Each user session, identified by uuid, has its own template manager.
		return SessionManager.getSessionManager().getSession(uuid).getTemplateManager();
	}
}
