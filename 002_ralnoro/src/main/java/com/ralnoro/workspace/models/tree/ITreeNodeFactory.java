package com.ralnoro.workspace.models.tree;

import com.ralnoro.workspace.models.SimpleBrowseObject;

/**
 * <p>
 * Represents a class that creates tree nodes to represent simple browse objects.
 * </p>
 */
public interface ITreeNodeFactory {
	/**
	 * Creates a tree node to represent the specified simple browse object.
	 * @param simpleObject a simple browse object
	 */
	public abstract ITreeNode createNode(SimpleBrowseObject simpleObject);
}
