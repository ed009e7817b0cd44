// Stand-in for the connection services' configuration naming one server by hand.
package com.ralnoro.services.connection;

public class ManualConnectionFactoryConfiguration implements ConnectionFactoryConfiguration {
	private final Server server;

	public ManualConnectionFactoryConfiguration(Server server) {
		this.server = server;
	}

	@Override
	public Server getServer() {
		return server;
	}
}
