/*
 * Static string helpers: case-insensitive keyword matching, a whitespace test that also counts
 * three no-break space characters, and a trim built on that test.
 */
package com.ralnoro.ep.sascoder.utilities.sascode;

class CodeUtil
{
    /**
     * Returns false when no values are given; a null item simply does not match, because
     * equalsIgnoreCase returns false for null.
     */
    public static boolean keywordIsOneOf(String keyword, String...values)
    {
        boolean isOneOf = false;

        for (String item : values)
        {
            if (keyword.equalsIgnoreCase(item))
            {
                isOneOf = true;
                break;
            }
        }

        return isOneOf;
    }

    public static boolean isWhitespace(char c)
    {
        boolean ws = false;

        if (Character.isWhitespace(c))
        {
            ws = true;
        }
        else if ('\u00A0' == c)
        {
            ws = true;
        }
        else if ('\u2007' == c)
        {
            ws = true;
        }
        else if ('\u202F' == c)
        {
            ws = true;
        }

        return ws;
    }

    public static String trim(String original)
    {
        int startIndex, endIndex;
        String trimmed;

        startIndex = 0;
        endIndex = original.length() - 1;

        for (int i=0 ; i<original.length() ; i++)
        {
            if (isWhitespace(original.charAt(i)))
            {
                startIndex = i + 1;
            }
            else
            {
                break;
            }
        }

        for (int i=(original.length() - 1) ; i>=0 ; i--)
        {
            if (isWhitespace(original.charAt(i)))
            {
                endIndex = i - 1;
            }
            else
            {
                break;
            }
        }

        if (endIndex >= startIndex)
        {
            trimmed = original.substring(startIndex, endIndex + 1);
        }
        else
        {
            trimmed = "";
        }

        return trimmed;
    }
}
