// Stand-in for com.ralnoro.app.Plugin of the maker's library: one installed plug-in, a jar in
// the installation repository.
package com.ralnoro.app;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class Plugin {
    private final String m_sName;
    private final File m_jar;
    private final VersionSpec m_version;

    public Plugin(String sName, File jar, VersionSpec version) {
        m_sName = sName;
        m_jar = jar;
        m_version = version;
    }

    public String getName() {
        return m_sName;
    }

    public VersionSpec getVersion() {
        return m_version;
    }

    public URL[] getBundleClasspath() {
        try {
            return new URL[] { m_jar.toURI().toURL() };
        } catch (MalformedURLException e) {
            return new URL[0];
        }
    }

    /** The jar's manifest, or null when it has none. */
    public Manifest getBundleManifest() throws RepositoryException {
        try (JarFile jar = new JarFile(m_jar)) {
            return jar.getManifest();
        } catch (IOException e) {
            throw new RepositoryException(m_jar.getPath(), e);
        }
    }
}
