// Stand-in for com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface of the maker's workspace services:
// a workspace handed out by the platform, over the compute server's workspace object.
package com.ralnoro.svcs.workspace.client;

import com.ralnoro.iom.SAS.IWorkspace;

public interface WorkspaceServiceInterface {
    IWorkspace getWorkspace();
}
