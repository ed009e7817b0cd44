/*
 * Shows the user's checkouts as a tree whose visible root cannot be collapsed from the tree, and
 * handles deleting selected nodes. A delete goes through onDelete. It refuses nodes whose objects
 * are in use and any folder that still has children. It then builds a list of names for a yes/no
 * confirmation and hands the nodes to a cancellable DeleteOperation that runs under a progress
 * dialog. That operation deletes the nodes one at a time. For each deleted node whose change state
 * begins with CHECKOUT, it asks the change-management listener manager to check in the deletion.
 */
package com.ralnoro.workspace.visuals.tree;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.OpRequestUI;
import com.ralnoro.workspace.OpRequestUICancellableRunnable;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAbstractAction;
import com.ralnoro.workspace.WsAbstractApplicationActionsManager;
import com.ralnoro.workspace.WsAbstractOperation;
import com.ralnoro.workspace.WsActionContext;
import com.ralnoro.workspace.WsActionContextInterface;
import com.ralnoro.workspace.changemanagement.CMListenerManager;
import com.ralnoro.workspace.models.SimpleBrowseObject;
import com.ralnoro.workspace.models.SimpleObject;
import com.ralnoro.workspace.models.tree.CheckoutsTreeModel;
import com.ralnoro.workspace.models.tree.IDataTreeNode;
import com.ralnoro.workspace.models.tree.ITreeModel;
import com.ralnoro.workspace.models.tree.SimpleBrowseObjectTreeNode;

import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;

public class CheckoutsTree extends AbstractCategoryTree {
	
	/**
	 * Localized names, confirmation texts and progress messages, looked up by key.
	 */
	private static final WAdminResource bundle = WAdminResource.getBundle(CheckoutsTree.class);

    /**
     * Specifies that the current actions are to be rooted at the CheckoutsTree level.
     **/
    public static final String CHECKOUTS_TREE_CONTEXT = "CheckoutsTree";

    /**
     * Builds the default checkouts model for the given user context and hands it to the model
     * constructor.
     */
    public CheckoutsTree(UserContextInterface userContext)
    {
        this(new CheckoutsTreeModel(userContext));
    }

    public CheckoutsTree(ITreeModel model)
    {
        super(model);        

        setName(bundle.getString("CheckoutsTree.Name.txt"));

        // Set tree properties.
        setRootVisible(true);
        // With no root handles and a visible root, the root shows no toggle; the veto listener
        // added below also blocks collapsing it.
        setShowsRootHandles(false);
        setIconDecorationsSupported(true);

        // Add a listener that keeps the root from being collapsed
        addTreeWillExpandListener(createWillExpandListener());
        
        // Open the root
        expandRoot();		
        // Because the root is visible, row 0 is the root, so the lead selection starts on it.
        setLeadSelectionPath(getPathForRow(0));
    }

    protected WsActionContextInterface createActionContext()
    {
        // Actions resolve against the CheckoutsTree context, with this tree as the selection
        // source.
        return new WsActionContext(CHECKOUTS_TREE_CONTEXT, this);
    }

    protected TreeWillExpandListener createWillExpandListener()
    {
        // Factory for the root veto listener, which subclasses may override.
        return new cRootCollapseVetoListener();
    }

    protected void updateActions()
    {
        // The base update runs first, so these three actions end up disabled whatever the base
        // class set.
        super.updateActions();

        // These actions are not supported for CheckoutsTree
        m_expandAction.setEnabled(false);
        m_collapseAction.setEnabled(false);
        m_expandAllAction.setEnabled(false);
    }
    
