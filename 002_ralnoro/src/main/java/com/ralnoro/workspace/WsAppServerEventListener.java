/*
 * Callback interface that receives each WsAppServerEvent through its single eventHappened method.
 */
package com.ralnoro.workspace;

import java.util.EventListener;

public interface WsAppServerEventListener extends EventListener
{
    public void eventHappened( WsAppServerEvent e );
}
