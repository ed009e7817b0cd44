// Stand-in for com.ralnoro.app.Repository of the maker's library: the installation repository of
// plug-ins. Here it is a folder of jars named "<plug-in>.jar", given by the system property
// com.ralnoro.app.repository; without that setting nothing is installed.
package com.ralnoro.app;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Manifest;

public class Repository {
    public static final String REPOSITORY_PROPERTY = "com.ralnoro.app.repository";

    private final File m_dir;

    public Repository(File dir) {
        m_dir = dir;
    }

    public static Repository getDefaultRepository() {
        String sDir = System.getProperty(REPOSITORY_PROPERTY);
        return new Repository(sDir == null ? null : new File(sDir));
    }

    /** The installed plug-ins the pick list names; entries not installed are left out. */
    public Plugin[] find(PickList pickList) {
        List<Plugin> found = new ArrayList<Plugin>();
        if (m_dir != null) {
            for (String[] entry : pickList.getEntries()) {
                File jar = new File(m_dir, entry[0] + ".jar");
                if (!jar.isFile())
                    continue;
                Manifest mf;
                try {
                    mf = new Plugin(entry[0], jar, null).getBundleManifest();
                } catch (RepositoryException e) {
                    continue;
                }
                String sVersion = mf == null ? null : mf.getMainAttributes().getValue("Implementation-Version");
                if (sVersion == null && entry.length > 1)
                    sVersion = entry[1];
                found.add(new Plugin(entry[0], jar, new VersionSpec(sVersion == null ? "0" : sVersion)));
            }
        }
        return found.toArray(new Plugin[found.size()]);
    }
}
