package com.ralnoro.workspace;

import java.awt.Component;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.EventListener;
import java.util.NoSuchElementException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Implements a JScrollPane that contains a vertical arrangement of
 * checkboxes.
 */

public class WsCheckBoxScrollPane extends JScrollPane {

    private static final long serialVersionUID = 1L;
    private cMouseListener m_cbListener = new cMouseListener();
    private JList m_list = null;
    private DefaultListModel m_model = null;
    
    // Defaults to 10 rows
    private int m_rowCount = 10;
   
    /**
     * Default constructor for the WsCheckBoxScrollPane
     */
    public WsCheckBoxScrollPane() {
        // The pane shows a JList of JCheckBox items. Horizontal scrolling is off, so long labels
        // are cut off.
        super(new JList(new DefaultListModel()),ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        m_model = new DefaultListModel();
    }

    /**
     * Returns the list model for the JList that this class controls as a 
     * ListModel this permits others to access the list model but not change it.
     * @return The model as a ListModel interface object.
     */
    public ListModel getModel() {
        // The model is exposed only through the read-only ListModel type. Changes go through the
        // add and remove methods of this class.
        return (ListModel)m_model;
    }
    
    /**
     * Sets the row count to determine the vertical size of the component.
     * @param size The vertical size of the component measured in rows.
     */
    public void setRowCount(int size) {
        m_rowCount = size;
    }
    
    /**
     * Update the GUI by redisplaying the JList as a visible component. Remember
     * that many things that configure should not affect the GUI until the repaint 
     * takes place. This is the repainter.
     */
    public JList redisplay() {
    	// Builds a fresh JList on each call. Model changes only show after this is called.
    	if(m_model != null) {
    		m_list = new JList(m_model);
        	try {
        	    JCheckBox cb = (JCheckBox)m_model.firstElement();
        	    // Row height follows the first box's font, 4 pixels over the font size. For
        	    // example, a 12-point font gives 16-pixel rows, applied to every row.
        	    int height = cb.getFont().getSize() + 4;
        	    m_list.setFixedCellHeight(height);
        	} catch (java.util.NoSuchElementException ex) {
        	    // An empty model throws from firstElement. -1 lets the list measure rows itself.
        	    m_list.setFixedCellHeight(-1);
        	}
        	Action actSelect = new cSelectAction();
        	// The action object serves as its own ActionMap key, linking the space key to the
        	// toggle.
        	m_list.getActionMap().put(actSelect, actSelect);
        	m_list.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), actSelect);
        	m_list.setVisibleRowCount(m_rowCount);
        	m_list.setCellRenderer(new cCellRenderer());
        	m_list.addMouseListener(m_cbListener);
        	// Selects the first row so the space key has a target without a click first.
        	m_list.setSelectedIndex(0);
        	super.getViewport().setView(m_list);
        	super.updateUI();
    	}else {
    		m_list.setVisibleRowCount(m_rowCount);
            m_list.setSelectedIndex(0);
            super.repaint();
    	}

