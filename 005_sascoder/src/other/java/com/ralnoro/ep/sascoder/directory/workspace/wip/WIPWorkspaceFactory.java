/*
 * Builds a workspace through services fetched from the Spring web application context. It opens a
 * new workspace with a logical name, the provider's locale and an ODS event profile. It then
 * converts that workspace for the local user into an IWorkspace and wraps it in an IOMWorkspace.
 * The locale is read once in the constructor and reused by every create call, and the
 * host-and-credentials overload always throws.
 */
package com.ralnoro.ep.sascoder.directory.workspace.wip;

import com.ralnoro.ep.sascoder.directory.providers.IDirectoryProvider;
import com.ralnoro.ep.sascoder.directory.workspace.ISASWorkspace;
import com.ralnoro.ep.sascoder.directory.workspace.IWorkspaceFactory;
import com.ralnoro.ep.sascoder.directory.workspace.iom.IOMWorkspace;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.svcs.authentication.helper.FoundationServicesUserSessionFactory;
import com.ralnoro.svcs.workspace.client.WorkspaceFactoryServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.svcs.workspace.client.types.ODSEventsProfile;
import com.ralnoro.svcs.workspace.client.types.ODSFileEventEnum;
import com.ralnoro.svcs.workspace.client.types.ODSFileEventEnumList;
import com.ralnoro.svcs.workspace.client.types.WorkspaceOptions;
import com.ralnoro.svcs.workspace.impl.ServiceConverter;

import java.util.ArrayList;
import java.util.Locale;

import javax.naming.AuthenticationException;

import org.apache.commons.lang.NotImplementedException;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.ContextLoader;

public class WIPWorkspaceFactory implements IWorkspaceFactory {

	private Locale m_Locale;
	
	/**
	 * The provider is read only here, so a later locale change on it does not reach new
	 * workspaces.
	 */
	public WIPWorkspaceFactory(IDirectoryProvider iDS) {
		m_Locale = iDS.getLocale();
	}


	/**
	 * Reads only name, logicalName and port; hostname and authDomain are not used.
	 */
	@Override
	public ISASWorkspace create(String name, String logicalName, String hostname, String port, String authDomain) throws AuthenticationException, Exception {
		
		//--Create the workspace . This is a wip api.
		ApplicationContext ctx = ContextLoader.getCurrentWebApplicationContext();
        // Needs a running web application. Without one, ContextLoader returns null and getBean
        // throws a NullPointerException.
        WorkspaceFactoryServiceInterface workspaceFactoryService = (WorkspaceFactoryServiceInterface) ctx.getBean("workspaceFactoryService");
        		
        WorkspaceOptions wso = new WorkspaceOptions();
        wso.setLogicalName(logicalName);
        // The locale is sent in its toString form, for example en_US.
        wso.setLocale(m_Locale.toString());                
        
		// Subscribes to four ODS file events: completion, file open, file close and anchor
		// elements. The list is then wrapped in the list and profile types the options take.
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

        WorkspaceServiceInterface workspaceService = workspaceFactoryService.newWorkspaceWithOptions(wso);
        
        
        //Next step is to associate/Bind this WIP workspace to IOM friendly workspace.
        //Get user session
        FoundationServicesUserSessionFactory userSessionFactory = (FoundationServicesUserSessionFactory) ctx.getBean("userSessionFactory");
        userSessionFactory.getLocalUser();
        // The conversion below binds the workspace to this user context.
        UserContextInterface userContext = userSessionFactory.getLocalUser();
        
        //Convert the WIP workspace service into an IOM workspace.
        IWorkspace iWorkspace = ServiceConverter.convert(workspaceService, userContext);
	
		// Wraps the converted workspace with the caller's name and port.
		return new IOMWorkspace(iWorkspace, name, port);
	
	}


	@Override
	public ISASWorkspace create(String hostname, String port, String user, String password) throws AuthenticationException, Exception {
		// Every call throws the unchecked NotImplementedException.
		throw new NotImplementedException();
	}
}
