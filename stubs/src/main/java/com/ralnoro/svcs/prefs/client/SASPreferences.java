// Stand-in for com.ralnoro.svcs.prefs.client.SASPreferences of the maker's preference service:
// the user's preferences, kept in memory.
package com.ralnoro.svcs.prefs.client;

import java.util.concurrent.ConcurrentHashMap;

public class SASPreferences {

    private final ConcurrentHashMap<String, String> preferences = new ConcurrentHashMap<String, String>();

    public String getPreference(String key, String defaultValue) {
        String value = preferences.get(key);
        return value == null ? defaultValue : value;
    }

    /** A null value removes the preference. */
    public void setPreference(String key, String value) {
        if (value == null) {
            preferences.remove(key);
        } else {
            preferences.put(key, value);
        }
    }
}
