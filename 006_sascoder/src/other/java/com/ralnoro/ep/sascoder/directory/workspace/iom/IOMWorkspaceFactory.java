/*
 * Opens IOM bridge connections to a SAS workspace server and wraps the narrowed IWorkspace_1_1
 * object in an IOMWorkspace tied to the factory's RemoteSession. One overload looks up the stored
 * logins for an authentication domain through the directory provider and tries them in order. The
 * other connects with the given user and password. Both build a BridgeServer for the host and
 * port, get a connection factory for it and set the provider's locale on the credential. The
 * latest connection is kept in a field that each create call clears first.
 */
package com.ralnoro.ep.sascoder.directory.workspace.iom;

import com.ralnoro.ep.sascoder.directory.Login;
import com.ralnoro.ep.sascoder.directory.providers.IDirectoryProvider;
import com.ralnoro.ep.sascoder.directory.workspace.ISASWorkspace;
import com.ralnoro.ep.sascoder.directory.workspace.IWorkspaceFactory;
import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.utilities.StringUtil;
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

public class IOMWorkspaceFactory implements IWorkspaceFactory {
	private static final Logger _logger = Logger
			.getLogger(IOMWorkspaceFactory.class.getName());

	private RemoteSession _remoteSession;

	private ConnectionInterface _connection;
	private IDirectoryProvider _directoryProvider;

	public IOMWorkspaceFactory(IDirectoryProvider iDS,
			RemoteSession remoteSession) {
		_directoryProvider = iDS;
		_remoteSession = remoteSession;
	}

	public ISASWorkspace create(String name, String logicalName,
			String hostname, String port, String authDomain, String userName,
			String password) throws AuthenticationException, Exception {
		List<Login> logins = null;

		try {
			// Any lookup failure is rethrown as an AuthenticationException that carries only the
			// cause's message.
			logins = _directoryProvider.getLogins(authDomain);
		} catch (Exception e) {
			_logger.error(String.format(
					"Failed to obtain login for authDomain [%s].\r\n%s",
					authDomain, e.getMessage()));
			throw new AuthenticationException(e.getMessage());
		}

		// _connection is shared instance state, so it is cleared first to make the null check
		// below reflect only this call's attempts.
		_connection = null;

		final String classID = "440196d4-90f0-11d0-9f41-00a024bb830c";
		Server server = new BridgeServer(classID, hostname,
				Integer.parseInt(port));
		ConnectionFactoryConfiguration cxfConfig = new ManualConnectionFactoryConfiguration(
				server);
		ConnectionFactoryManager cxfManager = new ConnectionFactoryManager();
		ConnectionFactoryInterface cxf = cxfManager.getFactory(cxfConfig);
		Locale locale = _directoryProvider.getLocale();

		// If we have multiple accounts defined, we just want to keep trying to
		// authenticate until one works. If none of them work, throw final
		// exception on to the caller.
		Exception loginException = null;
		// With logins [A with an empty password, B rejected, C accepted], A is skipped, B's
		// InvalidCredentialsException is kept and C's connection ends the loop. Any other
		// exception stops the loop at once.
		for (Login login : logins) {
			try {
				if (StringUtil.isNullOrEmpty(login.Password))
					continue;

				PasswordCredential pwc = new PasswordCredential(login.Userid,
						login.Password);
				pwc.setLocale(locale);

				_connection = cxf.getConnection(pwc);
				break;
			} catch (InvalidCredentialsException ice) {
				loginException = ice;
				continue;
			} catch (Exception ex) {
				throw ex;
			}
		}

		// With no connection, the last remembered credential rejection is rethrown. If none was
		// recorded, because the list was empty or every login lacked a password, an
		// AuthenticationException names the domain.
		if (_connection == null) {
			if (loginException == null)
				throw new AuthenticationException(String.format(
						"No usable login for authDomain [%s].", authDomain));
			throw loginException;
		}

		org.omg.CORBA.Object obj = _connection.getObject();
		// A generated helper's narrow throws BAD_PARAM if the object does not support
		// IWorkspace_1_1.
		IWorkspace_1_1 iWorkspace = IWorkspace_1_1Helper.narrow(obj);

		// In this overload the caller's name, not the hostname, becomes the workspace name.
		IOMWorkspace ws = new IOMWorkspace(iWorkspace, name, port,
				_remoteSession);
		return ws;
	}

	public ISASWorkspace create(String hostname, String port, String user,
			String password) throws AuthenticationException, Exception {
		_connection = null;

		final String classID = "440196d4-90f0-11d0-9f41-00a024bb830c";
		Server server = new BridgeServer(classID, hostname,
				Integer.parseInt(port));
		ConnectionFactoryConfiguration cxfConfig = new ManualConnectionFactoryConfiguration(
				server);
		ConnectionFactoryManager cxfManager = new ConnectionFactoryManager();
		ConnectionFactoryInterface cxf = cxfManager.getFactory(cxfConfig);
		Locale locale = _directoryProvider.getLocale();
		// There is no login lookup or retry here: a rejected credential goes straight to the
		// caller.
		PasswordCredential pwc = new PasswordCredential(user, password);
		pwc.setLocale(locale);

		_connection = cxf.getConnection(pwc);

		org.omg.CORBA.Object obj = _connection.getObject();
		IWorkspace_1_1 iWorkspace = IWorkspace_1_1Helper.narrow(obj);

		// Here the hostname also serves as the workspace name.
		IOMWorkspace ws = new IOMWorkspace(iWorkspace, hostname, port,
				_remoteSession);
		return ws;
	}
}