    protected OpRequestUICancellableRunnable createDeleteOperation(IDataTreeNode[] aNodes, OpRequestUI opUI)
    {
        // Factory for the per-node delete operation run by onDelete; subclasses may supply another
        // operation.
        return new DeleteOperation(aNodes, opUI);
    }
    
    
    /**
     * Handles logic associated with node deletion
     * from the tree
     */
    protected void onDelete()
    {
        // Stop editing first.
        cancelEditing();
        // Each check below that fails shows its own message and leaves the method with nothing
        // deleted.
        IDataTreeNode[] aNodes = getSelectedDataNodes();

        if (isAnyObjectInUse(aNodes, "Common.ObjectInUseNoDelete.Text.fmt")) { 
            return;
        }

	    // False means a folder with children was found and a warning naming it was already shown.
	    if (!isFolderEmpty(aNodes)) {
	        return;
	    }

	    String sNames;
	    
	    // Only name the first few nodes, indicate that others are included without naming them

	    if(aNodes.length == 1) {
	        sNames = aNodes[0].getName();
	    } else if (aNodes.length == 2) {
	        sNames = bundle.formatString("Common.TwoNames.fmt", aNodes[0].getName(), aNodes[1].getName());
	    } else {
	    	 
	        sNames = "";
	        // At most 20 names are used. With 5 nodes, the loop joins nodes 0 to 3, then iNode is
	        // 4 and LastName appends node 4. With 25 nodes, 19 names are joined and AndOthers
	        // marks the rest.
	        int nNodes = Math.min(aNodes.length, 20);
	        int iNode;
	        
	        for (iNode = 0; iNode < (nNodes-1); iNode++) {
	            sNames = bundle.formatString("Common.ConcatenateNames.fmt", sNames, aNodes[iNode].getName());
	        }
	        
	        // A count equal to nNodes means every node was named; a larger count means the list
	        // was cut at 20.
	        if (nNodes < aNodes.length)
	            sNames = bundle.formatString("Common.AndOthers.fmt",sNames);
	        else
	            sNames = bundle.formatString("Common.LastName.fmt", sNames, aNodes[iNode].getName());	        	

	    }
	    
	    // Yes is the only answer that starts deletion; No or closing the dialog leaves everything
	    // in place.
	    int eAnswer = MessageUtil.displayMessage(
                bundle.formatString("Common.ConfirmDeleteInProject.Text.txt", sNames),
                bundle.getString("Common.ConfirmDelete.Title.txt"),
                JOptionPane.INFORMATION_MESSAGE,
                JOptionPane.YES_NO_OPTION);
	    
	    // Yes is the confirming button; any other answer deletes nothing.
	    if (eAnswer == JOptionPane.YES_OPTION) {
		       	
            // The progress dialog is owned by the workspace window and is passed to the operation
            // so it can update its message and see cancellation.
            final OpRequestUI request = new OpRequestUI(Workspace.getWorkspace(),
            		bundle.getString("AbstractBaseTree.DeleteProgressIndicator.MessagePrototype.txt"),
            		bundle.getString("AbstractBaseTree.DeleteProgressIndicator.Title.txt"));
            request.setDelayBeforeProgressCancelDialog(200);
            request.executeWithCancel(createDeleteOperation(aNodes, request));
            
            Workspace.getDefaultLogger().debug("Finished waiting on delete");
	    }	    
    }	 
    
    /**
     * Opens a child transaction on the user's auth server, skips null and non-folder nodes, and
     * fetches each folder's metadata to check its child list. The first folder with children gets
     * a warning naming it, and the method returns false. The finally block destroys the
     * transaction on every path, including that early return, and reports destroy errors the same
     * way as other errors.
     */
    protected boolean isFolderEmpty(IDataTreeNode[] aNodes) 
    {
    	int nNodes = aNodes.length;
        ServerInterface transaction = null;
        try
        {
        	ServerInterface server = Workspace.getWorkspace().getUserContext().getAuthServer();
            
        	transaction = server.newChild(true);
            
            for (int iNode=0; iNode<nNodes; iNode++) {
            	
            	if (aNodes[iNode] == null) continue;
            	IDataTreeNode node = aNodes[iNode];
                     
            	if(node.isFolder()) {
            		
            		String sMetadataType = transaction.getTypeDescriptor(node.getType()).getMetadataType();
            		// The fetch key is the node ID, a slash and the metadata type, e.g. ID F1 with
            		// type Folder gives F1/Folder.
            		String key = node.getID() + "/" + sMetadataType;
            		MetadataInterface mi = transaction.fetch(key, true);
            		
            		// The cast relies on folder metadata implementing FolderInterface.
            		List lChildren = ((FolderInterface) mi).getChildren();
            		
            		if (!lChildren.isEmpty()) {
            			String message  = bundle.formatString("CheckoutsTree.FolderNotEmpty.Message.fmt", node.getName());
            			MessageUtil.displayMessage(message, JOptionPane.WARNING_MESSAGE);
            			return false;
            		}
            	}
            }
       }
        catch (ServiceException se)
        {
            MessageUtil.displayServiceExceptionMessage(se);
        }
        catch (java.rmi.RemoteException ex)
        {
            Workspace.handleRemoteException(ex);
        }
        finally
        {
            if (transaction != null)
            {
                try { transaction.destroy(); }
                catch (ServiceException ex)
                {
                    MessageUtil.displayServiceExceptionMessage(ex);
                }
                catch (java.rmi.RemoteException ex)
                {
                    Workspace.handleRemoteException(ex);
                }
            }
        }
        // Also reached after a service or remote error has been reported by the catch blocks
        // above.
        return true;
    }

    
    protected void onDefault()
    {
        // Only the first selected object is passed to the actions manager's default action for
        // this tree's context.
        Object selectedObject = this.getSelectedObjects()[0];
        
        //Invoke the default action only if is a valid Object
        if(selectedObject!=null || selectedObject instanceof SimpleBrowseObject)
        	WsAbstractApplicationActionsManager.getInstance().performDefaultActionFor(this, selectedObject, this.m_context);
    }
    
    
    
