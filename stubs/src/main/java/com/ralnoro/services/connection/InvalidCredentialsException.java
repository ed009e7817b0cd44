// Stand-in for the connection services' error raised when a server refuses the credentials.
package com.ralnoro.services.connection;

public class InvalidCredentialsException extends LoginException {
	private static final long serialVersionUID = 1L;

	public InvalidCredentialsException(String message) {
		super(message);
	}

	/** The stand-in signs in with given credentials only, never through a login callback. */
	public boolean isLoginCallbackError() {
		return false;
	}
}
