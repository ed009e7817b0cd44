// Stand-in for the compute server client library's holder of the same name (IDL out parameter).
package com.ralnoro.iom.SAS.ILanguageServicePackage;

public final class CarriageControlSeqHolder {
	public CarriageControl[] value;

	public CarriageControlSeqHolder() {
	}

	public CarriageControlSeqHolder(CarriageControl[] value) {
		this.value = value;
	}
}
