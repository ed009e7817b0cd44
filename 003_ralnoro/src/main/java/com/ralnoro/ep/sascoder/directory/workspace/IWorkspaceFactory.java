package com.ralnoro.ep.sascoder.directory.workspace;

import com.ralnoro.ep.sascoder.utilities.SecureString;
import com.ralnoro.ep.sascoder.utilities.pool.IPoolable;

import javax.naming.AuthenticationException;

/**
 * Two ways to create a workspace: for a named server, trying the logins of its auth domain, or
 * from one explicit user and password.
 */
public interface IWorkspaceFactory {
    ISASWorkspace create(String name, String logicalName, String hostname, String port, String authDomain,
            String userName, SecureString password, IPoolable.Priority priority)
            throws AuthenticationException, Exception;

    ISASWorkspace create(String hostname, String port, String user, SecureString password,
            IPoolable.Priority priority) throws AuthenticationException, Exception;
}
