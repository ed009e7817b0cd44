// Stand-in for the compute server client library's IDL exception InvalidEngine.
package com.ralnoro.iom.SAS.IDataServicePackage;

/**
 * Unchecked in this stub; IDL-mapped user exceptions extend the checked
 * org.omg.CORBA.UserException.
 */
public class InvalidEngine extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public InvalidEngine() {
	}

	public InvalidEngine(String message) {
		super(message);
	}
}
