package com.ralnoro.ep.sascoder.directory.workspace;

import com.ralnoro.ep.sascoder.utilities.SecureString;
import com.ralnoro.ep.sascoder.utilities.pool.IPoolable;

import javax.naming.AuthenticationException;

/**
 * Two ways to create a workspace: one takes a password and an encryption algorithm, the other
 * takes only a user id.
 */
public interface IWorkspaceFactory {
    ISASWorkspace create(String method, String host, String serviceNumber, String userID, String password,
            String encryptAlgorithm, SecureString advancedOptions, IPoolable.Priority priority)
            throws AuthenticationException, Exception;

    ISASWorkspace create(String host, String serviceNumber, String userID, SecureString advancedOptions,
            IPoolable.Priority priority) throws AuthenticationException, Exception;
}
