/*
 * Filled through its setters. The password setter takes a plain String, while its getter has
 * another name and returns a SecureString, so a binder sees password as write-only and
 * securePassword as read-only.
 */
package com.ralnoro.ep.sascoder.rest.representations;

import com.ralnoro.ep.sascoder.utilities.SecureString;

/**
 * Parameters of a logon request, bound from the request parameters of the same names.
 * The password is only kept as a SecureString.
 */
public class LoginRequest {
	private SecureString password;
	/**
	 * The other fields are plain strings, null when their parameter is absent.
	 */
	private String session;
	private String server;
	private String host;
	private String ctmhost;
	private String zone;
	private String locale;

	/**
	 * Returns the wrapped password, or null when no password was set.
	 */
	public SecureString getSecurePassword() {
		return password;
	}

	public void setPassword(String password) {
		// A null password stays null instead of being wrapped.
		this.password = (password == null) ? null : SecureString.createFromString(password);
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getCtmhost() {
		return ctmhost;
	}

	public void setCtmhost(String ctmhost) {
		this.ctmhost = ctmhost;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}
}
