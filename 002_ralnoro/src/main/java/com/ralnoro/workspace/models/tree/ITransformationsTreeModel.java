package com.ralnoro.workspace.models.tree;

import com.ralnoro.workspace.models.SimpleObject;

import java.util.List;

/**
 * This interface provides the capability to obtain the transformations of a given set of tables.
 */
public interface ITransformationsTreeModel extends ITreeModel
{
	/**
	 * A call to this method should search for and find metadata table objects that match the ones contained
	 * in aMetadataObjects and return a List of them (ITreeNode).
	 * An object should be considered a match if and only if it's metadata ID property is equal.
	 * @param aMetadataObjects A metadata object array to whom we want transformations for.
	 * @return Returns list of ITreeNode objects representing the matching transformations.
	 */
	List findTransformationNodes(SimpleObject[] aMetadataObjects);
	
	/**
	 * This is called to populate (and repopulate) the tree (view).  From this point the user may expand
	 * any table in the tree to find the transformations within that table.
	 */
	void refreshTransformations();
}
