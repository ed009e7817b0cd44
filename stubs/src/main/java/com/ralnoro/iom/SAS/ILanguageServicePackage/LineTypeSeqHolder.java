// Stand-in for the compute server client library's holder of the same name (IDL out parameter).
package com.ralnoro.iom.SAS.ILanguageServicePackage;

public final class LineTypeSeqHolder {
	public LineType[] value;

	public LineTypeSeqHolder() {
	}

	public LineTypeSeqHolder(LineType[] value) {
		this.value = value;
	}
}
