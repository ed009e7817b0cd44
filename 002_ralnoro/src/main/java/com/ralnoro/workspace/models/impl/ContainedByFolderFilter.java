/*
 * Decides whether objects of a given public type are kept in folders by fetching the type's
 * descriptor from the metadata server and checking that its container type is "Folder". Null
 * input, no user context, an unknown type or a server failure all give false.
 */
package com.ralnoro.workspace.models.impl;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.MetadataServerInterface;
import com.ralnoro.services.information.publicobject.TypeDescriptorInterface;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;

/**
 * A filter that accepts the public type of objects that are contained by
 * folders.
 */
public class ContainedByFolderFilter
{
    /**
     * The private constructor means the class is only used through its static accept method.
     */
    private ContainedByFolderFilter()
    {
    }

    public static boolean accept(String sPublicType)
    {
        if (sPublicType == null)
            return false;

        try
        {
            if (Workspace.getWorkspace().getUserContext() == null)
                return false;
            // The user context's auth server is cast to the metadata interface so that it can look
            // up type descriptors.
            MetadataServerInterface server = (MetadataServerInterface) Workspace.getWorkspace().getUserContext()
                    .getAuthServer();
            TypeDescriptorInterface type = server.getTypeDescriptor(sPublicType);
            if (type == null)
                return false;
            return "Folder".equals(type.getContainerType());

        }
        catch (RemoteException ex)
        {
            // Remote and service failures are reported through the workspace helpers, then fall
            // through to the final false instead of propagating.
            Workspace.handleRemoteException(ex);
        }
        catch (ServiceException ex)
        {
            MessageUtil.displayServiceExceptionMessage(ex);
        }
        return false;
    }
}
