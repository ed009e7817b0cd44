/*
 * Wraps a HashMap of string pairs with lowercased keys, so add and lookups ignore case and a later
 * add replaces an earlier value.
 */
package com.ralnoro.ep.sascoder.utilities.collections;

import java.util.HashMap;
import java.util.Set;

public class StringDictionary
{
    public void add(String key, String value)
    {
		m_Map.put(key.toLowerCase(), value);
    }

    public String item(String key)
	{
		return m_Map.get(key.toLowerCase());
	}

    public boolean containsKey(String key)
    {
    	return m_Map.containsKey(key.toLowerCase());
    }
    
    /**
     * Returns the map's live key set, with keys in lowercase.
     */
    public Set<String> getKeys()
    {
		return m_Map.keySet();
	}
		   
    private HashMap<String,String> m_Map = new HashMap<String,String>();
}
