package com.ralnoro.ep.sascoder.utilities.rmp;

import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.utilities.Util;
import com.ralnoro.ep.sascoder.utilities.xml.XElement;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class Decoder
{
	/**
	 * Objects already in the session cache are returned as they are. The cache key is the class
	 * name plus any "iid", e.g. class "a.Foo" with iid "$k1" gives "a.Foo$k1".
	 */
	public static Object getObject(Class<?> type, XElement xml, boolean fMustExist) throws Exception
	{
		//
		// Determine if the object exists in the cache
		//
		String className = Common.getAttribute(xml, "class");
		if (className != null)
		{
			String key = className;
			if (xml.attribute("iid") != null)
			{
				key += xml.attribute("iid").Value;
			}

			RemoteSession rs = Util.getCurrentSession();
			Object obj = rs.getCachedObject(key);
			// With fMustExist, a cache miss is an error rather than a reason to build a new
			// object.
			if ((obj == null) && (fMustExist))
			{
				throw new Exception(String.format("Object not found: %s", key));
			}

			if (obj != null)
			{
				return obj;
			}
		}

		//
		// Determine the true object type
		//
		if ((xml.attribute("class") != null) && (!xml.attribute("class").Value.equals(type.getName())))
		{
			type = Common.getClass(xml);
		}

		//
		// Process simple value types
		//
		if (type.getName().equals("java.lang.String"))
		{
			return xml.getValue();
		}
		else if (type.getName().equals("boolean"))
		{
			// Any text other than "true", in any case, decodes as false.
			return xml.getValue().equalsIgnoreCase("true");
		}
		else if (type.getName().equals("int"))
		{
			// Malformed or out-of-range text throws NumberFormatException.
			return Integer.parseInt(xml.getValue());
		}
		else if (type.getName().equals("long"))
		{
			return Long.parseLong(xml.getValue());
		}

		//
		// Process complex types
		//
		return createComplex(type, xml);
	}

	private static Object createComplex(Class<?> type, XElement xml) throws Exception
	{
		Object obj;

		//
		// If there is no super type then just return a raw object
		//
		if (type.getSuperclass() == null)
		{
			obj = type.newInstance();
			return obj;
		}

		//
		// Special cases
		//
		if (type.getName().equals("java.util.HashMap"))
		{
			return createHashMap(xml);
		}
		else if (type.getName().equalsIgnoreCase("[Ljava.lang.String;"))
		{
			return createArray(xml, String.class);
		}
		else if (type.getName().startsWith("["))
		{
			return createArray(xml, type.getComponentType());
		}
		else
		{
			return createCustom(type, xml);
		}
	}

	/**
	 * An element with no children, attributes or text decodes as null. Enums are resolved before
	 * the cache and remoting checks.
	 */
	private static Object createCustom(Class<?> type, XElement xml) throws Exception
	{
		Object obj;

		//
		// Return a null, if there is no data on the wire
		//
		if ((!xml.hasElements()) && (!xml.hasAttributes()) && (xml.getValue() == null))
		{
			return null;
		}

		//
		// Return a new instance of the enumeration
		//
		if (type.isEnum())
		{
			return createEnum(type, xml);
		}

		//
		// Ensure that we always use only a single instance of the object (on the
		// current thread)
		//
		RemoteSession rs = Util.getCurrentSession();
		obj = rs.getCachedObject(type.getName());
		if (obj != null)
		{
			return obj;
		}

		//
		// Only classes declared for remoting may be created from the wire
		//
		if (type.getAnnotation(Remoting.class) == null)
		{
			throw new Exception(String.format("Class is not remotable: %s", type.getName()));
		}

		//
		// Create a new instance of the object
		//
		obj = type.newInstance();

		//
		// Process the property values
		//
		if (xml.hasElements())
		{
			// Each child names a public field. An unknown name throws NoSuchFieldException, and a
			// field not marked TRANSFER is rejected.
			for (XElement propertyXML : xml.elements())
			{
				Field property = type.getField(propertyXML.Name);
				if (!Common.isTransferable(property.getAnnotation(Remoting.class)))
				{
					throw new Exception(String.format("Property is not transferable: %s", propertyXML.Name));
				}
				Object val = getObject(property.getType(), propertyXML, false);
				property.set(obj, val);
			}
		}

		return obj;
	}

	public static Object createEnum(Class<?> type, XElement arg) throws Exception
	{
		// The text must match a constant name exactly, or IllegalArgumentException is thrown.
		return Enum.valueOf((Class<Enum>) type, arg.getValue());
	}

	/**
	 * Keys and values stay strings whatever their intended type.
	 */
	private static HashMap<Object, Object> createHashMap(XElement xml)
	{
		HashMap<Object, Object> hm = new HashMap<Object, Object>();
		for (XElement e : xml.elements())
		{
			// Copy each key/value attribute pair into the map
			hm.put(e.attribute("key").Value, e.attribute("value").Value);
		}
		return hm;
	}

	private static Object createArray(XElement arg, Class<?> type) throws Exception
	{
		// Children are collected first because the array length is known only after all are
		// decoded.
		ArrayList<Object> al = new ArrayList<Object>();

		boolean fFirst = true;
		String className = null;
		for (XElement e : arg.elements())
		{
			if (fFirst)
			{
				if (type == null)
				{
					// Assume that the Class name is already correct, we do not need to find it
					// using the parent
					className = e.attribute("class").Value;
					type = Class.forName(className);
				}
				else
				{
					className = type.getName();
				}
				fFirst = false;
			}
			al.add(getObject(type, e, false));
		}

		Object array = Array.newInstance(type, al.size());
		for (int i = 0; i < al.size(); i++)
		{
			// Array.set unboxes values when the component type is primitive.
			Array.set(array, i, al.get(i));
		}
		return array;
	}
}
