package com.ralnoro.workspace;

/**
 * Defines methods for workspace components.
 */
public interface WsWorkspaceComponent
{
    /**
     * Adds or removes the workspace UI components to/from the specified component.
     * 
     * @param bAdd The flag that indicates whether to add or remove components.
     */
    public void updateWorkspaceUIComponents(boolean bAdd);
}
