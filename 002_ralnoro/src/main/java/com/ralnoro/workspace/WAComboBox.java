/*
 * Provides a Swing combo box whose model can keep entries sorted by a collator or a supplied
 * comparator. Its list can also hold a separator marker that is drawn as a line and skipped when
 * selecting. Each constructor installs a cComboBoxModel, and every add goes through that model,
 * which places a new item by scanning with the comparator when sorting is on. On each UI refresh a
 * delegate matching the current look and feel is chosen; each installs a WATextField editor, a
 * popup that sizes its scroll pane to fit, and a renderer that draws the separator. saveItems and
 * loadItems keep a most-recently-used list in the workspace's application defaults under numbered
 * keys.
 */
package com.ralnoro.workspace;

import com.ralnoro.nls.collator.SASCollatorFactory;
import com.sun.java.swing.plaf.motif.MotifComboBoxUI;
import com.sun.java.swing.plaf.motif.MotifLookAndFeel;
import com.sun.java.swing.plaf.windows.WindowsComboBoxUI;
import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.LookAndFeel;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;

/**
 * Extension of {@link javax.swing.JComboBox} that supports auto-sorting
 * and maintaining of a most recently used list of entries.
 */
public class WAComboBox extends JComboBox implements FocusListener {
    private static final long serialVersionUID = 1L;

    /**
     * Typed reference to the model handed to setModel, so the sorting accessors and bulk adds
     * reach it without casts; it is set once in each constructor.
     */
    protected cComboBoxModel m_Model;
    protected boolean        m_bFocusViaKeyboard = false;

	// Marker item that is drawn as a separator line and never selected
	public static Object     SEPARATOR = new Object();

    public WAComboBox() {
        this(false);                        // Combo is unsorted
    }

    public WAComboBox(boolean bSorted) {
        this(bSorted, true);                // Combo sorts in ascending order
    }

    /**
     * Builds an empty model; the sort direction given here can later be changed only while the
     * model is still unsorted and empty.
     */
    public WAComboBox(boolean bSorted, boolean bAscending) {
        m_Model = new cComboBoxModel(bSorted, bAscending);
        setModel(m_Model);
    }

    public WAComboBox(Object[] oaItems) {
        this(oaItems, false);               // Combo is unsorted
    }

    public WAComboBox(Object[] oaItems, boolean bSorted) {
        this(oaItems, bSorted, true);       // Combo sorts in ascending order
    }

    /**
     * Items are added one by one through the model, so with bSorted true they end up in comparator
     * order rather than array order.
     */
    public WAComboBox(Object[] oaItems, boolean bSorted, boolean bAscending) {
        m_Model = new cComboBoxModel(oaItems, bSorted, bAscending);
        setModel(m_Model);
    }

    @SuppressWarnings("deprecation")
    public void updateUI() {
        LookAndFeel lnf = UIManager.getLookAndFeel();
        Object ui;
        if (lnf instanceof WindowsLookAndFeel)
            ui = new cWindowsComboBoxUI();
        else if (lnf instanceof MotifLookAndFeel)
            ui = new cMotifComboBoxUI();
        else
            ui = new cBasicComboBoxUI();
        setUI((ComboBoxUI)ui);
      }

    public void focusLost(FocusEvent e) {
    }

    public void focusGained(FocusEvent e) {
    }

    public void setAutoSelect(boolean bAutoSelect) {
        // Only a WATextField editor has an auto-select setting; with any other editor component
        // the call does nothing.
        Component cmp = getEditor().getEditorComponent();
        if (cmp instanceof WATextField)
            ((WATextField)cmp).setAutoSelect(bAutoSelect);
    }

    public boolean isAutoSelect() {
        Component cmp = getEditor().getEditorComponent();
        if (cmp instanceof WATextField)
            return ((WATextField)cmp).isAutoSelect();
        // Reports false for any editor that is not a WATextField, whatever that editor actually
        // does.
        return false;
    }

    public int getIndexOf(Object item) {
        return m_Model.getIndexOf(item);
    }

    public boolean hasItems() {
        return getItemCount() > 0;
    }

    public void setSorted(boolean bSorted) {
        m_Model.setSorted(bSorted);
    }

