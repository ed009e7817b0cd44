/*
 * Keeps a case-insensitive, multi-valued map from a name to a list of strings. Every String-keyed
 * method lowercases its key before touching the map, so "Host" and "host" share one entry. add
 * appends to a key's list, set replaces the list, and get joins the list into one comma-separated
 * string.
 */
package com.ralnoro.ep.sascoder.utilities.collections;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NameValueCollection extends HashMap<String,List<String>>
{
	public NameValueCollection()
	{
		super();
	}
	
	/**
	 * Keys from pM are copied exactly as given, without lowercasing.
	 */
	public NameValueCollection(Map<? extends String, ? extends List<String>> pM)
	{
		super(pM);
	}
	
	/**
	 * Creates the list on the first add for a key, then appends; duplicate values are kept.
	 */
	public void add(String pKey, String pValue)
	{
		pKey = pKey.toLowerCase();
		List<String> oValues = super.get(pKey);

		if(oValues == null)
		{
			oValues = new ArrayList<String>();
			super.put(pKey, oValues);
		}
		oValues.add(pValue);
	}

	/**
	 * Replaces any earlier values with a new one-element list.
	 */
	public void set(String pKey, String pValue)
	{
		pKey = pKey.toLowerCase();
		List<String> oValues = new ArrayList<String>();
		oValues.add(pValue);
		super.put(pKey, oValues);
	}

	public List<String> getValues(String pKey)
	{
		pKey = pKey.toLowerCase();
		return super.get(pKey);
	}

	/**
	 * Overloads get(Object) rather than overriding it. For example, add("A","1") then add("a","2")
	 * gives "1,2"; an unknown key gives null.
	 */
	public String get(String pKey)
	{
		pKey = pKey.toLowerCase();
		List<String> oValues = getValues(pKey);
		if(oValues == null)
			return null;
		
		StringBuffer oBuf = new StringBuffer();
		for (int i = 0; i < oValues.size(); i++)
		{
			oBuf.append(oValues.get(i));
			if(i + 1 < oValues.size())
			{
				oBuf.append(",");	
			}
		}
		return oBuf.toString();
	}

	public List<String> remove(String key)
	{
		key = key.toLowerCase();
		return super.remove(key);
	}

	public boolean containsKey(String key)
	{
		return super.containsKey(key.toLowerCase());
	}
}
