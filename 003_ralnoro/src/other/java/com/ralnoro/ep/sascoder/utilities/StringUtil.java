package com.ralnoro.ep.sascoder.utilities;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * Static String utility methods
 */
public class StringUtil {
    private StringUtil() {}

    /**
     * Removes from the end of the string all digits
     * @param in
     * @return
     */
    public static String trimNumericEnd(String in) {
        // Only ASCII '0' to '9' count as digits, so other Unicode digits stay. Example: "col12"
        // gives "col", "123" gives "", and a null input throws.
        char[] chars = in.toCharArray();
        int len = chars.length;
        // Starts at the length so that a string with no trailing digits comes back whole.
        int startCharPos = chars.length;
        for (int i = len - 1; i >= 0; i--) {
            final char c = chars[i];
            final boolean isNumber = (c >= '0') && (c <= '9');
            if (isNumber) {
                startCharPos = i;
            } else {
                break;
            }
        }
        return in.substring(0, startCharPos);
    }

    /**
     * Removes from both the beginning and the end of the string all characters designated for
     * @param in
     *              Input string
     * @param trimChars
     *              Characters to trim
     * @return
     *              Trimmed string
     */
    public static String trim(String in, char ... trimChars) {
        // Each character is tested against trimChars, so with no trimChars nothing is removed.
        // Each deleteCharAt(0) shifts the rest, so a long run of leading characters costs
        // quadratic time.
        StringBuilder modString = new StringBuilder(in);

        // Trim at the start
        while (modString.length() > 0 && isCharacterOneOf(modString.charAt(0), trimChars)) {
            modString.deleteCharAt(0);
        }

        // Trim at the end
        while (modString.length() > 0 && isCharacterOneOf(modString.charAt(modString.length() - 1), trimChars)) {
            modString.deleteCharAt(modString.length() - 1);
        }
        return modString.toString();
    }

    /**
     * Removes from the beginning of the string all characters designated for
     * @param in
     *              Input string
     * @param trimChars
     *              Characters to trim
     * @return
     *              Trimmed string
     */public static String trimStart(String in, char ... trimChars) {
        StringBuilder modString = new StringBuilder(in);

        // Trim at the start
        while (modString.length() > 0 && isCharacterOneOf(modString.charAt(0), trimChars)) {
            modString.deleteCharAt(0);
        }
        return modString.toString();
    }

    /**
     * Quick check if a specific character is a member of a character array
     * @param testChar
     *          Character to check
     * @param trimChars
     * @return true if the character is one of the characters in trimChars, otherwise false.
     */
    public static boolean isCharacterOneOf(char testChar, char ... trimChars) {
        // A linear scan is enough because trimChars is short. An empty array always gives false.
        boolean isListedAsTrimmable = false;
        for (char c : trimChars) {
            if (c == testChar) {
                isListedAsTrimmable = true;
                break;
            }
        }
        return isListedAsTrimmable;
    }

    /**
     * <p>
     *     This method performs minimal, manually written XML-entity escaping logic
     *     such that no open XML entity sequences remain and that can cause errors with later XML transformation and/or
     *     parsing.
     * </p>
     *
     * @param value
     *      string value to process
     * @return
     *      {@code value} with XML entity sequences escaped
     */
    public static String fixXML(String value) {
        if (isNullOrEmpty(value)) {
            return value;
        } else {
            // The ampersand must be replaced first. If it came later, the '&' in each new entity
            // would be escaped again, for example "<" would become "&amp;lt;". Existing entities
            // in the input are escaped again, so "&amp;" becomes "&amp;amp;".
            return value
                    // General-purpose escape sequence
                    .replaceAll("&", "&amp;")

                    // XML entities
                    .replaceAll("'", "&apos;")
                    .replaceAll(">", "&gt;")
                    .replaceAll("<", "&lt;")
                    .replaceAll("\"", "&quot;");
        }
    }


