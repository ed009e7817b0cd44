/*
 * Helpers shared by the XML encoder and decoder. They read an optional attribute from an XElement,
 * resolve the class named in an element's "class" attribute, and check which Remoting level a
 * class or field annotation carries.
 */
package com.ralnoro.ep.sascoder.utilities.rmp;

import com.ralnoro.ep.sascoder.utilities.xml.XElement;

public class Common {

	public static String getAttribute(XElement element, String name) {
		if (element.attribute(name) != null) {
			return element.attribute(name).Value;
		} else {
			return null;
		}
	}

	public static Class<?> getClass(XElement xml) throws ClassNotFoundException {
		Class<?> cls = null;
		String className = Common.getAttribute(xml, "class");
		try {
			// Passing false means static initializers do not run. Any failure, including a missing
			// attribute that gives a null name, is turned into the ClassNotFoundException thrown
			// below.
			cls = Class.forName(className, false, Common.class.getClassLoader());
		} catch (Exception e) {
			// ignore
		}
		if (cls == null) {
			throw new ClassNotFoundException(String.format("Class not found: %1$s", className));
		}

		return cls;
	}

	public static boolean isTransferable(Class<?> theClass) {
		Remoting r = theClass.getAnnotation(Remoting.class);
		if ((r != null) && (r.value() == Remoting.Level.TRANSFER)) {
			return true;
		}
		return false;
	}

	/**
	 * Accepts a null annotation and returns false, so unannotated fields count as not
	 * transferable.
	 */
	public static boolean isTransferable(Remoting r) {
		if ((r != null) && (r.value() == Remoting.Level.TRANSFER)) {
			return true;
		}
		return false;
	}

	public static boolean isCallable(Class<?> theClass) {
		Remoting r = theClass.getAnnotation(Remoting.class);
		if ((r != null) && (r.value() == Remoting.Level.CALL)) {
			return true;
		}
		return false;
	}
}
