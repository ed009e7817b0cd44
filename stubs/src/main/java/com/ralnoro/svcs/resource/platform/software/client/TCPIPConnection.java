// Stand-in for com.ralnoro.svcs.resource.platform.software.client.TCPIPConnection of the maker's platform services:
// where a server listens and the authentication domain of its logins.
package com.ralnoro.svcs.resource.platform.software.client;

public class TCPIPConnection {

    private final String hostname;
    private final long port;
    private final String authenticationDomain;

    public TCPIPConnection(String hostname, long port, String authenticationDomain) {
        this.hostname = hostname;
        this.port = port;
        this.authenticationDomain = authenticationDomain;
    }

    public String getHostname() {
        return hostname;
    }

    public long getPort() {
        return port;
    }

    public String getAuthenticationDomain() {
        return authenticationDomain;
    }
}
