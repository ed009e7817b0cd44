package com.ralnoro.workspace;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
* Implements a spin box a component that is used to
* select a number from a range of numbers. This version
* supports integral values
*/
public class WASpinBox extends JPanel
    implements java.awt.event.ActionListener, java.awt.event.FocusListener
{
    private static final long serialVersionUID = 1L;

	/**
    * The editable text field displaying the current number
    */
    protected WAIntTextField		m_data;

    /**
    * The increase value button
    */
    protected CArrowRepeatButton  	m_inc;

    /**
    * The decrease value button
    */
    protected CArrowRepeatButton 	m_dec;

    /**
    * The minimum value the number can be set
    * to
    */
    protected int m_nMin;

    /**
    * The maximum value the number can be set to
    */
    protected int m_nMax;

    /**
    * The initial value for the number
    */
    protected int m_nInitial;

    /**
    * The amount the value changes by on each step
    */
    protected int m_nDelta;

    /**
    * The repeat period of the arrow buttons in milliseconds
    */
    protected int m_nPeriod;

    /**
    * The value that the spin button contains now
    */
    protected int m_nCurrVal;

    /**
    * Constructs a new WASpinBox
    * @param min  The minimum value for the spin box
    * @param max  The maximum value for the spin box
    * @param initial  The initial value for the spin box
    * @param delta  The amount that the value changes by on each step
    * @param period  The number of milliseconds to wait before changing the value (wait while
    *                the mouse button is pressed)
    */
    public WASpinBox( int min, int max, int initial, int delta, int period )
    {
        m_inc = new CArrowRepeatButton( SwingConstants.NORTH, period );
        m_dec = new CArrowRepeatButton( SwingConstants.SOUTH, period );
        m_data = new WAIntTextField();
    	// The field is given the initial value directly, because setValue would write through
    	// m_data before the fields are set.
    	m_data.setValue( initial );
    	m_data.addFocusListener( this );
        m_dec.addActionListener( this );
        m_inc.addActionListener( this );
        m_nMin = min;
        m_nMax = max;
        m_nDelta = delta;
        m_nInitial = initial;
        m_nCurrVal = initial;
        m_nPeriod = period;
        setLayout( new GridBagLayout() );
        // The text field spans both rows and takes all horizontal growth, while the two buttons
        // share the right column, each taking half the height.
        add( m_data, new GridBagConstraints( 0, 0, 1, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        add( m_inc, new GridBagConstraints( 1, 0, 1, 1, 0, .5, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 10, 0 ) );
        add( m_dec, new GridBagConstraints( 1, 1, 1, 1, 0, .5, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 10, 0 ) );
    }

    /**
    * Sets the current value of the spin box. The value is
    * not checked against the minimum and maximum values.
    * @param value  The value to set
    */
    public synchronized void setValue( int value )
    {
        m_nCurrVal = value;
        m_data.setText("" + m_nCurrVal);
    }

    /**
    * Returns the current value of the spin box
    * @return  The current value of the spin box
    */
    public synchronized int getValue()
    {
    	// Reading the value first reconciles the typed text with the range, so a caller always
    	// gets a value within min and max.
    	checkBounds();
        return m_nCurrVal;
    }

    /**
    * Handles the inc/dec button events
    * @param ev  The event description
    */
    public synchronized void actionPerformed( ActionEvent ev )
    {
    	boolean increment = ( ev.getSource() == m_inc );
    	int currValue;
		int origValue;
		try
		{
			// The field text, not m_nCurrVal, is the source of truth, because the user may have
			// typed since the last update.
			currValue = Integer.parseInt( m_data.getText() );
			origValue = currValue;
		}
		catch( NumberFormatException ex )
		{
			// Text that is not a number is logged and left alone; it is replaced only when
			// checkBounds runs.
			Workspace.getLogger("com.ralnoro.workspace.components").error("Not a number!");
			return;
		}
    	// A step is taken only when the whole delta fits, so with min 0, max 10, delta 3 and text
    	// 9, pressing up leaves 9 rather than moving to 10.
    	if( increment && (( currValue + m_nDelta ) <= m_nMax ) )
    	{
    		currValue = currValue + m_nDelta;
    	}
    	else if( !increment && (( currValue - m_nDelta ) >= m_nMin ) )
    	{
    	    currValue = currValue - m_nDelta;
    	}
    	// Typed text may already lie outside the range; this clamp pulls it back even when no step
    	// was taken, e.g. text 15 with max 10 becomes 10.
    	currValue = Math.max(Math.min(m_nMax, currValue), m_nMin);
    	// The field is rewritten only on a real change, so a press at a limit leaves the text as
    	// typed.
    	if( origValue != currValue )
    	{
    		setValue(currValue);
    	}
    }

    /**
    * Returns the edit field. This can be used to modify
    * the appearance of the contained text field.
    * @return  The edit field
    */
    public WATextField getTextField()
    {
        return m_data;
    }

    /**
    * Sets the enabled state of the spin box. A disabled
    * spin button will not respond to any input events.
    * @param bEnabled  <code>true</code> to enable the control
    *        <code>false</code> otherwise
    */
    public void setEnabled( boolean bEnabled )
    {
        m_data.setEnabled( bEnabled );
        m_inc.setEnabled( bEnabled );
        m_dec.setEnabled( bEnabled );
    }


    /**
    * Returns the enabled state of the spin box.
    * @return  <code>true</code> if the spin box is enabled
    *         <code>false</code> otherwise
    */
    public boolean isEnabled()
    {
        return m_data.isEnabled();
    }

    /**
    * Handles focus gained events. Currently this does nothing
    * @param e  The event description
    */
    public void focusGained( FocusEvent e )
    {

    }

    /**
    * Handles focus lost events. The value is clipped to the legal range;
    * a value that is not a number is reset to the initial value
    * @param e The event description
    */
    public void focusLost( FocusEvent e )
    {
	    checkBounds();
    }

    /**
     * This clamps the edited text into range and writes the result back, changing m_nCurrVal as a
     * side effect.
     */
    protected void checkBounds()
    {
    	int nEditValue;
        try{
            nEditValue = Integer.parseInt( m_data.getText() );
        }
        catch( NumberFormatException ex )
        {
            // Text that cannot be parsed falls back to the constructor's initial value, not to the
            // last good value.
            nEditValue = m_nInitial;
        }
		// With min 0, max 10, typed 42 gives 10 and typed -3 gives 0.
		int nLegalValue = Math.min( m_nMax, Math.max( m_nMin, nEditValue ) );
		setValue( nLegalValue );
    }

    /**
    * Sets the (tool) tip text for this control. The same
    * text is applied to each of the controls.
    * @param sText  The text to use
    */
    public void setToolTipText( String sText )
    {
        super.setToolTipText( sText );
        m_data.setToolTipText( sText );
        m_inc.setToolTipText( sText );
        m_dec.setToolTipText( sText );
    }

    /**
    * Pass focus request onto the text field. This will ensure that the
    * control itself cannot have the focus
    */
    public void requestFocus()
    {
        m_data.requestFocus();
    }

}
