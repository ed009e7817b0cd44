package com.ralnoro.workspace.models.tree;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.MetadataServerInterface;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.browse.BrowseMetadataInterface;
import com.ralnoro.services.information.publicobject.TypeDescriptorInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.models.IPublicTypeFilter;
import com.ralnoro.workspace.models.ISimpleObjectHierarchyModel;
import com.ralnoro.workspace.models.SimpleBrowseObject;
import com.ralnoro.workspace.models.SimpleObject;
import com.ralnoro.workspace.models.impl.SimpleBrowseObjectImpl;
import com.ralnoro.workspace.models.impl.SimpleObjectHierarchyModel;
import com.ralnoro.workspace.models.tree.inventory.CalculatedMeasureElement;
import com.ralnoro.workspace.models.tree.inventory.CubeElement;
import com.ralnoro.workspace.models.tree.inventory.DimensionElement;
import com.ralnoro.workspace.models.tree.inventory.HierarchyElement;
import com.ralnoro.workspace.models.tree.inventory.LevelElement;
import com.ralnoro.workspace.models.tree.inventory.LibraryElement;
import com.ralnoro.workspace.models.tree.inventory.MeasureElement;
import com.ralnoro.workspace.models.tree.inventory.OLAPSchemaElement;
import com.ralnoro.workspace.models.tree.inventory.SharedDimensionElement;
import com.ralnoro.workspace.models.tree.inventory.TableElement;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree of metadata objects grouped under one category node per public type, with deeper levels
 * supplied by a hierarchy model.
 */
public class InventoryTreeModel extends AbstractTreeModel
{
	// maps a public type to its category tree node
	private Map m_categoryMap = new HashMap();
	/**
	 * Field initializers run before the constructor body, so subclasses overriding these factory
	 * methods must not depend on their own fields being set.
	 */
	private IPublicTypeFilter m_categoryFilter = createDefaultCategoryFilter();

	/**
	 * Built during field initialization, so it receives whatever m_server holds once the
	 * superclass constructor has finished; a null server here reaches the default hierarchy model.
	 */
	private ISimpleObjectHierarchyModel m_hierarchyModel = createDefaultHierarchyModel();

	public InventoryTreeModel(UserContextInterface userContext)
	{
		// Passing null leaves the node factory unset, so createNode relies on the superclass
		// default.
		super(userContext, null);

		// create the root node
		cInventoryRootNode root = new cInventoryRootNode();
		// The root needs its model before setRoot so that any work triggered by setRoot can reach
		// the model through the node.
		root.setTreeModel(this);
		setRoot(root);
	}

	/** Creates the default category filter. This filter accepts all categories.*/
	protected IPublicTypeFilter createDefaultCategoryFilter()
	{
	    // Accepts every public type, so every entry in the server's type dictionary becomes a
	    // category node.
	    return new cDefaultCategoryFilter();
	}

	/**
	 * Sets the category filter used to determine which logical groups of related objects
	 * are contained in the model (e.g. Library, Table, etc. are examples of logical groups).
	 * By default, all groups are contained in the model.
	 */
	public void setCategoryFilter(IPublicTypeFilter categoryFilter)
	{
	    // Read only in addInventoryCategories, so existing category nodes stay until the root's
	    // children are loaded again. Passing null makes that loading throw a NullPointerException.
	    m_categoryFilter = categoryFilter;
	}

	/** Creates the default model that defines the hierarchical relationships between objects.*/
	protected ISimpleObjectHierarchyModel createDefaultHierarchyModel()
	{
	    return new cDefaultInventoryHierarchyModel(m_server);
	}

	/**
	 * Sets the model that defines the hierarchical relationships between
	 * objects.
	 */
	public void setHierarchyModel(ISimpleObjectHierarchyModel hierarchyModel)
	{
	    // Null turns off parent lookups, child expansion and allows-children checks; every such
	    // branch tests for null.
	    m_hierarchyModel = hierarchyModel;
	}

