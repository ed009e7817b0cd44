package com.ralnoro.workspace;

/**
 * Library-related app server failure, with an optional message.
 */
public class WsAppServerLibraryException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
     * Constructs a new WsAppServerLibraryException.
     */
    public WsAppServerLibraryException() {
        super();
    }

    /**
     * Constructs a new WsAppServerLibraryException.
     */
    public WsAppServerLibraryException( String aMessage ) {
        super( aMessage );
    }
}
