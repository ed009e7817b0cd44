/*
 * Provides localisation helpers: loading a per-package PropertyBundle, parsing a locale string,
 * formatting keyed messages with one to six arguments, and parsing a resource file into a
 * key/value map. Each formatMessage overload loads the bundle through getResourceBundle, looks up
 * the key and hands the pattern to Message.format, returning an empty string on any failure.
 * readDojoResourceBundle works by plain string slicing rather than a JSON parser.
 */
package com.ralnoro.ep.sascoder.utilities;

import com.ralnoro.text.Message;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;

public class NLSUtils {
	
	/**
	 * The bundle base name is the class's package plus ".PropertyBundle", e.g. com.a.b.Foo gives
	 * com.a.b.PropertyBundle; a null class uses this class's package.
	 */
	public static ResourceBundle getResourceBundle( Class c, Locale lcl ) throws Exception
	{
			ResourceBundle bundle;
			String base;
			if( c == null )
			{
				c = NLSUtils.class;
			}//endif
			
			String strClassName = c.getName();
			// A class in the default package has no '.', so lastIndexOf returns -1 and substring
			// throws.
			String strPackageName = strClassName.substring( 0, strClassName.lastIndexOf( '.' ) );
			
			base = strPackageName+".PropertyBundle";
			// getBundle throws MissingResourceException when no bundle for the base name is found.
			bundle = ResourceBundle.getBundle( base, lcl );
			return bundle;
	}
	
	public static Locale getLocale(String languageCountryVariant) {
		// "en_US" splits into ["en","US"] and yields Locale("en","US",""); parts beyond the third
		// are ignored, and a null argument throws.
		String[] localeParts = languageCountryVariant.split("_");
		String language = "";
		String country= "";
		String variant = "";
		
		// break into its three pieces, if present
		if (localeParts.length >= 1) {
			language = localeParts[0];
		}
		if (localeParts.length >= 2) {
			country = localeParts[1];
		}
		if (localeParts.length >= 3) {
			variant = localeParts[2];
		}
		
		return new Locale(language, country, variant);
	}
	
	/**
	 * A missing bundle, missing key or formatting error yields "", so callers cannot tell failure
	 * from an empty message.
	 */
	public static String formatMessage(Class c, Locale lcl, String key, String arg1)
	{
		String str;
		try {
			ResourceBundle bundle = getResourceBundle( c, lcl );
			str = Message.format( bundle.getString( key ),
					arg1 );
		}//endtry
		catch( Exception e )
		{
			str = "";
		}//endcatch
		return str;
	}//endformatMessage
	
	public static String formatMessage(Class c, Locale lcl, String key, String arg1, String arg2)
	{
		String str;
		try {
			ResourceBundle bundle = getResourceBundle( c, lcl );
			str = Message.format( bundle.getString( key ),
					arg1,
					arg2);
		}//endtry
		catch( Exception e )
		{
			str = "";
		}//endcatch
		return str;
	}//endformatMessage
	
	public static String formatMessage(Class c, Locale lcl, String key, String arg1, String arg2, String arg3)
	{
		String str;
		try {
			ResourceBundle bundle = getResourceBundle( c, lcl );
			str = Message.format( bundle.getString( key ),
					arg1,
					arg2,
					arg3);
		}//endtry
		catch( Exception e )
		{
			str = "";
		}//endcatch
		return str;
	}//endformatMessage
	
	public static String formatMessage(Class c, Locale lcl, String key, String arg1, String arg2, String arg3, String arg4)
	{
		String str;
		try {
			ResourceBundle bundle = getResourceBundle( c, lcl );
			str = Message.format( bundle.getString( key ),
					arg1,
					arg2,
					arg3,
					arg4);
		}//endtry
		catch( Exception e )
		{
			str = "";
		}//endcatch
		return str;
	}//endformatMessage
	
	public static String formatMessage(Class c, Locale lcl, String key, String arg1, String arg2, String arg3, String arg4, String arg5)
	{
		String str;
		try {
			ResourceBundle bundle = getResourceBundle( c, lcl );
			str = Message.format( bundle.getString( key ),
					arg1,
					arg2,
					arg3,
					arg4,
					arg5);
		}//endtry
		catch( Exception e )
		{
			str = "";
		}//endcatch
		return str;
	}//endformatMessage
	
	public static String formatMessage(Class c, Locale lcl, String key, String arg1, String arg2, String arg3, String arg4, String arg5, String arg6)
	{
		String str;
		try {
			ResourceBundle bundle = getResourceBundle( c, lcl );
			str = Message.format( bundle.getString( key ),
					arg1,
					arg2,
					arg3,
					arg4,
					arg5,
					arg6);
		}//endtry
		catch( Exception e )
		{
			str = "";
		}//endcatch
		return str;
	}//endformatMessage
	
	/**
	 * An unopenable file yields an empty map; otherwise the text between the last '{' and the last
	 * '}' is split into quoted key/value pairs.
	 */
	public static HashMap readDojoResourceBundle(File f, boolean baseLine) {
		HashMap result = new HashMap();
		
		FileInputStream fs;
		try {
			fs = new FileInputStream(f);
		}	catch (Exception e)	{
			return result;
		}
		
		// read the file as a string
		String jsonString = FileUtilities.getStreamString(fs, "UTF-8");
		// find the beginning and end of the Json dojo resource bundle
		int start = jsonString.lastIndexOf(123) + 1;  // '{'
		int end = jsonString.lastIndexOf(125);  // '}'
		// For x({ a: ({ k: "v" }), b: 1 }) this keeps ` k: "v" }), b: 1 `, and baseLine then cuts
		// at the remaining '}' to ` k: "v" `.
		jsonString = jsonString.substring(start, end);
		
		if (baseLine)  {  // trim off everything after the last remaining '}'
			end = jsonString.lastIndexOf(125); // '}'
			jsonString = jsonString.substring(0,end);
		}
		
		HashMap<String, String> resourceHash = new HashMap<String, String>();
		String key;
		String value;
		int idxEnd;
		// Pairs are separated by a closing quote plus comma, so that quote is removed from every
		// value except the last one.
		for (String line : jsonString.split("\",")) {
			line = line.replaceAll("\\{|\r|\n", "").trim();
			// Splitting at the first ':' only lets values contain colons; keys keep any quotes
			// they were written with.
			String[] keyValue = line.split(":", 2);
			if (keyValue.length < 2) {
				continue;
			}
			key = keyValue[0].trim();
			value = keyValue[1];
			value = value.trim();
			
			// strip the surrounding quotes; the closing one may already be gone
			idxEnd = value.length() - 1;
			// A value still ending in a quote, such as "v" of length 3, loses both quotes;
			// otherwise only the leading quote is cut.
			if (value.charAt(idxEnd) == '"' && idxEnd > 1) {
				value = value.substring(1, idxEnd);
			} else {
				value = value.substring(1);
			}
	
			resourceHash.put(key, value);
		}
		
		return resourceHash;
	}
	
}// endclass
