/*
 * Carries the outcome of an operation as a return code and message, and optionally the REST
 * session and directory provider it produced. The logon user, password, host and port can also be
 * recorded, and the class offers setters only for them.
 */
package com.ralnoro.ep.sascoder.utilities;

import com.ralnoro.ep.sascoder.directory.providers.IDirectoryProvider;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;

public class Result {
	/**
	 * Starts at -1, but both constructors overwrite it with the value passed in.
	 */
	private int returnValue = -1;
	private String message;
	private RestSession restSession;
	private IDirectoryProvider directoryProvider;
	/**
	 * restSession and directoryProvider stay null until they are set.
	 */
	public Result(int returnValue, String message)
	{
		this.returnValue = returnValue;
		this.message = message;
	}
	public Result(int returnValue, String message, RestSession session)
	{
		this.returnValue = returnValue;
		this.message = message;
		this.restSession = session;
	}
	public RestSession getRestSession() {
		return restSession;
	}
	public void setRestSession(RestSession restSession) {
		this.restSession = restSession;
	}
	public int getReturnValue() {
		return returnValue;
	}
	public void setReturnValue(int returnValue) {
		this.returnValue = returnValue;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setDirectoryProvider(IDirectoryProvider provider)
	{
		this.directoryProvider = provider;
	}
	public IDirectoryProvider getDirectoryProvider()
	{
		return this.directoryProvider;
	}
	// The server and account a logon was made with
	private String user;
	private String password;
	private String host;
	private String port;
	public void setUser(String user) {
		this.user = user;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public void setPort(String port) {
		this.port = port;
	}
}
