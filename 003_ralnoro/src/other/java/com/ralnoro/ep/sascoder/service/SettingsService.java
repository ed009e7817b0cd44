/*
 * Reads the global shortcut and repository settings, stored as shortcuts.xml and repositories.xml
 * in a preferences directory on the session's SAS server, and turns them into FolderShortcut and
 * TaskRepository objects marked global. Each read has three overloads that chain: a uuid is
 * resolved to a RestSession through SessionManager, a session gets the directory from
 * sasWorkspaceService, and the session-plus-path form does the reading and XML parsing. The
 * streamBack methods write the results as JSON to an HTTP response, while getLoadedShortcuts and
 * getLoadedRepos cache them in fields of this service. sasWorkspaceService must be injected
 * through its setter before the overloads that look up the directory are called.
 */
package com.ralnoro.ep.sascoder.service;

import com.ralnoro.ep.sascoder.rest.representations.FolderShortcut;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.TaskRepository;
import com.ralnoro.ep.sascoder.rest.representations.TaskRepositoryWrapper;
import com.ralnoro.ep.sascoder.service.contentworkspace.ContentWorkspaceProviderIntegrated;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.SecureString;
import com.ralnoro.ep.sascoder.utilities.xml.XElement;
import com.ralnoro.ep.sascoder.webdms.service.sas.SasWorkspaceService;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;

public class SettingsService {

	/**
	 * Supplies the global settings directory for the overloads that are not given a path.
	 */
	private SasWorkspaceService sasWorkspaceService;
	
	/**
	 * Cached by getLoadedShortcuts for the uuid in shortcutsUuid, and reloaded when another uuid asks.
	 */
	private List shortcuts;
	
	/**
	 * Uuid the cached shortcuts belong to. It is assigned only after a successful read, so a
	 * failed read leaves the previous list and uuid in place.
	 */
	private String shortcutsUuid;
	
	/**
	 * Cached repository settings; once set, this class never resets them.
	 */
	private TaskRepositoryWrapper repos;
	
	
	Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Serializes the wrapper straight onto the response output stream; this method sets no headers
	 * such as the content type.
	 */
	public void streamBackRepositoriesSettings(HttpServletResponse response,RestSession session,String globalPrefsPath) throws Exception {
		
		TaskRepositoryWrapper repoWrapper = readRepositoriesSettings(session,globalPrefsPath); 
		
		ObjectMapper mapper = new ObjectMapper();
		mapper.writeValue(response.getOutputStream(), repoWrapper);

	}


	public void streamBackShortcutsSettings(HttpServletResponse response,RestSession session,String globalPrefsPath) throws Exception {
		
		List shortcutList= readShortcutsSettings(session,globalPrefsPath); 
		ObjectMapper mapper = new ObjectMapper();
		mapper.writeValue(response.getOutputStream(), shortcutList);

	}
	
	public List readShortcutsSettings(String uuid) throws Exception {
		RestSession session = SessionManager.getSessionManager().getSession(uuid);
		return readShortcutsSettings(session);
	}		
	
	
	public List readShortcutsSettings(RestSession session) throws Exception {
		
		String globalPrefsPath = sasWorkspaceService.getGlobalSettings();
	
		return readShortcutsSettings(session,globalPrefsPath);
		
		
	}
	


	
	/**
	 * The file is read as raw bytes into memory and decoded as UTF-8 before parsing. Only Shortcut
	 * elements that carry attributes become shortcuts, kept in document order. Every attribute
	 * value is XML-unescaped, so &amp; in the file becomes &.
	 */
	public List readShortcutsSettings(RestSession session,String globalPrefsPath) throws Exception {
		
		String os = session.getSasOS();
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		ContentWorkspaceProviderIntegrated.doBinaryRead(session,globalPrefsPath+"/shortcuts.xml", baos,os);
		
		String settingsOutput= new String(baos.toByteArray(),"UTF-8");

		List<FolderShortcut> shortcutList = new ArrayList<FolderShortcut>();
		
		XElement xShortcuts = XElement.parse(settingsOutput);
		
		List<XElement> el_shortcuts = xShortcuts.elements("Shortcut");
		
		Iterator<XElement> it  = el_shortcuts.iterator();
		
		while(it.hasNext()) {
			
			
			XElement globalShortcut = it.next();
			
			if(globalShortcut.hasAttributes()) {

				FolderShortcut globalShortcutObj = new FolderShortcut();
				
				String name = StringEscapeUtils.unescapeXml(globalShortcut.getAttributeValue("name"));
				String user = StringEscapeUtils.unescapeXml(globalShortcut.getAttributeValue("user"));
				String host = StringEscapeUtils.unescapeXml(globalShortcut.getAttributeValue("host"));
				String password = StringEscapeUtils.unescapeXml(globalShortcut.getAttributeValue("password"));
				String dir = StringEscapeUtils.unescapeXml(globalShortcut.getAttributeValue("dir"));
				// The <userid> placeholder is filled in for each session: with a SAS user id of
				// u123, a dir of /home/<userid>/sas becomes /home/u123/sas.
				dir = dir.replace("<userid>",session.getSasSysUserId());
				String type = StringEscapeUtils.unescapeXml(globalShortcut.getAttributeValue("type"));

				
				globalShortcutObj.setName(name);
				globalShortcutObj.setDir(dir);
				globalShortcutObj.setType(type);
				globalShortcutObj.setHost(host);
				globalShortcutObj.setUser(user);
				globalShortcutObj.setPassword(password);
				// Everything read here comes from the shared global file, so each entry is flagged
				// global.
				globalShortcutObj.setGlobal(true);
		
				shortcutList.add(globalShortcutObj);
					
				
			}
		}
		
		
		return shortcutList;

		
		
	}
	
	
	
