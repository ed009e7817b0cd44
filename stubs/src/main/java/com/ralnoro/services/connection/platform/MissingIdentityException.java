// Stand-in for the connection services' error raised when the user has no identity to connect with.
package com.ralnoro.services.connection.platform;

import com.ralnoro.services.ServiceException;

public class MissingIdentityException extends ServiceException {
	private static final long serialVersionUID = 1L;

	public MissingIdentityException(String message) {
		super(message);
	}
}