    /**
     * Removes all ISO control characters except newlines.
     *
     * @param xml xml string to fix
     * @return xml string without control characters
     */
    public static String removeUnsupportedXMLCharactersFromXmlHack(String xml) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < xml.length(); i++) {
            char ch = xml.charAt(i);
            // Removes C0 and C1 control characters, including tab and carriage return. Only '\n'
            // is kept. A null input throws.
            boolean isCtrlChar = Character.isISOControl(ch);
            if (!isCtrlChar) {
                sb.append(ch);
            } else if ('\n' == ch) {
                sb.append(ch);
            }
        }

        return sb.toString();
    }

    /**
     * Support method to determine whether or not a string is null or empty.
     * @param str
     *      string to inspect
     * @return
     *      Returns {@code true} if {@code str} is {@code null} or its {@code #length() == 0}; else returns {@code false}.
     */
    public static boolean isNullOrEmpty(String str) {
        return null == str || 0 == str.length();
    }

    /**
     * Support method to determine whether a string is null or blank (contains only whitespace characters).
     */
    public static boolean isNullOrBlank(String str) {
        // trim() removes only characters up to U+0020, so a string holding only other Unicode
        // whitespace does not count as blank.
        return null == str || 0 == str.trim().length();
    }

    public static String toUpperInvariant(String value) {
        // A fixed locale keeps case mapping the same on every machine. Under a Turkish default
        // locale, "i" would not become "I".
        return value.toUpperCase(Locale.US);
    }


    //Encodes non-ASCII characters, double quotes and angle brackets as numeric HTML entities
    public static String htmlEncode(String encodeString){
    StringBuffer out = new StringBuffer();
    for(int i=0; i<encodeString.length(); i++) {
        char c = encodeString.charAt(i);
        // The test is on UTF-16 units, so a supplementary character comes out as two entities, one
        // for each surrogate. The ampersand and the single quote are not encoded.
        if(c>127 || c=='"' || c=='<' || c=='>') {
        out.append("&#"+(int)c+";");
        }
        else {
        out.append(c);
        }
    }
    return out.toString();
}

    /**
     * Support method to format an input string template with the specified arguments.
     * Single quotes in {@code message} are kept literally.
     * @param message
     *      string message to format
     * @param args
     *      arguments to insert into the {@link MessageFormat} placeholders
     * @return
     *      if {@code message} is empty, returns {@code message} unmodified; else returns the result of calling {@link MessageFormat#format(String, Object...)}
     *      with the specified inputs
     */
    public static String formatMessage(String message, Object[] args) {
        if (message.isEmpty()) {
            return message;
        }

        // MessageFormat treats a single quote as the start of quoted text. Doubling every quote
        // keeps it literal, so "{0}" placeholders are still filled even inside apostrophes.
        // Example: "it's {0}" with "x" gives "it's x".
        message = message.replaceAll("'", "''");

        return MessageFormat.format(message, args);
    }

    /**
     * Allowed characters for downloading files
     * @return String
     */
    public static String getSafeDownloadFile(String in, String defaultValue) {
        if (in == null) {
            in = "";
        }
        StringBuffer out = new StringBuffer(in.length());

        for (int i=0; i<in.length(); i++) {
            char ch = in.charAt(i);
            // Keeps only ASCII and drops spaces, quotes and line breaks. Other ASCII characters,
            // such as '/', pass through.
            if (ch <= 127 && ch != ' ' && ch != '\'' && ch != '"' && ch != '\r' && ch != '\n') {
                out.append(ch);
            }
        }
        // A name that would start with a dot gets defaultValue in front. Example: ".bashrc" with
        // "file" becomes "file.bashrc". A result that is empty after filtering is returned as "".
        if (out.length() > 0 && out.charAt(0) == '.') {
            return defaultValue + out.toString();
        } else {
            return out.toString();
        }

    }

    public static String removeReturnAndNewline(String text){
        if (text == null) {
             text = "";
        }
        int len = text.length();
        StringBuffer out = new StringBuffer(len);
        for (int i=0; i<len; i++) {
            char ch = text.charAt(i);
            if (ch != '\r' && ch != '\n') {
                out.append(ch);
            }
        }
        return out.toString();
    }

    public static String convertExcelColumnName (String name) {
        String converted = name;
        converted = converted.replaceAll("!", "_");
        converted = converted.replaceAll("`", "_");
        // The brackets and the dot are escaped because replaceAll takes a regular expression. The
        // '!' and '`' characters have no special meaning there.
        converted = converted.replaceAll("\\[", "(");
        converted = converted.replaceAll("\\]", ")");
        converted = converted.replaceAll("\\.", "#");
        return converted;
    }


    public static String sasValidLiteral(String theName, boolean bNoTrailingN, boolean useDoubleQuotes)
    {

        // A null name throws here. A name made only of whitespace gives an empty literal, not a
        // quoted one.
        if(theName.trim().length() == 0)
            return "";

        String workName = theName;
        String newName = "";

        char qChar = '\'';
        if(useDoubleQuotes)
            qChar = '"';
        boolean inQuotes = false;
        // A name that starts with a digit must be quoted even if all its characters are otherwise
        // allowed.
        char nextChar = workName.charAt(0);
        if(nextChar >= '0' && nextChar <= '9')
            inQuotes = true;

        for(int workIndex = 0;workIndex < workName.length();workIndex++)
        {
            nextChar = workName.charAt(workIndex);
            // Any character other than letters, digits and underscore requires a quoted name literal
            if(!((nextChar >= 'A' && nextChar <= 'Z') ||
                    (nextChar >= 'a' && nextChar <= 'z') ||
                    (nextChar >= '0' && nextChar <= '9') ||
                    nextChar == '_'))
            {
                inQuotes =true;
            }
            // Inside the literal, the quote character is doubled.
            if(nextChar == qChar)
            {
                newName += Character.toString(qChar);
                newName += Character.toString(qChar);
            }
            else
                newName += Character.toString(nextChar);
        }

        if(inQuotes)
            return Character.toString(qChar) + newName + (bNoTrailingN ? Character.toString(qChar) : ( Character.toString(qChar) + 'n' ));
        else
            return newName;
    }

    public static String quoteString(String s) {
        return quoteString(s, '"');
    }

    public static String quoteString(String quoteString, char quoteChar) {
        int startCharPos = 0;
        // The quote character is doubled wherever it appears. Example: a"b becomes "a""b".
        StringBuilder result = new StringBuilder(String.valueOf(quoteChar));
        int qPos = quoteString.indexOf(quoteChar);

        while (qPos != -1) {
            // Copies up to and including the found quote, then appends a second one.
            result.append(quoteString.substring(startCharPos, qPos + 1));
            result.append(quoteChar);
            startCharPos = qPos + 1;
            qPos = quoteString.indexOf(quoteChar, startCharPos);
        }
        result.append(quoteString.substring(startCharPos));
        result.append(quoteChar);

        return result.toString();
    }
}
