// Stand-in for the compute server client library's holder of the same name (IDL out parameter).
package com.ralnoro.iom.SASIOMDefs;

public final class DateTimeHolder {
	public long value;

	public DateTimeHolder() {
	}

	public DateTimeHolder(long value) {
		this.value = value;
	}
}
