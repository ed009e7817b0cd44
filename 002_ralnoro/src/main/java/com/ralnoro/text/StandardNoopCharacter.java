package com.ralnoro.text;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * The character format without a width ($. or $F.): writes the text as it is.
 */
class StandardNoopCharacter extends SASFormat {

	StandardNoopCharacter(String format, Locale locale) {
		this.origFormat = format;
		this.locale = locale;
		// No entry and width 0, so no width applies.
		this.formatInfo = new Info(null, "$", 0);
	}

	protected void init() {
	}

	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
		// Writes no padding and no truncation, with no missing-value check; null gives empty text.
		return toAppendTo.append(obj == null ? "" : obj.toString());
	}

	public Object parseObject(String str, ParsePosition pos) {
		String text = str.substring(pos.getIndex());
		pos.setIndex(str.length());
		return text;
	}
}
