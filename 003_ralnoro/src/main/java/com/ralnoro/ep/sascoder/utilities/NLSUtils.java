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
import org.apache.log4j.Logger;

/**
 * Internationalization helper methods. Strings in a PropertyBundle can be
 * formatted via methods with the following signature: formatMessage(<Class>,
 * <Locale>, <Prop name>, <arg1>, ....)
 * 
 */
public class NLSUtils
{
    private static final Logger _logger = Logger.getLogger( NLSUtils.class );

    public NLSUtils()
    {
        super();
    }
    /**
     * Loads <package of c>.PropertyBundle; a null class falls back to this package.
     */
    public static ResourceBundle getResourceBundle( Class c, Locale lcl )
    throws Exception
    {
        if( c == null )
            c = NLSUtils.class;
        // The variant is upper-cased before lookup, so bundle file names must use an upper-case
        // variant.
        Locale locale = new Locale( lcl.getLanguage(), lcl.getCountry(), lcl.getVariant().toUpperCase() );
        String strClassName = c.getName();
        String strPackageName =
        strClassName.substring( 0, strClassName.lastIndexOf( '.' ) );
        String base = strPackageName + ".PropertyBundle";
        return ResourceBundle.getBundle( base, locale );
    }

    public static Locale getLocale( String languageCountryVariant )
    {
        // Hyphens and underscores both separate parts, so "en-US" and "en_US" give the same
        // Locale; extra parts after the third are ignored.
        String[] localeParts = languageCountryVariant.replaceAll( "-", "_" ).split( "_" );

        String language = "";
        String country = "";
        String variant = "";

        if( localeParts.length >= 1 )
        {
            language = localeParts[0];
        }

        if( localeParts.length >= 2 )
        {
            country = localeParts[1];
        }

        if( localeParts.length >= 3 )
        {
            variant = localeParts[2];
        }

        return new Locale( language, country, variant );
    }
    /**
     * Gets the value from a PropertyBundle string using a key and a single
     * argument for the format. Example:
     * final static String STR_AC_NAMESPACE = "AC_NAMESPACE"; property bundle
     * line Namespace for application data {0} String stringVal =
     * formatMessage(MyClass.class, lc, STR_AC_NAMESPACE, "Foo"); stringVal =
     * "Namespace for application data Foo"
     * 
     * @param p
     *            key name for property file
     * @param arg1
     *            string argument
     * @return output string
     */
    public static String formatMessage( Class c, Locale lcl, String p, String arg1 )
    {
        // Any failure, including a missing key or bundle, yields an empty string instead of an
        // exception.
        try
        {
            ResourceBundle bundle;
            bundle = getResourceBundle( c, lcl );
            return Message.format( bundle.getString( p ), arg1 );
        }
        catch (Exception e)
        {
            return "";
        }
    }
    /**
     * @see #formatMessage(Class, Locale, String, String)
     */
    public static String formatMessage( Class c, Locale lcl, String p, String arg1, String arg2 )
    {
        try
        {
            ResourceBundle bundle = getResourceBundle( c, lcl );
            return Message.format( bundle.getString( p ), arg1, arg2 );
        }
        catch (Exception e)
        {
            return "";
        }
    }
    /**
     * @see #formatMessage(Class, Locale, String, String)
     */
    public static String formatMessage( Class c, Locale lcl, String p, String arg1, String arg2, String arg3 )
    {
        try
        {
            ResourceBundle bundle = getResourceBundle( c, lcl );
            return Message.format( bundle.getString( p ), arg1, arg2, arg3 );
        }
        catch (Exception e)
        {
            return "";
        }
    }
    /**
     * @see #formatMessage(Class, Locale, String, String)
     */
    public static String formatMessage( Class c, Locale lcl, String p, String arg1, String arg2, String arg3, String arg4 )
    {
        try
        {
            ResourceBundle bundle = getResourceBundle( c, lcl );
            return Message.format( bundle.getString( p ), arg1, arg2, arg3, arg4 );
        }
        catch (Exception e)
        {
            return "";
        }
    }
    /**
     * @see #formatMessage(Class, Locale, String, String)
     */
    public static String formatMessage( Class c, Locale lcl, String p, String arg1, String arg2, String arg3, String arg4, String arg5 )
    {
        try
        {
            ResourceBundle bundle = getResourceBundle( c, lcl );
            return Message.format( bundle.getString( p ), arg1, arg2, arg3, arg4, arg5 );
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Load the resource messages and merge in the current locale message file.
     * @param sessionPath
     * @param locale
     * @param resourceFile
     * @param taskresources
     * @return map of resource keys to messages
     */
    public static HashMap<String, String> getResourceMap(String sessionPath, String locale, String resourceFile, String taskresources )
    {
        // Returns an empty map when nothing can be read, and never throws.
        HashMap<String, String> map = new HashMap<String, String>();
        try
        {
            // Default to English
            if( locale == null || "".equals( locale ) )
            {
                locale = "en_US";
            }

            // Prevent paths from being used in the locale 
            if( locale.contains( ".." ) )
            {
                _logger.warn( "Illegal path passed in for locale.  Defaulting to English." );
                locale = "en_US";
            }

            String[] parts = locale.split( "[_-]" );
            File f;
            // Load the english locale file
            String englishFile = FileUtil.combinePaths( sessionPath, taskresources, resourceFile );
            f = new File( englishFile );
            if( f.exists() )
            {
                // English is the base map and locale files only overwrite keys in it, so keys
                // missing from a translation keep their English text.
                map = readDojoResourceBundle( f, true );
            }
            
            String l = null;
            HashMap<String, String> mergeMap = null;
            // Parts are lower-cased and added one by one, so "fr_CA" first merges fr/ and then
            // fr-ca/, and the more specific file wins.
            for( int i = 0; i < parts.length; i++ )
            {
                // Skip if we parsed english already from above
                if( parts[i].equalsIgnoreCase( "en" ) || parts[i].equalsIgnoreCase( "us" ) )
                {
                    // continue
                }
                else
                {
                    if( l == null )
                        l = parts[i].toLowerCase();
                    else
                        l = l + "-" + parts[i].toLowerCase();
                    String localeFile = FileUtil.combinePaths( sessionPath, taskresources, l, resourceFile );
                    f = new File( localeFile );
                    if( f.exists() )
                    {
                        try
                        {
                            mergeMap = readDojoResourceBundle( f, false );
                            map.putAll( mergeMap );
                        }
                        catch (Exception e)
                        {
                           // continue, most likely file not found
                        }
                    }
                }
            }
        }
        catch (Exception ex) 
        {
            // Most likely a file not found
        }
        return map;
    }
    /**
     * Parse errors are logged and an empty map is returned. The stream is closed before returning.
     */
    public static HashMap<String, String> readDojoResourceBundle( File f, boolean baseLine )
    {
        HashMap<String, String> resourceMap = new HashMap<String, String>();
        try( FileInputStream fs = new FileInputStream( f );
             Reader reader = new InputStreamReader( fs, "UTF-8" ) )
        {
            Locale currentLocale = Locale.US;

            ResourceLoader loader = new ResourceLoader( reader, currentLocale, baseLine );
            resourceMap = loader.load();
        }
        catch (Exception ex) 
        {
           _logger.error( "Unable to parse resource file: " + f.getPath(), ex );
        }
        return resourceMap;
    }

    public static String formatMessage( Class c, Locale lcl, String p, String arg1, String arg2, String arg3, String arg4, String arg5, String arg6 )
    {
        try
        {
            ResourceBundle bundle = getResourceBundle( c, lcl );
            return Message.format( bundle.getString( p ), arg1, arg2, arg3, arg4, arg5, arg6 );
        }
        catch (Exception e)
        {
            return "";
        }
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
