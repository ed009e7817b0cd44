/*
 * Keeps an in-memory set of perspective objects read from a JSON file under
 * resources/sas/perspectives, and can write them back to that file; the file name comes from the
 * sasWorkspaceService bean's perspective source. On first use, getObject calls loadPerspectives
 * while perspectiveWrapper is null, which parses the file into the wrapper and then indexes the
 * wrapper's list by id into perspectiveMap. The map holds the same objects as that list, so
 * changes to an object returned by getObject are included when savePerspectives serializes the
 * wrapper.
 */
package com.ralnoro.ep.sascoder.service;

import com.ralnoro.ep.sascoder.rest.representations.PerspectiveObject;
import com.ralnoro.ep.sascoder.rest.representations.PerspectiveWrapper;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.FileUtilities;
import com.ralnoro.ep.sascoder.web.SessionController;
import com.ralnoro.ep.sascoder.webdms.service.sas.SasWorkspaceService;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.context.ApplicationContext;

public class PerspectiveService {
	Logger logger = Logger.getLogger(this.getClass());
	/**
	 * Index by perspective id. It is never cleared, so a reload only adds ids not already present
	 * and keeps the earlier objects for existing ids.
	 */
	HashMap<String,PerspectiveObject> perspectiveMap = new HashMap<String,PerspectiveObject>();
	

	/**
	 * Stays null until a file is parsed successfully, so a failed load is tried again on the next
	 * getObject call.
	 */
	PerspectiveWrapper<PerspectiveObject> perspectiveWrapper = null;
	/**
	 * Returns null when the id is not in the map, including when loading failed.
	 */
	public PerspectiveObject getObject(String id,String uuid) throws Exception {
		
		if(perspectiveWrapper == null) {
			loadPerspectives(uuid); 
			
		}
		
		PerspectiveObject object = null;
		
		if(perspectiveMap.containsKey(id)) {
			object = perspectiveMap.get(id);
		}
	
		return object;
		
	}
	
	public void loadPerspectives(String uuid) {
		
		try {
			
			SessionManager session = SessionManager.getSessionManager();
			if(session != null) {
				
				ApplicationContext ctxt = SessionController.getApplicationContext();
				SasWorkspaceService sasWorkspaceService = (SasWorkspaceService) ctxt.getBean("sasWorkspaceService");	
				String path = session.buildPathFromContext("resources/sas/perspectives/"+sasWorkspaceService.getPerspectiveSource());

				FileInputStream fs = new FileInputStream(path);
	
				String jsonString = FileUtilities.getStreamString(fs,"UTF-8");
				
				ObjectMapper mapper = new ObjectMapper();
			
				// The TypeReference keeps the generic element type, so Jackson builds
				// PerspectiveObject instances rather than plain maps.
				perspectiveWrapper = mapper.readValue(jsonString, new TypeReference<PerspectiveWrapper<PerspectiveObject>>(){}) ;

			}
			
			// Runs even when no session manager exists; it then depends on a wrapper from an
			// earlier load, and any exception is only logged.
			loadPerspectiveMap();
			
			
		}catch(Exception e){
			logger.error("Unable to load perspectives.",e);
		}
		
		
	}

	private void loadPerspectiveMap() {
		
		List<PerspectiveObject> items = perspectiveWrapper.getPerspectives();

		
		for(int i=0;i<items.size();i++) {
			
			PerspectiveObject perspective = items.get(i);
			
			if(perspective != null) {
		
					String key = perspective.getId();
			
				

					// The first perspective with a given id wins; later duplicates and null
					// entries are skipped.
					if(!perspectiveMap.containsKey(key)) {
						perspectiveMap.put(key, perspective);
					}
				}
				
		}
				
	}
			
	/**
	 * Save this objects properties to disk
	 */
	public void savePerspectives() {

		BufferedWriter writer = null;
		
		try {
			
			SessionManager session = SessionManager.getSessionManager();
			if(session != null) {
				
				
				ApplicationContext ctxt = SessionController.getApplicationContext();
				SasWorkspaceService sasWorkspaceService = (SasWorkspaceService) ctxt.getBean("sasWorkspaceService");	
				String path = session.buildPathFromContext("resources/sas/perspectives/"+sasWorkspaceService.getPerspectiveSource());
				
				ObjectMapper mapper = new ObjectMapper();
					
				StringWriter w = new StringWriter();
				// Serializing into memory first means a serialization failure happens before the
				// file is opened and truncated.
				mapper.writeValue(w, perspectiveWrapper);
				
				String jsonString = w.toString();					

				// The file is truncated before writing and written as UTF-8, matching how
				// loading reads it.
				writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path), "UTF-8"));
				writer.write(jsonString);
					
				
			
			}
			
			
		}catch(Exception e){
			logger.error("Unable to save perspectives.",e);
		} 
		finally {
			// Closing flushes the buffered JSON to disk; a close failure is logged, not thrown.
			try {
				if(writer != null) {
					writer.close();
				}
			} catch (IOException ioe) {

				logger.error("Unable to close writer.",ioe);
			}
		}

		
		
	}
	
	public PerspectiveObject addObject(PerspectiveObject template,String uuid) throws Exception {
		
		return null;

	}
	public String deleteObject(String id,String uuid) throws Exception {
		
		PerspectiveObject object = perspectiveMap.get(id);
		
		String response = null;
		
		if(object != null) {
			
			String deletedID = object.getId();
			PerspectiveObject removeItem = null;
			
		}
	
		
		
		return response;

	}

}
