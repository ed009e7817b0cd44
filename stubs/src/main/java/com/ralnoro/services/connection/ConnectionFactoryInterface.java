// Stand-in for the connection services' connection factory.
package com.ralnoro.services.connection;

public interface ConnectionFactoryInterface {
	ConnectionInterface getConnection(PasswordCredential credential) throws ConnectionFactoryException;

	ConnectionInterface getConnection(String userName, String password) throws ConnectionFactoryException;

	ConnectionInterface getConnection(String userName, String password, String authDomain)
			throws ConnectionFactoryException;
}
