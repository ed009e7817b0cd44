// Stand-in for the compute server client library's holder of the same name (IDL out parameter).
package com.ralnoro.iom.SASIOMDefs;

public final class DateTimeSeqHolder {
	public long[] value;

	public DateTimeSeqHolder() {
	}

	public DateTimeSeqHolder(long[] value) {
		this.value = value;
	}
}
