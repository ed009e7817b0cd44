/*
 * Tracks whether the user has edited any widget this panel listens to and publishes that as a
 * "dataChanged" property change, so that enclosing panels can follow along. It also runs the
 * exchange between widgets and store, which subclasses fill in by overriding moveDataToView,
 * moveDataToStore and validateData. load and save wrap doDataExchange and pass any RemoteException
 * to Workspace.handleRemoteException, returning false. Of the owner's buttons, OK applies and then
 * cleans up, Apply stores only when something changed, and Cancel only cleans up.
 */
package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.MdException;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Base panel of the workspace's dialogs and property tabs. It keeps the help topic, the
 * data-changed state of the widgets it listens to, and the load/store cycle that its owner
 * drives through doDataExchange, onParentOK, onParentApply and onParentCancel.
 */
public class WAPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    /**
     * Created in the constructor but replaceable through setWAUndoManager, possibly with null,
     * which is why updateWorkspaceUIComponents checks it first.
     */
    protected WAUndoManager waum;

    private String m_sHelpTopic;
    private String m_sHelpProduct;
    private boolean m_bDataChanged;
    /**
     * Starts true; doDataExchange turns it off only while the view is being loaded.
     */
    private boolean m_bListening = true;
    private boolean m_bStorePopulated;
    private boolean m_bEditable = true;
    private Action m_defaultAction;
    private Component m_nextFocusable;

    /**
     * A single listener instance serves every widget registered through listenForDataChangesTo,
     * and each of its events ends in changed().
     */
    private final cChangeListener m_changeListener = new cChangeListener();

    public WAPanel() {
        waum = new WAUndoManager();
    }

    public void setHelpTopic(String sTopic) { m_sHelpTopic = sTopic; }
    public String getHelpTopic() { return m_sHelpTopic; }
    public void setHelpProduct(String sProduct) { m_sHelpProduct = sProduct; }
    public String getHelpProduct() { return m_sHelpProduct; }

    public ClassLoader getHelpClassLoader() {
        return getClass().getClassLoader();
    }

    public void setDataChanged(boolean bChanged) { m_bDataChanged = bChanged; }
    public boolean hasDataChanged() { return m_bDataChanged; }
    public void setListeningForChanges(boolean bListen) { m_bListening = bListen; }
    public boolean isListeningForChanges() { return m_bListening; }
    public boolean isStorePopulated() { return m_bStorePopulated; }
    public void setStorePopulated(boolean bPopulated) { m_bStorePopulated = bPopulated; }
    public boolean isEditable() { return m_bEditable; }
    public void setEditable(boolean bEditable) { m_bEditable = bEditable; }

    public WAUndoManager getWAUndoManager() { return waum; }
    public void setWAUndoManager(WAUndoManager um) { waum = um; }

    /** Marks this panel changed whenever the component's value is edited by the user. */
    public void listenForDataChangesTo(JComponent comp) {
        // Only these four kinds are recognised, and any other component is ignored without error.
        // For a nested WAPanel, this panel follows the child's "dataChanged" property, so an edit
        // in the child also marks this panel as changed.
        if (comp instanceof JTextComponent)
            ((JTextComponent) comp).getDocument().addDocumentListener(m_changeListener);
        else if (comp instanceof AbstractButton)
            ((AbstractButton) comp).addItemListener(m_changeListener);
        else if (comp instanceof JComboBox)
            ((JComboBox<?>) comp).addActionListener(m_changeListener);
        else if (comp instanceof WAPanel)
            ((WAPanel) comp).addPropertyChangeListener("dataChanged", e -> changed());
    }

    /**
     * firePropertyChange sends nothing when the old and new values are equal. For example, the
     * first edit after a reset goes from false to true and fires, while a second edit (true to
     * true) does not, so listeners hear only one event per reset.
     */
    private void changed() {
        if (m_bListening) {
            boolean bOld = m_bDataChanged;
            setDataChanged(true);
            firePropertyChange("dataChanged", bOld, true);
        }
    }

    public void setDefaultAction(Action action) { m_defaultAction = action; }
    public Action getDefaultAction() { return m_defaultAction; }
    public Component getDefaultFocusComponent() { return null; }

    public void setNextFocusableComponentOnLastFocusableComponent(Component comp) {
        m_nextFocusable = comp;
    }

    public Component getNextFocusableComponent() { return m_nextFocusable; }

    // the load/store cycle, overridden by the panels
    public void moveDataToView() throws MdException, RemoteException { }
    public void moveDataToStore() throws MdException, RemoteException { }
    public void populateStore() throws MdException, RemoteException { setStorePopulated(true); }
    public boolean validateData() { return true; }
    public boolean canClose() { return true; }
    /**
     * Calls moveDataToView directly rather than through doDataExchange, so change listening stays
     * on while the view is refilled.
     */
    public void refresh() throws MdException, RemoteException { moveDataToView(); }
    public void saveSettingsAndCleanUp() { }
    public void updateWorkspaceUIComponents(boolean bActive) {
        if (waum != null) waum.updateWorkspaceUIComponents(bActive);
    }

    /** Moves the data to the store (bSave) after validating it, or from the store to the view. */
    public boolean doDataExchange(boolean bSave) throws MdException, RemoteException {
        // When validation fails, nothing is stored, the changed flag keeps its value and false is
        // returned.
        if (bSave) {
            if (!validateData()) return false;
            moveDataToStore();
            setDataChanged(false);
        } else {
            // Turned off so that widget events caused by filling the view do not mark the data
            // changed; the finally block turns it back on even if loading throws.
            setListeningForChanges(false);
            try {
                moveDataToView();
            } finally {
                setListeningForChanges(true);
            }
        }
        return true;
    }

    public boolean load() { return exchange(false); }
    public boolean save() { return exchange(true); }

    private boolean exchange(boolean bSave) {
        try {
            return doDataExchange(bSave);
        } catch (RemoteException ex) {
            Workspace.handleRemoteException(ex);
            return false;
        }
    }

    public void onParentOK() {
        onParentApply();
        saveSettingsAndCleanUp();
    }

    public void onParentApply() {
        try {
            // The store happens only when a change was recorded, and the boolean result of
            // doDataExchange is not used here.
            if (hasDataChanged()) doDataExchange(true);
        } catch (RemoteException ex) {
            Workspace.handleRemoteException(ex);
        }
    }

    public void onParentCancel() {
        saveSettingsAndCleanUp();
    }

    /**
     * One class implements all three listener interfaces so that text, button and combo box edits
     * share the same path into changed().
     */
    private class cChangeListener implements DocumentListener, ItemListener, ActionListener {
        public void insertUpdate(DocumentEvent e) { changed(); }
        public void removeUpdate(DocumentEvent e) { changed(); }
        public void changedUpdate(DocumentEvent e) { changed(); }
        public void itemStateChanged(ItemEvent e) { changed(); }
        public void actionPerformed(ActionEvent e) { changed(); }
    }
}
