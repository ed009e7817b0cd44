package com.ralnoro.workspace.visuals;

/**
 * Holds a method name and its arguments so the call can be made later; no call is made here.
 */
class MethodCall
{
	/**
	 * The method that will be called at a later time.
	 */
	String m_strMethodName;
	
	/**
	 * The parameters that will be used to call the method.
	 */
	Object [] m_parameterArray;
	
	/**
	 * Constructor for objects that do not take parameters.
	 * @param strMethodName The name of the method will be called at a later time.
	 */
	MethodCall(String strMethodName)
	{
		m_strMethodName = strMethodName;
	}

	/**
	 * Constructor for objects that take parameters.
	 * @param strMethodName The name of the method will be called at a later time.
	 * @param parameterArray The array of parameter objects.
	 */
	MethodCall(String strMethodName, Object [] parameterArray)
	{
		m_strMethodName = strMethodName;
		// The array is stored as given, so changes the caller makes to it afterwards show through
		// getParameterArray.
		m_parameterArray = parameterArray;
	}
	
	/**
	 * @return The m_strMethodName member.
	 */
	public String getMethodName() 
	{
		return m_strMethodName;
	}
	
	/**
	 * @return The m_parameterArray member.
	 */
	public Object[] getParameterArray() 
	{
		// Null when the one-argument constructor was used.
		return m_parameterArray;
	}
}
