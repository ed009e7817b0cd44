package com.ralnoro.workspace.connection;

/**
 * Represents an exception thrown by a connection manager.
 */
public class ConnectionException extends RuntimeException {
    private static final long serialVersionUID = 0x01;

    /**
     * Unchecked, so callers need not declare it.
     */
    public ConnectionException(String message) {
        super(message);
    }

}
