package com.ralnoro.workspace;

import com.ralnoro.app.PickList;
import com.ralnoro.app.Plugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

/**
 * ClassLoader for help.
 * 
 */
public class HelpClassLoader extends URLClassLoader {

    /**
     * Cache the URLs built for VJR classes
     */
    private static URL[] VJRURLs = null;

    /**
     * Cache all the classloaders per calling classLoader.
     */
    private static Hashtable classLoaders = new Hashtable();

    /**
     * One loader is kept per parent classloader. Check-then-put is not atomic, so two threads may
     * each build a loader and the last one put is kept.
     */
    public static HelpClassLoader getInstance(Class callingClass) {

        // Find the classloader
        HelpClassLoader result = (HelpClassLoader) classLoaders.get(callingClass
                .getClassLoader());

        // If it doesn't exist in the cache, recreate it
        if (result == null) {
            result = new HelpClassLoader(callingClass);
            classLoaders.put(callingClass.getClassLoader(), result);
        }
        return result;
    }

    /**
     * Creates a new HelpClassLoader for the help URLs.
     * 
     * @param callingClass
     *            the class whose classloader becomes the parent
     */
    private HelpClassLoader(Class callingClass) {

        // Create a new classloader with all of the urls and the calling
        // class's classloader as parent
        super(getAllURLs(), callingClass.getClassLoader());

    }

    /**
     * Returns an array of all URLs to be used.
     * 
     * @return a URL[] of .jar files and classes dirs for help.
     */
    private static URL[] getAllURLs() {
        return combineURLs(getJarURLs(), getVJRURLs());
    }

    /**
     * Returns an array of URLs to be loaded which represent .jar files and the classes
     * directory.
     * 
     * @return a URL[] of .jar files and classes dirs for help.
     */
    private static URL[] getJarURLs() {

        // Find the directory containing the .jar files
        File dir = new File(System.getProperty("user.dir") + System.getProperty("file.separator")
                + "help");
        ArrayList urls = new ArrayList();

        // Add all of the .jar files from the help directory
        if (dir.exists() && dir.isDirectory()) {

            // Add the class directory
            File classesDir = new File(dir, "classes");
            if (classesDir.exists() && classesDir.isDirectory()) {
                try {
                    urls.add(classesDir.toURI().toURL());
                }
                catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }

            // Find all the files on disk for the .jar files
            String[] names = dir.list(new FilenameFilter() {

                public boolean accept(File dir, String name) {

                    // Accept only .jar files
                    return name.toLowerCase(Locale.US).endsWith(".jar");
                }
            });

            // dir.list returns null on an I/O error, and that case is not guarded here.
            for (int i = 0; i < names.length; i++) {
                try {
                    File urlFile = new File(dir.getPath() + File.separatorChar + names[i]);
                    urls.add(urlFile.toURI().toURL());
                }
                catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }

        // Return the URLs as an array
        URL[] urlArray = new URL[urls.size()];
        return (URL[]) urls.toArray(urlArray);
    }

    /**
     * Returns an array of URLs to be loaded which represent VJR exploded pdn's
     * 
     * @return a URL[] of VJR plugins' classpaths
     */
    private static URL[] getVJRURLs() {
        // VJR URLs are computed once per JVM, including an empty result, and shared by every
        // loader.
        if (HelpClassLoader.VJRURLs != null)
            return HelpClassLoader.VJRURLs;

        HelpClassLoader.VJRURLs = new URL[0];
        File helpPicklistDir = new File("help");
        File helpPicklist = new File(helpPicklistDir, "secondary.picklist");
        if (helpPicklistDir.exists() && helpPicklist.exists()) {
            Plugin[] vjrPlugins = HelpClassLoader.getVJRPlugins(helpPicklist);
            // process the plugins in reverse order
            for (int i = vjrPlugins.length - 1; i >= 0; i--) {
                HelpClassLoader.VJRURLs = HelpClassLoader.combineURLs(HelpClassLoader.VJRURLs,
                        vjrPlugins[i].getBundleClasspath());
            }

            return HelpClassLoader.VJRURLs;
        }

        return HelpClassLoader.VJRURLs;
    }

    /**
     * Returns the union of the two arrays of URLs
     * 
     * @param urls1
     *            first array of URLs
     * @param urls2
     *            second array of URLs
     * @return the union of the two arrays of URLs
     */
    private static URL[] combineURLs(URL[] urls1, URL[] urls2) {
        // This is concatenation with no de-duplication. Help jars and classes come before VJR
        // entries in the search order.
        URL[] result = new URL[urls1.length + urls2.length];
        System.arraycopy(urls1, 0, result, 0, urls1.length);
        System.arraycopy(urls2, 0, result, urls1.length, urls2.length);
        return result;
    }

    private static Plugin[] getVJRPlugins(File helpPicklist) {
        Plugin[] plugins = new Plugin[0];
        if (helpPicklist.exists()) {
            try {
                FileInputStream input = new FileInputStream(helpPicklist);
                PickList pickList = new PickList(input);
                com.ralnoro.app.Repository repos = com.ralnoro.app.Repository.getDefaultRepository();
                plugins = repos.find(pickList);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return plugins;
    }

}
