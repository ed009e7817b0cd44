// Stand-in for com.ralnoro.svcs.workspace.client.WorkspaceFactoryServiceInterface of the maker's workspace
// services: hands out workspaces of a logical server.
package com.ralnoro.svcs.workspace.client;

import com.ralnoro.svcs.authentication.client.MissingIdentityForDomainException;
import com.ralnoro.svcs.workspace.client.types.WorkspaceOptions;

public interface WorkspaceFactoryServiceInterface {
    WorkspaceServiceInterface newWorkspaceWithOptions(WorkspaceOptions options) throws MissingIdentityForDomainException;
}
