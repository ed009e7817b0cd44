// Stand-in for com.ralnoro.swing.visuals.dualselector.BaseDualSelector of the maker's library: a panel
// with a source side, buttons that move (or in copy mode copy) the selected or all items across, and a
// target side; double-clicking an item moves it. The sides are DualSelectorInterface adapters set by
// the subclass before initializeBaseDualSelector().
package com.ralnoro.swing.visuals.dualselector;

import com.ralnoro.swing.visuals.BevelArrowIcon;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class BaseDualSelector extends JPanel {
    private static final long serialVersionUID = 1L;

    /** The single and the multiple button that move in the current direction, when that style is used. */
    protected JButton alternatingMultipleButton;
    protected boolean alternatingMultipleButtonStyle;
    protected JButton alternatingSingleButton;
    protected boolean alternatingSingleButtonStyle;

    /** Items are copied to the target (and only removed from it), not moved. */
    protected boolean copyModeEnabled;
    /** True when the next transfer goes from target to source. */
    protected boolean direction;
    protected boolean dragAndDropEnabled;
    protected boolean initialized;
    protected List selectedItems;
    protected DualSelectorInterface sourceAdapter;
    protected MouseListener sourceMouseListener;
    protected DualSelectorInterface targetAdapter;
    /** Most items the target takes, or -1 for any number. */
    protected int targetMaximumCount = -1;
    protected MouseListener targetMouseListener;

    private boolean m_bDesignTime;
    private boolean m_bCopyModeDuplicatesAllowed = true;
    private final JLabel m_lblSource = new JLabel();
    private final JLabel m_lblTarget = new JLabel();
    private final JButton m_btnAdd = new JButton(">");
    private final JButton m_btnAddAll = new JButton(">>");
    private final JButton m_btnRemove = new JButton("<");
    private final JButton m_btnRemoveAll = new JButton("<<");
    private final JPanel m_pnlTargetControls = new JPanel();

    /** Lays out the two sides and the buttons; the adapters must be set. */
    public void initializeBaseDualSelector() {
        removeAll();
        setLayout(new GridBagLayout());
        JPanel pnlButtons = new JPanel(new GridLayout(0, 1, 0, 4));
        pnlButtons.add(m_btnAdd);
        pnlButtons.add(m_btnAddAll);
        pnlButtons.add(m_btnRemove);
        pnlButtons.add(m_btnRemoveAll);
        m_btnAdd.addActionListener(e -> transferSourceItems());
        m_btnAddAll.addActionListener(e -> transferItems(sourceAdapter, targetAdapter, sourceAdapter.getAllItems()));
        m_btnRemove.addActionListener(e -> transferItems(targetAdapter, sourceAdapter, null));
        m_btnRemoveAll.addActionListener(e -> transferItems(targetAdapter, sourceAdapter, targetAdapter.getAllItems()));
        add(m_lblSource, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 2, 0), 0, 0));
        add(m_lblTarget, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 2, 0), 0, 0));
        add(sourceAdapter.getContainerComponent(), new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(pnlButtons, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 6, 0, 6), 0, 0));
        add(targetAdapter.getContainerComponent(), new GridBagConstraints(2, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(m_pnlTargetControls, new GridBagConstraints(3, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 6, 0, 0), 0, 0));
        sourceMouseListener = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && isEnabled())
                    transferSourceItems();
                ensureButtonsEnabled();
            }
        };
        targetMouseListener = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && isEnabled())
                    transferItems(targetAdapter, sourceAdapter, null);
                ensureButtonsEnabled();
            }
        };
    }

    /** Registers listeners with the sides; this stand-in's own come with its buttons, subclasses add theirs. */
    protected void addListeners() {
    }

    /** Enables each button when it has something to move. */
    public void ensureButtonsEnabled() {
        if (!initialized)
            return;
        boolean bRoom = targetMaximumCount < 0 || targetAdapter.getCount() < targetMaximumCount;
        m_btnAdd.setEnabled(isEnabled() && bRoom && sourceAdapter.getSelectedCount() > 0);
        m_btnAddAll.setEnabled(isEnabled() && bRoom && sourceAdapter.getCount() > 0);
        m_btnRemove.setEnabled(isEnabled() && targetAdapter.getSelectedCount() > 0);
        m_btnRemoveAll.setEnabled(isEnabled() && targetAdapter.getCount() > 0);
    }

    public void setEnabled(boolean bEnabled) {
        super.setEnabled(bEnabled);
        ensureButtonsEnabled();
    }

    /** Moves the selected source items to the target. */
    public void transferSourceItems() {
        transferItems(sourceAdapter, targetAdapter, null);
    }

    /**
     * Moves the items (the selected ones of fromAdapter when null) to the other side. In copy mode items
     * going to the target stay in the source, and items leaving the target are only removed.
     */
    protected synchronized void transferItems(DualSelectorInterface fromAdapter, DualSelectorInterface toAdapter, List lItems) {
        if (lItems == null)
            lItems = fromAdapter.getSelectedItems();
        lItems = new ArrayList(lItems);
        if (fromAdapter == sourceAdapter && copyModeEnabled && !m_bCopyModeDuplicatesAllowed)
            lItems.removeAll(toAdapter.getAllItems());
        if (fromAdapter == sourceAdapter && targetMaximumCount >= 0)
            lItems = lItems.subList(0, Math.max(0, Math.min(lItems.size(), targetMaximumCount - toAdapter.getCount())));
        if (lItems.isEmpty())
            return;
        if (fromAdapter == targetAdapter || !copyModeEnabled)
            fromAdapter.removeItems(lItems);
        if (fromAdapter == sourceAdapter || !copyModeEnabled)
            toAdapter.addItems(lItems);
        ensureButtonsEnabled();
        firePropertyChange("sourceItems", null, null);
        firePropertyChange("targetItems", null, null);
        selectedItems = null;
    }

    /** An arrow pointing to the source (bToSource) or to the target. */
    public Icon getAlternatingButtonIcon(String sButton, boolean bToSource) {
        return new BevelArrowIcon(bToSource ? BevelArrowIcon.LEFT : BevelArrowIcon.RIGHT, 8);
    }

    public void setDragAndDropEnabled(boolean bEnabled) {
        dragAndDropEnabled = bEnabled;
    }

    public boolean isDragAndDropEnabled() {
        return dragAndDropEnabled;
    }

    public void setDesignTime(boolean bDesignTime) {
        m_bDesignTime = bDesignTime;
    }

    public boolean isDesignTime() {
        return m_bDesignTime;
    }

    public void setCopyModeEnabled(boolean bEnabled) {
        copyModeEnabled = bEnabled;
    }

    public void setCopyModeDuplicatesAllowed(boolean bAllowed) {
        m_bCopyModeDuplicatesAllowed = bAllowed;
    }

    public void setTransferAllControlsVisible(boolean bVisible) {
        m_btnAddAll.setVisible(bVisible);
        m_btnRemoveAll.setVisible(bVisible);
    }

    public JComponent getSourceLabelComponent() {
        return m_lblSource;
    }

    public JComponent getTargetLabelComponent() {
        return m_lblTarget;
    }

    /** Shows or hides the place for controls beside the target (empty in this stand-in). */
    public void setTargetControlsVisible(boolean bVisible) {
        m_pnlTargetControls.setVisible(bVisible);
    }

    public boolean isTargetControlsVisible() {
        return m_pnlTargetControls.isVisible();
    }

    public void setTargetMaximumCount(int nMaximum) {
        targetMaximumCount = nMaximum;
        ensureButtonsEnabled();
    }

    public int getTargetMaximumCount() {
        return targetMaximumCount;
    }
}