    public boolean getSorted() {
        return m_Model.getSorted();
    }

    public void setOrder(boolean bAscending) {
        m_Model.setOrder(bAscending);
    }

    public boolean getOrder() {
        return m_Model.getOrder();
    }

    public void setSortComparator(Comparator sortComparator) {
        m_Model.setSortComparator(sortComparator);
    }

    public Comparator getSortComparator() {
        return m_Model.getSortComparator();
    }

    public JTextField getTextComponent() {
        // Throws ClassCastException if an editor whose component is not a JTextField has been
        // installed; the editor from cComboBoxEditor always passes, because WATextField is
        // assigned to a JTextField field.
        return (JTextField)getEditor().getEditorComponent();
    }

    public String getText() {
        return getTextComponent().getText();
    }

    public void removeAllItems() {
        // After the items are removed, the selection is set to none explicitly, so no earlier
        // selection survives; setSorted relies on this when it empties and rebuilds the model.
        super.removeAllItems();
        setSelectedIndex(-1);
    }

	public void addItems(java.util.List lItems) {
		// Goes through the model's addElement for each item, so sorting applies; a null list
		// throws NullPointerException.
		m_Model.addElements(lItems.toArray());
	}

	public void addItems(Object[] aItems) {
		m_Model.addElements(aItems);
	}

	public void saveItems(String sKey, int nValues) {
        // Writes the selected item under key sKey+"0", then the other items in list order under
        // sKey+"1" onward, skipping any item equal to the selection. Saving stops once iValue
        // reaches nValues. Example: items [A, B, C, D], C selected, nValues 3 gives key0=C,
        // key1=A, key2=B. Nothing is written when there is no selection or its text is empty.
        WorkspaceFile appDefaults = Workspace.getWorkspace().getAppDefaultsFile();
        Object selected = getSelectedItem();
        if (selected == null) return;
		String sSelected = selected.toString();
		if (sSelected.length() == 0) return;
		appDefaults.setPropertyString(sKey+0, sSelected);
		int iItem, iValue = 1;
		int nItems = getItemCount();
		for (iItem=0; iItem<nItems; iItem++) {
			Object item = getItemAt(iItem);
			if (selected.equals(item)) continue;
			appDefaults.setPropertyString(sKey+iValue, item.toString());
			if (++iValue >= nValues) break;
		}
	}

	public void loadItems(String sKey, int nValues) {
        WorkspaceFile appDefaults = Workspace.getWorkspace().getAppDefaultsFile();
		// Reads sKey+"0" upward and stops at the first missing or empty value, so a gap ends the
		// list. Each value is added through addItem, which places it by the sort rules when the
		// model is sorted.
		for (int iItem=0; iItem<nValues; iItem++) {
			String sItem = appDefaults.getPropertyString(sKey+iItem, "");
			if (sItem.length() == 0) break;
			addItem(sItem);
		}
	}

	public void setSelectedItem(Object item) {
		// Refuses the separator marker, so clicking a separator row in the popup never changes the
		// selection; every other value, including null, is passed on.
		if (item != WAComboBox.SEPARATOR)
			super.setSelectedItem(item);
	}

	/**
	 * Shared factory used by all three UI delegates, so each look and feel gets the same popup.
	 */
	protected static ComboPopup createPopup(JComboBox cmb) {
		return new cComboPopup(cmb);
	}

	/**
	 * Shared renderer factory for the delegates; the renderer it returns is what draws SEPARATOR
	 * as a line.
	 */
	protected static BasicComboBoxRenderer createRenderer() {
		return new cComboBoxRenderer();
	}

	/**
	 * Inner (non-static) model class, so setSorted can empty the model through the enclosing
	 * combo's removeAllItems.
	 */
	protected class cComboBoxModel extends DefaultComboBoxModel {
        private static final long serialVersionUID = 1L;

		protected boolean m_bSorted;             // If true, items are sorted
        protected boolean m_bAscending;          // If true, items are sorted in ascending order
        private Comparator m_sortComparator;     // Comparison method used for sorting

		public cComboBoxModel(boolean bSorted, boolean bAscending) {
            m_bSorted = bSorted;
            m_bAscending = bAscending;
            m_sortComparator = new DefaultComparator();
		}

