// Stand-in for the compute server client library's IDL enum GetError (only the value the stand-in reports).
package com.ralnoro.iom.SAS.IOptionServicePackage;

public enum GetError {
	GetErrorUnknownOption;

	public int value() {
		return ordinal();
	}
}
