/*
 * Shows the inventory as a category tree built from an InventoryTreeModel. It opens the root and
 * puts the lead selection on row 0, and its actions use the InventoryTree context.
 */
package com.ralnoro.workspace.visuals.tree;

import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WsActionContext;
import com.ralnoro.workspace.WsActionContextInterface;
import com.ralnoro.workspace.models.tree.ITreeModel;
import com.ralnoro.workspace.models.tree.InventoryTreeModel;

public class InventoryTree extends AbstractCategoryTree
{
	
	private static final WAdminResource bundle = WAdminResource.getBundle(InventoryTree.class);

    /**
     * Specifies that the current actions are to be rooted at the InventoryTree level.
     **/
    public static final String INVENTORY_TREE_CONTEXT = "InventoryTree";

    public InventoryTree(UserContextInterface userContext)
    {
        // Builds the default inventory model for the given user context.
        this(new InventoryTreeModel(userContext));
    }

    public InventoryTree(ITreeModel model)
    {
        super(model);
        setName(bundle.getString("InventoryTree.Name.txt"));
        // Turns on icon decoration support while leaving the base class's root and handle settings
        // unchanged.
        setIconDecorationsSupported(true);   

        // Open the root
        expandRoot();
        setLeadSelectionPath(getPathForRow(0));      

    }

    protected WsActionContextInterface createActionContext()
    {
        return new WsActionContext(INVENTORY_TREE_CONTEXT, this);
    }
}
