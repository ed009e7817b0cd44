/*
 * Extends the Swing undo manager so that adding an edit, undoing, redoing and discarding all edits
 * each notify registered change listeners after the superclass call returns, so listeners can
 * re-read canUndo or canRedo.
 */
package com.ralnoro.workspace;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

public class WsUndoManager extends UndoManager {
  private static final long serialVersionUID = 1L;

  /**
   * Holds listeners in registration order; one added twice is notified twice, and each removal
   * drops a single entry.
   */
  private List m_lListeners = new ArrayList();

  public void addChangeListener(ChangeListener lsnr) {
    m_lListeners.add(lsnr);
  }

  public void removeChangeListener(ChangeListener lsnr) {
    m_lListeners.remove(lsnr);
  }

  private void fireStateChangedEvent() {
    ChangeEvent ev = new ChangeEvent(this);
    
    for (int iListener=0 ; iListener<m_lListeners.size() ; iListener++) {
      ChangeListener lsnr = (ChangeListener)m_lListeners.get(iListener);

      lsnr.stateChanged(ev);
    }
  }

  // Each change of the edit list notifies the change listeners
  public boolean addEdit(UndoableEdit edit) {
    boolean brc = super.addEdit(edit);

    // Fires even when the edit was refused and false is returned.
    fireStateChangedEvent();

    return brc;
  }

  public void undo() {
    // If the superclass throws, no event is fired.
    super.undo();

    fireStateChangedEvent();
  }

  public void redo() {
    super.redo();

    fireStateChangedEvent();
  }

  public void discardAllEdits() {
    super.discardAllEdits();

    fireStateChangedEvent();
  }

}
