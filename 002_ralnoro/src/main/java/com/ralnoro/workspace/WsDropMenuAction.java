/*
 * An action that, when fired, pops up its drop menu just below the component that fired it, and by
 * default shows the shared drop-menu image as its icon.
 */
package com.ralnoro.workspace;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JPopupMenu;

/**
 * This action class supports a drop-down menu associated with its UI.
 */
public class WsDropMenuAction extends WsAbstractAction {
    private static final long serialVersionUID = 1L;

    /** Default resource bundle. */
    private static final WAdminResource s_bundle = 
        WAdminResource.getBundle(WsDropMenuAction.class);

    private JPopupMenu m_mnuDrop;

    public WsDropMenuAction() {
        super();
        // The icon comes from this class's own bundle, not from the bundle passed to the other
        // constructors.
        super.setIcon(s_bundle.getImageIcon("WsUIUtilities.DropMenu.image"));
    }

    public WsDropMenuAction(
        WAdminResource bundle,
        String sResourceKey, 
        int fFlags) {
        super(bundle, sResourceKey, fFlags);
        // The HAS_ICON flag suppresses the default drop-menu icon, leaving whatever icon the superclass
        // set up from the bundle.
        if ((fFlags & HAS_ICON) == 0) {
            super.setIcon(s_bundle.getImageIcon(
                "WsUIUtilities.DropMenu.image"));
        }
    }

    public WsDropMenuAction(
        WAdminResource bundle,
        String sResourceKey) {
        // Passing flags of 0 means HAS_ICON is never set here, so the drop-menu image is always
        // applied.
        super(bundle, sResourceKey, 0);
        super.setIcon(s_bundle.getImageIcon("WsUIUtilities.DropMenu.image"));
    }

    public WsDropMenuAction(
        WAdminResource bundle,
        String sResourceKey,
        JPopupMenu mnuDrop) {
        this(bundle, sResourceKey);
        setDropMenu(mnuDrop);
    }

    public void setDropMenu(JPopupMenu mnuDrop) {
        m_mnuDrop = mnuDrop;
    }

    public JPopupMenu getDropMenu() {
        return m_mnuDrop;
    }

    public void actionPerformed(ActionEvent ev) {
        Component cmp = (Component)ev.getSource();

        // The menu's top-left corner sits at the source's bottom-left. A setDropMenu call must
        // come before the action fires.
        m_mnuDrop.show(cmp, 0, cmp.getHeight());
    }
}
