package com.ralnoro.plugins;

/**
 * The <code>InvalidPluginDirectoryException</code> is thrown to indicate the
 * plugin directory does not exist when attempting to create a new
 * <code>PluginLoader</code> object.
 *
 */
public class InvalidPluginDirectoryException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor for InvalidPluginDirectoryException.
     *
     */
    public InvalidPluginDirectoryException() {
        super();
    }

    /**
     * Constructor for InvalidPluginDirectoryException.
     *
     * @param s
     *            a String message associated with the exception
     */
    public InvalidPluginDirectoryException(String s) {
        super(s);
    }
}
