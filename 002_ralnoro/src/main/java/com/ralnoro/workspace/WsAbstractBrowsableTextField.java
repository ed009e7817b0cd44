/*
 * Builds a panel that pairs a text field with a browse button on its east edge, where clicking the
 * button calls the subclass's showDialog. An arbitrary data object can be kept alongside the text.
 * The button is only enabled while the field is both enabled and editable; both getters read their
 * state from the text field.
 */
package com.ralnoro.workspace;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicBorders;

public abstract class WsAbstractBrowsableTextField
extends javax.swing.JPanel
{
	private static WAdminResource bundle = WAdminResource.getBundle( WsAbstractBrowsableTextField.class );

	protected Object m_data;
	protected javax.swing.JButton m_btn;
	protected WATextField m_txt;

	public WsAbstractBrowsableTextField()
	{
		this( null );
	}
	public WsAbstractBrowsableTextField( String sText )
	{
		this( sText, null );
	}
	public WsAbstractBrowsableTextField( String sText, Object data )
	{
		this( sText, data, 30 );
	}
	public WsAbstractBrowsableTextField( String sText, Object data, int len )
	{
		// initialize runs before m_data and the text are assigned, so a subclass override of
		// initialize sees m_data as null.
		initialize( len );
		m_data = data;
		m_txt.setText( sText );
	}
	protected void initialize( int len )
	{
		m_txt = new WATextField( len );
		// The text field's own border is saved here and moved onto the panel, so the field and
		// button appear framed as one control.
		Border brdr = m_txt.getBorder();
		m_txt.setBorder( createTextFieldBorder() );
		m_btn = new javax.swing.JButton( new cShowDialogAction() );
		m_btn.setBorder( createBrowseButtonBorder() );
		m_btn.setMargin( new Insets( 2, 2, 8, 2 ) );
		java.awt.Dimension dim = m_btn.getPreferredSize();
		// The button's height is forced to the text field's preferred height so that both line up
		// in the BorderLayout.
		dim.height = m_txt.getPreferredSize().height;
		m_btn.setPreferredSize( dim );
		setBorder( brdr );

		setLayout( new BorderLayout() );
		add( m_txt, BorderLayout.CENTER );
		add( m_btn, BorderLayout.EAST );
	}
	protected Border createBrowseButtonBorder()
	{
		Border brdrOuter = new BasicBorders.ButtonBorder(
				UIManager.getColor("ComboBox.buttonShadow"),
				UIManager.getColor("ComboBox.buttonDarkShadow"),
				UIManager.getColor("ComboBox.buttonHighlight"),
				UIManager.getColor("ComboBox.buttonBackground"));
		Border brdrInner = new BasicBorders.MarginBorder();
		return new CompoundBorder( brdrOuter, brdrInner );
	}
	protected Border createTextFieldBorder()
	{
		return new EmptyBorder( 0, 0, 0, 0 );
	}
	@Override
	public void setEnabled( boolean bEnabled )
	{
		m_txt.setEnabled( bEnabled );
		// For example, setEnabled(true) on a read-only field leaves the button disabled.
		m_btn.setEnabled( (bEnabled && isEditable()) );
	}
	@Override
	public boolean isEnabled()
	{
		return m_txt.isEnabled();
	}

	public void setEditable( boolean bEditable )
	{
		m_txt.setEditable( bEditable );
		// isEnabled reports the text field's state, so the button follows the same both-flags rule
		// as setEnabled.
		m_btn.setEnabled( (bEditable && isEnabled()) );
	}
	public boolean isEditable()
	{
		return m_txt.isEditable();
	}

	public String getText()
	{
		return m_txt.getText();
	}

	public void setText( String sText )
	{
		m_txt.setText( sText );
	}
	public Object getData()
	{
		return m_data;
	}
	public void setData( Object data )
	{
		m_data = data;
	}
	public WATextField getTextField()
	{
		return m_txt;
	}
	public javax.swing.JButton getBrowseButton()
	{
		return m_btn;
	}
	public int getBrowseButtonOffset()
	{
		// The button's preferred width plus the right inset of the panel's border, which is the
		// text field's original border set in initialize.
		return m_btn.getPreferredSize().width + getBorder().getBorderInsets( this ).right;
	}
	@Override
	public void requestFocus() 
	{
		m_txt.requestFocus();
	}

	protected abstract void showDialog();

	protected class cShowDialogAction extends WsAbstractAction
	{
		private static final long serialVersionUID = 1L;

		public cShowDialogAction()
		{
			putValue( javax.swing.Action.NAME, bundle.getString( "WsAbstractBrowsableTextField.Browse.txt" ) );
		}
		public void actionPerformed( java.awt.event.ActionEvent ev )
		{
			showDialog();
		}
	}

}
