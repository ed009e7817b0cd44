package com.ralnoro.ep.sascoder.rest.representations;

/**
 * Returned in place of a workspace object when an operation on it failed; carries the message.
 */
public class WorkspaceException extends WorkspaceObject {
	/**
	 * Set only in the constructor; there is no setter.
	 */
	private String message;

	public WorkspaceException(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
