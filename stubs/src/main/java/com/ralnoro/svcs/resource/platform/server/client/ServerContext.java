// Stand-in for com.ralnoro.svcs.resource.platform.server.client.ServerContext of the maker's platform services:
// the application server context a logical server belongs to.
package com.ralnoro.svcs.resource.platform.server.client;

public class ServerContext {

    private final String name;

    public ServerContext(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
