// Stand-in for the compute server client library's IDL exception NoWorkDeassign.
package com.ralnoro.iom.SAS.IDataServicePackage;

/**
 * Unchecked in this stub; IDL-mapped user exceptions extend the checked
 * org.omg.CORBA.UserException.
 */
public class NoWorkDeassign extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public NoWorkDeassign() {
	}

	public NoWorkDeassign(String message) {
		super(message);
	}
}
