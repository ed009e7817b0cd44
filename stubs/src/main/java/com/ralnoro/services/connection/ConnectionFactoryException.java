// Stand-in for the connection services' error raised when no connection can be made.
package com.ralnoro.services.connection;

import com.ralnoro.services.ServiceException;

public class ConnectionFactoryException extends ServiceException {
	private static final long serialVersionUID = 1L;

	public ConnectionFactoryException(String message) {
		super(message);
	}

	public Throwable getRootException() {
		return getCause() != null ? getCause() : this;
	}
}
