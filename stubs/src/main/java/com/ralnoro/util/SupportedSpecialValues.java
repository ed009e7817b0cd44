// Stand-in for the maker's library's set of special values (missing, all) a prompt accepts.
package com.ralnoro.util;

public class SupportedSpecialValues {
	private final boolean missingValuesSupported;
	private final boolean allSupported;

	public SupportedSpecialValues(boolean missingValuesSupported, boolean allSupported) {
		this.missingValuesSupported = missingValuesSupported;
		this.allSupported = allSupported;
	}

	public boolean isMissingValuesSupported() {
		return missingValuesSupported;
	}

	public boolean isAllSupported() {
		return allSupported;
	}
}
