package com.ralnoro.net.crypto.jce;

import java.util.ResourceBundle;

/**
 * Texts of this package, read from its PropertyBundle.
 */
final class RB {

    private RB() {
    }

    /** @return the text stored under key */
    static String getStringResource(String key) {
        // Throws MissingResourceException when the bundle or the key is absent.
        return ResourceBundle.getBundle("com.ralnoro.net.crypto.jce.PropertyBundle").getString(key);
    }
}
