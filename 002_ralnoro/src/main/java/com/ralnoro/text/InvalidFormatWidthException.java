/*
 * An exception that carries the message, the rejected format name and the smallest and largest
 * width that format accepts, which the two getters return.
 */
package com.ralnoro.text;

/**
 * Thrown for a width outside the range a format accepts.
 */
public class InvalidFormatWidthException extends InvalidFormatNameException {

	private static final long serialVersionUID = 1L;

	private final int minWidth;

	private final int maxWidth;

	/**
	 * The message and format name go to InvalidFormatNameException, which keeps the name for
	 * getFormatName.
	 */
	public InvalidFormatWidthException(String message, String formatName, int minWidth, int maxWidth) {
		super(message, formatName);
		this.minWidth = minWidth;
		this.maxWidth = maxWidth;
	}

	public int getMinWidth() {
		return minWidth;
	}

	public int getMaxWidth() {
		return maxWidth;
	}
}
