/*
 * Wraps one ResourceBundle and serves strings, integers, formatted messages and image icons from
 * it. The bundle comes either from a properties stream or from a PropertyBundle found in the
 * package of a given class. Bundles and images are cached in static tables shared by every
 * instance, so a bundle path or image path loads only once per class loader of this class. String
 * lookups catch their own failures: a missing bundle gives "" and a missing key gives placeholder
 * text, and callers such as getInt and getImageIcon build on that.
 */
package com.ralnoro.plugins;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

public class PluginResourceBundle
{
    /**
     * Stays null when the package bundle could not be loaded; getString then answers "" for every
     * key.
     */
    private ResourceBundle m_bundle                  = null;
    /**
     * Set only when getBundle actually loads a bundle, not when it returns a cached one.
     */
    protected String       m_strResourceFileName;

    /**
     * Keyed by bundle path only, not locale, and created lazily by getCachedBundle.
     */
    protected static Hashtable      m_bundleCache      = null;

    /**
     * Keyed by the full image path, that is the ImageLocation.notrans prefix plus the file name.
     */
    protected static Hashtable      m_ImageCache       = null;


    /* Class loader used to find the plug-in's resources. */
    protected ClassLoader   m_classLoader;
    

    //===========================
    //  Constructors
    //===========================

    public PluginResourceBundle(InputStream is) throws IOException
    {
        m_classLoader = PluginLoader.getClassLoader();
        m_bundle = new PropertyResourceBundle(is);
    }

    public PluginResourceBundle(InputStream is, ClassLoader classLoader) throws IOException
    {
        m_classLoader = classLoader;
        m_bundle = new PropertyResourceBundle(is);
    }

    /* Loads the PropertyBundle of the package the given class belongs to. */
    public PluginResourceBundle(Class source)
    {
        m_classLoader = source.getClassLoader();
        String strClassName = source.getName();
        // Fails with StringIndexOutOfBoundsException for a class in the default package, because
        // lastIndexOf returns -1. For com.ralnoro.foo.Bar the bundle path becomes
        // com.ralnoro.foo.PropertyBundle.
        String strPackageName = strClassName.substring(0, strClassName.lastIndexOf('.'));
        // A null result is kept as is, so the instance still works but every lookup falls into the
        // no-bundle branch of getString.
        m_bundle = getBundle(strPackageName+".PropertyBundle");
    }

    protected ResourceBundle getBundle(String strBundlePath)
    {
        ResourceBundle returnValue;

        // A cache hit returns before the default locale is read, so the first locale used for a
        // path wins for later instances.
        returnValue = getCachedBundle(strBundlePath);
        if (returnValue != null)
            return returnValue;

        Locale locale = Locale.getDefault();
        try
        {
            returnValue = ResourceBundle.getBundle(strBundlePath, locale, m_classLoader);
        }
        catch (Throwable e)
        {
            try
            {
                // getBundle is static on ResourceBundle, so this call reaches the same lookup as
                // the one above.
                returnValue = PropertyResourceBundle.getBundle(strBundlePath, locale, m_classLoader);
            }
            catch (Throwable e2)
            {
                /* No bundle could be loaded. */
                return null;
            }
            
        }
               
        // Relies on getCachedBundle having already created m_bundleCache; calling cacheBundle
        // before any lookup would find the table null.
        cacheBundle(strBundlePath, returnValue);

        m_strResourceFileName = strBundlePath;

        return returnValue;
    }

    protected ResourceBundle getCachedBundle(String key)
    {
        if (m_bundleCache == null)
            m_bundleCache = new Hashtable();
        return (ResourceBundle) m_bundleCache.get(key);
    }

     protected ImageIcon getImageImpl(String sFileName)
     {
        ImageIcon image = null;
        // For example, a location of "res/img/" and a file name of "open.gif" give the path
        // "res/img/open.gif".
        String sImagePath = getRawString("ImageLocation.notrans") + sFileName;
        // On the first call the table is new and empty, so the lookup is skipped.
        if ( m_ImageCache == null )
           m_ImageCache = new Hashtable();
        else
        {
           // See if we've already loaded this image
           image = (ImageIcon)m_ImageCache.get(sImagePath);
           if (image!=null)
              return image;
        }
        try
        {
            // Get the image from the proper class loader
            URL url = m_classLoader.getResource(sImagePath); 
 
            // Load the image
            image = new ImageIcon(url);            
        }
        catch (Exception e)
        { 
            System.err.println("Exception loading image: " + sImagePath);
            e.printStackTrace();
            // Use default image instead when we can't load one
            String sDefaultPath = "com/ralnoro/plugins/res/DefaultImage.gif";
            try
            {
                URL urlDefault = m_classLoader.getResource(sDefaultPath);
                image =new ImageIcon(urlDefault);
            }
            catch (Exception e2)
            {
                System.err.println("Exception loading image: " + sDefaultPath);
                e2.printStackTrace();
            }
        }
        // The image is cached under the requested path even when it is the default image, so a
        // failed path is not retried.
        if ( image != null )
           m_ImageCache.put(sImagePath, image);
        return image;
     }

