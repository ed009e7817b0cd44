package com.ralnoro.workspace;

/**
 * A view shown in a frame on the workspace desktop.
 */
public interface WsView
{
    public WAInternalFrame getFrame();
}
