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
 * Marks jobs which are deployed.
 */
public class DeploymentDecorator extends AbstractDecoratorElement
{
    private static final WAdminResource bundle =
        WAdminResource.getBundle(DeploymentDecorator.class);

    /** defines the schedule job type for DI Studio job flow jobs */
    public static final String DISTUDIO_JFJOBROLE = "SCHEDULER_JOB";
    
    /**
     * @see com.ralnoro.workspace.models.ISimpleObjectDecoratorElement#decorateIcon(com.ralnoro.workspace.models.DecoratableIcon, com.ralnoro.workspace.models.SimpleObject)
     */
    public boolean decorateIcon(DecoratableIcon icon, SimpleObject simpleObject)
            throws ServiceException, RemoteException
    {
        // JFJob Id and TransformRole are requested so that decorateForScheduledJob can read each
        // job's role.
        Filter filter = new Filter();
        filter.setOMRTemplate("<Templates><Job><JFJobs></JFJobs><TransformationSources/></Job><JFJob Id=\"\" TransformRole=\"\"></JFJob><ClassifierMap PublicType=\"\"/></Templates>");
        filter.setOMRFlags(-2147483644);

        String sKey = simpleObject.getID() + "/" + simpleObject.getMetadataType();
        BrowseMetadataInterface oJob = m_server.browseFetch(sKey, filter);
        // Scheduled jobs are checked first, and the method returns as soon as one matches.
        if ( decorateForScheduledJob(oJob) )
        {
            icon.setSEDecoration(bundle.getIcon("Decorator.Deployed.image"));
            return true;
        }

        // The object is read under the "TransformationSources" key and each entry is treated as a browse
        // object; a StoredProcess entry also marks the job as deployed.
        List lSources = (List)oJob.get("TransformationSources");
        if( lSources != null )
        {
            for( int i = 0; i < lSources.size(); i++ )
            {
                BrowseMetadataInterface source = (BrowseMetadataInterface)lSources.get(i);
                if( "StoredProcess".equals(source.getSmartType()) )
                {
                    icon.setSEDecoration(bundle.getIcon("Decorator.Deployed.image"));
                    return true;
                }
            }
        }

        return false;
    }
    
    /**
     * Certain job flow jobs are deployed as scheduled jobs.
     * Determines whether or not this is one of those jobs.
     * Basically, it returns true if the job is a scheduled job,
     * and false otherwise.
     * 
     * @param oJob The job
     * 
     * @return True if the job is a scheduled job, false otherwise.
     */
    private boolean decorateForScheduledJob(BrowseMetadataInterface oJob) 
    {
        // Scans every entry without stopping early; the result is true if any entry is a DI Studio
        // job flow job.
        boolean bDIStudioJFJob = false;
        List alJFJobs = (List)oJob.get("JFJobs");
        // A job with no JFJobs association is not treated as scheduled.
        if (alJFJobs == null)
            return (bDIStudioJFJob);

        for (int i=0;i<alJFJobs.size();i++)
        {
            BrowseMetadataInterface jfJob = (BrowseMetadataInterface)alJFJobs.get(i);
            String sTransformRole = (String)jfJob.get("TransformRole");
            if ( DeploymentDecorator.isDIStudioJFJob(sTransformRole) )
            {
                bDIStudioJFJob = true;
            }
        }

        return (bDIStudioJFJob);
    }

    /**
     * All DI Studio scheduled jobs have a blank TransformRole or "SCHEDULER_JOB"
     * 
     * @param transformRole The transform role of the job flow job
     * @return True if the job flow job is a DI Studio scheduled job
     */
    public static boolean isDIStudioJFJob(String transformRole)
    {
        // A null role throws a NullPointerException here. A blank role counts as a match, as does
        // "scheduler_job" in any case.
        if( transformRole.trim().length() == 0 )
            return true;
        if( transformRole.compareToIgnoreCase(DISTUDIO_JFJOBROLE) == 0 )
            return true;
        return false;
    }
}