    	return m_list;
    }

    /**
     * Return the JCheckBox located at the index. Using index helps maintain alignment
     * within the WsCheckBox scroll pane.
     * @param index If the JCheckBox is required then take the index of the list. 
     * @return Returns the JCheckBox
     */
    public JCheckBox getCheckBox(int index) {
    	if(m_model != null) {
    		return (JCheckBox)m_model.getElementAt(index);
    	} else {
    		return (JCheckBox) this.getComponent(index);
    	}
    }

    /**
     * Adds the new box to the list.
     * @param newbox The checkbox to add.
     */
    public void addElement(JCheckBox newbox) {
        m_model.addElement(newbox);
    }
    
    /**
     * Adds the box at index position 'index'.
     * @param index Where to add the checkbox.
     * @param newbox The checkbox itself.
     */
    public void addElement(int index, JCheckBox newbox) {
    	m_model.add(index, newbox);
    }
    
    /**
     * Removes the object from the pane.
     * @param box
     */
    public boolean removeElement(JCheckBox box) {
    	return m_model.removeElement(box);
    }
    
    /**
     * Removes the object and returns the checkbox.
     * @param index
     * @return
     */
    public JCheckBox removeElement(int index) {
    	return (JCheckBox) m_model.remove(index);
    }
    
    /**
     * Removes all elements in the ListModel
     * 
     */
    public void removeAllElements() {
    	
    	m_model.removeAllElements();
    }

    /**
     * Sets the state of all checkboxes and notifies the list's
     * ListSelectionListeners.
     * @param value The new selection state of every checkbox.
     */
    public void setStatusAll(boolean value) {
    	
    	// Sets every box directly, then notifies listeners by hand, because changing a box's state
    	// is not a list selection change.
    	final int nCheckBoxes = m_model.size();
        for ( int i = 0; i < nCheckBoxes; ++i )
        {
            ((JCheckBox)m_model.getElementAt(i)).setSelected(value);
        }
        
    	EventListener [] listeners = m_list == null ? new EventListener[0] : m_list.getListeners( ListSelectionListener.class );
        int count = listeners.length;
        // The range covers all rows, 0 to n-1. With an empty model the last index is -1.
        ListSelectionEvent e = new ListSelectionEvent(this, 0, nCheckBoxes - 1,true);
        for ( int i = 0; i < count; ++i )
        {
            ((ListSelectionListener)listeners[i]).valueChanged( e );
        }
    	
    	if (m_list != null) {
    	    m_list.setSelectedIndex(0);
    	}
    	
    	this.repaint();
    }
    
    /**
     * Provides support for rendering the JCheckBox entries in the pane
     */
    private class cCellRenderer extends JCheckBox implements ListCellRenderer {
		private static final long serialVersionUID = 1L;

		/* (inherited javadoc)
         * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
         */
        public Component getListCellRendererComponent( JList   list, 
                                                       Object  value, 
                                                       int     index,
                                                       boolean isSelected, 
                                                       boolean cellHasFocus ) {
            // Convert the value to checkbox
            JCheckBox checkBox = (JCheckBox) value;

            // Copy it's label and selection status to ourselves
            setText( checkBox.getText() );
            setSelected( checkBox.isSelected() );

            // and colors according to focus
            if ( cellHasFocus ) {
                setForeground( SystemColor.textHighlightText );
                setBackground( SystemColor.textHighlight );
            } else {
                setForeground( SystemColor.windowText );
                setBackground( SystemColor.window );
            }

            return this;
        }
    }

    /**
     * Toggles the checkbox under the mouse when the list is clicked.
     */
    private class cMouseListener implements MouseListener {
        /* (inherited javadoc)
         * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
         */
        public void mousePressed(MouseEvent e) {}

        /* (inherited javadoc)
         * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
         */
        public void mouseReleased(MouseEvent e) {}

        /* (inherited javadoc)
         * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
         */
        public void mouseEntered(MouseEvent e) {}

        /* (inherited javadoc)
         * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
         */
        public void mouseExited(MouseEvent e) {}

        /* (inherited javadoc)
         * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
         */
        public void mouseClicked(MouseEvent e) {
            // Revert the selected checkbox
            int index = m_list.locationToIndex(e.getPoint());
            // locationToIndex returns -1 for an empty list. Clicks outside the nearest row's
            // bounds are ignored.
            if (index < 0 || !m_list.getCellBounds(index, index).contains(e.getPoint())) {
                return;
            }
            JCheckBox checkbox = (JCheckBox) m_model.getElementAt(index);
            checkbox.setSelected(!checkbox.isSelected());
            // Storing the same box again makes the model fire a contents change, which repaints
            // the list. Toggling alone would not show.
            m_model.setElementAt(checkbox, index);
        }
    }

    /**
     * Provides support for selection within the list.
     */
    protected class cSelectAction extends AbstractAction {
        
        private static final long serialVersionUID = 1L;

        /* (inherited javadoc)
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent e) {
            // Revert the selected checkbox
            int index = m_list.getSelectedIndex();
            // Nothing is selected, so there is no box to toggle.
            if (index < 0) {
                return;
            }
            JCheckBox checkbox = (JCheckBox) m_model.getElementAt(index);
            checkbox.setSelected(!checkbox.isSelected());
            // Re-stored so the model fires a change and the toggled row repaints.
            m_model.setElementAt(checkbox, index);
        }
    }

        

}
