// Stand-in for com.ralnoro.svcs.resource.platform.server.client.SasServer of the maker's platform services:
// a server component with its id, connections and properties.
package com.ralnoro.svcs.resource.platform.server.client;

import com.ralnoro.svcs.common.client.Reference;
import com.ralnoro.svcs.resource.platform.software.client.TCPIPConnection;

import java.util.Properties;

public class SasServer {

    private final String id;
    private final Reference<TCPIPConnection> connections;
    private final Properties properties;

    public SasServer(String id, Reference<TCPIPConnection> connections, Properties properties) {
        this.id = id;
        this.connections = connections;
        this.properties = properties;
    }

    public String getId() {
        return id;
    }

    public Reference<TCPIPConnection> getConnections() {
        return connections;
    }

    public Properties getProperties() {
        return properties;
    }
}