        /**
         * The first array element is selected even when sorting moves it away from index 0.
         * Example: sorted ascending with [pear, apple] lists apple first but selects pear.
         */
        public cComboBoxModel(Object[] oaItems, boolean bSorted, boolean bAscending) {
            m_bSorted = bSorted;
            m_bAscending = bAscending;
            m_sortComparator = new DefaultComparator();
            if (oaItems != null) {
                for (int iItem=0; iItem < oaItems.length; iItem++)
                    addElement(oaItems[iItem]);
                if (oaItems.length >= 1)
                    setSelectedItem(oaItems[0]);
            }
        }

        public void setSorted(boolean bSorted) {
            // Only a real change does anything. Turning sorting off keeps the current order;
            // turning it on copies the items, empties the model (which also clears the selection)
            // and re-adds each one through addElement so it lands in comparator order.
            if (bSorted != m_bSorted) {
                m_bSorted = bSorted;
                if (bSorted && getSize() > 0) {
                    int iItem, nItems = getSize();
                    List lItems = new ArrayList(nItems);

                    // Add the items of this model to a List for sorting
                    for (iItem=0; iItem<nItems; iItem++)
                        lItems.add(getElementAt(iItem));

                    // Empty this model
                    WAComboBox.this.removeAllItems();

                    // Add items back to this model one at a time so they get sorted
                    for (iItem=0; iItem < nItems; iItem++)
                        addElement(lItems.get(iItem));
                }
            }
        }

        public boolean getSorted() {
            return m_bSorted;
        }

        public void setOrder(boolean bAscending) {
            // The order can change only while the model is unsorted and empty; in every other case
            // it throws, so existing items are never left in the wrong order. Passing the current
            // value is a no-op.
            if (bAscending != m_bAscending) {
                if (m_bSorted)
                    throw new UnsupportedOperationException(
                        "Cannot change sort-order of a non-sorted combobox model.");
                else
                if (getSize() > 0)
                    throw new UnsupportedOperationException(
                        "Cannot change sort-order of a non-empty combobox model.");
                m_bAscending = bAscending;
            }
        }

        public boolean getOrder() {
            // Throws for an unsorted model, so callers must check getSorted first.
            if (!m_bSorted)
                throw new UnsupportedOperationException(
                    "Cannot get the sort order of an unsorted combobox.");
            return m_bAscending;
        }

        public void setSortComparator(Comparator sortComparator) {
            // Allowed only on an empty model, since existing items were placed by the old
            // comparator and would not be re-sorted.
            if (getSize() > 0)
                throw new UnsupportedOperationException(
                    "Cannot change sort-comparator of a non-empty combobox model.");
            else
                m_sortComparator = sortComparator;
        }

        public Comparator getSortComparator() {
            return m_sortComparator;
        }

        public void addElement(Object object) {
            // Scans from the front for the first existing item the new one should come before (rc
            // < 0 when ascending, rc > 0 when descending). Items that compare equal therefore go
            // after the ones already there. Example: ascending [apple, cherry] plus banana gives
            // rc > 0 at apple and rc < 0 at cherry, so banana goes in at 1. The sorted path calls
            // super.insertElementAt directly, bypassing this class's rejecting override.
            if (m_bSorted) {
                int iElement, rc;
                for (iElement = 0; iElement < getSize(); iElement++) {
                    rc = m_sortComparator.compare(object, getElementAt(iElement));
                    if (m_bAscending ? rc < 0 : rc > 0)
                        break;
                    }
                super.insertElementAt(object, iElement);
            } else
                super.addElement(object);
        }

        public void insertElementAt(Object object, int index) {
            // Explicit positions would break the sorted order, so they are rejected while sorting
            // is on.
            if (m_bSorted) {
                throw new UnsupportedOperationException(
                    "Cannot insert elements in a sorted combobox model");
            } else {
                super.insertElementAt(object, index);
            }
        }

		public void addElements(Object[] aElements) {
			// A null array throws NullPointerException; each element goes through addElement, so
			// sorting applies one item at a time.
			int nElements = aElements.length;
			for (int iElement=0; iElement<nElements; iElement++)
				addElement(aElements[iElement]);
		}
	}

