/*
 * Unchecked exception that carries either a wrapped cause or no cause and no message.
 */
package com.ralnoro.ep.sascoder.rest.activities;

public class InvalidCodeSubException extends RuntimeException {
	private static final long serialVersionUID = 1679579198761857453L;

	public InvalidCodeSubException(Exception ex) {
		super(ex);
	}

	public InvalidCodeSubException() {
		super();
	}

}
