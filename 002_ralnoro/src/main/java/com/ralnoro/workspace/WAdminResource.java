package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.plugins.PluginLoader;
import com.ralnoro.workspace.plugins.MetadataVisualsPluginInterface;

import java.net.URL;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Facilitates the reading of resources from a resource file, along with other
 * supporting management of Java resources like images.
 * <p>
 * One instance of this class can be used for any number of panels within a
 * package; the class based constructors use the given class to ascertain the
 * package in which the resource file resides.
 * 
 * @see ResourceBundle
 */
public class WAdminResource {

    /**
     * Used to track resource files that we couldn't find.
     */
    protected boolean m_bResourceFileMissing = false;

    /**
     * Cache of resource bundles by bundle path.
     */
    protected static Hashtable m_bundleCache;

    /**
     * Cache of instantiated images by path.
     */
    protected static Hashtable m_ImageCache;

    /**
     * Class for resources.
     */
    private Class resourceClass;

    /**
     * The resource file name including all of the package (i.e.
     * root.subdir.resources).
     */
    protected String m_strResourceFileName;

    /**
     * The resource file currently in use.
     */
    protected ResourceBundle m_bundle;

    /**
     * The ClassLoader used to retrieve the resource.
     */
    protected ClassLoader m_classLoader;

    /** Manage our icon resources */
    protected static WAdminResource m_bundleMetadataTypeIcons;

    private static Map s_mapBundles = new HashMap();

    /**
     * Instances are cached per package name, so all classes in one package share one instance. The
     * map is not synchronized.
     */
    public static WAdminResource getBundle(Class cls) {
        String sPackage = cls.getPackage().getName();
        WAdminResource bundle = (WAdminResource)s_mapBundles.get(sPackage);
        if (bundle == null) {
            bundle = new WAdminResource(cls);
            s_mapBundles.put(sPackage, bundle);
        }
        return bundle;
    }

    /**
     * This uses the same map as getBundle(Class), keyed by package. Whichever overload runs first
     * decides the instance, and the class loader that comes with it, for the package.
     */
    public static WAdminResource getBundle(String sPackage) {
        WAdminResource bundle = (WAdminResource)s_mapBundles.get(sPackage);
        if (bundle == null) {
            // Unlike the class-based constructor, no class is kept here, so the system class
            // loader is used later.
            bundle = new WAdminResource(sPackage + ".PropertyBundle");
            s_mapBundles.put(sPackage, bundle);
        }
        return bundle;
    }

    /**
     * Constructor - used to get the ClassLoader and resource file name
     */
    public WAdminResource(String inputResourceFileName, ClassLoader classLoader) {
        m_classLoader = classLoader;
        m_strResourceFileName = inputResourceFileName;
    }

    /**
     * This is the most basic constructor for WAdminResource, taking only the
     * full name of the resource bundle.
     */
    public WAdminResource(String inputResourceFileName) {
        m_strResourceFileName = inputResourceFileName;
    }

    /**
     * Constructor that accepts a class as a parameter so the resources are
     * loaded with the ClassLoader of that class.
     */
    public WAdminResource(Class cls) {
        this(cls, "PropertyBundle");
    }

    /**
     * Constructor that accepts a class as a parameter so the resources are
     * loaded with the ClassLoader of that class.
     */
    public WAdminResource(Class cls, String strResourceFileName) {
        resourceClass = cls;
        // Derive the resource file's name from the class name and resource file
        // name given.
        String strClassName = cls.getName();
        int nLastDot = strClassName.lastIndexOf('.');
        // A class in the default package has no dot, so substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        String strPackageName = strClassName.substring(0, nLastDot);
        m_strResourceFileName = strPackageName + "." + strResourceFileName;
    }

    /**
     * Gets the cached bundle with the specified key, or <code>null</code> if
     * it is not cached yet.
     */
    protected ResourceBundle getCachedBundle(String key) {
        // The cache is created lazily and is static, so bundles are shared by path across all
        // instances and are never evicted.
        if (m_bundleCache == null) {
            m_bundleCache = new Hashtable();
        }
        Object loadedBundle = m_bundleCache.get(key);
        return (ResourceBundle)loadedBundle;
    }

    /**
     * Adds a non-previously cached bundle to the cache.
     */
    protected void cacheBundle(String key, ResourceBundle bundle) {
        // This relies on getCachedBundle having created the map first.
        m_bundleCache.put(key, bundle);
    }

