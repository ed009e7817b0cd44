package com.ralnoro.text;

import java.text.FieldPosition;
import java.text.ParsePosition;

/**
 * The SAS character formats $w and $CHARw: the text left-aligned in w columns, cut to the width
 * or padded with blanks.
 */
class SASCharacterFormat extends SASFormat {

	SASCharacterFormat() {
	}

	/**
	 * @return the entries of the character formats
	 */
	static Object[] getSupportedFormats() {
		String className = SASCharacterFormat.class.getName();
		SingleEntry dollar = new SingleEntry("$w", className);
		// The null pattern means the text is written directly; the last argument marks the default
		// range.
		dollar.addPattern(1, 32767, null, true);
		SingleEntry charFormat = new SingleEntry("$CHARw", className);
		// $CHARw accepts the same widths as $w, 1 to 32767, split so that only the range from 8 up
		// is marked as default.
		charFormat.addPattern(8, 32767, null, true);
		charFormat.addPattern(1, 7, null);
		return new Object[] { dollar, charFormat };
	}

	protected void init() {
	}

	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
		StringBuffer missing = super.format(obj, toAppendTo, pos);
		if (missing != null)
			return missing;
		// A null value is written as blanks filling the width.
		StringBuffer text = new StringBuffer(obj == null ? "" : obj.toString());
		if (text.length() > getWidth())
			text.setLength(getWidth());
		return toAppendTo.append(insertTrailingWhitespaces(text));
	}

	/**
	 * @return the rest of the text, without trailing blanks
	 */
	public Object parseObject(String str, ParsePosition pos) {
		// All trailing whitespace is dropped, not just blanks, and the whole rest of the string
		// counts as read.
		String text = str.substring(pos.getIndex()).replaceAll("\\s+$", "");
		pos.setIndex(str.length());
		return text;
	}
}
