package com.ralnoro.workspace.imsmc;

import com.ralnoro.workspace.imsmc.model.MessageHandler;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Wraps a ResourceBundle with lookups that return placeholder text or a default instead of
 * throwing, and reports failures through MessageHandler.
 */
public class ApplicationResource {
    /**
     * The cache is static and shared by every instance. It is created lazily in getCachedBundle,
     * so cacheBundle must only run after a lookup has been made.
     */
    protected static Hashtable m_bundleCache; // Caches resource bundles by path
    protected boolean m_bResourceFileMissing = false;
    protected String m_strResourceFileName;

    public ApplicationResource( String strResourceFileName ) {
        m_bundle = _getBundle( strResourceFileName );
    }
    /**
     * Loads "<package>.PropertyBundle" for the given class's package; for example com.foo.Bar
     * loads com.foo.PropertyBundle. A class in the default package has no '.', so lastIndexOf
     * returns -1 and substring throws.
     */
    public ApplicationResource( Class source ) {
        String strClassName = source.getName();
        String strPackageName = strClassName.substring(0, strClassName.lastIndexOf('.'));
        m_bundle = _getBundle( strPackageName + ".PropertyBundle" );
    }

    protected ResourceBundle m_bundle;

    // check the resource bundle cache to see if the bundle has already been loaded
    protected ResourceBundle getCachedBundle( String key ) {
        // Lazy creation here is what lets cacheBundle put without a null check. It is not
        // synchronized, so two first calls on different threads can each create a table.
        if ( m_bundleCache == null ) {
            m_bundleCache = new Hashtable();
        }
        return (ResourceBundle)m_bundleCache.get(key);
    }

    // add a bundle to the cache, using key as the lookup
    // over writes any values already in the cache for key
    protected void cacheBundle( String key, ResourceBundle bundle ) {
        m_bundleCache.put( key, bundle );
    }

    /**
     * Load a resource bundle for the default Locale. The bundle cache is checked first;
     * otherwise the bundle is loaded via ResourceBundle.getBundle(), with a second attempt
     * through PropertyResourceBundle.getBundle(). If both fail, the resource file is
     * flagged as missing and null is returned.
     */
    protected ResourceBundle _getBundle(String strBundlePath) {

        // check cache first
        ResourceBundle returnValue = getCachedBundle(strBundlePath);
        // A cache hit returns without setting m_strResourceFileName, so on an instance that only
        // hit the cache that field stays null.
        if (returnValue != null)
            return returnValue;

        // not in cache. try loading here
        Locale locale = Locale.getDefault();

        // try to find the bundle using normal ResourceBundle.getBundle() means
        try {
            returnValue = ResourceBundle.getBundle(strBundlePath, locale);
        }
        // failing that, try once more before giving up
        catch (Throwable e) {
            // Catching Throwable also swallows Errors raised during loading, so every failure ends
            // in the missing-file path.
            try {
                returnValue = PropertyResourceBundle.getBundle(strBundlePath, locale);
            } catch (Throwable e2) {
                // A failed load is not cached, so the next construction with the same path tries
                // to load it again.
                m_bResourceFileMissing = true;
                return null;
            }
        }
        cacheBundle(strBundlePath, returnValue);
        // Records the path for the "Missing resource file" message in getString.
        m_strResourceFileName = strBundlePath;
        return returnValue;
    }

    /** Create a localizable string by getting it from the property bundle */
    public String getString(String key) {
        String retValue = "";
        if (m_bundle == null){
            // Builds a second ApplicationResource for this class's own package to fetch the prefix
            // text. If that bundle is also absent, a plain prefix is used instead.
            ApplicationResource commonResource = new ApplicationResource(ApplicationResource.class);
            retValue = (commonResource.m_bundle != null ? commonResource.messageString("CommonUI.unableLoadResourceContaining.txt") : "Missing resource ") + key;
            MessageHandler.addStaticError(retValue);
            // Throws and catches a Throwable only to capture the current stack, so the caller that
            // asked for the string appears in the error log.
            try { throw new Throwable(); } catch(Throwable t) { MessageHandler.addStaticError(t); };
        }
        else if (m_bResourceFileMissing) {
            retValue = "Missing resource file " + m_strResourceFileName;
            MessageHandler.addStaticError(retValue);
        }
        else
            try {
                retValue = m_bundle.getString(key);
            } catch (Throwable t) {
                // no entry for this key warning -- unless it is just a file name
                if (key.toLowerCase().endsWith("gif"))
                    retValue = key;
                else {
                    retValue = "Missing resource " + key;
                    MessageHandler.addStaticError(t);
                    MessageHandler.addStaticError(retValue);
                }
            }
        return retValue;
    }

