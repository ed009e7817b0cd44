// Stand-in for the connection services' user name and password credential.
package com.ralnoro.services.connection;

import java.util.Locale;

public class PasswordCredential {
	private final String userName;
	private final String password;
	private Locale locale = Locale.getDefault();

	public PasswordCredential(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}
}
