/*
 * Holds a column's name, returned only by get("value"), and a separate display string returned by
 * toString; an empty constructor argument leaves that field empty.
 */
package com.ralnoro.ep.sascoder.task;

public class CTMColumn {
	
	String m_Name       = "";
	String m_ToString   = "";
	
   public CTMColumn(String name, String toStringValue) {
	   if( !name.isEmpty() )        m_Name = name;
	   if( !toStringValue.isEmpty() ) m_ToString = toStringValue;
	}
      
	
	public String get(String key) {
		try {
			if( !key.equalsIgnoreCase("value") ) return "";
			return m_Name;
		}
		catch (final Exception e) {
			return "";
		}
	}

	public String toString() {
		return m_ToString;
	}

}
