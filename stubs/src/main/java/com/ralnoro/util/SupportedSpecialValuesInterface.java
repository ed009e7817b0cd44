// Stand-in for the maker's library's interface of a prompt that accepts special values.
package com.ralnoro.util;

public interface SupportedSpecialValuesInterface {
	SupportedSpecialValues getSupportedSpecialValues();
}
