/*
 * Keeps perspective definitions read from a JSON file in memory and writes changes back to that
 * file. The file sits under resources/sas/perspectives, is named by the workspace service's
 * perspective source and is resolved through the session manager. Loading is lazy: each public
 * method loads the file first if the wrapper is still null. Lookups go through an id-keyed map
 * kept next to the wrapper's list. Adds and deletes change both structures and then rewrite the
 * whole file.
 */
package com.ralnoro.ep.sascoder.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnoro.ep.sascoder.rest.representations.PerspectiveObject;
import com.ralnoro.ep.sascoder.rest.representations.PerspectiveWrapper;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.FileUtilities;
import com.ralnoro.ep.sascoder.web.SessionController;
import com.ralnoro.ep.sascoder.webdms.service.sas.SasWorkspaceService;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationContext;

public class PerspectiveService {
	
	Logger logger = LogManager.getLogger(getClass());
	/**
	 * Holds the same instances as the wrapper's list, so the object removed from the map can also
	 * be removed from the list.
	 */
	HashMap<String, PerspectiveObject> perspectiveMap = new HashMap<String, PerspectiveObject>();
	PerspectiveWrapper<PerspectiveObject> perspectiveWrapper = null;
	
	public PerspectiveObject getObject(String id, String uuid) throws Exception {
		
		// Loads only while nothing is loaded; later edits to the file on disk are not picked up.
		if (perspectiveWrapper == null)
			loadPerspectives(uuid);
		
		PerspectiveObject object = null;
		
		if (perspectiveMap.containsKey(id))
			object = perspectiveMap.get(id);
		
		return object;
	}
	
	/**
	 * Read or parse errors are logged, not thrown, so callers go on with whatever state the fields
	 * already held.
	 */
	public void loadPerspectives(String uuid) {
		try {
			SessionManager session = SessionManager.getSessionManager();
			if(session != null) {
				
				ApplicationContext ctxt = SessionController.getApplicationContext();
				SasWorkspaceService sasWorkspaceService = (SasWorkspaceService)ctxt.getBean("sasWorkspaceService");
				
				String path = session.buildPathFromContext("resources/sas/perspectives/" + sasWorkspaceService.getPerspectiveSource());
				FileInputStream fs = new FileInputStream(path);
				String jsonString = FileUtilities.getStreamString(fs, "UTF-8");
				ObjectMapper mapper = new ObjectMapper();
				perspectiveWrapper = mapper.readValue(jsonString, new TypeReference<PerspectiveWrapper<PerspectiveObject>>() {});
				
			}
			
			loadPerspectiveMap();
			
		} catch(Exception e) {
			logger.error("Unable to load perspectives.", e);
		}
		
	}
	
	/**
	 * Adds each non-null perspective by id. For a duplicate id the first one wins, and an entry
	 * already in the map is kept, because the map is never cleared.
	 */
	private void loadPerspectiveMap() {
		List<PerspectiveObject> items = perspectiveWrapper.getPerspectives();
		for (int i=0; i<items.size(); i++) {
			
			PerspectiveObject perspective = items.get(i);
			if (perspective != null){
				String key = perspective.getId();
				if (!perspectiveMap.containsKey(key))
					perspectiveMap.put(key, perspective);
			}			
			
		}
	}

	/**
	 * Serializes the whole wrapper and overwrites the file. Unlike loading, a failure here is
	 * logged and then rethrown as IllegalStateException.
	 */
	public void savePerspectives() {
		BufferedWriter writer = null;
		try {
			SessionManager session = SessionManager.getSessionManager();
			if(session != null) {
				
				ApplicationContext ctxt = SessionController.getApplicationContext();
				SasWorkspaceService sasWorkspaceService = (SasWorkspaceService)ctxt.getBean("sasWorkspaceService");
				
				String path = session.buildPathFromContext("resources/sas/perspectives/" + sasWorkspaceService.getPerspectiveSource());
				ObjectMapper mapper = new ObjectMapper();
				StringWriter w = new StringWriter();
				mapper.writeValue(w, perspectiveWrapper);
				String jsonString = w.toString();
				// FileWriter truncates the file, replacing its contents with the current wrapper,
				// written as UTF-8 to match how loading reads it.
				writer = new BufferedWriter(new FileWriter(path, java.nio.charset.StandardCharsets.UTF_8));
				writer.write(jsonString);
				writer.flush();
			}
			
		} catch(Exception e) {
			logger.error("Unable to save perspectives.", e);
			throw new IllegalStateException("Unable to save perspectives.", e);
		} finally {
			// The writer is closed on every path; a failure to close is only logged.
			try {
				if (writer != null)
					writer.close();
			} catch (IOException ioe) {
				logger.error("Unable to close writer.", ioe);
			}
		}
	}
	
	/**
	 * Adds the perspective, or replaces the one with its id, and saves the file.
	 */
	public PerspectiveObject addObject(PerspectiveObject template, String uuid) throws Exception {
		if (perspectiveWrapper == null)
			loadPerspectives(uuid);
		List<PerspectiveObject> items = perspectiveWrapper.getPerspectives();
		// The current perspective with the same id is removed before the new one is appended, so
		// the id appears once in the list, with the replacement at the end.
		items.remove(perspectiveMap.get(template.getId()));
		items.add(template);
		perspectiveMap.put(template.getId(), template);
		savePerspectives();
		return template;
	}
	
	/**
	 * Removes the perspective from the map and the file; returns its id, or null when no
	 * perspective has that id.
	 */
	public String deleteObject(String id, String uuid) throws Exception {
		
		String retval = null;
		if (perspectiveWrapper == null)
			loadPerspectives(uuid);
		// Removing from the map first tells whether the id exists; the file is rewritten only when
		// it did.
		PerspectiveObject object = perspectiveMap.remove(id);
		if (object != null) {
			retval = object.getId();
			perspectiveWrapper.getPerspectives().remove(object);
			savePerspectives();
		}

		return retval;
	}
	
}
