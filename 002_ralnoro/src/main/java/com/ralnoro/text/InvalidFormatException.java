package com.ralnoro.text;

/**
 * Thrown when a format name, width or decimal width cannot be used.
 */
public class InvalidFormatException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Only a message constructor, so no cause can be attached.
	 */
	public InvalidFormatException(String message) {
		super(message);
	}
}
