// Stand-in for the compute server client library's IDL exception InvalidFieldMask.
package com.ralnoro.iom.SAS;

/**
 * Unchecked here; IDL user exceptions extend checked UserException.
 */
public class InvalidFieldMask extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public InvalidFieldMask() {
	}

	public InvalidFieldMask(String message) {
		super(message);
	}
}