	// A sort-Comparator that implements the default sorting scheme
	private static class DefaultComparator implements Comparator {

		private Comparator m_comparator;

		public DefaultComparator() {
			// Compare the string forms of the items with a collator
			m_comparator = SASCollatorFactory.createCollator();
		}

		/**
		* @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		*/
		public int compare(Object o1, Object o2) {
			// Orders items by their toString text, so different objects with the same text compare
			// as equal; a null item throws NullPointerException.
			return m_comparator.compare(o1.toString(), o2.toString());
		}
	}

	static public class cBasicComboBoxUI extends BasicComboBoxUI {
        /**
         * Set from the JComboBox.isTableCellEditor client property when the UI is installed; while
         * true, the arrow keys move the popup list's selection instead of the combo's selected
         * item.
         */
        private boolean m_bTableEditor;

        protected ComboBoxEditor createEditor() {
            return new cComboBoxEditor();
        }

        protected ComboPopup createPopup() {
            return WAComboBox.createPopup(comboBox);
        }

        protected ListCellRenderer createRenderer() {
            return WAComboBox.createRenderer();
        }

        public void installUI(JComponent cmp) {
            super.installUI(cmp);
            Boolean bInTable = (Boolean)cmp.getClientProperty("JComboBox.isTableCellEditor");
            if (bInTable != null)
                m_bTableEditor = bInTable.booleanValue();
        }

        protected void selectNextPossibleValue() {
          // Starts one past the current index (-1 with no selection, so it starts at 0) and skips
          // separator entries. If the scan runs past the end, nothing changes. Example: [A,
          // SEPARATOR, B] with A selected moves to index 2, B.
          int iSelected = m_bTableEditor
            ? listBox.getSelectedIndex()
            : comboBox.getSelectedIndex();
          iSelected++;
          int nItems = comboBox.getItemCount();
          while (iSelected < nItems) {
            if (comboBox.getItemAt(iSelected) == WAComboBox.SEPARATOR)
              iSelected++;
            else
              break;
            }
          if (iSelected >= nItems)
            return;
          if (m_bTableEditor) {
            listBox.setSelectedIndex(iSelected);
            listBox.ensureIndexIsVisible(iSelected);
          } else {
            comboBox.setSelectedIndex(iSelected);
            }
          comboBox.repaint();
        }

        protected void selectPreviousPossibleValue() {
          // Steps back one index and skips separators while the index is above 0; from index 0 it
          // goes to -1 and returns. Example: [A, SEPARATOR, B] with B selected lands on index 0,
          // A.
          int iSelected = m_bTableEditor
            ? listBox.getSelectedIndex()
            : comboBox.getSelectedIndex();
          iSelected--;
          while (iSelected > 0) {
            if (comboBox.getItemAt(iSelected) == WAComboBox.SEPARATOR)
              iSelected--;
            else
              break;
            }
          if (iSelected < 0)
            return;
          if (m_bTableEditor) {
            listBox.setSelectedIndex(iSelected);
            listBox.ensureIndexIsVisible(iSelected);
          } else {
            comboBox.setSelectedIndex(iSelected);
            }
          comboBox.repaint();
        }
    }

	static public class cWindowsComboBoxUI extends WindowsComboBoxUI {
        private boolean m_bTableEditor;

        protected ComboBoxEditor createEditor() {
            return new cComboBoxEditor();
        }

        protected ComboPopup createPopup() {
            return WAComboBox.createPopup(comboBox);
        }

        protected ListCellRenderer createRenderer() {
            return WAComboBox.createRenderer();
        }

        public Dimension getMinimumSize(JComponent cmp) {
            // Adds 4 pixels to the width the Windows delegate computes.
            Dimension dim = super.getMinimumSize(cmp);
            dim.width += 4;
            return dim;
        }

        public void installUI(JComponent cmp) {
            super.installUI(cmp);
            Boolean bInTable = (Boolean)cmp.getClientProperty("JComboBox.isTableCellEditor");
            if (bInTable != null)
                m_bTableEditor = bInTable.booleanValue();
        }

