package com.ralnoro.workspace;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * An edit of a workspace table (WATableModel) that WAUndoManager can undo and redo.
 */
public class WAUndoable extends AbstractUndoableEdit
{
	/**
	 * It adds no state or behavior to AbstractUndoableEdit.
	 */
	private static final long serialVersionUID = 1L;
}
