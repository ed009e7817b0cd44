/*
 * Creates connected ISASWorkspace instances from connection details. The longer overload adds
 * naming and an authentication domain, and both overloads may report an AuthenticationException.
 */
package com.ralnoro.ep.sascoder.directory.workspace;

import javax.naming.AuthenticationException;

public interface IWorkspaceFactory {
	public ISASWorkspace create(String name, String logicalName,
			String hostname, String port, String authDomain, String userName,
			String password) throws AuthenticationException, Exception;

	public ISASWorkspace create(String hostname, String port, String user,
			String password) throws AuthenticationException, Exception;
}
