// Stand-in for the compute server client library's holder of the same name (IDL out parameter).
package com.ralnoro.iom.SASIOMDefs;

public final class ShortSeqHolder {
	public short[] value;

	public ShortSeqHolder() {
	}

	public ShortSeqHolder(short[] value) {
		this.value = value;
	}
}
