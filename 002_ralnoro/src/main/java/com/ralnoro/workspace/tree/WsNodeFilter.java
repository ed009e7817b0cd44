package com.ralnoro.workspace.tree;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.workspace.WsTreeNode;

/**
 * Decides whether a tree node is accepted.
 */
public abstract interface WsNodeFilter {
  /**
   * Returns true when the node should be kept for the given metadata root.
   */
  public abstract boolean accept( Root root, WsTreeNode node );
}
