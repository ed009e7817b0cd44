// Stand-in for the compute server client library's holder of the same name (IDL out parameter).
package com.ralnoro.iom.SASIOMDefs;

public final class LongSeqHolder {
	public int[] value;

	public LongSeqHolder() {
	}

	public LongSeqHolder(int[] value) {
		this.value = value;
	}
}
