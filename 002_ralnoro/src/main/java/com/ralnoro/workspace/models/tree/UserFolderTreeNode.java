package com.ralnoro.workspace.models.tree;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.UserFolderType;
import com.ralnoro.services.information.browse.BrowseMetadataInterface;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.workspace.WsDecoratableIcon;
import com.ralnoro.workspace.models.SimpleBrowseObject;
import com.ralnoro.workspace.models.impl.SimpleBrowseObjectImpl;

import java.rmi.RemoteException;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Node for the user's home folder. It keeps its own icon and refuses dragging, and hands all other
 * folder actions to a node made by the factory.
 */
public class UserFolderTreeNode extends SimpleBrowseObjectTreeNode {

    /**
     * Loaded once for all instances, from a resource next to this class.
     */
    private static final Icon m_userFolderIcon = new WsDecoratableIcon(new ImageIcon(UserFolderTreeNode.class.getResource("res/MyFolder.gif")));

    private IDataTreeNode m_delegateNode;
    
    /**
     * Runs before the superclass constructor, so it cannot use instance fields; server failures
     * propagate and no node is built.
     */
    private static SimpleBrowseObject getHomeFolder(UserFolderType folderType, UserContextInterface userContext) throws RemoteException, ServiceException {
        ServerInterface server = userContext.getAuthServer();
        FolderInterface myFolder = server.getHomeFolder(null, folderType, null);
        BrowseMetadataInterface browseObject = server.browseFetch(myFolder.getEntityKey(),null);
        return new SimpleBrowseObjectImpl(browseObject);        
    }

    public UserFolderTreeNode(UserFolderType folderType, UserContextInterface userContext, ITreeNodeFactory nodeFactory)  throws RemoteException, ServiceException {
        super(getHomeFolder(folderType, userContext));
        // The delegate is built from the same browse object, so changes made through it are seen
        // by this node. The factory must return an IDataTreeNode, or the cast fails.
        m_delegateNode = (IDataTreeNode) nodeFactory.createNode(m_simpleBrowseObject);
    }

    public Icon getIcon() {
        return m_userFolderIcon;
    }

	/** Indicates if the node can be a valid drag source. */
	public boolean isValidDragSource()
	{
	    // the home folder node cannot be dragged
	    return false;
	}
	
	/** Indicates if the node can be a valid drop target. */
	public boolean isValidDropTarget()
	{
	    // Drop checks and drops go to the delegate, so the home folder accepts what an ordinary
	    // node of its type would accept.
	    return m_delegateNode.isValidDropTarget();
	}

	/**
	 * Indicates if the node can be a valid drop target for the specified
	 * user objects.
	 * @param mixedUserObjects
	 * @return <code>true</code> if a drop will be performed, <code>false</code> if not
	 */
	public boolean isValidDropTarget(Object[] mixedUserObjects)
	{
	    return m_delegateNode.isValidDropTarget(mixedUserObjects);
	}

	/**
	 * Indicates if a node is a valid drop target for specific objects.  If it is
	 * not, the reason is returned.
	 * @param mixedUserObjects
	 * @return a DropTargetResult instance
	 */
	public DropTargetResult getIsValidDropTargetResult(Object[] mixedUserObjects)
	{
	    return m_delegateNode.getIsValidDropTargetResult(mixedUserObjects);
	}

	/**
	 * Drops the specified objects on this drop target.
	 * @param aDroppedObjects an array of dropped objects
	 */
	public void drop(Object[] aDroppedObjects)
	{
	    m_delegateNode.drop(aDroppedObjects);
	}

	/**
	 * Rename and delete checks and actions also go to the delegate rather than to this node's
	 * editable flag.
	 */
	public boolean isRenameAllowed()
	{
	    return m_delegateNode.isRenameAllowed();
	}

	public boolean isValidName(String sNewName)
	{
	    return m_delegateNode.isValidName(sNewName);
	}

	public void rename(String sNewName)
	{
	    m_delegateNode.rename(sNewName);
	}

	public boolean isDeleteAllowed()
	{
	    return m_delegateNode.isDeleteAllowed();
	}

	public boolean delete()
	{
	    return m_delegateNode.delete();
	}

}
