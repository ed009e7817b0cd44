/*
 * Computes a fixed folder layout under a root folder (temp, and system with images, users and
 * tasks beneath it) and a matching image URL under a root URL. initSystem wipes and recreates temp
 * and creates the system folders. setUserid must run before getUserTaskFolder, which builds its
 * path from the stored user id.
 */
package com.ralnoro.ep.sascoder.utilities;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Paths is a utility class to centrally hold and manage paths for all files.
 */
public class Paths {

	private String m_RootURL;
	private String m_RootFolder;
	private String m_TempFolderName;
	private String m_Userid;

	public Paths(String rootURL, String rootFolder)
			throws FileNotFoundException {
		m_RootURL = rootURL;
		m_RootFolder = rootFolder;
	}

	public void initSystem() throws FileNotFoundException {

		// check the temp dir exists and delete it if necessary
		File f = new File(getTempRoot());
		if (f.exists()) {
			FileUtil.deleteRecursive(f);
		}

		// create system folders
		FileUtil.createDirectoryWithRetry(f);
		// mkdir creates only one level, so the system folder must exist before images, users and
		// tasks are made beneath it.
		f = new File(getSystemFolder());
		f.mkdir();
		f = new File(getImagesFolder());
		f.mkdir();
		f = new File(getUsersFolder());
		f.mkdir();
		f = new File(getTaskFolder());
		f.mkdir();
	}

	public void setUserid(String userid) {
		m_Userid = userid;
		// mkdirs also creates the users folder and the user's own folder when they are missing,
		// giving users/<userid>/tasks.
		File f = new File(getUserTaskFolder()); // create the user's task folder
												// if necessary
		f.mkdirs();
	}

	public String getTempRoot() {
		return FileUtil.combinePaths(m_RootFolder, "temp");
	}

	public String makeTempFolder() {
		// Each call replaces the stored folder name with a new key, so only the latest temp folder
		// is remembered.
		m_TempFolderName = Util.getUniqueKey(8, false);
		String tempPath = FileUtil.combinePaths(getTempRoot(), m_TempFolderName);
		FileUtil.createDirectoryWithRetry(new File(tempPath));
		return tempPath;
	}

	public String getSystemFolder() {
		return FileUtil.combinePaths(m_RootFolder, "system");
	}

	public String getImagesFolder() {
		return FileUtil.combinePaths(getSystemFolder(), "images");
	}

	public String getUsersFolder() {
		return FileUtil.combinePaths(getSystemFolder(), "users");
	}

	public String getTaskFolder() {
		return FileUtil.combinePaths(getSystemFolder(), "tasks");
	}
	
	public String getUserTaskFolder() {
		return FileUtil.combinePaths(getUsersFolder(), m_Userid, "tasks");
	}

	public String getImageURL() {
		return m_RootURL + "/system/images";
	}

	public String getRootURL() {
		return m_RootURL;
	}
	
	public String getRootFolder(){
		return m_RootFolder;
	}
}
