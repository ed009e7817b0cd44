// Stand-in for the compute server client library's holder of the same name (IDL out parameter).
package com.ralnoro.iom.SAS.IOptionServicePackage;

public final class DataTypeSeqHolder {
	public DataType[] value;

	public DataTypeSeqHolder() {
	}

	public DataTypeSeqHolder(DataType[] value) {
		this.value = value;
	}
}