    protected void cacheBundle(String key, ResourceBundle bundle)
    {
        m_bundleCache.put(key, bundle);
    }

    // convenience methods for Image
    public ImageIcon getImageIcon(String sFileName)
    {
        // The key is first resolved to a file name, which getImageImpl then prefixes with the
        // image location.
        if (sFileName == null)
            return null;
        else
            return getImageImpl(getRawString(sFileName));
    }

    public int getInt(String key)
    {
        return getInt(key, 0);
    }

    /**
     * Any failure falls back to the given value. This covers a missing bundle (""), a missing key
     * ("Missing resource ..."), and text that Integer cannot parse, such as " 12" with its leading
     * space.
     */
    public int getInt(String key, int notFoundReturnValue)
    {
        try
        {
            String strValue = getString(key);
            return new Integer(strValue).intValue();
        }
        catch (Throwable t)
        {
            return notFoundReturnValue;
        }
    }

    public String messageString(String key)
    {
        return getString(key);
    }

    public String messageString(String key, Object parm1)
    {
        String pattern = getString(key);
        // Each argument is passed as its toString text, so a null argument throws
        // NullPointerException. Placeholders get strings, e.g. pattern "Read {0} of {1}" with 3
        // and 7 gives "Read 3 of 7".
        Object[] args = { parm1.toString() };
        return MessageFormat.format(pattern, args);
    }

    public String messageString(String key, Object parm1, Object parm2)
    {
        String pattern = getString(key);
        Object[] args = { parm1.toString(), parm2.toString() };
        return MessageFormat.format(pattern, args);
    }

    public String messageString(String key, Object parm1, Object parm2, Object parm3)
    {
        String pattern = getString(key);
        Object[] args = { parm1.toString(), parm2.toString(), parm3.toString() };
        return MessageFormat.format(pattern, args);
    }

    public String messageString(String key, Object parm1, Object parm2, Object parm3, Object parm4)
    {
        String pattern = getString(key);
        Object[] args =
            { parm1.toString(), parm2.toString(), parm3.toString(), parm4.toString() };
        return MessageFormat.format(pattern, args);
    }

    public String messageString(
        String key,
        Object parm1,
        Object parm2,
        Object parm3,
        Object parm4,
        Object parm5)
    {
        String pattern = getString(key);
        Object[] args =
            {
                parm1.toString(),
                parm2.toString(),
                parm3.toString(),
                parm4.toString(),
                parm5.toString()};
        return MessageFormat.format(pattern, args);
    }

    public String messageString(
        String key,
        Object parm1,
        Object parm2,
        Object parm3,
        Object parm4,
        Object parm5,
        Object parm6)
    {
        String pattern = getString(key);
        Object[] args =
            {
                parm1.toString(),
                parm2.toString(),
                parm3.toString(),
                parm4.toString(),
                parm5.toString(),
                parm6.toString()};
        return MessageFormat.format(pattern, args);
    }

    //===========================
    //  Wrapper routines begin here
    //===========================

    public String getRawString(String key)
    {
        String retValue = null;
        try
        {
            // The catch also covers a null value, whose trim call would throw.
            retValue = getString(key);
            retValue = retValue.trim();
        }
        catch (Throwable t)
        {
        }
        return retValue;
    }

    // this routine will not throw an exception but will print a message 
    // if not found
    public String getString(String key)
    {
        // Returned unchanged when no bundle was loaded.
        String retValue = "";

        if (m_bundle == null)
        {
            try
            {
                // No resource bundle found
                throw (new Throwable());
            }
            catch (Throwable t)
            {
            }
        }
        else
        {
            try
            {
                retValue = m_bundle.getString(key);
            }
            catch (Throwable t)
            {
                // Returned to the caller instead of throwing, so the missing key shows up in the
                // UI text, while the stack trace on stderr shows the caller.
                retValue = "Missing resource " + key;
                System.err.println(retValue + ". Have you copied your resources?");
                System.err.println("Missing resource is called from the following:");
                t.printStackTrace();
            }

        }

        return retValue;
    }

}
