package com.ralnoro.ep.sascoder.utilities.taskresource;

/**
 * Thrown when a resource file's tokens are not in the expected order.
 */
public class ParseException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Checked, and separate from TokenizeException, so callers can tell wrong token order from
	 * unterminated text.
	 */
	public ParseException(String message) {
		super(message);
	}
}
