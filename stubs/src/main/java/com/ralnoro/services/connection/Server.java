// Stand-in for the connection services' description of a server to connect to (class id, host, port).
package com.ralnoro.services.connection;

public abstract class Server {
	private final String classID;
	private final String host;
	private final int port;

	protected Server(String classID, String host, int port) {
		this.classID = classID;
		this.host = host;
		this.port = port;
	}

	public String getClassID() {
		return classID;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}
}
