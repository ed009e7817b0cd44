package com.ralnoro.ep.sascoder.directory.workspace.iom;

import com.ralnoro.ep.sascoder.directory.Login;
import com.ralnoro.ep.sascoder.directory.providers.IDirectoryProvider;
import com.ralnoro.ep.sascoder.directory.workspace.ISASWorkspace;
import com.ralnoro.ep.sascoder.directory.workspace.IWorkspaceFactory;
import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.utilities.SecureString;
import com.ralnoro.ep.sascoder.utilities.pool.IPoolable;
import com.ralnoro.iom.SAS.IWorkspace_1_1;
import com.ralnoro.iom.SAS.IWorkspace_1_1Helper;
import com.ralnoro.services.connection.BridgeServer;
import com.ralnoro.services.connection.ConnectionFactoryConfiguration;
import com.ralnoro.services.connection.ConnectionFactoryInterface;
import com.ralnoro.services.connection.ConnectionFactoryManager;
import com.ralnoro.services.connection.ConnectionInterface;
import com.ralnoro.services.connection.InvalidCredentialsException;
import com.ralnoro.services.connection.ManualConnectionFactoryConfiguration;
import com.ralnoro.services.connection.PasswordCredential;
import com.ralnoro.services.connection.Server;

import java.util.List;
import java.util.Locale;

import javax.naming.AuthenticationException;

import org.apache.log4j.Logger;

/**
 * Manages creation of IOMWorkspace instances.
 */
public class IOMWorkspaceFactory implements IWorkspaceFactory {
	private static final Logger _logger = Logger.getLogger(IOMWorkspaceFactory.class.getName());
	private RemoteSession _remoteSession;
	private ConnectionInterface _connection;
	private IDirectoryProvider _directoryProvider;

	/**
	 * Constructor
	 * 
	 * @param iDS
	 *            The Directory Provider
	 * @param remoteSession
	 *            The remoteSession associated with the IOMWorkspaceFactory
	 * 
	 */
	public IOMWorkspaceFactory(IDirectoryProvider iDS, RemoteSession remoteSession) {
		_directoryProvider = iDS;
		_remoteSession = remoteSession;
	}

	/**
	 * Creates a workspace.
	 * 
	 * @param name
	 *            The name of the workspace
	 * @param logicalName
	 *            The title of the workspace
	 * @param hostname
	 *            The hostname
	 * @param port
	 *            The Port
	 * @param authDomain
	 *            The AuthDomain
	 * @param userName
	 *            The UserId
	 * @param password
	 *            The password
	 * @param priority
	 *            The workspace Priority
	 * @return The returned workspace
	 * @throws AuthenticationException
	 *             Unable to log on to workspace.
	 */
	@Override
	public ISASWorkspace create(String name, String logicalName, String hostname, String port, String authDomain,
			String userName, SecureString password, IPoolable.Priority priority) throws AuthenticationException,
			Exception {

		List<Login> logins = null;
		try {
			logins = _directoryProvider.getLogins(authDomain);
		} catch (Exception e) {
			_logger.error(String.format("Failed to obtain login for authDomain [%s].\r\n%s", authDomain, e));

			// Any failure while reading the logins becomes an AuthenticationException that carries
			// only the original message, so the stack trace survives only in the log entry above.
			throw new AuthenticationException(e.getMessage());
		}

		// The field is cleared before the loop so that a null after the loop means no login
		// connected, rather than a connection left over from an earlier call on this instance.
		_connection = null;

		// Set up connection for bridge mode
		String classID = "440196d4-90f0-11d0-9f41-00a024bb830c"; // IWorkspace_1_1
																	// interface
		Server server = new BridgeServer(classID, hostname, Integer.parseInt(port));
		ConnectionFactoryConfiguration cxfConfig = new ManualConnectionFactoryConfiguration(server);
		// Create connection factory manager
		ConnectionFactoryManager cxfManager = new ConnectionFactoryManager();
		// Create connection factory using configuration
		ConnectionFactoryInterface cxf = cxfManager.getFactory(cxfConfig);

		// Set the locale on the credential
		Locale locale = _directoryProvider.getLocale();
		Exception loginException = null;
		// Logins are tried in list order and the first one that connects wins. An empty list
		// leaves the connection null with no saved exception, which leads to the "No usable login"
		// error below.
		for (Login login : logins) {
			// Create credential with userID and password
			try {
				// Skip logins without a password
				if (login.Password.length() <= 0)
					continue;

				PasswordCredential pwc = new PasswordCredential(login.Userid, login.Password.unsealAsString());
				pwc.setLocale(locale);
				_connection = cxf.getConnection(pwc);
				break; // break out since first login succeeded
			} catch (InvalidCredentialsException ice) {
				// Only rejected credentials move on to the next login. The most recent rejection
				// is kept so the caller sees the last failure when every login is refused.
				loginException = ice; // save exception in case this is the last
										// failed try
			} catch (Exception ex) {
				// Any other failure, such as the server being unreachable, stops the search at
				// once without trying the remaining logins.
				throw ex; // don't continue to try to get a login
			}
		}

		// This is reached when every login was skipped for having no password or was rejected by
		// the server.
		if (_connection == null) {
			if (loginException == null) {
				throw new AuthenticationException(String.format("No usable login for authDomain [%s].", authDomain));
			}
			throw loginException;
		}

		org.omg.CORBA.Object obj = _connection.getObject();
		// This narrows the bridge object to the workspace interface whose class ID was passed to
		// the BridgeServer above.
		IWorkspace_1_1 iWorkspace = IWorkspace_1_1Helper.narrow(obj);

		// This workspace is identified by the caller's name, while the five-argument overload uses
		// the hostname instead.
		return new IOMWorkspace(iWorkspace, name, port, _remoteSession, priority);
	}

