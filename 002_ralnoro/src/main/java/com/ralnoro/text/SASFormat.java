package com.ralnoro.text;

import com.ralnoro.MissingValues;

import java.math.BigDecimal;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Corresponds to the SAS Format descriptor
 * 
 */
public abstract class SASFormat extends java.text.Format implements
		SASFormatInterface {

	/**
	 * Default constructor for implementation of the format.
	 */
	protected SASFormat() {
	}

	
	public StringBuffer format(Object obj, StringBuffer toAppendTo,
			FieldPosition pos) {
		// Returns null for anything except a missing value or a NaN Double. Subclasses must handle
		// real values themselves.
		if (!(obj instanceof MissingValues)
				&& (!(obj instanceof Double) || !((Double) obj).isNaN())) {
			return null;
		}

		StringBuffer value = null;
		// A plain dot missing value or NaN prints as "."; special missing values print their own
		// text.
		if (MissingValues.Dot.equals(obj) || obj instanceof Double
				&& ((Double) obj).isNaN()) {
			value = new StringBuffer(".");
		} else {
			value = new StringBuffer(obj.toString());
		}

		// Text longer than the width is truncated. Character formats and ROMAN are left-aligned
		// with trailing blanks; the rest are right-aligned.
		if (formatInfo.width - value.length() < 0) {
			value.setLength(formatInfo.width);
		} else {
			String name = formatInfo.getBaseFormat();
			if (name.charAt(0) == '$'
					|| name.equalsIgnoreCase("ROMAN")) {
				insertTrailingWhitespaces(value, formatInfo.width
						- value.length());
			} else {
				insertLeadingBlanks(value);
			}
		}

		return toAppendTo.append(value);
	}

	/**
	 * Parses a string into an object. Must be implemented by all formats.
	 */
	
	public abstract Object parseObject(String str, ParsePosition pos);

	protected abstract void init();

	/**
	 * Factory method for creation of format objects. An object of type
	 * SASFormat will be created only if the requested format is supported.
	 * Otherwise, the method will return null. This method interprets the format
	 * request and creates an object of the closest known SAS format.
	 * 
	 * @param baseFormat
	 *            the base format name of the format
	 * @param width
	 *            the width supported by the format
	 * @return the format object for the baseformat and width indicated. Null
	 *         will be returned if this method does not know how to interpret
	 *         the requested name.
	 */
	public static SASFormat getInstance(String baseFormat, int width) {
		return getInstance(baseFormat, width, 0, Locale.getDefault());
	}

	/**
	 * Factory method for creation of format objects. An object of type
	 * SASFormat will be created only if the requested format is supported.
	 * Otherwise, the method will return null. This method interprets the format
	 * request and creates an object of the closest known SAS format.
	 * 
	 * @param baseFormat
	 *            the base format name of the format
	 * @param width
	 *            the width supported by the format
	 * @param decimalWidth
	 *            the decimal width (equivalent to d part of w.d) for the format
	 * @return the format object for the baseformat and width indicated. Null
	 *         will be returned if this method does not know how to interpret
	 *         the requested name.
	 */
	public static SASFormat getInstance(String baseFormat, int width,
			int decimalWidth) {
		return getInstance(baseFormat, width, decimalWidth, Locale.getDefault());
	}

	public static SASFormat getInstance(String baseFormat, int width,
			Locale locale) {
		return getInstance(baseFormat, width, 0, locale);
	}

	public static SASFormat getInstance(SASFormatInterface fmt) {
		return getInstance(fmt.getBaseFormatName(), fmt.getWidth(), fmt
				.getDecimalWidth(), fmt.getLocale());
	}

	
	public static SASFormat getInstance(String baseFormat, int width,
			int decimalWidth, Locale locale) {
		String origFormat = baseFormat;
		// Keeps the caller's spelling in origFormat before uppercasing. Z is then treated as F.
		baseFormat = baseFormat.toUpperCase();
		if ("Z".equals(baseFormat)) {
			baseFormat = "F";
		}
		if (locale == null)
			locale = Locale.getDefault();
		
		baseFormat = jFormatFilter(baseFormat);
		// The lookup falls through three layers: the locale table, then user-defined formats, then
		// the default for an unimplemented name.
		if (localeFormatCache == null) {
			refreshFormatCache(locale);
		}

		Object localeFormat = localeFormatCache.get(locale);
		if (localeFormat == null) {
			refreshFormatCache(locale);
		}
		else
			lookUpTable = (Hashtable) localeFormat;

		TableEntry entry = (TableEntry) lookUpTable.get(baseFormat);

		if (entry == null) {
			entry = SASUserDefinedFormat.getUserDefinedFormat(baseFormat);
		}
		if (entry == null) {
			UnImplementedFormat unEmplementedFormat = UnImplementedFormat
					.getinstance();
			String DefaultFormat = unEmplementedFormat
					.getDefaultFormat(baseFormat);
			if (DefaultFormat != null) {
				baseFormat = DefaultFormat;
				entry = (TableEntry) lookUpTable.get(DefaultFormat);
			}
		}

		if (entry != null) {

			try {

				// Reflection requires every format class to have an accessible no-argument
				// constructor. Any failure here, including an invalid format, returns null.
				Class temp = Class.forName(entry.getClassName());
				SASFormat format = (SASFormat) temp.newInstance();
				format.locale = locale;
				if (entry instanceof SASFormatEntry) {
					format.formatInfo = new SASFormatInfo((SASFormatEntry) entry,
							baseFormat, width, decimalWidth);
				}
				else {
					format.formatInfo = new Info(entry, baseFormat, width);
				}
				// init runs after formatInfo and locale are set because implementations read them.
				format.init();
				format.origFormat = origFormat;
				return format;
			}
			catch (InvalidFormatException ife) {
				return null;
			}
			catch (Exception cnfe) {
				return null;
			}
		}

		return null;
	}

	 public static SASFormat getInstance(String sFormat) {
		return getInstance(sFormat, Locale.getDefault());
	}

	 public static SASFormat getInstance(String sFormat, Locale locale) {
		try {
			// "$." and "$F." carry no width, so they bypass parsing.
			if (sFormat.equalsIgnoreCase("$.") || sFormat.equalsIgnoreCase("$F.")) {
				return new StandardNoopCharacter(sFormat, locale);
			}

			String[] pf = parseFormat(sFormat.trim().toUpperCase());
			String baseFormat = pf[0] == null ? String.valueOf(' ') : pf[0];
			int width = pf[1] == null ? -1 : Integer.parseInt(pf[1], 10);
			int decimalWidth;
			if (baseFormat.startsWith("NLMNI") || baseFormat.startsWith("NLMNL")) {
				decimalWidth = pf[2] == null ? -1 : Integer.parseInt(pf[2], 10);
			}
			else if ("D".equals(baseFormat)) {
				decimalWidth = pf[2] == null ? -1 : Integer.parseInt(pf[2], 10);
			}
			else if ("NLPVALUE".equals(baseFormat) || "PVALUE".equals(baseFormat)) {
				// PVALUE defaults to decimals = min(4, width-2); width 5 gives 3.
				decimalWidth = pf[2] == null ? Math.min(4, (width - 2)) : Integer.parseInt(pf[2], 10);
			}
			else {
				decimalWidth = pf[2] == null ? 0 : Integer.parseInt(pf[2], 10);
			}
			// Decimals are kept below the width: 5.7 becomes 5.4. A width of -1 meaning none
			// yields -2 here.
			if (decimalWidth != 0 && decimalWidth >= width)
				decimalWidth = width - 1;
			if (baseFormat.startsWith("NLPVALUE") && decimalWidth > 30)
				decimalWidth = 30;
			return getInstance(baseFormat, width, decimalWidth, locale);
		}
		catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Splits "name[width][.decimals]" into three parts. "DATE9." gives {"DATE","9",null}, and
	 * "8.2" gives {"F","8","2"}, because a name made only of digits implies F. Null or empty input
	 * throws.
	 */
	static public String[] parseFormat(String s) {
		String[] result = new String[3];

		if (s != null && s.length() > 0) {
			int decimalIndex;
			decimalIndex = s.indexOf('.');
			String format;
			if (decimalIndex != -1) {
				format = s.substring(0, decimalIndex);
			}
			else {
				format = s;
			}
			StringBuffer width = new StringBuffer(3);
			int index;
			for (index = format.length() - 1; index >= 0
					&& Character.isDigit(format.charAt(index)); --index)
				width.insert(0, Character.digit(format.charAt(index), 10));
			if (index != -1) {
				int fw = format.length() - width.length();
				result[0] = (fw <= 0) ? null : format.substring(0, fw);
			}
			else {
				result[0] = "F";
			}

			result[1] = (width.length() == 0) ? null : width.toString();
			result[2] = (decimalIndex == -1 || decimalIndex + 1 >= s.length()) ? null
					: s.substring(decimalIndex + 1);
		}
		else
			throw new RuntimeException("Invalid format " + s);
		return result;
	}

	protected void insertLeadingBlanks(StringBuffer str) {
		insertLeadingBlanks(str, 0);
	}

	protected void insertLeadingBlanks(StringBuffer str, int index) {
		if (insertBlanks) {
			insertLeadingCharacter(str, index, ' ');
		}
	}

	/**
	 * Pads at index until the width is reached; text already at or over the width is left
	 * unchanged.
	 */
	protected void insertLeadingCharacter(StringBuffer str, int index,
			char c) {
		if (insertBlanks) {
			int width = formatInfo.getWidth();
			int numOfSpaces = width - str.length();
			if (numOfSpaces > 0) {
				str.ensureCapacity(width);
				for (int i = 0; i < numOfSpaces; ++i) {
					str.insert(index, c);
				}
			}
		}
	}

	protected StringBuffer insertTrailingWhitespaces(StringBuffer input) {
		int width = formatInfo.getWidth();
		int numOfSpaces = width - input.length();
		return insertTrailingWhitespaces(input, numOfSpaces);
	}

	protected StringBuffer insertTrailingWhitespaces(StringBuffer input,
					int numberOfWhitespaces) {
		if (insertBlanks) {
			for (int i = 0; i < numberOfWhitespaces; ++i) {
				input.append(' ');
			}
		}

		return input;
	}

	protected double round(double value, int decimalCount) {
		// Going through Double.toString rounds the printed decimal, so 2.675 becomes 2.68 and not
		// the binary 2.67.
		BigDecimal bd = new BigDecimal(Double.toString(value));
		bd = bd.setScale(decimalCount, BigDecimal.ROUND_HALF_UP);
		return bd.doubleValue();
	}

	public String getName() {
		StringBuffer result = new StringBuffer(formatInfo.getBaseFormat());
		result.append(formatInfo.getWidth());
		if (formatInfo instanceof SASFormatInfo) {
			SASFormatInfo sfi = (SASFormatInfo) formatInfo;
			if (sfi.isDecimalWidthSupported()) {
				int dv = sfi.getDValue();
				if (dv > 0) {
					result.append('.');
					result.append(dv);
				}
			}
		}
		return result.toString();
	}

	
	public int getWidth() {
		return formatInfo.getWidth();
	}

	
	public String getBaseFormatName() {
		return formatInfo.getBaseFormat();
	}

	/**
	 * Returns -1 when the format has no decimal part.
	 */
	public int getDecimalWidth() {
		int dw = -1;
		if (formatInfo instanceof SASFormatInfo) {
			SASFormatInfo sfi = (SASFormatInfo) formatInfo;
			SASFormatEntry entry = sfi.getEntry();
			if (entry.isDecimalWidthSupported()) {
				dw = sfi.getDValue();
			}
		}
		return (dw);
	}

	
	public boolean isCharacterFormat() {
		return formatInfo.getBaseFormat().charAt(0) == '$';
	}

	
	public boolean isDateFormat() {
		return false;
	}

	/**
	 * Returns true if the format is a datetime format
	 */
	public boolean isDateTimeFormat() {
		return false;
	}

	/**
	 * Returns true if the format is a time format
	 */
	public boolean isTimeFormat() {
		return false;
	}

	/**
	 * Returns true if the format is a numeric format
	 */
	public boolean isNumericFormat() {
		return false;
	}

	/**
	 * Returns true if the format is a user-defined format
	 */
	public boolean isUserDefinedFormat() {
		return false;
	}

	protected boolean isEURformatLocale() {
		Locale locale;
		if (formatInfo.getEntry().getFormatLocale() == null)
			locale = Locale.getDefault();
		else
			locale = formatInfo.getEntry().getFormatLocale();
		// Compared by language code only, so every country variant of "fr" matches.
		for (int i = 0; i < SASFormat.EURfmtLocales.length; i++)
			if (SASFormat.EURfmtLocales[i].equals(locale.getLanguage()))
				return true;

		return false;
	}

	//
	// The following methods simply return false or ignore the request
	// without throwing an error.
	//

	public boolean isPercent() {
		return false;
	}

	protected boolean isDFormat() {
		return false;
	}

	protected void setDFormat(boolean value) {
	}

	public void setBaseFormatName(String baseFormat) {

	}

	public void setWidth(int width) {
	}

	public void setDecimalWidth(int decimal) {
	}

	/**
	 * Sets the flag <i>insertBlanks</i> to <code>true</code>, if the format
	 * affects the location of insertion of blank spaces. <code>False</code>
	 * means that the format takes care of the details of leading blanks into
	 * the implementation.
	 */
	public void setInsertBlanks(boolean trueOrFalse) {
		insertBlanks = trueOrFalse;
	}

	private boolean insertBlanks = true;

	protected Info formatInfo;

	
	public FormatDescription getFormatDescription() {
		return formatInfo.getEntry();
	}

	protected static Hashtable lookUpTable;
	protected static Hashtable localeFormatCache;

	
	public Locale getLocale() {
		return locale;
	}

	
	public void setLocale(Locale locale) {
		this.locale = locale;
		init();
	}

	protected Locale locale;
	
	static Locale DANISH = new Locale("da");
	static Locale FINNISH = new Locale("fi");
	static Locale SPANISH = new Locale("es");
	static Locale SWEDISH = new Locale("sv");
	static Locale NORWEGIAN = new Locale("no");
	static Locale DUTCH = new Locale("nl");
	static Locale PORTUGUESE = new Locale("pt");
	static Locale AFRIKAANS = Locale.US;
	static Locale CATALAN = new Locale("ca");
	static Locale HUNGARIAN = new Locale("hu");
	static Locale POLISH = new Locale("pl");
	static Locale CZECH = new Locale("cs");
	static Locale SLOVENIAN = new Locale("sl");
	static Locale CROATIAN = new Locale("hr");
	static Locale MACEDONIAN = new Locale("mk");
	static Locale RUSSIAN = new Locale("ru");
	static Locale  FRENCH_SWITZERLAND = new Locale("fr", "CH");
	static Locale  GERMAN_SWITZERLAND = new Locale("de", "CH");
	
	private static final String[] EURfmtLocales = { "en", "fr", "it", "de", "da",
			"fi", "es", "sv" , "no", "nl", "pl" ,"ca", "hu", "po", "cs", "sl",
			"hr", "mk", "ru", "pt"};

	/**
	 * Builds a fresh table and replaces lookUpTable. Later sources win on duplicate names:
	 * character over datetime over numeric.
	 */
	public static void readFormat(Locale locale) {

		Object[] nf = SASNumericFormat.getSupportedFormats(locale);
		Object[] dtf = SASDateTimeFormat.getSupportedFormats(locale);
		Object[] cf = SASCharacterFormat.getSupportedFormats();

		lookUpTable = new Hashtable(55);
		int i = 0, k = 0;

		for (i = 0; i < nf.length; i++) {
			FormatDescription[] keys = ((SASFormatEntry) nf[i])
					.getFormatDescription();
			for (k = 0; k < keys.length; k++) {
				lookUpTable.put(keys[k].getBaseFormatName(), nf[i]);
			}
		}

		for (i = 0; i < dtf.length; i++) {
			FormatDescription[] keys = ((SASFormatEntry) dtf[i])
					.getFormatDescription();
			for (k = 0; k < keys.length; k++) {
				lookUpTable.put(keys[k].getBaseFormatName(), dtf[i]);
			}
		}

		for (i = 0; i < cf.length; i++) {
			FormatDescription[] keys = ((SASFormatEntry) cf[i])
					.getFormatDescription();
			for (k = 0; k < keys.length; k++) {
				lookUpTable.put(keys[k].getBaseFormatName(), cf[i]);
			}

		}

	}

	static TimeZone timezone = TimeZone.getDefault();
	/**
	 * Static section to pre-initialize all the format objects
	 */
	static {
		// Loads the default-locale table at class load so lookUpTable is never null.
		readFormat(Locale.getDefault());
	}


	static void refreshFormatCache(Locale locale) {

		if (localeFormatCache == null) {
			localeFormatCache = new Hashtable();
			// The table from the static initializer is registered as the default locale's entry,
			// so it is not rebuilt.
			localeFormatCache.put(Locale.getDefault(), lookUpTable);
		}

		if (localeFormatCache.get(locale) != null) {
			return;
		}
		else {

			readFormat(locale);
			localeFormatCache.put(locale, lookUpTable);
		}

	}
	
	protected String origFormat;
	
	public static String jFormatFilter(String baseFormat)
	{
		// Japanese format names map to the NL format in column 0. Names not found pass through
		// unchanged.
		String[][] JFORMAT_MAP = { 
				{"NLDATE", "JDATEMDW", "JDATEYDW", "JDATEYMD", "JDATEYMW", "JNENGO", "JNENGOW"},
				{"NLTIME", "JTIMEHMS", "JTIMESW"},
				{"NLDATM", "JDATEYT", "JDATEYTW", "JNENGOT", "JNENGOTW"},
				{"NLDATEMN", "JDATEMNW", "JDATEMON"},
				{"NLDATEWN", "JDATEWK"},
				{"NLDATEYM", "JDATEYM"},
				{"NLDATEMD", "JDATEMD"},
				{"HOUR", "JTIMEH", "JTIMEHW"},
				{"HHMM", "JTIMEHM", "JTIMEMW"}
				};
        String jf = null;
        if (baseFormat != null && (baseFormat.startsWith("J") || baseFormat.startsWith("j") ))
		{
           for (int row = 0; row < JFORMAT_MAP.length; row++)
            {
        	   String[] jformats = JFORMAT_MAP[row];
        	   for (int col = 1; col < jformats.length; col++)
       			{
        		   jf = jformats[col];
        		   if (jf.equals(baseFormat.toUpperCase()))
        		   {
        			   return jformats[0];
        		   }
       			}
            }
             return baseFormat;
		}
        else
        {
        	return baseFormat;
        }
	} 
	/**
	 * Returns true if the source value is within the limits of SAS date and
	 * datetime ranges
	 * @param date the SAS date or datetime value
	 * @return false if the value is outside the range for this format's kind
	 */
	 
	protected final boolean isDateInLimits(double date)
	{
		final double MIN_SAS_DATE = -138061 ;
		final double MAX_SAS_DATE = 6589335;
		final double MIN_SAS_DATETIME = -11928470400L;
		final double MAX_SAS_DATETIME = 569318630399L;
		
		// The bitwise & evaluates both sides; with booleans the result matches &&.
		if (isDateFormat() & (date < MIN_SAS_DATE || date > MAX_SAS_DATE))       
			return false;
		else if (isDateTimeFormat() & (date <  MIN_SAS_DATETIME || date > MAX_SAS_DATETIME)) 
			return false;
		return true;
	}
	
	public static void isValidFormat(String fmtName, Locale loc) throws InvalidFormatException
	{
		String pf[] = parseFormat(fmtName.toUpperCase());
		String baseFormat = jFormatFilter(pf[0]);
		if (loc == null) loc = Locale.getDefault();
		refreshFormatCache(loc);
		Hashtable htLocFormat = (Hashtable)(localeFormatCache.get(loc));
		TableEntry te = (TableEntry) htLocFormat.get(baseFormat);
		if (te != null)
		{
			// A missing width is checked against the default width, not rejected.
			int width = (pf[1] == null) ? te.getDefaultWidth() : Integer.parseInt(pf[1], 10);
			if ( (width >= te.getMinWidth()) && (width <= te.getMaxWidth()) )
			{
				 return;
			} else
			{
				throw new InvalidFormatWidthException("Width specified for format " + baseFormat + " is invalid.",baseFormat, te.getMinWidth(), te.getMaxWidth());
			}
		}else
		{
			throw new InvalidFormatNameException(baseFormat + " is invalid name.", baseFormat);
		}
	}
	
	/**
	 * Validates first so bad names or widths throw typed exceptions instead of yielding null.
	 */
	public static SASFormat getInstance2(String fmtName, Locale loc) throws InvalidFormatException
	{
		isValidFormat(fmtName,loc);
		return getInstance(fmtName, loc);
	}

}
