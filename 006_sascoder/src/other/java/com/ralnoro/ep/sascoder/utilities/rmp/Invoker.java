package com.ralnoro.ep.sascoder.utilities.rmp;

import com.ralnoro.ep.sascoder.utilities.xml.XAttribute;
import com.ralnoro.ep.sascoder.utilities.xml.XDocument;
import com.ralnoro.ep.sascoder.utilities.xml.XElement;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class Invoker
{
	/**
	 * Expects <Invoke class method> with one child per parameter in declaration order. Failures
	 * are returned inside the Return element instead of being thrown.
	 */
	public static String callMethod(String xml) throws Exception
	{
		String methodName = null;

		try
		{
			//
			// Get the method request XML
			//
			XDocument doc = new XDocument(xml);
			XElement requestNode = doc.element("Invoke");

			//
			// Deserialize the basics
			//
			String className = requestNode.attribute("class").Value;
			methodName = requestNode.attribute("method").Value;

			//
			// Get the object instance
			//
			Class<?> cls = Class.forName(className);
			// The target object must already be in the session cache.
			Object obj = Decoder.getObject(cls, requestNode, true);

			//
			// Get the method instance
			//
			Method method = Mapper.getMethod(cls, methodName);

			//
			// Deserialize the XML arguments
			//
			List<XElement> argNodes = requestNode.elements();
			Class<?>[] parmTypes = method.getParameterTypes();

			//
			// Create the argument array
			//
			ArrayList<Object> args = new ArrayList<Object>();

			//
			// Populate the argument array
			//
			if (argNodes.size() != parmTypes.length)
			{
				throw new Exception("Incorrect number of arguments for requested method");
			}
			else
			{
				int n = 0;
				for (Class<?> parmType : parmTypes)
				{
					args.add(Decoder.getObject(parmType, argNodes.get(n++), false));
				}
			}

			//
			// Dynamically invoke the method
			//
			Object ret = method.invoke(obj, args.toArray());

			//
			// Create the Return tag and Send the results back
			//
			XElement xe = new XElement("Return", new XAttribute("method", methodName),
					XElement.parse(Encoder.convert(ret, true, "Object")));
			return xe.toString();
		}
		catch (Exception e)
		{
			Throwable t = e;
			// Unwraps nested reflection wrappers so the reply carries the invoked method's own
			// exception.
			while(t.getClass().getName().equals("java.lang.reflect.InvocationTargetException"))
			{
				t = t.getCause();
			}
			// methodName is still null if parsing failed before the method attribute was read.
			XElement xe = new XElement("Return", new XAttribute("method", methodName),
					XElement.parse(Encoder.convert(new Exception(t), true, "Object")));
			return xe.toString();
		}
	}
}
