package com.ralnoro.workspace.models;

import com.ralnoro.services.information.ServerInterface;

/**
 * A decorator that is given the server used to look up details of the
 * decorated objects.
 */
public interface ISimpleObjectDecoratorElement extends ISimpleObjectDecorator
{
    /**
     * Set the server used to fetch metadata of the decorated objects.
     * 
     * @param server The metadata server.
     */
    void setServer(ServerInterface server);
}
