// Stand-in for the connection services' error raised when signing in to a server fails.
package com.ralnoro.services.connection;

public class LoginException extends ConnectionFactoryException {
	private static final long serialVersionUID = 1L;

	public LoginException(String message) {
		super(message);
	}
}
