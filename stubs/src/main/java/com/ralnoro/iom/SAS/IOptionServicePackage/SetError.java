// Stand-in for the compute server client library's IDL enum SetError (only the value the stand-in reports).
package com.ralnoro.iom.SAS.IOptionServicePackage;

public enum SetError {
	SetErrorUnknownOption;

	public int value() {
		return ordinal();
	}
}
