package com.ralnoro.workspace;

import com.sun.java.swing.plaf.windows.WindowsDesktopManager;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.beans.PropertyVetoException;

import javax.swing.BorderFactory;
import javax.swing.DefaultDesktopManager;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.UIManager;

/**
 * Desktop pane with cascade, tile and bulk frame operations; the next cascade position is static,
 * so all instances share it.
 */
public class CustomDesktop extends JDesktopPane
{
	private static final long serialVersionUID = 1L;
	
	protected static final int m_cascadeXoffset = 20;
	protected static final int m_cascadeYoffset = 20;
	protected static int m_nextFrameX = 0;
	protected static int m_nextFrameY = 0;

	public CustomDesktop()
	{
		setBorder(BorderFactory.createLoweredBevelBorder());
		// The custom manager replaces only the Windows look-and-feel manager.
		if (getDesktopManager() instanceof WindowsDesktopManager)	{
			setDesktopManager(new CustomDesktop.cWindowsDesktopManager());
		}
	}

	/**
	 * Registers the UI delegate on first use so the look and feel can resolve this class ID.
	 */
	public String getUIClassID()
	{
		String sUIClassID = "CustomDesktopUI";
		if (!UIManager.getDefaults().containsKey(sUIClassID))
			UIManager.put(sUIClassID, CustomDesktopUI.class.getName());
		return sUIClassID;
	}

	public void activateFrame(JInternalFrame frm)
	{
		try	{
			if (frm.isIcon())	{
				frm.setIcon(false);
			}
			else	{
				frm.setSelected(true);
			}
		}
		catch (PropertyVetoException ex)	{
		}
	}

	public int getCascadeXOffset()
	{
		return m_cascadeXoffset;
	}

	public int getCascadeYOffset()
	{
		return m_cascadeYoffset;
	}

	/**
	 * If the frame would overflow the desktop at the next position, placement restarts at (0, 0);
	 * each call shifts the next position by 20, 20.
	 */
	public void addCascaded(Component component)
	{
		add(component);

		Dimension szComponent = component.getSize();
		Dimension szDesktop = getSize();

		// -- Do more than simply check for greater than! We need to be sure
		//    that the window we're about to cascade will fit within the desktop.
		//    If not, just start over at (0, 0)
		if (
			m_nextFrameX + szComponent.width > szDesktop.width
			||
			m_nextFrameY + szComponent.height > szDesktop.height)	{
			m_nextFrameX = 0;
			m_nextFrameY = 0;
		}

		component.setLocation(m_nextFrameX, m_nextFrameY);

		m_nextFrameX += m_cascadeXoffset;
		m_nextFrameY += m_cascadeYoffset;
	}

	/**
	 * With 5 visible frames: 2 columns, 2 rows, 1 short row; row 0 gets 2 frames, then the column
	 * count rises to 3 for the remaining 3 frames.
	 */
	public void tileHorizontal()
	{
		int nFrames = countFrames();
		if (nFrames == 0)	{
			return;
		}

		//--
		//  -- Try to arrange horizontally - this means, take the square root of
		//   the number if iFrames
		int nCols = (int)Math.sqrt(nFrames);

		//  -- How many rows can we have....
		int nRows = nFrames / nCols;

		// -- Do the math to figure out how many of the short spans will we have -
		//
		int nShortRows = nRows - (nFrames % nCols);

		// -- The frame dimensions
		int cxFrame = getWidth() / nCols;
		// Row height is fixed from the starting row count even after rows become longer.
		int cyFrame = getHeight() / nRows;

		// -- the rolling counter to keep up with where to put the next frame
		int rFrame = 0;
		int cFrame = 0;

		JInternalFrame[] aFrames = getAllFrames();
		// nFrames now counts iconified frames as well, but those are skipped in the loop.
		nFrames = aFrames.length;

		for (int iFrame = 0; iFrame < nFrames; iFrame++)	{
			if (!aFrames[iFrame].isIcon())	{
				try	{
					aFrames[iFrame].setMaximum(false);

					aFrames[iFrame].reshape(
						// -- Location along x for this frame
						cFrame * cxFrame,

						// -- Location along y for this frame
						rFrame * cyFrame,

						// -- Width and Height for this frame
						cxFrame,
						cyFrame);

					// -- Updating to the next column
					if (++cFrame == nCols)	{
						// -- We're off the right edge: strike row and column
						//    counters: we have a new row!
						cFrame = 0;
						// After the short rows are filled each later row gets one more column, and
						// the width is recomputed for it.
						if (++rFrame == nShortRows)	{
							// -- The limit of short rows is reached  - we'll now
							//    start using long rows.
							nCols++;
							cxFrame = getWidth() / nCols;
						}
					}
				}
				catch (PropertyVetoException ex)	{
				}
			}
		}
	}

