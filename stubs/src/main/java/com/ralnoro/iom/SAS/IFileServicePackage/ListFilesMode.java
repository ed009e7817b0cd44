// Stand-in for the compute server client library's IDL enum ListFilesMode; value() is the IDL ordinal.
package com.ralnoro.iom.SAS.IFileServicePackage;

public enum ListFilesMode {
	ListFilesModePath, ListFilesModeParentOfPath, ListFilesModeRoot, ListFilesModeUser;

	public int value() {
		return ordinal();
	}

	/**
	 * Out-of-range values throw ArrayIndexOutOfBoundsException here, not BAD_PARAM as IDL-mapped
	 * enums do.
	 */
	public static ListFilesMode from_int(int value) {
		return values()[value];
	}
}
