/*
 * Table column for Boolean values that renders and edits them either as a centred checkbox or as a
 * non-editable combo box of two labels from the resource bundle, chosen by the checkbox-semantics
 * flag. Every constructor chains down to the five-argument one, which fixes the column class to
 * Boolean. Renderers map any cell value to index 0 or 1 through getValueIndex, so null or
 * non-Boolean values show as the first label or an unchecked box.
 */
package com.ralnoro.workspace;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class WsBooleanTableColumn extends WsAbstractTableColumn
{
	private static final WAdminResource bundle = WAdminResource.getBundle(WsBooleanTableColumn.class);
    /**
     * Index 0 holds the false label and index 1 the true label, matching the indexes getValueIndex
     * returns; both are resolved once when the class loads.
     */
    private static final String[] g_saValues = new String[]
    {
        bundle.getString("Common.No.nomnem.txt"),
        bundle.getString("Common.Yes.nomnem.txt")
    };
    
    protected boolean m_bDefault;
    protected boolean m_bUseCheckboxSemantics;
    
    public WsBooleanTableColumn()
    {
        // The default chain ends with model index 0, width 75, an empty name, default false and
        // combo-box semantics.
        this( 0 );
    }
    
    public WsBooleanTableColumn( int iModelIndex )
    {
        this( iModelIndex, 75 );
    }
    
    public WsBooleanTableColumn( int iModelIndex, int cxWidth )
    {
        this( iModelIndex, "", cxWidth );
    }
    
    public WsBooleanTableColumn( int iModelIndex, String sName, int cxWidth )
    {
        this( iModelIndex, sName, cxWidth, false );
    }
    
    public WsBooleanTableColumn( int iModelIndex, String sName, int cxWidth, boolean bDefault )
    {
        this( iModelIndex, sName, cxWidth, bDefault, false );
    }
    
    public WsBooleanTableColumn( int iModelIndex, String sName, int cxWidth, boolean bDefault, boolean bUseCheckboxSemantics )
    {
        super( iModelIndex, sName, cxWidth );
        
        m_bDefault = bDefault;
        m_bUseCheckboxSemantics = bUseCheckboxSemantics;
        
        this.setColumnClass( Boolean.class );
    }

    public Object createDefaultValue()
    {
        return Boolean.valueOf( m_bDefault );
    }

    public TableCellEditor createCellEditor()
    {
        if ( m_bUseCheckboxSemantics )
            return new WsDefaultCellEditor( new JCheckBox() );
        
        // Used when checkbox semantics are off: a combo over the two labels, wrapped in the editor
        // class below, which turns off free-text editing.
        return new cStringCellEditor( new WAComboBox( g_saValues ) );
    }

    protected TableCellRenderer createCellRenderer()
    {
        if ( m_bUseCheckboxSemantics )
            return new cCheckboxCellRenderer(); 
        
        return new cStringCellRenderer();
    }
    
    public void setDefaultValue( boolean bDefault )
    {
        m_bDefault = bDefault;
    }
    
    public boolean getDefaultValue()
    {
        return m_bDefault;
    }
    
    public void setUseCheckboxSemantics( boolean bUseCheckboxSemantics )
    {
        // Work happens only on a real change; the editor and renderer are replaced only if already
        // built, and ones still null are left null.
        if ( m_bUseCheckboxSemantics != bUseCheckboxSemantics )
        {
            m_bUseCheckboxSemantics = bUseCheckboxSemantics;

            if ( m_edtCell != null )
                m_edtCell = createCellEditor();
            if ( m_rdrCell != null )
                m_rdrCell = createCellRenderer();
        }
    }
    
    public boolean isUsingCheckboxSemantics()
    {
        return m_bUseCheckboxSemantics;
    }
    
    
    /**
     * Boolean.TRUE gives 1; Boolean.FALSE, null or a non-Boolean such as the string "true" all
     * give 0.
     */
    protected int getValueIndex( Object oValue )
    {
        if ( oValue == null || 
             !( oValue instanceof Boolean ) )
            return 0;
        
        return ( ( Boolean )oValue ).booleanValue() ? 1 : 0;
           
    }
    
    protected class cStringCellEditor extends WsDefaultCellEditor
    {
		private static final long serialVersionUID = 1L;

		public cStringCellEditor( WAComboBox cmb )
        {
            super();
            
            // The delegate is bound to the same combo, and editing is then disabled so only one of
            // the two listed labels can be picked.
            initialize( cmb, new cBooleanComboDelegate( cmb ) );
            cmb.setEditable( false );
        }
    }
    
    protected class cStringCellRenderer extends WsDefaultTableCellRenderer
    {
		private static final long serialVersionUID = 1L;

		protected void setValue( Object value )
        {
            // For example, Boolean.TRUE gives index 1 and the second label, while null gives index
            // 0 and the first.
            int iValue = getValueIndex( value );
            
            super.setText( g_saValues[ iValue ] );
        }
    }
    
    protected class cCheckboxCellRenderer extends JCheckBox implements TableCellRenderer
    {
		private static final long serialVersionUID = 1L;
		
		protected Border noFocusBorder = new EmptyBorder( 1, 1, 1, 1 );
        
        public cCheckboxCellRenderer()
        {
            super.setHorizontalAlignment( SwingConstants.CENTER );
        }

        public Component getTableCellRendererComponent( JTable tbl, 
                                                        Object value, 
                                                        boolean bSelected, 
                                                        boolean bFocused, 
                                                        int iRow, 
                                                        int iCol ) {
            // Colours are reset on every call because this one checkbox instance is returned for
            // every cell it paints.
            if ( bSelected )
            {
                super.setForeground( tbl.getSelectionForeground() );
                super.setBackground( tbl.getSelectionBackground() );
            }
            else
            {
                super.setForeground( tbl.getForeground() );
                super.setBackground( tbl.getBackground() );
            }
            
            // A focused cell gets the look-and-feel focus border; otherwise a 1-pixel empty border
            // keeps the checkbox the same size and position.
            if ( bFocused ) 
                setBorder( UIManager.getBorder( "Table.focusCellHighlightBorder" ) );
            else 
                setBorder( noFocusBorder );

            // The box is checked only when getValueIndex returns 1, that is, for Boolean.TRUE.
            setSelected( getValueIndex( value ) == 1 );
            
            return this;
        }
    }
}