    /**
     * Quiet form of getString: it returns the trimmed value, or null on any failure, and never
     * reports an error.
     */
    public String getRawString(String key) {
        String retValue = null;
        if (m_bundle == null) { }
        else if (m_bResourceFileMissing) { }
        else {
            try {
                retValue = m_bundle.getString(key);
                retValue = retValue.trim();
            } catch (Throwable e) {   }
        }
        return retValue;
    }

    /** Get an integer value resource entry, with 0 returned when the referenced
     *  key is not found in the resource */
    public int getInt(String key) { return getInt(key,0); }
    /** Get an integer value resource entry, with notFoundReturnValue returned when the referenced
     *  key is not found in the resource */
    public int getInt(String key, int notFoundReturnValue) {
        // Catching Throwable also covers a null m_bundle (NullPointerException) and non-numeric
        // text (NumberFormatException), so both return the default. Surrounding whitespace is not
        // trimmed, so " 5" falls back to the default.
        try {
            String strValue = m_bundle.getString(key);
            // Auto-unboxes the Integer to the int return type.
            return new Integer(strValue);
        } catch (Throwable t) {
        }
        return notFoundReturnValue;
    }

    /** Get a localizable message string, with substitution parameters (0-numbered). */
    public String messageString(String key) {
        // The pattern is returned as stored, with no MessageFormat pass, so quote and brace
        // escapes stay as written in the bundle.
        return getString(key);
    }
    /** Get a localizable message string, with substitution parameters (0-numbered). */
    public String messageString(String key, Object parm1) {
        String pattern = getString(key);
        // Arguments are converted to strings before formatting, so numbers are not formatted for
        // the locale. A null argument throws NullPointerException.
        Object[] args = {parm1.toString()};
        return MessageFormat.format(pattern, args);
    }
    /** Get a localizable message string, with substitution parameters (0-numbered). */
    public String messageString(String key, Object parm1, Object parm2) {
        String pattern = getString(key);
        Object[] args = {parm1.toString(), parm2.toString()};
        return MessageFormat.format(pattern, args);
    }
    /** Get a localizable message string, with substitution parameters (0-numbered). */
    public String messageString(String key, Object parm1, Object parm2, Object parm3) {
        String pattern = getString(key);
        Object[] args = {parm1.toString(), parm2.toString(), parm3.toString()};
        return MessageFormat.format(pattern, args);
    }
    /** Get a localizable message string, with substitution parameters (0-numbered). */
    public String messageString(String key, Object parm1, Object parm2, Object parm3, Object parm4) {
        String pattern = getString(key);
        Object[] args = {parm1.toString(), parm2.toString(), parm3.toString(), parm4.toString()};
        return MessageFormat.format(pattern, args);
    }
    /** Get a localizable message string, with substitution parameters (0-numbered). */
    public String messageString(String key, Object parm1, Object parm2, Object parm3, Object parm4, Object parm5) {
        String pattern = getString(key);
        Object[] args = {parm1.toString(), parm2.toString(), parm3.toString(), parm4.toString(), parm5.toString()};
        return MessageFormat.format(pattern, args);
    }
    /** Get a localizable message string, with substitution parameters (0-numbered). */
    public String messageString(String key, Object parm1, Object parm2, Object parm3, Object parm4, Object parm5, Object parm6) {
        String pattern = getString(key);
        Object[] args = {parm1.toString(), parm2.toString(), parm3.toString(), parm4.toString(), parm5.toString(), parm6.toString()};
        return MessageFormat.format(pattern, args);
    }
    /**
     * Returns null, not an empty enumeration, when no bundle was loaded.
     */
    public Enumeration getKeys() {
        if (m_bundle != null && !m_bResourceFileMissing)
            return m_bundle.getKeys();
        return null;
    }
}
