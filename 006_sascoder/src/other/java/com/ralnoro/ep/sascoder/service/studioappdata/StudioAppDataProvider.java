package com.ralnoro.ep.sascoder.service.studioappdata;

import com.ralnoro.ep.sascoder.rest.representations.RestSession;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.List;
import java.util.Map;

/**
 * Reads and writes per-user Studio preference files, one file per key, in the session's state
 * directory on the SAS server.
 */
public interface StudioAppDataProvider 
{
	/**
	 * Writes the value of a Studio preference to the SAS server.
	 */
	public void setStudioAppData(RestSession session, String key, String value) throws Exception;
	
	/**
	 * Reads the value of a Studio preference from the SAS server.
	 */
	public String getStudioAppData(RestSession session, String key) throws Exception;
	
	/**
	 * Servlet-level variants that resolve the session id and take the key from the request's "key"
	 * parameter.
	 */
	public void setStudioAppData(String session, HttpServletRequest request, HttpServletResponse response) throws Exception;
	public void getStudioAppData(String session, HttpServletRequest request, HttpServletResponse response) throws Exception;
	
	/**
	 * Returns a Map of the requested options, using the option keys as the Map keys, and the Map values
	 * being the name value pairs read from the option key file on the SAS server
	 * @throws Exception
	 */
	public Map getStudioAppDataBatch(RestSession session, HttpServletRequest request, HttpServletResponse response) throws Exception;
	
	
	/**
	 * Resets the stored Studio settings.
	 */
	public void resetStudioAppData(RestSession session, HttpServletRequest request, HttpServletResponse response) throws Exception;
	
	
	/**
	 * Deletes the stored data for the given preference key.
	 */
	public void deleteStudioAppData(RestSession session, String key) throws Exception;	
	
	/**
	 * Returns the names of the files in the Studio state directory.
	 */
	public List<String> listFilesInDirectory(RestSession session) throws Exception;
}
