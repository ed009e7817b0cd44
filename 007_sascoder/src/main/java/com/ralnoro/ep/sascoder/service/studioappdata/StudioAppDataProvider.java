/*
 * Declares the operations for storing, reading, resetting, deleting and listing per-session
 * application data entries by key. Some methods take a RestSession and plain strings. The others
 * take the raw servlet request and response, reading inputs from the request and reporting results
 * or errors through the response.
 */
package com.ralnoro.ep.sascoder.service.studioappdata;

import com.ralnoro.ep.sascoder.rest.representations.RestSession;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface StudioAppDataProvider {

	public abstract void setStudioAppData(
			RestSession session, String key, String value)
			throws Exception;

	public abstract String getStudioAppData(RestSession session, String key)
			throws Exception;

	/**
	 * The session is given by its uuid string, and the key and value come from the request, not
	 * from arguments.
	 */
	void setStudioAppData(String uuid,
			HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception;

	void getStudioAppData(String uuid,
			HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception;

	Map getStudioAppDataBatch(RestSession session,
			HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception;

	void resetStudioAppData(RestSession session,
			HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception;

	void deleteStudioAppData(RestSession session, String key)
			throws Exception;

	/**
	 * Returns the names of the stored entries for the given session.
	 */
	public abstract List<String> listFilesInDirectory(RestSession session) throws Exception;

}