	/**
	 * Creates an IOM Workspace object.
	 * 
	 * Creates a bridge connection and creates a unique IOMWorkspace for that
	 * connection.
	 * 
	 * @param hostname
	 *            The IOM Server hostname to create a workspace against
	 * @param port
	 *            The IOM Port to create a workspace against
	 * @param user
	 *            The user name to connecting to the IOM Workspace with
	 * @param password
	 *            The password to use when connecting
	 * @param priority
	 *            The workspace Priority
	 * @return The new IOM Workspace
	 * @throws AuthenticationException
	 *             Could not authenticate to the IOM With the given credentials
	 * @throws Exception
	 *             There was a problem instantiating the new IOM Workspace
	 */
	@Override
	public ISASWorkspace create(String hostname, String port, String user, SecureString password,
			IPoolable.Priority priority) throws AuthenticationException, Exception {

		// The field is cleared first so that a failed connection leaves it null rather than
		// holding a previous connection.
		_connection = null;

		// Set up connection for bridge mode
		String classID = "440196d4-90f0-11d0-9f41-00a024bb830c"; // IWorkspace_1_1
																	// interface
		Server server = new BridgeServer(classID, hostname, Integer.parseInt(port));
		ConnectionFactoryConfiguration cxfConfig = new ManualConnectionFactoryConfiguration(server);
		// Create connection factory manager
		ConnectionFactoryManager cxfManager = new ConnectionFactoryManager();
		// Create connection factory using configuration
		ConnectionFactoryInterface cxf = cxfManager.getFactory(cxfConfig);

		// Set the locale on the credential
		Locale locale = _directoryProvider.getLocale();

		// Create credential with userID and password
		PasswordCredential pwc = new PasswordCredential(user, password.unsealAsString());
		pwc.setLocale(locale);
		// There is a single attempt with no retry. Invalid credentials or connection errors
		// propagate straight to the caller.
		_connection = cxf.getConnection(pwc);

		org.omg.CORBA.Object obj = _connection.getObject();
		IWorkspace_1_1 iWorkspace = IWorkspace_1_1Helper.narrow(obj);

		return new IOMWorkspace(iWorkspace, hostname, port, _remoteSession, priority);
	}
}