        protected void selectNextPossibleValue() {
          // Same separator-skipping forward step as the basic delegate, repeated for the Windows
          // look and feel.
          int iSelected = m_bTableEditor
            ? listBox.getSelectedIndex()
            : comboBox.getSelectedIndex();
          iSelected++;
          int nItems = comboBox.getItemCount();
          while (iSelected < nItems) {
            if (comboBox.getItemAt(iSelected) == WAComboBox.SEPARATOR)
              iSelected++;
            else
              break;
            }
          if (iSelected >= nItems)
            return;
          if (m_bTableEditor) {
            listBox.setSelectedIndex(iSelected);
            listBox.ensureIndexIsVisible(iSelected);
          } else {
            comboBox.setSelectedIndex(iSelected);
            }
          comboBox.repaint();
        }

        protected void selectPreviousPossibleValue() {
          // Same separator-skipping backward step as the basic delegate, repeated for the Windows
          // look and feel.
          int iSelected = m_bTableEditor
            ? listBox.getSelectedIndex()
            : comboBox.getSelectedIndex();
          iSelected--;
          while (iSelected > 0) {
            if (comboBox.getItemAt(iSelected) == WAComboBox.SEPARATOR)
              iSelected--;
            else
              break;
            }
          if (iSelected < 0)
            return;
          if (m_bTableEditor) {
            listBox.setSelectedIndex(iSelected);
            listBox.ensureIndexIsVisible(iSelected);
          } else {
            comboBox.setSelectedIndex(iSelected);
            }
          comboBox.repaint();
        }
    }

	static public class cMotifComboBoxUI extends MotifComboBoxUI {
        private static final long serialVersionUID = 1L;
        private boolean m_bTableEditor;

		protected ComboBoxEditor createEditor() {
			return new cComboBoxEditor();
		}

		protected ComboPopup createPopup() {
            return WAComboBox.createPopup(comboBox);
		}

		protected ListCellRenderer createRenderer() {
            return WAComboBox.createRenderer();
		}

        public void installUI(JComponent cmp) {
            super.installUI(cmp);
            // Read once at install time, so changing the client property afterwards needs a UI
            // refresh before it takes effect.
            Boolean bInTable = (Boolean)cmp.getClientProperty("JComboBox.isTableCellEditor");
            if (bInTable != null)
                m_bTableEditor = bInTable.booleanValue();
        }

        protected void selectNextPossibleValue() {
          // Same separator-skipping forward step as the basic delegate, repeated for the Motif
          // look and feel.
          int iSelected = m_bTableEditor
            ? listBox.getSelectedIndex()
            : comboBox.getSelectedIndex();
          iSelected++;
          int nItems = comboBox.getItemCount();
          while (iSelected < nItems) {
            if (comboBox.getItemAt(iSelected) == WAComboBox.SEPARATOR)
              iSelected++;
            else
              break;
            }
          if (iSelected >= nItems)
            return;
          if (m_bTableEditor) {
            listBox.setSelectedIndex(iSelected);
            listBox.ensureIndexIsVisible(iSelected);
          } else {
            comboBox.setSelectedIndex(iSelected);
            }
          comboBox.repaint();
        }

        protected void selectPreviousPossibleValue() {
          // Same separator-skipping backward step as the basic delegate, repeated for the Motif
          // look and feel.
          int iSelected = m_bTableEditor
            ? listBox.getSelectedIndex()
            : comboBox.getSelectedIndex();
          iSelected--;
          while (iSelected > 0) {
            if (comboBox.getItemAt(iSelected) == WAComboBox.SEPARATOR)
              iSelected--;
            else
              break;
            }
          if (iSelected < 0)
            return;
          if (m_bTableEditor) {
            listBox.setSelectedIndex(iSelected);
            listBox.ensureIndexIsVisible(iSelected);
          } else {
            comboBox.setSelectedIndex(iSelected);
            }
          comboBox.repaint();
        }
	}

	static public class cComboBoxEditor extends BasicComboBoxEditor {
        public cComboBoxEditor() {
            // Replaces the superclass's text field with a borderless WATextField, which is what
            // setAutoSelect and getTextComponent act on.
            editor = new WATextField();
            editor.setBorder(null);
        }
    }

