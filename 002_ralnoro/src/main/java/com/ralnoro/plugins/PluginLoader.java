package com.ralnoro.plugins;

import com.ralnoro.app.NonAPI;
import com.ralnoro.app.PickList;
import com.ralnoro.app.Plugin;
import com.ralnoro.app.Repository;
import com.ralnoro.app.VersionSpec;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.PluginClassLoader;
import com.ralnoro.workspace.ILogger;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Utility for loading the plugin JAR files in a specified directory.
 *
 */
public class PluginLoader {

    /** plugin name to classloader mapping */
    private HashMap m_pluginLoaders = new HashMap();
    /** List of all plugin classes */
    protected ArrayList m_plugins = new ArrayList();

    /** A collection of directories. */
    protected ArrayList m_pluginDirs = new ArrayList();
    /** Map of plugin type names to the plugin class names of that type */
    protected HashMap m_foundation = new HashMap();

    /** A cache for plugin instances */
    protected HashMap m_pluginCache = new HashMap();

    // Debugging

    private ILogger m_logger = null;

    /**
     * Log a debug message
     * @param msg debug message
     */
    private void debug(String msg) {
        if ( m_logger == null ) {
            String loggerContext = Workspace.getMainLoggingContext() + ".plugins";
            boolean debug = Workspace.isDebug();

            if ( debug ) {
                List loggingContexts = new ArrayList();
                loggingContexts.add( loggerContext );
                // debug priority
                Workspace.setLoggingPriorities( loggingContexts, 10000 );
            }

            ILogger logger = Workspace.getLogger( loggerContext );

            if ( logger != null ) {
                m_logger = logger;
            }
        }

        if ( m_logger != null && m_logger.isDebugEnabled() ) {
            m_logger.debug( "PluginLoader: " + msg );
        }

    }

    /**
     * Classloader
     */
    private static URLClassLoader m_classLoader = null;
    /**
     * used to pass parameters to the plugin during instantiation.  Can be set with the call to setParamTypes()
     */
    private Class[] m_paramTypes = null;
    /**
     * The data used to pass to the plugin during instantiation.  m_paramTypes and m_paramData must be valid.
     */
    private Object[] m_paramData = null;

    /**
     * Convenience constructor using a single plugin dir
     * @param pluginDirectory		plugin dir
     */
    public PluginLoader(String pluginDirectory) throws InvalidPluginDirectoryException {
        super();
        File PluginFile = new File(pluginDirectory);

        if (!PluginFile.isDirectory())
            throw new InvalidPluginDirectoryException();

        m_pluginDirs.add(PluginFile);
    }

    /**
     *
     * @param ArrayPluginDirs		A ArrayList of the plugin directories to search for plugins.
     * @throws InvalidPluginDirectoryException Thrown if a directory in the list is not a valid directory
     */
    public PluginLoader(ArrayList ArrayPluginDirs) throws InvalidPluginDirectoryException {
        super();

        Iterator it = ArrayPluginDirs.iterator();

        while (it.hasNext()) {
            String m_PluginDir = (String) it.next();

            File m_PluginFile = new File(m_PluginDir);

            if (!m_PluginFile.isDirectory())
                throw new InvalidPluginDirectoryException();

            m_pluginDirs.add(m_PluginFile);
        }
    }

    /**
     * Convenience constructor using a single plugin dir and parameters
     *
     * @param pluginDirectory		plugin dir
     * @param paramTypes The types of the parameters the plugin accepts
     * @param paramData The data to pass to the plugin when it is instantiated
     */
    public PluginLoader(String pluginDirectory, Class[] paramTypes, Object[] paramData)
            throws InvalidPluginDirectoryException {
        this(pluginDirectory);

        m_paramTypes = paramTypes;
        m_paramData = paramData;
    }

