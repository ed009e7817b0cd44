// Stand-in for the connection services' factory of connections to a platform-defined server.
package com.ralnoro.services.connection.platform;

import java.util.List;

import com.ralnoro.services.connection.ConnectionFactoryException;
import com.ralnoro.services.connection.ConnectionInterface;
import com.ralnoro.services.user.UserContextInterface;

public interface PlatformConnectionFactoryInterface {
	List getDomains() throws ConnectionFactoryException;

	ConnectionInterface getConnection(UserContextInterface userContext) throws ConnectionFactoryException;
}