    /**
     * Loads the ResourceBundle (Java-based resource file) for the given path,
     * using the cache when possible.
     * 
     * @return The loaded resources or <code>null</code> if the resource
     *         file was not found.
     */
    protected ResourceBundle _getBundle(String strBundlePath) {

        ResourceBundle returnValue = getCachedBundle(strBundlePath);
        if (returnValue != null) {
            return returnValue;
        } else {
            // find the resource bundle
            Locale locale = Locale.getDefault();

            try {
                // A class loader given to the constructor takes priority; otherwise the class's
                // loader or the system loader is chosen once and then kept.
                m_classLoader = getClassLoader(resourceClass);
                returnValue = ResourceBundle.getBundle(strBundlePath, locale, m_classLoader);

            } catch (MissingResourceException ex) {
                // This flag stays set for the life of the instance, so later calls keep reporting
                // the missing file.
                m_bResourceFileMissing = true;
                Workspace.getDefaultLogger().error(strBundlePath + " not found!");
                return null;
            }

            // cache the rsrc bundle
            cacheBundle(strBundlePath, returnValue);
            return returnValue;
        }

    }

    /**
     * Gets the ClassLoader in use. If none is set yet, the ClassLoader of the
     * given class is taken, or the system ClassLoader when no class is given.
     */
    private ClassLoader getClassLoader(Class cls) {
        if (m_classLoader == null) {
            if (cls == null) {
                m_classLoader = ClassLoader.getSystemClassLoader();
            } else {
                m_classLoader = cls.getClassLoader();
            }
        }
        return m_classLoader;

    }

    /**
     * Gets (and returns) the resource specified.
     * 
     * @param key The resource key or attribute name in the resource file
     * @return The resource that matched the key. If the resource file or the
     *         key is missing, a message text telling so is returned.
     */
    public String getString(String key) {
        // get the resources we want
        if (m_bundle == null) {
            // The bundle is loaded on first use and then kept in the instance, independent of the
            // static cache.
            m_bundle = _getBundle(m_strResourceFileName);
        }

        if (m_bundle == null) {
            Workspace.getDefaultLogger().error("Missing resouces file", new Throwable());
            // Callers always receive a string, never null, so a missing text shows up visibly in
            // the UI instead of failing.
            return "Missing resources file";
        }

        if (m_bResourceFileMissing) {
            Workspace.getDefaultLogger().error("Missing resouces file", new Throwable());
            return "Missing resources file";

        }

        try {
            return m_bundle.getString(key);
        } catch (MissingResourceException ex) {
            Workspace.getDefaultLogger().warn("Missing resource (" + key + ") is called from the following:",
                    new Throwable());
            return "Missing resource " + key;
        }
    }

    public String getRawString(String key) {
        // get the resources we want
        if (m_bundle == null) {
            m_bundle = _getBundle(m_strResourceFileName);
        }

        // Unlike getString, this returns null for a missing file or key and trims whitespace. The
        // icon lookups depend on null to mean "not found".
        if (m_bundle == null || m_bResourceFileMissing) {
            return null;
        }

        try {
            return m_bundle.getString(key).trim();
        } catch (MissingResourceException ex) {
            return null;
        }
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int notFoundReturnValue) {
        if (m_bundle == null) {
            m_bundle = _getBundle(m_strResourceFileName);
        }

        // If the bundle could not be loaded, m_bundle is null and this throws NullPointerException
        // rather than returning the default. A value that is not a number throws
        // NumberFormatException, which is also not caught.
        try {
            String strValue = m_bundle.getString(key);
            return Integer.valueOf(strValue).intValue();
        } catch (MissingResourceException ex) {
            return notFoundReturnValue;
        }
    }

    /**
     * Get a blank icon.
     * @return The blank icon.
     */
    public static Icon getBlankIcon() {
        // This uses the shared static icon resource. It is only created by getTypeIcon(String,
        // boolean) or getCMTypeIcon, so calling this earlier throws NullPointerException.
        return m_bundleMetadataTypeIcons.getIcon("Common.EmptyIcon.image");
    }

    /**
     * Gets the Icon (ImageIcon) for use across all of WorkSpace. The path to
     * the image is determined from the property file resources.
     * @param sResourceName the resource to get the image for.
     */
    public Icon getIcon(String sResourceName) {
        if (sResourceName == null) return null;
        return getImageImpl(getRawString(sResourceName));
    }

