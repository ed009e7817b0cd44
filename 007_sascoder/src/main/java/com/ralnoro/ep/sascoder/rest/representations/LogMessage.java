package com.ralnoro.ep.sascoder.rest.representations;

/**
 * Payload of a ServerMessage: where the message comes from, its text and its level
 * (for example "Debug" or "Error").
 */
public class LogMessage {
	private String source;
	private String message;
	private String level;

	public LogMessage(String source, String message, String level) {
		this.source = source;
		this.message = message;
		this.level = level;
	}

	public String getSource() {
		return source;
	}

	public String getMessage() {
		return message;
	}

	public String getLevel() {
		return level;
	}

	/**
	 * For example level "Error", source "log" and message "x" give "Error log: x".
	 */
	@Override
	public String toString() {
		return level + " " + source + ": " + message;
	}
}
