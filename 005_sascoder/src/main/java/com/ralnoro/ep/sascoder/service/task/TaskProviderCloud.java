/*
 * Serves the task and snippet template requests. Each public method looks up the TemplateManager
 * for a session uuid, hands the work to a private helper and returns what the manager gives back.
 * On any exception it puts the encoded exception in an "Exception" response header, sets status
 * 404 and returns null (or false), so the caller sees failure only through the response. A
 * templateType of 1 selects snippet operations and 0 selects task operations; any other value
 * gives null.
 */
package com.ralnoro.ep.sascoder.service.task;

import com.ralnoro.ep.sascoder.persistence.storage.TemplateManager;
import com.ralnoro.ep.sascoder.rest.representations.TemplateObject;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.SASUtils;

import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Controller;

@Controller
public class TaskProviderCloud implements TaskProvider{
	Logger logger = Logger.getLogger(getClass());

	public TaskProviderCloud() {
	}

	/**
	 * Fetches one template by id. When the id is the root marker "~", it also prunes the root's
	 * children before returning the root.
	 */
	public TemplateObject getTemplate(String uuid, String id,
			HttpServletRequest nativeRequest, HttpServletResponse response,
			int templateType) throws Exception {
		try {
			TemplateObject object = null;
			object = getObject(id, uuid, templateType);
			// For the root only, children with the ids Favorites, MyTasks or MySnippets (any case)
			// are removed from the returned list and deleted from the store under the same
			// templateType.
			if (id.equals("~")) {
				List<TemplateObject> kids = object.getChildren();
				if (kids != null) {
					for (int i = 0; i < kids.size(); i++) {
						String kidID = kids.get(i).getId();
						if (kidID.equalsIgnoreCase("Favorites")
								|| kidID.equalsIgnoreCase("MyTasks")
								|| kidID.equalsIgnoreCase("MySnippets")) {
							// Removing shifts the later children left, so i is stepped back to
							// recheck this index. For example, [A, Favorites, MyTasks] at i=1
							// becomes [A, MyTasks], i goes back to 0, and the loop's i++ then
							// finds MyTasks at 1.
							kids.remove(i);
							i--;
							deleteObject(kidID, uuid, templateType);
						}
					}
				}
			}
			return object;
		} catch (Exception e) {
			// This error path is shared by every public wrapper except getLocalizedCtm.
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		return null;
	}

	public TemplateObject addTemplate(TemplateObject templateObject,
			String uuid, String id, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {
		try {
			TemplateObject object = null;
			object = addObject(templateObject, uuid);
			return object;
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		return null;
	}

	public String deleteTemplate(String uuid, String id,
			HttpServletRequest nativeRequest, HttpServletResponse response,
			int templateType) throws Exception {
		try {
			String object = null;
			object = deleteObject(id, uuid, templateType);
			return object;
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		return null;
	}

	public TemplateObject updateTemplate(LinkedHashMap<String, String> map,
			String uuid, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {
		try {
			TemplateObject object = null;
			// The servlet context's real path of "." is passed as the base path for the manager's
			// update.
			object = updateObject(map, uuid,nativeRequest.getSession().getServletContext().getRealPath("."));
			return object;
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		return null;
	}

	public TemplateObject getMyTemplate(String source, String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response,
			int templateType) throws Exception {
		try {
			TemplateObject object = null;
			// This calls the private three-argument overload, not itself, so there is no
			// recursion.
			object = getMyTemplate(source, uuid, templateType);
			return object;
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		return null;
	}

	public boolean myTaskExists(String source, String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response)
			throws Exception {
		try {
			// This resolves to the private two-argument overload.
			return myTaskExists(source, uuid);
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		// False is also returned on failure, so only the 404 status and header tell an error apart
		// from a missing task.
		return false;
	}

	private boolean myTaskExists(String source, String uuid) throws Exception {
		TemplateManager manager = getTemplateManager(uuid);
		// A null manager for the uuid means no task exists.
		if (manager != null) {
			return manager.myTaskExists(source);
		}
		return false;
	}

	// templateType 1 is a snippet, 0 is a task
	private TemplateObject getMyTemplate(String source, String uuid, int templateType)
			throws Exception {
		TemplateManager manager = getTemplateManager(uuid);
		if (manager != null) {
			// A templateType other than 0 or 1 falls through to null.
			if (templateType == 1) {
				return manager.getMySnippet(source);
			} else if (templateType == 0) {
				return manager.getMyTask(source);
			}
		}
		return null;
	}

	private TemplateObject addObject(TemplateObject template, String uuid)
			throws Exception {
		TemplateManager manager = getTemplateManager(uuid);
		if (manager != null) {
			return manager.addObject(template);
		}
		return null;
	}

	private TemplateObject updateObject(LinkedHashMap<String, String> map,
			String uuid, String midPath) throws Exception {
		TemplateManager manager = getTemplateManager(uuid);
		if (manager != null) {
			return manager.updateObject(map, midPath);
		}
		return null;
	}

	private String deleteObject(String id, String uuid, int templateType)
			throws Exception {
		TemplateManager manager = getTemplateManager(uuid);
		if (manager != null) {
			if (templateType == 1) {
				return manager.deleteSnippetObject(id);
			} else if (templateType == 0) {
				return manager.deleteTaskObject(id);
			}
		}
		return null;
	}

	private TemplateObject getObject(String id, String uuid, int templateType)
			throws Exception {
		TemplateManager manager = getTemplateManager(uuid);
		if (manager != null) {
			if (templateType == 1) {
				return manager.getSnippetObject(id);
			} else if (templateType == 0) {
				return manager.getTaskObject(id);
			}
		}
		return null;
	}

	/**
	 * Unlike the other public methods this has no catch, so exceptions reach the caller and no
	 * header or status is set.
	 */
	public String getLocalizedCtm(String source, String localeDir,
			String uuid, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {
		TemplateManager manager = getTemplateManager(uuid);
		if (manager != null) {
			return manager.getLocalizedCtm(source, localeDir, nativeRequest
					.getSession().getServletContext().getRealPath("."));
		}
		return null;
	}

	/**
	 * The session is looked up again by uuid on every call through the SessionManager singleton,
	 * so no manager is held between requests.
	 */
	private TemplateManager getTemplateManager(String uuid) throws Exception {
		return SessionManager
				.getSessionManager().getSession(uuid).getTemplateManager();
	}
}