	public void arrangeAll()
	{
		tileVertical();
	}

	/**
	 * Column-wise counterpart of tileHorizontal: with 5 frames, column 0 holds 2 frames and column
	 * 1 holds 3.
	 */
	public void tileVertical()
	{
		int nFrames = countFrames();
		if (nFrames == 0)	{
			return;
		}

		//--
		//  -- Try to arrange vertically first - this means, take the square root of
		//   the number if iFrames - this will tell us how many rows we can 
		//   have
		int nRows = (int)Math.sqrt(nFrames);

		//  -- How many columns can we have....
		int nCols = nFrames / nRows;

		// -- Do the math to figure out how many of the short spans will we have -
		//
		int nShortCols = nCols - (nFrames % nRows);

		// -- The frame dimensions
		int cxFrame = getWidth() / nCols;
		int cyFrame = getHeight() / nRows;

		// -- the rolling counter to keep up with where to put the next frame
		int rFrame = 0;
		int cFrame = 0;

		JInternalFrame[] aFrames = getAllFrames();

		for (int iFrame = 0; iFrame < aFrames.length; iFrame++)	{
			if (!aFrames[iFrame].isIcon())	{
				try	{
					aFrames[iFrame].setMaximum(false);

					aFrames[iFrame].reshape(
						// -- Location along x for this frame
						cFrame * cxFrame,

						// -- Location along y for this frame
						rFrame * cyFrame,

						// -- Width and Height for this frame
						cxFrame,
						cyFrame);

					// -- Updating to the next row
					if (++rFrame == nRows)
					{
						// -- We're off the bottom edge: strike column and row
						//    counters: we have a new column
						rFrame = 0;

						// Once the short columns are filled each later column gets one more row,
						// with the height recomputed.
						if (++cFrame == nShortCols)
						{
							// -- The limit of short columns is reached - we'll now
							//    start using long columns.
							nRows++;
							cyFrame = getHeight() / nRows;
						}
					}
				} catch (PropertyVetoException ex)	{
				}
			}
		}
	}

	public void closeSelectedFrame()
	{
		JInternalFrame frame = getSelectedFrame();
		if (frame == null)	{
			return;
		}
		try	{
			frame.setClosed(true);
		}
		catch (PropertyVetoException ex)	{
		}
	}

	/**
	 * Does nothing if the desktop is not yet in a window; a vetoed close stops the loop and the
	 * exception propagates.
	 */
	public void closeAll()
		throws PropertyVetoException
	{
		if (getTopLevelAncestor() == null)	{
			return;
		}

		JFrame frmMain = Workspace.getWorkspace();
		frmMain.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// The wait cursor is always restored by the outer finally, even if a close fails.
		try	{
			// -- Repaint the main frame before the frames are closed
			Graphics g = frmMain.getGraphics();
			try	{
				frmMain.paint(g);
			}
			finally	{
				g.dispose();
			}

			g = getGraphics();
			try	{
				// -- Paint every frame but the first one, then close it
				JInternalFrame[] frames = getAllFrames();
				for (int index = 0; index < frames.length; index++)	{
					if (index != 0)	{
						frames[index].paint(g);
					}
					frames[index].setClosed(true);
				}
			}
			finally	{
				g.dispose();
			}
		}
		finally	{
			// -- Back to the default cursor
			frmMain.setCursor(Cursor.getDefaultCursor());
		}
	}

