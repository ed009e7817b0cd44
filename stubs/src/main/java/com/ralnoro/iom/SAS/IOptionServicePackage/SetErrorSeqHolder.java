// Stand-in for the compute server client library's holder of the same name (IDL out parameter).
package com.ralnoro.iom.SAS.IOptionServicePackage;

public final class SetErrorSeqHolder {
	public SetError[] value;

	public SetErrorSeqHolder() {
	}

	public SetErrorSeqHolder(SetError[] value) {
		this.value = value;
	}
}
