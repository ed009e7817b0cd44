// Stand-in for com.ralnoro.services.information.PluginLoader of the maker's library: finds the
// types plug-ins of the information service in the installation repository (com.ralnoro.app).
package com.ralnoro.services.information;

import com.ralnoro.app.PickList;
import com.ralnoro.app.Plugin;
import com.ralnoro.app.Repository;
import com.ralnoro.services.ServiceException;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

public class PluginLoader {
    private static final Map<String, PluginLoader> s_loaders = new HashMap<String, PluginLoader>();

    private final String m_sName;
    private final Map<String, PluginClassLoader> m_classLoaders = new HashMap<String, PluginClassLoader>();

    private PluginLoader(String sName) {
        m_sName = sName;
    }

    /** The loader for the named group of plug-ins (one per name). */
    public static synchronized PluginLoader getInstance(String sName) {
        PluginLoader loader = s_loaders.get(sName);
        if (loader == null) {
            loader = new PluginLoader(sName);
            s_loaders.put(sName, loader);
        }
        return loader;
    }

    public String getName() {
        return m_sName;
    }

    /** The class loader of the installed plug-in, or null when it is not installed. */
    public synchronized PluginClassLoader getPluginClassLoader(String sPlugin) throws ServiceException {
        PluginClassLoader cl = m_classLoaders.get(sPlugin);
        if (cl == null) {
            Plugin[] found;
            try {
                found = Repository.getDefaultRepository().find(new PickList(new StringReader(sPlugin)));
            } catch (IOException e) {
                throw new ServiceException(e.getMessage());
            }
            if (found.length == 0)
                return null;
            cl = new PluginClassLoader(found[0].getBundleClasspath(), PluginLoader.class.getClassLoader());
            m_classLoaders.put(sPlugin, cl);
        }
        return cl;
    }
}
