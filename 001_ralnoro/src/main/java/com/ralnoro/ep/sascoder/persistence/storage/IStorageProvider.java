package com.ralnoro.ep.sascoder.persistence.storage;

import java.io.InputStream;

/**
 * The Interface IStorageProvider.
 */
public interface IStorageProvider
{
	/**
	 * Get home path.
	 * 
	 * @return returns path to store files
	 */
	public String getHomePath();
	
	/**
	 * Get studio data path.
	 * 
	 * @return returns SAS Studio data path
	 */
	public String getStudioDataPath();
	
	/**
	 * Saves a file.
	 * 
	 * @param uuid uuid
	 * @param parentPath the parent path
	 * @param name the name
	 * @param contents the contents
	 * @param encoding charset encoding of content
	 * 
	 * @exception Exception Could not save file
	 */
    public void save (String uuid, String parentPath, String name, String contents, String encoding ) throws Exception;
    
    /**
     * Save stream.
     * 
     * @param parentPath the parent path
     * @param name the name
     * @param contents the contents
     * 
     * @exception Exception Could not save file
     */
    public void save (String parentPath, String name, InputStream contents ) throws Exception;
    
    /**
     * Retrieve from path.
     * @param path path to retrieve from
     * @param encoding charset encoding of content
     * 
     * @return returns file content
     * 
     * @exception Exception Could not retrieve content
     */
    public String retrieve (String path, String encoding) throws Exception;

    /**
     * Retrieve path content.
     * 
     * @param uuid uuid
     * @param path the path
     * @param encoding charset encoding of content
     * 
     * @return returns path content
     * 
     * @exception Exception Could not retrieve content
     */
    public String retrieveFile (String uuid, String path, String encoding) throws Exception;

    /**
     * Retrieve path content.
     * 
     * @param uuid uuid
     * @param path the path
     * @param os target os
     * @param encoding charset encoding of content
     * 
     * @return returns path content
     * 
     * @exception Exception Could not retrieve content
     */
    public String retrieveContent (String uuid, String path, String os, String encoding) throws Exception;
    
    /**
     * Exists.
     * 
     * @param uuid uuid 
     * @param path the path
     * 
     * @return true, if the file exists
     * 
     * @exception Exception Could not perform check
     */
    public boolean exists(String uuid, String path) throws Exception;

    /**
     * Exists.
     * 
     * @param uuid uuid 
     * @param path the path
     * @param target is target
     * 
     * @return true, if the file exists
     * 
     * @exception Exception Could not perform check
     */
    public boolean exists(String uuid, String path, Boolean target) throws Exception;

    /**
     * Exists.
     * 
     * @param uuid uuid
     * @param path the path
     * @param target is target
     * @param bDir is dir
     * 
     * @return true, if the file exists
     * 
     * @exception Exception Could not perform check
     */
    public boolean exists(String uuid, String path, Boolean target, Boolean bDir) throws Exception;
    
    /**
     * Delete file.
     * 
     * @param path the path
     * 
     * @exception Exception Could not delete file
     */
    public void deleteFile(String path) throws Exception;
    
    /**
     * Create folder.
     * 
     * @param parentPath the parent path
     * @param name the name
     * 
     * @return the string
     * 
     * @exception Exception Could not create folder
     */
    public String createFolder(String parentPath, String name) throws Exception;
    
    /**
     * Delete folder.
     * 
     * @param path the path
     * 
     * @exception Exception Could not delete folder
     */
    public void deleteFolder(String path) throws Exception;

	/**
	 * @return the saveStorageType
	 */
	public String getSaveStorageType();

	/**
	 * @param type the saveStorageType to set
	 */
	public void setSaveStorageType(String type);

	/**
	 * @return the retrieveStorageType
	 */
	public String getRetrieveStorageType();

	/**
	 * @param type the retrieveStorageType to set
	 */
	public void setRetrieveStorageType(String type);
	
}
