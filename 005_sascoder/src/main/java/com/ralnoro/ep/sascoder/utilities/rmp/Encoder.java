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

/*
Encoder
===========================================================================
Description
	Encodes a POJO following a set of rules to create a Remoting Message Protocol compatible
	XDocument
*/
public class Encoder
{
	/**
	 * Returns null for null input. Otherwise it builds an element named tagName and, when
	 * fAddClassInfo is set, adds a class attribute, with "java.util.Arrays" for any array. It then
	 * appends the converted content. Without class info and with no child elements, only the text
	 * value is returned; otherwise the element's markup is returned.
	 */
	public static String convert(Object input, boolean fAddClassInfo, String tagName) throws Exception
	{
		if (input == null)
			return null;
		
		Class<?> cls = input.getClass();
		
		String className;
		if (cls.isArray())
		{
			className = "java.util.Arrays";
		}
		else
		{
			className = cls.getName();
		}
		
		XElement xe = new XElement(tagName);
		
		if (fAddClassInfo)
		{	
			xe.add(new XAttribute("class", className));
		}
		// Callable inputs are treated as RemoteObject; their IID is written out and the object is
		// cached in the current session under getKey().
		if ( Common.isCallable(input.getClass()) )
		{
			RemoteObject ro = (RemoteObject)input;
			xe.add(new XAttribute("iid", ro.IID));
			// add item to cache
			RemoteSession rs = Util.getCurrentSession();
			rs.addCachedObject(ro.getKey(), input);
		}
		xe.add(convert(cls, input));
		if (!fAddClassInfo && !xe.hasElements())
		{
			return xe.getValue();
		}
		else
		{
			return xe.toString();
		}
	}

	/**
	 * Dispatches on the exact class name: String is escaped through StringUtil.fixXML, Integer and
	 * Long become decimal text, and enums become their constant name. Anything else goes to
	 * convertComplex.
	 */
	static Object convert(Class<?> cls, Object input) throws Exception
	{
		if (cls.getName().equals("java.lang.String"))
		{
			return StringUtil.fixXML((String)input);
		}
		else if (cls.getName().equals("java.lang.Integer"))
		{
			return Integer.toString((Integer)input);
		}
		else if (cls.getName().equals("java.lang.Long"))
		{
			return Long.toString((Long)input);
		}
		else if (cls.isEnum())
		{
			return input.toString();
		}
		else if (cls.getName().equals("java.util.GregorianCalendar"))
		{
			// Formats in UTC to the minute, so seconds and milliseconds are dropped.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'"); 
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			return df.format(((GregorianCalendar)input).getTime());
		}
		else
		{
			return convertComplex(cls, input);
		}
	}

	@SuppressWarnings("unchecked")
	static Object convertComplex(Class<?> cls, Object input) throws Exception
	{
		if (input == null)
			return null;
		String typename = cls.getName();
		// Array class names start with "[". Elements are read through java.lang.reflect.Array, so
		// primitive arrays are boxed too. Each element is encoded with class info under an
		// "Object" tag.
		if (typename.startsWith("["))
		{
			Object[] array = new Object[Array.getLength(input)];
			for (int i = 0; i < array.length; i++)
				array[i] = Array.get(input, i);
			ArrayList<XElement> list = new ArrayList<XElement>();
			for (Object o : array)
			{
				list.add( XElement.parse(convert(o, true, "Object")) );
			}
			return list.toArray();
		}
		else if (typename.equalsIgnoreCase("java.util.Arraylist"))
		{
			ArrayList<XElement> list = new ArrayList<XElement>();
			for (Object o : (ArrayList)input)
			{
				list.add( XElement.parse(convert(o, true, "Object")) );
			}
			return list.toArray();
		}
		else if (typename.equals("java.util.HashMap"))
		{
			HashMap map = (HashMap)input;
			ArrayList<XElement> list = new ArrayList<XElement>();
			// Each entry becomes an "Object" element with key and value attributes, so values are
			// cast to String.
			for (String key : (Set<String>)map.keySet())
			{
				XElement element = new XElement("Object");
				element.add( new XAttribute("key",key) );
				element.add( new XAttribute("value", StringUtil.fixXML((String)map.get(key)) ) );
				list.add(element);
			}
		
			return list;
		}
		else
		{
			return convertCustom(cls, input);
		}
	}
	
	/**
	 * Visits only fields declared directly on cls, not inherited ones. It encodes those whose
	 * Remoting annotation Common.isTransferable accepts.
	 */
	static Object[] convertCustom(Class<?> cls, Object input) throws Exception
	{
		ArrayList<XElement> arr = new ArrayList<XElement>();
		Field[] properties = cls.getDeclaredFields();
		
		for (Field property : properties)
		{
			if (Common.isTransferable( property.getAnnotation(Remoting.class)))
			{
				XElement xe = convertProperty(property.getName(), property.getType(), property.get(input));
				arr.add(xe);
			}
		}
		return arr.toArray();
	}

	
	/**
	 * Null values become an empty element named after the field. When the runtime class equals the
	 * declared type, the value is converted inline. Otherwise, and always for HashMap, it is
	 * encoded with a class attribute so the receiver learns the actual type.
	 */
	static XElement convertProperty(String propertyName, Class<?> propertyType, Object value) throws Exception
	{
		if (value == null)
		{
			return new XElement(propertyName, null);
		}
		Class<?> actualType = (value != null) ? value.getClass() : propertyType;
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
