package com.ralnoro.measures;

import java.util.ResourceBundle;

/**
 * Texts of this package, read from its PropertyBundle.
 */
final class RB {

    private RB() {
    }

    /** @return the text stored under prefix + key */
    static String getStringResource(String prefix, String key) {
        // Throws MissingResourceException when the bundle or the prefixed key is absent.
        return ResourceBundle.getBundle("com.ralnoro.measures.PropertyBundle").getString(prefix + key);
    }
}
