// Stand-in for the connection services' configuration that finds a server through the metadata server by
// its logical name. The stand-in has no such definitions, so it names no server and connecting fails.
package com.ralnoro.services.connection.omr;

import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.services.connection.ConnectionFactoryConfiguration;
import com.ralnoro.services.connection.Server;

public class OMRConnectionFactoryConfiguration implements ConnectionFactoryConfiguration {
	private final String logicalServerName;

	public OMRConnectionFactoryConfiguration(IOMI metadata, String repositoryId, String logicalServerName) {
		this.logicalServerName = logicalServerName;
	}

	public String getLogicalServerName() {
		return logicalServerName;
	}

	@Override
	public Server getServer() {
		return null;
	}
}
