/*
 * Reads the global shortcut and repository settings as XML files from a settings folder and turns
 * them into FolderShortcut and TaskRepository objects marked as global. The public overloads chain
 * together: a uuid is resolved to a RestSession through SessionManager, the session-only overloads
 * take the folder path from sasWorkspaceService, and the three-argument forms read the file
 * through ContentWorkspaceProviderIntegrated, decode it as UTF-8 and parse it with XElement. The
 * stream methods serialize the same result to JSON on an HTTP response. setSasWorkspaceService
 * must run before any overload that does not take a folder path.
 */
package com.ralnoro.ep.sascoder.service;

import com.fasterxml.jackson.databind.ObjectMapper;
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
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads the shortcut and repository lists from the shared settings folder and returns them as JSON
 * or as objects. getLoadedShortcuts caches its result for the uuid it was read for; getLoadedRepos
 * caches its first result, so later calls see the same wrapper whatever uuid they pass.
 */
public class SettingsService {

	/**
	 * Set only by setSasWorkspaceService; the uuid and session-only overloads dereference it, so
	 * calling them before the setter fails with a NullPointerException.
	 */
	private SasWorkspaceService sasWorkspaceService;
	/**
	 * Together with shortcutsUuid, this forms a cache pair that getLoadedShortcuts reads and
	 * writes under the object's lock.
	 */
	private List shortcuts;
	private String shortcutsUuid;
	/**
	 * Holds the first wrapper getLoadedRepos obtained; no shown code resets it to null.
	 */
	private TaskRepositoryWrapper repos;
	Logger logger = LogManager.getLogger(this.getClass());

	public SettingsService() {
	}

	/**
	 * The wrapper is fully built before anything is written, so a read or parse exception
	 * propagates with no JSON sent on the response stream.
	 */
	public void streamBackRepositoriesSettings(HttpServletResponse response, RestSession session, String globalPrefsPath)
			throws Exception {

		TaskRepositoryWrapper repoWrapper = readRepositoriesSettings(session, globalPrefsPath);

		ObjectMapper mapper = new ObjectMapper();
		mapper.writeValue(response.getOutputStream(), repoWrapper);
	}

	/**
	 * Same order as the repository stream: the whole list is read and parsed first, then Jackson
	 * writes it as a JSON array.
	 */
	public void streamBackShortcutsSettings(HttpServletResponse response, RestSession session, String globalPrefsPath)
			throws Exception {

		List shortcutList = readShortcutsSettings(session, globalPrefsPath);

		ObjectMapper mapper = new ObjectMapper();
		mapper.writeValue(response.getOutputStream(), shortcutList);
	}

	public List readShortcutsSettings(String uuid) throws Exception {
		RestSession session = SessionManager.getSessionManager().getSession(uuid);
		return readShortcutsSettings(session);
	}

	public List readShortcutsSettings(RestSession session) throws Exception {
		String globalPrefsPath = sasWorkspaceService.getGlobalSettings();
		return readShortcutsSettings(session, globalPrefsPath);
	}

