// Stand-in for com.ralnoro.app.NonAPI of the maker's library, with only the members this project calls.
package com.ralnoro.app;

import java.util.Map;

public class NonAPI {
    public static Map smcGetLoadedPluginVersions(ClassLoader a0) {
        throw new UnsupportedOperationException("smcGetLoadedPluginVersions");
    }
}
