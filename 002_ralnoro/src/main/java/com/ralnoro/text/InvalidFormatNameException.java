package com.ralnoro.text;

/**
 * Thrown for a format name that is not known.
 */
public class InvalidFormatNameException extends InvalidFormatException {

	private static final long serialVersionUID = 1L;

	private final String formatName;

	public InvalidFormatNameException(String message, String formatName) {
		super(message);
		// The name is kept apart from the message, so callers need not parse the text to get it.
		this.formatName = formatName;
	}

	public String getFormatName() {
		return formatName;
	}
}
