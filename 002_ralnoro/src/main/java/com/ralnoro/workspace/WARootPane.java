/*
 * Root pane that remembers a real default button and restores it whenever a temporarily chosen
 * default button loses focus. It registers itself as a focus listener on whichever button is the
 * current default, and moves that listener each time the default changes.
 */
package com.ralnoro.workspace;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;
import javax.swing.JRootPane;

/*****************************************************
 * WARootPane: custom root pane.
 *****************************************************/
public class WARootPane extends JRootPane
	implements FocusListener
{
	private static final long serialVersionUID = 1L;

    //---------------------------------------------------------------
	// data: child objects
	//---------------------------------------------------------------
	
	protected JButton m_btnRealDefault;
	
	//---------------------------------------------------------------
	public void setRealDefaultButton(JButton btnDefault)
	{
		// Stored before setDefaultButton is called, so focusLost compares against the new real
		// default.
		m_btnRealDefault = btnDefault;
		setDefaultButton(btnDefault);  // also make it the current default button
	} //setRealDefaultButton(method)

	//---------------------------------------------------------------
	public JButton getRealDefaultButton()
	{
		return m_btnRealDefault;
	} //getRealDefaultButton()
	
	//---------------------------------------------------------------
	public void setDefaultButton(JButton btnDefault)
	{
		//---
		// manage listeners
		//---
		
		if (btnDefault != defaultButton)
		{
			// The listener is moved only when the button actually changes, so setting the same
			// button again does not add a second listener.
			if (defaultButton != null)
				defaultButton.removeFocusListener(this);

			if (btnDefault != null)
				btnDefault.addFocusListener(this);
		}
		
		//---
		// call ancestor
		//---
		
		super.setDefaultButton(btnDefault);
	}

	/*----------------------------------------------------------*/
	/* FocusListener methods:                                   */
	/*----------------------------------------------------------*/

	//---------------------------------------------------------------
	public void focusGained(FocusEvent e) 
	{
		/* do nothing */
	}
	
	//---------------------------------------------------------------
	public void focusLost(FocusEvent e) 
	{
		//---
		// reset default button
		//---
		
		if (e.getSource() == defaultButton)
		{
			// Only a temporary default restores the real one when it loses focus. When the real
			// default loses focus, nothing changes.
			if (defaultButton != m_btnRealDefault)
				setDefaultButton(m_btnRealDefault);
		}
	}
}
