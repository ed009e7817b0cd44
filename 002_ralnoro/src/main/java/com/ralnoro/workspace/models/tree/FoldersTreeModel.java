package com.ralnoro.workspace.models.tree;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.FilterComponent;
import com.ralnoro.services.information.MetadataServerInterface;
import com.ralnoro.services.information.UserFolderType;
import com.ralnoro.services.information.browse.BrowseMetadataInterface;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.models.ISimpleObjectHierarchyModel;
import com.ralnoro.workspace.models.SimpleBrowseObject;
import com.ralnoro.workspace.models.SimpleObject;
import com.ralnoro.workspace.models.impl.SimpleBrowseObjectImpl;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * FoldersTreeModel is a model that populates with data from the BIP Service.
 * <p>
 * From this point the user may expand any folder in the tree to find the contents within that folder.
 * </p>
 */
public class FoldersTreeModel extends AbstractTreeModel
{
    private static final WAdminResource bundle = WAdminResource.getBundle(FoldersTreeModel.class);
    protected static final Filter m_browseRootFilter;
    protected static final Filter m_browseFolderFilter;

    /**
     * Both filters share the same flags; the root template asks for SoftwareTrees, the folder
     * template for subtrees and members.
     */
    static
    {
        m_browseRootFilter = new Filter();
        m_browseRootFilter.setOMRTemplate("<Templates><Root Name=\"\" PublicType=\"\" ChangeState=\"\" LockedBy=\"\"><SoftwareTrees /></Root></Templates>");
        m_browseRootFilter.setOMRFlags(-2147483628);

        m_browseFolderFilter = new Filter();
        m_browseFolderFilter.setOMRTemplate(
            "<Templates>" +
                "<Template TemplateName=\"Tree\">" +
                    "<Tree Name=\"\" PublicType=\"\" ChangeState=\"\" LockedBy=\"\">" +
                    "<SubTrees><Tree TemplateName=\"SubTree\"/></SubTrees>" +
                    "<Members/></Tree>" + 
                    "<Root Name=\"\" PublicType=\"\" ChangeState=\"\" LockedBy=\"\"/>" +
                "</Template>" +
                "<Template TemplateName=\"SubTree\">" + 
                    "<Tree Name=\"\" PublicType=\"\" ChangeState=\"\" LockedBy=\"\"/>" + 
                "</Template>" + 
            "</Templates>");
        m_browseFolderFilter.setOMRFlags(-2147483628);
    }

    private ISimpleObjectHierarchyModel m_hierarchyModel;
    
    /** 
     * Constructor.
     * 
     * @param userContext the user context for this session.
     */    
    public FoldersTreeModel (UserContextInterface userContext)
    {
        super(userContext, null);
        
        // If the root folder cannot be fetched the model has no root and the error has already
        // been shown.
        SimpleBrowseObject rootObj = getFoldersRoot();
        if (rootObj != null)
        {
            cFoldersRootTreeNode foldersRoot = new cFoldersRootTreeNode(rootObj);
            // The displayed text is set to "Folders" while the node still holds the root browse
            // object.
            foldersRoot.setUserObject("Folders");
            foldersRoot.setTreeModel(this);
            
            setRoot(foldersRoot);
        }                
    }

    /**
     * Sets the hierarchy model considered additional to the OMR hierarchy model.  Adds to the tree those children and 
     * parents specified in the clientside hierarchy model.
     * 
     * @param hierarchyModel Hierarchy model used to add additional parents and children to the tree that already exist
     *                       in the metadata server.
     */
    public void setAdditionalHierarchyModel(ISimpleObjectHierarchyModel hierarchyModel)
    {
        m_hierarchyModel = hierarchyModel;
    }
    
