package com.ralnoro.ep.sascoder.directory;

/**
 * Thrown when a server cannot be reached because no user name or password is known for it;
 * the client then shows its login prompt.
 */
public class MissingCredentialsException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Keeps the cause, so the underlying connection failure stays in the stack trace.
	 */
	public MissingCredentialsException(String message, Throwable cause) {
		super(message, cause);
	}
}
