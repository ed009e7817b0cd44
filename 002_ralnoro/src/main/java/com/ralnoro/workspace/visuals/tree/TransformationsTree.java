/*
 * Shows transformations from an ITransformationsTreeModel, with selection and refresh going
 * through that model's own methods. selectObjects clears the selection, asks the model for the
 * transformation nodes matching the objects, adds a path for each and scrolls to the lead path.
 * Refresh asks the model to reload its transformations.
 */
package com.ralnoro.workspace.visuals.tree;

import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WsActionContext;
import com.ralnoro.workspace.WsActionContextInterface;
import com.ralnoro.workspace.models.SimpleObject;
import com.ralnoro.workspace.models.tree.ITransformationsTreeModel;
import com.ralnoro.workspace.models.tree.ITreeNode;

import java.util.List;

public class TransformationsTree extends AbstractCategoryTree
{

	private static final WAdminResource bundle = WAdminResource.getBundle(TransformationsTree.class);

	/**
     * Specifies that the current actions are to be
     * rooted at the TransformationsTree level.
     *
     */
    public static final String TRANSFORMATIONS_TREE_CONTEXT = "TransformationsTree";

    /**
     * The constructor takes only the transformations model type; the casts in selectObjects and
     * refresh rely on getModel still returning one.
     */
    public TransformationsTree(ITransformationsTreeModel model)
    {
        super(model);
        setName(bundle.getString("TransformationsTree.Name.txt"));
        setIconDecorationsSupported(true);

        // Open the root
        expandRoot();
        setLeadSelectionPath(getPathForRow(0));        

    }

    protected WsActionContextInterface createActionContext()
    {
        return new WsActionContext(TRANSFORMATIONS_TREE_CONTEXT, this);
    }

    public void selectObjects(SimpleObject[] aSimpleObjects)
    {
        // Clearing first means objects with no matching nodes leave nothing selected.
        clearSelection();
        ITransformationsTreeModel model = (ITransformationsTreeModel)getModel();
        List lNodes = model.findTransformationNodes(aSimpleObjects);
        for (int i=0; i < lNodes.size(); i++)
        {
            addSelectionPath(getPathFor((ITreeNode)lNodes.get(i)));
        }
        // Scrolls to the lead path set while the matching paths were added.
        scrollPathToVisible(getLeadSelectionPath());
    }

    /**
     * <p>
     * Refreshes the tree.
     * </p>
     *
     */
    public void refresh()
    {
        ((ITransformationsTreeModel)getModel()).refreshTransformations();
    }

}
