/*
 * Shows the folder hierarchy with a hidden root and root handles, and selects given objects by ID.
 * If no node for an object is loaded yet and the model is a FoldersTreeModel, selectObjects has
 * the model add the object's parent nodes and then searches again. It selects every node found for
 * every object and scrolls to the lead path.
 */
package com.ralnoro.workspace.visuals.tree;

import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WsActionContext;
import com.ralnoro.workspace.WsActionContextInterface;
import com.ralnoro.workspace.models.SimpleObject;
import com.ralnoro.workspace.models.tree.FoldersTreeModel;
import com.ralnoro.workspace.models.tree.ITreeModel;
import com.ralnoro.workspace.models.tree.ITreeNode;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

public class FoldersTree extends AbstractBaseTree
{
	private static final WAdminResource bundle = WAdminResource.getBundle(FoldersTree.class);

    /**
     * Specifies that the current actions are to be rooted at the FoldersTree level.
     */
    public static final String FOLDERS_TREE_CONTEXT = "FoldersTree";

    public FoldersTree(UserContextInterface userContext)
    {
        this(new FoldersTreeModel(userContext));
    }

    public FoldersTree(ITreeModel model)
    {
        super(model);

        setName(bundle.getString("FoldersTree.Name.txt"));

        // Set tree properties.
        setRootVisible(false);
        // With the root hidden, handles let the top-level folders be expanded and collapsed.
        setShowsRootHandles(true);
        setIconDecorationsSupported(true);

        // Open the root
        expandRoot();
        
        // Since the root is hidden, row 0 is the first top-level node.
        setLeadSelectionPath(getPathForRow(0));        


    }

    protected WsActionContextInterface createActionContext()
    {
        return new WsActionContext(FOLDERS_TREE_CONTEXT, this);
    }

    /**
     * Selects the nodes of the given objects, adding missing parent nodes first.
     *
     * @param aSimpleObjects the objects to select
     */
    public void selectObjects(SimpleObject[] aSimpleObjects)
    {
        // Collects paths for all objects; one ID can match several nodes, and each match is
        // selected.
        List lPaths = new ArrayList(aSimpleObjects.length);
        for (int i = 0; i < aSimpleObjects.length; i++)
        {
            String sFQID = aSimpleObjects[i].getID();
            ITreeModel model = (ITreeModel)getModel();
            List lNodes = model.findNodes(sFQID);
            // A second search happens only after adding parents, and only for FoldersTreeModel;
            // otherwise an object with no nodes adds no paths.
            if (lNodes.isEmpty() && model instanceof FoldersTreeModel)
            {
                ((FoldersTreeModel)model).addParentNodes(aSimpleObjects[i]);
                lNodes = model.findNodes(sFQID);
            }
            for (int j=0; j < lNodes.size(); j++)
            {
                lPaths.add(getPathFor((ITreeNode)lNodes.get(j)));
            }
        }
        // Replaces the whole selection; if no nodes were found, the selection becomes empty.
        setSelectionPaths((TreePath[])lPaths.toArray(new TreePath[lPaths.size()]));
        scrollPathToVisible(getLeadSelectionPath());
    }
}
