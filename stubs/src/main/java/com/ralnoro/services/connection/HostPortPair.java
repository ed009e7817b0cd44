// Stand-in for the connection services' host and port of one server of a cluster.
package com.ralnoro.services.connection;

import java.util.Locale;

public class HostPortPair {
    private final String host;
    private final int port;

    public HostPortPair(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof HostPortPair && ((HostPortPair) other).port == port
                && ((HostPortPair) other).host.equalsIgnoreCase(host);
    }

    @Override
    public int hashCode() {
        return host.toLowerCase(Locale.ROOT).hashCode() * 31 + port;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
