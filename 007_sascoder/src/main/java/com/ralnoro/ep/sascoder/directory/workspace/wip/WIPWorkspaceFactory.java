/*
 * Creates an ISASWorkspace by asking the Spring-managed workspace factory service for a new
 * workspace, configured with the caller's logical name, the directory provider's locale and a
 * fixed set of ODS file events. When both a username and a password are given, they are registered
 * with the credential management service before the request. After the request they are added to
 * the local user's context, which is passed to the conversion of the service workspace into an IOM
 * IWorkspace. The result is wrapped in an IOMWorkspace with the caller's name, port, remote
 * session and priority. The shorter create overload is not supported.
 */
package com.ralnoro.ep.sascoder.directory.workspace.wip;

import com.ralnoro.ep.sascoder.directory.MissingCredentialsException;
import com.ralnoro.ep.sascoder.directory.providers.IDirectoryProvider;
import com.ralnoro.ep.sascoder.directory.workspace.ISASWorkspace;
import com.ralnoro.ep.sascoder.directory.workspace.IWorkspaceFactory;
import com.ralnoro.ep.sascoder.directory.workspace.iom.IOMWorkspace;
import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.utilities.SecureString;
import com.ralnoro.ep.sascoder.utilities.pool.IPoolable;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserIdentityInterface;
import com.ralnoro.svcs.authentication.client.CredentialManagementService;
import com.ralnoro.svcs.authentication.client.MissingIdentityForDomainException;
import com.ralnoro.svcs.authentication.client.SimpleIdentityInterface;
import com.ralnoro.svcs.authentication.client.SimpleUserIdentity;
import com.ralnoro.svcs.authentication.helper.FoundationServicesUserSessionFactory;
import com.ralnoro.svcs.workspace.client.WorkspaceFactoryServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.svcs.workspace.client.types.ODSEventsProfile;
import com.ralnoro.svcs.workspace.client.types.ODSFileEventEnum;
import com.ralnoro.svcs.workspace.client.types.ODSFileEventEnumList;
import com.ralnoro.svcs.workspace.client.types.WorkspaceOptions;
import com.ralnoro.svcs.workspace.impl.ServiceConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.naming.AuthenticationException;

import org.apache.commons.lang.NotImplementedException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.ContextLoader;

public class WIPWorkspaceFactory implements IWorkspaceFactory
{
   private static final Logger _logger = LogManager.getLogger(WIPWorkspaceFactory.class.getName());

   /**
    * Read once from the directory provider in the constructor, so every workspace this factory
    * creates gets the same locale string; a null provider fails there with a NullPointerException.
    */
   private Locale _locale;
   private RemoteSession _remoteSession;
   
   /**
    * Constructor accepting the directory and RemoteSession handle.
    * @param iDS An IDirectoryProvider handle.
    * @param remoteSession A RemoteSession handle.
    */
   public WIPWorkspaceFactory(IDirectoryProvider iDS, RemoteSession remoteSession)
   {
      _locale = iDS.getLocale();
      _remoteSession = remoteSession;
   }
   
