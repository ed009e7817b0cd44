package com.ralnoro.ep.sascoder.task;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnoro.ep.sascoder.utilities.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @hidden
 *
 */
public class GenericObject {

	/**
	 * The parsed JSON map. It is shared, not copied, so getGenericObjects' in-place rewrites are
	 * visible here.
	 */
	Map _map;

	public GenericObject(Map m) {
		_map = m;
	}

	public String toString() {
		try {
			// RoleObject values are literalized. A missing value or className throws, and the
			// catch falls back to the map's own text.
			String returnValue = _map.get("value").toString();
			if( _map.get("className").toString().equals("RoleObject") ) {
				returnValue = StringUtil.sasValidLiteral(returnValue,false,false);
			}
			return returnValue ;
		}
		catch (final Exception e) {
			return _map.toString();
		}
	}


	@SuppressWarnings("deprecation")
	public String get(String key) {
		try {
			// A missing key makes get return null, which throws on toString, so absent keys yield
			// "".
			return _map.get(key).toString();
		}
		catch (final Exception e) {
			// TODO Convert to unknown Column
			return "";
		}
	}
	
	/**
	 * An entry point for finding generic objects in json properties
	 * @param o
	 * An instance of a Map or a List
	 * @return
	 * Instances of GenericObject
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Object getGenericObjects(Object o) {
		/**
		 * If it is a list then loop through and resolve each instance
		 */
		if( o instanceof List ){
			List l = (List)o;
			List nl = new ArrayList();
			for (int i = 0; i < l.size(); i++) {
				Object co = l.get(i);
				Object nco = getGenericObjects(co);
				nl.add(nco);
			}
			return nl;
		}
			
		/**
		 * If it is a map then
		 *    loop through its properties and reset each reference to a resolved instance,
		 *    and return the map wrapped in an instance of GenericObject
		 */
		if( o instanceof Map ){
			Map map = (Map)o;
			// The wrapper holds the same map, so the value replacements made below show through
			// it.
			GenericObject go = new GenericObject(map);
		    Iterator it = ((Map)o).entrySet().iterator();
		    while (it.hasNext()) {
		        Map.Entry pairs = (Map.Entry)it.next();
		        Object co = pairs.getValue();
		        Object no = getGenericObjects(co);
		        // Replacing values for existing keys during iteration does not change the map's
		        // structure, so the iterator stays valid.
		        map.put(pairs.getKey(), no);
		    }
		    return go;
		}
		
		return o;
	}
	
	
	/**
	 * Gets objects from a json string
	 * @param json
	 * JSON string for a map or a list, optionally prefixed with "json:"
	 * @return
	 * @throws Exception 
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Object getObjects(String json) throws Exception {

		ObjectMapper mapper = new ObjectMapper();
		if( json.startsWith("json:") ) {
			json = json.substring("json:".length());
		}
		Object rawObjects = null;
		try {
		   // JSON is tried as an object first and then as an array. Anything else, such as a bare
		   // scalar, fails both attempts.
		   rawObjects = mapper.readValue(json.getBytes("UTF-8"), Map.class);
		}
		catch (Exception e){
			try {
				   rawObjects = mapper.readValue(json.getBytes("UTF-8"), List.class);
				}
				catch (Exception e2){
					throw new Exception("Unable to parse JSON - mapping to a List and a Map both failed.");
				}
			
		}
		
		Object genericObjects = getGenericObjects(rawObjects);
			  
	   return genericObjects;
	}
	

}
