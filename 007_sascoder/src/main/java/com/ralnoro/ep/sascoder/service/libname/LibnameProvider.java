/*
 * Contract for listing, looking up, creating and clearing Libref entries; every method takes the
 * current servlet request and response along with its other arguments.
 */
package com.ralnoro.ep.sascoder.service.libname;

import com.ralnoro.ep.sascoder.rest.representations.Libref;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface LibnameProvider {

	public Vector<Libref> getLibraries(String contentPath, HttpServletRequest req,
			HttpServletResponse resp);

	/**
	 * Unlike the other methods, takes an id and a path in place of a content path.
	 */
	public Vector<Libref> getTreeLibraries(String id, String path,
			HttpServletRequest req, HttpServletResponse resp);
	
	public Libref getLibrefInfo(String contentPath, String libref,
			HttpServletRequest req, HttpServletResponse resp);

	/**
	 * Returns the created Libref for refName pointing at path.
	 */
	public Libref newLibref(String contentPath, String refName, String path,
			HttpServletRequest req, HttpServletResponse resp);

	public void clearLibref(String contentPath, String libref,
			HttpServletRequest req, HttpServletResponse resp);
		
}
