/*
 * Gives callers one storage facade: it owns a temporary folder on the local file system for each
 * instance and forwards storage calls to an IStorageProvider set after construction. The first
 * instance created in the class loader wipes the shared SASStudioTemp root before making its own
 * randomly keyed subfolder, and close removes only that subfolder. getPreferences reads a JSON map
 * of strings from the provider's studio data path.
 */
package com.ralnoro.ep.sascoder.persistence.storage;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnoro.ep.sascoder.utilities.FileUtil;
import com.ralnoro.ep.sascoder.utilities.Util;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StorageManager {

	/**
	 * Example: a tempRootPath of /tmp gives m_TempRoot /tmp/SASStudioTemp and a TempPath of
	 * /tmp/SASStudioTemp/<key>. If the folder cannot be created the constructor throws, so no
	 * instance exists without its folder.
	 */
	public StorageManager(String tempRootPath) throws Exception{
		
		m_TempRoot = FileUtil.combinePaths(tempRootPath, c_TempFolderName);
		
		if (s_First) clean();
		
		TempFolder = FileUtil.combinePaths(c_TempFolderName, Util.getUniqueKey(8, false));
		TempPath = FileUtil.combinePaths(tempRootPath, TempFolder);
		
		if (!FileUtil.createDirectoryWithRetry(new File(TempPath))) throw new Exception(String.format("Could not create temp file folder [%s]", TempPath));
	}
		
	/**
	 * Must be called before any delegating method, since m_Provider starts null and every
	 * forwarder dereferences it.
	 */
	public void setProvider(IStorageProvider provider) {
		m_Provider = provider;
	}

	public String getSaveStorageType() {
		return m_Provider.getSaveStorageType();
	}
	public void setSaveStorageType(String storageType) {
		m_Provider.setSaveStorageType(storageType);
	}
	
	public String getRetrieveStorageType() {
		return m_Provider.getRetrieveStorageType();
	}
	public void setRetrieveStorageType(String storageType) {
		m_Provider.setRetrieveStorageType(storageType);
	}
	
	public Map<String, String> getPreferences(String preferenceName) throws Exception{
	    // Reads <studio data path>/preferences/<preferenceName>. A missing file, or one whose
	    // existence check throws, gives null, while malformed JSON throws from readValue.
	    String fileName = FileUtil.combinePaths(getStudioDataPath(), "preferences", preferenceName);
        if (exists(fileName))
        {
            String content = retrieve(fileName, null);
            if (content != null)
            {
                ObjectMapper mapper = new ObjectMapper();
                Map<String, String> results =
                    mapper.readValue(content, new TypeReference<Map<String, String>>(){});
                return results;
            }
        }
        return null;
	}
	
	public String getHomePath() {return m_Provider.getHomePath();}
	public String getStudioDataPath() {return m_Provider.getStudioDataPath();}

	/**
	 * Unlike fileExists, this turns provider exceptions into false. The null uuid keeps
	 * IOMFilesystemProvider on its disk branch.
	 */
	public boolean exists(String path) throws Exception {
		try{
			return m_Provider.exists(null, path);
		}catch(Exception ex){
			return false;
		}
	}
	public boolean fileExists(String uuid, String path) throws Exception {
		return m_Provider.exists(uuid, path, false, false);
	}
	
	public boolean fileExists(String uuid, String path, Boolean target) throws Exception {
		return m_Provider.exists(uuid, path, target, false);
	}
	
	public boolean fileExists(String uuid, String path, Boolean target, Boolean bDir) throws Exception {
		return m_Provider.exists(uuid, path, target, bDir);
	}
	
	public void save(String uuid, String parentPath, String name, String contents, String encoding) throws Exception {
		m_Provider.save(uuid, parentPath, name, contents, encoding);
	}
	
	public void save(String parentPath, String name, InputStream contents) throws Exception {
		m_Provider.save(parentPath, name, contents);
	}
	
	public String retrieveContent(String uuid, String path, String os) throws Exception {
		// Passes a null encoding, which IOMFilesystemProvider decodes as UTF-8.
		return m_Provider.retrieveContent(uuid, path, os, null);
	}
	
	public String retrieve(String path, String encoding) throws Exception {
		return m_Provider.retrieve(path, encoding);
	}
	
	public String retrieveFile(String uuid, String path) throws Exception {
		return m_Provider.retrieveFile(uuid, path, null);
	}

	public void deleteFile(String path) throws Exception {
		m_Provider.deleteFile(path);
	}
	
	public String createFolder(String parentPath, String name) throws Exception {
		return m_Provider.createFolder(parentPath, name);
	}
	public void deleteFolder(String path) throws Exception {
		m_Provider.deleteFolder(path);
	}
	
	/**
	 * Deletes only this instance's folder. Failures are logged, so the folder may remain
	 * afterwards.
	 */
	public void close(){
		try
		{
			File f = new File(TempPath);
			
			if (f.exists()){
				FileUtil.deleteRecursive(f);
			}
		
		}catch(Exception ex){
			s_Logger.error("Exception during close: ", ex);
		}
	}
	
	/**
	 * s_First is checked again under the class lock, so two constructors racing past the first
	 * check clean only once, and none creates its folder before the wipe is done.
	 */
	private synchronized void clean(){
		
		// clean temp space
		synchronized (StorageManager.class)
		{
		if (s_First)
		{
			try{
				
				File f = new File(m_TempRoot);
			   
				if (f.exists()){
					FileUtil.deleteRecursive(f);
				}
			
			}catch(Exception e){
				s_Logger.error("Unable to cleanup temporary files.", e);
			}
			// The flag is cleared after deleting; a failed cleanup is logged and never retried.
			s_First = false;
		}
		}
	}
		
	/**
	 * Set through setProvider and used by every delegating method.
	 */
	IStorageProvider m_Provider;
	/**
	 * Relative to tempRootPath, for example SASStudioTemp/<key>. TempPath is the same folder
	 * joined onto tempRootPath.
	 */
	public String TempFolder;
	public String TempPath;
	
	String m_TempRoot;

	/**
	 * Static, so the wipe runs only for the first instance. Being volatile lets the unlocked check
	 * in the constructor see the cleared value.
	 */
	private static volatile boolean s_First = true;
	private static final String c_TempFolderName = "SASStudioTemp";
	
	private static final Logger s_Logger = LogManager.getLogger(StorageManager.class.getName());
}
