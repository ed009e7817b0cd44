// Stand-in for com.ralnoro.svcs.resource.platform.server.client.LogicalServer of the maker's platform services:
// a logical server: its name, the class of server it is, its context and its server components.
package com.ralnoro.svcs.resource.platform.server.client;

import com.ralnoro.svcs.common.client.Reference;

public class LogicalServer {

    private final String name;
    private final String classIdentifier;
    private final Reference<ServerContext> serverContext;
    private final Reference<Object> serverComponents;

    public LogicalServer(String name, String classIdentifier, Reference<ServerContext> serverContext,
            Reference<Object> serverComponents) {
        this.name = name;
        this.classIdentifier = classIdentifier;
        this.serverContext = serverContext;
        this.serverComponents = serverComponents;
    }

    public String getName() {
        return name;
    }

    public String getClassIdentifier() {
        return classIdentifier;
    }

    public Reference<ServerContext> getServerContext() {
        return serverContext;
    }

    public Reference<Object> getServerComponents() {
        return serverComponents;
    }
}
