// Stand-in for the compute server client library's IDL exception LNameNoAssign.
package com.ralnoro.iom.SAS;

/**
 * Unchecked here; IDL user exceptions extend checked UserException.
 */
public class LNameNoAssign extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public LNameNoAssign() {
	}

	public LNameNoAssign(String message) {
		super(message);
	}
}
