package com.ralnoro.ep.sascoder.utilities.rmp;

import com.ralnoro.ep.sascoder.utilities.xml.XAttribute;
import com.ralnoro.ep.sascoder.utilities.xml.XDocument;
import com.ralnoro.ep.sascoder.utilities.xml.XElement;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/*
Invoker
===========================================================================
Description
	Handles invocation of a method provided by an XDocument request.
	Invoker creates or retrieves an existing object to act as the callee
	object.  Invoker then maps the arguments of the XDocument request to
	parameters of a method which it uses to invoke the method and provide
	it with its arguments.
*/
public final class Invoker
{
	/**
	 * Expects an Invoke element with class and method attributes and one child per parameter.
	 * Returns a Return element whose child is the encoded result.
	 */
	public static String callMethod(String xml) throws Exception
	{
		String methodName = null;
		try
		{
			XDocument doc = new XDocument(xml);
			// extract elements from invoke node
			XElement  requestNode = doc.element("Invoke");
			String classFullAddress = requestNode.attribute("class").Value;
			methodName = requestNode.attribute("method").Value;

			// get or create object for invoking method
			Class<?> cls = Class.forName(classFullAddress);
			Object obj = Decoder.getObject(cls, requestNode, true);

			// get method information
			Method method = Mapper.getMethod(cls, methodName);
			List<XElement>  argNodes = requestNode.elements();
			Class<?>[] parmTypes = method.getParameterTypes();
			ArrayList<Object> args = new ArrayList<Object>();
			// The argument count must match the parameter count exactly.
			if (argNodes.size() != parmTypes.length)
			{
				throw new Exception("Incorrect number of arguments for requested method");
			}

			// convert and store arg elements
			int n = 0;
			for (Class<?> parmType : parmTypes)
			{
				// Children are matched to parameters by position, not by name.
				args.add(Decoder.getObject(parmType, argNodes.get(n++), false));
			}

			// invoke method and fetch result
			Object ret = method.invoke(obj, args.toArray());

			// return message
			XElement xe = new XElement("Return",new XAttribute("method", methodName), XElement.parse(Encoder.convert(ret, true, "Object")));
			return xe.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// unwrap reflection wrappers to reach the original error
			Throwable t = e;
			// Strips nested InvocationTargetException layers so the caller sees the exception
			// thrown by the invoked method itself, rewrapped in a plain Exception.
			while ( t.getClass().getName().equals("java.lang.reflect.InvocationTargetException"))
			{
				t = t.getCause();
			}
			
			throw new Exception(t);
		}
	}

}
