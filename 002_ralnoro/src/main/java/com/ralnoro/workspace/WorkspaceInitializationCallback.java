package com.ralnoro.workspace;

/**
 * Creates the workspace on first request when the application defers its creation
 * (see Workspace.setDeferredWorkspaceInitializer).
 */
public interface WorkspaceInitializationCallback
{
    /**
     * Returns the workspace to use when it is first requested.
     */
    public Workspace initializeWorkspace();
}
