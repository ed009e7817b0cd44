/*
 * Wraps one browse object as a tree node. Name, type, ID and data are read from the wrapped object
 * on each call, but the icon is cached when the node is built. update() fetches the object again
 * from the server through the model's user context, then refreshes the node's label and icon.
 * Rename and delete do nothing here, while their permission checks follow the editable flag.
 */
package com.ralnoro.workspace.models.tree;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAbstractIconFactory;
import com.ralnoro.workspace.models.SimpleBrowseObject;

import java.rmi.RemoteException;

import javax.swing.Icon;

/**
 * A tree node that represents a simple browse object.
 */

public class SimpleBrowseObjectTreeNode extends AbstractTreeNode implements IDataTreeNode {

    /**
     * The wrapped object. The getters read through it, so data applied by update shows in them
     * without being copied.
     */
    protected SimpleBrowseObject m_simpleBrowseObject;
    /**
     * Set in the constructor and again after update; getIcon returns this value without
     * recomputing it.
     */
    protected Icon m_icon;

    public SimpleBrowseObjectTreeNode(SimpleBrowseObject simpleBrowseObject) {
        super(simpleBrowseObject.getName(), simpleBrowseObject.isAFolder());
        m_simpleBrowseObject = simpleBrowseObject;
        m_icon = WsAbstractIconFactory.getInstance().getDecoratableIconForSimpleObject(simpleBrowseObject);
    }

    /**
     * Gets the simple browse object corresponding to this node.
     */
    public SimpleBrowseObject getSimpleBrowseObject() {
        return m_simpleBrowseObject;
    }

    public Object getData() {
        return m_simpleBrowseObject;
    }

    public String getName() {
        return m_simpleBrowseObject.getName();
    }

    public String getType() {
        return m_simpleBrowseObject.getPublicType();
    }

    public String getID() {
        return m_simpleBrowseObject.getID();
    }

    public Icon getIcon() {
        return m_icon;
    }

    public boolean isValidName(String sNewName) {
        return true;
    }

    public boolean isRenameAllowed() {
        return isEditable();
    }

    /**
     * Does nothing, and delete returns false, even when isRenameAllowed or isDeleteAllowed is
     * true.
     */
    public void rename(String sNewName) {
    }

    public boolean isDeleteAllowed() {
        return isEditable();
    }

    public boolean delete() {
        return false;
    }
    
    /** Updates this object from the server.*/
    public void update()
    {
        try
        {
            // The node's model must already be set through setTreeModel, since the server comes
            // from its user context.
            ServerInterface server = m_model.getUserContext().getAuthServer();

		    // we fetch the name, type, state and location of the object
		    Filter filter = new Filter();
		    filter.setOMRTemplate("<Templates>" +
								  "<Root Name=\"\" PublicType=\"\" ChangeState=\"\" LockedBy=\"\">" +
								  "<ParentTree/>" +
								  "<SoftwareComponents/>" +
								  "<Trees/>" +
								  "</Root>" +
								  "</Templates>");

		    filter.setOMRFlags(-2147483628);

            // we update the object with the new data from the server
			m_simpleBrowseObject.setBrowseObject(server.browseFolder(m_simpleBrowseObject.getISEntityKey(), filter));

			// The user object is reset to the name that may have changed, so the node's label
			// follows the server.
			userObject = m_simpleBrowseObject.getName();
			m_icon = WsAbstractIconFactory.getInstance().getDecoratableIconForSimpleObject(m_simpleBrowseObject);
        }
        catch (RemoteException ex)
        {
			// Errors are reported, not thrown, and the object, label and icon keep their previous
			// values.
			Workspace.handleRemoteException(ex);
        }
        catch (ServiceException ex)
        {
			MessageUtil.displayServiceExceptionMessage(ex);
        }
    }
    
    public boolean isFolder()
    {
        return m_simpleBrowseObject.isAFolder();
    }
}
