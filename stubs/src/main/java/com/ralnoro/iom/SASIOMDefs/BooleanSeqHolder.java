// Stand-in for the compute server client library's holder of the same name (IDL out parameter).
package com.ralnoro.iom.SASIOMDefs;

public final class BooleanSeqHolder {
	public boolean[] value;

	public BooleanSeqHolder() {
	}

	public BooleanSeqHolder(boolean[] value) {
		this.value = value;
	}
}
