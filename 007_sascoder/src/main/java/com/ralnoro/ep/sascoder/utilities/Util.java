package com.ralnoro.ep.sascoder.utilities;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnoro.ep.sascoder.session.RemoteSession;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Util
 *
 *Common utility functions.
 *
 */

public class Util {

	private static final Logger _logger = LogManager.getLogger(Util.class);

	private static SecureRandom s_Random;

	/**
	 * Generate a simple GUID. It's not ideal, but it will work.
	 * @param size
	 * @param ignoreCase
	 * @return random key of the given size
	 */
	public static String getUniqueKey(int size, boolean ignoreCase) {

		// The generator is created lazily and without synchronization, so two threads may each
		// create one. Either instance is still usable.
		if (s_Random == null) {
			s_Random = new SecureRandom();
		}

		String alpha = (ignoreCase ? "abcdefghijklmnopqrstuvwxyz1234567890" : "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890");
		byte[] data = new byte[size];
		char[] chars = new char[alpha.length()];

		chars = alpha.toCharArray();
		s_Random.nextBytes(data);

		StringBuilder result = new StringBuilder(size);
		for (byte b : data) {
			// Each byte maps into the first chars.length-1 symbols, so the final character '0' is
			// never produced. Math.abs(-128) is 128, and 128 % 35 is 23, which is still in range.
			result.append (chars [Math.abs(b) % (chars.length-1)]);
		}
		return result.toString();

	}


	public static boolean isOneOf(Object arg, Object[] list) {
		if (arg == null) {
			throw new IllegalArgumentException("arg cannot be null");
		}
		if (list == null) {
			throw new IllegalArgumentException("list cannot be null");
		}

		Class<? extends Object> c = arg.getClass();

		// Every element must be an instance of arg's runtime class, or an exception is thrown,
		// even after a match would have been found later. Equality is by toString(), not equals().
		for (Object o: list) {
			if (!c.isInstance(o)) {
				throw new IllegalArgumentException("Type mismatch between arg and list");
			}
			if (arg.toString().equals(o.toString())) {
				return true;
			}
		}
		return false;
	}

	/**
	* A method which determines if actualValue is one of the values in possibleValues
	* This is similar to a switch statement
	* <p>
	* @param actualValue represents the value which you want to look for and a boolean value is returned if it is found
	* @param possibleValues is an unknown size list of value types
	* @return true if actualValue occurs in possibleValues else false
	*/
	public static <E extends Enum<E>> boolean enumIsOneOf(E actualValue, E ... possibleValues) {

		boolean isOneOf = false;


		// Matching uses identity, which is correct for enum constants. With no possibleValues, the
		// result is false.
		for( E possible : possibleValues ) {
			if( actualValue == possible ) {
				isOneOf = true;
				break;
			}
		}

		return isOneOf;

	}

	public static RemoteSession getCurrentSession()
	{
		return s_Session.get();
	}

	public static void setCurrentSession(RemoteSession value)
	{
		s_Session.set(value);
	}

	public static void clearCurrentSession()
	{
		s_Session.remove();
	}

	/**
	 * Each thread sees only the session it set. Pooled threads keep their value until
	 * clearCurrentSession is called.
	 */
	private static ThreadLocal<RemoteSession> s_Session = new ThreadLocal<RemoteSession>();


	/**
	 * This method is meant to ensure some level of validation and security.
	 *
	 * One Quick and dirty design is to ensure that '<' and '>' are always replaced with there equivalents and that all
	 * quotes are replaced in user inputed values.
	 *
	 * @param input
	 * @return the input with quotes replaced by spaces and HTML escaped; empty for null input
	 */
	public static String getSafeString(String input) {

	    if( input == null )
	    {
	        input = "";
	    }
	    // Quotes become spaces rather than entities, so quoted input loses its quotes entirely.
	    // Escaping runs after this step, so there are none left to escape.
	    input = input.replace('\'', ' ');
	    input = input.replace('"', ' ');

	    input = StringEscapeUtils.escapeHtml4( input );

		return input;
	}


