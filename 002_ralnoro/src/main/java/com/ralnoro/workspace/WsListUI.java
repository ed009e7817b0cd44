package com.ralnoro.workspace;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicListUI;

/**
 * This class is the base class for the <code>WsList</code> UI delegate as
 * created by the UI delegate factory. It provides mouse and keyboard handling
 * for editing a <code>WsList</code>.
 *
 * @see WsList
 * @see WsDefaultCellEditor
 */
public class WsListUI extends BasicListUI {
    protected WsList m_list;

    /**
     * Return a <code>WsListUI</code> object per JList instance.
     *
     * @param list
     *            JComponent The list component for which the UI delegate is
     *            being created
     * @return ComponentUI A new <code>WsListUI</code> object
     */
    public static ComponentUI createUI(JComponent list) {
        // A new delegate is made per list. installUI requires the component to be a WsList.
        return new WsListUI();
    }

    /**
     * Initialize the list and install any listeners.
     *
     * @param cmp
     *            JComponent The list component for which the UI delegate is
     *            being created
     */
    public void installUI(JComponent cmp) {
        super.installUI(cmp);
        m_list = (WsList) cmp;
    }

    /**
     * Install the keyboard actions.
     */
    protected void installKeyboardActions() {
        super.installKeyboardActions();
        ActionMap mapActions = list.getActionMap();
        mapActions.put("startEdit", new EditAction());
        InputMap mapInput = list.getInputMap(JComponent.WHEN_FOCUSED);
        // F2 starts an edit when the list has focus, independent of the keyboard editing flag.
        mapInput.put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), "startEdit");
    }

    /**
     * Convert pixel location <code>p</code> to an index of a cell. Same as
     * <code>locationToIndex</code>, except it will return -1 if the
     * <code>locationToIndex</code> returns an index but the point
     * <code>p</code> is not contained within the cell.
     *
     * @param lList
     *            JList The list which is to be checked
     * @param p
     *            Point The pixel location in question
     * @return int The index containing the coordinate given by the <code>Point</code>,
     *         or -1 if no cell found
     */
    public int convertLocationToIndex(JList lList, Point p) {
        int iRow = locationToIndex(lList, p);
        if (iRow == -1) {
            return -1;
        }
        // locationToIndex returns the nearest row even below the last cell. This check turns a
        // click in empty space into -1.
        if (getCellBounds(lList, iRow, iRow).contains(p)) {
            return iRow;
        }
        return -1;
    }

    /**
     * Create a {@link MouseInputHandlerExt}.
     *
     * @return MouseInputListener A {@link MouseInputHandlerExt}
     */
    public MouseInputListener createMouseInputListener() {
        return new MouseInputHandlerExt();
    }

    /**
     * The mouse input handler.
     */
    public class MouseInputHandlerExt extends BasicListUI.MouseInputHandler {
        /**
         * Whether a possible edit request.
         */
        private boolean m_bPossibleEditRequest;

        /**
         * The row for which we received a mouse press.
         */
        private int m_iPressedOnRow;

        /**
         * The component to which we need to pass events.
         */
        private Component m_cmpTarget;

        /**
         * Start editing the pressed cell if possible, passing the event on to
         * the editor, or otherwise update the selection.
         *
         * @param ev
         *            MouseEvent The associated MouseEvent
         */
        public void mousePressed(MouseEvent ev) {
            // Abandon edit if it cannot be stopped
            if (m_list.isEditing() && !m_list.stopCellEditing()) {
                return;
            }
            if (SwingUtilities.isLeftMouseButton(ev) && !ev.isShiftDown()
                    && !ev.isControlDown()) {
                int iRow = convertLocationToIndex(list, ev.getPoint());
                if (iRow != -1) {
                    // A plain left click on an editable row edits at once. The press is then
                    // reposted to the deepest editor child, so for example the caret lands where
                    // the user clicked.
                    if (m_list.editCellAt(iRow, ev)) {
                        Component cmpEditor = m_list.getEditorComponent();
                        Point ptEditor = SwingUtilities.convertPoint(m_list, ev
                                .getPoint(), cmpEditor);
                        m_cmpTarget = SwingUtilities.getDeepestComponentAt(
                                cmpEditor, ptEditor.x, ptEditor.y);
                        if (m_cmpTarget != null) {
                            repostEvent(ev);
                        }
                        m_list.setSelectedIndex(iRow);
                        // Returns before super.mousePressed, so the base handler does not change
                        // the selection again or take focus from the editor.
                        return;
                    }
                    // Otherwise, a click on the only selected row is marked as a possible edit
                    // that mouseReleased may start. That path is reached only when
                    // editCellAt(iRow, ev) declined.
                    m_bPossibleEditRequest = (list.isSelectedIndex(iRow) && list
                            .getSelectedIndices().length == 1);
                    if (m_bPossibleEditRequest) {
                        m_iPressedOnRow = iRow;
                    }
                } else {
                    // A left click below the last cell clears the selection.
                    m_list.clearSelection();
                }
            } else if (SwingUtilities.isRightMouseButton(ev)) {
                // A right click selects the row under the pointer first, so that a context menu
                // acts on it.
                int iRow = convertLocationToIndex(list, ev.getPoint());
                if (iRow != -1) {
                    m_list.setSelectedIndex(iRow);
                } else {
                    m_list.clearSelection();
                }
            }

            super.mousePressed(ev);
        }

        protected void repostEvent(MouseEvent ev) {
            MouseEvent ev2 = SwingUtilities.convertMouseEvent(m_list, ev,
                    m_cmpTarget);
            // The event is converted into target coordinates before dispatch. m_cmpTarget must be
            // non-null here.
            m_cmpTarget.dispatchEvent(ev2);
        }

        /**
         * Pass the release on to the editor target, or start a pending edit
         * when the button is released on the pressed row.
         *
         * @param ev
         *            MouseEvent The associated MouseEvent
         */
        public void mouseReleased(MouseEvent ev) {
            // When the press went to an editor, the release is sent to it too, unless editing has
            // already ended. Either way, the target is reset.
            if (m_cmpTarget != null) {
                if (m_list.isEditing()) {
                    repostEvent(ev);
                }
                m_cmpTarget = null;
                return;
            }
            // We mark startEdit pending on mousePressed, and fire it here.
            // We do it here for two reasons.
            // <li>We want the normal selection stuff to change the
            // selection (on mouse down)
            // <li>We don't want to start editing if the click is used
            // to select the list.
            if (m_bPossibleEditRequest) {
                m_bPossibleEditRequest = false;
                if (!ev.isConsumed() && SwingUtilities.isLeftMouseButton(ev)
                        && list.isEnabled()) {
                    int iRow = locationToIndex(list, ev.getPoint());
                    // Uses locationToIndex, not convertLocationToIndex, so a release just below
                    // the last row still matches that row.
                    if (iRow == m_iPressedOnRow) {
                        m_list.editCellAt(iRow);
                        return;
                    }
                }
            }

            super.mouseReleased(ev);
        }
    }

    /**
     * Class which edits the value of a cell in a <code>WsList</code>.
     */
    public class EditAction extends AbstractAction {
        /**
         * Action to perform to construct an editor for a cell of a <code>WsList</code>.
         *
         * @param ev
         *            ActionEvent
         */
        public void actionPerformed(ActionEvent ev) {
            // Uses the anchor rather than the lead. With no anchor, nothing happens.
            int iRow = list.getSelectionModel().getAnchorSelectionIndex();
            if (iRow != -1) {
                m_list.editCellAt(iRow);
            }
        }
    }
}
