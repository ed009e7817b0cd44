package com.ralnoro.text;

/**
 * An entry for a family of formats that differ only in the separator, such as DDMMYYxw: the name
 * without x uses the default separator, and the names ending in B, C, D, N, P or S use a blank, a
 * colon, a dash, none, a period or a slash.
 */
class MultiEntry extends SingleEntry {

	/**
	 * CODES and SEPARATORS are parallel: the code at index i writes the separator at index i, so
	 * both must keep the same order and length.
	 */
	private static final String CODES = "BCDNPS";

	/** The separator of each code; \0 for none. */
	private static final String SEPARATORS = " :-\0./";

	private final char separator;

	private final String prefix;

	/**
	 * @param format the family name with x standing for the separator code, e.g. "DDMMYYxw"
	 * @param separator the default separator, as written in the patterns
	 */
	public MultiEntry(String format, String className, char separator) {
		super(format, className);
		this.separator = separator;
		// TableEntry has already dropped the trailing w, so this only drops the x, e.g. "DDMMYYxw"
		// gives baseFormat "DDMMYYx" and prefix "DDMMYY".
		this.prefix = baseFormat.substring(0, baseFormat.length() - 1);
	}

	/**
	 * @return the default separator
	 */
	public char getSeparator() {
		return separator;
	}

	FormatDescription[] getFormatDescription() {
		// One name for the default separator plus one for each code, seven in all.
		FormatDescription[] names = new FormatDescription[CODES.length() + 1];
		names[0] = name(prefix);
		for (int i = 0; i < CODES.length(); i++)
			names[i + 1] = name(prefix + CODES.charAt(i));
		return names;
	}

	public String getPattern(String fmtName, int width) throws InvalidFormatException {
		return withSeparator(fmtName, super.getPattern(fmtName, width));
	}

	public String getPattern(String fmtName, int width, int w_width) throws InvalidFormatException {
		return withSeparator(fmtName, super.getPattern(fmtName, width, w_width));
	}

	/**
	 * Puts the separator of fmtName in place of the default one; a letter separator is quoted in
	 * the patterns, e.g. MM'M'yyyy.
	 */
	private String withSeparator(String fmtName, String pattern) {
		// Only a name exactly one character longer than the prefix, ending in a known code,
		// changes the pattern; e.g. DDMMYYS gives code 5, a slash, while DDMMYY gives -1.
		int code = fmtName.length() == prefix.length() + 1 ? CODES.indexOf(fmtName.charAt(prefix.length())) : -1;
		if (pattern == null || code < 0)
			return pattern;
		char sep = SEPARATORS.charAt(code);
		// \0 marks the N code, which removes the separator entirely.
		String with = sep == '\0' ? "" : String.valueOf(sep);
		if (Character.isLetter(separator))
			return pattern.replace("'" + separator + "'", with);
		return pattern.replace(String.valueOf(separator), with);
	}

	private static FormatDescription name(final String name) {
		return new FormatDescription() {
			public String getBaseFormatName() {
				return name;
			}
		};
	}
}