	public void restoreAll()
	{
		JInternalFrame[] frames = getAllFrames();
		for (int index = 0; index < frames.length; index++)	{
			if (frames[index].isIcon())	{
				try	{
					frames[index].setIcon(false);
				}	catch (PropertyVetoException ex)	{
				}
			}
		}
	}

	public void minimizeAll()
	{
		JInternalFrame[] frames = getAllFrames();
		for (int index = 0; index < frames.length; index++)	{
			if (!frames[index].isIcon()) {
				try	{
					frames[index].setIcon(true);
				}
				catch (PropertyVetoException ex) {
					Workspace.getDefaultLogger().debug(
							"restoration vetoed!");
				}
			}
		}
	}

	/**
	 * Each frame is sized to the desktop minus a third of its height; with height 600, Space is
	 * 200 and a 800x600 desktop gives 600x400 frames.
	 */
	public void cascade()
	{
		JInternalFrame[] frames = getAllFrames();
		Dimension dimDesktop = getSize();

		// -- Make up a new window size
		int Space = (dimDesktop.height + 2) / 3;
		int cxFrame = dimDesktop.width - Space;
		int cyFrame = dimDesktop.height - Space;

		int xFrame = 0;
		int yFrame = 0;

		// Goes from the last frame to the first so frame 0 lands on top of the cascade and is
		// activated at the end.
		for (int iFrame = frames.length - 1; iFrame >= 0; iFrame--) {
			if (!frames[iFrame].isIcon()) {
				frames[iFrame].setBounds(xFrame, yFrame, cxFrame, cyFrame);

				// -- Updating offsets
				xFrame += m_cascadeXoffset;
				yFrame += m_cascadeYoffset;

				// -- We are out of bounds -
				if (xFrame + cxFrame >= dimDesktop.width || yFrame + cyFrame >= dimDesktop.height) {
					xFrame = 0;
					yFrame = 0;
				}
			}
		}

		// -- Highlight again the first frame
		if (frames.length >= 1)	{
			getDesktopManager().activateFrame(frames[0]);
		}

		// Later addCascaded calls continue from where this cascade ended.
		m_nextFrameX = xFrame;
		m_nextFrameY = yFrame;
	}

	// **********
	// the code below is used for refreshing frames in the desktop
	// **********

	public void refresh()
	{
		JInternalFrame frame = getSelectedFrame();

		if (frame != null && frame instanceof WAStandardInternalFrame) {
			((WAStandardInternalFrame)frame).refresh();
		}
	}

	public void refreshAll()
	{
		JInternalFrame[] aFrames = getAllFrames();

		for (int iFrame = aFrames.length - 1; iFrame >= 0; iFrame--) {
			if (aFrames[iFrame] instanceof WAStandardInternalFrame) {
				((WAStandardInternalFrame)aFrames[iFrame]).refresh();
			}
		}
	}

	// **********
	// The code below is used by the tiling methods
	// **********

	protected int countFrames()
	{
		int nNormal = 0;

		JInternalFrame[] aFrames = getAllFrames();
		for (
			int iFrame = 0; iFrame < aFrames.length; iFrame++)	{
			if (!aFrames[iFrame].isIcon())	{
				nNormal++;
			}
		}

		return nNormal;
	}

	/**
	 * Shrinks the frame to fit inside the desktop less one cascade offset; it never enlarges it.
	 */
	public void checkFrameSize(JInternalFrame frame)
	{
		int cxFrame = Math.min(frame.getWidth(), getWidth() - getCascadeXOffset());
		int cyFrame = Math.min(frame.getHeight(), getHeight() - getCascadeYOffset());
		frame.setSize(cxFrame, cyFrame);
	}

