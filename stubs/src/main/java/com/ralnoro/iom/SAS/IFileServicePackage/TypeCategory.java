// Stand-in for the compute server client library's IDL enum TypeCategory; value() is the IDL ordinal.
package com.ralnoro.iom.SAS.IFileServicePackage;

public enum TypeCategory {
	TypeCategoryUnknown, TypeCategoryFile, TypeCategoryDirectory;

	public int value() {
		return ordinal();
	}

	public static TypeCategory from_int(int value) {
		return values()[value];
	}
}