	protected static class cComboPopup extends BasicComboPopup {
        private static final long serialVersionUID = 1L;

		public cComboPopup(JComboBox cmb) {
            super(cmb);
        }

        /**
         * The location is worked out first because getPopupLocation also sizes the scroll pane;
         * show then places the popup relative to the combo.
         */
        public void show() {
            // Size and locate the popup
            Point ptPopup = getPopupLocation();
            show(comboBox, ptPopup.x, ptPopup.y);
        }

        /**
         * Setup and return the screen location of the popup when displayed.
         */
        private Point getPopupLocation() {
            // Example: combo 200 pixels wide with insets of 1 on each side gives wPopup 198. With
            // 12 items and 8 maximum rows, a vertical scrollbar of 17 makes the usable width 181;
            // if the list needs 190, the horizontal scrollbar's height is added to hPopup. The
            // scrollbar width only enters this test and does not widen the popup.
            Insets insPopup = getInsets();

            // The popup must be located below the text-edit field.
            int xPopup = 0;
            int yPopup = comboBox.getHeight();

            // The "preferred" popup width is the combo width minus the popup insets
            int wPopup = comboBox.getWidth() - insPopup.left - insPopup.right;

            // Determine the "preferred" popup height based on the # of rows in the popup
            int hPopup = getPopupHeightForRowCount(comboBox.getMaximumRowCount());

            // If the items don't fit in the maximum number of rows, add in the vertical scrollbar width
            int wVertical = 0;
            if (comboBox.getItemCount() > comboBox.getMaximumRowCount())
                wVertical = scroller.getVerticalScrollBar().getPreferredSize().width;

            // If any item is wider than the popup width (minus the vertical scrollbar width),
            // and the horizontal scrollbar can be displayed, add in its height
            if (list.getPreferredSize().width > wPopup - wVertical)
                hPopup += scroller.getHorizontalScrollBar().getPreferredSize().height;

            // If there is not enough room to display the full popup, display a smaller one
            Rectangle rPopup = computePopupBounds(xPopup, yPopup, wPopup, hPopup);
            // computePopupBounds may shrink or move the rectangle to fit the screen; minimum,
            // preferred and maximum are all pinned to its size so layout uses exactly that size.
            Dimension dimScroller = rPopup.getSize();
            scroller.setMaximumSize(dimScroller);
            scroller.setPreferredSize(dimScroller);
            scroller.setMinimumSize(dimScroller);
            list.revalidate();

            // Scrolls so the current selection is in view when the popup opens.
            int iSelected = comboBox.getSelectedIndex();
            if (iSelected != -1)
                list.ensureIndexIsVisible(iSelected);

            return rPopup.getLocation();
        }

        /**
         * This override creates a plain scroll pane for the list, with both
         * scrollbars shown as needed.
         */
    	protected JScrollPane createScroller() {
    		// Both scrollbars appear only when needed; the horizontal one is what getPopupLocation
    		// allows for when items are wider than the popup.
    		return new JScrollPane(list, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    	}


        /**
         * This override configures the horizontal scrollbar to be non-focusable.
         */
		@Override
        protected void configureScroller() {
            super.configureScroller();
            // Keeps clicks on the horizontal scrollbar from taking keyboard focus away from the
            // combo.
            scroller.getHorizontalScrollBar().setFocusable(false);
        }
	}

	private static class cComboBoxRenderer extends BasicComboBoxRenderer {
        private static final long serialVersionUID = 1L;
		/**
		 * A single separator component is shared by every separator row in the list.
		 */
		JSeparator m_separator;

		public cComboBoxRenderer() {
			m_separator = new JSeparator(JSeparator.HORIZONTAL);
		}

		public Component getListCellRendererComponent(
											   JList list,
											   Object value,
											   int index,
											   boolean isSelected,
											   boolean cellHasFocus) {
			// Matches the marker by identity and returns the separator for it, ignoring isSelected
			// and cellHasFocus, so a separator row is never drawn as highlighted.
			if (value == WAComboBox.SEPARATOR)
				return m_separator;
			else
			  return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		}
	}
}