	/**
	 * The cached list is returned only to the uuid it was read for; any other uuid reloads it.
	 */
	public synchronized List getLoadedShortcuts(String uuid) throws Exception {
		
		// A hit needs a loaded list and the same non-null uuid, so a null uuid always rereads the
		// file.
		if(this.shortcuts != null && uuid != null && uuid.equals(this.shortcutsUuid)) {
			return this.shortcuts;
		} else {
			shortcuts = readShortcutsSettings(uuid);
			shortcutsUuid = uuid;
			return shortcuts;
		}
		
	}
	
	public TaskRepositoryWrapper readRepositoriesSettings(String uuid) throws Exception {
		
		RestSession session = SessionManager.getSessionManager().getSession(uuid);
		
		return readRepositoriesSettings(session);
		
		
	}	
	public TaskRepositoryWrapper readRepositoriesSettings(RestSession session) throws Exception {
	
		String globalPrefsPath = sasWorkspaceService.getGlobalSettings();
		
		return readRepositoriesSettings(session,globalPrefsPath);
		
		
	}

	
	/**
	 * Follows the same read-and-parse path as the shortcuts version, over Repository elements with
	 * name, user, password and uri attributes.
	 */
	public TaskRepositoryWrapper readRepositoriesSettings(RestSession session,String globalPrefsPath) throws Exception {
		
		String os = session.getSasOS();
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		ContentWorkspaceProviderIntegrated.doBinaryRead(session,globalPrefsPath+"/repositories.xml", baos,os);
		
		String settingsOutput= new String(baos.toByteArray(),"UTF-8");

		List<TaskRepository> repos = new ArrayList<TaskRepository>();
		
		XElement xRepos = XElement.parse(settingsOutput);
		
		List<XElement> el_repos = xRepos.elements("Repository");
		
		Iterator<XElement> it  = el_repos.iterator();
		
		while(it.hasNext()) {
			
			
			XElement repo = it.next();
			
			if(repo.hasAttributes()) {

				TaskRepository tr = new TaskRepository();
				
				String name = StringEscapeUtils.unescapeXml(repo.getAttributeValue("name"));
				String user = StringEscapeUtils.unescapeXml(repo.getAttributeValue("user"));
				
				// An absent password attribute yields an empty SecureString, so a repository built
				// here never carries a null password.
				SecureString password = SecureString.createFromString("");
				if(repo.getAttributeValue("password") != null) {
					password = SecureString.createFromString(StringEscapeUtils.unescapeXml(repo.getAttributeValue("password")));
				}
				String uri = StringEscapeUtils.unescapeXml(repo.getAttributeValue("uri"));
				

				tr.setName(name);
				tr.setPassword(password);
				tr.setUri(uri);
				tr.setUserid(user);
				tr.setGlobal(true);
				
				repos.add(tr);

				
			}
		}
		
		// Returned inside a TaskRepositoryWrapper, which is also the object
		// streamBackRepositoriesSettings serializes.
		TaskRepositoryWrapper<TaskRepository> repoWrapper = new TaskRepositoryWrapper<TaskRepository>();
		repoWrapper.setTaskRepositories(repos);
		
		return repoWrapper;

		
	}


	/**
	 * The result for the first uuid is kept for all later callers.
	 */
	public TaskRepositoryWrapper getLoadedRepos(String uuid) throws Exception {
		
		// Unlike getLoadedShortcuts, the uuid is only used when nothing is cached yet.
		if(repos != null) {
			return repos;
		} else {
			repos = readRepositoriesSettings(uuid);
			return repos;
		}
		
	}


	public void setSasWorkspaceService(SasWorkspaceService sasWorkspaceService) {
		
		this.sasWorkspaceService = sasWorkspaceService;
		
		
	}

}
