// Stand-in for com.ralnoro.services.information.PluginClassLoader of the maker's library: the
// class loader of one types plug-in of the information service.
package com.ralnoro.services.information;

import com.ralnoro.app.Plugin;
import com.ralnoro.services.ServiceException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PluginClassLoader extends URLClassLoader {
    public PluginClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }

    /** A loader over the jars and the given plug-ins' jars that sees this loader's classes. */
    public ClassLoader getChildLoader(URL[] urls, List plugins) throws ServiceException {
        List<URL> all = new ArrayList<URL>(Arrays.asList(urls));
        for (Object o : plugins)
            if (o instanceof Plugin)
                all.addAll(Arrays.asList(((Plugin) o).getBundleClasspath()));
        return new URLClassLoader(all.toArray(new URL[all.size()]), this);
    }
}
