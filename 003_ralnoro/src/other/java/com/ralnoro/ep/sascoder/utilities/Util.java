package com.ralnoro.ep.sascoder.utilities;

import com.ralnoro.ep.sascoder.session.RemoteSession;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * General utilities
 */

public class Util {
    private static final Logger _logger = Logger.getLogger(Util.class);
    private static SecureRandom s_Random;

    /**
     * Returns a random string of alphanumeric characters
     * @param size
     *      length of unique key required
     * @param ignoreCase
     *      Option of showing case or not
     * @return unique key
     */
    public static String getUniqueKey(int size, boolean ignoreCase)
    {
        // Lazy initialization without synchronization. Concurrent first calls may each create an
        // instance, and only one is kept.
        if (s_Random  == null)
            s_Random = new SecureRandom();

        String alpha = ignoreCase
                ? "abcdefghijklmnopqrstuvwxyz1234567890"
                : "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";

        byte[] data = new byte[size];
        char[] chars = new char[alpha.length()];
        chars = alpha.toCharArray();
        s_Random.nextBytes(data);
        StringBuilder result = new StringBuilder(size);

        for (byte b : data)
            result.append(chars[Math.abs(b) % chars.length]);

        return result.toString();
    }

    /**
     * Determines whether an object is one of a list of other objects
     * @param arg
     *      The object to look for a match of
     * @param list
     *      An array of objects to compare and see if one is equal to
     * @return
     *      True if the string form of arg equals the string form of an object in list.
     */
    public static boolean isOneOf(Object arg, Object[] list)
    {
        if(arg == null)
            throw new IllegalArgumentException("arg cannot be null");
        if(list == null)
            throw new IllegalArgumentException("list cannot be null");
        Class c = arg.getClass();
        for(Object obj : list)
        {
            // Every element must be an instance of arg's class, and a null element throws.
            // Elements are compared by toString(), not equals().
            if(!c.isInstance(obj))
                throw new IllegalArgumentException("Type mismatch between arg and list");
            if(arg.toString().equals(obj.toString()))
                return true;
        }
        return false;
    }

    /**
     * Compares an enum value to each of a set of possible values. Returns true if at least
     * one of the possibilities is the same as the value.
     * @param actualValue
     *   actual value to check
     * @param possibleValues
     *   list of possible values
     * @returns
     *   true if one the values in the array is the same as the value
     */
    public static <E extends Enum<E>> boolean enumIsOneOf(E actualValue, E... possibleValues) {
        boolean isOneOf = false;
        for(E testValue : possibleValues) {
            // Identity comparison is correct for enum constants. Empty possibleValues gives false.
            if (actualValue == testValue) {
                isOneOf = true;
                break;
            }
        }
        return isOneOf;
    }

    /**
     * Get the current session for the current thread
     * @return
     *      Current session.
     */
    public static RemoteSession getCurrentSession() {
        return s_Session.get();
    }

    /**
     * Set the current session for the current thread.
     *
     * @param value
     *      session value
     */
    public static void setCurrentSession(RemoteSession value) {
        s_Session.set(value);
    }

    /**
     * Clear the reference to the session associated with the current thread
     */
    public static void clearCurrentSession() {
        s_Session.remove();
    }

    /**
     * Per-thread storage. Callers must call clearCurrentSession when work ends, or pooled threads
     * keep the previous session.
     */
    private static ThreadLocal<RemoteSession> s_Session = new ThreadLocal<RemoteSession>();

    public static String getSafeString(String input){
        if (input == null) {
            input = "";
        }

        // Quotes are replaced with spaces before HTML escaping, so they never appear as entities
        // in the output.
        input = input.replace('\'', ' ');
        input = input.replace('"', ' ');

        return StringEscapeUtils.escapeHtml( input );
    }

    public static String getRequestJSON(Map m) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            Iterator entries = m.entrySet().iterator();
            HashMap outMap = new HashMap();
            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry) entries.next();
                try {
                    // Only the first value of each parameter is kept. An entry whose value is not
                    // a non-empty String[] is logged and skipped.
                    String[] o = (String[]) m.get(entry.getKey());
                    String v = (String) o[0];
                    v = Util.getSafeString(v);
                    outMap.put( Util.getSafeString( String.valueOf( entry.getKey() ) ), v );
                } catch (Exception e) {
                    _logger.error("Unable to copy map.", e);
                }
            }

            //remove unwanted parameters
            outMap.remove("test");
            outMap.remove("linked");
            outMap.remove("report");
            outMap.remove("zone");
            outMap.remove("report");


            // The output is wrapped as a JavaScript assignment meant to be inserted into a page.
            // Any failure gives "".
            String value = mapper.writerWithDefaultPrettyPrinter().writeValueAsString( outMap );
            String var = "var reportParameters=" + value + ";";
            return var;

        } catch (Exception e) {
            _logger.error("Unable to create JSON from map.", e);
            return "";
        }
    }

    /**
     * Returns a string literal that when embedded in a direct/eval call within JS passes. Returned string literal will
     * be a quote delimited string.
     *
     * Accepts when a legacy string value is needed for the input when input==null. Null inputs will be treated as if
     * the string &quot;null&quot; were passed.
     *
     * @param input
     *      Input value
     * @return JS string literal or &quot;null&quot; if input==null
     */
    public static String getJavascriptStringLiteralWithLegacyNullBehavior(String input) {
        if (null == input) {
            input = "null";
        }

        return getJavascriptStringLiteral(input);
    }

    /**
     * Returns a string literal that when embedded in a direct/eval call within JS passes. Returned string literal will
     * be a quote delimited string.
     *
     * @param input
     *      Input value. Null will be treated as if the keyword null were passed
     * @return JS string literal or null
     */
    public static String getJavascriptStringLiteral(String input) {
        String literal;

        if (null != input) {
            StringBuilder builder = new StringBuilder();
            builder.append("'");

            for (int i = 0; i < input.length(); i++) {
                char c = input.charAt(i);

                // JS escape sequences
                if ('\'' == c) {
                    // The backslash and the single quote must be escaped, since the literal is
                    // delimited by single quotes. Tab, U+2028 and other control characters pass
                    // through unchanged.
                    builder.append("\\'");
                } else if ('\\' == c) {
                    builder.append("\\\\");
                } else if ('\b' == c) {
                    builder.append("\\b");
                } else if('\f' == c) {
                    builder.append("\\f");
                } else if ('\n' == c) {
                    builder.append("\\n");
                } else if ('\r' == c) {
                    builder.append("\\r");
                } else if ('<' == c) {
                    builder.append("\\u003C");
                } else if ('>' == c) {
                    builder.append("\\u003E");
                } else if ('/' == c) {
                    builder.append("\\/");
                } else {
                    builder.append(c);
                }
            }

            builder.append("'");
            literal = builder.toString();
        } else {
            // Returns the unquoted keyword null, so the result is still valid inside JavaScript.
            literal = "null";
        }

        return literal;
    }

    /**
     * Converts a stack trace to a string format where each stack frame is on its own row.
     *
     * @param stackTrace
     *      stack trace to convert to string
     * @return
     *      string representation of {@code stackTrace}
     */
    public static String convertStackTraceToString(StackTraceElement[] stackTrace) {
        StringBuilder builder = new StringBuilder();

        for (StackTraceElement element : stackTrace) {
            builder.append(element.toString());
            // A trailing newline follows every frame, including the last one.
            builder.append("\n");
        }

        return builder.toString();
    }
}
