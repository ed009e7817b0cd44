/*
 * Turns Java objects into XML text with XElement. The public convert wraps a value in a tag named
 * by the caller and optionally adds its class name. Callable remote objects are also given their
 * interface id and cached in the current session. The inner convert writes simple types as text
 * and sends everything else to convertComplex. convertComplex turns arrays and ArrayLists into
 * child elements and HashMaps into key/value elements, and anything else goes to convertCustom.
 * convertCustom encodes each field whose Remoting annotation Common.isTransferable accepts. The
 * methods call each other recursively, so nested objects come out as nested elements.
 */
package com.ralnoro.ep.sascoder.utilities.rmp;

import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.utilities.StringUtil;
import com.ralnoro.ep.sascoder.utilities.Util;
import com.ralnoro.ep.sascoder.utilities.xml.XAttribute;
import com.ralnoro.ep.sascoder.utilities.xml.XElement;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Set;
import java.util.TimeZone;

public class Encoder
{	
	/**
	 * Returns null for null input. Without class info and with no child elements only the
	 * element's value is returned, so an Integer 5 gives just its text. Otherwise the whole
	 * element's XML string is returned.
	 */
	public static String convert(Object input, boolean fAddClassInfo, String tagName)  throws Exception
	{
		if (input == null)
			return null;
		
		Class<?> cls = input.getClass();
		// Every array type is labelled "java.util.Arrays", whatever its element type.
		String className =  cls.isArray() ? "java.util.Arrays" : cls.getName();
		
		XElement xe = new XElement(tagName);

		if (fAddClassInfo)
			xe.add(new XAttribute("class", className));
		
		if (Common.isCallable(input.getClass()))
		{
			// When Common.isCallable accepts the class, the input must be a RemoteObject. Its key
			// maps to the object in the current session's cache, which must exist.
			RemoteObject ro = (RemoteObject) input;
			xe.add(new XAttribute("iid", ro.IID));			
			RemoteSession rs = Util.getCurrentSession();
			rs.addCachedObject(ro.getKey(), input);
		}

		xe.add(convert(cls, input));
		
		if (fAddClassInfo || xe.hasElements())
			return xe.toString();
		else
			return xe.getValue();
	}
	
	/**
	 * Matches exact class names, so a subclass of Exception or of any listed type skips these
	 * branches and goes to convertComplex.
	 */
	static Object convert(Class<?> cls, Object input)  throws Exception
	{	
		if (cls.getName().equals("java.lang.String"))
			return StringUtil.fixXML((String) input);
		else if (cls.getName().equals("java.lang.Boolean"))
			return Boolean.toString((Boolean) input);
		else if (cls.getName().equals("java.lang.Exception"))
			return ((Exception) input).getMessage();
		else if (cls.getName().equals("java.lang.Integer"))
				return Integer.toString((Integer) input);			
		else if (cls.getName().equals("java.lang.Long"))
			return Long.toString((Long) input);
		else if (cls.isEnum())
		{
			return input.toString();
		}
		else if (cls.getName().equals("java.util.GregorianCalendar"))
		{
			// The calendar time is formatted with a literal 'Z', and the formatter uses UTC.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			// The minutes are kept, but seconds and milliseconds are dropped.
			return  df.format(((GregorianCalendar) input).getTime());
		}
		else
			return convertComplex(cls, input);
	}

	/**
	 * Returns XElement arrays for arrays and ArrayLists and an XElement list for HashMap. For
	 * other types it returns what convertCustom returns.
	 */
	static Object convertComplex(Class<?> cls, Object input)  throws Exception
	{
		if (input == null)
			return null;	
		
		String typename = cls.getName();
		
		// Array class names start with "[". Elements are read reflectively, so primitive arrays
		// are boxed.
		if (typename.startsWith("["))
		{
			// Elements are read through reflection, so primitive arrays such as int[] become boxed
			// Integers.
			Object[] array = new Object[Array.getLength(input)];
			for (int i = 0; i < array.length; i++)
				array[i] = Array.get(input, i);
			
			ArrayList<XElement> list = new ArrayList<XElement>();
			for (Object o : array)	
				list.add(XElement.parse(convert(o, true, "Object")));
			return list.toArray();	
		}
		// The name comparison ignores case, but subclasses of ArrayList do not match and go to
		// convertCustom.
		if (typename.equalsIgnoreCase("java.util.Arraylist"))
		{
			ArrayList<XElement> list = new ArrayList<XElement>();
			for (Object o : (ArrayList) input)	
				list.add(XElement.parse(convert(o, true, "Object")));
			return list.toArray();			
		}

		
		if (typename.equals("java.util.HashMap"))
		{
			// Keys and values are cast to String, so a map holding any other types throws
			// ClassCastException.
			HashMap map = (HashMap) input;
			
			ArrayList<XElement> list = new ArrayList<XElement>();
			Set<String> keys = map.keySet();
			for (String key : keys )	
			{				
				XElement element = new XElement("Object");
				element.add(new XAttribute("key", key));
				element.add(new XAttribute("value", StringUtil.fixXML((String) map.get(key))));
				list.add(element);
			}
			return list;			
		}
		
		return convertCustom(cls, input);
	}
	
	/**
	 * Uses getDeclaredFields, so only fields declared on cls itself are encoded and inherited ones
	 * are skipped.
	 */
	static Object[] convertCustom(Class<?> cls, Object input)  throws Exception
	{			
		ArrayList<XElement> arr = new ArrayList<XElement>();
		
		Field[] properties = cls.getDeclaredFields();
		for (Field property : properties)	
		{		
			if (Common.isTransferable(property.getAnnotation(Remoting.class)))
			{	
				XElement xe = convertProperty(property.getName(), property.getType(), property.get(input));
				arr.add(xe);
			}
		}
		return arr.toArray();
	}
		
	/**
	 * A null value gives an empty element named after the field. When the runtime class differs
	 * from the declared type, the value is encoded with a class attribute. For example, an int
	 * field holds a boxed Integer, and an Object field might hold a String. A HashMap value is
	 * always encoded that way.
	 */
	static XElement convertProperty(String propertyName, Class<?> propertyType, Object value)  throws Exception
	{
		if (value == null)
			return new XElement(propertyName, null);
				
		Class<?> actualType = value != null ? value.getClass() : propertyType;

		// HashMap values and values of a subtype are encoded with class info
		if (actualType == propertyType && !actualType.getName().equalsIgnoreCase("java.util.HashMap"))
		{			
			return new XElement(propertyName, convert(propertyType, value));
		}
		else
		{
			return XElement.parse(convert(value, true, propertyName));
		}		
	}	
}
