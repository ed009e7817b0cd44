// Stand-in for the compute server client library's IDL exception InvalidPName.
package com.ralnoro.iom.SAS;

/**
 * Unchecked here; IDL user exceptions extend checked UserException.
 */
public class InvalidPName extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public InvalidPName() {
	}

	public InvalidPName(String message) {
		super(message);
	}
}
