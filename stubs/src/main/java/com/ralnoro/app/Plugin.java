// Stand-in for com.ralnoro.app.Plugin of the maker's library, with only the members this project calls.
package com.ralnoro.app;

import java.net.URL;
import java.util.jar.Manifest;

public class Plugin {
    public URL[] getBundleClasspath() {
        throw new UnsupportedOperationException("getBundleClasspath");
    }

    public String getName() {
        throw new UnsupportedOperationException("getName");
    }

    public Object getVersion() {
        throw new UnsupportedOperationException("getVersion");
    }

    public Manifest getBundleManifest() {
        throw new UnsupportedOperationException("getBundleManifest");
    }
}
