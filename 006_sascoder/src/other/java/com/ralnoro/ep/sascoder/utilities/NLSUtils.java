/*
 * Loads localized text in two ways. Java resource bundles named PropertyBundle in a class's
 * package back the formatMessage overloads, which fill in one to six arguments. UTF-8 resource
 * files are parsed by ResourceLoader into key-value maps, and getResourceMap lays locale-specific
 * files over a baseline file. getLocale turns a language-country-variant string into a Locale.
 */
package com.ralnoro.ep.sascoder.utilities;

import com.ralnoro.ep.sascoder.utilities.taskresource.ResourceLoader;
import com.ralnoro.text.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class NLSUtils {
	private static final Logger _logger = Logger.getLogger(NLSUtils.class);

	public static ResourceBundle getResourceBundle(Class clazz, Locale loc)
			throws Exception {

		if (clazz == null) {
			clazz = NLSUtils.class;
		}
		// The variant is upper-cased before lookup; a null loc throws here.
		Locale locale = new Locale(loc.getLanguage(), loc.getCountry(), loc
				.getVariant().toUpperCase());
		// get the path without the class name
		String strClassName = clazz.getName();
		// The class must be in a named package: with no dot, lastIndexOf gives -1 and substring
		// throws. For com.a.Foo the base becomes com.a.PropertyBundle.
		String strPackageName = strClassName.substring(0, strClassName
				.lastIndexOf('.'));

		String base = strPackageName + ".PropertyBundle";
		ResourceBundle b = ResourceBundle.getBundle(base, locale);

		return b;

	}

	public static Locale getLocale(String languageCountryVariant) {
		Locale locale;
		// Dashes become underscores and at most three parts are used: en-US gives language en,
		// country US and an empty variant; extra parts are ignored.
		String[] localeParts = languageCountryVariant.replaceAll("-","_").split("_");
		String language = "";
		String country = "";
		String variant = "";
		if (localeParts.length >= 1) {
			language = localeParts[0];
		}
		if (localeParts.length >= 2) {
			country = localeParts[1];
		}
		if (localeParts.length >= 3) {
			variant = localeParts[2];
		}
		locale = new Locale(language, country, variant);
		return locale;
	}

	public static String formatMessage(Class clazz, Locale loc, String key,
			String arg1) {
		try {

			// A missing bundle, missing key or formatting error is swallowed and the caller gets
			// an empty string; the other overloads behave the same.
			ResourceBundle bundle = getResourceBundle(clazz, loc);
			String message = Message.format(bundle.getString(key), arg1);

			return message;
		} catch (Exception e) {

		}
		return "";
	}

	public static String formatMessage(Class clazz, Locale loc, String key,
			String arg1, String arg2) {
		try {

			ResourceBundle bundle = getResourceBundle(clazz, loc);
			String message = Message.format(bundle.getString(key), arg1, arg2);

			return message;
		} catch (Exception e) {

		}
		return "";
	}

	public static String formatMessage(Class clazz, Locale loc, String key,
			String arg1, String arg2, String arg3) {
		try {

			ResourceBundle bundle = getResourceBundle(clazz, loc);
			String message = Message.format(bundle.getString(key), arg1, arg2,
					arg3);

			return message;
		} catch (Exception e) {

		}
		return "";
	}

	public static String formatMessage(Class clazz, Locale loc, String key,
			String arg1, String arg2, String arg3, String arg4) {
		try {

			ResourceBundle bundle = getResourceBundle(clazz, loc);
			String message = Message.format(bundle.getString(key), arg1,
					arg2, arg3, arg4);

			return message;
		} catch (Exception e) {

		}
		return "";
	}

	public static String formatMessage(Class clazz, Locale loc, String key,
                          String arg1, String arg2, String arg3, String arg4, String arg5) {
		try {

			ResourceBundle bundle = getResourceBundle(clazz, loc);
			String message = Message.format(bundle.getString(key), arg1, arg2, arg3, arg4, arg5);

			return message;
		} catch (Exception e) {

		}
		return "";
	}

	public static HashMap<String, String> getResourceMap(String sessionPath, String locale, String resourceFile, String taskresources) {
		 HashMap<String, String> map = new HashMap<String, String>();
        try {
            String l;
            // A null or empty locale falls back to en_US, which loads only the baseline file.
            if (locale == null || "".equals(locale)) {
                locale = "en_US";
            }
            String [] parts = locale.split("[_-]");
            // Paths are joined with no separator added, so sessionPath and taskresources must end
            // with one.
            String englishFile = sessionPath + taskresources + resourceFile;
            File f = new File(englishFile);
            if (f.exists()) {
                map = readDojoResourceBundle(f, true);
            }
            l = null;
            HashMap<String,String> mergeMap = null;
            for (int i=0; i < parts.length; i++) {
            	// Parts are compared without case, so en and us are skipped anywhere in the
            	// locale; en_GB reads only the baseline and the gb folder.
            	if(parts[i].equalsIgnoreCase("en") || parts[i].equalsIgnoreCase("us")){
            		continue;  //already did the baseline English
            	}
                // Folder names grow part by part: zh_Hant_TW reads zh/, then zh-hant/, then
                // zh-hant-tw/, each overriding keys from the files before it.
                if (l == null) {
                    l = parts[i].toLowerCase();
                }
                else {
                    l += "-" + parts[i].toLowerCase();

                }
                String localeFile = sessionPath + taskresources + l + "/" + resourceFile;
                f = new File(localeFile);
                if (f.exists()) {
                    try {
                        mergeMap = readDojoResourceBundle(f, false);
                        map.putAll(mergeMap);
                    }
                    catch (Exception ex) {
                        continue;
                    }
                }
            }
        }
        catch (Exception ex) {
        }
        // An error partway through returns whatever keys were merged so far.
        return map;
    }

	
public static HashMap<String, String> readDojoResourceBundle(File f, boolean baseLine) {
		HashMap<String, String> resourceMap = new HashMap<String, String>();
		// Both streams are closed by try-with-resources; on any failure the error is logged and an
		// empty map is returned.
		try (FileInputStream fs = new FileInputStream(f);
		Reader reader = new InputStreamReader(fs, "UTF-8")) {
		Locale currentLocale = Locale.US;
		ResourceLoader loader = new ResourceLoader(reader, currentLocale, baseLine);
		resourceMap = loader.load();
		} catch (Exception ex) {
			_logger.error("Unable to parse resource file: " + f.getPath(), ex);		
}
return resourceMap;
}
	 
	public static String formatMessage(Class clazz, Locale loc, String key, String arg1, String arg2, String arg3, String arg4, String arg5, String arg6) {
		try {

			ResourceBundle bundle = getResourceBundle(clazz, loc);
			String message = Message.format(bundle.getString(key), arg1, arg2, arg3, arg4, arg5, arg6);

			return message;
		} catch (Exception e) {

		}
		return "";
	}
}
