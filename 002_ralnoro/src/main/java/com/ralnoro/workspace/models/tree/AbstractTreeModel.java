/*
 * Keeps a Swing tree of metadata nodes in step with changes made on the server. On construction it
 * registers listeners with the workspace metadata factory and the change-management manager.
 * Created, modified and deleted events from either source pass through filterEventObjects and then
 * add, update or remove nodes. New objects are looked up with getSimpleBrowseObject, checked by
 * isValidObject, built by the node factory and placed by addChild, which keeps sorted parents in
 * comparator order. Tree changes run on the event dispatch thread, added or updated nodes go to
 * icon decorator listeners, and dispose unregisters the listeners.
 */
package com.ralnoro.workspace.models.tree;

import com.ralnoro.metadata.remote.MdFactoryEvent;
import com.ralnoro.metadata.remote.MdFactoryListener;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.browse.BrowseMetadataInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.changemanagement.CMEvent;
import com.ralnoro.workspace.changemanagement.CMEventListener;
import com.ralnoro.workspace.changemanagement.CMListenerManager;
import com.ralnoro.workspace.models.IMetadataTypeFilter;
import com.ralnoro.workspace.models.ISimpleObjectFilter;
import com.ralnoro.workspace.models.SimpleBrowseObject;
import com.ralnoro.workspace.models.SimpleObject;
import com.ralnoro.workspace.models.impl.SimpleBrowseObjectImpl;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public abstract class AbstractTreeModel extends DefaultTreeModel implements
	ITreeModel {

    /**
     * Shared browse settings: getSimpleBrowseObject copies this template and these flags into each
     * lookup filter it builds, then adds its own extra flag bits.
     */
    protected static final Filter m_browseFilter = new Filter();
    static {
	m_browseFilter.setOMRTemplate(
		"<Templates><Root Name=\"\" PublicType=\"\" ChangeState=\"\" LockedBy=\"\" /></Templates>");
	m_browseFilter.setOMRFlags(-2147483628);
    }

    private UserContextInterface m_userContext;
    private ITreeNodeFactory m_nodeFactory;
    protected ISimpleObjectFilter m_nodeFilter;
    /**
     * Starts null, in which case filterEventObjects passes every event object through unchanged.
     */
    protected IMetadataTypeFilter m_eventFilter;
    protected Comparator m_comparator;
    protected ServerInterface m_server;

    /**
     * True only while removeDeletedObjects is removing nodes; it is reset in a finally block, so a
     * failed removal does not leave it set.
     */
    protected boolean m_bUpdateInProgress;
    /**
     * Kept so that uninstallListeners removes the same instances that installListeners registered.
     */
    private MdFactoryListener m_mdFactoryListener;
    private CMEventListener m_CMEventListener;

    public AbstractTreeModel(UserContextInterface userContext,
	    ITreeNode root) {
	// With asksAllowsChildren set to true, a node counts as a leaf only when it does not allow
	// children, which is why updateNode resets setAllowsChildren when a node's folder state
	// changes.
	super(root, true);
	m_userContext = userContext;
	// These overridable factory methods run inside this constructor, so a subclass override
	// executes before the subclass's own field initializers and cannot rely on them.
	m_nodeFactory = createDefaultNodeFactory();
	m_nodeFilter = createDefaultNodeFilter();
	m_comparator = createDefaultComparator();
	try {
	    // Without a user context no server is looked up and m_server stays null.
	    if (m_userContext != null) {
		m_server = m_userContext.getAuthServer();
	    }
	    // Failures while getting the server or registering listeners are reported to the user
	    // rather than thrown, so the model is still built, possibly without listeners.
	    installListeners();
	} catch (ServiceException ex) {
	    MessageUtil.displayServiceExceptionMessage(ex);
	} catch (RemoteException ex) {
	    Workspace.handleRemoteException(ex);
	}
    }

    @Override
    public UserContextInterface getUserContext() {
	return m_userContext;
    }

    protected ITreeNodeFactory createDefaultNodeFactory() {
	return new cDefaultTreeNodeFactory();
    }

    protected ISimpleObjectFilter createDefaultNodeFilter() {
	return new cDefaultTreeNodeFilter();
    }

    protected Comparator createDefaultComparator() {
	return new TreeNodeComparator(0);
    }

    protected MdFactoryListener createMdFactoryListener() {
	return new cMdFactoryListener();
    }

    @Override
    public void addIconDecoratorListener(IconDecoratorListener lsnr) {
	// Icon decorator listeners share the inherited listener list with tree model listeners and are
	// told apart by their class key; fireDecorateIcons reads them back by the same key.
	listenerList.add(IconDecoratorListener.class, lsnr);
    }

    @Override
    public void removeIconDecoratorListener(IconDecoratorListener lsnr) {
	listenerList.remove(IconDecoratorListener.class, lsnr);
    }

    protected void installListeners() throws RemoteException {
	// The metadata factory listener is registered first; if that registration throws, the
	// change-management listener is never created or added.
	m_mdFactoryListener = createMdFactoryListener();
	Workspace.getMdFactory().addMdFactoryListener(m_mdFactoryListener);

	m_CMEventListener = createCMEventListener();
	CMListenerManager.getInstance().addChangeListener(m_CMEventListener);
    }

    protected void uninstallListeners() throws RemoteException {
	Workspace.getMdFactory().removeMdFactoryListener(m_mdFactoryListener);
	CMListenerManager.getInstance().removeChangeListener(m_CMEventListener);
    }

    @Override
    public void dispose() {
	try {
	    // Detaches this model from the workspace-wide event sources; until this runs, events keep
	    // reaching the model. Remote failures are handled here and not rethrown.
	    uninstallListeners();
	} catch (RemoteException ex) {
	    Workspace.handleRemoteException(ex);
	}
    }

    // @return true if an update is in progress; false otherwise.
    @Override
    public boolean isUpdateInProgress() {
	return m_bUpdateInProgress;
    }

    protected CMEventListener createCMEventListener() {
	return new cCMEventListener();
    }

    @Override
    public ITreeNodeFactory getNodeFactory() {
	return m_nodeFactory;
    }

    @Override
    public void setNodeFactory(ITreeNodeFactory nodeFactory) {
	m_nodeFactory = nodeFactory;
    }

    @Override
    public ISimpleObjectFilter getNodeFilter() {
	return m_nodeFilter;
    }

    @Override
    public void setNodeFilter(ISimpleObjectFilter nodeFilter) {
	m_nodeFilter = nodeFilter;
    }

    @Override
    public IMetadataTypeFilter getEventFilter() {
	return m_eventFilter;
    }

    @Override
    public void setEventFilter(IMetadataTypeFilter eventFilter) {
	m_eventFilter = eventFilter;
    }

    @Override
    public Comparator getNodeComparator() {
	return m_comparator;
    }

    @Override
    public void setNodeComparator(Comparator comparator) {
	m_comparator = comparator;
    }

    @Override
    public void valueForPathChanged(TreePath path, Object value) {
	// Called by the tree after an in-place edit: the edited value is expected to be a String and
	// the last path component an IDataTreeNode; the node renames itself and nodeChanged notifies
	// model listeners.
	IDataTreeNode node = (IDataTreeNode) path.getLastPathComponent();
	node.rename((String) value);
	nodeChanged(node);
    }

    @Override
    public boolean isValidObject(SimpleBrowseObject simpleObj) {
	// Always include folders because a matching object could exist
	// below any folder.
	if (simpleObj.isAFolder()) {
	    return true;
	}

	return m_nodeFilter.accept(simpleObj);
    }

    @Override
    public ITreeNode createNode(Object userObject) {
	if (userObject instanceof SimpleObject) {
	    SimpleObject simpleObj = (SimpleObject) userObject;
	    // Should never really get here unless it's a SimpleBrowseObject,
	    // but just in case ...
	    if (!(simpleObj instanceof SimpleBrowseObject)) {
		// A plain SimpleObject is fetched again from the server by id and type, so the factory
		// receives a SimpleBrowseObject built from a fresh lookup.
		simpleObj = getSimpleBrowseObject(simpleObj.getID(),
			simpleObj.getMetadataType());
	    }

	    return m_nodeFactory.createNode((SimpleBrowseObject) simpleObj);
	} else {
	    throw new IllegalArgumentException(
		    "Argument must be a SimpleObject.");
	}
    }

    @Override
    public void addChild(final ITreeNode newNode, final ITreeNode parentNode) {
	// Tree structure changes are made only on the event dispatch thread; calls from other threads
	// are handed to it below and wait for it to finish.
	if (SwingUtilities.isEventDispatchThread()) {
	    // Duplicates are checked only under populated parents and only for data nodes; an
	    // unpopulated parent fills its children through addChildren when first expanded.
	    if (parentNode.isPopulated() && (newNode instanceof IDataTreeNode)) {
		if (doesDuplicateNodeExistInParent((IDataTreeNode) newNode,
			parentNode)) {
		    // Don't add duplicate node.
		    return;
		}
	    }

	    int iPosition = 0;
	    int nChildren = parentNode.getChildCount();

	    // Insertion index: user folders go first, sorted parents use a binary search with
	    // m_comparator, and unsorted parents append at the end.
	    if (newNode instanceof UserFolderTreeNode) {
		// Always insert user folders at the top of the tree.
		iPosition = 0;
	    } else if (parentNode.isSorted()) {
		// Binary Search.
		int iFirst = 0;
		// Skips the leading run of user folders so the search covers only the ordinary children
		// after them; if every child is a user folder, iFirst ends at nChildren and the node is
		// appended.
		if (iFirst < nChildren) {
		    ITreeNode childNode = (ITreeNode) parentNode
			    .getChildAt(iFirst);
		    while (childNode instanceof UserFolderTreeNode
			    && ++iFirst < nChildren) {
			childNode = (ITreeNode) parentNode.getChildAt(iFirst);
		    }
		}
		int iLast = nChildren;

		// Finds the first child that compares greater than the new node, so the node goes after
		// any equal ones. Example: children [user folder, A, C, E] and new node D give iFirst 1,
		// iLast 4; middle 2 (C) is not greater, so iFirst becomes 3; middle 3 (E) is greater, so
		// iLast becomes 3; D is inserted at index 3.
		while (iFirst < iLast) {
		    int iMiddle = (iFirst + iLast) / 2;
		    ITreeNode childNode = (ITreeNode) parentNode
			    .getChildAt(iMiddle);
		    int iResult = m_comparator.compare(childNode, newNode);

		    if (iResult > 0) {
			iLast = iMiddle;
		    } else if (iResult <= 0) {
			iFirst = iMiddle + 1;
		    }
		}
		iPosition = iFirst;
	    } else {
		iPosition = nChildren;
	    }

	    // The model reference is set before insertion so the node can later populate itself
	    // through this model when expanded.
	    newNode.setTreeModel(this);
	    insertNodeInto(newNode, parentNode, iPosition);
	} else {
	    try {
		// Re-enters this method on the event dispatch thread and blocks until it returns; an
		// interruption or an exception thrown there is logged, not passed to the caller.
		SwingUtilities.invokeAndWait(new Runnable() {
		    @Override
		    public void run() {
			addChild(newNode, parentNode);
		    }
		});
	    } catch (InterruptedException ex) {
		Workspace.getDefaultLogger().error("", ex);
	    } catch (InvocationTargetException ex) {
		Workspace.getDefaultLogger().error("", ex);
	    }
	}
    }

    @Override
    public void removeChild(final ITreeNode childNode) {
	if (SwingUtilities.isEventDispatchThread()) {
	    // The node is detached first, which notifies model listeners, and only then disposed.
	    removeNodeFromParent(childNode);
	    childNode.dispose();
	} else {
	    try {
		SwingUtilities.invokeAndWait(new Runnable() {
		    @Override
		    public void run() {
			removeChild(childNode);
		    }
		});
	    } catch (InterruptedException ex) {
		Workspace.getDefaultLogger().error("", ex);
	    } catch (InvocationTargetException ex) {
		Workspace.getDefaultLogger().error("", ex);
	    }
	}
    }

    @Override
    public void removeAllChildren(ITreeNode parentNode) {
	int nChildren = getChildCount(parentNode);
	// Iterates from the last index down so that removing a child does not shift the indices still
	// to be visited.
	for (int iChildren = (nChildren - 1); iChildren >= 0; iChildren--) {
	    removeChild((ITreeNode) parentNode.getChildAt(iChildren));
	}
    }

    // Retrieve all data tree nodes whose simple object matches the given id.
    @Override
    public List findNodes(String sFQID) {
	return findNodes((DefaultMutableTreeNode) getRoot(), sFQID);
    }

    // Retrieve all data tree nodes whose simple object matches the given id.
    public List findNodes(DefaultMutableTreeNode startingNode, String sFQID) {
	ArrayList lNodes = new ArrayList();
	// The breadth-first walk includes the starting node itself; sFQID must not be null, since
	// equals is called on it.
	Enumeration enumNodes = startingNode.breadthFirstEnumeration();

	while (enumNodes.hasMoreElements()) {
	    ITreeNode nodeCurrent = (ITreeNode) enumNodes.nextElement();

	    if ((nodeCurrent instanceof IDataTreeNode)
		    && (sFQID.equals(((IDataTreeNode) nodeCurrent).getID()))) {
		lNodes.add(nodeCurrent);
	    }
	}
	return lNodes;
    }

    // @param objectsMap
    // A <code>Map</code> of metadata IDs mapping to metadata type
    // names.
    protected void addCreatedObjects(final Map objectsMap) {
	List lNewNodes = new ArrayList();

	// Ids whose type the event filter rejects are dropped before any server lookup.
	Map filteredObjectsMap = filterEventObjects(objectsMap);
	Iterator iterIDs = filteredObjectsMap.keySet().iterator();
	while (iterIDs.hasNext()) {
	    String sFQID = (String) iterIDs.next();
	    String sType = (String) filteredObjectsMap.get(sFQID);

	    lNewNodes.addAll(addNode(sFQID, sType));
	}

	// Icon decorators are called once with all new nodes together, and not at all when nothing was
	// added.
	if (!lNewNodes.isEmpty()) {
	    ITreeNode[] aNewNodes = new ITreeNode[lNewNodes.size()];
	    aNewNodes = (ITreeNode[]) lNewNodes.toArray(aNewNodes);
	    fireDecorateIcons(aNewNodes);
	}
    }

    protected void removeDeletedObjects(String[] aFQIDs) {
	// Lets isUpdateInProgress report that removals are under way while every occurrence of each id
	// in the tree is removed.
	m_bUpdateInProgress = true;
	boolean bNodesWereRemoved = false;
	try {
	    for (int i = 0; i < aFQIDs.length; i++) {
		String sFQID = aFQIDs[i];
		List lNodes = findNodes(sFQID);
		Iterator iterNodes = lNodes.iterator();
		while (iterNodes.hasNext()) {
		    ITreeNode node = (ITreeNode) iterNodes.next();
		    removeChild(node);
		    bNodesWereRemoved = true;
		}
	    }
	} finally {
	    m_bUpdateInProgress = false;
	    if (bNodesWereRemoved) {
		// Sent only when at least one node was removed, once per call, at the root with empty
		// index and child arrays.
		nodesWereRemoved((TreeNode) getRoot(), new int[0],
			new Object[0]);
	    }
	}
    }

    protected void updateModifiedObjects(Map objectsMap) {
	List lModifiedNodes = new ArrayList();
	Map filteredObjectsMap = filterEventObjects(objectsMap);
	Iterator iterIDs = filteredObjectsMap.keySet().iterator();
	while (iterIDs.hasNext()) {
	    String sFQID = (String) iterIDs.next();
	    List lNodes = findNodes(sFQID);
	    // An id already in the tree is updated in place at each occurrence; an id not found is
	    // handled like a creation and added under its populated parents.
	    if (!lNodes.isEmpty()) {
		// Node already exists in the tree.
		Iterator iterNodes = lNodes.iterator();
		while (iterNodes.hasNext()) {
		    ITreeNode node = (ITreeNode) iterNodes.next();
		    // Only data tree nodes are updated.
		    if (node instanceof IDataTreeNode) {
			updateNode((IDataTreeNode) node);
			lModifiedNodes.add(node);
		    }
		}
	    } else {
		// Node does not yet exist in the tree.
		String sType = (String) filteredObjectsMap.get(sFQID);
		lModifiedNodes.addAll(addNode(sFQID, sType));
	    }
	}

	if (!lModifiedNodes.isEmpty()) {
	    ITreeNode[] aModifiedNodes = new ITreeNode[lModifiedNodes.size()];
	    aModifiedNodes = (ITreeNode[]) lModifiedNodes
		    .toArray(aModifiedNodes);
	    fireDecorateIcons(aModifiedNodes);
	}
    }

    protected Map filterEventObjects(Map objectsMap) {
	if (m_eventFilter == null) {
	    return objectsMap;
	}
	// The map is copied before rejected entries are removed, so the event's own map is never
	// changed; with no event filter the original map is returned as is.
	Map filteredObjectsMap = new HashMap(objectsMap);
	for (Iterator iterEntry = filteredObjectsMap.entrySet().iterator(); iterEntry
		.hasNext();) {
	    Map.Entry entry = (Map.Entry) iterEntry.next();
	    if (!m_eventFilter.accept((String) entry.getValue())) {
		iterEntry.remove();
	    }

	}
	return filteredObjectsMap;
    }

    /**
     * Both listener classes route created, modified and deleted events to the same three handlers;
     * events without an object map or id array are ignored.
     */
    private class cMdFactoryListener implements MdFactoryListener {
	public void MdObjectsCreated(MdFactoryEvent e) throws RemoteException {
	    Map mapObjects = e.getObjectMap();
	    if (mapObjects != null) {
		addCreatedObjects(mapObjects);
	    }
	}

	public void MdObjectsDeleted(MdFactoryEvent e) throws RemoteException {
	    String[] aFQIDs = e.getObjectIDs();
	    if (aFQIDs != null) {
		removeDeletedObjects(aFQIDs);
	    }
	}

	public void MdObjectsModified(MdFactoryEvent e) throws RemoteException {
	    Map mapObjects = e.getObjectMap();
	    if (mapObjects != null) {
		updateModifiedObjects(mapObjects);
	    }
	}
    }

    private class cCMEventListener implements CMEventListener {
	@Override
	public void CMObjectsUpdated(CMEvent ev) {
	    Map mapObjects = ev.getObjectMapForPrimaryRepository();
	    if (mapObjects != null) {
		updateModifiedObjects(mapObjects);
	    }
	}

	@Override
	public void CMObjectsDeleted(CMEvent ev) {
	    String[] aFQIDs = ev.getArrayOfPrimaryIds();
	    if (aFQIDs != null) {
		removeDeletedObjects(aFQIDs);
	    }
	}

	@Override
	public void CMObjectsCreated(CMEvent ev) {
	    Map mapObjects = ev.getObjectMapForPrimaryRepository();
	    if (mapObjects != null) {
		addCreatedObjects(mapObjects);
	    }
	}
    }

    /**
     * Returns the nodes it created, one per populated parent; the list is empty when the server
     * lookup finds nothing, the object fails isValidObject, or no parent list is returned.
     */
    private List addNode(String sFQID, String sType) {
	List lNewNodes = new ArrayList();

	SimpleBrowseObject simpleObj = getSimpleBrowseObject(sFQID, sType);
	if (simpleObj != null && this.isValidObject(simpleObj)) {
	    List lParentNodes = findParentNodes(simpleObj);
	    if (lParentNodes != null) {
		Iterator iterParents = lParentNodes.iterator();
		while (iterParents.hasNext()) {
		    ITreeNode parentNode = (ITreeNode) iterParents.next();
		    // Unpopulated parents are skipped, since they fill their children through the model's
		    // addChildren on first expand.
		    if (parentNode.isPopulated()) {
			// Parent node is already populated.
			ITreeNode newNode = createNode(simpleObj);
			addChild(newNode, parentNode);

			lNewNodes.add(newNode);
		    }
		}
	    }

	    return lNewNodes;
	} else {
	    return lNewNodes;
	}
    }

    // Checks whether the parent already has a data child with the same id.
    private boolean doesDuplicateNodeExistInParent(IDataTreeNode childNode,
	    ITreeNode parentNode) {
	// A node without an id is never treated as a duplicate.
	String sID = childNode.getID();
	if (sID == null) {
	    return false;
	}

	Enumeration children = parentNode.children();
	while (children.hasMoreElements()) {
	    ITreeNode nextChildNode = (ITreeNode) children.nextElement();
	    if (nextChildNode instanceof IDataTreeNode) {
		if (sID.equals(((IDataTreeNode) nextChildNode).getID())) {
		    return true;
		}
	    }
	}
	return false;
    }

    private void updateNode(final IDataTreeNode node) {
	// The name is read before update so the new name can be compared with it afterwards.
	final String sOldName = node.getName();
	node.update();
	Runnable treeUpdate = new Runnable() {
	    @Override
	    public void run() {
		// The node may have become, or stopped being, a folder.
		node.setAllowsChildren(doesNodeAllowChildren(node));

		ITreeNode nodeParent = (ITreeNode) node.getParent();
		// The node stays where it is and is only reloaded when it is the root, or when its name is
		// unchanged and its parent is still valid; otherwise it is detached and added back through
		// addChild so its position is worked out again.
		if (node.equals(getRoot())
			|| (node.getName().equals(sOldName) && (isValidParent(
				nodeParent, node)))) {
		    reload(node);
		} else {
		    if (nodeParent != null) {
			removeNodeFromParent(node);
		    }
		    addChild(node);
		}
	    }
	};
	// Same thread rule as addChild: run directly on the event dispatch thread, otherwise wait for
	// it there and log any failure.
	if (SwingUtilities.isEventDispatchThread()) {
	    treeUpdate.run();
	} else {
	    try {
		SwingUtilities.invokeAndWait(treeUpdate);
	    } catch (InterruptedException ex) {
		Workspace.getDefaultLogger().error("", ex);
	    } catch (InvocationTargetException ex) {
		Workspace.getDefaultLogger().error("", ex);
	    }
	}
    }

    // Called when updating nodes.
    protected boolean doesNodeAllowChildren(IDataTreeNode node) {
	// Subclasses can override this to decide folder state another way; by default it follows
	// isFolder.
	return node.isFolder();
    }

    protected void fireDecorateIcons(ITreeNode[] aNodes) {
	// Each registered decorator gets the whole node array in a single call.
	EventListener[] aLsnrs = listenerList
		.getListeners(IconDecoratorListener.class);

	for (int i = 0; i < aLsnrs.length; i++) {
	    ((IconDecoratorListener) aLsnrs[i]).decorateIcons(aNodes);
	}
    }

    protected SimpleBrowseObject getSimpleBrowseObject(String sFQID,
	    String sType) {
	try {
	    // Builds a lookup by id for the given type, copying the shared template and OR-ing extra
	    // bits into the shared flags. Only the first match is wrapped; no match, a service error
	    // or a remote error gives null after the error is reported.
	    Filter filter = new Filter("Id", 0, sFQID);
	    filter.setType(sType);
	    filter.setOMRTemplate(m_browseFilter.getOMRTemplate());
	    filter.setOMRFlags(m_browseFilter.getOMRFlags()
		    | 0x80 | 0x100
		    | 0x2000);

	    List lBrowseObjects = m_server.browseSearch(filter);
	    if (lBrowseObjects.isEmpty()) {
		return null;
	    } else {
		return new SimpleBrowseObjectImpl(
			(BrowseMetadataInterface) lBrowseObjects.get(0));
	    }
	} catch (ServiceException ex) {
	    MessageUtil.displayServiceExceptionMessage(ex);
	    return null;
	} catch (RemoteException ex) {
	    Workspace.handleRemoteException(ex);
	    return null;
	}
    }

    /**
     * Default factory that wraps each browse object in a SimpleBrowseObjectTreeNode; it can be
     * replaced through setNodeFactory.
     */
    public class cDefaultTreeNodeFactory implements ITreeNodeFactory {
	@Override
	public ITreeNode createNode(SimpleBrowseObject simpleObj) {
	    return new SimpleBrowseObjectTreeNode(simpleObj);
	}
    }

    /**
     * Installed by createDefaultNodeFilter; objects for which isAFolder is true are accepted by
     * isValidObject before this filter is consulted.
     */
    private class cDefaultTreeNodeFilter implements ISimpleObjectFilter {
	@Override
	public boolean accept(SimpleObject simpleObject) {
	    // Exclude tree objects that are not folders; include everything
	    // else.
	    if ("Tree".equals(simpleObject
		    .getMetadataType())) {
		if (!"Folder".equals(simpleObject
			.getPublicType())) {
		    return false;
		}

	    }
	    return true;
	}
    }
}
