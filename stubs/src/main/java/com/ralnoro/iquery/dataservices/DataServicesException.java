// Stand-in for com.ralnoro.iquery.dataservices.DataServicesException of the maker's library, with only the members
// this project calls: an exception wrapping the error the compute server reported.
package com.ralnoro.iquery.dataservices;

public class DataServicesException extends Exception {

	private static final long serialVersionUID = 1L;

	public DataServicesException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
