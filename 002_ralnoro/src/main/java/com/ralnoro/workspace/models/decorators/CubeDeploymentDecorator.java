/*
 * Adds the cube-job-deployed image in the bottom-right corner of a job that has at least one entry
 * under JFJobs. The job is fetched from m_server by an ID/type key with a template listing JFJobs
 * and TransformationSources, but only JFJobs is read here.
 */
package com.ralnoro.workspace.models.decorators;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.browse.BrowseMetadataInterface;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.models.DecoratableIcon;
import com.ralnoro.workspace.models.SimpleObject;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Marks jobs which have job flow jobs.
 */
public class CubeDeploymentDecorator extends AbstractDecoratorElement
{
    private static final WAdminResource bundle =
        WAdminResource.getBundle(CubeDeploymentDecorator.class);

    /**
     * @see com.ralnoro.workspace.models.ISimpleObjectDecoratorElement#decorateIcon(com.ralnoro.workspace.models.DecoratableIcon, com.ralnoro.workspace.models.SimpleObject)
     */
    public boolean decorateIcon(DecoratableIcon icon, SimpleObject simpleObject)
            throws ServiceException, RemoteException
    {
        Filter filter = new Filter();
        filter.setOMRTemplate("<Templates><Job><JFJobs/><TransformationSources/></Job><ClassifierMap PublicType=\"\"/></Templates>");
        filter.setOMRFlags(-2147483644);

        String sKey = simpleObject.getID() + "/" + simpleObject.getMetadataType();
        BrowseMetadataInterface oJob = m_server.browseFetch(sKey, filter);
        // The value is cast to a raw List. A null list and an empty list both mean there are no
        // job flow jobs, so the icon stays as it was and false is returned.
        List lJFJobs = (List)oJob.get("JFJobs");
        if( lJFJobs != null && !lJFJobs.isEmpty())
        {
            icon.setSEDecoration(bundle.getIcon("Decorator.CubeJobDeployed.image"));
            return true;
        }
        return false;
    }
}
