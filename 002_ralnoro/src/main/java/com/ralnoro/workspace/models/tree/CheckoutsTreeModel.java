package com.ralnoro.workspace.models.tree;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.browse.BrowseMetadataInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.changemanagement.CMEvent;
import com.ralnoro.workspace.changemanagement.CMEventListener;
import com.ralnoro.workspace.models.IPublicTypeFilter;
import com.ralnoro.workspace.models.ISimpleObjectHierarchyModel;
import com.ralnoro.workspace.models.SimpleBrowseObject;
import com.ralnoro.workspace.models.SimpleObject;
import com.ralnoro.workspace.models.impl.SimpleBrowseObjectImpl;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * CheckoutsTreeModel is a simple tree model that displays all checked out objects in the current project repository.
 * The root node is named after the project repository.  A top level type filter may be set by calling
 * setTopLevelTypeFilter to determine which objects appear in the top level of the tree.
 * <p>
 * An additional hierarchy model may be used to add to the tree structure that would already exist on the
 * metadata server.
 * </p>
 */
public class CheckoutsTreeModel extends AbstractTreeModel
{
    private RepositoryInterface m_project;
    private IPublicTypeFilter m_topLevelTypeFilter;
    private ISimpleObjectHierarchyModel m_hierarchyModel;

    /** 
     * Constructor.
     * 
     * @param userContext the user context for the current session.
     */    
    public CheckoutsTreeModel (UserContextInterface userContext)
    {
        super(userContext, null);

        // Any remote or service failure below leaves the root unset, and the error is only
        // reported to the user, not rethrown.
        try
        {
            CMetadata mdRepos = Workspace.getWorkspace().getProjectRepository();
            if (mdRepos != null)
            {
                String reposName = mdRepos.getName();
                // The metadata repository is looked up by the project repository's name, so the
                // root node and m_project share that name.
                m_project = m_server.getRepository(reposName);
                // Without a project repository the model has no root, and later calls that use
                // m_project or the root must cope with that.
                if (m_project != null)
                {
                    CategoryTreeNode checkoutsRoot = new CategoryTreeNode(reposName);
                    checkoutsRoot.setTreeModel(this);
                    setRoot(checkoutsRoot);
                }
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
    }
    
    /**
     * Sets the top level type filter to be used to determine which objects will show up in the top level of the tree.
     * If no filter is set, isValidObject is used instead.
     * @param topLevelTypeFilter Filter of top level object type(s) that you want to appear in the tree.
     */
    public void setTopLevelTypeFilter(IPublicTypeFilter topLevelTypeFilter)
    {
        m_topLevelTypeFilter = topLevelTypeFilter;
    }
    
    /**
     * Sets the hierarchy model considered additional to the OMR hierarchy model.  Adds to the tree those children and 
     * parents specified in the clientside hierarchy model.
     * 
     * @param hierarchyModel Hierarchy model used to add additional parents and children to the tree that already exist
     *                       in the metadata server.
     */
    public void setHierarchyModel(ISimpleObjectHierarchyModel hierarchyModel)
    {
        m_hierarchyModel = hierarchyModel;
    }
 
    /**
     * Returns true if the object should be considered a "top-level" object.
     * @param simpleObj Simple browse object to determine whether or not it is a valid top level object.
     * @return true if the object should be considered a "top-level" object.
     */
    protected boolean isValidTopLevelObject(SimpleBrowseObject simpleObj)
    {
        // A set filter replaces isValidObject entirely, so top-level objects are then not checked
        // against the project repository ID.
        if (m_topLevelTypeFilter != null)
            return m_topLevelTypeFilter.accept(simpleObj.getPublicType());
        
        return isValidObject(simpleObj);
    }

    /**
     * Overriden here to add drop on logic.
     * @param nodeParent Node that is proposed to be the child node's parent.
     * @param nodeChild Node that is proposed to be added to the tree as a child of the parent.
     * @return True if the proposed parent node is a valid parent node for the specified child node. 
     */
    public boolean isValidParent(ITreeNode nodeParent, ITreeNode nodeChild)
    {
        // The hierarchy model is the only source of parent links here, so without it any parent is
        // accepted.
        if (m_hierarchyModel != null && (nodeChild instanceof IDataTreeNode) && (nodeParent instanceof IDataTreeNode))
        {
            SimpleObject parent = (SimpleObject)((IDataTreeNode) nodeParent).getData();
            SimpleObject child = (SimpleObject)((IDataTreeNode) nodeChild).getData();
            SimpleBrowseObject[] aParents = m_hierarchyModel.getParentsOf(child);
            // Parents match by ID only, not by object identity; an empty parent array rejects the
            // drop.
            for (int i=0; i<aParents.length; i++)
        	    if (aParents[i].getID().equals(parent.getID()))
        	        return true;
            
            return false;
        }
        
        return true;
    }    

    /**
     * Retrieves the children of the specified parent node and adds them to the parent.
     * It is assumed that the specified node is valid.
     * If the specified parent node is the root node, it will populate it with all valid top-level objects.
     * @param parentNode Parent node to populate with children. Root signifies that top-level objects should be populated.
     */
    public void addChildren(ITreeNode parentNode)
    {
       // The root is compared by reference, so only the exact root node triggers the repository
       // search.
       if (parentNode == getRoot()) //populate all top-level project objects
       {
           try
           {
               Filter filter = new Filter();
               filter.setType("PrimaryType");
               filter.setOMRTemplate(m_browseFilter.getOMRTemplate());
               // The browse filter's template is reused while one extra flag bit is set on top of
               // its flags.
               filter.setOMRFlags(m_browseFilter.getOMRFlags() | 0x100);
               
               // Every primary-type object in the project repository is returned; the top-level
               // check below decides which ones become children of the root.
               List lObjects = m_project.browseSearch(filter);
               Iterator iterObjects = lObjects.iterator();
               while (iterObjects.hasNext())
               {
                   BrowseMetadataInterface browseObj = (BrowseMetadataInterface) iterObjects.next();
                   SimpleBrowseObject simpleObj = new SimpleBrowseObjectImpl(browseObj); 
                   if (isValidTopLevelObject(simpleObj))
                   {
                       ITreeNode childNode = createNode(simpleObj);
                       addChild(childNode, parentNode);
                   }
               }
           }
           catch (ServiceException ex)
           {
               MessageUtil.displayServiceExceptionMessage(ex);
           }
           catch (RemoteException ex)
           {
               Workspace.handleRemoteException(ex);                   
           }
       }
       else if ((parentNode instanceof IDataTreeNode) && m_hierarchyModel != null) //adding children using clientside hierarchy model
       {
		   SimpleObject simpleObj = (SimpleObject) ((IDataTreeNode) parentNode).getData();
		   SimpleBrowseObject[] aChildren = m_hierarchyModel.getChildrenOf(simpleObj);
		   for (int i=0; i<aChildren.length; i++)
		   {
			   if (isValidObject(aChildren[i]))
			   {
				   ITreeNode childNode = createNode(aChildren[i]);
				   addChild(childNode, parentNode);
			   }
		   }
       }
    }

    /**
     * Overriden to add new checkout objects to the model's root node.
     * @param nodeNew Node of liveobjects being created as a result of a checkout.
     */
    public void addChild(IDataTreeNode nodeNew)
    {
        // Every checked-out object is placed directly under the root, whatever its real parent is.
        addChild(nodeNew, (ITreeNode) getRoot());
    }

    /**
     * Creates a new data node from a SimpleBrowseObject.
     * If you need a different type of node than SimpleBrowseObjectTreeNode,
     * simply override this method.
     * @param userObject user Object to wrap the tree node around.
     * @return Returns a node factory generated data tree node.
     */
    public ITreeNode createNode(Object userObject)
    {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) super.createNode(userObject);

        //If additional hierarchy model exists, and userObject is a Metadata Object, set children accordingly
        boolean bAllowsChildren = false;
        if (userObject instanceof SimpleObject && m_hierarchyModel != null)
            bAllowsChildren = m_hierarchyModel.areChildrenAllowed((SimpleObject)userObject);
        
        node.setAllowsChildren(bAllowsChildren);
        return (ITreeNode) node;
    }

    /**
     * Retrieves a list of parent tree nodes for the provided SimpleBrowseObject.
     * @param object Simple object to whom we want the parent nodes.
     * @return A list of parent nodes, always including the root node.
     */
    public List findParentNodes(SimpleBrowseObject object)
    {
        List lParentNodes = new ArrayList();
        // The root always comes first, so the list is never empty even when the hierarchy model
        // gives no parents.
        lParentNodes.add(getRoot()); //put in root node

		//Get parents from specified additional hierarchy model.
		if (m_hierarchyModel != null)
		{
		    SimpleBrowseObject[] aParents = m_hierarchyModel.getParentsOf(object);
		    for (int i=0; i<aParents.length; i++)
		        lParentNodes.addAll(findNodes(aParents[i].getID()));
		}

        return lParentNodes;
    }

    /**
     * Searches the project repository for the browse object with an id of 'sFQID'.
     * @param sFQID Fully qualified ID of the Object to locate.
     * @param sType String representing the Metadata type of the object to locate.
     * @return the object found, or null if none was found or the search failed.
     */
    protected SimpleBrowseObject getSimpleBrowseObject(String sFQID, String sType)
    {
        try
        {
            Filter filter = new Filter("Id", 0, sFQID);
            filter.setType(sType);
            filter.setOMRTemplate(m_browseFilter.getOMRTemplate());
            // Three more flag bits are set on top of the browse filter's flags for this
            // single-object lookup.
            filter.setOMRFlags(m_browseFilter.getOMRFlags() | 0x80 | 0x100 | 0x2000);                     

            List lBrowseObjects = m_project.browseSearch(filter);
            // An empty result returns null; when there are several matches only the first one is
            // used.
            if (lBrowseObjects.isEmpty())
                return null;

            return new SimpleBrowseObjectImpl((BrowseMetadataInterface)lBrowseObjects.get(0));
        }
        catch (ServiceException ex)
        {
            MessageUtil.displayServiceExceptionMessage(ex);
        }
        catch (RemoteException ex)
        {
            Workspace.handleRemoteException(ex);                       
        }

        return null;
    }
    
    /**
     * Returns true if the specified object's metadata type is a container that allows children.
     * Used to "hard code" whether an object type allows children or not.
     * @param node Node whose user object we are querying about.
     * @return True if userObject is of a type that allows children.
     */
    protected boolean doesNodeAllowChildren(IDataTreeNode node)
    {
        Object dataObject = node.getData();
        if (dataObject instanceof SimpleObject && m_hierarchyModel != null)
            return m_hierarchyModel.areChildrenAllowed((SimpleObject)dataObject);
        else
            return super.doesNodeAllowChildren(node);
    }
    
    /**
     * Creates the change manager event listener for this model.
     * @return A new listener to be set per tree model with a newly created model.
     */
    protected CMEventListener createCMEventListener()
    {
        return new cCMEventListener();
    }
    
    /**
     * Overriden to determine whether object resides in project repository.
     * @param simpleObj Object in question to determine validity.
     * @return True if object is valid.
     */
    public boolean isValidObject(SimpleBrowseObject simpleObj)
    {
	    try
	    {
		    String sProjRepID = Workspace.getWorkspace().getProjectRepositoryId();
                    
		    // The first eight characters of an object ID are compared with the project repository
		    // ID; objects from other repositories are rejected.
		    if (!sProjRepID.equals(simpleObj.getID().substring(0,8)))
		        return false;
	    }
	    catch (RemoteException ex)
	    {
	        // After a remote failure the repository check is skipped and only the superclass check
	        // decides.
	        Workspace.handleRemoteException(ex);	        
	    }
	    
        return super.isValidObject(simpleObj);
    }

    //
    //Change Management Listener
    private class cCMEventListener implements CMEventListener
	{
		public void CMObjectsUpdated(CMEvent ev)
		{
            // Only objects from the project repository are passed on; a null map means there is
            // nothing to do.
            Map mapObjects = ev.getObjectMapForProjectRepository(); //get project repository objects only
            if (mapObjects != null)
                updateModifiedObjects(mapObjects);			
		}

		public void CMObjectsDeleted(CMEvent ev)
		{
            String[] aFQIDs = ev.getArrayOfProjectIds(); //get project repository objects only
            if (aFQIDs != null)
                removeDeletedObjects(aFQIDs);			
		}

		public void CMObjectsCreated(CMEvent ev)
		{
			Map mapObjects = ev.getObjectMapForProjectRepository();
			if (mapObjects != null)
                addCreatedObjects(mapObjects);			
		}
	}
}
