// Stand-in for the compute server client library's IDL exception LibraryInUse.
package com.ralnoro.iom.SAS.IDataServicePackage;

/**
 * Unchecked in this stub; IDL-mapped user exceptions extend the checked
 * org.omg.CORBA.UserException.
 */
public class LibraryInUse extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public LibraryInUse() {
	}

	public LibraryInUse(String message) {
		super(message);
	}
}
