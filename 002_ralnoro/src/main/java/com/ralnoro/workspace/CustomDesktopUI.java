/*
 * Adds keyboard cycling between the internal frames of a desktop pane on top of the Windows
 * look-and-feel desktop UI. installKeyboardActions binds the key strokes to two actions, and both
 * call selectFrame with a direction. selectFrame first has verifyFramesCache refresh a
 * per-instance list of frames and desktop icons. It then steps from the selected frame's position
 * in that list, wrapping at either end, and selects and activates the frame it lands on. The list
 * is rebuilt only when a cached frame has closed or the frame count has changed.
 */
package com.ralnoro.workspace;

import com.sun.java.swing.plaf.windows.WindowsDesktopPaneUI;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.KeyStroke;
import javax.swing.plaf.ComponentUI;

public class CustomDesktopUI extends WindowsDesktopPaneUI
{
	/**
	 * Action-map keys; the input map refers to these same strings, so both maps must use the same
	 * names.
	 */
	private static final String SELECT_NEXT_FRAME     = "selectNextFrame";
	private static final String SELECT_PREVIOUS_FRAME = "selectPreviousFrame";

	//   ---------
	// | private   |
	//   ---------

	private List m_lFramesCache;

	//   --------
	// | public   |
	//   --------

	public static ComponentUI createUI( JComponent desktop )
	{
		// Swing calls this static factory to get a UI delegate, and each call returns a new
		// instance, so each desktop has its own frame cache.
		return new CustomDesktopUI();
	}

	protected void installKeyboardActions()
	{
		// The superclass bindings are installed first, so the puts below replace any of its
		// entries for the same key strokes.
		super.installKeyboardActions();

		ActionMap mapAction = desktop.getActionMap();

		mapAction.put( SELECT_NEXT_FRAME,     new NextFrameAction()     );
		mapAction.put( SELECT_PREVIOUS_FRAME, new PreviousFrameAction() );

		// This input map fires while focus is anywhere inside the desktop, such as in a field of
		// an internal frame.
		InputMap mapInput = desktop.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );

		// Alt+F6 steps forward; Alt+Shift+F6, Ctrl+Shift+Tab and Ctrl+Shift+F6 step backward.
		mapInput.put( KeyStroke.getKeyStroke( KeyEvent.VK_F6, InputEvent.ALT_MASK                           ), SELECT_NEXT_FRAME     );
		mapInput.put( KeyStroke.getKeyStroke( KeyEvent.VK_F6, InputEvent.ALT_MASK | InputEvent.SHIFT_MASK   ), SELECT_PREVIOUS_FRAME );
		mapInput.put( KeyStroke.getKeyStroke( KeyEvent.VK_TAB,  InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK), SELECT_PREVIOUS_FRAME );
		mapInput.put( KeyStroke.getKeyStroke( KeyEvent.VK_F6,  InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK ), SELECT_PREVIOUS_FRAME );
	}

	//   -------
	//  | inner |
	//   -------

	private class NextFrameAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		//   --------
		//  | public |
		//   --------

		public void actionPerformed( ActionEvent ev )
		{
			selectFrame( true );
		}
	}

	private class PreviousFrameAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		//   --------
		//  | public |
		//   --------

		public void actionPerformed( ActionEvent ev )
		{
			selectFrame( false );
		}
	}

	private void selectFrame( boolean bNext )
	{
		verifyFramesCache();

		if( m_lFramesCache.size() == 0 )
			return;

		// With nothing selected the search starts from index 0, so with three entries a forward
		// step lands on index 1.
		int iFrame = 0;

		JInternalFrame frmSelected = desktop.getSelectedFrame();
		if( frmSelected != null )
			iFrame = m_lFramesCache.indexOf( frmSelected );

		// This is reached only with a non-null selection, since a null selection leaves the index
		// at 0. An iconified frame is held in the cache as its desktop icon, so the icon is looked
		// up next.
		if( iFrame == -1 )
		{
			iFrame = m_lFramesCache.indexOf( frmSelected.getDesktopIcon() );
			if( iFrame == -1 )
				return;
		}

		// Wraps at both ends: with three entries, forward from 2 gives 0 and backward from 0 gives
		// 2.
		if( bNext )
			iFrame = (iFrame + 1) % m_lFramesCache.size();
		else
			if( --iFrame < 0 )
				iFrame = m_lFramesCache.size()-1;

		JComponent cmp        = (JComponent)m_lFramesCache.get( iFrame );
		JInternalFrame frm;

		// A desktop icon is resolved to its frame so that an iconified frame can still be
		// selected.
		if( cmp instanceof JInternalFrame )
			frm = (JInternalFrame)cmp;
		else
			if( cmp instanceof JInternalFrame.JDesktopIcon )
				frm = ((JInternalFrame.JDesktopIcon)cmp).getInternalFrame();
			else
				return;

		// If a listener vetoes the selection, the exception skips activateFrame and the current
		// frame stays active.
		try
		{
			frm.setSelected( true );
			desktop.getDesktopManager().activateFrame( frm );
		}
		catch( PropertyVetoException pve )
		{
			// Do nothing
		}
	}

	private void verifyFramesCache()
	{
		if( m_lFramesCache == null )
			m_lFramesCache = new ArrayList();

		boolean bAFrameHasClosed = false;

		for( int iFrame = 0; iFrame < m_lFramesCache.size(); iFrame++)
		{
			JComponent cmp = (JComponent)m_lFramesCache.get( iFrame );
			JInternalFrame frm;

			if( cmp instanceof JInternalFrame )
				frm = (JInternalFrame)cmp;
			else
				if( cmp instanceof JInternalFrame.JDesktopIcon )
					frm = ((JInternalFrame.JDesktopIcon)cmp).getInternalFrame();
				else
					continue;

			if( frm.isClosed() )
			{
				bAFrameHasClosed = true;
				break;
			}
		}

		// The cache is rebuilt from the highest layer down, in each layer's component order.
		// Activating a frame does not trigger a rebuild, so cycling keeps walking a fixed order
		// until frames are added or closed.
		if( bAFrameHasClosed || (desktop.getAllFrames().length != m_lFramesCache.size()) )
		{
			m_lFramesCache.clear();

			for( int iLevel = desktop.highestLayer(); iLevel >= desktop.lowestLayer(); iLevel-- )
			{
				Component[] aComponents = desktop.getComponentsInLayer( iLevel );
				for( int iComponent = 0; iComponent < aComponents.length; iComponent++)
				{
					if( (aComponents[iComponent] instanceof JInternalFrame) || (aComponents[iComponent] instanceof JInternalFrame.JDesktopIcon) )
						m_lFramesCache.add( aComponents[iComponent] );
				}
			}
		}
	}
}
