package com.ralnoro.workspace;

import javax.swing.JTabbedPane;
import javax.swing.UIManager;

/**
 * A WsOverlayableTabbedPane is a tab pane that lets you place components over the tab themselves.
 */
public class WsOverlayableTabbedPane extends JTabbedPane
{
    public WsOverlayableTabbedPane(int tabPlacement)
    {
        super(tabPlacement);
    }

    @Override
    public String getUIClassID()
    {
        // UIManager resolves this key to the class name stored below and calls its static createUI
        // to build the delegate.
        String sUIClassID=WsOverlayableTabbedPaneUI.class.getSimpleName();

        // Register the UI delegate on first use so this pane always gets WsOverlayableTabbedPaneUI
        if(!UIManager.getDefaults().containsKey(sUIClassID))
        {
            UIManager.put(sUIClassID,WsOverlayableTabbedPaneUI.class.getName());
        }

        return sUIClassID;
    }
}
