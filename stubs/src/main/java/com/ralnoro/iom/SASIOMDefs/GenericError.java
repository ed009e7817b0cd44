// Stand-in for the compute server client library's GenericError, the error most server calls raise.
package com.ralnoro.iom.SASIOMDefs;

/**
 * Unchecked here; IDL user exceptions extend checked UserException.
 */
public class GenericError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public GenericError() {
	}

	public GenericError(String message) {
		super(message);
	}
}
