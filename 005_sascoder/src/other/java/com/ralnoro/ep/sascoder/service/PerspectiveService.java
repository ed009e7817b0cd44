/*
 * Loads perspective definitions from a JSON text file under the session manager's context path
 * into a wrapper, then indexes them by id in a map so getObject can look them up. The first
 * getObject call triggers the load while the wrapper is still null. savePerspectives writes the
 * wrapper back to the same file. The wrapper and the map are instance state shared by every call,
 * so a save writes whatever the last load produced.
 */
package com.ralnoro.ep.sascoder.service;

import com.ralnoro.ep.sascoder.rest.representations.PerspectiveObject;
import com.ralnoro.ep.sascoder.rest.representations.PerspectiveWrapper;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.FileUtilities;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/*
 * This is a service to provide access to the Perspectives files
 * 
 */
public class PerspectiveService {

	Logger logger = Logger.getLogger(getClass());

	HashMap<String, PerspectiveObject> perspectiveMap = new HashMap<String, PerspectiveObject>();
	PerspectiveWrapper<PerspectiveObject> perspectiveWrapper = null;
	public PerspectiveService() {

	}

	public PerspectiveObject getObject(String id, String uuid) throws Exception
	{

		// If a load fails, the wrapper stays null, so every later call tries the load again.
		if (perspectiveWrapper == null)
			loadPerspectives(uuid);
		PerspectiveObject object = null;

		if (perspectiveMap.containsKey(id))
			object = perspectiveMap.get(id);

		return object;
	}

	/*
	 * load the json file into the json wrapper that has the PerspectiveObject array and 
	 * call the method to load the array into a HashMap for easier lookup
	 */
	
	@SuppressWarnings("unchecked")
	public void loadPerspectives(String uuid) {
		try {
			SessionManager session = SessionManager.getSessionManager();
			if (session != null) {
				int length = session.getContextPath().length();
				// Drops the last character of the context path before the fixed relative file path
				// is appended; savePerspectives builds the same path.
				String path = session.getContextPath().substring(0, length - 1);
				path = path + "resources/sas/perspectives/perspective.json.txt";

				FileInputStream fs = new FileInputStream(path);

				String jsonString = FileUtilities.getStreamString(fs, "UTF-8");

				ObjectMapper mapper = new ObjectMapper();
				// The anonymous TypeReference keeps the generic type, so Jackson builds
				// PerspectiveObject elements instead of plain maps.
				perspectiveWrapper = mapper.readValue(jsonString, new TypeReference<PerspectiveWrapper<PerspectiveObject>>() {});
			}
			// This runs even when there is no session manager; a null wrapper then makes the map
			// step throw, and the catch below only prints the error.
			loadPerspectiveMap();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Stores the perspectives in a hash map to make them easier to retrieve
	 * and maintain 
	 */
	private void loadPerspectiveMap()
	{
		List<PerspectiveObject> items = perspectiveWrapper.getPerspectives();
		PerspectiveObject perspective;
		String key;
		for (int i=0; i < items.size(); i++)
		{
			perspective = items.get(i);
			if (perspective != null)
			{
				key = perspective.getId();
				// When ids repeat, the first entry is kept and later ones are ignored; the map is
				// never cleared, so a reload keeps entries already indexed.
				if (!perspectiveMap.containsKey(key))
					perspectiveMap.put(key, perspective);
			}
		}
	}

	public void savePerspectives() {

		BufferedWriter writer = null;
		try {
			SessionManager session = SessionManager.getSessionManager();
			if (session != null) {
				int length = session.getContextPath().length();
				String path = session.getContextPath().substring(0, length - 1);
				path = path + "resources/sas/perspectives/perspective.json.txt";
				ObjectMapper mapper = new ObjectMapper();
				StringWriter w = new StringWriter();
				// The wrapper is serialized, not the map, but the map holds the same objects as
				// the wrapper's list, so changes made to objects returned by getObject are written
				// out.
				mapper.writeValue(w, perspectiveWrapper);
				String jsonString = w.toString();
				writer = new BufferedWriter(new FileWriter(path));
				writer.write(jsonString);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the file even when the write throws, and close also
			// flushes the buffered text.
			try {
				if (writer != null)
					writer.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}

	}

	public PerspectiveObject addObject(PerspectiveObject template,String uuid) throws Exception
	{
		return null;
    }
	
	public String deleteObject(String id, String uuid) throws Exception {
		PerspectiveObject object = perspectiveMap.get(id);
		
		if (object != null)
		{
			String result = object.getId();
			object = null;
		}
		
		return null;

	}
}
