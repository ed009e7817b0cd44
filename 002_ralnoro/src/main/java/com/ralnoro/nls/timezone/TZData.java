package com.ralnoro.nls.timezone;

/**
 * The class holding the TimeZone data of time zone ID, GMT offset, 
 * time zone name and minute offset. 
 *
 * <p>Example usage: </p>
 * <pre>
 *     <code>Map<String, TZData> timezones = TimeZoneProvider.getTimeZoneList(Locale.US);</code>
 *     <code>for (TZData timezone : timezones.values()) {</code>
 *     <code>    System.out.println(timezone.toString());</code>
 *     <code>}</code>
 *  </pre>
 * <p>This code fragment gets time zones  with locale US. It gets localized
 * GMT offset, time zone name and minute offset from each TZData object. 
 */
public class TZData {
    private final String id;
    private final String gmtOffset;
    /**
     * Whole minutes east of GMT, truncated toward zero from the millisecond offset; for example
     * 540 for a zone nine hours ahead and -300 for one five hours behind.
     */
    private final int minuteOffset;
    private final String displayName;
    private final String formattedDisplay;

    /**
     * Creates a TZData instance by using specified time zone id, GMT offset,
     * time zone name and minute offset.
     *
     * @param id - the time zone id
     * @param gmtOffset - GMT offset
     * @param minuteOffset - minute offset
     * @param displayName - the time zone name
     * @param formattedDisplay - time zone display name
     */
    TZData(String id,  String gmtOffset, int minuteOffset,
            String displayName, String formattedDisplay) {
        // Package-private so that instances are only built by TimeZoneProvider; no argument is
        // checked, so null strings are stored and later printed as "null".
        this.id = id;
        this.gmtOffset = gmtOffset;
        this.minuteOffset = minuteOffset;
        this.displayName = displayName;
        this.formattedDisplay = formattedDisplay;
    }

    /**
     * Returns the time zone id.
     *
     * @return the time zone id
     */
    public String getID() {
        return id;
    }

    /**
     * Returns the current GMT offset string in localization.
     * For example, GMT+09:00 or 9:00 Std Time 
     * 
     * @return localized GMT offset string
     */
    public String getGMTOffset() {
        return gmtOffset;
    }

    /**
     * Returns the time zone minute offset. For example,
     * Korean Time is 540 minutes ahead of Greenwich Mean Time.
     *
     * @return the time zone minute offset
     */
    public int getMinuteOffset() {
        return minuteOffset;
    }

    /**
     * Returns localized time zone display name.
     *
     * @return localized time zone display name
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Returns localized time zone display string.
     *
     * @return localized time zone display string
     */
    public String getFormattedDisplay() {
        return formattedDisplay;
    }

    /**
     * Returns  String format of time zone minute offset, display name and 
     * formatted display name.
     *
     * @return  String format of publicized TZData object.
     */
    public String toString() {
        // Lists the display name, GMT offset string, minute offset and formatted display in that
        // order; the ID is not part of the output.
        StringBuffer buff = new StringBuffer();
        buff.append("name: ").append(displayName).append("  offset: ").append(gmtOffset);
        buff.append("  minute offset: ").append(getMinuteOffset());
        buff.append("  formattedDisplay: ").append(formattedDisplay);
        return buff.toString();
    }
}
