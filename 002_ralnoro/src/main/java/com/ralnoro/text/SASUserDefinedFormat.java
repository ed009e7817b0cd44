package com.ralnoro.text;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The user-defined formats known to this session, by base name.
 */
class SASUserDefinedFormat {

	/**
	 * ConcurrentHashMap allows no null key, so a null name throws NullPointerException.
	 */
	private static final Map<String, TableEntry> formats = new ConcurrentHashMap<String, TableEntry>();

	private SASUserDefinedFormat() {
	}

	/**
	 * @return the entry of the user-defined format, or null when none has the name
	 */
	static TableEntry getUserDefinedFormat(String baseFormat) {
		return formats.get(baseFormat);
	}
}