	/**
	 * Keeps all frames in the same maximized or normal state as the user moves between them.
	 */
	protected static class cWindowsDesktopManager extends DefaultDesktopManager
	{
		private static final long serialVersionUID = 1L;

		protected JInternalFrame	m_frmCurrent;
		protected boolean			m_bMaximize;

		public void maximizeFrame(JInternalFrame frm)
		{
			super.maximizeFrame(frm);
			m_bMaximize = true;
		}

		/**
		 * Minimizing one frame clears the maximized state of every frame on the desktop.
		 */
		public void minimizeFrame(JInternalFrame frm)
		{
			super.minimizeFrame(frm);
			try	{
				// -- None of the other frame have to be maximized
				JDesktopPane d = frm.getDesktopPane();
				JInternalFrame[] frames = d.getAllFrames();
				for (int i = 0; i < frames.length; i++)	{
					if (frames[i].isMaximum())	{
						frames[i].setMaximum(false);
					}
				}
			}
			catch (java.beans.PropertyVetoException e)	{
			}
			m_bMaximize = false;
		}

		/**
		 * The maximized state of the previously selected frame carries over to the newly activated
		 * one; option-dialog frames are never maximized this way.
		 */
		public void activateFrame(JInternalFrame frm)
		{
			JDesktopPane desktopPane = frm.getDesktopPane();
			JInternalFrame previousSelectedFrame = desktopPane.getSelectedFrame();
			if (previousSelectedFrame != null)	{
				m_bMaximize = previousSelectedFrame.isMaximum();
			}
			super.activateFrame(frm);
			//if entering another frame of different window state, unify the window state
			if(frm.isMaximum()!=m_bMaximize) {
				try {
					if (m_bMaximize)
					{
						if (frm.getClientProperty("JInternalFrame.frameType") != "optionDialog") {
							frm.setMaximum(m_bMaximize);
						}
					}
					else {
						frm.setMaximum(m_bMaximize);
					}

				} catch (java.beans.PropertyVetoException e){
				}
			}
		}

		private void activateFrame_Old(JInternalFrame frm)
		{
			try	{
				super.activateFrame(frm);

				if (m_frmCurrent == null)	{
					// -- Means the first time - no maximization checks here,
					//    if needed, the m_bMaximize should have been true!
					frm.setMaximum(m_bMaximize);
					m_bMaximize = false;
				}
				else if (frm != m_frmCurrent) {
					// -- if the Current was maximized, the activated had to be
					//    maximized as well!
					if (m_frmCurrent.isMaximum()
							&&
						frm.getClientProperty("JInternalFrame.frameType") != "optionDialog")	{
						m_frmCurrent.setMaximum(false);
						frm.setMaximum(true);
					}
					if (m_frmCurrent.isSelected()) {
						m_frmCurrent.setSelected(false);
					}
				}

				if (!frm.isSelected()) {
					frm.setSelected(true);
				}

				m_frmCurrent = frm;
			}
			catch (java.beans.PropertyVetoException e) {
			}
		}

		/**
		 * When a maximized frame that is not selected closes, the first other internal frame found
		 * takes over the maximized state.
		 */
		public void closeFrame(JInternalFrame frm)
		{
			m_bMaximize = frm.isMaximum();
			// a maximized frame that is not selected hands the maximized state to another frame

			if (m_bMaximize &&
					!frm.isSelected()) {
				JDesktopPane desk = frm.getDesktopPane();
				for (int iCmp = 0; iCmp < desk.getComponentCount(); ++iCmp) {
					Component cmp = desk.getComponent(iCmp);
					if (cmp != frm && cmp instanceof JInternalFrame) {
						try {
							((JInternalFrame)cmp).setMaximum(true);
							break;
						}
						catch (java.beans.PropertyVetoException e) {
							break;
						}
					}
				}
			}

			super.closeFrame(frm);
			if (frm == m_frmCurrent)	{
				m_frmCurrent = null;
			}
		}
	}
}
