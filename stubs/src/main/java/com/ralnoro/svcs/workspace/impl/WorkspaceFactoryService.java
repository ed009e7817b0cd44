// Stand-in for the workspace factory service of the maker's workspace services: connects to the workspace server
// of a logical server the platform's server service lists, as the identity kept for the server's authentication
// domain.
package com.ralnoro.svcs.workspace.impl;

import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.IWorkspace_1_1Helper;
import com.ralnoro.services.connection.BridgeServer;
import com.ralnoro.services.connection.ConnectionFactoryManager;
import com.ralnoro.services.connection.ManualConnectionFactoryConfiguration;
import com.ralnoro.svcs.authentication.client.CredentialManagementService;
import com.ralnoro.svcs.authentication.client.MissingIdentityForDomainException;
import com.ralnoro.svcs.authentication.client.SimpleIdentityInterface;
import com.ralnoro.svcs.resource.platform.server.client.LogicalServer;
import com.ralnoro.svcs.resource.platform.server.client.SasServer;
import com.ralnoro.svcs.resource.platform.server.client.ServerService;
import com.ralnoro.svcs.resource.platform.software.client.TCPIPConnection;
import com.ralnoro.svcs.workspace.client.WorkspaceFactoryServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.svcs.workspace.client.types.WorkspaceOptions;

public class WorkspaceFactoryService implements WorkspaceFactoryServiceInterface {
    private final ServerService serverService;
    private final CredentialManagementService credentialManagementService;

    public WorkspaceFactoryService(ServerService serverService, CredentialManagementService credentialManagementService) {
        this.serverService = serverService;
        this.credentialManagementService = credentialManagementService;
    }

    public WorkspaceServiceInterface newWorkspaceWithOptions(WorkspaceOptions options) throws MissingIdentityForDomainException {
        for (LogicalServer ls : serverService.getLogicalServersFull()) {
            if (!ls.getName().equals(options.getLogicalName()))
                continue;
            TCPIPConnection connection = ((SasServer) ls.getServerComponents().getTarget()).getConnections().getTarget();
            SimpleIdentityInterface identity = credentialManagementService.getIdentity(connection.getAuthenticationDomain());
            if (identity == null)
                throw new MissingIdentityForDomainException("No login for the authentication domain " + connection.getAuthenticationDomain() + ".");
            try {
                BridgeServer server = new BridgeServer(ConnectionFactoryManager.WORKSPACE_CLASS_ID, connection.getHostname(), (int) connection.getPort());
                IWorkspace workspace = IWorkspace_1_1Helper.narrow(new ConnectionFactoryManager().getFactory(new ManualConnectionFactoryConfiguration(server))
                        .getConnection(identity.getUserId(), identity.getPassword()).getObject());
                return () -> workspace;
            } catch (com.ralnoro.services.connection.ConnectionFactoryException | java.rmi.RemoteException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
        throw new IllegalArgumentException("No logical server " + options.getLogicalName() + ".");
    }
}
