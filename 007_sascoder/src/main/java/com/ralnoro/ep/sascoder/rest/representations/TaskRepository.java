package com.ralnoro.ep.sascoder.rest.representations;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.ralnoro.ep.sascoder.utilities.SecureString;

/**
 * A task repository: its name, URI, the user and password to reach it, and whether it comes from
 * the global settings. The password is never sent to the client.
 */
public class TaskRepository {
	private String name;
	private String uri;
	private String userid;
	private SecureString password;
	/**
	 * Defaults to false until setGlobal is called.
	 */
	private boolean global;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	/**
	 * This is the com.fasterxml annotation, unlike the org.codehaus ones in Link; it only takes
	 * effect with a mapper of the same family.
	 */
	@JsonIgnore
	public SecureString getPassword() {
		return password;
	}

	public void setPassword(SecureString password) {
		this.password = password;
	}

	public boolean isGlobal() {
		return global;
	}

	public void setGlobal(boolean global) {
		this.global = global;
	}
}
