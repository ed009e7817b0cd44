/*
 * Fills in the login module's user name and password from the credential map of the workspace's
 * current metadata connection, but only when no user name was already set. If there is no factory
 * or no connection, both fields stay as they were. A RemoteException while fetching the connection
 * or its credentials is rethrown as an IllegalStateException.
 */
package com.ralnoro.workspace.jaas;

import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdOMRConnection;
import com.ralnoro.services.security.login.SasLoginModule;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.Map;

public class WorkspaceLoginModule extends SasLoginModule
{
   private static final String WORKSPACE_USERNAME  = "Username";
   private static final String WORKSPACE_PASSWORD  = "Password";
   
   /**
    * Takes the user name and password from the metadata connection's
    * credentials when no user name has been set.
    */
   @Override
   protected final void overrideAuthParams() throws IllegalStateException
   {
      // The check is made before any remote call, so a caller-supplied user name keeps its
      // password as well, even when the connection carries credentials.
      final boolean isUserUndefined = (_username == null);

		MdFactory mdFactory = getMdFactory();

      if (mdFactory != null)
      {
         try
         {
            final MdOMRConnection mdOMRConnection = mdFactory.getConnection();

            if (mdOMRConnection != null)
            {
               final Map<String, String> properties = mdOMRConnection.getCredentialMap();

               if (isUserUndefined)
               {
                  // Map.get gives null for a missing key, so a credential map without these
                  // entries leaves both fields null.
                  _username = properties.get(WORKSPACE_USERNAME);
                  _password = properties.get(WORKSPACE_PASSWORD);
               }
            }
         }
         catch (RemoteException e)
         {
         	throw new IllegalStateException(e);
         }
      }
   }
   
	/**
	 * @return an MdFactory.
	 */
	public MdFactory getMdFactory()
	{
		return Workspace.getMdFactory(); 
	}
}
