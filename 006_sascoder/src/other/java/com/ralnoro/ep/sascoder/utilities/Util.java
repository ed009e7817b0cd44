package com.ralnoro.ep.sascoder.utilities;

import com.ralnoro.ep.sascoder.session.RemoteSession;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.StringEscapeUtils;
import org.codehaus.jackson.map.ObjectMapper;

public class Util {

	/**
	 * Builds a random string of size characters. The static SecureRandom is created lazily the
	 * first time this runs.
	 */
	public static String getUniqueKey(int size, boolean ignoreCase)   {
		if (s_Random == null) {
			s_Random = new SecureRandom();
		}
		String chars = (ignoreCase ? "abcdefghijklmnopqrstuvwxyz1234567890" : "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890");
		byte[] bytes = new byte[size];
		char[] c = new char[chars.length()];
		c = chars.toCharArray();
		s_Random.nextBytes(bytes);
		StringBuilder ret = new StringBuilder(size);
		for (byte b: bytes) {
			// The modulus is one less than the array length, so the last character, '0', is never
			// picked.
			ret.append(c[Math.abs(b) % (c.length -1)]);
		}
		return ret.toString();

	}
	
	/**
	 * Every item in the list must be an instance of obj's class, or an exception is thrown.
	 * Matching compares toString() values, not equals().
	 */
	public static boolean isOneOf(Object obj, Object[] listOfValues) {
		if(obj == null) {
			throw new IllegalArgumentException("arg cannot be null");
		}
		if(listOfValues == null) {
			throw new IllegalArgumentException("list cannot be null");
		}
		
		Class<? extends Object> c = obj.getClass();
		boolean isFound = false;
		for (Object item : listOfValues) {
			if(false == c.isInstance(item)) {
				throw new IllegalArgumentException("Type mismatch between arg and list");
			}
			if(Objects.equals(obj.toString(), item.toString())) {
				isFound = true;
				break;
			}
		}
		
		return isFound;
	}
	
	public static <E extends Enum<E>> boolean enumIsOneOf(E obj, E... listOfValues) {
		boolean isFound = false;
		for (E item : listOfValues) {
			if(obj == item) {
				isFound = true;
				break;
			}
		}
		
		return isFound;
	}
	
	private static SecureRandom s_Random;
	
	public static RemoteSession getCurrentSession() {
		return s_Session.get();
	}
	
	public static void setCurrentSession(RemoteSession value) {
		s_Session.set(value);
	}
	
	public static void clearCurrentSession() {
		s_Session.remove();
	}
	
	/**
	 * Holds one session per thread. clearCurrentSession should run when a thread's work ends, so
	 * that pooled threads do not keep a stale session.
	 */
	private static ThreadLocal<RemoteSession> s_Session = new ThreadLocal<>();
	
	/*
     * Filter strings potentially coming from users that we use in web context
     * Removes quotes and also filters HTML.
     */	
	public static String getSafeString(String in) {
		if(in==null){
			in = "";
		}
		// replace single and double quotes with spaces
		in = in.replace('\'', ' ');
		in = in.replace('"', ' ');

		// neutralize angle brackets and other HTML characters
		return StringEscapeUtils.escapeHtml(in);
	}
	/*
     * Filter strings potentially coming from users that we use in web context
     * Removes quotes and also filters HTML.
     * Converts a json structure then to string, and  removes extra parameters.
     */	
	public static String getRequestJSON(Map m) {
		try{
			ObjectMapper mapper = new ObjectMapper();
			
			
			//get all values except test, linked, report, zone
			
			Iterator entries = m.entrySet().iterator();
			HashMap outMap = new HashMap();

			while(entries.hasNext()){
				Map.Entry entry = (Map.Entry) entries.next();
				try{
					// Each map value is expected to be a String[], and only its first element is
					// kept. Entries that do not fit are logged and skipped.
					String[] o = (String[]) (String []) m.get(entry.getKey());
					String  v = o[0];
					v = getSafeString(v);
					outMap.put(getSafeString(String.valueOf(entry.getKey())), v);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			outMap.remove("test");
			outMap.remove("linked");
			outMap.remove("report");
			outMap.remove("zone");
			outMap.remove("report");
			String value = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(outMap );
			// The result is a JavaScript statement, not plain JSON. Any failure gives "".
			String var = "var reportParameters="+value + ";";
						
			return var;
		} catch(Exception e){
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * This method returns a string literal that can be used to initialize a variable in Javascript
	 * @param input The string value to convert to a string literal in Javascript
	 * @return A string literal that can be pasted into HTML that will initialize a Javascript variable to the value stored in 'input'
	 */
	public static String getJavascriptStringLiteral(String input) {
		final String returnValue;
		
		if(null != input) {
			StringBuilder builder = new StringBuilder();
			builder.append("'");
			
			for(int i = 0; i < input.length(); i++) {
				char c = input.charAt(i);
				
				// Only quotes, backslashes, \b \f \n \r and < > / are escaped, so the literal cannot
				// end a script element of the page. Other characters are copied unchanged.
				if('\'' == c) {
					builder.append("\\'");
				}
				else if('\\' == c) {
					builder.append("\\\\");
				}
				else if('\b' == c) {
					builder.append("\\b");
				}
				else if('\f' == c) {
					builder.append("\\f");
				}
				else if('\n' == c) {
					builder.append("\\n");
				}
				else if('\r' == c) {
					builder.append("\\r");
				}
				else if('<' == c) {
					builder.append("\\u003C");
				}
				else if('>' == c) {
					builder.append("\\u003E");
				}
				else if('/' == c) {
					builder.append("\\/");
				}
				else {
					builder.append(c);
				}
			}			
			builder.append("'");
			returnValue = builder.toString();
		}
		else {
			// null input gives the unquoted Javascript literal null
			returnValue = "null";
		}
		
		return returnValue;
	}
	
	/**
	 * This function generates a string containing the stack trace content
	 */
	public static String convertStackTraceToString(StackTraceElement[] stackTrace) {
		StringBuilder builder = new StringBuilder();
        
		for(StackTraceElement element : stackTrace) {
			builder.append(element.toString());
			builder.append("\n");
		}

        return builder.toString();
    }
	
}
