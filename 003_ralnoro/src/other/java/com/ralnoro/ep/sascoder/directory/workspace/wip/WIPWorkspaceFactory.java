/*
 * Creates SAS workspaces through the Foundation Services workspace factory, which it looks up in
 * the Spring web application context, and wraps each result as an IOMWorkspace. The first create
 * method builds WorkspaceOptions from the logical name, the locale captured at construction and an
 * ODS event profile. It then registers any supplied user name and password with the credential
 * management service, requests the workspace and converts it to an IOM IWorkspace using the local
 * user context. The nested UserIdentity carries the same credentials into that user context, and
 * the locale and remote session fields are set only by the constructor.
 */
package com.ralnoro.ep.sascoder.directory.workspace.wip;

import com.ralnoro.ep.sascoder.directory.MissingCredentialsException;
import com.ralnoro.ep.sascoder.directory.providers.IDirectoryProvider;
import com.ralnoro.ep.sascoder.directory.workspace.ISASWorkspace;
import com.ralnoro.ep.sascoder.directory.workspace.IWorkspaceFactory;
import com.ralnoro.ep.sascoder.directory.workspace.iom.IOMWorkspace;
import com.ralnoro.ep.sascoder.session.RemoteSession;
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
import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.ContextLoader;

public class WIPWorkspaceFactory implements IWorkspaceFactory
{
	/**
	 * The logger
	 */ 
	private static final Logger _logger = Logger.getLogger( WIPWorkspaceFactory.class.getName()); 
	
	/**
	 * The locale
	 */
	private Locale _locale;
	
	/**
	 * The remote session
	 */
	private RemoteSession _remoteSession;
	
	/**
	 * Constructor
	 */
	public WIPWorkspaceFactory( final IDirectoryProvider iDS, final RemoteSession remoteSession )
	{
		// The locale is read from the directory provider only here, and create later sends its
		// toString form as the workspace locale.
		_locale = iDS.getLocale();
		_remoteSession = remoteSession;
	}

