package com.ralnoro.ep.sascoder.rest.representations;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.ralnoro.ep.sascoder.utilities.StringUtil;

/**
 * Class representing a data set.
 */
public class DataSet
{
    // fields
    private static final String DataExtension = ".DATA";
    /**
     * Has the same length as DataExtension; removeDataSuffix relies on this when it strips either
     * suffix.
     */
    private static final String ViewExtension = ".VIEW";
    private String _libary;
    private String _member;
    private String _key;
    /**
     * Defaults to 0 until setIndex is called; it is not part of the key.
     */
    private int _index;

    /**
     * Creates the data set object.
     * @param library The library name.
     * @param member The member name.
     */
    public DataSet(final String library, final String member)
    {
        // Null library or member is rejected; empty strings are accepted.
        if (null == library)
        {
            throw new IllegalArgumentException("library");
        }

        if (null == member)
        {
            throw new IllegalArgumentException("member");
        }

        // The library is trimmed and upper-cased, but the member keeps its case apart from suffix
        // removal.
        _libary = StringUtil.toUpperInvariant(library.trim());
        _member = removeDataSuffix(member.trim());
        // For library " work " and member "Cars.DATA", this gives key "WORK.Cars".
        _key = String.format("%s.%s", _libary, _member);
    }

    /**
     * Gets the library name.
     * @return The library name.
     */
    public String getLibrary()
    {
        return _libary;
    }

    /**
     * Gets the member name.
     * @return The member name.
     */
    public String getMember()
    {
        return _member;
    }

    /**
     * Gets the key for this data set.
     * @return The key.
     */
    @JsonIgnore
    public String getKey()
    {
        return _key;
    }

    /**
     * Gets the index of this data set.
     * @return The index.
     */
    @JsonIgnore
    public int getIndex()
    {
        return _index;
    }

    /**
     * Sets the index of this data set.
     * @param index The index.
     */
    public void setIndex(final int index)
    {
        _index = index;
    }

    /**
     * Removes a trailing .DATA or .VIEW from the member name.
     * @param memberDotType The member name, possibly with a type suffix.
     * @return The member name without the suffix.
     */
    private String removeDataSuffix(final String memberDotType)
    {
        String member = memberDotType;
        // Matching is case-sensitive, so "cars.data" keeps its suffix here even though
        // isDataSetOrView upper-cases before it tests.
        if ((memberDotType.endsWith(DataExtension)) || (memberDotType.endsWith(ViewExtension)))
        {
            // Five characters are cut for either suffix, since ".DATA" and ".VIEW" are both five
            // long.
            member = memberDotType.substring(0, member.length() - DataExtension.length());
        }
        return member;
    }

    /**
     * Static helper to determine if the member name is a data set or a view
     * @param member The member name.
     * @return true if the member name ends with .DATA or .VIEW
     */
    public static boolean isDataSetOrView(final String member)
    {
        boolean isDataOrView = false;
        if (null != member)
        {
            // Upper-cased first, so ".data" and ".view" also count.
            String test = StringUtil.toUpperInvariant(member.trim());
            if ((test.endsWith(DataExtension)) || (test.endsWith(ViewExtension)))
            {
                isDataOrView = true;
            }
        }
        return isDataOrView;
    }
}
