package com.ralnoro.workspace.imsmc.visuals;

import java.awt.Dialog;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * Combo box that handles popup keys itself and passes Escape to the parent dialog
 */
public class BaseComboBox extends JComboBox
{
	private static final long serialVersionUID = 1323147120099317975L;

	public BaseComboBox()
	{
		super();
	}

	/**
	 * @param items
	 */
	public BaseComboBox(Object[] items)
	{
		super(items);
	}

	/**
	 * @param items
	 */
	public BaseComboBox(Vector items)
	{
		super(items);
	}

	/**
	 * @param aModel
	 */
	public BaseComboBox(ComboBoxModel aModel)
	{
		super(aModel);
	}

	/* (non-Javadoc)
	 * @see java.awt.Component#processComponentKeyEvent(java.awt.event.KeyEvent)
	 */
	// Hook in here because the JDK event code bleeds up the parents to eventually close the dialog
	// Here we keep the key event local during popup display
	@Override
	public void processComponentKeyEvent(KeyEvent e)
	{
		if (e.getID() == KeyEvent.KEY_PRESSED)
		{
			// toggle the popup display
			if (e.getKeyCode() == KeyEvent.VK_SPACE)
			{
				// No return here, so Space continues to the later checks and then to the
				// superclass.
				setPopupVisible(!isPopupVisible());
			}
			// force popup open
			if (e.getKeyCode() == KeyEvent.VK_DOWN && !isPopupVisible())
			{
				setPopupVisible(true);
				return;
			}
			// force popup closed
			else if (e.getKeyCode() == KeyEvent.VK_UP && (e.getModifiers() & KeyEvent.ALT_MASK) > 0 && isPopupVisible())
			{
				setPopupVisible(false);
				return;
			}
			// cancel the parent if the popup is closed
			if (e.getKeyCode() == KeyEvent.VK_ESCAPE && !isPopupVisible())
			{
				// Without a parent dialog, Escape falls through to normal handling.
				Dialog d = WindowUtil.getParentDialog(this);
				if (d != null)
				{
					KeyListener[] k = d.getKeyListeners();
					for (int i = 0; i < k.length; i++)
					{
						// The KEY_PRESSED event is passed to keyTyped, so the dialog's listeners
						// must look at the key code instead of the key char.
						k[i].keyTyped(e);
					}
					return;
				}
			}
		}
		super.processComponentKeyEvent(e);
	}

}
