/*
 * Holds a name, display name, description and insert string for a user-defined function, set once
 * in the constructor with no setters; it does not implement the Function interface.
 */
package com.ralnoro.workspace.visuals.expression;

public class UserDefinedFunction {
	private String m_sName;
	private String m_sDisplayName;
	private String m_sDescription;
	private String m_sInsert;

	public UserDefinedFunction(String sName, String sDisplayName,
			String sDescription, String sInsertString) {
		this.m_sName = sName;
		this.m_sDisplayName = sDisplayName;
		this.m_sDescription = sDescription;
		this.m_sInsert = sInsertString;
	}

	public String getName() {
		return this.m_sName;
	}

	public String getDisplayName() {
		return this.m_sDisplayName;
	}

	public String getDescription() {
		return this.m_sDescription;
	}

	public String getInsertString() {
		return this.m_sInsert;
	}
}
