/*
 * Holds the server handle that concrete decorators query in decorateIcon; setServer must run
 * before any decorateIcon call that reads m_server.
 */
package com.ralnoro.workspace.models.decorators;

import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.workspace.models.ISimpleObjectDecoratorElement;

public abstract class AbstractDecoratorElement implements ISimpleObjectDecoratorElement
{
    protected ServerInterface m_server;  

    /**
     * @see com.ralnoro.workspace.models.ISimpleObjectDecoratorElement#setServer(com.ralnoro.services.information.ServerInterface)
     */
    public void setServer(ServerInterface server)
    {
        this.m_server = server;
    }
}