    /**
     * Constructor
     *
     * @param ArrayPluginDirs		plugin dirs
     * @param paramTypes The types of the parameters the plugin accepts
     * @param paramData The data to pass to the plugin when it is instantiated
     * @throws InvalidPluginDirectoryException Thrown if a directory in the list is not a valid directory
     */
    public PluginLoader(ArrayList ArrayPluginDirs, Class[] paramTypes, Object[] paramData)
            throws InvalidPluginDirectoryException {
        this(ArrayPluginDirs);

        m_paramTypes = paramTypes;
        m_paramData = paramData;
    }

    /**
     * Default constructor.  No plugin directories are set.
     */
    public PluginLoader() {
        super();
    }

    /** This list stores the plugins that have loading problems */

    protected List loadProblemPlugins = new ArrayList();
    protected StringBuffer loadProblemDetails = new StringBuffer();

    protected static WAdminResource bundle = new WAdminResource(PluginLoader.class);


    /**
     * Accessor for the list of Plugins with version problems.
     * @return a List of the Plugins with version errors.
     */
    public List getLoadingProblemPlugins() {
        return loadProblemPlugins;
    }

    /**
     * Accessor for the details of loading errors.
     * @return A String containing the plugin version errors.
     */
    public String getLoadingProblemDetails() {
        return loadProblemDetails.toString();
    }

    /**
     * Initialize the plugins:  Load the plugin files and find the plugins.
     * You can call getPlugins to get the list of found plugins.
     */
    public void initializePlugins() {
        // A fresh class loader replaces the static one on every call, so getClassLoader() returns
        // the loader from the most recent initialization across all PluginLoader instances.
        m_classLoader = new URLClassLoader(new URL[0], getClass().getClassLoader());

        Iterator it = m_pluginDirs.iterator();

        while (it.hasNext()) {
            File dir = (File) it.next();
            // Only subdirectories are scanned; jars placed directly in a plugin directory are
            // never loaded. listFiles returns null if the directory vanished or cannot be read,
            // which would fail the loop below.
            File[] dirs = dir.listFiles(new FileFilter() {

                @Override
                public boolean accept(File file) {
                    return file.isDirectory();
                }
            });

            // Each subdirectory is treated as one plugin with its own class loader.
            for ( int i = 0; i < dirs.length; i++ ) {
                initializePluginDir(dirs[ i ], m_classLoader);
            }
        }
    }

    /**
     * Convenience method to combine two URL arrays
     * @param urls1		first array
     * @param urls2		second array
     * @return combined array
     */
    private URL[] combineURLs(URL[] urls1, URL[] urls2) {
        // Order is kept: urls1 first, then urls2. Combining 2 and 3 URLs gives 5, with urls2
        // starting at index 2.
        URL[] result = new URL[ urls1.length + urls2.length ];

        System.arraycopy(urls1, 0, result, 0, urls1.length);
        System.arraycopy(urls2, 0, result, urls1.length, urls2.length);

        return result;
    }

