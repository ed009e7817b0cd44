// Stand-in for the compute server client library's IDL exception NoLibrary.
package com.ralnoro.iom.SAS.IDataServicePackage;

/**
 * Unchecked in this stub; IDL-mapped user exceptions extend the checked
 * org.omg.CORBA.UserException.
 */
public class NoLibrary extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public NoLibrary() {
	}

	public NoLibrary(String message) {
		super(message);
	}
}
