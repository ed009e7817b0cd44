// Stand-in for the compute server client library's IDL enum StreamOpenMode; value() is the IDL ordinal.
package com.ralnoro.iom.SAS;

public enum StreamOpenMode {
	StreamOpenModeForReading, StreamOpenModeForWriting, StreamOpenModeForAppending;

	public int value() {
		return ordinal();
	}

	/**
	 * Out of range throws ArrayIndexOutOfBoundsException, not BAD_PARAM.
	 */
	public static StreamOpenMode from_int(int value) {
		return values()[value];
	}
}
