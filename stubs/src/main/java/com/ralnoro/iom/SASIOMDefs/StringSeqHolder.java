// Stand-in for the compute server client library's holder of the same name (IDL out parameter).
package com.ralnoro.iom.SASIOMDefs;

public final class StringSeqHolder {
	public String[] value;

	public StringSeqHolder() {
	}

	public StringSeqHolder(String[] value) {
		this.value = value;
	}
}
