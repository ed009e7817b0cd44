/*
 * Declares what the workspace trees share: a name, access to the model, the user default action,
 * and switches for context menus, dragging, dropping and icon decorations. It also covers
 * selection queries and listeners, selecting objects, refresh, disposal and expansion helpers. It
 * extends the workspace component and selection provider interfaces, so every tree fills both
 * roles.
 */
package com.ralnoro.workspace.visuals.tree;

import com.ralnoro.workspace.WsSelectionProvider;
import com.ralnoro.workspace.WsWorkspaceComponent;
import com.ralnoro.workspace.models.SimpleObject;
import com.ralnoro.workspace.models.tree.IDataTreeNode;
import com.ralnoro.workspace.models.tree.ITreeNode;

import javax.swing.Action;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeModel;

public interface IBaseTree extends WsWorkspaceComponent, WsSelectionProvider
{
    public String getName();

    public void setName(String name);

    public TreeModel getModel();

    public void setModel(TreeModel model);

    public Action getUserDefaultAction();

    public void setUserDefaultAction(Action action);

    public boolean isContextMenusEnabled();

    public void setContextMenusEnabled(boolean enable);

    public boolean isDraggingEnabled();

    public void setDraggingEnabled(boolean enable);

    public boolean isDroppingEnabled();

    public void setDroppingEnabled(boolean enable);

    public boolean isIconDecorationsEnabled();

    public void setIconDecorationsEnabled(boolean enable);

    /**
     * FoldersTree replaces the current selection with the nodes found, while TransformationsTree
     * clears the selection and then adds the matches.
     */
    public void selectObjects(SimpleObject[] aSimpleObjects);

    public boolean isListeningForSelectionChanges();

    public void setListeningForSelectionChanges(boolean listening);

    public ITreeNode getSelectedNode();

    public ITreeNode[] getSelectedNodes();

    /**
     * The data-node variants return the selection as IDataTreeNode, the form CheckoutsTree uses
     * for deletion.
     */
    public IDataTreeNode getSelectedDataNode();

    public IDataTreeNode[] getSelectedDataNodes();

    public void clearSelection();

    public void addTreeSelectionListener(TreeSelectionListener listener);

    public void dispose();

    public void refresh();

    //Open Tree to Root Level
    public void expandRoot();

    //Expand all Node under selected Path
    public void expandAllUnderNode(ITreeNode tnSelectedNode);
}
