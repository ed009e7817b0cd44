// Stand-in for the compute server client library's holder of the same name (IDL out parameter).
package com.ralnoro.iom.SASIOMDefs;

public final class OctetSeqHolder {
	public byte[] value;

	public OctetSeqHolder() {
	}

	public OctetSeqHolder(byte[] value) {
		this.value = value;
	}
}
