package com.ralnoro.ep.sascoder.directory.workspace.iom;

import com.ralnoro.ep.sascoder.directory.providers.IDirectoryProvider;
import com.ralnoro.ep.sascoder.directory.workspace.ISASWorkspace;
import com.ralnoro.ep.sascoder.webdms.service.sas.LocalSessionManager;

import javax.naming.AuthenticationException;

import org.apache.commons.lang.NotImplementedException;

public class LocalWorkspaceFactory extends IOMWorkspaceFactory  {

    /**
     * Creates the factory for the given directory provider.
     *
     * @param iDS the directory provider used for logins and locale
     */
    public LocalWorkspaceFactory(IDirectoryProvider iDS) {
        super(iDS);
    }

    /**
     * Local workspaces have no directory logins, so the auth-domain overload always throws.
     */
    public ISASWorkspace create(String name, String logicalName, String host, String port, String authDomain) throws AuthenticationException, Exception {
        throw new NotImplementedException("Method is not valid for local workspace connections");
    }

    public ISASWorkspace create(String host, String port, String user, String password) throws AuthenticationException, Exception {
        // start a local server and connect to its port instead of the given one
        LocalSessionManager sm = LocalSessionManager.getLocalSessionManager();
        int newPort = sm.startLocalServer(true);

        return super.create(host, Integer.toString(newPort), user, password);
    }
}
