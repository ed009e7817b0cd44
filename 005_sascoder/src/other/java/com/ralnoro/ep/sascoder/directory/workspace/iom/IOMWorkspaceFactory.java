/*
 * Opens IOM workspace connections through a bridge server and wraps each connection in an
 * IOMWorkspace. One create method takes logins for an auth domain from the directory provider and
 * tries them in order until one connects. The other create method uses a single given user and
 * password. Both build a connection factory for the host and port, set the provider's locale on
 * the credential, store the connection in m_Connection and narrow its object to a workspace.
 */
package com.ralnoro.ep.sascoder.directory.workspace.iom;

import com.ralnoro.ep.sascoder.directory.CredentialsRequiredEventListener;
import com.ralnoro.ep.sascoder.directory.Login;
import com.ralnoro.ep.sascoder.directory.providers.IDirectoryProvider;
import com.ralnoro.ep.sascoder.directory.workspace.ISASWorkspace;
import com.ralnoro.ep.sascoder.directory.workspace.IWorkspaceFactory;
import com.ralnoro.ep.sascoder.utilities.Event;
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

/**
 * The IomWorkspaceFactory attempts to login under various credentials
 */
public class IOMWorkspaceFactory implements IWorkspaceFactory {

    /**
     * Creates the factory for the given directory provider.
     *
     * @param iDS the directory provider used for logins and locale
     */
    public IOMWorkspaceFactory(IDirectoryProvider iDS) {
        m_DS = iDS;
        CredentialsRequired = new Event(CredentialsRequiredEventListener.class.getName());
    }

    @Override
    public ISASWorkspace create(String name, String logicalName, String host, String port, String authDomain) throws AuthenticationException, Exception {
        List<Login> logins = null;

        try {
            logins = m_DS.getLogins(authDomain);
        }
        catch (Exception e) {
            s_Logger.error(String.format("Failed to obtain login for authDomain [%s].\r\n%s", authDomain, e.getMessage()));
            // Any failure to read logins is rethrown as AuthenticationException carrying only the
            // original message.
            throw new AuthenticationException(e.getMessage());
        }

        org.omg.CORBA.Object obj;
        IWorkspace_1_1 iWorkspace;

        // Cleared so that the check after the loop reflects only this call.
        m_Connection = null;
        // Create the server
        String classID = "440196d4-90f0-11d0-9f41-00a024bb830c";
        // The port string is parsed here, so a non-numeric port throws NumberFormatException
        // before any connection attempt.
        Server server = new BridgeServer(classID, host, Integer.parseInt(port));
        final ConnectionFactoryConfiguration cxfConfig = new ManualConnectionFactoryConfiguration(server);

        // Create the connection factory manager
        ConnectionFactoryManager cxfManager = new ConnectionFactoryManager();
        ConnectionFactoryInterface cxf = cxfManager.getFactory(cxfConfig);

        // server PI (format) is based on locale lang
        Locale locale = m_DS.getLocale();
        Exception loginException = null;

        // User Credentials
        for (Login login : logins) {
            try
            {
                // Logins without a password are skipped and do not count as attempts.
                if (StringUtil.isNullOrEmpty(login.Password))
                    continue;

                PasswordCredential pwc = new PasswordCredential(login.Userid, login.Password);
                pwc.setLocale(locale);

                m_Connection = cxf.getConnection(pwc);
                break;
            }
            catch (InvalidCredentialsException ice) {
                // A rejected login is remembered and the next one tried; any other exception
                // aborts the whole create.
                loginException = ice;
                continue;
            }
            catch (Exception ex) {
                throw ex;
            }
        }

        // For example, with logins [A without password, B wrong, C right], A is skipped, B's
        // exception is recorded and C connects. If every login lacks a password,
        // AuthenticationException is thrown; otherwise the last rejection is rethrown.
        if (m_Connection == null) {
            // no login with a password was tried
            if (loginException == null) {
                throw new AuthenticationException(String.format("No usable login for authDomain [%s]", authDomain));
            }
            throw loginException;
        }

        obj = m_Connection.getObject();
        iWorkspace = IWorkspace_1_1Helper.narrow(obj);

        // The workspace receives the pool name and the port string that was passed in.
        return new IOMWorkspace(iWorkspace, name, port);
    }

    @Override
    public ISASWorkspace create(String host, String port, String user, String password) throws AuthenticationException, Exception {
        org.omg.CORBA.Object obj;
        IWorkspace_1_1 iWorkspace;

        m_Connection = null;
        // Create the server
        String classID = "440196d4-90f0-11d0-9f41-00a024bb830c";
        Server server = new BridgeServer(classID, host, Integer.parseInt(port));
        final ConnectionFactoryConfiguration cxfConfig = new ManualConnectionFactoryConfiguration(server);

        // Create the connection factory manager
        ConnectionFactoryManager cxfManager = new ConnectionFactoryManager();
        ConnectionFactoryInterface cxf = cxfManager.getFactory(cxfConfig);

        // server PI (format) is based on locale lang
        Locale locale = m_DS.getLocale();

        // User Credentials
        PasswordCredential pwc = new PasswordCredential(user, password);
        pwc.setLocale(locale);

        // There is a single attempt, so invalid credentials or connection errors propagate to the
        // caller.
        m_Connection = cxf.getConnection(pwc);

        obj = m_Connection.getObject();
        iWorkspace = IWorkspace_1_1Helper.narrow(obj);

        // The host is used as the workspace name here.
        return new IOMWorkspace(iWorkspace, host, port);
    }

    private static final Logger s_Logger = Logger.getLogger(IOMWorkspaceFactory.class.getName());

    static final int c_MaxRetries = 3;

    protected ConnectionInterface m_Connection;
    protected IDirectoryProvider m_DS;

    public final Event CredentialsRequired;
}