    public URL getIconURL(String sResourceName) {
        if (sResourceName == null) return null;

        if (m_bundle == null) {
            m_bundle = _getBundle(m_strResourceFileName);
        }
        // Both keys must exist; if either is missing, MissingResourceException escapes to the
        // caller.
        String sImageLocation = m_bundle.getString("ImageLocation.notrans") + m_bundle.getString(sResourceName); //$NON-NLS-1$
        m_classLoader = getClassLoader(resourceClass);
        return m_classLoader.getResource(sImageLocation);
    }

    /**
     * Delivers a plain ImageIcon object.
     * @param sResourceName The resource describing the image to retrieve.
     * @return The resources retrieved in the form of ImageIcon.
     */
    public ImageIcon getImageIcon(String sResourceName) {
        if (sResourceName == null) return null;
        return getImageImpl(getRawString(sResourceName));
    }

    /**
     * Delivers a plain ImageIcon object.
     * @param sResourceName The resource describing the image to retrieve.
     * @param size The image size, used to pick the GIF_&lt;size&gt; folder.
     * @return The resources retrieved in the form of ImageIcon.
     */
    public ImageIcon getImageIcon(String sResourceName, int size) {
        if (sResourceName == null) return null;
        return getImageImpl(getRawString(sResourceName), size);
    }

    /**
     * Get the ImageIcon for the type of metadata passed in. For example, if
     * a Table is passed in, the image of "Common.MetadataTypes.Table.image" is
     * returned. The plugins are asked first whether they provide an image for
     * the object. If nothing is found, the default icon is returned.
     */
    public static ImageIcon getTypeIcon(CMetadata oMetadata) {
        return getTypeIcon(oMetadata, true);
    }

    /**
     * Retrieves the icon for the metadata. If there is nothing retrieved and it is
     * set to return a default, the default icon is being returned. Otherwise, there is returned <code>null</code>.
     * @param oMetadata The metadata object itself.
     * @param bReturnDefault Set to <code>true</code> to return the default icon, otherwise <code>null</code> will be returned. 
     * @return The icon retrieved. Note <code>null</code> is a truly legal value here. 
     */
    public static ImageIcon getTypeIcon(CMetadata oMetadata, boolean bReturnDefault) {
        PluginLoader pluginLoader = Workspace.getWorkspace().getPluginLoader();
        if (pluginLoader != null) {
            // Plugins are asked in load order and the first icon that is not null wins.
            ArrayList alPlugins = pluginLoader.getPlugins("com.ralnoro.workspace.plugins.MetadataVisualsPluginInterface");
            int nPlugins = alPlugins.size();
            for (int iPlugin = 0; iPlugin < nPlugins; iPlugin++) {
                MetadataVisualsPluginInterface plugin = (MetadataVisualsPluginInterface)alPlugins.get(iPlugin);
                try {
                    ImageIcon icon = plugin.getIcon(oMetadata);
                    if (icon == null) continue;
                    return icon;
                }
                // a failing plugin ends the plugin search
                catch (NullPointerException ex) {
                    break;
                }
            }
        }
        try {
            // A RemoteException while reading the type returns null even when bReturnDefault is
            // true.
            return getTypeIcon(oMetadata.getCMetadataType(), bReturnDefault);
        } catch (RemoteException ex) {
        }
        return null;
    }

    /**
     * The implementation retrieves the type icon -- an icon representing the
     * metadata type.
     * @param sTypeName The metadata type name.
     * @param bReturnDefault Returns a default icon if the type was not found:
     *            <code>true</code> or returns <code>null</code>.
     * @return The type icon or default icon retrieved.
     */
    public static ImageIcon getTypeIcon(String sTypeName, boolean bReturnDefault) {
        if (m_bundleMetadataTypeIcons == null) m_bundleMetadataTypeIcons = new WAdminResource(WAdminResource.class);

        // For example, type "Table" looks up "Common.MetadataTypes.Table.image".
        String sImageName = (m_bundleMetadataTypeIcons.getRawString("Common.MetadataTypes." + sTypeName + ".image"));
        if (sImageName == null) {
            if (!bReturnDefault) return null;
            // Make sure there is a default.
            sImageName = (m_bundleMetadataTypeIcons.getRawString("Common.MetadataTypes.Default.image"));
        }
        return m_bundleMetadataTypeIcons.getImageImpl(sImageName);
    }

