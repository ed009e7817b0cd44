package com.ralnoro.workspace;

import java.awt.Component;

/**
 * The application's tree view shown at the left of the workspace desktop.
 */
public interface WorkspaceTreeObject extends WsWorkspaceComponent
{
    /** Builds the tree; called when the workspace lays out its desktop. */
    public void initialize();

    /** The component placed in the workspace split panes. */
    public Component getTreeComponent();

    public boolean hasFocus();

    /** Reloads the selected part of the tree. */
    public void refresh();

    /** Reloads the whole tree. */
    public void refreshAll();

    /** Stores the tree's state (e.g. in the application defaults) before the workspace closes. */
    public void saveState();

    public void removeAll();
}
