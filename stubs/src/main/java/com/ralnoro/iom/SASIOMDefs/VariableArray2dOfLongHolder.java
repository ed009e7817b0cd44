// Stand-in for the compute server client library's holder of the same name (IDL out parameter).
package com.ralnoro.iom.SASIOMDefs;

public final class VariableArray2dOfLongHolder {
	public int[][] value;

	public VariableArray2dOfLongHolder() {
	}

	public VariableArray2dOfLongHolder(int[][] value) {
		this.value = value;
	}
}
