package com.ralnoro.workspace.visuals.dualselector;

import com.ralnoro.swing.visuals.dualselector.BaseDualSelector;
import com.ralnoro.swing.visuals.dualselector.DualSelectorInterface;
import com.ralnoro.swing.visuals.dualselector.DualSelectorUpDownInterface;
import com.ralnoro.util.JavaCollectionPermuter;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Wrap a <code>JTable</code> that implements the {@link SelectorTable} interface for use in the <code>DualSelector</code>.
 * Adapt a <code>SelectorTable</code> component to the {@link DualSelectorInterface}.
 * This allows the <code>JTable</code> component used as a source selector to work with target selectors.
 * @see DualSelectorInterface DualSelectorInterface
 * @see DualSelectorUpDownInterface DualSelectorUpDownInterface
 * @see SelectorTable SelectorTable
 */

public class JTableDualSelectorAdapter implements DualSelectorInterface, DualSelectorUpDownInterface,
DropTargetListener, DragSourceListener, DragGestureListener {
    
    /**
     * The model field is refetched from the table on most calls, so a model swapped on the JTable
     * is picked up; it must implement SelectorTableModel or the cast fails.
     */
    private SelectorTableModel  tableModel;
    protected JTable component;
    protected SelectorTable selector;
    protected JScrollPane containerComponent;
    protected JComponent parentSelector;
    public DropTarget dropTarget = null;
    public DragSource dragSource = null;
    

    /**
     * Creates an instance of the JTableDualSelector adapter.
     * @param table  the JTable component
     * @param parent  the dual selector that owns this adapter
     * @throws IllegalArgumentException if there is no interface match
     */
    public JTableDualSelectorAdapter(JTable table, JComponent parent) throws IllegalArgumentException
    {
        if (!(table instanceof SelectorTable))
        {
            throw new IllegalArgumentException("JTable must be an instance of SelectorTable");
        }

        component = table;
        selector = (SelectorTable)table;
        this.parentSelector = parent;
        // The table is wrapped in its own scroll pane, which is what getContainerComponent hands
        // to the dual selector for layout.
        containerComponent = new JScrollPane(table);
        
        // Casting here makes a table whose model is not a SelectorTableModel fail at construction
        // with ClassCastException.
        tableModel = (SelectorTableModel) component.getModel();
       
        ((BaseDualSelector) parentSelector).setDragAndDropEnabled(false);
    }  

    /**
     * Clears any selected items in the table.
     */
    public void clearSelections()
    {
        component.clearSelection();
    }
 
    /**
     * Returns the number of elements in the source table.
     * @return the count
     */
    public int getCount()
    {
        return component.getModel().getRowCount();
    }
    
    /**
     * Returns the number of selected items in the source table.
     * @return the selected count
     */
    public int getSelectedCount()
    {
        // Counted through getSelectedItems, so selected rows that fail the model lookup are not
        // counted.
        List list = getSelectedItems();
        return list.size();
    }
    
    /**
     * Returns the last selected element index in the source table.
     * @return the last index or -1 if there is no item selected
     */
    public int getLastSelectedIndex()
    {
        int[] iaRows = selector.getSelectedRows();
        if (iaRows.length == 0)
            return -1;
        // The last entry of the selected-rows array is taken as the last selected index, e.g. rows
        // {1, 4, 6} give 6.
        return iaRows[iaRows.length-1];
    }

    /**
     * Selects an element in the source table by index.
     * @param index  the selected index in the source table
     */
    public void setSelectedIndex(int index)
    {
        selector.setSelectedRow(index);
    } 

     
    /**
     * Selects one or more elements in the source table by index.
     * @param indices one or more element indices to select
     */
    public void setSelectedIndices(int[] indices)
    {
        selector.setSelectedRows(indices);
    }
  
    /**
     * Returns the table.
     * @return the table
     */
    public JComponent getComponent()
    {
        return component;
    }

    /**
     * Returns the scroll pane that contains the table.
     * @return the component
     */
    public JComponent getContainerComponent()
    {
        return containerComponent;
    }

    /**
     * Returns all selected items of the table in preserved order.
     * @return the selected objects
     */
    public List getSelectedItems()
    {
        tableModel = (SelectorTableModel)component.getModel();
        List selectedItems = new ArrayList();
        // An empty or absent model returns an empty list without asking the table for its
        // selection.
        if (tableModel == null || tableModel.getRowCount() <= 0)
            return selectedItems;
        int[] iaRows = selector.getSelectedRows();
        int cnt = iaRows.length;
        for (int i = 0; i < cnt; ++i)
        {
            try
            {
                // A selected index that the model cannot resolve is skipped, so the list may be
                // shorter than the selection.
                selectedItems.add(tableModel.getRow(iaRows[i]));
            }
            catch (ArrayIndexOutOfBoundsException error) {}
        }
        return selectedItems;
    } 
    
    /**
     * Returns all items of the table in preserved order.
     * @return the objects
     */
    public List getAllItems()
    {
        tableModel = (SelectorTableModel)component.getModel();
        List allItems = new ArrayList();
        for (int i = 0; i < getCount(); ++i)
        {
            allItems.add(tableModel.getRow(i));
        }
        return allItems;        
    } 
    
    /**
     * Returns a list of all moveable items otherwise the same as {@link #getAllItems getAllItems()}.
     * <p>For the <code>SelectorTable</code> all items are moveable.</p>
     * @return the objects
     */
    public List getAllMoveableItems()
    {
        return getAllItems();
    }
    
    /**
     * Appends the specified items to the end of this table.
     * @param newItems the items to add to the table
     */
    public void addItems(List newItems)
    {
        tableModel = (SelectorTableModel)component.getModel();
        for (int i = 0; i < newItems.size(); ++i)
        {
            tableModel.addRow(newItems.get(i));
        }
    }
    
    /**
     * Removes the specified items from this table.
     * @param removeItems the items to remove
     */
    public void removeItems(List removeItems)
    {
        tableModel = (SelectorTableModel)component.getModel();
        
        int size = removeItems.size();
        // When the removal count equals the row count the whole model is cleared without matching
        // each item, so this path assumes the list names every row.
        if (size == tableModel.getRowCount())
            tableModel.clear();
        else
        {
            for (int i = 0; i < removeItems.size(); ++i)
            {
                // Each item is looked up by equals(); an item not present yields -1, which is
                // passed straight to deleteRow.
                tableModel.deleteRow(tableModel.indexOf(removeItems.get(i)));
            }
            
        }
    }
    
    /**
     * Determines if a specified item is already in the table.
     * @param item the object
     * @return true if the item is already in the source table
     */
    public boolean isInAdapter(Object item)
    {
        tableModel = (SelectorTableModel)component.getModel();
                
        return (tableModel.indexOf(item) != -1);
    }

    /**
     * Returns an array of selected indices of the table (zero based)
     * @return an array of integers selected indices
     */
    public int[] getSelectedIndices()
    {        
        return selector.getSelectedRows();
    }

    /**
     * Moves the selected items by the given offset and selects them at their new positions.
     * The rows of the model are always rewritten from the (possibly permuted) list.
     * @param selectedIndices  integer array of selected indices, ranging from zero to <code>getCount() - 1</code>
     * @param offset  either -1, to move up and toward the top of the list, or 1 to move down and toward the bottom of the list
     */
    public void moveItems(int[] selectedIndices, int offset)
    {
    	List dataToMove = new ArrayList();
        tableModel = (SelectorTableModel)component.getModel();
    	
    	try {
    		// The whole model is copied first so the permutation works on a plain list and the
    		// model is rewritten afterwards.
    		for (int iRow = 0; iRow < tableModel.getRowCount(); ++iRow) {
    			dataToMove.add( tableModel.getRow(iRow) );
    		}
    		
	    	if (selectedIndices.length == 1) {
		        JavaCollectionPermuter.move(dataToMove, selectedIndices[0], offset);
	    	}
	    	else {
		        JavaCollectionPermuter.move(dataToMove, selectedIndices, offset);
	    	}
	        
	        for (int i=0; i<selectedIndices.length; i++) {
	        	// The caller's array is modified in place, e.g. {2, 3} with offset -1 becomes {1,
	        	// 2}, and then selects the moved rows.
	        	selectedIndices[i] += offset;
	        }

	        selector.setSelectedRows(selectedIndices);
	        
    	}
    	catch (IllegalArgumentException ie) {
        }
        finally {
	       	// Runs even when the permuter rejects the move, so the model is always rewritten from
	       	// the list, unchanged or permuted.
	       	for (int i=0; i<dataToMove.size(); ++i) {
	       		tableModel.setRow(dataToMove.get(i), i);
	       	}
        }

    }


    /**
     * Checks whether an item at the specified row index is selected
     * @param index the row index
     * @return boolean true if item selected
     */
    public boolean isSelectedIndex(int index)
    {
        return component.isRowSelected(index);
    }
    
    /**
     * Moving up is allowed if the first row is not selected; moving down is allowed
     * if the last row is not selected.
     * @param indices an array of selected rows to move
     * @param offset move up (-1) or down(+1)
     * @return true if the selected rows can be moved by the offset
     */
    
    public boolean canMove(int[] indices, int offset) {
    	boolean returnValue = false;
    	// Only offsets of exactly -1 and 1 are considered; any other offset returns false. The
    	// passed indices are not used, only the table's own selection at the first and last rows.
    	if ((offset==(-1)) && !isSelectedIndex(0))
    		returnValue=true;
    	if ((offset==(1)) && !isSelectedIndex(getCount()-1)) 
    		returnValue=true;
    	return returnValue;
    }
    
    /**
     * Fired when a drag enters the table. Accepts a move if drag and drop is enabled.
     */
    public void dragEnter(DropTargetDragEvent event)
    {
    	// Drags are accepted only as moves and only when the parent has drag and drop enabled; the
    	// constructor turns it off.
    	if(((BaseDualSelector) parentSelector).isDragAndDropEnabled())
            event.acceptDrag(DnDConstants.ACTION_MOVE);		
    }
        
   /**
     * Fired while a drag is in progress.
     */
    public void dragExit(DropTargetEvent event)
    {}
        
    /**
     * Fired while a drag is in progress.
     */
    public void dragOver(DropTargetDragEvent event)
    {
      
    }

    /**
     * Fired when a drop occurs. Does nothing.
     */
    public void drop(DropTargetDropEvent event)
    {
    	if (((BaseDualSelector) parentSelector).isDragAndDropEnabled())
    	{
    	}
    }

    /**
     * Fired while a drag is in progress.
     */
    public void dropActionChanged(DropTargetDragEvent event)
    {}

    /**
     * Fired when a drag gesture is recognized. Does nothing.
     */
    public void dragGestureRecognized(DragGestureEvent event)
    {
    }

    /**
     * Fired on completion of a drag.
     */
    public void dragDropEnd(DragSourceDropEvent event)
    { 
        if (event.getDropSuccess()) 
        {
        }
    }
	
    /**
     * Fired while a drag is in progress.
     */
    public void dragEnter(DragSourceDragEvent event)
    {}
	
    /**
     * Fired while a drag is in progress.
     */
    public void dragExit(DragSourceEvent event)
    {}

    /**
     * Fired while a drag is in progress.
     */
    public void dragOver(DragSourceDragEvent event)
    {    	
    }
    
    /**
     * Fired while a drag is in progress.
     */
    public void dropActionChanged(DragSourceDragEvent event)
    {}	
}
