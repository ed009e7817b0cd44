// Stand-in for the connection services' factory manager: hands out factories that connect in-process to the
// compute server stand-in.
package com.ralnoro.services.connection;

import java.util.Locale;

import com.ralnoro.iom.server.Workspace;

public class ConnectionFactoryManager {
	/** Class id of the workspace (compute) server, the only server class the stand-in serves. */
	public static final String WORKSPACE_CLASS_ID = "440196d4-90f0-11d0-9f41-00a024bb830c";
	/** System properties (copied from the host's init.properties) holding the one accepted sign-in. */
	public static final String USER_PROPERTY = "stub.iom.user";
	public static final String PASSWORD_PROPERTY = "stub.iom.password";

	public ConnectionFactoryInterface getFactory(ConnectionFactoryConfiguration config) {
		return new Factory(config.getServer());
	}

	public String getFactoryLoggerName(ConnectionFactoryConfiguration config) {
		return ConnectionFactoryManager.class.getName() + "." + config.getClass().getSimpleName();
	}

	private static final class Factory implements ConnectionFactoryInterface {
		private final Server server;

		Factory(Server server) {
			this.server = server;
		}

		@Override
		public ConnectionInterface getConnection(PasswordCredential credential) throws ConnectionFactoryException {
			return connect(credential.getUserName(), credential.getPassword(), credential.getLocale());
		}

		@Override
		public ConnectionInterface getConnection(String userName, String password) throws ConnectionFactoryException {
			return connect(userName, password, Locale.getDefault());
		}

		@Override
		public ConnectionInterface getConnection(String userName, String password, String authDomain)
				throws ConnectionFactoryException {
			// The auth domain is ignored in this stub, unlike the library's factory, which uses it
			// in signing in to the server.
			return connect(userName, password, Locale.getDefault());
		}

		private ConnectionInterface connect(String userName, String password, Locale locale)
				throws ConnectionFactoryException {
			if (server == null) {
				throw new ConnectionFactoryException("No server is defined for this configuration.");
			}
			if (!WORKSPACE_CLASS_ID.equalsIgnoreCase(server.getClassID())) {
				throw new ConnectionFactoryException("No server of class " + server.getClassID() + " at "
						+ server.getHost() + ":" + server.getPort());
			}
			String user = System.getProperty(USER_PROPERTY);
			String pass = System.getProperty(PASSWORD_PROPERTY);
			// This stub accepts only the one user name and password held in the system properties,
			// whereas the library's factory passes the credentials to the server, which checks
			// them.
			if (user == null || pass == null || !user.equals(userName) || !pass.equals(password)) {
				throw new InvalidCredentialsException("The user name or password is not valid.");
			}
			Workspace workspace = new Workspace(userName, locale);
			return new ConnectionInterface() {
				@Override
				public org.omg.CORBA.Object getObject() {
					return workspace;
				}

				@Override
				public void close() {
					workspace.Close();
				}
			};
		}
	}
}