    /**
     * Returns the icon correspondingly to the type from the table tree.
     * 
     * @param sTreeTypeName The name of the tree type.
     * @param bReturnDefault Returns the default icon if the given type was not
     *            found.
     * @return The icon of <code>null</code> if there exists no icones as the
     *         default is not wanting.
     */
    public ImageIcon getTreeTypeIcon(String sTreeTypeName, boolean bReturnDefault) {
        return getTreeTypeIcon(sTreeTypeName, false, bReturnDefault);
    }

    /**
     * Returns the icon correspondingly to the type from the table tree.
     * 
     * @param sTreeTypeName The name of the tree type.
     * @param bExpanded The state is expanded.
     * @param bReturnDefault Returns the default icon if the given type was not
     *            found.
     * @return The icon of <code>null</code> if there exists no icones as the
     *         default is not wanting.
     */
    public ImageIcon getTreeTypeIcon(String sTreeTypeName, boolean bExpanded, boolean bReturnDefault) {
        if (sTreeTypeName == null || sTreeTypeName.length() == 0) {
            // A null or empty type name is treated as "Custom".
            sTreeTypeName = "Custom";
        }
        String sState = bExpanded ? "Open" : "";
        // The expanded state inserts "Open" before the type name, for example
        // "Common.TreeType.OpenFolder.image" for "Folder".
        String sImageName = (getRawString("Common.TreeType." + sState + sTreeTypeName + ".image"));
        if (sImageName == null) {
            if (!bReturnDefault) return null;
            // Make sure there is a default.
            sImageName = (getRawString("Common.TreeType.Default.image"));
        }
        return getImageImpl(sImageName);
    }

    /**
     * Get an icon with a combined checkmark if the object is checked out or
     * locked. This method is static so it may be called by clients outside of
     * this class that may want this icon functionality.
     * 
     * @param oMetadata The metadata object used to determine if the icon is
     *            checked out.
     * @param icon The icon to compound with the checked out check mark icon.
     * @param bAddSpace Adds an empty icon in front when not checked out.
     * @return The checked out icon, either through modification of the item
     *         passed in (i.e. an icon with the check mark if the object is
     *         checked out, or just the passed in icon if not).
     */
    public static Icon getCMTypeIcon(CMetadata oMetadata, Icon icon, boolean bAddSpace) {
        Icon[] aIcons = new Icon[2];

        if (m_bundleMetadataTypeIcons == null) m_bundleMetadataTypeIcons = new WAdminResource(WAdminResource.class);

        if (oMetadata != null) {
            try {
                // The object is loaded in full only when either state reads 0; otherwise the flags
                // already present are trusted.
                if (((Root)oMetadata).getChangeStateState() == 0
                        || ((Root)oMetadata).getLockedByState() == 0) {
                    if (!oMetadata.getCMetadataType().equals("Environment") // do
                                                                            // not
                                                                            // check
                                                                            // Environments
                            && oMetadata != null) {
                        // Load the object's metadata so that its checked out
                        // state can be determined.
                        try {
                            // A failure to load is logged and ignored, so the checked-out test
                            // below uses whatever state is present.
                            Workspace.getMdFactory().getOMIUtil().getMetadataAllDepths(oMetadata, null, null, null, 8);
                        } catch (Exception e) {
                            Workspace.getDefaultLogger().error("", e);
                        }

                    }
                }

                if (oMetadata.isCheckedOut() || oMetadata.isLocked()) {
                    aIcons[0] = m_bundleMetadataTypeIcons.getImageIcon("Common.CheckedOutCheck.image");
                    aIcons[1] = icon;
                    com.ralnoro.workspace.WsCompoundIcon iconCompound = new com.ralnoro.workspace.WsCompoundIcon(aIcons);
                    // The negative gap makes the two icons overlap by 8 pixels; reverse order
                    // draws the first icon, the overlay, on top.
                    iconCompound.setIconGap(-8);
                    iconCompound.setReverseOrder(true);
                    return iconCompound;
                }
            } catch (RemoteException ex) {
                Workspace.handleRemoteException(ex);
            }
        }
        if (bAddSpace) {
            // The empty icon stands in for the check mark so that checked-out and normal entries
            // line up in lists.
            aIcons[0] = m_bundleMetadataTypeIcons.getImageIcon("Common.EmptyIcon.image");
            aIcons[1] = icon;
            com.ralnoro.workspace.WsCompoundIcon iconCompound = new com.ralnoro.workspace.WsCompoundIcon(aIcons);
            iconCompound.setIconGap(-8);
            iconCompound.setReverseOrder(true);
            return iconCompound;
        }
        return icon;
    }