    /**
     * The Delete action for this tree.
     *
     **/
    protected class cDeleteAction extends WsAbstractAction
            implements WsAbstractApplicationActionsManager.ContextualAction
    {
        /**
         * Create the action.
         **/
        public cDeleteAction()
        {
            // Ties this action to the common Delete menu support entry.
            setMenuSupportId("Common:Delete");
        }

        /**
         *
         * @see Action#actionPerformed
         *
         **/
        public void actionPerformed(ActionEvent e)
        {
            onDelete();
        }

        /**
         *
         * @see WsAbstractApplicationActionsManager.ContextualAction#isValidForContext
         *
         **/
        public boolean isValidForContext(WsActionContextInterface context)
        {
            // Valid only for a non-empty selection in which every object is a SimpleObject; an
            // empty selection gives false.
            Object[] aSelectedObjects = context.getSelectedObjects();
            if (aSelectedObjects.length == 0)
                return false;
            for (int i = 0; i < aSelectedObjects.length; i++) {
                if (!(aSelectedObjects[i] instanceof SimpleObject))
                    return false;
            }
            return true;
        }
    }

    /**
     * Vetoes any collapse while the selected node is the model root. It checks the selection
     * rather than the path in the event, so while the root is selected, collapsing another node is
     * refused too.
     */
    private class cRootCollapseVetoListener implements TreeWillExpandListener
    {
        public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException
        {
            // case of collapsing through plus-minus, don't allow via tree.
            if (getSelectedNode() == getModel().getRoot())
                throw new ExpandVetoException(event);
        }

        /**
         * Expansion is never vetoed.
         */
        public void treeWillExpand(TreeExpansionEvent event)
        throws ExpandVetoException
        {}
    }

    /**
     * Runs under the progress dialog, deleting the chosen nodes in order and checking in each
     * deletion of a checked-out object.
     */
    private class DeleteOperation extends WsAbstractOperation
    {
    	 private OpRequestUI m_opUI;
    	 private IDataTreeNode[] m_aDeleteNodes;
    	 
    	 public DeleteOperation(IDataTreeNode[] aNodes, OpRequestUI opUI) {
    		 super(opUI);
             m_aDeleteNodes = aNodes;
             m_opUI = opUI;
         }
    	 
    	 public void run() {
    		 
    		 cancelEditing();
             
             // The total count used in each n-of-m progress message.
             final Integer nNodes = new Integer(m_aDeleteNodes.length);
             String sChangeState = "";
             String sType = "";
    		 
             CMListenerManager cmManager = CMListenerManager.getInstance();
    		
    		 // Cancellation is checked before each node, so nodes already deleted stay deleted and
    		 // the rest are skipped.
    		 for (int iNode = 0; iNode < m_aDeleteNodes.length && !isOperationCancelled(); iNode++)
    		 {
    			 // The cast relies on every node being a SimpleBrowseObjectTreeNode. State and
    			 // type are read before delete so they are still known afterward.
    			 SimpleBrowseObject oObject = ((SimpleBrowseObjectTreeNode)m_aDeleteNodes[iNode]).getSimpleBrowseObject();
    			 sChangeState =  oObject.getChangeState();
    			 sType = oObject.getMetadataType();
                 // Update the status message
                 m_opUI.setMessage(bundle.formatString(
                         "AbstractBaseTree.DeleteProgressIndicator.Message.fmt.txt", 
                        new Integer(iNode+1),
                        nNodes));

    			 // Check-in follows only a successful delete whose state starts with CHECKOUT, in
    			 // any letter case.
    			 boolean bDeleteSuccessful = m_aDeleteNodes[iNode].delete();
    			 
    			 //if we have deleted a checked-out object then we need to check in the deletion
    			 if ( bDeleteSuccessful && (sChangeState != null && sChangeState.toUpperCase().startsWith("CHECKOUT"))) 
    			 {
    				 // Takes the text from two characters past the first colon, e.g. CHECKOUT: CS7
    				 // gives CS7.
    				 String strCSId = sChangeState.substring(sChangeState.indexOf(":")+2);
    				 
    				 if(cmManager != null) 
    					 cmManager.checkInDeletedObject(strCSId, sType);
    				 
    				 // Cleared so values from this node do not carry over.
    				 sChangeState = "";
    				 sType = "";
    			 }
    		 } 
    	 }
    	 
    }
}
