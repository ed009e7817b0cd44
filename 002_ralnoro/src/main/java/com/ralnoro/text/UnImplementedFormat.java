package com.ralnoro.text;

import java.util.HashMap;
import java.util.Map;

/**
 * Names SAS formats this library does not implement after the implemented format that writes the
 * nearest text.
 */
class UnImplementedFormat {

	private static final UnImplementedFormat instance = new UnImplementedFormat();

	/**
	 * Filled only in the constructor of the eager singleton and only read afterwards.
	 */
	private final Map<String, String> defaults = new HashMap<String, String>();

	private UnImplementedFormat() {
		defaults.put("BESTD", "BEST");
		defaults.put("D", "BEST");
		defaults.put("NLNUM", "COMMA");
		defaults.put("NLMNY", "DOLLAR");
		defaults.put("NLPCT", "PERCENT");
	}

	static UnImplementedFormat getinstance() {
		return instance;
	}

	/**
	 * @return the base name of the format to use for the unimplemented one, or null
	 */
	String getDefaultFormat(String baseFormat) {
		// Exact, case-sensitive match on the base name; an unlisted name, including null, gives
		// null.
		return defaults.get(baseFormat);
	}
}