    /**
     * Get the type icon of the object and then add a check mark to the icon if
     * the object is checked out. This method is static so it may be called by
     * clients outside of this class that may want this icon functionality.
     */
    public static Icon getCMTypeIcon(CMetadata oMetadata, boolean bAddSpace) {
        Icon icon = getTypeIcon(oMetadata);
        icon = getCMTypeIcon(oMetadata, icon, bAddSpace);
        return icon;
    }

    /**
     * Loads the image from the image location of the resources, using the
     * image cache. When the image cannot be loaded, the default image is used
     * instead.
     * 
     * @param sFileName The file name of the image relative to the image
     *            location.
     * @return The ImageIcon class is used to hold the icon's bits.
     */
    protected ImageIcon getImageImpl(String sFileName) {
        ImageIcon image = null;
        // When ImageLocation.notrans is missing, getRawString returns null and the path starts
        // with "null".
        String sImagePath = getRawString("ImageLocation.notrans") + sFileName;

        // Use the cache if possible.
        if (m_ImageCache == null) {
            m_ImageCache = new Hashtable();
        } else {
            // The first call only creates the cache and skips the lookup; later calls return the
            // cached instance for the same path.
            image = (ImageIcon)m_ImageCache.get(sImagePath);
            if (image != null) {
                return image;
            }
        }

        m_classLoader = getClassLoader(resourceClass);
        try {
            URL url = m_classLoader.getResource(sImagePath);
            // A missing resource gives a null URL. The ImageIcon constructor then throws, which
            // leads to the default image.
            image = new javax.swing.ImageIcon(url);
        } catch (Exception e) {
            Workspace.getDefaultLogger().warn("Exception loading image: " + sImagePath, new Throwable());
            String sDefaultPath = "com/ralnoro/workspace/res/DefaultImage.gif";
            try {
                URL urlDefault = m_classLoader.getResource(sDefaultPath);
                image = new javax.swing.ImageIcon(urlDefault);
            } catch (Exception e2) {
                Workspace.getDefaultLogger().warn("Exception loading image: " + sDefaultPath, e2);
            }
        }

        // Caching the fallback under the original path means a missing image is not looked up
        // again.
        if (image != null) {
            m_ImageCache.put(sImagePath, image);
        }

        return image;
    }

    /**
     * This one is similar to <code>getImageImpl("path_to_image")</code>
     * However the image is looked up in the GIF_&lt;size&gt; folder.
     * @param sFileName The filename (with a relative path) to the image wanted.
     * @param size The size fo the image to be retrieved.
     * @return The image retrieved or <code>null</code> if not found.
     * 
     * @see #getImageImpl(String)
     */
    protected ImageIcon getImageImpl(String sFileName, int size) {
        ImageIcon image = null;

        String sImagePath = getRawString("ImageLocation.notrans") + "GIF_" + size + "/" + sFileName;

        // Use the cache if possible.
        if (m_ImageCache == null) {
            m_ImageCache = new Hashtable();
        } else {
            image = (ImageIcon)m_ImageCache.get(sImagePath);
            if (image != null) {
                return image;
            }
        }

        try {
            m_classLoader = getClassLoader(resourceClass);
            URL url = m_classLoader.getResource(sImagePath);
            image = new javax.swing.ImageIcon(url);
        } catch (Exception e) {
            // have a go and retrive the regular-regular image then
            image = getImageImpl(sFileName);
        }

        if (image != null) m_ImageCache.put(sImagePath, image);

        return image;
    }

    /**
     * Gets (and returns) the resource specified and then uses the
     * MessageFormat.format() Message Formatting Utility of Java to produce
     * appropriately formatted resource strings. The parameters are converted
     * to strings before formatting.
     * 
     * @see MessageFormat
     */
    public String messageString(String key) {
        return getString(key);
    }

    /** Same as messageString format */
    public String messageString(String key, Object parm1) {
        String pattern = getString(key);
        // The arguments are converted to strings before formatting, so numbers are not localized
        // by MessageFormat. A null argument throws NullPointerException.
        Object[] args = { parm1.toString() };
        return MessageFormat.format(pattern, args);
    }

    /** Same as messageString format */
    public String messageString(String key, Object parm1, Object parm2) {
        String pattern = getString(key);
        Object[] args = { parm1.toString(), parm2.toString() };
        return MessageFormat.format(pattern, args);
    }

