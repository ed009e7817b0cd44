package com.ralnoro.workspace;

/**
 * The workspace's shortcut bar, shown beside the tree. It adds no menu items of its own.
 */
public class WorkspaceShortcutBar extends ShortcutBar implements WsWorkspaceComponent
{
    private static final long serialVersionUID = 1L;

    public WorkspaceShortcutBar()
    {
        super();
    }

    public WorkspaceShortcutBar(boolean enableDrag)
    {
        super(enableDrag);
    }

    /**
     * Nothing to update, since the bar adds no menu items that depend on the workspace being
     * active.
     */
    public void updateWorkspaceUIComponents(boolean bActive)
    {
    }
}
