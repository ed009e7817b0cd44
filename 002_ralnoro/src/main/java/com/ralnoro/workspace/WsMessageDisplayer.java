package com.ralnoro.workspace;

/**
 * Displays a message to the user.
 */
public interface WsMessageDisplayer {
	/**
	 * How the message is shown is left to the implementer.
	 */
	public void displayMessage(String szMessage);
}
