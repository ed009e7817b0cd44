package com.ralnoro.workspace;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.AbstractCellEditor;
import javax.swing.ButtonModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.TreeCellEditor;

public	class WsDefaultCellEditor extends AbstractCellEditor
	implements TableCellEditor, TreeCellEditor , WsListCellEditor
{
	private static final long serialVersionUID = 1L;
	private static WAdminResource bundle = WAdminResource.getBundle(WsDefaultCellEditor.class);
	protected JComponent m_cmpEditor;
	protected cEditorDelegate m_delegate;
	protected int m_nClicksToStart;
	private Object m_oMissingValue;

	/*
	 * The following for internal use.
	 */
	protected WsDefaultCellEditor()
	{
		super();
		// Three clicks are needed by default before a mouse event starts editing; check boxes
		// lower this to one.
		m_nClicksToStart = 3;
	}

	protected WsDefaultCellEditor(JComponent cmpEditor)
	{
		super();
		m_cmpEditor = cmpEditor;
		m_nClicksToStart = 3;
		cmpEditor.setBorder(new LineBorder(Color.black));
	}

	/*
	 * The following are intended for public use.
	 */
	public WsDefaultCellEditor(JTextField txtEditor)
	{
		super();
		initialize(txtEditor,new cTextFieldDelegate(txtEditor));
	}

	public WsDefaultCellEditor(WATextField txtEditor)
	{
		super();
		initialize(txtEditor,new cTextFieldDelegate(txtEditor));
	}
	
 	public WsDefaultCellEditor(WAIntTextField txtEditor)
	{
		super();
		initialize(txtEditor,new cIntTextFieldDelegate(txtEditor));
	}

	public WsDefaultCellEditor(WADecimalTextField txtEditor)
	{
		super();
		initialize(txtEditor,new cDecimalTextFieldDelegate(txtEditor));
	}

	public WsDefaultCellEditor(JCheckBox ckbEditor)
	{
		super();
		initialize(ckbEditor,new cCheckBoxDelegate(ckbEditor));
	}

	public WsDefaultCellEditor(JComboBox cmbEditor)
	{
		super();
		initialize(cmbEditor,new cComboBoxDelegate(cmbEditor));
	}

	protected void initialize(JComponent cmpEditor,cEditorDelegate delegate)
	{
		m_cmpEditor = cmpEditor;
		m_nClicksToStart = 3;
		m_delegate = delegate;
		m_cmpEditor.setBorder(new LineBorder(Color.black));
	}

	protected void initialize(JTextField txtEditor,cEditorDelegate delegate)
	{
		initialize((JComponent)txtEditor,delegate);
		// Pressing Enter fires an action, and the delegate answers by stopping the edit and
		// committing the text.
		txtEditor.addActionListener(m_delegate);
	}

	protected void initialize(WATextField txtEditor,cEditorDelegate delegate)
	{
		initialize((JTextField)txtEditor,delegate);
		// Turned off here because the text delegate selects all text itself in setValue.
		txtEditor.setAutoSelect(false);
	}

	protected void initialize(JComboBox cmbEditor,cEditorDelegate delegate)
	{
		initialize((JComponent)cmbEditor,delegate);

		/*
		 * Mark the combo as a table cell editor.
		 */
		cmbEditor.putClientProperty("JComboBox.isTableCellEditor",Boolean.TRUE);

		/*
		 * Register listeners for the various events we need to react to.
		 */
		cmbEditor.addActionListener(m_delegate);

		/*
		 * Disable the autoselect text when the combo shows up.
		 */
		if(cmbEditor instanceof WAComboBox)
			((WAComboBox)cmbEditor).setAutoSelect(false);
		
		/*
		 * If the combo is editable, apply the appropriate key handling.
		 */
		if(cmbEditor.isEditable())
			WsForwardInputMap.install(cmbEditor,(JComponent)cmbEditor.getEditor().getEditorComponent());
	}

	/**
	 * Unlike the other overloads this one builds its own cCheckBoxDelegate, ignores the delegate
	 * passed in, and sets no border.
	 */
	protected void initialize(JCheckBox ckbEditor,cEditorDelegate delegate)
	{
		m_cmpEditor = ckbEditor;
		m_nClicksToStart = 1;
		// The delegate is a listener, so a click on the box fires an action that stops editing
		// straight away and commits the new state.
		m_delegate = new cCheckBoxDelegate(ckbEditor);

		/*
		 * Register an action listener so that when a user clicks on the value, editing is stopped.
		 */
		ckbEditor.addActionListener(m_delegate);

		/*
		 * Center the checkbox horizontally and make it non-opaque.
		 */
		ckbEditor.setHorizontalAlignment(SwingConstants.CENTER);
		ckbEditor.setOpaque(false);

		/*
		 * Handle selecting the value with the keyboard.  To do this we map the space key to a
		 * single action that both presses and releases the button.
		 */
		ckbEditor.getInputMap().put(
			KeyStroke.getKeyStroke((char) KeyEvent.VK_SPACE),
			"pressedandreleased");
		ckbEditor.getActionMap().put("pressedandreleased",
			new cPressedAndReleasedAction(ckbEditor));
	}

	public JComponent getComponent()
	{
		return m_cmpEditor;
	}

	public void setClicksToStart(int nClicksToStart)
	{
		m_nClicksToStart = nClicksToStart;
	}

	public int getClicksToStart()
	{
		return m_nClicksToStart;
	}

	public void setCellEditorValue(Object value)
	{
		m_delegate.setValue(value);
	}
	
	/**
	 * Editors other than the int and decimal fields accept any missing value type. Null clears the
	 * missing value.
	 */
	public void setMissingValue(Object oMissingValue)
 	{
 		/*
		 * Make sure the missing value is the appropriate thing for the editor.
		 */
		if ( oMissingValue != null )
		{
			if ( m_cmpEditor instanceof WAIntTextField )
			{
				if ( !(oMissingValue instanceof Integer) )
				{
					throw new IllegalArgumentException("Missing value must be an Integer for a WAIntTextField editor");
				}
			}
			if ( m_cmpEditor instanceof WADecimalTextField )
			{
				if ( !(oMissingValue instanceof Double) )
				{
					throw new IllegalArgumentException("Missing value must be a Double for a WADoubleTextField editor");
				}
			}
		}
		m_oMissingValue = oMissingValue;
 	}
	
	public Object getMissingValue()
	{
		return m_oMissingValue;
	}

	public Object getCellEditorValue()
	{
		return m_delegate.getValue();
	}

	public boolean isCellEditable(EventObject e)
	{
		return m_delegate.isCellEditable(e);
	}

	public boolean shouldSelectCell(EventObject e)
	{
		return m_delegate.shouldSelectCell(e);
	}

	public boolean stopCellEditing()
	{
		return m_delegate.stopCellEditing();
	}

	public void cancelCellEditing()
	{
		m_delegate.cancelCellEditing();
	}

	public Component getTreeCellEditorComponent(JTree tree,Object value,boolean bSelected,boolean bExpanded,boolean bLeaf,int iRow)
	{
		/*
		 * Let the tree provide us with a text version of the value.
		 */
		String sValue = tree.convertValueToText(value,bSelected,bExpanded,bLeaf,iRow,false);

		/*
		 * Notify any interested delegates about the tree node currently being edited.
		 */
		notify(tree,iRow);

		/*
		 * Now hand this value over to our delegate to stick in an editor.
		 */
		m_delegate.setValue(sValue);

		/*
		 * Return the component we used for editing.
		 */
		return m_cmpEditor;
	}

	/**
	 * Implements the <code>TableCellEditor</code> interface.
	 * @param table  the <code>JTable</code> that is asking the editor to edit; can be <code>null</code>
	 * @param value  the value of the cell to be edited; it is up to the specific editor to interpret
	 *               and draw the value.  For example, if value is the string "true", it could be rendered as a
	 *               string or it could be rendered as a check box that is checked.  <code>null</code>
	 *               is a valid value
	 * @param bSelected true if the cell is to be rendered with highlighting
	 * @param iRow    the row of the cell being edited
	 * @param iColumn the column of the cell being edited
	 * @return the component for editing
	 */
	public Component getTableCellEditorComponent(JTable table,Object value,boolean bSelected,int iRow,int iColumn)
	{
		/*
		 * Notify any interested delegates about the cell currently being edited.
		 */
		notify(table,iRow,iColumn);

		/*
		 * Now hand this value over to our delegate to stick in an editor.
		 */
		m_delegate.setValue(value);

		/*
		 * Return the component we used for editing.
		 */
		return m_cmpEditor;
	}
	
	/**
	 * Implements the <code>WsListCellEditor</code> interface.
	 * @param list  the <code>JList</code> that is asking the editor to edit; can be <code>null</code>
	 * @param value  the value of the cell to be edited; it is up to the specific editor to interpret
	 *               and draw the value.  For example, if value is the string "true", it could be rendered as a
	 *               string or it could be rendered as a check box that is checked.  <code>null</code>
	 *               is a valid value
	 * @param bSelected true if the cell is to be rendered with highlighting
	 * @param iRow    the row of the cell being edited
	 * @return the component for editing
	 */
	public Component getListCellEditorComponent(JList list,Object value,boolean bSelected,int iRow)
	{
		/*
		 * Notify any interested delegates about the cell currently being edited.
		 */
		notify(list,iRow);

		/*
		 * Now hand this value over to our delegate to stick in an editor.
		 */
		m_delegate.setValue(value);

		/*
		 * Return the component we used for editing.
		 */
		return m_cmpEditor;
	}
	
	public void notify(JTable table,int iRow,int iColumn)
	{
		/*
		 * Make sure our delegate is aware of the cell being edited, for those items with sitautional
		 * cell editing settings.
		 */
		m_delegate.layout(table,iRow,iColumn);
	}

	public void notify(JTree tree,int iRow)
	{
		/*
		 * Make sure our delegate is aware of the cell being edited, for those items with sitautional
		 * cell editing settings.
		 */
		m_delegate.layout(tree,iRow);
	}
	
	public void notify(JList list,int iRow)
	{
		/*
		 * Make sure our delegate is aware of the cell being edited, for those items with sitautional
		 * cell editing settings.
		 */
		m_delegate.layout(list,iRow);
	}

	protected class cEditorDelegate implements ActionListener, ItemListener
	{
		protected Object m_value;

		public Object getValue()
		{
			return m_value;
		}

		public void setValue(Object value)
		{
			m_value = value;
		}

		public boolean isCellEditable(EventObject e)
		{
			// Events other than mouse events, such as key presses or programmatic starts, always
			// begin editing.
			if(e instanceof MouseEvent)
				return((MouseEvent)e).getClickCount() >= m_nClicksToStart;
			else
				return true;
		}

		public boolean shouldSelectCell(EventObject e)
		{
			return true;
		}

		public boolean startCellEditing(EventObject e)
		{
			return true;
		}

		public boolean stopCellEditing()
		{
			// Base delegates never veto a stop; subclasses return false without firing to keep the
			// editor open.
			fireEditingStopped();
			return true;
		}

		public void cancelCellEditing()
		{
			fireEditingCanceled();
		}

		public void actionPerformed(ActionEvent e)
		{
			// Runs the outer stopCellEditing so that any subclass validation applies before the
			// stop event fires.
			WsDefaultCellEditor.this.stopCellEditing();
		}

		public void itemStateChanged(ItemEvent e)
		{
			WsDefaultCellEditor.this.stopCellEditing();
		}

		/**
		 * No-op layout hooks that subclasses can override to react to the row or cell being
		 * edited.
		 */
		public void layout(JTree tree,int iRow)
		{
		}

		public void layout(JTable table,int iRow,int iColumn)
		{
		}
		
		public void layout(JList list,int iRow)
		{
		}
	}

	protected class cTextFieldDelegate extends cEditorDelegate
	{
		protected JTextField m_txtEditor;

		public cTextFieldDelegate(JTextField txtEditor)
		{
			super();
			m_txtEditor = txtEditor;
		}

		public void setValue(Object value)
		{
			// Null is shown as an empty field; selecting all lets the first typed key replace the
			// old text.
			m_txtEditor.setText((value != null) ? value.toString() : "");
			m_txtEditor.selectAll();
		}

		public Object getValue()
		{
			return m_txtEditor.getText();
		}
	}

	protected class cCheckBoxDelegate extends cEditorDelegate
	{
		protected JCheckBox m_ckbEditor;

		public cCheckBoxDelegate(JCheckBox ckbEditor)
		{
			super();
			m_ckbEditor = ckbEditor;
		}

		public void setValue(Object value)
		{
			boolean bSelected;
			if (value instanceof Boolean)
				bSelected = ((Boolean)value).booleanValue();
			else if (value instanceof String)
				bSelected = (value.equals("true") ? true : false);
			else
				bSelected = false;
			m_ckbEditor.setSelected(bSelected);
		}

		public Object getValue()
		{
			return new Boolean(m_ckbEditor.isSelected());
		}
	}

	protected class cComboBoxDelegate extends cEditorDelegate
	{
		protected JComboBox m_cmbEditor;

		public cComboBoxDelegate(JComboBox cmbEditor)
		{
			super();
			m_cmbEditor = cmbEditor;
		}

		public void setValue(Object value)
		{
			m_cmbEditor.setSelectedItem(value);
			m_cmbEditor.getEditor().selectAll();
		}

		public Object getValue()
		{
			return m_cmbEditor.getSelectedItem();
		}

		public boolean shouldSelectCell(EventObject e)
		{
			if(e instanceof MouseEvent)
			{
				MouseEvent eMouse = (MouseEvent)e;
				// Drag events do not select the cell, so dragging across the combo leaves the
				// table selection alone.
				return!(eMouse.getID()==MouseEvent.MOUSE_DRAGGED);
			}
			else
				return true;
		}

		public boolean stopCellEditing()
		{
			/*
			 * If the combo is editable, post an action event to it so that the edited text
			 * is committed as the selected item.
			 */
			if(m_cmbEditor.isEditable())
			{
				// An editable combo's typed text only becomes the selected item after an action
				// event, so the combo gets one before the stop is fired.
				m_cmbEditor.actionPerformed(new ActionEvent(WsDefaultCellEditor.this,0,""));
			}
			return super.stopCellEditing();
		}
	}

 	protected class cIntTextFieldDelegate extends cEditorDelegate
	{
 		WAIntTextField m_txtEditor;

		public cIntTextFieldDelegate(WAIntTextField txtEditor)
		{
			super();
			m_txtEditor = txtEditor;
		}

		public void setValue(Object value)
		{
			// A value equal to the missing value is shown as an empty field rather than as its
			// number.
			if ( value == null || value.equals(m_oMissingValue) )
			{
				m_txtEditor.setText("");
 			}
			else if(value instanceof Integer)
			{
				m_txtEditor.setValue(((Integer)value).intValue());
			}
			else if(value.toString().length()!=0)
			{
				// Non-Integer values are parsed from their text; text that is not a valid integer
				// throws NumberFormatException to the caller.
				m_txtEditor.setValue(Integer.parseInt(value.toString()));
			}
			else
			{
				m_txtEditor.setText("");
			}
			m_txtEditor.selectAll();
		}

		public Object getValue()
		{
			// Blank text maps back to the missing value only when one is set; otherwise blank goes
			// through getValue2 like any other text.
			if ( m_txtEditor.getText().trim().length() == 0 && m_oMissingValue != null )
			{
				/*
				 * If the text field is empty and a missing value has been passed in, return it.
				 */
				return m_oMissingValue;
			}
			
			try
			{
				return new Integer(m_txtEditor.getValue2());
			}
			catch (WAIntTextField.IllegalIntegerException err)
			{
				/*
				 * The user entered an illegal value; return the maximum integer in its place.
				 */
				return new Integer(Integer.MAX_VALUE);
			}
		}
		
		/**
		 * Checks that the text is convertible to an integer. Returns true if convertible, false otherwise.
		 * Any error messages will be handled here.
		 */
		public boolean stopCellEditing()
		{
			// Blank text with a missing value set is accepted without parsing.
			if ( m_txtEditor.getText().trim().length() == 0 && m_oMissingValue != null )
			{
				/*
				 * The text field is empty and a missing value has been passed in, so it is valid.
				 */
				return super.stopCellEditing();
			}

			// Validate the integer.
			try
			{
				m_txtEditor.getValue2();
			}
			catch (WAIntTextField.IllegalIntegerException err)
			{
				// Exception explains problem.
				MessageUtil.displayMessage(bundle.formatString("WsDefaultCellEditor.IntegerException.Error.txt",
				                                               m_txtEditor.getText()),JOptionPane.ERROR_MESSAGE);
				// Returning false without firing keeps the editor open so the user can correct the
				// entry.
				return false;
			}
			
			// Call the base implementation.
			return super.stopCellEditing();
		}
 	}

 	protected class cDecimalTextFieldDelegate extends cEditorDelegate
	{
		protected WADecimalTextField m_txtEditor;

		public cDecimalTextFieldDelegate(WADecimalTextField txtEditor)
		{
			super();
			m_txtEditor = txtEditor;
		}

		public void setValue(Object value)
		{
			// Same rules as the integer delegate, applied to Double values.
			if ( value == null || value.equals(m_oMissingValue) )
			{
				m_txtEditor.setText("");
			}
			else if ( value instanceof Double )
			{
				m_txtEditor.setValue(((Double)value).doubleValue());
			}
			else if ( value.toString().length() != 0 )
			{
				// Text that is not a valid double throws NumberFormatException to the caller.
				m_txtEditor.setValue(Double.parseDouble(value.toString()));
			}
			else
			{
				m_txtEditor.setText("");
			}
			m_txtEditor.selectAll();
		}

		public Object getValue()
		{
			if ( m_txtEditor.getText().trim().length() == 0 && m_oMissingValue != null )
			{
				/*
				 * If the text field is empty and a missing value has been passed in, return it.
				 */
				return m_oMissingValue;
			}
			
			try
			{
				return new Double(m_txtEditor.getValue());
			}
			catch (WADecimalTextField.IllegalDecimalException err)
			{
				/*
				 * The user entered an illegal value; return the maximum double in its place.
				 */
				return new Double(Double.MAX_VALUE);
			}
		}
		
		public boolean stopCellEditing()
		{
			if ( m_txtEditor.getText().trim().length() == 0 && m_oMissingValue != null )
			{
				/*
				 * The text field is empty and a missing value has been passed in, so it is valid.
				 */
				return super.stopCellEditing();
			}

			// Validate the decimal.
			try
			{
				m_txtEditor.getValue();
			}
			catch (WADecimalTextField.IllegalDecimalException err)
			{
				// Exception explains problem.
				MessageUtil.displayMessage(bundle.formatString("WsDefaultCellEditor.DecimalException.Error.txt",
				                                               m_txtEditor.getText()),JOptionPane.ERROR_MESSAGE);
				// Returning false without firing keeps the editor open after the error message.
				return false;
			}

			// Call the base implementation.
			return super.stopCellEditing();
		}
	}

	/**
	 * A cell editor for BooleanCells.
	 */
	protected class cBooleanComboDelegate extends cComboBoxDelegate
	{
		public cBooleanComboDelegate(WAComboBox cmbEditor)
		{
			super(cmbEditor);
		}

		/**
		 * Sets the value into the combo.  Values are false/true but values false/true are indexed as 0/1 in the combo.
		 */
		public void setValue(Object value)
		{
			int iIndex;
			// Null and non-Boolean values select index 0, meaning false; the combo is assumed to
			// hold false at 0 and true at 1.
			if(value==null||!(value instanceof Boolean))
				iIndex = 0;
			else
				iIndex = ((Boolean)value).booleanValue()?1:0;
			m_cmbEditor.setSelectedIndex(iIndex);
		}

		/**
		 * Pulls the editied value out of the combo.  Values are false/true but values false/true are indexed as 0/1 in the combo.
		 */
		public Object getValue()
		{
			// Any index other than 1, including -1 for no selection, reads back as false.
			return m_cmbEditor.getSelectedIndex()==1?Boolean.TRUE:Boolean.FALSE;
		}
	}
	
	/**
	 * An action that arms, presses and releases the button in one step, causing a click.
	 */
	static class cPressedAndReleasedAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;
		protected AbstractButton m_btn;

		public cPressedAndReleasedAction(AbstractButton btn)
		{
			m_btn = btn;
		}

		public void actionPerformed(ActionEvent ev)
		{
			// Going through arm, press and release on the model fires the button's action, exactly
			// as a mouse click would.
			ButtonModel mdl = m_btn.getModel();
			mdl.setArmed(true);
			mdl.setPressed(true);
			mdl.setPressed(false);
			mdl.setArmed(false);

		}

		public boolean isEnabled()
		{
			// The action follows the button model, so a disabled check box ignores the space key.
			return m_btn.getModel().isEnabled();
		}
	}
}
