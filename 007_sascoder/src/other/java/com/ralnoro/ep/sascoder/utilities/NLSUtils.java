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

import org.apache.commons.lang3.LocaleUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NLSUtils {

    private static final Logger _logger = LogManager.getLogger(NLSUtils.class);

    /**
     * Loads the "PropertyBundle" resource bundle from the same package as clazz, or from this
     * class's package when clazz is null. A null lcl throws a NullPointerException, which every
     * formatMessage overload catches and turns into "".
     */
    public static ResourceBundle getResourceBundle(Class clazz, Locale lcl) throws Exception {
        if (null == clazz) {
            clazz = NLSUtils.class;
        }

        // The variant is upper-cased before lookup, so bundle files must use an upper-case variant
        // suffix. For example, "en_US_pseudo" resolves to variant "PSEUDO".
        Locale locale = new Locale(lcl.getLanguage(), lcl.getCountry(), lcl.getVariant().toUpperCase());

        String strClassName = clazz.getName();
        // This assumes the class sits in a named package. For a class in the default package,
        // lastIndexOf returns -1 and substring throws.
        String strPackageName = strClassName.substring(0, strClassName.lastIndexOf('.'));
        String base = strPackageName + ".PropertyBundle";
        ResourceBundle bundle = ResourceBundle.getBundle(base, locale);

        return bundle;
    }

    /**
     * Extracts {@link Locale} from <code>languageCountryVariant</code>.
     * Expected format is: language_COUNTRY_VAR. Country and variant are
     * optionally specified. Dashes and underscores are both valid separators.
     * 
     * @param languageCountryVariant
     * @return Locale
     */
    public static Locale getLocale(String languageCountryVariant) {

        // Dashes become underscores, so "zh-CN" and "zh_CN" give the same Locale. Parts after the
        // third are ignored, and an empty input yields a Locale with an empty language.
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

        return new Locale(language, country, variant);
    }

     /**
     * formatting for Localized Messages
     *
     * @param clazz The Class being processed.
     * @param lcl Locale information. Locale details used to lookup bundle.
     * @param key The key to lookup the message text.
     * @param arg1 argument 1
     * @return message
     */
    public static String formatMessage(Class clazz, Locale lcl, String key, String arg1) {
        String str;

        // Any failure (no bundle, missing key, null locale) yields an empty string rather than an
        // exception, so callers cannot tell a missing key from an empty message.
        try {
            ResourceBundle bundle = getResourceBundle(clazz, lcl);
            str = Message.format(bundle.getString(key), arg1);
        } catch (Exception e) {
            str = "";
        }
        return str;

    }
    /**
     * formatting for Localized Messages
     *
     * @param clazz The Class being processed.
     * @param lcl Locale information. Locale details used to lookup bundle.
     * @param key The key to lookup the message text.
     * @param arg1 argument 1
     * @param arg2 argument 2
     * @return message
     */
    public static String formatMessage(Class clazz, Locale lcl, String key, String arg1, String arg2) {
        String str;

        try {
            ResourceBundle bundle = getResourceBundle(clazz, lcl);
            str = Message.format(bundle.getString(key), arg1, arg2);
        } catch (Exception e) {
            str = "";
        }
        return str;

    }

    /**
     * formatting for Localized Messages
     *
     * @param clazz The Class being processed.
     * @param lcl Locale information. Locale details used to lookup bundle.
     * @param key The key to lookup the message text.
     * @param arg1 argument 1
     * @param arg2 argument 2
     * @param arg3 argument 3
     * @return message
     */
    public static String formatMessage(Class clazz, Locale lcl, String key, String arg1, String arg2,  String arg3) {
        String str;

        try {
            ResourceBundle bundle = getResourceBundle(clazz, lcl);
            str = Message.format(bundle.getString(key), arg1, arg2, arg3);
        } catch (Exception e) {
            str = "";
        }
        return str;

    }
    /**
     * formatting for Localized Messages
     *
     * @param clazz The Class being processed.
     * @param lcl Locale information. Locale details used to lookup bundle.
     * @param key The key to lookup the message text.
     * @param arg1 argument 1
     * @param arg2 argument 2
     * @param arg3 argument 3
     * @param arg4 argument 4
     * @return message
     */
    public static String formatMessage(Class clazz, Locale lcl, String key, String arg1, String arg2, String arg3, String arg4) {
        String str;

        try {
            ResourceBundle bundle = getResourceBundle(clazz, lcl);
            str = Message.format(bundle.getString(key), arg1, arg2, arg3, arg4);
        } catch (Exception e) {
            str = "";
        }
        return str;

    }

    /**
     * formatting for Localized Messages
     *
     * @param clazz The Class being processed.
     * @param lcl Locale information. Locale details used to lookup bundle.
     * @param key The key to lookup the message text.
     * @param arg1 argument 1
     * @param arg2 argument 2
     * @param arg3 argument 3
     * @param arg4 argument 4
     * @param arg5 argument 5
     * @return message
     */
    public static String formatMessage(Class clazz, Locale lcl, String key, String arg1, String arg2, String arg3, String arg4, String arg5) {
        String str;

        try {
            ResourceBundle bundle = getResourceBundle(clazz, lcl);
            str = Message.format(bundle.getString(key), arg1, arg2, arg3, arg4, arg5);
        } catch (Exception e) {
            str = "";
        }

        return str;

    }

    /**
     * Constructs a hash map containing Key/value pairs used on the Prompts page. The hash map is
     * modified by the locale, allowing optimized translations to be utilized based on the locale.
     * Example: A task contains translated French text in file1.js, and translated French text in
     * file2.js. For this example, the task contains a fr/file2.js file but does not contain a
     * fr/file1.js file. The returned hash map will contain all the key/Value pairs from the file1.js
     * English file, and all the files in the fr/file2.js French file, thereby having the French text
     * for fr/file2.js and defaulted to English for fr/file1.js
     * 
     * @param sessionPath : Path Where the Task Folder is location
     * @param locale : Locale file for the resource file.
     * @param resourceFile : English file to housed the defaulted text like prompt1_r
     * @param taskresources : Task folder that is housed under the session path
     * @return Hash Map containing the key/value paired with its locale or default text
     */
    public static HashMap<String, String> getResourceMap(String sessionPath, String locale, String resourceFile, String taskresources) {
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            /**
             * Setting the default locale in case the locale is not defined or is an
             * illegal folder like ../blah
             */
            if ((locale == null) || ("".equals(locale))) {
                locale = "en_US";
            }
            // This rejects parent-directory segments so the locale cannot steer the lookup outside
            // the task resource folder.
            if (locale.contains("..")) {
                _logger.warn("Illegal path passed in for locale.  Defaulting to English.");
                locale = "en_US";
            }

            // For example, "zh_CN" splits into ["zh", "CN"] and "fr-FR" into ["fr", "FR"].
            String[] parts = locale.split("[_-]");

            // Set default resource into the map
            String englishFile = FileUtil.combinePaths(sessionPath, taskresources, resourceFile);
            File f = new File(englishFile);
            // If the base file is missing, the map starts empty, and only locale folders that
            // exist contribute keys.
            if (f.exists()) {
                map = readDojoResourceBundle(f, true);
            }
            /**
             * The locale folder name is built from the non-English parts, e.g. zh, then zh-cn.
             */
            String l = null;
            HashMap<String, String> mergeMap = null;
            for (int i = 0; i < parts.length; i++) {
                // "en" and "us" parts are skipped because the base file already holds English
                // text. So "en_US" reads no locale folder, and "fr_US" reads only "fr".
                if ((parts[i].equalsIgnoreCase("en")) || (parts[i].equalsIgnoreCase("us"))) {
                    continue;
                }
                if (l == null) {
                    l = parts[i].toLowerCase();
                }
                else {
                    // Every part is lower-cased, so "zh_CN" probes "zh" and then "zh-cn".
                    // Folder names must match that case on case-sensitive file systems.
                    l = l + "-" + parts[i].toLowerCase();
                }

                String localeFile = FileUtil.combinePaths(sessionPath, taskresources, l, resourceFile);
                f = new File(localeFile);
                if (f.exists()) {
                    try {
                        mergeMap = readDojoResourceBundle(f, false);
                        // putAll overwrites base values with translated ones, so keys missing from
                        // the translation keep their English text.
                        map.putAll(mergeMap);
                    }
                    catch (Exception e) {
                        // a locale file that fails to merge is skipped
                    }

                }
            }
        }
        catch (Exception ignore) {}
        return map;
    }

    /**
     * Reads a dojo resource file
     * 
     * @param f
     * @param baseLine
     * @return Map of values.
     */
    public static HashMap<String, String> readDojoResourceBundle(File f, boolean baseLine) {
        HashMap<String, String> resourceMap = new HashMap<String, String>();

        try (FileInputStream fs = new FileInputStream(f);
             Reader reader = new InputStreamReader(fs, "UTF-8")) {
            Locale currentLocale = Locale.US;
            ResourceLoader loader = new ResourceLoader(reader, currentLocale, baseLine);
            resourceMap = loader.load();
        }
        catch (Exception ex) {
            _logger.error("Unable to parse resource file: " + f.getPath(), ex);
            // resourceMap remains empty
        }
        return resourceMap;
    }

     /**
     * formatting for Localized Messages
     *
     * @param clazz The Class being processed.
     * @param lcl Locale information. Locale details used to lookup bundle.
     * @param key The key to lookup the message text.
     * @param arg1 argument 1
     * @param arg2 argument 2
     * @param arg3 argument 3
     * @param arg4 argument 4
     * @param arg5 argument 5
     * @param arg6 argument 6
     * @return message
     */
    public static String formatMessage(Class clazz, Locale lcl, String key, String arg1, String arg2, String arg3, String arg4, String arg5, String arg6) {
        String str;

        try {
            ResourceBundle bundle = getResourceBundle(clazz, lcl);
            str = Message.format(bundle.getString(key), arg1, arg2, arg3, arg4, arg5, arg6);
        } catch (Exception e) {
            str = "";
        }
        return str;
    }

    /**
	 * Validate the given locale string
	 *
	 * @param locale
	 * @throws IllegalArgumentException if the locale is null or not available
	 */
	public static void  validateLocale ( String locale ) {

		if( locale == null )
			throw new IllegalArgumentException();

		// Only one suffix is removed, checked in this order. For example, "fr_FR_pseudo" becomes
		// "fr_FR" and "de-xx" becomes "de".
		locale = locale.trim();
		// Pseudo locale suffixes are stripped before validation
		if( locale.toLowerCase().endsWith("_pseudo")) {
			locale = locale.substring(0, locale.toLowerCase().indexOf("_pseudo") );
		} else if( locale.toLowerCase().endsWith("-xx")) {
			locale = locale.substring(0, locale.toLowerCase().indexOf("-xx") );
		} else if( locale.toLowerCase().endsWith("_xx")) {
			locale = locale.substring(0, locale.toLowerCase().indexOf("_xx") );
		}
		// Locale function requires locales to be delimited with a _, if a - is used replace with _
		locale = locale.replace('-','_');

		// LocaleUtils.toLocale throws IllegalArgumentException for malformed strings such as "e",
		// so both bad syntax and unknown locales surface as the same exception type.
		Locale _locale = LocaleUtils.toLocale(locale);

		if (!LocaleUtils.isAvailableLocale(_locale)) {
			throw new IllegalArgumentException();
		}

	}
}
