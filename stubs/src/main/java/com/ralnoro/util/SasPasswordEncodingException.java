// Stand-in for com.ralnoro.util.SasPasswordEncodingException of the maker's library: a password string that
// cannot be encoded or decoded.
package com.ralnoro.util;

public class SasPasswordEncodingException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public SasPasswordEncodingException(String message) {
		super(message);
	}
}
