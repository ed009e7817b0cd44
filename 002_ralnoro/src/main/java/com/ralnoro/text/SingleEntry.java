/*
 * Holds an ordered list of width-ranged patterns for one format and picks the pattern that fits a
 * requested width. Builders take pattern strings and widths from resources (getString,
 * getDatetimeString) or from a currency's settings. They add entries through addPattern, which
 * either appends an entry or puts it first as the default, and widens the inherited min and max
 * width. The getPattern and isSupportDecimal lookups share one scan rule over that list. Currency
 * patterns embed the real symbol; once masking is on, lookups return a copy with the symbol turned
 * into asterisks, and restore puts the symbol back into formatted text.
 */
package com.ralnoro.text;

import com.ralnoro.codepolicy.SASScope;

import java.util.Currency;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * SAS format or informat entry for a format/informat with one definition.
 */
@SASScope
class SingleEntry
    extends SASFormatEntry
{
    /**
     * Entries stay in insertion order, except those put at index 0; index 0 is the default read by
     * getPattern(String) and getDefaultWidth. Neighbouring ranges may share an end point, which
     * the lookups settle by the exact-min rule.
     */
    protected Vector patterns;
    private String m_currencySymbol = null;	// currency symbol replaced.

    /**
     * Passes format and bf to the superclass; the vector starts with room for five entries and
     * grows by one.
     */
    public SingleEntry(String format, String bf)
    {
        super(format, bf);
        patterns = new Vector(5, 1);
    }
    /**
     * Builds one entry covering widths min through max. When b is true it goes to index 0 and
     * becomes the default; otherwise it is appended. The decimal flag keeps its default of true.
     * The inherited limits only ever take the smaller min and the larger max, so adding entries
     * widens the accepted range and never narrows it.
     */
    public void addPattern ( int min, int max, String pattern, boolean b) 
    {
        Entry e = new Entry();
        e.min = min;
        e.max = max;
        e.pattern = pattern;
        if(b)
        {
            patterns.insertElementAt(e, 0);
        }
        else
        {
            patterns.addElement(e);
        }
        setMinWidth( Math.min(getMinWidth(), min) );
        setMaxWidth( Math.max(getMaxWidth(), max) );
    }
    /**
     * Same as the four-argument form, but also records d, the value isSupportDecimal returns for
     * widths this entry serves.
     */
    public void addPattern ( int min, int max, String pattern, boolean b, boolean d) 
    {
        Entry e = new Entry();
        e.min = min;
        e.max = max;
        e.pattern = pattern;
        e.d = d;
        if(b)
        {
            patterns.insertElementAt(e, 0);
        }
        else
        {
            patterns.addElement(e);
        }
        setMinWidth( Math.min(getMinWidth(), min) );
        setMaxWidth( Math.max(getMaxWidth(), max) );
    }
    /**
     * Same as the four-argument form, with a style code stored on the entry unless it is -1, which
     * leaves the NoStyle default in place.
     */
    public void addPattern ( int min, int max, String pattern, boolean b, int style) 
    {
        Entry e = new Entry();
        e.min = min;
        e.max = max;
        e.pattern = pattern;
        if(style != -1)
            e.setStyle(style);
    
        if(b)
        {
            patterns.insertElementAt(e, 0);
        }
        else
        {
            patterns.addElement(e);
        }
        setMinWidth( Math.min(getMinWidth(), min) );
        setMaxWidth( Math.max(getMaxWidth(), max) );
    }
    /**
     * Combines the style and decimal-flag forms; -1 again skips the style.
     */
    public void addPattern ( int min, int max, String pattern, boolean b, int style , boolean d) 
    {
        Entry e = new Entry();
        e.min = min;
        e.max = max;
        e.pattern = pattern;
        e.d = d;
        if(style != -1)
            e.setStyle(style);
    
        if(b)
        {
            patterns.insertElementAt(e, 0);
        }
        else
        {
            patterns.addElement(e);
        }
        setMinWidth( Math.min(getMinWidth(), min) );
        setMaxWidth( Math.max(getMaxWidth(), max) );
    }
    /**
     * Appends a non-default entry.
     */
    public void addPattern ( int min, int max, String pattern)
    {
        addPattern( min, max, pattern, false);
    }
    /**
     * Appends through addPattern, then edits the entry just added (the last element). It sets the
     * decimal flag from b and the date-time mark from isDatms; that mark makes the w_width-aware
     * lookups check the entry.
     */
    private void addPatternD( int min, int max, String pattern, boolean b, boolean isDatms)
    {
        addPattern( min, max, pattern, false);
        Entry e = (Entry)patterns.get(patterns.size()-1);
        e.d = b;
        e.isDatms = isDatms;
    }
    /**
     * Reads the upper bound from a resource and lowers it by one, so the range stops just below
     * that width; a stored "16" with min 10 yields 10..15. The entry is appended with no style and
     * a decimal flag of false.
     */
    public void addDatetimeResourceString(int min, String singleResourcesName, String patternName ) {
        String strMax = getDatetimeString(singleResourcesName );
        // Integer.parseInt throws NumberFormatException if the resource is missing or not numeric.
        int max = Integer.parseInt( strMax );
        max--;
        addDatetimeResourceString( min, max, patternName, false, -1 , false);
    }
    /**
     * Both bounds come from resources, with the upper one reduced by one; min 12 with a stored max
     * of "12" gives 12..11 and adds nothing. A w_width other than -1 becomes the entry's style
     * code, and the entry is appended.
     */
    public void addDatetimeResourceString(String minResourcesName, String maxResourcesName, String patternName, int w_width, boolean canHaveDecimal) {
        String strMin = getDatetimeString(minResourcesName );
        int min = Integer.parseInt( strMin );
        String strMax = getDatetimeString(maxResourcesName );
        int max = Integer.parseInt( strMax );
        max--;
        if ( max >= min )
            addDatetimeResourceString( min, max, patternName, false, w_width , canHaveDecimal);
    }

    public String getBaseFormatName() {
        return baseFormat;
    }
    /**
     * Scans from the last entry to the first. An entry whose min equals width is taken at once;
     * otherwise each entry with min < width <= max replaces the earlier candidate, so the
     * lowest-index containing entry wins. With [12..32 at index 0, 8..12 at index 1], width 12
     * first matches 8..12, then meets min 12 at index 0 and stops there. Width 10 gives 8..12, and
     * width 7 or 33 throws.
     */
    public String getPattern(String fmtName, int width) throws InvalidFormatException
    {
	SingleEntry.Entry realEntry = null;
        for (int i = patterns.size() - 1; i >= 0; i--)
        {
            Entry e = (Entry)patterns.elementAt(i);
	    if(width == e.min)
	    {
		realEntry = e;
		break;
	    }
            if (width > e.min && width <= e.max)
            {
		realEntry = e;
            }
        }
	if(realEntry != null)
	{
	    // With masking on, the caller gets the asterisk copy of the pattern and must run restore
	    // on the formatted text.
	    if (m_isReplaced)   return realEntry.getReplacedPattern();
	    else return realEntry.pattern;
	} else {
	    throw new InvalidFormatException("Width specified for format " + fmtName + " is invalid.");
	}
    }
    /**
     * Same scan, plus a check on date-time entries when w_width is positive: width - 1 - w_width
     * must also fall inside the entry's range. If it does not, the lookup restarts one below that
     * entry's min, so a narrower pattern is tried. Example: entry 19..25, width 22 and w_width 3
     * give 18, which is below 19, so the search repeats with width 18. Each retry uses a smaller
     * width, so it ends with a match or with the exception.
     */
    public String getPattern(String fmtName, int width, int w_width) throws InvalidFormatException
    {
	SingleEntry.Entry realEntry = null;
        for (int i = patterns.size() - 1; i >= 0; i--)
        {
            Entry e = (Entry)patterns.elementAt(i);
	    if(width == e.min)
	    {
                if (w_width > 0 && e.isDatms) {
                    int tmpI = width - 1 - w_width;                    
                    if (e.min <= tmpI && tmpI <= e.max) {
		        realEntry = e;
                    } else {
                        return getPattern(fmtName, (e.min - 1), w_width );
                    }
                } else {
		    realEntry = e;
                }
		break;
	    }
            if (width > e.min && width <= e.max) {
                if (w_width > 0 && e.isDatms) {
                    int tmpI = width - 1 - w_width;                    
                    if (e.min <= tmpI && tmpI <= e.max) {
		        realEntry = e;
                    } else {
                       return getPattern(fmtName, (e.min - 1), w_width );
                    }
                } else {
		    realEntry = e;
                }
            }
        }
	if(realEntry != null) {
	    if (m_isReplaced)   return realEntry.getReplacedPattern();
	    else return realEntry.pattern;
	} else {
	    throw new InvalidFormatException("Width specified for format " + fmtName + " is invalid.");
	}
    }

    /**
     * Picks the entry exactly as getPattern(String, int) does, but returns its decimal flag
     * instead of its pattern.
     */
    public boolean isSupportDecimal(String fmtName, int width) throws InvalidFormatException {
        SingleEntry.Entry realEntry = null;
	for (int i = patterns.size() - 1; i >= 0; i--)
        {
            Entry e = (Entry)patterns.elementAt(i);
	    if(width == e.min)
	    {
		realEntry = e;
		break;
	    }
            if (width > e.min && width <= e.max)
            {
		realEntry = e;
            }
        }
	if(realEntry != null)
	{
	    return realEntry.d;
	} else {
	    throw new InvalidFormatException("Width specified for format " + fmtName + " is invalid.");
	}
    }
    /**
     * Mirrors getPattern(String, int, int), including the retry one below an entry's min, so both
     * calls pick the same entry for the same arguments.
     */
    public boolean isSupportDecimal(String fmtName, int width, int w_width) throws InvalidFormatException {
        SingleEntry.Entry realEntry = null;
        for (int i = patterns.size() - 1; i >= 0; i--)
        {
            Entry e = (Entry)patterns.elementAt(i);
	    if(width == e.min)
	    {
                if (w_width > 0 && e.isDatms) {
                    int tmpI = width - 1 - w_width;                    
                    if (e.min <= tmpI && tmpI <= e.max) {
                        realEntry = e;
                    } else {
                        return isSupportDecimal(fmtName, (e.min - 1), w_width );
                    }
                } else {
                    realEntry = e;
                }
		break;
	    }
            if (width > e.min && width <= e.max) {
                if (w_width > 0 && e.isDatms) {
                    int tmpI = width - 1 - w_width;                    
                    if (e.min <= tmpI && tmpI <= e.max) {
                        realEntry = e;
                    } else {
                        return isSupportDecimal(fmtName, (e.min - 1), w_width );
                    }
                } else {
                    realEntry = e;
                }
            }
        }
	if(realEntry != null){
            return realEntry.d;
	} else {
	    throw new InvalidFormatException("Width specified for format " + fmtName + " is invalid.");
	}
    }
    /**
     * Returns the default entry's pattern; with no entries, elementAt(0) throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getPattern(String fmtName) throws InvalidFormatException
    {
        if (m_isReplaced)   return ((Entry)patterns.elementAt(0)).getReplacedPattern();
        else return ((Entry)patterns.elementAt(0)).pattern;
    }
    /**
     * The default width is the min of the entry at index 0, which is the entry most recently put
     * first.
     */
    public int getDefaultWidth()
    {
        Entry e = (Entry)patterns.elementAt(0);
        return e.min;
    }

    /**
     * This entry serves as its own single description.
     */
    FormatDescription[] getFormatDescription()
    {
        return new FormatDescription[] { this };
    }

    /**
     * One width range with its pattern, decimal flag, date-time mark and style. Entry is an inner
     * class, so getReplacedPattern reads the masking fields of the SingleEntry that created it,
     * and copies made by clone keep that same link.
     */
    @SASScope
    private class Entry implements Cloneable
    {
	public int min;
	public int max;
        public boolean isDatms = false;
	public String pattern;
	/**
	 * Decimal flag; true unless a builder sets it.
	 */
	public boolean d = true;
        
        /**
         * return replaced pattern (replace currency symbol as asterisks).
         * @return the pattern with the currency symbol replaced, or null on failure
         */
        public String getReplacedPattern() {
            try {
                // The masked copy is built once and cached, so later changes to the symbol or the
                // mask do not alter it. When masking is off this returns the cached field, which
                // stays null until a masked call has filled it.
                if (m_isReplaced && replacedPattern==null)   replacedPattern = pattern.replace(m_currencySymbol, m_replacedLocalCurrencySymbol);
                return replacedPattern;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return null;
            }
        }
        private String replacedPattern;

        /**
         * NoStyle is the default. The resource builders set LongStyle for names ending "_s" or
         * equal to "s", ShortStyle for other names, and ExactStyle for a pattern whose min equals
         * the default size; getPattern(int) searches by these codes.
         */
        static final private int NoStyle    = -1;
        static final private int ShortStyle = 0;
        static final private int ExactStyle = 2;    // EXACT match
        static final private int LongStyle  = 3;
        
        private int m_style = NoStyle;
        
        /**
         * return the specification style of this entry
         */
        public int getStyle() {
            return m_style;
        }
        public void setStyle(int style) {
            m_style = style;
        }
        
        
	/**
	 * Shallow copy used by addAllPaterns to change min or max without touching the source entry;
	 * the null branch cannot be reached, since Entry implements Cloneable.
	 */
	public Object clone() 
        {
	    try {
		return super.clone();
	    } catch (CloneNotSupportedException e) {
		return null;
	    }
	}
    }

    // add uniform style pattern.
    public void addResourceString(int min, int max,
				  int defaultSize, String[] resourceName )
    {
	// Walks the names from the widest pattern to the narrowest; each range ends at prevEndPoint,
	// where the previous one began, so neighbours share a width. Trace with max 32, defaultSize
	// 12, min 5, and names a (a.w = 20) and b: a gets 20..32. For b, 12 lies between 5 and 20, so
	// 12..20 goes first as the default and b gets 5..12. The exact-min rule then maps width 12 to
	// the default and 20 to a.
	int prevEndPoint = max;
	for (int i = 0; i < resourceName.length; i++) {
	    // Obtain pattern.
	    String pattern = getString(resourceName[i]);
            if (pattern == null) {
		// A missing pattern resource still gets an entry, with this run of asterisks as its
		// pattern.
		pattern = "********";	// dummy
	    }

	    // Obtain minimum size for this pattern.
	    int patternMin = 0;
	    // A missing or non-numeric ".w" value leaves patternMin at 0.
	    try {
		patternMin = Integer.parseInt(getString(resourceName[i] + ".w"));
	    }
	    catch(NumberFormatException nfe) {;}
	    // For last pattern, minimum is as specified by the caller.
	    if (i == resourceName.length-1) {
		// The final, narrowest pattern always starts at the caller's min.
		patternMin = min;
	    }

	    // Insert defaultSize as default for patternMin to endPoint, if it is within the range.
	    if ( (defaultSize > patternMin) && (defaultSize < prevEndPoint)) {
		// Add entry.
		addPattern(defaultSize, prevEndPoint, pattern, true);
		// defaultSize splits the range: the default covers defaultSize..prevEndPoint, and the
		// current pattern keeps the part below.
		prevEndPoint = defaultSize;
	    }

	    // Add a pattern for this entry.
	    if (patternMin != defaultSize) {
		// Add pattern.
		addPattern(patternMin, prevEndPoint, pattern);
                
                // assign style property.
                if ( (resourceName[i].endsWith("_s")) || (resourceName[i].equalsIgnoreCase("s")) )
                    ((Entry)patterns.get(patterns.size()-1)).setStyle(Entry.LongStyle);
                else 
                    ((Entry)patterns.get(patterns.size()-1)).setStyle(Entry.ShortStyle);
	    } else {
                // When patternMin equals defaultSize, the pattern itself becomes the default at
                // index 0 with ExactStyle, so no separate default entry is made.
                addPattern( patternMin, prevEndPoint, pattern, true);
                ((Entry)patterns.get(0)).setStyle(Entry.ExactStyle);
            }
	    prevEndPoint = patternMin;
	}
    }
    // add uniform style pattern for date/time
    public void addDatetimeResourceString(int startPoint, int defaultSize, String[] patternName )
    {
        // Passes 0 as min, so the last pattern starts at its own resource width rather than a
        // caller value.
        addDatetimeResourceString(0, startPoint, defaultSize, patternName);
    }
    public void addDatetimeResourceString(int min, int max, int defaultSize, String[] patternName )
    {
	// In this datetime variant ranges never share end points, because each new upper bound is one
	// below the lower bound of the range above. min is applied to the last name only when it is
	// positive. Example with max 30, defaultSize 16, min 8, and names a (a.w = 20) and b: a gets
	// 20..30, then 16..19 goes first as the default, and b gets 8..15.
	int prevEndPoint = max;
	for (int i = 0; i < patternName.length; i++) {
	    // Obtain pattern.
	    String pattern = getDatetimeString(patternName[i]);
            if (pattern == null) {
		pattern = "********";	// dummy
	    }

	    // Obtain minimum size for this pattern.
	    int patternMin = 0;
	    try {
		patternMin = Integer.parseInt(getDatetimeString(patternName[i] + ".w"));
	    }
	    catch(NumberFormatException nfe) {;}
	    // For last pattern, minimum is as specified by the caller.
	    if (i == patternName.length-1 && min > 0) {
		patternMin = min;
	    }
	    // Insert defaultSize as default for patternMin to endPoint, if it is within the range.
	    if ( (defaultSize > patternMin) && (defaultSize < prevEndPoint)) {
		// Add entry.
                addPattern(defaultSize, prevEndPoint, pattern, true);
		prevEndPoint = defaultSize - 1;
	    }

	    // Add a pattern for this entry.
	    if (patternMin != defaultSize) {
                // Add pattern.
		addPattern(patternMin, prevEndPoint, pattern);
                
                // assign style property.
                if ( (patternName[i].endsWith("_s")) || (patternName[i].equalsIgnoreCase("s")) )
                    ((Entry)patterns.get(patterns.size()-1)).setStyle(Entry.LongStyle);
                else 
                    ((Entry)patterns.get(patterns.size()-1)).setStyle(Entry.ShortStyle);
	    } else {
                addPattern( patternMin, prevEndPoint, pattern, true);
                ((Entry)patterns.get(0)).setStyle(Entry.ExactStyle);
            }
	    prevEndPoint = patternMin - 1;
	}
    }

    // add direct entry into pattern maps.
    public void addResourceString(int defaultSize, int max, String patternName, boolean defaultFormat )
    {
	// Adds the resource pattern unchanged; when getString returns null the entry's pattern is
	// null, since no asterisk pattern is substituted here.
	Entry e = new Entry();
	
	// Obtain pattern.
	String pattern = getString(patternName);
        addPattern( defaultSize, max, pattern, defaultFormat);
    }
    // add direct entry into datetime pattern maps.
    public void addDatetimeResourceString(int defaultSize, int max, String patternName, boolean defaultFormat )
    {
	// Obtain pattern.
	String pattern = getDatetimeString(patternName);
        // The style argument -1 leaves the style unset.
        addPattern( defaultSize, max, pattern, defaultFormat, -1);
    }
    public void addDatetimeResourceString(String strMin, int max, String patternName, boolean defaultFormat )
    {
        String tmp = getDatetimeString(strMin );
        int min = Integer.parseInt( tmp );
        
	// Obtain pattern.
	String pattern = getDatetimeString(patternName);
        // Adds only when the resource min is strictly below max.
        if ( min < max )
            addPattern( min, max, pattern, defaultFormat, -1);
    }
    
    /**
     * Routes by w_width. With -1 the entry is appended, its decimal flag set from support and
     * defaultFormat ignored. Any other value is stored as the entry's style, and defaultFormat
     * decides front or back. A null patternName gives an entry with a null pattern.
     */
    public void addDatetimeResourceString(int min, int max, String patternName, boolean defaultFormat, int w_width, boolean support) {
	// Obtain pattern.
        String pattern = null;
        if (patternName != null)
            pattern = getDatetimeString(patternName);
        if (w_width == -1)
            addPattern( min, max, pattern, false, support);
        else 
            addPattern( min, max, pattern, defaultFormat, w_width, support);
    }

    public void addResourceString( String endPointName, boolean defaultFormat )
    {
	Entry e = new Entry();
	
	int max;
	int min;
	// Obtain pattern.
	String pattern = getString( endPointName );
	// Without the pattern resource, an asterisk pattern covers widths 1..5.
	if (pattern == null) {
	    pattern = "********";	// dummy
	    min = 1;
	    max = 5;
	} else {
	    String endPoint = getString( endPointName + ".w" );
	    // The range runs from the ".w" width to five more; a stored "8" gives 8..13.
	    min = Integer.parseInt( endPoint );
	    max = min + 5;
	}
	
        addPattern( min, max, pattern, defaultFormat);
    }
    public void addResourceString( String minResourceName, int max, String patternName, boolean defaultFormat )
    {
	Entry e = new Entry();
	
	// Obtain pattern.
	String pattern = null;
	// "*" or null means there is no pattern resource; the asterisk pattern and the range 1..5 then
	// replace the caller's max.
	if (patternName != null && !patternName.equals("*") ) {
	    pattern = getString(patternName);
	}
	int min;
	if (pattern == null) {
	    pattern = "********";	// dummy
	    min = 1;
	    max = 5;
	} else {
	    String endPoint = getString( minResourceName );
	    min = Integer.parseInt( endPoint );
	}
	
        // Nothing is added when min is not below max.
        if ( min < max )
            addPattern( min, max, pattern, defaultFormat);
    }

    public void addResourceString( String minResourceName, String maxResourceName, String patternName, boolean defaultFormat )
    {
	Entry e = new Entry();
	
	// Obtain pattern.
	String pattern = null;
	// Same "*" and asterisk handling; otherwise both bounds come from resources, taken as is
	// without the datetime decrement.
	if (patternName != null && !patternName.equals("*") ) {
	    pattern = getString(patternName);
	}
	int min;
        int max;
	if (pattern == null) {
	    pattern = "********";	// dummy
	    min = 1;
	    max = 5;
	} else {
	    String endPoint = getString( minResourceName );
	    min = Integer.parseInt( endPoint );
	    endPoint = getString( maxResourceName );
	    max = Integer.parseInt( endPoint );
	}
	
        if ( min < max )
            addPattern( min, max, pattern, defaultFormat);
    }
    
    public void addResourceString( int min, String maxResourceName, String patternName, boolean defaultFormat )
    {
	Entry e = new Entry();
	
	// Obtain pattern.
	String pattern = null;
	// Same handling, but the caller's min is kept when a pattern is found, and only max is read
	// from a resource.
	if (patternName != null && !patternName.equals("*") ) {
	    pattern = getString(patternName);
	}
	int max;
	if (pattern == null) {
	    pattern = "********";	// dummy
	    min = 1;
	    max = 5;
	} else {
            min = min;
	    String endPoint = getString( maxResourceName );
	    max = Integer.parseInt( endPoint );
	}
	
        if ( min < max )
            addPattern( min, max, pattern, defaultFormat);
    }
    
    /**
     * These short forms forward with defaultFormat false, so the entry is appended rather than
     * made the default.
     */
    public void addResourceString( String minResourceName, String maxResourceName, String patternName )
    {
	addResourceString(minResourceName, maxResourceName,  patternName, false);
    }
    public void addResourceString( String minResourceName, int max, String patternName )
    {
	addResourceString(minResourceName, max,  patternName, false);
    }
    public void addResourceString(int min, String maxResourceName, String patternName)
    {
        addResourceString( min, maxResourceName, patternName, false);
    }
    public void addResourceString(int min, int max, String patternName)
    {
        addResourceString( min, max, patternName, false);
    }
    public void addResourceString(String patternName)
    {
        addResourceString(patternName, false);
    }

    /**
     * DecimalFormat-style positive patterns, with ¤ marking where the currency symbol goes;
     * setCurrencyPatterns picks one by the first number in the "p_n" resource.
     */
    private static final String[] CurrencyPatterns = {
        "#,##0.##¤", 
        "#,##0.##¤",
        "#,##0.##¤",
        "#,##0.##¤",
        "#,##0.##¤",
        "¤#,##0.##",
        "¤#,##0.##",
        "¤#,##0.##",
        "¤#,##0.##",
        "¤#,##0.##",
        "#,##0.## ¤",
        "#,##0.## ¤",
        "#,##0.## ¤",
        "#,##0.## ¤",
        "#,##0.## ¤",
        "¤ #,##0.##",
        "¤ #,##0.##",
        "¤ #,##0.##",
        "¤ #,##0.##",
        "¤ #,##0.##"
    };
    /**
     * Negative counterparts, picked by the optional second number in "p_n" and joined to the
     * positive pattern with ';'.
     */
    private static final String[] CurrencyNegativePatterns = {
        "(#,##0.##¤)",
        "#,##0.##¤", 
        "#,##0.##¤-",
        "#,##0.##-¤", 
        "#,##0.##¤-", 
        "(¤#,##0.##)",
        "-¤#,##0.##", 
        "¤#,##0.##-", 
        "-¤#,##0.##",
        "¤-#,##0.##",
        "(#,##0.## ¤)",
        "-#,##0.## ¤",
        "#,##0.## ¤-",
        "#,##0.##- ¤",
        "#,##0.## ¤-",
        "(¤ #,##0.##)",
        "¤ #,##0.##",
        "¤ #,##0.##-",
        "-¤ #,##0.##",
        "¤ -#,##0.##"
    };
    /**
     * Builds one pattern for the currency code in symbol and installs it as two entries, 12..32
     * first as the default and 8..12 appended, then turns masking on. Currency.getInstance throws
     * IllegalArgumentException for an unknown code. When locale is true the symbol is the one
     * Currency gives for getFormatLocale; otherwise the code itself is used.
     */
    public void setCurrencyPatterns( String symbol, boolean locale ) {
        Entry e = new Entry();
        
        // "p_n" holds one or two indexes separated by ';'. Without it, a plain number pattern with
        // no currency symbol is used and a message is printed.
        String patternNums = getString( "p_n" );
        Currency currency = Currency.getInstance( symbol );
        String decimal = ".#######";		// Note: Decimal point should be a part of it
        String currencyPattern;
        if ( patternNums == null )  {
            currencyPattern = "#,##0.##";
            System.out.println("Unable to read p_n pattern for " + symbol);
        } else {
            String[] p_n = patternNums.split(";");
            // A non-numeric index throws NumberFormatException; one outside the table throws
            // ArrayIndexOutOfBoundsException.
            currencyPattern = CurrencyPatterns[ Integer.parseInt( p_n[ 0 ] ) ];
            if ( p_n.length > 1 )  {
                currencyPattern = currencyPattern.concat(";");
                currencyPattern = currencyPattern.concat(CurrencyNegativePatterns[Integer.parseInt( p_n[ 1 ] ) ]);
            }
        }
        String curSym;
        if ( locale )  
            curSym = currency.getSymbol( getFormatLocale() );
        else
            curSym = symbol;
        // escape '$' for the regex pattern used in the Matcher
        String escSym = curSym.replaceAll("\\$", "\\\\\\$");
        currencyPattern = currencyPattern.replaceAll("¤", escSym);
        // Sets the decimal places to the currency's default: ".##" becomes "." plus that many '#',
        // so 2 gives ".##" and 3 gives ".###". With 0, ".##" stays. Every occurrence is replaced,
        // so a negative part changes too.
        if ( currency.getDefaultFractionDigits() > 0 ) {
            currencyPattern = currencyPattern.replaceAll("\\.##",
                decimal.substring(0, currency.getDefaultFractionDigits() + 1));	// include decimal point
        }
        // Width 12 falls in both ranges, and the exact-min rule gives it to the default entry.
        addPattern( 12, 32, currencyPattern, true);
        addPattern( 8,  12, currencyPattern );
        
        // The symbol must be set for masking to work, since getReplacedPattern and restore swap
        // between it and the mask.
        setCurrencySymbol(curSym);
        if ( patterns != null ) replaceLocalCurrencySymbol(curSym);
    }
    /**
     * Returns the stored patterns unmasked, in vector order.
     */
    public String[] getPatterns( ) {
        String[] p = null;
        if ( patterns != null ) {
            p = new String[ patterns.size() ];
            for ( int i = 0; i < patterns.size(); i++ ) {
                p[ i ] = ((Entry)patterns.elementAt( i )).pattern;
            }
        }
        return p;
    }
    
    public String getCurrecnySymbol() {
        // With masking on, this returns the asterisk mask instead of the symbol.
        if (m_isReplaced)   return m_replacedLocalCurrencySymbol;
        else return m_currencySymbol;
    }

    /* cursymbol replacement properties */
    private String  m_replacedLocalCurrencySymbol;
    public boolean m_isReplaced = false;
    
    /**
     * set currency symbol.
     * @param symbol - coded currency symbol
     */
    public void setCurrencySymbol(String symbol) {
        m_currencySymbol = symbol;
    }
    /**
     * Replace symbol with asterisks
     * @param symbol    - localized symbol 
     */
    public void replaceLocalCurrencySymbol(String symbol) {
        // Builds a mask with one '*' per character of symbol, so a three-character symbol gives
        // three, and turns masking on. Null or empty input changes nothing. Once set, masking is
        // never turned off.
        if (symbol != null && symbol.length() >0 ) {
            StringBuffer sb = new StringBuffer(symbol.length());
            final char ASTERISK = '*';
            for (int i = 0; i < symbol.length(); i++)   sb.append(ASTERISK);
            m_replacedLocalCurrencySymbol = sb.toString();
            m_isReplaced = true;
        }
    }

    /**
     * Restore local cursym to replace asterisks.
     * @param result    - string buffer
     * @return StringBuffer - restored string buffer, if not should be replaced, return as is.
     */
    public StringBuffer restore(StringBuffer result) {
        // Puts the real symbol back wherever the mask appears in the formatted text and returns a
        // new buffer; without masking, the same buffer comes back.
        if (m_isReplaced) {
            String tmp = result.toString();
            tmp = tmp.replace(m_replacedLocalCurrencySymbol, m_currencySymbol);
            result = new StringBuffer(tmp);
        }
        return result;
    }

    /**
     * Returns the first entry in vector order with the given style code, masked when masking is
     * on, or null if no entry has that code.
     */
    public String getPattern(int style) {
        for (int i=0; i<patterns.size(); i++) {
            Entry e = (Entry)patterns.elementAt(i);
            if (e.getStyle() == style)  {
                if (m_isReplaced)   return e.getReplacedPattern();
                else return e.pattern;
            }
       }
        return null;
    }

    
    /*  Create NLDATESxw entries during catalog generation. */ 
    public Map genNLdatesEntry(int flgDatetime) {
        // Passing null makes the other overload choose its upper-bound key by mode and layout.
        return genNLdatesEntry(flgDatetime , null);
    }
    
    /**
     * Create NLDATESxw entries during catalog generation.
     * @param  flgDatetime - flag to specify if date or datetime locale
     * @param  shortPatternKey       - specify which resouce key should be applied for shortPattern
     * @return map from the format type (1 to 4) to its generated entry
     */
    public Map genNLdatesEntry(int flgDatetime , String shortPatternKey) {
        // flgDatetime 0 builds date entries named NLDATES1w to NLDATES4w; any other value builds
        // NLDATMS entries, though time parts are added only for 1. For each of four layouts it
        // filters the letters of the "datestyle" resource and fills buffers from the widest
        // pattern (index 0) to the narrowest. It then adds them narrowest first, and the result
        // maps 1..4 to a new SingleEntry.
        Map shortUniformEntryMap = new HashMap();
        String delim = getDatetimeString("date_sep");
        String pattern = getDatetimeString("datestyle");

        StringBuffer styleBuff = new StringBuffer();    // style buffer
        StringBuffer[] ptnNLDATES = new StringBuffer[6];
        StringBuffer[] ptnNLDATMS = new StringBuffer[5];
        // Only the buffers for the chosen mode are created; the other array stays empty and is
        // never read.
        if (flgDatetime == 0) {
            for (int i=0; i<6; i++)  ptnNLDATES[i] = new StringBuffer();
        } else {
            for (int i=0; i<5; i++)  ptnNLDATMS[i] = new StringBuffer();
        }

        // With "YMD" the layouts are "YMD", "YM", "MD" and "YQ"; layout 4 keeps each Y and follows
        // it with Q.
        for (int ftype=1; ftype<=4; ftype++) {      // 1: full date, 2: without day, 3: without year, 4: year and quarter
            styleBuff.setLength(0);
            switch (ftype) {
            case 1: // YMD*
                styleBuff.append(pattern);        
                break;
            case 2:
                for (int tmpIdx=0; tmpIdx<pattern.length(); tmpIdx++) {
                    char ch = pattern.charAt(tmpIdx);
                    if (ch != 'D')  styleBuff.append(ch);
                }
                break;
            case 3:
                for (int tmpIdx=0; tmpIdx<pattern.length(); tmpIdx++) {
                    char ch = pattern.charAt(tmpIdx);
                    if (ch != 'Y')  styleBuff.append(ch);
                }
                break;
            case 4:
                for (int tmpIdx=0; tmpIdx<pattern.length(); tmpIdx++) {
                    char ch = pattern.charAt(tmpIdx);
                    if (ch == 'Y')  {
                        styleBuff.append(ch);
                        styleBuff.append('Q');
                    }
                }
                break;
            default:
                break;
            }

            if (flgDatetime == 0) {
                for (int i=0; i<6; i++)  ptnNLDATES[i].setLength(0);
            } else {
                for (int i=0; i<5; i++)  ptnNLDATMS[i].setLength(0);
            }
        
            // Trace for date mode with "YMD" and "/": the buffers become yyyy/MM/dd, yy/MM/dd,
            // yyMMdd, MM/dd, MMdd and MM. Only buffers 0, 1 and 3 take the separator, and year
            // parts go only into buffers 0 to 2.
            for (int i=0; i<styleBuff.length(); i++) {
                if (flgDatetime == 0) {
                    switch (styleBuff.charAt(i)) {
                    case 'D': 
                        for (int j=0; j<=4; j++) {
                            if (((j<=1) || (j==3)) && ptnNLDATES[j].length() >0)  ptnNLDATES[j].append(delim);
                            ptnNLDATES[j].append("dd");
                        }
                        break;
                    case 'M': 
                        for (int j=0; j<=5; j++) {
                            if (((j<=1) || (j==3)) && ptnNLDATES[j].length() >0)  ptnNLDATES[j].append(delim);
                            ptnNLDATES[j].append("MM");
                        }
                        break;
                    case 'Q':
                        for (int j=0; j<=2; j++) {
                            if (((j<=1) || (j==3)) && ptnNLDATES[j].length() >0)  ptnNLDATES[j].append(delim);
                            ptnNLDATES[j].append("QQ");    
                        }
                        break;
                    case 'Y':
                        if (ptnNLDATES[0].length() >0)  ptnNLDATES[0].append(delim);
                        ptnNLDATES[0].append("yyyy");
            
                        if (ptnNLDATES[1].length() >0)  ptnNLDATES[1].append(delim);
                        ptnNLDATES[1].append("yy");

                        ptnNLDATES[2].append("yy");
                        break;
                    }
                } else {
                    // Datetime mode uses five buffers, and all but the last take the separator.
                    // For "YMD" they are yyyy/MM/dd, then yy/MM/dd three times, then yyMMdd.
                    switch (styleBuff.charAt(i)) {
                    case 'D': 
                        for (int j=0; j<=4; j++) {
                            if (j<=3 && ptnNLDATMS[j].length() >0)  ptnNLDATMS[j].append(delim);
                            ptnNLDATMS[j].append("dd");
                        }
                        break;
                    case 'M': 
                        for (int j=0; j<=4; j++) {
                            if (j<=3 && ptnNLDATMS[j].length() >0)  ptnNLDATMS[j].append(delim);
                            ptnNLDATMS[j].append("MM");
                        }
                        break;
                    case 'Y':
                        if (ptnNLDATMS[0].length() >0)  ptnNLDATMS[0].append(delim);
                        ptnNLDATMS[0].append("yyyy");

                        for (int j=1; j<=3; j++) {
                            if (ptnNLDATMS[j].length() >0)  ptnNLDATMS[j].append(delim);
                            ptnNLDATMS[j].append("yy");
                        }
                        ptnNLDATMS[4].append("yy");
                        break;
                    }
                }
            }
            
            // Time parts go after the date or before it, depending on isDateFirst. With "YMD" and
            // date first, the patterns are 19, 17, 14, 11 and 9 characters long.
            if (flgDatetime == 1) {
                if (isDateFirst()) {
                    ptnNLDATMS[0].append(" HH:mm:ss");
                    ptnNLDATMS[1].append(" HH:mm:ss");
                    ptnNLDATMS[2].append(" HH:mm");
                    ptnNLDATMS[3].append(" HH");
                    ptnNLDATMS[4].append(" HH");
                } else {
                    ptnNLDATMS[0].insert(0, "HH:mm:ss ");
                    ptnNLDATMS[1].insert(0, "HH:mm:ss ");
                    ptnNLDATMS[2].insert(0, "HH:mm ");
                    ptnNLDATMS[3].insert(0, "HH ");
                    ptnNLDATMS[4].insert(0, "HH ");
                }
            }

            // The widest pattern's range ends one below this width, read from shortPatternKey when
            // given or from a key chosen by mode and layout.
            int shortPatternwidth = 0;
            if (shortPatternKey != null) {
                shortPatternwidth = Integer.parseInt( getDatetimeString(shortPatternKey) );
            } else if (flgDatetime == 0) {
                if (ftype == 4) {
                    shortPatternwidth = Integer.parseInt( getDatetimeString("d_fmt_yyqq_s.w") );
                } else if (ftype == 3) {
                    shortPatternwidth = Integer.parseInt( getDatetimeString("d_fmt_mmdd_s.w") );
                } else if (ftype == 2) {
                    shortPatternwidth = Integer.parseInt( getDatetimeString("d_fmt_yymm_s.w") );
                } else {
                    shortPatternwidth = Integer.parseInt( getDatetimeString("d_fmt_s.w") );
                }
            } else {
                shortPatternwidth = Integer.parseInt( getDatetimeString("d_t_fmt_s.w") );
            }

            if (flgDatetime == 0) {
                SingleEntry shortEntry = new SingleEntry("NLDATES" + ftype + "w", "");
            
                
                // The quarter layout uses only buffers 1 and 0, each starting one below its length
                // and ending two below the next wider one's length. With "/", yy/QQ covers 4..5
                // and yyyy/QQ covers 6 up to one below the short width.
                if (ftype == 4)  {  // Quarter
                    for (int i=1; i>=0; i--) {
                        String tmpPattern = ptnNLDATES[i].toString();
                        String tmpPrePattern = ((i-1)>=0) ? ptnNLDATES[i-1].toString() : null;
                        shortEntry.addPattern( (tmpPattern.length()-1), (tmpPrePattern==null ? (shortPatternwidth-1) : (tmpPrePattern.length()-2)), tmpPattern );
                    }
                } else {     // Month/Day/Year
                    // Each pattern runs from its length to one below the next wider pattern's
                    // length. For "YMD" this yields MM 2..3, MMdd 4..4, MM/dd 5..5, yyMMdd 6..7,
                    // yy/MM/dd 8..9, and yyyy/MM/dd from 10 up. The narrowest is added first, so
                    // it sits at index 0 as the default.
                    for (int i=5; i>=0; i--) {
                        String tmpPattern = ptnNLDATES[i].toString();
                        String tmpPrePattern = ((i-1)>=0) ? ptnNLDATES[i-1].toString() : null;
                        shortEntry.addPattern( tmpPattern.length(), (tmpPrePattern==null ? (shortPatternwidth-1) : (tmpPrePattern.length()-1)), tmpPattern );
                    }
                }
                shortUniformEntryMap.put( new Integer(ftype), shortEntry );
            } else {
                SingleEntry shortEntry = new SingleEntry("NLDATMS" + ftype + "w", "");
                // Only the widest pattern is marked as date-time with the decimal flag on, so only
                // it is checked by the w_width lookups and returns true from isSupportDecimal. For
                // "YMD" with date first, the ranges are 9..10, 11..13, 14..16, 17..18, and 19 up.
                for (int i=4; i>=0; i--) {
                    String tmpPattern = ptnNLDATMS[i].toString();
                    String tmpPrePattern = ((i-1)>=0) ? ptnNLDATMS[i-1].toString() : null;
                    if (i == 0) {
                        shortEntry.addPatternD( tmpPattern.length(), (tmpPrePattern==null ? (shortPatternwidth-1) : (tmpPrePattern.length()-1)), tmpPattern, true , true);
                    } else {
                        shortEntry.addPatternD( tmpPattern.length(), (tmpPrePattern==null ? (shortPatternwidth-1) : (tmpPrePattern.length()-1)), tmpPattern, false, false);
                    }
                }
                shortUniformEntryMap.put( new Integer(ftype), shortEntry );
            }
        }
        return shortUniformEntryMap;
    }
    
    /**
     * Compares positions in the "d_t_fmt_l" resource: the date comes first when "yyyy" occurs
     * before "hh", or before "HH" if "hh" is absent. If neither hour marker is found, the hour
     * index is -1 and the answer is false.
     */
    boolean isDateFirst() {
        // Date comes first if d_t_fmt_l contains "yyyy" before "hh" (or "HH").
        String d_t_fmt_l = getDatetimeString("d_t_fmt_l");
        int lo_y = d_t_fmt_l.indexOf("yyyy");
        int lo_h = d_t_fmt_l.indexOf("hh");
        if (lo_h == -1)
            lo_h = d_t_fmt_l.indexOf("HH");
        if (lo_y < lo_h) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Copies another entry list into this one, clipping each range to max when max is positive, or
     * else to the source's last max. With a positive max, the last entry is always set to end at
     * max. Entries left unchanged are shared with the source rather than copied, so later edits
     * show in both, and entries whose range ends up empty are skipped.
     */
    protected void addAllPaterns(Vector a_patterns, int min, int max){
    	int index = 0;
    	int size = a_patterns.size();
    	Entry resultObj = null;
    	int tmpMax = 0;
    	if(size>0) tmpMax = ((Entry)a_patterns.get(size-1)).max;
    	if(max>0) tmpMax = max;
    	for(index = 0 ; index < size ;index++){
    		Entry needObj = (Entry)a_patterns.get(index);
    		if(tmpMax<needObj.max || (max>0 && index==(size-1))){
    			resultObj = (Entry)needObj.clone();
    			resultObj.max = tmpMax;
    		}else{
    			resultObj = needObj;
    		}
    		if(resultObj.min <= resultObj.max){
				// With a positive min, an entry starting at min is put first and becomes the
				// default. An entry containing min is split: its upper part goes first, and the
				// lower part is appended. Example with source 8..12 and 13..32, min 10 and max 20:
				// 10..12 goes to index 0, then 8..9 and 13..20 are appended.
				if(min > 0) {
				    if(min == resultObj.min){
						patterns.insertElementAt(resultObj, 0);
		                this.setMinWidth( Math.min(getMinWidth(), resultObj.min) );
		                setMaxWidth( Math.max(getMaxWidth(), resultObj.max) );
		                resultObj = null;
				    } else if(min > resultObj.min && min <= resultObj.max){
				    	Entry firstEntry = (Entry)resultObj.clone();
				    	firstEntry.min = min;
						patterns.insertElementAt(firstEntry, 0);
		                this.setMinWidth( Math.min(getMinWidth(), firstEntry.min) );
		                setMaxWidth( Math.max(getMaxWidth(), firstEntry.max) );
		                if(resultObj == needObj) resultObj = (Entry)needObj.clone();
		                resultObj.max = min - 1;
				    }
				}
				if(resultObj != null){
					patterns.addElement(resultObj);
	                this.setMinWidth( Math.min(getMinWidth(), resultObj.min) );
	                setMaxWidth( Math.max(getMaxWidth(), resultObj.max) );
				}
    		}
    	}
    }
}
