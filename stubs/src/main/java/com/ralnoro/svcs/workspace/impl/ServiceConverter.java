// Stand-in for com.ralnoro.svcs.workspace.impl.ServiceConverter of the maker's workspace services:
// gives the compute server's workspace object behind a platform workspace.
package com.ralnoro.svcs.workspace.impl;

import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;

public class ServiceConverter {

    public static IWorkspace convert(WorkspaceServiceInterface workspace, UserContextInterface userContext) {
        return workspace.getWorkspace();
    }
}
