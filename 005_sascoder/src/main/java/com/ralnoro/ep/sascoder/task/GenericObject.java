/*
 * Turns JSON text into nested structures in which every JSON object becomes a GenericObject
 * wrapping its own map, every array becomes a new List, and other values pass through unchanged.
 * getObjects strips an optional "json:" prefix, parses the text with Jackson as a Map or else as a
 * List, and hands the result to getGenericObjects, which converts it depth first. The wrappers
 * then answer string lookups through get and toString.
 */
package com.ralnoro.ep.sascoder.task;

import com.ralnoro.ep.sascoder.utilities.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class GenericObject
{
  Map _map;

  public GenericObject(Map m)
  {
    this._map = m;
  }

  @Override
  public String toString()
  {
    try
    {
      // If "value" or "className" is absent, calling toString on null throws, and the catch below
      // returns the whole map's text instead.
      String returnValue = this._map.get("value").toString();
      if (this._map.get("className").toString().equals("RoleObject"))
      {
        returnValue = StringUtil.sasValidLiteral(returnValue, false, true);
      }
      return returnValue;
    }
    catch (Exception e)
    {
     return this._map.toString();
    }
  }

  public String get(String key)
  {
    try
    {
      return this._map.get(key).toString();
    }
    catch (Exception e)
    {
      // A missing key yields null, whose toString throws, so absent keys read as the empty string.
      return "";
    }
  }
  
  public static Object getGenericObjects(Object o)
  {
    if (o instanceof List)
    {
      List l = (List)o;
      List nl = new ArrayList();
      for (int i = 0; i < l.size(); i++)
      {
        Object co = l.get(i);
        Object nco = getGenericObjects(co);
        nl.add(nco);
      }
      return nl;
    }
    else if (o instanceof Map)
    {
      Map map = (Map)o;
      GenericObject go = new GenericObject(map);
      Iterator it = ((Map)o).entrySet().iterator();
      while (it.hasNext())
      {
        Map.Entry pairs = (Map.Entry)it.next();
        Object co = pairs.getValue();
        Object no = getGenericObjects(co);
        // Overwrites the entry with its converted form; go wraps this same map, so it sees the
        // converted children.
        map.put(pairs.getKey(), no);
      }
      return go;
    }
    else
    {
      return o;
    }
  }
  
  public static Object getObjects(String json) throws Exception
  {
    ObjectMapper mapper = new ObjectMapper();
    
    if (json.startsWith("json:"))
    {
      json = json.substring("json:".length());
    }
    
    Object rawObjects = null;
    try
    {
      rawObjects = mapper.readValue(json.getBytes("UTF-8"), Map.class);
    }
    catch (Exception e)
    {
      try
      {
        rawObjects = mapper.readValue(json.getBytes("UTF-8"), List.class);
      }
      catch (Exception e2)
      {
        throw new Exception("Unable to parse JSON - mapping to a List and a Map both failed.");
      }
    }

    return getGenericObjects(rawObjects);
  }
}
