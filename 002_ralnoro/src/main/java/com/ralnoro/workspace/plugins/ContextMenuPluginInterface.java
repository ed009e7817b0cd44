package com.ralnoro.workspace.plugins;

import com.ralnoro.plugins.PluginInterface;
import com.ralnoro.workspace.WsActionContextInterface;

import java.util.List;

/**
 * Interface for the ContextMenuPlugin class.
 */
public interface ContextMenuPluginInterface extends PluginInterface {
    /**
     * Use this API to add your menu on the context menu.
     * 
     * @param context
     *            a WsActionContextInterface
     * @return the menu items to add to the context menu
     */
    public List getContextMenuItems(WsActionContextInterface context);

}