    /** Same as messageString format */
    public String messageString(String key, Object parm1, Object parm2, Object parm3) {
        String pattern = getString(key);
        Object[] args = { parm1.toString(), parm2.toString(), parm3.toString() };
        return MessageFormat.format(pattern, args);
    }

    /** Same as messageString format */
    public String messageString(String key, Object parm1, Object parm2, Object parm3, Object parm4) {
        String pattern = getString(key);
        Object[] args = { parm1.toString(), parm2.toString(), parm3.toString(), parm4.toString() };
        return MessageFormat.format(pattern, args);
    }

    /** Same as messageString format */
    public String messageString(String key, Object parm1, Object parm2, Object parm3, Object parm4, Object parm5) {
        String pattern = getString(key);
        Object[] args = { parm1.toString(), parm2.toString(), parm3.toString(), parm4.toString(), parm5.toString() };
        return MessageFormat.format(pattern, args);
    }

    /** Same as messageString format */
    public String messageString(String key, Object parm1, Object parm2, Object parm3, Object parm4, Object parm5,
                                Object parm6) {
        String pattern = getString(key);
        Object[] args = { parm1.toString(), parm2.toString(), parm3.toString(), parm4.toString(), parm5.toString(),
                parm6.toString() };
        return MessageFormat.format(pattern, args);
    }

    /**
     * Formats the string with the given parameter.
     * @param sKey The key for the given string in resources.
     * @param p1 First parameter to be formated in.
     * @return The resulting string in appropriate format with the arguments.
     */
    public String formatString(String sKey, Object p1) {
        return formatString(sKey, new Object[] { p1 });
    }

    /**
     * Formats the string with the given parameters.
     * @param sKey The key for the given string in resources.
     * @param p1 First parameter to be formated in.
     * @param p2 Second parameter to be formated in.
     * @return The resulting string in appropriate format with the arguments.
     */
    public String formatString(String sKey, Object p1, Object p2) {
        return formatString(sKey, new Object[] { p1, p2 });
    }

    /**
     * Formats the string with the given parameters.
     * @param sKey The key for the given string in resources.
     * @param p1 First parameter to be formated in.
     * @param p2 Second parameter to be formated in.
     * @param p3 Third parameter to be formated in.
     * @return The resulting string in appropriate format with the arguments.
     */
    public String formatString(String sKey, Object p1, Object p2, Object p3) {
        return formatString(sKey, new Object[] { p1, p2, p3 });
    }

    /**
     * Formats the string with the given parameters.
     * @param sKey The key for the given string in resources.
     * @param p1 First parameter to be formated in.
     * @param p2 Second parameter to be formated in.
     * @param p3 Third parameter to be formated in.
     * @param p4 Fourth parameter to be formated in.
     * @return The resulting string in appropriate format with the arguments.
     */
    public String formatString(String sKey, Object p1, Object p2, Object p3, Object p4) {
        return formatString(sKey, new Object[] { p1, p2, p3, p4 });
    }

    /**
     * Formats the string with the given parameters.
     * @param sKey The key for the given string in resources.
     * @param p1 First parameter to be formated in.
     * @param p2 Second parameter to be formated in.
     * @param p3 Third parameter to be formated in.
     * @param p4 Fourth parameter to be formated in.
     * @param p5 Fifth parameter to be formated in.
     * @return The resulting string in appropriate format with the arguments.
     */
    public String formatString(String sKey, Object p1, Object p2, Object p3, Object p4, Object p5) {
        return formatString(sKey, new Object[] { p1, p2, p3, p4, p5 });
    }

    /**
     * Formats the string with the given parameters.
     * @param sKey The key for the given string in resources.
     * @param aParms An array of all parameters . Values can be null.
     * @return The resulting string from applying all parameters into the {n} -
     *         marked positions.
     * @see MessageFormat
     */
    public String formatString(String sKey, Object[] aParms) {
        // Unlike messageString, arguments are passed as objects, so nulls are allowed and numbers
        // and dates use MessageFormat's locale formatting.
        return MessageFormat.format(getString(sKey), aParms);
    }

    /**
     * Return keys contained in this ResourceBundle and its parent bundles.
     * 
     * @return an Enumeration of the keys
     */
    public Enumeration getKeys() {
        // get the resources we want
        if (m_bundle == null) {
            m_bundle = _getBundle(m_strResourceFileName);
        }

        // This throws NullPointerException when the bundle could not be loaded.
        return m_bundle.getKeys();
    }

}