	@Override
	public ISASWorkspace create( String name, String logicalName, String hostname, String port, String authDomain, String userName, String password, 
			                     IPoolable.Priority priority ) throws AuthenticationException, Exception
	{
		//
		// retrieve spring objects
		//
		final ApplicationContext ctx = ContextLoader.getCurrentWebApplicationContext();
		
		//
		// Retrieve the workspace factory service
		//
	    _logger.info("Retrieving workspace factory service.");
	    // ContextLoader returns null when no web application context is current for the thread, in
	    // which case this bean lookup throws a NullPointerException before any options are built.
	    final WorkspaceFactoryServiceInterface workspaceFactoryService = (WorkspaceFactoryServiceInterface) ctx.getBean( "workspaceFactoryService" );
	    
		//
		// set up workspace options
		//
	    _logger.info("Setting up workspace options.");
		WorkspaceOptions wso = new WorkspaceOptions(); 
		wso.setLogicalName( logicalName );
		wso.setLocale( _locale.toString() );

		// set up list of ODS events that we'll track
		// on the ODS session
		final ArrayList<ODSFileEventEnum> odsEventList = new ArrayList<ODSFileEventEnum>();

		// These four ODS file events are the ones the workspace service is asked to report for the
		// session, passed through the event list, the enum list wrapper and the events profile
		// into the options.
		odsEventList.add(ODSFileEventEnum.COMPLETE);
		odsEventList.add(ODSFileEventEnum.FILE_CLOSE);
		odsEventList.add(ODSFileEventEnum.FILE_OPEN);
		odsEventList.add(ODSFileEventEnum.ANCHOR_ELEMENT);

		final ODSFileEventEnumList odsFileEventEnumList = new ODSFileEventEnumList();
		odsFileEventEnumList.setItems(odsEventList);

		// set up list and then workspace options to include what ODS events
		// we are interested in
		final ODSEventsProfile odsEventsProfile = new ODSEventsProfile();
		odsEventsProfile.setEventTypes(odsFileEventEnumList);
		wso.setODSEventsProfile(odsEventsProfile);

		WorkspaceServiceInterface ws = null;
		
		//
		//retrieve the credential manager service
		//
		final CredentialManagementService cms = (CredentialManagementService) ctx.getBean( "credentialManagementService" );
		
		//
		// if a userid / password was specified, hand it to the credential manager
		// so the workspace service uses it
		//
		List<SimpleIdentityInterface> providedIdentityList = null;
		// Credentials are registered only when both userName and password are non-null, while
		// authDomain is passed as given, even if null. If only one of the two is supplied, neither
		// is registered, and the workspace request relies on identities the credential manager
		// already holds.
		if( ( null != userName ) && ( null != password ) )
		{
			_logger.info("Using a provided username and password.");
			providedIdentityList = new ArrayList<SimpleIdentityInterface>();
			providedIdentityList.add( new SimpleUserIdentity( userName, password, authDomain ) );
			cms.addIdentities( providedIdentityList );
		}
		
		//
		// try to retrieve a workspace
		//
		try
		{
		    _logger.info("Calling newWorkspaceWithOptions()");
			ws = workspaceFactoryService.newWorkspaceWithOptions( wso );
		    _logger.info("Finished call to newWorkspaceWithOptions()");
		}
		catch( final MissingIdentityForDomainException e )
		{
			_logger.info("Unable to connect to workspace due to missing identity for domain.", e);
			// The identities added above are removed again when the domain has no usable identity,
			// so a failed attempt does not leave the supplied login registered. The error is then
			// rethrown as MissingCredentialsException with the original as its cause.
			if( null != providedIdentityList )
				cms.removeIdentities( providedIdentityList );
			
			throw new MissingCredentialsException( e.getMessage(), e );
		}
		
		//
		// we'll need a user context to convert a com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface to
		// a com.ralnoro.iom.SAS.IWorkspace
		//
		final FoundationServicesUserSessionFactory userSessionFactory = (FoundationServicesUserSessionFactory) ctx.getBean("userSessionFactory");
		// The converter needs a user context, and the local user from the session factory serves
		// that purpose here.
		final UserContextInterface userContext = userSessionFactory.getLocalUser();
		
		//
		// put the incoming userid and password into the user context
		//
		if( ( null != userName ) && ( null != password ) )
		{
			_logger.info("Adding provided username and password to user context.");
			// The same user name, password and domain go into the user context, so the conversion
			// step sees the same identity that was offered to the credential manager. The same
			// both-non-null rule applies here.
			userContext.addIdentity( new UserIdentity(userName, password, authDomain) );
		}
		
		// use the ServiceConverter to convert the Foundation SVCS workspace 
		// to a true IOM workspace
	    _logger.info("Using ServiceConverter to convert workspace.");
		// The ws value is non-null here only when newWorkspaceWithOptions succeeded, because the
		// one handled failure above rethrows.
		final IWorkspace iWorkspace = ServiceConverter.convert( ws, userContext );
	    _logger.info("Finished call to ServiceConverter.");
				
		// The caller's name, port and priority, together with the shared remote session, go into
		// the wrapper that is returned, and the hostname argument is not used by this overload.
		final IOMWorkspace iomWS = new IOMWorkspace( iWorkspace, name, port, _remoteSession, priority );
		
		return iomWS;
	}

	@Override
	public ISASWorkspace create( String hostname, String port, String user, String password, IPoolable.Priority priority) throws AuthenticationException, Exception
	{
		throw new NotImplementedException();
	}

	/**
	 * UserIdentity adapts the three constructor values to UserIdentityInterface: getPrincipal
	 * returns the user id, getCredential the password and getDomain the auth domain. The setters
	 * ignore their arguments, and the remaining getters return null.
	 */
	class UserIdentity implements UserIdentityInterface
	{
		String _userid;
		String _password;
		String _authDomain;
		
		UserIdentity( final String userid, final String password, final String authDomain )
		{
			_userid = userid;
			_password = password;
			_authDomain = authDomain;
		}
		
		@Override
		public boolean isAuthenticated() {
			// isAuthenticated and isPrimary both always return false, whatever is passed to
			// setAuthenticated.
			return false;
		}

		@Override
		public boolean isPrimary() {
			return false;
		}

		@Override
		public void setAuthenticated( boolean value) {
		}

		@Override
		public String getDomain() {
			return _authDomain;
		}

		@Override
		public void setDomain(String domain) {
		}

		@Override
		public Object getUserIdentity() {
			return null;
		}

		@Override
		public void setUserIdentity(Object identity) {
		}

		@Override
		public String getResolvedUserName() {
			return null;
		}

		@Override
		public void setPrincipal(Object principal) {
		}

		@Override
		public Object getPrincipal() {
			return _userid;
		}

		@Override
		public void setCredential(Object credential) {
		}

		@Override
		public Object getCredential() {
			return _password;
		}

		@Override
		public String getMechanism() {
			return null;
		}		
	}
}