	/**
	 * Determines if the specified nodes are valid in a parent-child relationship.
	 * @param nodeParent a parent node
	 * @param nodeChild a child node
	 */
	public boolean isValidParent(ITreeNode nodeParent, ITreeNode nodeChild)
	{
		// category nodes are always immediate children of the root node
		if (nodeChild instanceof CategoryTreeNode)
		    return nodeParent.equals(getRoot());

		// certain objects are always children of category nodes
		if (nodeChild instanceof IDataTreeNode && nodeParent instanceof CategoryTreeNode)
		{
			try
			{
				// A failing server call falls through to the hierarchy check below instead of
				// rejecting the pair at once.
				TypeDescriptorInterface tdi = (TypeDescriptorInterface) ((CategoryTreeNode) nodeParent).getCategoryObject();
				SimpleObject simpleObj = (SimpleObject) ((IDataTreeNode) nodeChild).getData();
				// The category matches on the type name, the same key used in m_categoryMap.
				if (tdi.getTypeName().equals(simpleObj.getPublicType()))
				    return true;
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

		// if we have a hierarchy model, we can say that the two nodes are valid
		// parents if a parent-like relationship exists in the model
		if (m_hierarchyModel != null && nodeChild instanceof IDataTreeNode && nodeParent instanceof IDataTreeNode)
		{
			SimpleObject parent = (SimpleObject) ((IDataTreeNode) nodeParent).getData();
			SimpleObject child = (SimpleObject) ((IDataTreeNode) nodeChild).getData();
			SimpleBrowseObject[] aParents = m_hierarchyModel.getParentsOf(child);
			for (int i=0; i<aParents.length; i++)
			{
				// IDs are compared, not object identity, because the hierarchy model hands back
				// new browse objects.
				if (aParents[i].getID().equals(parent.getID()))
					return true;
			}
		}

		return false;
	}

	/**
	 * Adds the specified node's children to the model.
	 * @param parentNode a parent node
	 */
    public void addChildren(ITreeNode parentNode)
	{
        // The root is handled first and category nodes second, because both have no data object
        // for the hierarchy model to use.
        if (parentNode.equals(getRoot()))
        {
            addInventoryCategories();
	    }
	    else if (parentNode instanceof CategoryTreeNode)
	    {
			TypeDescriptorInterface tdi = (TypeDescriptorInterface) ((CategoryTreeNode) parentNode).getCategoryObject();
			try
			{
				// we query for objects of the category type, reusing the template
				// and flags of the browse filter
				Filter filter = new Filter("PublicType", 0, tdi.getTypeName());
				filter.setType(tdi.getMetadataType());
				// OR-ing flags keeps every bit the browse filter already sets and adds three more;
				// the filter's own flags are never cleared.
				filter.setOMRTemplate(m_browseFilter.getOMRTemplate());
				filter.setOMRFlags(m_browseFilter.getOMRFlags() |
								   0x80 |
								   0x100 |
								   0x2000
								   );

				// Any failure aborts the loop, so the category may end up partly filled and the
				// error is only reported.
				List lObjects = m_server.browseSearch(filter);
				Iterator iterObjects = lObjects.iterator();
				while (iterObjects.hasNext())
				{
					BrowseMetadataInterface browseObj = (BrowseMetadataInterface) iterObjects.next();
					SimpleBrowseObject simpleObj = new SimpleBrowseObjectImpl(browseObj);

					// we automatically create a node for the object if it is
					// valid within the tree
					if (isValidObject(simpleObj))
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
	    else if (parentNode instanceof IDataTreeNode && m_hierarchyModel != null)
	    {
	        SimpleObject simpleObj = (SimpleObject) ((IDataTreeNode) parentNode).getData();
	        // Leaf-type data nodes get no children when no hierarchy model is set, because this
	        // branch is skipped.
	        SimpleBrowseObject[] aChildren = m_hierarchyModel.getChildrenOf(simpleObj);

	        for (int i=0; i<aChildren.length; i++)
	        {
				// we automatically create a node for the object if it is
				// valid within the tree
				if (isValidObject(aChildren[i]))
				{
					ITreeNode childNode = createNode(aChildren[i]);
					addChild(childNode, parentNode);
				}
	        }
	    }
	}

	/**
	 * Adds the specified node to the model.  The node will be added as a child of
	 * the appropriate parent in the model.
	 * @param nodeNew a new tree node
	 */
	public void addChild(IDataTreeNode nodeNew)
	{
		// find the correct parent and add the node to it
		List lParentNodes = findParentNodes((SimpleBrowseObject) nodeNew.getData());
		// When an object has several possible parents, only the first is used, and the category
		// node comes first if there is one. An object with no known parent is silently not added.
		if (lParentNodes.size() > 0)
		    addChild(nodeNew, (ITreeNode) lParentNodes.get(0));
	}

    /**
     * Creates a new tree node.
     * @param userObject the object represented by the new tree node
     */
	public ITreeNode createNode(Object userObject)
	{
		// The cast assumes the superclass or its node factory creates DefaultMutableTreeNode
		// subclasses.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) super.createNode(userObject);

		// we update the allows children flag based on the hierarchy model, if
		// one is used
		boolean bAllowsChildren = false;
		if (userObject instanceof SimpleObject && m_hierarchyModel != null)
		{
		    bAllowsChildren = m_hierarchyModel.areChildrenAllowed((SimpleObject) userObject);
		}
		// Without a hierarchy model, every node created here is a leaf, including folders.
		node.setAllowsChildren(bAllowsChildren);
		return (ITreeNode) node;
	}

    /**
     * Finds all occurrences of a node that represents the parent of the
     * specified object.
     * @param object object whose parent node is to be found
     */
    public List findParentNodes(SimpleBrowseObject object)
    {
        List lParentNodes = new ArrayList();

        // we will have a category node if a correct parent exists
        ITreeNode parentNode = (ITreeNode) m_categoryMap.get(object.getPublicType());
        // A category match comes first in the list, so addChild(IDataTreeNode) prefers the
        // category over a data parent.
        if (parentNode != null)
            lParentNodes.add(parentNode);

		// if a hierarchy model is defined, we may find one or more parent
		// nodes in the model
		if (m_hierarchyModel != null)
		{
			SimpleBrowseObject[] aParents = m_hierarchyModel.getParentsOf(object);
			for (int i=0; i<aParents.length; i++)
			{
    			// The same parent object can be shown in several places, so each of its nodes
    			// counts as a candidate parent.
    			List lNodes = findNodes(aParents[i].getID());
    			lParentNodes.addAll(lNodes);
			}
		}

		return lParentNodes;
    }

    /** Adds all of the inventory categories to the tree as children of the root node.*/
    protected void addInventoryCategories()
    {
		// The map is cleared before the server call, so after a failure or a null dictionary the
		// lookups find no categories.
		m_categoryMap.clear();
		try
		{
		    // we get the types available from the type dictionary
			Map typesMap = ((MetadataServerInterface) m_server).getTypeDictionaryMap();
			// With no type dictionary the root is left without children.
			if (typesMap == null)
			    return;

			Iterator iterTypes = typesMap.values().iterator();
			while (iterTypes.hasNext())
			{
				// we only accept category types that should be displayed
				// according to the category filter
				TypeDescriptorInterface tdi = (TypeDescriptorInterface) iterTypes.next();
				String sPublicType = tdi.getTypeName();
				// A type the filter rejects gets no map entry, so objects of that type find no
				// category parent.
				if (m_categoryFilter.accept(sPublicType))
				{
				    // we create nodes that represent the categories and add
				    // the nodes to the root of the tree
					CategoryTreeNode inventoryNode = new CategoryTreeNode(tdi.getType());
					inventoryNode.setCategoryObject(tdi);

					// The node is added before it is put in the map; a duplicate type name
					// replaces the earlier map entry but leaves both nodes in the tree.
					addChild(inventoryNode, (ITreeNode) getRoot());
					m_categoryMap.put(sPublicType, inventoryNode);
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

    /** Determines whether the specified node allows children.*/
    protected boolean doesNodeAllowChildren(IDataTreeNode node)
    {
        Object dataObject = node.getData();
        if (dataObject instanceof SimpleObject && m_hierarchyModel != null)
            return m_hierarchyModel.areChildrenAllowed((SimpleObject) dataObject);

		return super.doesNodeAllowChildren(node);
    }

	/** Updates the model based on modified objects.*/
	protected void updateModifiedObjects(Map objectsMap)
	{
		// The superclass update runs first, so modified nodes are refreshed before newly created
		// objects are placed into the tree.
		super.updateModifiedObjects(objectsMap);

		// find created objects and update the model accordingly
		addCreatedObjects(objectsMap);
	}

	/** The dummy root node used to represent the root of the model.*/
	private class cInventoryRootNode extends AbstractTreeNode
	{
		/**
		 * The fixed name is only the root's label.
		 */
		public cInventoryRootNode()
		{
			super("InventoryRoot");
		}

		public Icon getIcon()
		{
			return null;
		}

		/**
		 * Counting the root as a folder keeps it first when folders are kept apart from other
		 * nodes.
		 */
		public boolean isFolder()
		{
			return true;
		}
	}

	private class cDefaultCategoryFilter implements IPublicTypeFilter
	{
	    public boolean accept(String sPublicType)
	    {
	        // all public types are accepted
	        return true;
	    }
	}

	// Default hierarchy model for objects in the inventory tree
	private class cDefaultInventoryHierarchyModel extends SimpleObjectHierarchyModel
	{
	    /**
	     * Each type name is registered with the element that defines its parents and children.
	     * Objects of types not listed here have no hierarchy relations.
	     */
	    public cDefaultInventoryHierarchyModel(ServerInterface server)
	    {
	        super(server);
	        
	        // set up hierarchical relationships between the objects
	        addElement(new LibraryElement(), "Library");
	        // The false argument is passed to TableElement's constructor unchanged.
	        addElement(new TableElement(false), "Table");
	        addElement(new OLAPSchemaElement(), "OLAPSchema");
	        addElement(new CubeElement(), "Cube");
	        addElement(new DimensionElement(), "Dimension");
	        addElement(new SharedDimensionElement(), "SharedDimension");
	        addElement(new MeasureElement(), "Measure");
	        addElement(new LevelElement(), "Level");
	        addElement(new HierarchyElement(), "Hierarchy");
	        addElement(new CalculatedMeasureElement(), "CalculatedMeasure");
	    }
	}
}
