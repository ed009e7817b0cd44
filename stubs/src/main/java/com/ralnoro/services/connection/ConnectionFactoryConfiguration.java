// Stand-in for the connection services' connection factory configuration.
package com.ralnoro.services.connection;

public interface ConnectionFactoryConfiguration {
	Server getServer();
}