	public static String getRequestJSON(Map m)
	{
		// Generates a SAStudioLite specific JSON document from the map passed in.
		try
		{
			ObjectMapper mapper = new ObjectMapper();

			Iterator entries = m.entrySet().iterator();
			HashMap outMap = new HashMap();


			while (entries.hasNext()) {

				Map.Entry entry = (Map.Entry) entries.next();

				try
				{
					// Each value must be a String array, as in servlet parameter maps, and only
					// the first element is kept. An entry that fails the cast or has an empty
					// array is logged and left out.
					String[] o = (String[])m.get(entry.getKey());
					String v = o[0];

				    // remove confusing characters.
				    v = Util.getSafeString( v );

					outMap.put(Util.getSafeString( String.valueOf( entry.getKey() ) ), v);
				}
				catch(Exception e){
					_logger.error( "Unable to copy map.", e);
				}
			}

			// These parameter names are removed from the output even if present.
			outMap.remove("test");
			outMap.remove("linked");
			outMap.remove("report");
			outMap.remove("zone");
			outMap.remove("report");

			String value = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(outMap);

			return "var reportParameters=" + value + ";";
		}
		catch(Exception e)
		{
			_logger.error( "Unable to create JSON from map.", e );
			return "";
		}
	}

	/**
	 * A null input becomes the quoted string 'null', whereas getJavascriptStringLiteral emits the
	 * bare keyword null.
	 */
	public static String getJavascriptStringLiteralWithLegacyNullBehavior(String input)
	{
		if (null == input)
		{
			// case sensitive!!! this needs to be lowercase null only. <report><view /><base-value text=null /></report>
			input = "null";
		}
		return Util.getJavascriptStringLiteral(input);
	}

	public static String getJavascriptStringLiteral(String input)
	{
		String literal;

		if (null != input)
		{
			StringBuilder builder = new StringBuilder();
			builder.append("'");
			for (int i = 0; i < input.length(); i++)
			{
				char c = input.charAt(i);
				// Only quote, backslash, these control characters and < > / are escaped, so the
				// literal cannot end a script element of the page. Double quotes, tabs and other
				// characters pass through unchanged, which is fine inside a single-quoted literal.
				if ('\'' == c)
				{
					builder.append("\\'");
				}
				else if ('\\' == c)
				{
					builder.append("\\\\");
				}
				else if ('\b' == c)
				{
					builder.append("\\b");
				}
				else if ('\f' == c)
				{
					builder.append("\\f");
				}
				else if ('\n' == c)
				{
					builder.append("\\n");
				}
				else if ('\r' == c)
				{
					builder.append("\\r");
				}
				else if ('<' == c)
				{
					builder.append("\\u003C");
				}
				else if ('>' == c)
				{
					builder.append("\\u003E");
				}
				else if ('/' == c)
				{
					builder.append("\\/");
				}
				else
				{
					builder.append(c);
				}
			}
			builder.append("'");
			literal = builder.toString();
		}
		else
		{
			literal = "null";
		}
		return literal;
	}

	//Identifies the old NLITERALized Table name
	public static boolean isNliteralizedTableName(String name)	{
		if(name == null)
			return false;
		name = name.trim();
		// Table Names with an NLITERAL have the 'n ending together with a .' after the library. If the name ends with 'n and contains .' after its start then it is a nliteralized table name instance.
		if(name.endsWith("'n") && name.indexOf(".'") > 0)
		{
			return true;
		}
		return false;
	}

    /**
     * Utility method that builds a string representation of a StackTrace for the input argument.
     */
    public static String convertStackTraceToString(StackTraceElement[] stackTrace) {
        StringBuilder builder = new StringBuilder();
    	// A null array throws a NullPointerException, and an empty array gives "". Each element is
    	// followed by a newline.
    	for (StackTraceElement element:stackTrace) {
    		builder.append(element.toString());
    		builder.append("\n");
    	}
    	return builder.toString();
    }
}
