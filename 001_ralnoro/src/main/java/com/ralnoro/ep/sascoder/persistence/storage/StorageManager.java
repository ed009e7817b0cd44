/*
 * StorageManager gives each instance its own temp folder and hands every file operation to a
 * pluggable IStorageProvider. The first instance built clears the shared temp root, then each
 * instance creates a subfolder named by Util.getUniqueKey(8, false), which close deletes again.
 * setProvider must be called before any other method except close, because they all go through
 * m_Provider. getPreferences reads a JSON file from the provider's studio data path into a string
 * map.
 */
package com.ralnoro.ep.sascoder.persistence.storage;

import com.ralnoro.ep.sascoder.utilities.FileUtil;
import com.ralnoro.ep.sascoder.utilities.Util;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class StorageManager
{
	public StorageManager(String tempRootPath) throws Exception
	{
		m_TempRoot  = FileUtil.combinePaths(tempRootPath, c_TempFolderName);
		
		// This unlocked check is only a quick path; clean checks s_First again under the class
		// lock, so only one instance clears the root.
		if(s_First)
		{
			clean();
		}
		
		// TempFolder is relative (temp folder name plus key), while TempPath is absolute under
		// tempRootPath; if the folder cannot be created the constructor throws, so no instance
		// exists without it.
		TempFolder = FileUtil.combinePaths( c_TempFolderName, Util.getUniqueKey(8, false) );
		TempPath   = FileUtil.combinePaths(tempRootPath, TempFolder);
		
		if(!FileUtil.createDirectoryWithRetry(new File(TempPath)))
		{
			throw new Exception(String.format("Could not create temp file folder [%s]", TempPath)); 
		}	
	}

	public void setProvider(IStorageProvider provider)
	{
		m_Provider = provider;
	}
	
	/**
	 * These accessors throw NullPointerException if setProvider has not yet been called.
	 */
	public String getSaveStorageType() {
		return m_Provider.getSaveStorageType();
	}

	/**
	 * @param type the saveStorageType to set
	 */
	public void setSaveStorageType(String type) {
		m_Provider.setSaveStorageType(type);
	}

	/**
	 * @return the retrieveStorageType
	 */
	public String getRetrieveStorageType() {
		return m_Provider.getRetrieveStorageType();
	}

	/**
	 * @param type the retrieveStorageType to set
	 */
	public void setRetrieveStorageType(String type) {
		m_Provider.setRetrieveStorageType(type);
	}
	
	public Map<String, String> getPreferences(String preferenceName) throws Exception
	{
		
		String fileName = FileUtil.combinePaths(getStudioDataPath(),"preferences", preferenceName);
		// exists turns provider errors into false, so a failed check returns null here; an error
		// from retrieve still propagates, as does a Jackson error when the content is not a JSON
		// object of string values.
		if (exists(fileName)) 
		{
			String content = retrieve(fileName, null);
			
			if(content != null)
			{
				ObjectMapper mapper = new ObjectMapper();			
				return mapper.readValue(content, new TypeReference<Map<String, String>>(){});
			} 
		}
		
		return null;
	}
	
	public String getHomePath()
	{
		return m_Provider.getHomePath();
	}
	
	public String getStudioDataPath()
	{
		return m_Provider.getStudioDataPath();
	}

	/**
	 * Unlike the fileExists overloads, any provider exception is swallowed and reported as false.
	 */
	public boolean exists( String path ) throws Exception {
		try{
			return m_Provider.exists(null, path);
		}
		catch(Exception e){
			return false;
		}
	}

	public boolean fileExists(String uuid, String path ) throws Exception
	{
		return m_Provider.exists(uuid, path, false, false);
	}

	public boolean fileExists(String uuid, String path, Boolean target) throws Exception
	{
		return m_Provider.exists(uuid, path, target, false);
	}

	public boolean fileExists(String uuid, String path, Boolean target, Boolean bDir) throws Exception
	{
		return m_Provider.exists( uuid, path, target, bDir);
	}

	public void save (String uuid, String parentPath, String name, String contents, String encoding ) throws Exception
	{	
		m_Provider.save(uuid, parentPath, name, contents, encoding);
	}

	public void save (String parentPath, String name, InputStream contents ) throws Exception
	{
		m_Provider.save(parentPath, name, contents);
	}
	
	public String retrieveContent (String uuid, String path, String os) throws Exception
	{		
		// The encoding is always null; IOMFilesystemProvider then decodes as UTF-8.
		return m_Provider.retrieveContent(uuid, path, os, null);
	}
	
	public String retrieve (String path, String encoding) throws Exception
	{		
		return m_Provider.retrieve(path, encoding);
	}
	
	public String retrieveFile (String uuid, String path) throws Exception
	{
		return m_Provider.retrieveFile(uuid, path, null);
	}

	public void deleteFile(String path) throws Exception
	{
		m_Provider.deleteFile(path);
	}
	
	public String createFolder(String parentPath, String name) throws Exception
	{
		return m_Provider.createFolder(parentPath, name);
	}
	
	public void deleteFolder(String path) throws Exception
	{
		m_Provider.deleteFolder(path);
	}
	
	public void close()
	{
		try
		{
			File f = new File(TempPath);
			if ( f.exists() ) {
				FileUtil.deleteRecursive(f);
				
			}
		}
		catch(Exception ex)
		{
			s_Logger.error("Exception during close: ", ex);
		}
	}
	private synchronized void clean()
	{
		// The class lock makes the check-and-clear of the static flag atomic across all instances,
		// not just this one.
		synchronized (StorageManager.class)
		{
			if ( StorageManager.s_First )
			{
				try
				{			
					File f = new File(m_TempRoot);
					if ( f.exists() ) {
						FileUtil.deleteRecursive(f);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				// The flag is cleared after the try block even when deletion failed, so the root
				// is never cleaned twice.
				StorageManager.s_First = false;
			}
		}
	}

	public String TempFolder;
	public String TempPath;

	String m_TempRoot;
	IStorageProvider m_Provider;
	
	private static volatile boolean s_First      = true;
	
	private static final Logger s_Logger = Logger.getLogger(StorageManager.class.getName());
	
	private static final String c_TempFolderName = "SASStudioTemp"; // used for the root of all temp data
}
