/*
 * Runs one reflective method call described by an XML string and returns the outcome as XML. The
 * Invoke element names a class and a method, and the method found through Mapper must be on the
 * allow-list. The target object is built by Decoder from the Invoke element, and each child
 * element is decoded into the matching parameter. The return value, or a caught exception, is
 * encoded by Encoder inside a Return element that carries the method name.
 */
package com.ralnoro.ep.sascoder.utilities.rmp;

import com.ralnoro.ep.sascoder.utilities.xml.XAttribute;
import com.ralnoro.ep.sascoder.utilities.xml.XDocument;
import com.ralnoro.ep.sascoder.utilities.xml.XElement;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Controls the invocation of the methods requested in specialized XML.
 * Captures and translates all Java exceptions into special XML.
 * Arguments are decoded by class Decoder in this package.
 */
public final class Invoker {
	/**
	 * Method names that may run, compared case-sensitively; any other method found by Mapper is
	 * rejected before any object or argument is decoded.
	 */
	private static List<String> allowedMethods = Arrays.asList("createCTMFromRawXML"
			,"createCTM"
			, "setLibraryTable"
			, "setTableColumns"
			, "setParm"
			, "clearRoles"
			, "getParmsList"
			, "generateSASCode"
			, "canGenerateCode"
			, "getTaskInputs"
			, "getTaskOutputs"
			, "getModelAsCTK"
			, "validateOutputDataElements"
			, "removeTask"
			, "getParmsListForVPP");
	public static String callMethod( String xml)  throws Exception {
		String methodName = null;
		try {		
			XDocument doc =  new XDocument(xml);
			XElement requestNode = doc.element("Invoke");
			String className = requestNode.attribute("class").Value;
			methodName = requestNode.attribute("method").Value;
			Class<?> cls = Class.forName(className, false, Invoker.class.getClassLoader());
			Method method = Mapper.getMethod(cls, methodName);				
			if(!allowedMethods.contains(method.getName())){
				throw new IllegalArgumentException();
			}
			Object obj = Decoder.getObject(cls,requestNode,true);
			List<XElement> argNodes = requestNode.elements();
			Class<?>[] parmTypes = method.getParameterTypes();
			ArrayList<Object> args = new ArrayList<Object>();
			// Children are matched to parameters by position, so their count must equal the
			// method's parameter count.
			if( argNodes.size() != parmTypes.length)
				throw new Exception("Incorrect number of arguments for requested method");				
			int n = 0;
			for(Class<?> parmType : parmTypes){				
				args.add(Decoder.getObject(parmType, argNodes.get(n++),false));
			}			
			Object ret = method.invoke(obj,args.toArray());		
			XElement xe = new XElement("Return",
					new XAttribute("method",methodName),
					XElement.parse(Encoder.convert(ret,true,"Object")));
			return xe.toString();
		}catch(Exception e){			 
			// The reply reports the underlying cause rather than the reflection wrapper;
			// methodName is still null in the reply if parsing fails before the method attribute
			// is read.
			Throwable t = e;
			while(t.getClass().getName().equals("java.lang.reflect.InvocationTargetException")){
				t = t.getCause();
			}
			XElement xe = new XElement("Return",
					new XAttribute("method",methodName),
					XElement.parse(Encoder.convert(new Exception(t),true,"Object")));
			return xe.toString();
		}				
	}
}
