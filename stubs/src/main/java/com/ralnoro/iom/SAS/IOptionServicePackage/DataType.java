// Stand-in for the compute server client library's IDL enum DataType (only the value the stand-in reports).
package com.ralnoro.iom.SAS.IOptionServicePackage;

public enum DataType {
	DataTypeString;

	public int value() {
		return ordinal();
	}
}