	/**
	 * The file path is the folder plus a fixed name, so "/prefs" becomes "/prefs/shortcuts.xml";
	 * the OS value from the session is passed along to the binary read.
	 */
	public List readShortcutsSettings(RestSession session, String globalPrefsPath) throws Exception {
		String os = session.getSasOS();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ContentWorkspaceProviderIntegrated.doBinaryRead(session, globalPrefsPath + "/shortcuts.xml", baos, os);

		String settingsOutput = new String(baos.toByteArray(), "UTF-8");

		List<FolderShortcut> shortcutList = new ArrayList();

		// Parses the whole decoded document, and only elements named Shortcut are taken from it.
		XElement xShortcuts = XElement.parse(settingsOutput);

		List<XElement> el_shortcuts = xShortcuts.elements("Shortcut");
		Iterator<XElement> it = el_shortcuts.iterator();

		while (it.hasNext()) {
			XElement globalShortcut = it.next();

			// A Shortcut element with no attributes at all is skipped, so an entry like an empty
			// <Shortcut/> adds nothing to the list.
			if (globalShortcut.hasAttributes()) {

				FolderShortcut globalShortcutObj = new FolderShortcut();

				// Each attribute value is unescaped separately; commons-lang unescapeXml returns
				// null for a null input.
				String name = StringEscapeUtils.unescapeXml(globalShortcut.getAttributeValue("name"));
				String user = StringEscapeUtils.unescapeXml(globalShortcut.getAttributeValue("user"));
				String host = StringEscapeUtils.unescapeXml(globalShortcut.getAttributeValue("host"));
				String password = StringEscapeUtils.unescapeXml(globalShortcut.getAttributeValue("password"));
				String dir = StringEscapeUtils.unescapeXml(globalShortcut.getAttributeValue("dir"));
				// Every literal "<userid>" token is replaced by the session's system user id, so
				// "/home/<userid>/code" with user id "abc" becomes "/home/abc/code".
				dir = dir.replace("<userid>", session.getSasSysUserId());
				String type = StringEscapeUtils.unescapeXml(globalShortcut.getAttributeValue("type"));
				globalShortcutObj.setName(name);
				globalShortcutObj.setDir(dir);
				globalShortcutObj.setType(type);
				globalShortcutObj.setHost(host);
				globalShortcutObj.setUser(user);
				globalShortcutObj.setPassword(password);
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
		// A hit needs a cached list and a non-null uuid equal to the stored one, so a null uuid
		// always rereads the file.
		if (this.shortcuts != null && uuid != null && uuid.equals(this.shortcutsUuid)) {
			return this.shortcuts;
		} else {
			// The fields are assigned only after the read returns, so if the read throws, the
			// previous list and uuid stay in place.
			this.shortcuts = readShortcutsSettings(uuid);
			this.shortcutsUuid = uuid;
			return shortcuts;
		}
	}

	public TaskRepositoryWrapper readRepositoriesSettings(String uuid) throws Exception {
		RestSession session = SessionManager.getSessionManager().getSession(uuid);
		return readRepositoriesSettings(session);
	}

	public TaskRepositoryWrapper readRepositoriesSettings(RestSession session) throws Exception {
		String globalPrefsPath = sasWorkspaceService.getGlobalSettings();
		return readRepositoriesSettings(session, globalPrefsPath);
	}

	public TaskRepositoryWrapper readRepositoriesSettings(RestSession session, String globalPrefsPath) throws Exception {
		String os = session.getSasOS();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Same read path as shortcuts, but the fixed file name is repositories.xml and elements
		// named Repository are taken.
		ContentWorkspaceProviderIntegrated.doBinaryRead(session, globalPrefsPath + "/repositories.xml", baos, os);

		String settingsOutput = new String(baos.toByteArray(), "UTF-8");
		List<TaskRepository> repos = new ArrayList();

		XElement xRepos = XElement.parse(settingsOutput);

		List<XElement> el_repos = xRepos.elements("Repository");
		Iterator<XElement> it = el_repos.iterator();

		while (it.hasNext()) {
			XElement repo = it.next();
			if (repo.hasAttributes()) {

				TaskRepository tr = new TaskRepository();

				String name = StringEscapeUtils.unescapeXml(repo.getAttributeValue("name"));
				String user = StringEscapeUtils.unescapeXml(repo.getAttributeValue("user"));
				// Defaults to an empty SecureString, so a repository without a password attribute
				// still gets a non-null password.
				SecureString password = SecureString.createFromString("");
				if (repo.getAttributeValue("password") != null) {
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
		TaskRepositoryWrapper<TaskRepository> repoWrapper = new TaskRepositoryWrapper();
		repoWrapper.setTaskRepositories(repos);
		return repoWrapper;
	}

	/**
	 * The wrapper from the first call is reused for every later uuid.
	 */
	public TaskRepositoryWrapper getLoadedRepos(String uuid) throws Exception {
		// Unlike getLoadedShortcuts, this method is not synchronized, so two concurrent first
		// calls can each read the file, and the later assignment wins.
		if (this.repos != null) {
			return this.repos;
		} else {
			this.repos = readRepositoriesSettings(uuid);
			return repos;
		}
	}

	public void setSasWorkspaceService(SasWorkspaceService sasWorkspaceService) {
		this.sasWorkspaceService = sasWorkspaceService;
	}

}
