// Stand-in for com.ralnoro.svcs.resource.platform.server.client.ServerService of the maker's platform services:
// lists the logical servers defined on the platform (those registered with it).
package com.ralnoro.svcs.resource.platform.server.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServerService {

    private final List<LogicalServer> logicalServers = new CopyOnWriteArrayList<LogicalServer>();

    public void addLogicalServer(LogicalServer logicalServer) {
        logicalServers.add(logicalServer);
    }

    public void setLogicalServers(List<LogicalServer> logicalServers) {
        this.logicalServers.addAll(logicalServers);
    }

    public List<LogicalServer> getLogicalServersFull() {
        return logicalServers;
    }
}
