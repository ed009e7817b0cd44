package com.ralnoro.ep.sascoder.service.preferences;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.PathVariable;

/**
 * Interface class that provides access to SAS user preferences. 
 */
public interface PreferencesProvider {

	/**
	 * Create or update SAS user preferences.
	 * 
	 * 
	 * @param uuid                       current workspace session UUID.
	 * @param nativeRequest              the current native request.
	 * @param response                   the current HTTP response.
	 * @throws Exception                 if a SAS or internal error occurs.
	 */
	public abstract void setPreferences(@PathVariable("session") String uuid, javax.servlet.http.HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception;

	/**
	 * Retrieve SAS user preferences.
	 * 
	 * 
	 * @param uuid                       current workspace session UUID.
	 * @param nativeRequest              the current native request.
	 * @param response                   the current HTTP response.
	 * @throws Exception                 if a SAS or internal error occurs.
	 */
	public abstract void getPreferences(@PathVariable("session") String uuid, javax.servlet.http.HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception;
	
	/**
	 * Retrieve multiple user preferences, passing the keys in an array in the payload.
	 * 
	 * @param uuid                       current workspace session UUID.
	 * @param nativeRequest              the current native request.
	 * @param response                   the current HTTP response.
	 * @return                           the preferences read, by key.
	 * @throws Exception                 if a SAS or internal error occurs.
	 */
	public abstract Map getPreferencesBatch(@PathVariable("session") String uuid, javax.servlet.http.HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception;

	
	/**
	 * Delete a specified preference.
	 * 
	 * @param uuid                       current workspace session UUID.
	 * @param nativeRequest              the current native request.
	 * @param response                   the current HTTP response.
	 * @throws Exception                 if a SAS or internal error occurs.
	 */
	public abstract void deletePreference(@PathVariable("session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception;


	/**
	 * Reset a specified preference, or all preferences.
	 * 
	 * @param uuid                       current workspace session UUID.
	 * @param nativeRequest              the current native request.
	 * @param response                   the current HTTP response.
	 * @throws Exception                 if a SAS or internal error occurs.
	 */
	public abstract void resetPreferences(@PathVariable("session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception;
	
	
}
