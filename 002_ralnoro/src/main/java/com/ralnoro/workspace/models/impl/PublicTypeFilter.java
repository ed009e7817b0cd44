package com.ralnoro.workspace.models.impl;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.MetadataServerInterface;
import com.ralnoro.services.information.publicobject.TypeDescriptorInterface;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.models.IPublicTypeFilter;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Map;

/**
 * Accepts public type id's that are in the type dictionary map.
 */
public class PublicTypeFilter implements IPublicTypeFilter
{
	/**
	 * Return true if the sPublicType passed in is in the type dictionary map.
	 * 
	 * @param sPublicType the public type id to check
	 * @return true/false
	 */
	@Override
	public boolean accept(String sPublicType)
	{
		if (sPublicType == null)
			return false;
		
		try
		{
		    // With no user context there is no server to ask, so the type is rejected rather than
		    // failing.
		    if (Workspace.getWorkspace().getUserContext() == null)
                        return false;
                    MetadataServerInterface server = (MetadataServerInterface) Workspace.getWorkspace().getUserContext().getAuthServer();
					Map typesMap = server.getTypeDictionaryMap();
			if (typesMap == null)
				return false;
			
			for (Iterator iterTypes = typesMap.values().iterator(); iterTypes .hasNext(); )
			{
				TypeDescriptorInterface tdi = (TypeDescriptorInterface) iterTypes .next();
				if (sPublicType.equals(tdi.getTypeName()))
					return true;
			}
		}
		catch (RemoteException ex)
		{
		    Workspace.handleRemoteException(ex);
		}
		catch (ServiceException ex)
		{
                        MessageUtil.displayServiceExceptionMessage(ex);
		}
				
		return false;
	}
}
