/*
 * Creates ISASWorkspace connections to a host and port, either with credentials plus a metadata
 * profile id or with metadata credentials alone.
 */
package com.ralnoro.ep.sascoder.directory.workspace;

import javax.naming.AuthenticationException;

public interface IWorkspaceFactory {
    public ISASWorkspace create(String hostname, String port, String username, String password, String metaProfileID) throws AuthenticationException, Exception;

    public ISASWorkspace create(String hostname, String port, String metaUserid, String metaPassword) throws AuthenticationException, Exception ;
}
