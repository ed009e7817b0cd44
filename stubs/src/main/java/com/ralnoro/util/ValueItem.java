// Stand-in for the maker's library's value of a prompt's list, with its localized label.
package com.ralnoro.util;

import java.util.Locale;

public interface ValueItem {
	Object getValue();

	String getLabel(Locale locale);
}
