package com.ralnoro.workspace;

import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.plaf.UIResource;
import javax.swing.text.DefaultCaret;

/**
 * Caret that selects all text when focus arrives by keyboard but not by mouse. It can also keep
 * the selection visible after focus is lost.
 */
public class WsBasicCaret extends DefaultCaret implements UIResource
{
	
	private static final long serialVersionUID = 1L;

	/**
	 * Did the focus come from a mousePress or not
	 */
	protected boolean m_bFocusViaMouse;
	
	/**
	 * Select content on focus gained unless the focus came from 
	 * a mouse press.  The default value is <code>true</code>. 
	 */
	protected boolean m_bAutoSelect = true;
	
    /**
     * Whether the selection should be visibly indicated when the text field loses
     * focus. The default is <code>false</code>.
     */
    private boolean m_bSelectionVisibleWhenUnfocused = false;
    
    /**
     * @return whether the content will be selected when focus gained
     * unless the focus is due to a mouse press
     */
    public boolean isAutoSelect()
    {
        return m_bAutoSelect;
    }

    /**
     * Determines if the content be selected when focus gained unless the focus 
     * is the result of a mouse press.  The default is <code>true</code>. 
     * 
     * @param bAutoSelect <code>true</code> if the content should always be selected
     * when focus is gained unless the focus was due to a mouse press, <code>false</code> otherwise
     */
    public void setAutoSelect(
                              boolean bAutoSelect )
    {
        this.m_bAutoSelect = bAutoSelect;
    }

    /**
     * @return whether or not the selection will visibly be shown when the text 
     * field loses focus
     * @see #setSelectionVisibleWhenUnfocused
     */
    public boolean isSelectionVisibleWhenUnfocused()
    {
        return m_bSelectionVisibleWhenUnfocused;
    }

    /**
     * Determines whether the selection should visibly be shown when the text 
     * field loses focus. The default is <code>false</code>.
     * 
     * @param bVisible Whether or not the selection will visibly be shown when 
     * the text field loses focus
     * @see #isSelectionVisibleWhenUnfocused
     */
    public void setSelectionVisibleWhenUnfocused( boolean bVisible )
    {
        m_bSelectionVisibleWhenUnfocused = bVisible;
        // Applies the new setting immediately, so an unfocused field updates without waiting for a
        // focus change.
        setSelectionVisible( bVisible );
    }

    /**
     * Called when the component containing the caret gains focus.
     * This is implemented to set the caret to visible if the component 
     * is enabled and selects the content unless the focus came from a 
     * mouse pressed event.
     * 
     * @param e the focus event
     * @see FocusListener#focusGained
     */
    @Override
    public void focusGained( FocusEvent e )
    {
        // Disabled components get neither selection nor a visible caret. This override replaces
        // the superclass behaviour rather than extending it.
        if ( getComponent().isEnabled() ) {
            if ( m_bAutoSelect ) {
                // The mouse flag is cleared only on this path. With auto-select off, it stays set
                // until the next mouse focus.
                if ( !m_bFocusViaMouse ) {
                    getComponent().selectAll();
                } else
                    m_bFocusViaMouse = false;
            }
            setVisible( true );
            setSelectionVisible( true );
        }
    }

    /**
     * Called when the component containing the caret loses focus.
     * This is implemented to set the caret to visibility to false 
     * and the selection visibility to false.
     * 
     * @param e the focus event
     * @see FocusListener#focusLost
     */
    @Override
    public void focusLost( FocusEvent e )
    {
        // The superclass hides the caret and selection, so the override below must run after it.
        super.focusLost( e );

        // Keep the selection visible even when unfocused,
        // if requested.
        if ( m_bSelectionVisibleWhenUnfocused )
            setSelectionVisible( true );
    }

    /**
     * Called when the mouse is pressed. This could be to do a selection 
     * using click, double click or triple click.  This is implemented 
     * to set the focusViaMouse setting (<code>focusGained</code> will
     * use this in conjunction with the autoSelect property to determine 
     * if the full content should be selected) and to probably select the 
     * content based on the click count of the detail passed in.
     * 
     * @param e the mouse event
     * @see MouseListener#mousePressed
     */
    @Override
    public void mousePressed( MouseEvent e )
    {
        // Set before the superclass call, because that call can request focus and so trigger
        // focusGained, which reads this flag.
        m_bFocusViaMouse = true;
        super.mousePressed( e );
        
        // Reposition caret on right click
        if ( SwingUtilities.isRightMouseButton( e ) && ( getComponent().getSelectedText() == null ) ) {
            positionCaret( e );
            getComponent().requestFocusInWindow();
        }
    }
    
}