    /**
     * Overriden here to add drop on logic.
     * @param nodeParent Node that is proposed to be the child node's parent.
     * @param nodeChild Node that is proposed to be added to the tree as a child of the parent.
     * @return True if the proposed parent node is a valid parent node for the specified child node. 
     */
    public boolean isValidParent(ITreeNode nodeParent, ITreeNode nodeChild)
    {
        if ((nodeParent instanceof IDataTreeNode) && (nodeChild instanceof IDataTreeNode))
        {
            String sNodeParentID = ((IDataTreeNode) nodeParent).getID();
            // A parent node without an ID can never accept a drop.
            if (sNodeParentID == null)
                return false;
        
            //Determine if this child node's parents contain the supplied parent node.
            SimpleBrowseObject childObject = (SimpleBrowseObject)((IDataTreeNode) nodeChild).getData();
            List lRealParentIDs = getParentIDs(childObject);

            Iterator iterParentIDs = lRealParentIDs.iterator();
            while (iterParentIDs.hasNext())
            {
                String sRealParentID = (String) iterParentIDs.next();
               
                if (sNodeParentID.equals(sRealParentID))
                    return true;
            }
        }
        
        // Non-data nodes, and parents missing from the child's parent IDs, are rejected.
        return false;
    }

    /**
     * Retrieves the children of the specified parent node and adds them to the parent.
     * It is assumed that the specified node is valid.
     * If the specified parent node is the root node, it will populate it with the user's folder and the top-level folders.
     * @param parentNode Parent node to populate with children. Root signifies that top-level folders should be populated.
     */
    public void addChildren(ITreeNode parentNode)
    {
        List lChildren = new ArrayList();

        try
        {
            if (parentNode == getRoot()) //populate all top-level objects
            {
                try
                {
                    //add node for "My Folder" folder, if have permission to it
                    addChild(new UserFolderTreeNode(UserFolderType.MYFOLDER, getUserContext(), getNodeFactory()), parentNode);
                }
                catch (Exception ex)
                {
                    Workspace.getDefaultLogger().debug("Unable to create \"My Folder\" for user.  Reason: " + ex.getMessage());
                }
                
                // Only the root node type defined here carries the browse object needed to list
                // the SoftwareTrees.
                if (parentNode instanceof cFoldersRootTreeNode)
                {
                    SimpleBrowseObject rootFolder = ((cFoldersRootTreeNode) parentNode).getSimpleBrowseObject();
                    BrowseMetadataInterface browseFolder = m_server.browseFolder(rootFolder.getISEntityKey(), m_browseRootFilter);
                    lChildren.addAll((List) browseFolder.get("SoftwareTrees"));
                }
            }
            else if (parentNode.isFolder() && parentNode instanceof SimpleBrowseObjectTreeNode)
            {
                SimpleBrowseObject folder = ((SimpleBrowseObjectTreeNode) parentNode).getSimpleBrowseObject();
                BrowseMetadataInterface browseFolder = m_server.browseFolder(folder.getISEntityKey(), m_browseFolderFilter);
                lChildren.addAll(browseFolder.getSubfolders());
                lChildren.addAll(browseFolder.getMembers());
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

        // A failed browse leaves the list empty, so the hierarchy-model children below are still
        // added.
        if (!lChildren.isEmpty()) //add real children from BIP service
        {
            Iterator iterChildren = lChildren.iterator();
            while (iterChildren.hasNext())
            {
                BrowseMetadataInterface browseChild = (BrowseMetadataInterface) iterChildren.next();
                SimpleBrowseObject simpleObj = new SimpleBrowseObjectImpl(browseChild);
                if (isValidObject(simpleObj))
                {
                    ITreeNode childNode = createNode(simpleObj);
                    addChild(childNode, parentNode);
                }
            }
        }

        // This runs for the root and for folders alike, so both kinds can also get client-side
        // children.
        if ((parentNode instanceof IDataTreeNode) && m_hierarchyModel != null) //add children using clientside hierarchy model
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
     * Overriden to add the new node to each of its populated parent nodes.
     * @param nodeNew Node to be added to the tree.
     */
    public void addChild(IDataTreeNode nodeNew)
    {
        List lParentNodes = findParentNodes((SimpleBrowseObject) nodeNew.getData());
        Iterator iter = lParentNodes.iterator();
        while (iter.hasNext())
        {
            ITreeNode nodeParent = (ITreeNode) iter.next();
            // Nodes that are not yet populated are skipped; the new node shows up when that parent
            // is expanded later.
            if (nodeParent.isPopulated())
                addChild(nodeNew, nodeParent);
        }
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
        // The hierarchy model can only turn children on here; it never turns off what the
        // superclass allowed.
        if (!node.getAllowsChildren() && userObject instanceof SimpleObject && m_hierarchyModel != null)
            node.setAllowsChildren(m_hierarchyModel.areChildrenAllowed((SimpleObject)userObject));
        return (ITreeNode) node;
    }
    
    /**
     * Retrieves a list of parent tree nodes for the provided SimpleBrowseObject.
     * @param object Simple object to whom we want the parent nodes.
     * @return A list of parent nodes.
     */
    public List findParentNodes(SimpleBrowseObject object)
    {
        List lParentNodes = new ArrayList();

        List lParentIDs = getParentIDs(object);
        Iterator iterParentIDs = lParentIDs.iterator();
        while (iterParentIDs.hasNext())
        {
            String sParentID = (String) iterParentIDs.next();
            lParentNodes.addAll(findNodes(sParentID));
        }

        return lParentNodes;
    }

    /**
     * Returns a list of the parent ids for the specified Simple Object
     * @param object Simple object to obtain parent ids for.
     * @return List of ids that represent the parents of the specified object
     */
    private List getParentIDs(SimpleBrowseObject object)
    {
        List lParentIDs = new ArrayList();

        BrowseMetadataInterface browseObject = object.getBrowseObject();
        List lBrowseParents = browseObject.getParents();
        // A top-level folder has no OMR parent; it counts as a child of the root only when one of
        // its SoftwareComponents has the root's ID.
        if (lBrowseParents.isEmpty() && browseObject.isAFolder()) //if it's empty find it's BIP parents
        {
            List lSoftwareComponents = (List) browseObject.get("SoftwareComponents");
            
            if (lSoftwareComponents != null) //this property may be null
            {
                // This assumes the root is the root node type defined here, which the constructor
                // guarantees whenever a root was set.
                String sRootID = ((cFoldersRootTreeNode)getRoot()).getID();
                Iterator iter = lSoftwareComponents.iterator();
                while (iter.hasNext())
                {
                    BrowseMetadataInterface softComp = (BrowseMetadataInterface) iter.next();
                    if (sRootID.equals(softComp.get("Id")))
                    {
                        lParentIDs.add(sRootID);
                        break;
                    }
                }
            }
        }
        else //get OMR parents
        {
            Iterator iter = lBrowseParents.iterator();
            while (iter.hasNext())
            {
                BrowseMetadataInterface browseParent = (BrowseMetadataInterface) iter.next();
                // The raw "Id" property is added as-is; it is later compared with node IDs as a
                // String.
                lParentIDs.add(browseParent.get("Id"));
    		}
        }

        //Get parents from specified additional hierarchy model.
		if (m_hierarchyModel != null)
		{
		    SimpleBrowseObject[] aParents = m_hierarchyModel.getParentsOf(object);
		    for (int i=0; i<aParents.length; i++)
		        lParentIDs.add(aParents[i].getID());
		}

        return lParentIDs;
    }
    
    /**
     * Retrieves and adds the parent nodes to the tree for the specified object and forces an
     * expansion of the parent nodes.
     * @param simpleObj Simple object to whom we want the parent nodes.
     */
    public void addParentNodes(SimpleObject simpleObj)
    {
        // The object is fetched again with a template that includes its parent links, since the
        // passed object may not have them.
        SimpleBrowseObject simpleBrowseObj = getSimpleBrowseObject(simpleObj.getID(), simpleObj.getMetadataType());
        if (simpleBrowseObj == null)
            return;
        List lParentNodes = findParentNodes(simpleBrowseObj);
        
        // When no parent node exists in the tree yet, the ancestors are added recursively first
        // and the lookup is repeated.
        if (lParentNodes.isEmpty())
        {
            List lParents = simpleBrowseObj.getBrowseObject().getParents();
            //If additional hierarchy model exists, add objects from that model
            if (m_hierarchyModel != null)
            {
        	    SimpleBrowseObject[] aParents = m_hierarchyModel.getParentsOf(simpleObj);
        	    for (int i=0; i<aParents.length; i++)
        	        lParents.add(aParents[i].getBrowseObject());
            }
        	Iterator iterParents = lParents.iterator();
			while (iterParents.hasNext())
			{
				BrowseMetadataInterface browseParent = (BrowseMetadataInterface) iterParents.next();
				SimpleBrowseObject simpleParent = new SimpleBrowseObjectImpl(browseParent);
				addParentNodes(simpleParent);
			}

			lParentNodes = findParentNodes(simpleBrowseObj);
        }
        
        Iterator iterParents = lParentNodes.iterator();
        while (iterParents.hasNext())
        {
            ITreeNode parentNode = (ITreeNode) iterParents.next();
            // Expanding populates each parent, and icons are then redecorated for all of its
            // current children.
            parentNode.expand();
            
            ArrayList lChildren = Collections.list(parentNode.children());
            ITreeNode[] aChildren = (ITreeNode[]) lChildren.toArray(new ITreeNode[lChildren.size()]);
            fireDecorateIcons(aChildren);
        }
    }

    /**
     * Searches the metadata server for the browse object with an id of 'sFQID'.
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
            filter.setOMRTemplate("<Templates><Root Name=\"\" PublicType=\"\" ChangeState=\"\" LockedBy=\"\"><ParentTree/><SoftwareComponents/><Trees/></Root></Templates>");
            filter.setOMRFlags(m_browseFilter.getOMRFlags() | 0x80 | 0x100 | 0x2000);                     

            List lBrowseObjects = m_server.browseSearch(filter);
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
     * Returns the object representing the root folder.  If the root folder cannot be retrieved,
     * an error message is displayed and null is returned.
     * @return the root folder object, or null.
     */
    private SimpleBrowseObject getFoldersRoot()
    {
        try
        {
            FolderInterface rootFolder = m_server.getRootFolder();
            BrowseMetadataInterface browseBIPService = m_server.browseFolder(rootFolder.getEntityKey(), m_browseFilter);
            return new SimpleBrowseObjectImpl(browseBIPService);
        }
        catch (ServiceException ex)
        {
            //check whether the BIP Service software component exists to choose the error message
            Filter filter = new Filter();
            filter.setType("SoftwareComponent");
            // A count greater than zero means the software component exists, so the specific
            // root-folder message is shown; otherwise the server's own message is used.
            FilterComponent fc = new FilterComponent("ClassIdentifier", 0, "E5F27790-2149-11D6-8828-AA0004006D06");
            fc.addComponent(new FilterComponent("Name", 0, "BIP Service"));
            fc.setAggregation(0);
            filter.setFilterComponent(fc);

            try
            {
                if (((MetadataServerInterface)m_server).getCountNoSecurity(filter, null) > 0)
                    MessageUtil.displayMessage(bundle.getString("FoldersTreeModel.RootFolderError.txt"), JOptionPane.ERROR_MESSAGE);
                else
                    MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
            }
            catch (ServiceException se)
            {
                // If this check fails, the original exception is reported, not the one from the
                // count.
                MessageUtil.displayServiceExceptionMessage(ex);                
            }
            catch (RemoteException re)
            {
                Workspace.handleRemoteException(re);                
            }
        }
        catch (RemoteException ex)
        {
            Workspace.handleRemoteException(ex);            
        }
        
        return null;
    }
    
    /**
     * This tree node is a non-deletable, non-renameable, folder node that represents the root folder node.
     * @see SimpleBrowseObjectTreeNode
     */
    private class cFoldersRootTreeNode extends SimpleBrowseObjectTreeNode
    {
        /**
         * The root node always allows children and cannot be edited; rename and delete throw
         * instead of returning false.
         */
        public cFoldersRootTreeNode(SimpleBrowseObject browseObject)
        {
            super(browseObject);
            setAllowsChildren(true);
            setEditable(false);
        }

        public Icon getIcon()
        {
            return null;
        }

        public boolean isValidName(String sNewName)
        {
            throw new UnsupportedOperationException("This node cannot be renamed.");
        }

        public void rename(String sNewName)
        {
            throw new UnsupportedOperationException("This node cannot be renamed.");
        }

        public boolean delete()
        {
            throw new UnsupportedOperationException("This node cannot be deleted.");
        }

        public boolean isFolder()
        {
            return true;
        }

        /**
         * Updates all the underlying data of this tree node.
         */
        public void update()
        {
            // After a failed refresh the node holds null, because getFoldersRoot returns null on
            // error.
            m_simpleBrowseObject = getFoldersRoot();
        }        
    }
}
