// Stand-in for the connection services' manager of platform connection factories. The compute server
// stand-in defines no authentication domains and is reached with a user name and password through
// ConnectionFactoryManager, so a platform user context cannot connect to it.
package com.ralnoro.services.connection.platform;

import java.util.Collections;
import java.util.List;

import com.ralnoro.services.connection.ConnectionFactoryException;
import com.ralnoro.services.connection.ConnectionInterface;
import com.ralnoro.services.user.UserContextInterface;

public class PlatformConnectionFactoryManager {
	public static PlatformConnectionFactoryInterface getPlatformConnectionFactory(
			PlatformConnectionFactoryConfiguration config) throws ConnectionFactoryException {
		return new PlatformConnectionFactoryInterface() {
			@Override
			public List getDomains() {
				return Collections.emptyList();
			}

			@Override
			public ConnectionInterface getConnection(UserContextInterface userContext) throws ConnectionFactoryException {
				throw new ConnectionFactoryException(
						"The compute server stand-in accepts a user name and password only, not a platform user context.");
			}
		};
	}
}
