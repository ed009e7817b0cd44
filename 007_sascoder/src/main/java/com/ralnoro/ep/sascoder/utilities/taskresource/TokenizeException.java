package com.ralnoro.ep.sascoder.utilities.taskresource;

/**
 * Thrown when a resource file holds an unterminated string or comment.
 */
public class TokenizeException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Message only, with no cause; checked, so callers must declare it.
	 */
	public TokenizeException(String message) {
		super(message);
	}
}
