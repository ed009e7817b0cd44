/*
 * Declares the operations that build workspace tree nodes; each takes a Root model and the parent
 * WsTreeNode and returns a node.
 */
package com.ralnoro.workspace.tree;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.workspace.WsTreeNode;

import java.rmi.RemoteException;

/**
 * Factory for creating domain tree nodes.
 */

public abstract interface WsNodeFactory {
  /**
   * Unlike the other methods, this one declares no checked exceptions.
   */
  public abstract WsTreeNode createRepositoryFolderNode(Root model, WsTreeNode parent);
  /**
   * May throw MdException or RemoteException.
   */
  public abstract WsTreeNode createRootFolderNode(Root model, WsTreeNode parent)throws MdException, java.rmi.RemoteException;
  public abstract WsTreeNode createFolderNode(Root model, WsTreeNode parent) throws MdException, java.rmi.RemoteException;
  public abstract WsTreeNode createObjectNode(Root model, WsTreeNode parent)throws MdException, java.rmi.RemoteException;	
}
