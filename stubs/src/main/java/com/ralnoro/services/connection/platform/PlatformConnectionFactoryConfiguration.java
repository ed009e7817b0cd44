// Stand-in for the connection services' configuration naming a server defined in the platform's metadata.
package com.ralnoro.services.connection.platform;

import com.ralnoro.services.information.metadata.LogicalServerInterface;

public class PlatformConnectionFactoryConfiguration {
	private final LogicalServerInterface logicalServer;

	public PlatformConnectionFactoryConfiguration(LogicalServerInterface logicalServer) {
		this.logicalServer = logicalServer;
	}

	public LogicalServerInterface getLogicalServer() {
		return logicalServer;
	}
}
