// Stand-in for the connection services' bridge protocol server description.
package com.ralnoro.services.connection;

public class BridgeServer extends Server {
	public BridgeServer(String classID, String host, int port) {
		super(classID, host, port);
	}
}
