/*
 * Serializes Java objects into XML text for the remote protocol. The outer convert builds a tag,
 * optionally adding a class attribute. For CALL classes it also adds an iid and registers the
 * object in the session cache. It then delegates to the Class-based convert, which stringifies
 * simple values and passes everything else to convertComplex. Arrays and ArrayLists become
 * recursively encoded "Object" children, HashMaps become key/value attribute pairs, and other
 * classes are encoded field by field through convertProperty.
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
import java.util.TimeZone;

public class Encoder
{
	public static String convert(Object input, boolean fAddClassInfo, String tagName) throws Exception
	{
		if (input == null)
		{
			return null;
		} 

		//
		// Construct the proper class name
		//
		Class<?> cls = input.getClass();
		// Arrays are labeled with the fixed name java.util.Arrays rather than their own array type
		// name.
		String className = (cls.isArray() ? "java.util.Arrays" : cls.getName());

		//
		// Create the base tag with attributes as to the IID and Class.
		//
		XElement xe = new XElement(tagName);
		if (fAddClassInfo)
		{
			xe.add(new XAttribute("class", className));
		}

		//
		// Add the IID if the object is callable
		//
		if (Common.isCallable(input.getClass()))
		{
			// Each class marked CALL is cast to RemoteObject here, so such a class must extend it
			// or a ClassCastException results.
			RemoteObject ro =(RemoteObject)input;
			xe.add(new XAttribute("iid", ro.IID));
	
			//
			// Ensure that we always use only a single instance of the object (on the current thread)
			//
			RemoteSession rs = Util.getCurrentSession();
			// Storing the instance in the current session's cache under its key lets later lookups
			// in that cache find this same object.
			rs.addCachedObject(ro.getKey(), input);
		}

		//
		// If we have a non-simple object then populate attributes and/or child elements
		//
		xe.add(convert(cls, input));

		//
		// If we do not have a complex type then just send the value as the XElement
		// value
		//
		if ((!fAddClassInfo) && (!xe.hasElements()))
		{
			return xe.getValue();
		}
		else
		{
			return xe.toString();
		}
	}

	static Object convert(Class<?> cls, Object input) throws Exception
	{
		// Process simple Classs
		if (cls.getName().equals("java.lang.String"))
		{
			return StringUtil.fixXML((String) input);
		}
		else if (cls.getName().equals("java.lang.Boolean"))
		{
			return Boolean.toString((Boolean) input);
		}
		else if (cls.getName().equals("java.lang.Exception"))
		{
			return ((Exception)input).getMessage();
		}
		else if (cls.getName().equals("java.lang.Integer"))
		{
			return Integer.toString((Integer) input);
		}
		else if (cls.getName().equals("java.lang.Long"))
		{
			return Long.toString((Long) input);
		}
		else if (cls.isEnum())
		{
			return input.toString();
		}
		else if (cls.getName().equals("java.util.GregorianCalendar"))
		{
			// Minute precision in UTC; seconds and milliseconds are dropped.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			return df.format(((GregorianCalendar) input).getTime());
		}

		// Process complex Classs
		return convertComplex(cls, input);
	}

	static Object convertComplex(Class<?> cls, Object input) throws Exception
	{
		if (input == null)
		{
			return null;
		}

		String typename = cls.getName();
		if (typename.startsWith("["))
		{
			// Copying through java.lang.reflect.Array boxes primitive elements, so int arrays work
			// as well.
			Object[] array = new Object[Array.getLength(input)];
			for (int i = 0; i < array.length; i++)
				array[i] = Array.get(input, i);
			ArrayList<XElement> list = new ArrayList<XElement>();
			for (Object o : array)
			{
				list.add(XElement.parse(convert(o, true, "Object")));
			}
			return list.toArray();
		}
		else if (typename.equalsIgnoreCase("java.util.Arraylist"))
		{
			ArrayList<XElement> list = new ArrayList<XElement>();
			for (Object o : (ArrayList)input)
			{
				list.add(XElement.parse(convert(o, true, "Object")));
			}
			return list.toArray();
		}
		else if (typename.equals("java.util.HashMap"))
		{
			HashMap map = (HashMap)input;
			ArrayList<XElement> list = new ArrayList<XElement>();
			for (Object key : map.keySet())
			{
				XElement element = new XElement("Object");
				// Keys and values are cast to String, so a map holding other types throws
				// ClassCastException; only the value passes through fixXML.
				element.add(new XAttribute ("key", (String)key));
				element.add(new XAttribute ("value", StringUtil.fixXML((String)map.get(key))));
				list.add(element);
			}
			return list;
		}
		else
		{
			return convertCustom(cls, input);
		}
	}

	static Object[] convertCustom(Class<?> theClass, Object input) throws Exception
	{
		ArrayList<XElement> arr = new ArrayList<XElement>();

		//
		// Serialize all of the properties
		//
		Field[] properties = theClass.getDeclaredFields();
		// Only fields declared directly on theClass are visited, and only those annotated TRANSFER
		// are written.
		for (Field property : properties)
		{
			if (Common.isTransferable((Remoting) property.getAnnotation(Remoting.class)))
			{
				XElement xe = convertProperty(property.getName(), property.getType(), property.get(input));
				arr.add(xe);
			}
		}

		return arr.toArray();
	}

	static XElement convertProperty(String propertyName, Class<?> propertyType, Object value) throws Exception
	{
		if (value == null)
		{
			// A null value yields an empty element carrying just the property name.
			return new XElement(propertyName, null);
		}

		Class<?> actualType = (value != null ? value.getClass() : propertyType);

		// When the runtime type equals the declared type, no class attribute is written. A subtype
		// or a HashMap is encoded with one so the decoder can resolve the actual class.
		if ((actualType == propertyType) && (!actualType.getName().equalsIgnoreCase("java.util.HashMap")))
		{
			return new XElement(propertyName, convert(propertyType, value));
		}
		else
		{
			return XElement.parse(convert(value, true, propertyName));
		}
	}
}
