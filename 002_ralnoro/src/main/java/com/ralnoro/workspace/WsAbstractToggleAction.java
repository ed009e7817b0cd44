package com.ralnoro.workspace;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;

/**
 * Abstract class for toggle actions.  Toggle actions perform as checkboxes and
 * radio buttons.  Multiple toggle buttons (checkboxes, radio buttons) can be
 * associated with a toggle action.  All buttons and the action track the
 * selected state.
 */
public abstract class WsAbstractToggleAction extends WsAbstractAction
{
  /**
   * Buttons kept in sync with SELECTED. Each one has m_lsnrSelect attached while it is in the
   * list.
   */
  private List               m_lButtons;
  private ItemListener       m_lsnrSelect;
  /**
   * Set while updateButtons() runs, so button listeners that call back into setSelected() do not
   * start a second sync pass.
   */
  private boolean            m_bIgnoreUpdates;

  public static final String SELECTED = "Selected";

  //
  // Inner classes.
  //

  /**
   * Listens for changes to button selected state.  Changes the selected state
   * of the action.
   */
  protected class SelectChangeListener implements ItemListener
  {
    public void itemStateChanged(ItemEvent ev)
    {
      AbstractButton btn;

      btn = (AbstractButton)ev.getSource();
      // A button or menu item that changes state pushes its state into the action, which then
      // syncs the other buttons.
      setSelected(btn.isSelected());
    }
  }

  //
  // Constructors.
  //

  /**
   * Constructor.  Sets selected to false and initializes data
   * structures.
   */
  public WsAbstractToggleAction()
  {
    initialize();
  }

  /**
   * Constructor.  Initializes data structures.
   *
   * @param bundle bundle to obtain text from.
   * @param sResourceKey key to get resources from in the bundle.
   * @param fFlags flags passed to the action.
   */
  public WsAbstractToggleAction(WAdminResource bundle,
                                  String sResourceKey,
                                  int    fFlags)
  {
    super(bundle, sResourceKey, fFlags);
    initialize();
  }

  /**
   * Initializes the action's data structures.
   */
  private void initialize()
  {
    // SELECTED must hold a Boolean before any button is added, because isSelected() unboxes it
    // without a null check.
    putValue(SELECTED, Boolean.FALSE);
    m_lButtons = new ArrayList();
    m_lsnrSelect = createSelectListener();
  }

  /**
   * Creates a select listener.
   *
   * @return select listener instance.
   */
  protected ItemListener createSelectListener()
  {
    return new SelectChangeListener();
  }

  /**
   * Adds an abstract button for the action.
   *
   * @param btn abstract button to work with action.
   */
  public void addButton(AbstractButton btn)
  {
    // The button first takes the action's state and only then gets the listener, so this initial
    // sync does not feed back into the action.
    btn.setSelected(isSelected());
    m_lButtons.add(btn);
    btn.addItemListener(m_lsnrSelect);
  }

  /**
   * Removes an abstract button from the action.
   *
   * @param btn abstract button to remove from action.
   */
  public void removeButton(AbstractButton btn)
  {
    m_lButtons.remove(btn);
    btn.removeItemListener(m_lsnrSelect);
  }

  /**
   * Sets the action's selected state.
   *
   * @param bSelected Selected state.
   */
  public void setSelected(boolean bSelected)
  {
    boolean bOldSelected;
    WorkspaceMenuSupport wms;
    String sMenuSupportId;

    bOldSelected = isSelected();
    // The value is stored even when unchanged. Menus and buttons are updated only on a real
    // change.
    putValue(SELECTED, bSelected);
    if (bOldSelected != bSelected) {
      // Menu items are synced only while the action is active. setActive() resyncs them when the
      // action becomes active.
      if (m_bActive) {
        // Sync all menu items to the action's selected state.
        sMenuSupportId = getMenuSupportId();
        if (sMenuSupportId != null) {
          wms = WorkspaceMenuSupport.getWorkspaceMenuSupport();
          if (wms != null) {
            wms.setSelectedItemsState(sMenuSupportId, bSelected);
          }
        }
      }
      updateButtons();
    }
  }

  /**
   * Returns true if the action is currently selected.
   *
   * @return Action's selected state.
   */
  public boolean isSelected()
  {
    return ((Boolean)getValue(SELECTED)).booleanValue();
  }

  /**
   * Syncs all added buttons to the action's selected state, ignoring
   * reentrant calls caused by the buttons' own listeners.
   */
  private void updateButtons()
  {
    int iButton;

    if (m_bIgnoreUpdates) {
      return;
    }

    m_bIgnoreUpdates = true;
    try {
      for (iButton = 0; iButton < m_lButtons.size(); iButton++) {
        AbstractButton btn;

        btn = (AbstractButton)m_lButtons.get(iButton);
        btn.setSelected(isSelected());
      }
    }
    finally 
    {
    m_bIgnoreUpdates = false;
    }
  }

  /**
   * Sets the active state of the action.
   *
   * @param bActive Active state of the action.
   */
  public void setActive(boolean bActive)
  {
    WorkspaceMenuSupport wms;
    String sMenuSupportId;

    // Repeated calls with the same state return early, so the menu listener is never added twice.
    if (m_bActive == bActive) {
      return;
    }

    super.setActive(bActive);
    sMenuSupportId = getMenuSupportId();
    if (sMenuSupportId != null) {
      wms = WorkspaceMenuSupport.getWorkspaceMenuSupport();
      if (wms == null) {
        return;
      }
      if (bActive) {
        // Add an item listener to all linked menu items.
        wms.addItemListener(sMenuSupportId, m_lsnrSelect);
      } else {
        // Remove item listener from all linked menu items.
        wms.removeItemListener(sMenuSupportId, m_lsnrSelect);
      }
      // Sync all menu items to the action's selected state.
      wms.setSelectedItemsState(sMenuSupportId, bActive && isSelected());
    }
  }
}
