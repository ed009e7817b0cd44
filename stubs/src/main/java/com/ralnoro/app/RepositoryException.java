// Stand-in for com.ralnoro.app.RepositoryException of the maker's library: a failure to read
// the installation repository.
package com.ralnoro.app;

public class RepositoryException extends Exception {
    private static final long serialVersionUID = 1L;

    public RepositoryException(String sMessage, Throwable cause) {
        super(sMessage, cause);
    }
}
