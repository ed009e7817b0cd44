// Stand-in for the compute server client library's IDL enum LineType; value() is the IDL ordinal.
package com.ralnoro.iom.SAS.ILanguageServicePackage;

public enum LineType {
	LineTypeNormal, LineTypeHilighted, LineTypeSource, LineTypeTitle, LineTypeByline, LineTypeFootnote, LineTypeError, LineTypeWarning, LineTypeNote, LineTypeMessage;

	public int value() {
		return ordinal();
	}

	/**
	 * Out of range throws ArrayIndexOutOfBoundsException, not BAD_PARAM.
	 */
	public static LineType from_int(int value) {
		return values()[value];
	}
}
