// Stand-in for the compute server client library's holder of the same name (IDL out parameter).
package com.ralnoro.iom.SAS.IOptionServicePackage;

public final class GetErrorSeqHolder {
	public GetError[] value;

	public GetErrorSeqHolder() {
	}

	public GetErrorSeqHolder(GetError[] value) {
		this.value = value;
	}
}
