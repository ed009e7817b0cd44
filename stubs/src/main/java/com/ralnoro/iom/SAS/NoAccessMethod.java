// Stand-in for the compute server client library's IDL exception NoAccessMethod.
package com.ralnoro.iom.SAS;

/**
 * Unchecked here; IDL user exceptions extend checked UserException.
 */
public class NoAccessMethod extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public NoAccessMethod() {
	}

	public NoAccessMethod(String message) {
		super(message);
	}
}
