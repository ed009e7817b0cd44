package com.ralnoro.ep.sascoder.task;

import com.ralnoro.ep.sascoder.utilities.StringUtil;

/**
 * Thin wrappers that turn any object into its string before quoting; a null argument throws
 * NullPointerException.
 */
public class CTMUtil
{
    // static methods

    // quote a string
    public static String quoteString(Object val)
    {
        return StringUtil.quoteString(val.toString(), '\'');
    }

    // double-quote a string
    public static String doubleQuoteString(Object val)
    {
        return StringUtil.quoteString(val.toString(), '"');
    }

    // convert to a valid SAS name literal
    public static String toSASName(Object val)
    {
        return StringUtil.sasValidLiteral(val.toString(), false, false);
    }

} //end class
