// Stand-in for the compute server client library's IDL enum TypeCategory; value() is the IDL ordinal (0 is a directory, as the callers read it).
package com.ralnoro.iom.SAS.IFileServicePackage;

public enum TypeCategory {
	TypeCategoryDirectory, TypeCategoryFile, TypeCategoryUnknown;

	public int value() {
		return ordinal();
	}

	/**
	 * Out-of-range values throw ArrayIndexOutOfBoundsException here, not BAD_PARAM as IDL-mapped
	 * enums do.
	 */
	public static TypeCategory from_int(int value) {
		return values()[value];
	}
}
