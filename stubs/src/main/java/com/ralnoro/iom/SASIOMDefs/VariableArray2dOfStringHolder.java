// Stand-in for the compute server client library's holder of the same name (IDL out parameter).
package com.ralnoro.iom.SASIOMDefs;

public final class VariableArray2dOfStringHolder {
	public String[][] value;

	public VariableArray2dOfStringHolder() {
	}

	public VariableArray2dOfStringHolder(String[][] value) {
		this.value = value;
	}
}
