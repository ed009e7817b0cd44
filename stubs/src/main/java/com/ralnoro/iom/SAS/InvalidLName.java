// Stand-in for the compute server client library's IDL exception InvalidLName.
package com.ralnoro.iom.SAS;

/**
 * Unchecked here; IDL user exceptions extend checked UserException.
 */
public class InvalidLName extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public InvalidLName() {
	}

	public InvalidLName(String message) {
		super(message);
	}
}