   /**
    * Connects to an IWorkspace and returns an ISASWorkspace.
    */
   @Override
   public ISASWorkspace create(String name, 
                               String logicalName, 
                               String hostname, 
                               String port, 
                               String authDomain, 
                               String userName,
                               SecureString password,
                               IPoolable.Priority priority) throws AuthenticationException, Exception
   {
      // Needs a web application context published by Spring's ContextLoader for the current
      // thread; without one, ctx is null and the getBean call below throws a NullPointerException.
      // Beans are looked up by name on every call.
      ApplicationContext ctx = ContextLoader.getCurrentWebApplicationContext();
      _logger.info("Retrieving workspace factory service.");
      WorkspaceFactoryServiceInterface workspaceFactoryService = (WorkspaceFactoryServiceInterface)ctx.getBean("workspaceFactoryService");
   
      _logger.info("Setting up workspace options.");
      WorkspaceOptions wso = new WorkspaceOptions();
      wso.setLogicalName(logicalName);
      wso.setLocale(_locale.toString());
   
      // Request ODS file events for the workspace
      ArrayList<ODSFileEventEnum> odsEventList = new ArrayList<ODSFileEventEnum>();
      odsEventList.add(ODSFileEventEnum.COMPLETE);
      odsEventList.add(ODSFileEventEnum.FILE_CLOSE);
      odsEventList.add(ODSFileEventEnum.FILE_OPEN);
      odsEventList.add(ODSFileEventEnum.ANCHOR_ELEMENT);
      
      ODSFileEventEnumList odsFileEventEnumList = new ODSFileEventEnumList();
      odsFileEventEnumList.setItems(odsEventList);
      ODSEventsProfile odsEventsProfile = new ODSEventsProfile();
      odsEventsProfile.setEventTypes(odsFileEventEnumList);
      wso.setODSEventsProfile(odsEventsProfile);
                              
      WorkspaceServiceInterface ws = null;
      CredentialManagementService cms = (CredentialManagementService)ctx.getBean("credentialManagementService");
      List<SimpleIdentityInterface> providedIdentityList = null;
      // An identity is registered only when both userName and password are non-null; authDomain is
      // passed through as given, even if null.
      if (null != userName && null != password)
      {
         _logger.info("Using a provided username and password.");
         providedIdentityList = new ArrayList<SimpleIdentityInterface>();
         // The SecureString is unsealed to a plain string here because SimpleUserIdentity takes
         // the password as text.
         providedIdentityList.add(new SimpleUserIdentity(userName, password.unsealAsString(), authDomain));
         cms.addIdentities(providedIdentityList);
      }
      
      // Only MissingIdentityForDomainException is handled below; any other exception from the
      // service call propagates unchanged.
      try
      {
         _logger.info("Calling newWorkspaceWithOptions()");
         ws = workspaceFactoryService.newWorkspaceWithOptions(wso);
         _logger.info("Finished call to newWorkspaceWithOptions()");
      }
      catch (MissingIdentityForDomainException ex)
      {
          _logger.info("Unable to connect to workspace due to missing identity for domain.", ex);
          // Removes the identities registered just above so a failed attempt does not leave them
          // with the credential service; the list is null when no credentials were provided.
          if (null != providedIdentityList)
          {
             cms.removeIdentities(providedIdentityList);
          }
          // Wraps the service exception in the module's own type, keeping its message and the
          // original as cause.
          throw new com.ralnoro.ep.sascoder.directory.MissingCredentialsException(ex.getMessage(), ex);
      }
      
      FoundationServicesUserSessionFactory userSessionFactory = (FoundationServicesUserSessionFactory)ctx.getBean("userSessionFactory");
      
      // Repeats the same non-null check as above, so the provided credentials reach both the
      // credential service and the user context used for conversion.
      UserContextInterface userContext = userSessionFactory.getLocalUser();
      if (null != userName && null != password)
      {
         _logger.info("Adding provided username and password to user context.");
         // The nested identity keeps the SecureString and unseals it only when getCredential is
         // called.
         userContext.addIdentity(new UserIdentity(userName, password, authDomain));
      }

      _logger.info("Using ServiceConverter to convert workspace.");
      // Converts the service-level workspace into an IOM IWorkspace bound to the user context
      // filled above.
      IWorkspace iWorkspace = ServiceConverter.convert(ws, userContext);
      _logger.info("Finished call to ServiceConverter.");
      return new IOMWorkspace(iWorkspace, name, port, _remoteSession, priority);
   }
   
   /**
    * Not supported by this factory.
    */
   @Override
   public ISASWorkspace create(String hostname,
                               String port,
                               String user,
                               SecureString password,
                               IPoolable.Priority priority) throws AuthenticationException, Exception
   {
      // Always throws, so callers must use the eight-argument create.
      throw new NotImplementedException();
   }
   
   /**
    * Minimal identity holding a user id, password and domain; only getDomain, getPrincipal and
    * getCredential return stored data, and every setter ignores its argument.
    */
   class UserIdentity implements UserIdentityInterface
   {
      String _userid;
      String _authDomain;
      SecureString _password;
      
      UserIdentity(String userid, SecureString password, String authDomain)
      {
         _userid = userid;
         _password = password;
         _authDomain = authDomain;
      }
      
      public boolean isAuthenticated()
      {
         // Always reports not authenticated, and setAuthenticated cannot change that.
         return false;
      }

      @Override
      public boolean isPrimary()
      {
         return false;
      }

      /**
       * Setters are empty, so the values fixed in the constructor cannot be replaced.
       */
      @Override
      public void setAuthenticated(boolean value)
      {
         
      }

      @Override
      public String getDomain()
      {
         return _authDomain;
      }

      @Override
      public void setDomain(String domain)
      {
         
      }

      @Override
      public Object getUserIdentity()
      {
         // Returns null here, as do getResolvedUserName and getMechanism; callers get the user
         // only through getPrincipal.
         return null;
      }

      @Override
      public void setUserIdentity(Object identity)
      {
         
      }

      @Override
      public String getResolvedUserName()
      {
         return null;
      }

      @Override
      public void setPrincipal(Object principal)
      {
         
      }

      @Override
      public Object getPrincipal()
      {
         // The principal is the raw user id string as passed to create.
         return _userid;
      }

      @Override
      public void setCredential(Object credential)
      {
         
      }

      @Override
      public Object getCredential()
      {
         // Unseals the password on every call; create builds this class only when the password is
         // non-null, so the call has an object to act on.
         return _password.unsealAsString();
      }

      @Override
      public String getMechanism()
      {
         return null;
      }
   }
}