    /**
     * Initialize the plugin contained in the specified directory
     * @param dir		plugin directory
     * @param parent	parent classloader
     */
    private void initializePluginDir(File dir, URLClassLoader parent) {

        /* Get all the jar urls in this directory */

        URL[] urls = getJars(dir);

        /* Checks to see if any plugins need a higher version of another plugin and combine the directory jars with all the needed plugin jars.
         */

        Plugin[] vjrPlugins = getVJRPlugins(dir);

        // The plugins already loaded by the host decide whether a picklist entry's jars are added
        // to this directory's loader or reused from the host.
        Map pluginVersions = NonAPI.smcGetLoadedPluginVersions(getClass().getClassLoader());

        boolean loadProblem = false;

        StringBuffer details = new StringBuffer();

        for ( int i = 0; i < vjrPlugins.length; i++ ) {
            // Only a plugin the host has not loaded has its jars appended; any loaded version
            // suppresses them, even an older one that is reported as a problem.
            boolean combine = true;

            Object object = pluginVersions.get(vjrPlugins[ i ].getName());

            if ((null != object) && (object instanceof VersionSpec)) {
                VersionSpec loadedVersion = (VersionSpec) object;
                combine = false;

                if (loadedVersion.includes(vjrPlugins[ i ].getVersion())) {
                   //no version action necessary.
                } else if (loadedVersion.compareTo(vjrPlugins[ i ].getVersion()) < 0) {
                    loadProblem = true;

                    details.append(bundle.formatString("PluginLoader.VersionIssue.DetailsMember.txt",
                            new Object[]{dir.getName(),
                            vjrPlugins[ i ].getName(),
                            vjrPlugins[ i ].getVersion().toString(),
                            loadedVersion.toString()}));

                    debug(bundle.formatString("PluginLoader.VersionIssue.DetailsMember.txt",
                            new Object[]{dir.getName(),
                            vjrPlugins[ i ].getName(),
                            vjrPlugins[ i ].getVersion().toString(),
                            loadedVersion.toString()}));

                } else { // loadedVersion has a higher version and thus is compatible.
                    debug(bundle.formatString("PluginLoader.VersionIssue.DetailsMember.txt",
                            new Object[]{dir.getName(),
                            vjrPlugins[ i ].getName(),
                            vjrPlugins[ i ].getVersion().toString(),
                            loadedVersion.toString()}));
                }
            }

            if (combine) {
                urls = combineURLs(urls, vjrPlugins[ i ].getBundleClasspath());
            }
        }

        // A directory is listed once, however many of its required plugins are too old, and all
        // their details are appended together.
        if (loadProblem) {

            loadProblemPlugins.add(dir.getName());
            loadProblemDetails.append(details);
        }

        /* The default plugin classloader is lazily instantiated only if needed. */

        URLClassLoader defaultPluginLoader = null;

        // Load each jar file into the plugin classloader
        for ( int i = 0; i < urls.length; i++ ) {
            try {
                // URL file parts are percent-encoded, so spaces and other escaped characters must
                // be decoded before the path can be opened as a File or JarFile.
                String filename = URLDecoder.decode(urls[ i ].getFile().replace("+", "%2B"), "UTF-8");
                debug("loading " + filename);

                File dirF = new File(filename);
                // The "classes" directory URL from getJars is skipped here; it only contributes to
                // the class path and never declares plugins.
                if (dirF.isDirectory())
                    continue;

                // The JarFile is never closed, so each scanned jar keeps an open file handle.
                JarFile jf = new JarFile(filename);
                Manifest mf = jf.getManifest();
                if (null == mf) {
                    debug("there is no manifest defined in " + filename);
                    continue;
                }

                Attributes attr = mf.getMainAttributes();

                // Plugin-Init holds semicolon-separated class names; jars without it only supply
                // classes to the loader.
                String manifestEntry = attr.getValue("Plugin-Init");
                if (null == manifestEntry) {
                    debug("there is no Plugin-Init in the " + filename + "'s manifest file");
                    continue;
                }

                ClassLoader pluginLoader = null;

                /*
                 * If this plugin depends on a Types Plugin define an associated child classloader.
                 */

                String typesPlugin = attr.getValue("Depends-On-Types-Plugin");
                // A types-plugin child loader is built from this directory's own jars only,
                // without the picklist jars merged into urls. If it cannot be made, the shared
                // default loader is used.
                if ((null != typesPlugin) && (typesPlugin.length() > 0)) {
                    pluginLoader = makeNestedPluginClassLoader(typesPlugin, getJars(dir), Arrays.asList(vjrPlugins));
                }

                if (null == pluginLoader) {
                    /*
                     * Re-use if we already created the default plugin loader.
                     */
                    if (null == defaultPluginLoader) {
                        // All jars in the directory share one default loader, so classes from
                        // sibling jars are visible to each other and are defined once.
                        defaultPluginLoader = new URLClassLoader(urls, m_classLoader);
                    }

                    pluginLoader = defaultPluginLoader;
                }

                ArrayList pluginNameArray = getPluginClassnames(manifestEntry);

                Iterator pluginNames = pluginNameArray.iterator();

                while (pluginNames.hasNext()) {
                    String pluginName = (String) pluginNames.next();
                    // The name is recorded only after its class has loaded, so every name in
                    // m_plugins has a loader entry.

                    Class pluginClass = null;
                    try {
                        // ClassNotFoundException here abandons the rest of this jar's names, not
                        // just this one, because it is caught outside the loop.
                        pluginClass = pluginLoader.loadClass(pluginName);
                        m_pluginLoaders.put(pluginName, pluginLoader);
                        m_plugins.add(pluginName);
                    } catch (NoClassDefFoundError e) {
                        // skip if the types are not there
                        continue;
                    }

                    // get all interfaces & base-class
                    HashSet foundation = new HashSet(); // use a hashset to avoid duplicates (same base-class & interface)
                    // The class, every superclass and every interface name (including
                    // java.lang.Object) are keys, so lookups by any supertype find this plugin.
                    getFoundation(foundation, pluginClass);
                    // add type of plugin to list of supported interfaces
                    Iterator foundationIterator = foundation.iterator();
                    while (foundationIterator.hasNext()) {
                        String interfaceName = (String) foundationIterator.next();
                        debug("adding " + pluginName + " to " + interfaceName + " hashmap");

                        ArrayList pluginList = (ArrayList) m_foundation.get(interfaceName);

                        if (null == pluginList) {
                            pluginList = new ArrayList();
                            m_foundation.put(interfaceName, pluginList);
                        }

                        // The same plugin can be listed twice under a type if it is declared in
                        // two jars or twice in one manifest.
                        pluginList.add(pluginName);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                // the plugin class could not be found; move on to the next jar
                Workspace.getDefaultLogger().debug("DEBUG NOTE ONLY:  Class not found moving on");
            }
        }
    }

    /**
     * Collects the repository plugins named by "picklist" and, if present,
     * "help/primary.picklist". Any failure prints the error and yields an empty or primary-only
     * array rather than throwing. The input streams are not closed.
     */
    private Plugin[] getVJRPlugins(File dir) {
        Plugin[] plugins = new Plugin[ 0 ];

        // this collects any possible VJRs in the plugin directory.
        if (new File(dir.getPath() + File.separatorChar + "picklist").exists()) {
            try {

                // Reads the picklist file if it exists and tries to convert it to a new pick list.

                File pickListFile = new File(dir.getPath() + File.separatorChar + "picklist");

                FileInputStream input = new FileInputStream(pickListFile);

                PickList pickList = new PickList(input);

                plugins = Repository.getDefaultRepository().find(pickList);

                // Does the same thing for the help picklist file and concatenates the primary and help jr list together

                if (new File(dir.getPath() + File.separatorChar + "help" + File.separatorChar + "primary.picklist").exists()) {
                    File helpPickListFile = new File(dir.getPath() + File.separatorChar + "help" + File.separatorChar +
                            "primary.picklist");

                    FileInputStream helpPickListInput = new FileInputStream(helpPickListFile);

                    PickList helpPickList = new PickList(helpPickListInput);

                    Plugin[] helpPlugins = Repository.getDefaultRepository().find(helpPickList);

                    Plugin[] result = new Plugin[ plugins.length + helpPlugins.length ];

                    System.arraycopy(plugins, 0, result, 0, plugins.length);
                    System.arraycopy(helpPlugins, 0, result, plugins.length, helpPlugins.length);

                    plugins = result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return plugins;
    }

    /**
     * Returns null when the types plugin has no class loader or the lookup fails, so the caller
     * falls back to the default loader.
     */
    private ClassLoader makeNestedPluginClassLoader(String typesPlugin, URL[] urls, List plugins) {
        PluginClassLoader typesPluginClassLoader = null;

        try {
            debug("creating dependent classloader for types plugin " + typesPlugin);

            typesPluginClassLoader = com.ralnoro.services.information.PluginLoader.getInstance(
                    "sas.services.information.types").getPluginClassLoader(typesPlugin);

            if (null == typesPluginClassLoader) {
                return null;
            }

            return typesPluginClassLoader.getChildLoader(urls, plugins);
        } catch (SecurityException se) {
            se.printStackTrace();
        } catch (ServiceException se) {
            se.printStackTrace();
        }

        return null;
    }

    /* Displays the plugin version warning message */

    public void displayPluginMessage(String helpSet, String helpContext) {
        List problemPlugins = getLoadingProblemPlugins();

        // Setting the system property hidePluginVersionMessage to any value suppresses the dialog.
        if ((problemPlugins.size() > 0) && (System.getProperty("hidePluginVersionMessage") == null)) {
            String brokenList = bundle.getString("PluginLoader.VersionIssue.Message.txt");

            for ( int i = 0; i < problemPlugins.size(); i++ ) {
                brokenList = brokenList +
                        bundle.formatString("PluginLoader.VersionIssue.ListMember.txt", problemPlugins.get(i));
            }

            String details = getLoadingProblemDetails();

            JTextArea textArea = new JTextArea(details);
            textArea.setRows(15);
            textArea.setColumns(40);
            textArea.setEditable(false);

            MessageUtil.displayDetailsMessage(brokenList,
                    bundle.getString("PluginLoader.VersionIssue.Title.txt"),
                    JOptionPane.WARNING_MESSAGE,
                    JOptionPane.DEFAULT_OPTION,
                    new JScrollPane(textArea),
                    helpSet,
                    helpContext);
        }
    }

    /** Convenience method for grabbing all the jars in the specified dir.
     * @param dir		directory to get jars.
     * @return urls of the jar
     */
    private URL[] getJars(File dir) {
        ArrayList urls = new ArrayList();

        /* Add directories classes if exists. */

        File classesDir = new File(dir, "classes");

        // The classes directory comes first, so its classes take precedence over jar contents with
        // the same names.
        if (classesDir.exists() && classesDir.isDirectory()) {
            try {
                urls.add(classesDir.toURI().toURL());
            } catch (MalformedURLException me) {
                me.printStackTrace();
            }
        }

        // Matching is case-insensitive, so "A.JAR" is included. Nested help directories are added
        // recursively after this directory's jars.
        String[] names = dir.list(new FileExtension(".jar"));

        for ( int i = 0; i < names.length; i++ ) {
            try {
                File urlFile = new File(dir.getPath() + File.separatorChar + names[ i ]);

                urls.add((urlFile).toURI().toURL());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        File helpDir = new File(dir, "help"); // look for a help directory

        if (helpDir.exists() && helpDir.isDirectory()) {
            URL[] aryHelpURL = getJars(helpDir);

            for ( int urlIndex = 0; urlIndex < aryHelpURL.length; urlIndex++ ) {
                urls.add(aryHelpURL[ urlIndex ]);
            }
        }

        URL[] urlArray = new URL[ urls.size() ];
        return (URL[]) urls.toArray(urlArray);
    }

    /**
     * Get a ArrayList of the class names in a manifest entry.
     * The entry consists of semicolon separated class names.
     * @param manifestEntry An entry String from a manifest file.
     * @return A ArrayList of the class names found in the manifestEntry string.
     */
    private ArrayList getPluginClassnames(String manifestEntry) {
        ArrayList pluginNameArray = new ArrayList();

        int fromIndex = 0;

        // A name ending with ".class" loses that suffix and slashes become dots. For example,
        // "a/B.class; c.D" gives "a.B" and "c.D"; empty segments from ";;" or a trailing ';' are
        // dropped.
        while ( -1 != fromIndex ) {
            int location = manifestEntry.indexOf(';', fromIndex);
            String pluginName;

            if ( -1 == location ) {
                pluginName = manifestEntry.substring(fromIndex);
                fromIndex = location;
            } else {
                pluginName = manifestEntry.substring(fromIndex, location);
                fromIndex = location + 1;
            }

            // The suffix is removed before trimming, so "a/B.class " with trailing space keeps its
            // ".class".
            if ( pluginName.toLowerCase().endsWith(".class") ) {
                pluginName = pluginName.substring(0, pluginName.length() - 6);
            }

            pluginName = pluginName.replace('/', '.');
            pluginName = pluginName.trim();

            if ( 0 == pluginName.length() ) {
                continue;
            }

            pluginNameArray.add(pluginName);
        }

        return pluginNameArray;
    }

    /**
     * This class provides the details regarding the success or failure of an attempt to instantiate a plugin.
     *
     */
    public class PluginDetails {
        // Protected member data
        protected String m_pluginName = null;
        /**
         * Stays null when creation failed, which is what makes isValid() false.
         */
        protected PluginInterface m_obj = null;
        protected Throwable m_exception = null;

        /**
         * Constructor
         *
         * @param name the name of the plugin to instantiate
         */
        public PluginDetails(String name) {
            super();

            m_pluginName = name;
        }

        /**
         * Retrieve the name of the plugin to be created by the call to <code>getPluginsDetailed</code>.
         *
         * @return a <code>String</code> that is the name of the plugin
         */
        public String getPluginName() {
            return m_pluginName;
        }

        /**
         * Set the name of the plugin.
         *
         * @param name the name of the plugin to be created.
         */
        public void setPluginName(String name) {
            m_pluginName = name;
        }

        /**
         * Retrieves the object from the <code>PluginDetails</code> class or null if the object is not available.
         *
         * @return a <code>PluginInterface</code> object or null if the object was not created
         */
        public PluginInterface getObject() {
            return m_obj;
        }

        /**
         * Sets the <code>PluginInterface</code> associated with this plugin.
         *
         * @param obj the <code>PluginInterface</code> associated with this plugin
         */
        public void setObject(PluginInterface obj) {
            m_obj = obj;
        }

        /**
         * Determine if the <code>PluginDetails</code> object contains a valid plugin
         *
         * @return <code>true</code> if this object contains a valid plugin, <code>false</code> if the object is not valid.
         */
        public boolean isValid() {
            if (null == m_obj) {
                return false;
            }

            return true;
        }

        /**
         * Retrieve the exception if an error occurred during the attempt to
         * create the plugin corresponding to this <code>PluginDetails</code> object.
         * Null is returned if no exception was thrown during the call to <code>getPluginsDetailed</code>.
         *
         * @return the <code>Throwable</code> that occurred during the
         * <code>getPluginsDetailed</code> call for this class.  null is returned if no exception was thrown.
         */
        public Throwable getException() {
            return m_exception;
        }

        /**
         * Sets the <code>Throwable</code> encountered by the <code>getPluginsDetailed</code> call
         * that instantiated this class.
         *
         * @param e the <code>Throwable</code> thrown by the <code>getPluginsDetailed</code> call that instantiated this.
         */
        public void setException(Throwable e) {
            m_exception = e;
        }
    }

    /**
     * Create objects for all of a particular type of plugin (e.g., get the PluginInterface for
     * all plugins that implement PluginInterface).  The objects returned by this method are wrapped in PluginDetails
     * objects which express the status of a plugin.
     *
     * @param interfaceType the plugin type (e.g., PluginInterface) to retrieve
     * @return a  ArrayList containing <code>PluginDetails</code> objects for each plugin instance
     */
    public ArrayList getPluginsDetailed(String interfaceType) {
        return getPluginsDetailed(interfaceType, false);
    }

    /**
     * Convenience method.  This load plugins from a plugin
     * cache if the bUsePluginCache is true.  This can be used when you
     * when you know a particular plugin is a singleton.
     *
     * @param interfaceType Name of interface
     * @param bUsePluginCache if true, then use a cached version of the plugin
     * @return an array list of plugins
     */
    public ArrayList getPluginsDetailed(String interfaceType, boolean bUsePluginCache) {
        ArrayList pluginObjects = new ArrayList();

        ArrayList plugins = (ArrayList) m_foundation.get(interfaceType);
        if (null == plugins) {
            debug("there are no plugins of type " + interfaceType);

            return new ArrayList();
        }

        // Every name gets a details entry even on failure; Throwable is caught so errors such as a
        // missing loader or a failing initPlugin are reported per plugin instead of aborting the
        // list.
        for ( int i = 0; i < plugins.size(); i++ ) {
            PluginDetails details = new PluginDetails((String) plugins.get(i));
            pluginObjects.add(details);

            PluginInterface obj = null;
            try {
                obj = createPlugin((String) plugins.get(i), bUsePluginCache);
                details.setObject(obj);
            } catch (Throwable e) {
                details.setException(e);
                details.setObject(obj);
            }
        }

        return pluginObjects;
    }

    /**
     * Get a list of all the valid plugins from the plugins details
     *
     * @param details		list of plugin details
     * @return				list of the plugin objects of all valid plugin details
     */
    public ArrayList getValidPlugins(ArrayList details) {
        Iterator it = details.iterator();

        ArrayList validPlugins = new ArrayList();

        while (it.hasNext()) {
            PluginDetails detail = (PluginDetails) it.next();

            if (detail.isValid())
                validPlugins.add(detail.getObject());
        }

        return validPlugins;
    }

    /**
     * Get a list of all the invalid plugins from the plugins details
     *
     * @param details		list of plugin details
     * @return				list of the plugin details that are not valid
     */
    public ArrayList getInvalidPlugins(ArrayList details) {
        Iterator it = details.iterator();

        ArrayList invalidPlugins = new ArrayList();

        while (it.hasNext()) {
            PluginDetails detail = (PluginDetails) it.next();

            if (!detail.isValid())
                invalidPlugins.add(detail);
        }

        return invalidPlugins;
    }

    /**
     * Get all the plugins that implement or extend a particular class.
     * @param clsInterface the plugin type to retrieve
     * @return A list of the plugin objects that implement or extend <code>clsInterface</code>
     *
     */
    public List getPlugins(Class clsInterface) {
        return getPlugins(clsInterface.getName(), false);
    }

    /**
     * Get all the plugins that implement a particular interface.
     * The plugin cache is not used.
     *
     * @param interfaceType full name of the interface (e.g., "com.ralnoro.app.PluginInterface")
     * @return an ArrayList of objects with the specified <code>interfaceType</code>
     */
    public ArrayList getPlugins(String interfaceType) {
        return getPlugins(interfaceType, false);
    }

    /**
     * Get all the plugins that implement a particular interface.
     *
     * This load plugins from a plugin cache if bUseCachedPlugins is true
     * allowing for singletons implementions to exist.
     *
     * @param interfaceType the plugin type (e.g., PluginInterface) to retrieve
     * @param bUseCachedPlugins if true, get a cached version of the plugin if it exists
     * @return an ArrayList of objects with the specified <code>interfaceType</code>
     */
    public ArrayList getPlugins(String interfaceType, boolean bUseCachedPlugins) {
        ArrayList pluginObjects = new ArrayList();

        ArrayList plugins = (ArrayList) m_foundation.get(interfaceType);
        if (null == plugins) {
            debug("there are no plugins of type " + interfaceType);
            return new ArrayList();
        }

        // Unlike getPluginsDetailed, failures are printed and skipped, and runtime errors such as
        // a missing loader or a ClassCastException propagate to the caller.
        for ( int i = 0; i < plugins.size(); i++ ) {
            try {
                PluginInterface obj = createPlugin((String) plugins.get(i), bUseCachedPlugins);
                pluginObjects.add(obj);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return pluginObjects;
    }

    /**
     * This method serves as a convenience method to create a PluginInterface.
     *
     * @param name name of the plugin to create
     * @param bUsePluginCache if true, obtain the PluginInterface from a cache if previously instantiated
     * @return an instance of the PluginInterface with the specified name
     *
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws ClassNotFoundException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     */
    private PluginInterface createPlugin(String name, boolean bUsePluginCache) throws IllegalAccessException,
            InstantiationException,
            ClassNotFoundException,
            NoSuchMethodException,
            InvocationTargetException {
        PluginInterface ret = null;

        if (bUsePluginCache) {
            ret = (PluginInterface) m_pluginCache.get(name);
        }

        // A cache miss also happens when caching is off, so each call then makes a new instance
        // and calls initPlugin on it again.
        if (null == ret) {
            Class newPlugin;
            // When parameter types are set, every plugin must have a public constructor with
            // exactly those types, and m_paramData must match them. setParamTypes alone leaves the
            // data null.
            if (null != m_paramTypes) {
                newPlugin = ((URLClassLoader) m_pluginLoaders.get(name)).loadClass(name);
                Constructor con = newPlugin.getConstructor(m_paramTypes);
                ret = (PluginInterface) con.newInstance(m_paramData);
            } else {
                newPlugin = ((URLClassLoader) m_pluginLoaders.get(name)).loadClass(name);
                ret = (PluginInterface) newPlugin.newInstance();
            }

            // initPlugin runs before caching, so an instance whose initPlugin throws is never
            // cached.
            ret.initPlugin();

            if (bUsePluginCache) {
                m_pluginCache.put(name, ret);
            }
        }

        return ret;
    }

    /**
     * Specify the plugin parameter types.  These types are passed on to the plugin when it is instantiated.
     *
     * @param	paramTypes	an array of Class objects which indicate the type of the plugin parameters
     */
    public void setParamTypes(Class[] paramTypes) {
        m_paramTypes = paramTypes;
    }

    /**
     * Accessor method for the plugins contained in the specified plugin directories.
     *
     * @return		an ArrayList of plugins.
     */
    public ArrayList getPlugins() {
        ArrayList pluginObjects = new ArrayList(m_plugins.size());
        Iterator it = m_plugins.iterator();

        while (it.hasNext()) {
            // Caching is always used here, so repeated calls return the same instances for plugins
            // already created.
            String pluginName = "";

            try {
                pluginName = (String) it.next();
                pluginObjects.add(createPlugin(pluginName, true));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return pluginObjects;
    }

    /**
     * Return the class loader for the specified plugin.
     *
     * @param name name of the plugin
     * @return <code>java.lang.ClassLoader</code>
     */
    public ClassLoader getClassLoader(String name) {
        return (ClassLoader) m_pluginLoaders.get(name);
    }

    /**
     * Return the class loader that loaded all plugins.
     * Returns the system class loader if initializePlugins has not yet been called.
     * @return <code>java.lang.ClassLoader</code>
     */
    public static ClassLoader getClassLoader() {
        // Static, so this reflects the last initializePlugins call made on any PluginLoader.
        if (null == m_classLoader) {
            return ClassLoader.getSystemClassLoader();
        }

        return m_classLoader;
    }

    /**
     * Utility method for looking for all the interfaces of a particular plugin
     * @param foundation		set containing the interfaces for this plugin
     * @param aClass			class to extract all the interfaces from
     */
    private static void getFoundation(Set 	 foundation,
                                      Class  aClass) {
        // Recursion stops at interfaces and at Object, whose superclass is null. The set absorbs
        // the repeat visits of shared supertypes.
        if ((null == foundation) || (aClass == null)) {
            return;
        }

        foundation.add(aClass.getName());
        Class[] classIfs = aClass.getInterfaces();
        int numIfs = classIfs.length;
        for ( int i = 0; i < numIfs; i++ ) {
            getFoundation(foundation, classIfs[ i ]);
        }

        Class superClass = aClass.getSuperclass();
        if (superClass != null) {
            getFoundation(foundation, superClass);
        }
    }

    private class FileExtension implements FilenameFilter {

        private String m_extension;

        public FileExtension(String ext) {
            // Locale.US keeps case folding independent of the default locale, where some locales
            // map letters such as 'I' differently.
            m_extension = ext.toLowerCase(Locale.US);
        }

        @Override
        public boolean accept(File dir, String name) {
            return name.toLowerCase(Locale.US).endsWith(m_extension);
        }
    }
}
