/*
 * Unchecked exception built either around a caught exception as its cause or with nothing.
 */
package com.ralnoro.ep.sascoder.rest.activities;

public class InvalidLogException extends RuntimeException {
	private static final long serialVersionUID = 1679579198761857454L;
	
	public InvalidLogException(Exception ex) {
		super(ex);
	}

	public InvalidLogException() {
		super();
	}
}
