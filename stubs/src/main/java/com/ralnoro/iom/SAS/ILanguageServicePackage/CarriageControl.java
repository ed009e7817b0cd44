// Stand-in for the compute server client library's IDL enum CarriageControl; value() is the IDL ordinal.
package com.ralnoro.iom.SAS.ILanguageServicePackage;

public enum CarriageControl {
	CarriageControlNormal, CarriageControlNewPage, CarriageControlOverPrint, CarriageControlSkipLine, CarriageControlSkipTwoLines;

	public int value() {
		return ordinal();
	}

	/**
	 * Out of range throws ArrayIndexOutOfBoundsException, not BAD_PARAM.
	 */
	public static CarriageControl from_int(int value) {
		return values()[value];
	}
}
