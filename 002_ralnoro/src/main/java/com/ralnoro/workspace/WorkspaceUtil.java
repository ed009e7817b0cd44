package com.ralnoro.workspace;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.BevelBorder;

/**
 * Utility-type class primarily used by the Admin Library for GUI information.
 */
public class WorkspaceUtil
{

	/** Used for initializing fields */
	private static WAdminResource bundle = WAdminResource.getBundle(WorkspaceUtil.class);

	/** Icon that represents a logical character field within a library table */
	protected static ImageIcon m_typeCharIcon = null;

	/** Icon that represents a logical numeric field within a library table */
	protected static ImageIcon m_typeNumIcon = null;

	/** Icon that represents a logical date field within a library table */
	protected static ImageIcon m_typeDateIcon = null;

	/** Icon that represents a logical time field within a library table */
	protected static ImageIcon m_typeTimeIcon = null;

	/** Icon that represents a logical time stamp field within a library table */
	protected static ImageIcon m_typeTimeStampIcon = null;

	/**
	 * Creates a JDialog that does not have a parent frame. This creates the "hidden" parent
	 * frame that is used for JDialogs that are created with a NULL parent frame, and sets
	 * its icon.
	 */
	public static void fixupDialogIcons() {
		// Set the proper icon for dialogs with a NULL owner
		ImageIcon qIcon = bundle.getImageIcon("qIcon");
		// A JDialog with no owner is parented to Swing's shared hidden frame, so giving that frame
		// an icon gives every ownerless dialog the same icon.
		JDialog parentLess = new JDialog();
		Frame sharedHiddenParentFrame = (Frame)parentLess.getParent();
		sharedHiddenParentFrame.setIconImage(qIcon.getImage());
	}

	/**
	 * Sets the WAIT cursor to the window parent of JComponent passed in
	 */
	public final static void busyOn(JComponent c) {
		// Throws NullPointerException if the component is not yet in a window or applet.
		c.getTopLevelAncestor().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	/**
	 * Turns a Wait cursor off in parent component.
	 */
	public final static void busyOff(JComponent c) {
		c.getTopLevelAncestor().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Sleeps for the requested period of time - well, at least attempts calling Thread.sleep().
	 * Convenience method to prevent multiple try-catches.
	 * 
	 * @param ms int specifying the time, in milliseconds, to wait.
	 */
	public final static void sleep(int ms) {
		try {
			// An interrupt ends the sleep early and is swallowed, so the thread's interrupt status
			// is lost.
			Thread.sleep(ms);
		}
		catch (InterruptedException ex) {
			// discard the exception intentionally
		}

		return;
	}

	/**
	 * Centers the window, specified, on the screen.
	 * 
	 * @param window Window to center on screen.
	 */
	public static void center(Window window) {
		Dimension size = window.getSize();
		Dimension screenSize = window.getToolkit().getScreenSize();
		// Example: a 1920x1080 screen and an 800x600 window give the location (560, 240).
		window.setLocation((screenSize.width / 2) - (size.width / 2),
			(screenSize.height / 2) - (size.height / 2));
	}

	/**
	 * Centers the window, specified, on the fourth quadrant of the screen.
	 * This is basically if you want to have a small dialog centered not 
	 * smack dab in the middle of the screen.
	 * 
	 * @param window Window to center on screen.
	 */
	public static void centerFourth(Window window) {
		Dimension size = window.getSize();
		Dimension screenSize = window.getToolkit().getScreenSize();
		// This puts the window's centre at one quarter of the screen; for the same sizes the
		// location is (280, 120).
		window.setLocation((screenSize.width / 4) - (size.width / 4),
			(screenSize.height / 4) - (size.height / 4));
	}

	public static void centerOver(Window window, Component component) {
		// A hidden window is centred on the screen first, but the location is set again below
		// anyway.
		if (!window.isShowing()) {
			center(window);
		}

		// getLocationOnScreen throws if the component is not showing.
		Point location = component.getLocationOnScreen();
		Dimension componentSize = component.getSize();
		location.x += componentSize.width / 2;
		location.y += componentSize.height / 2;
		Dimension size = window.getSize();
		int x = location.x - size.width / 2;
		int y = location.y - size.height / 2;
		Dimension screenSize = window.getToolkit().getScreenSize();
		int amountOver;
		if (x + size.width > screenSize.width) {
			amountOver = x + size.width - screenSize.width;
			// The window is pulled back only while it keeps a positive left edge; otherwise the
			// clamp below pins it to 0.
			if (amountOver > 0 && x - amountOver > 0) {
				x -= amountOver;
			}
		}
		if (y + size.height > screenSize.height) {
			amountOver = y + size.height - screenSize.height;
			if (amountOver > 0 && y - amountOver > 0) {
				y -= amountOver;
			}
		}
		// A window larger than the screen stays pinned at the top-left corner and may run past the
		// right or bottom edge.
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}
		window.setLocation(x, y);
	}

	public static void centerOverWindow(Window window, Component component) {
		// The walk stops at the first Window, which may be the component itself; with no Window
		// ancestor nothing moves.
		while (component != null) {
			if (component instanceof Window) {
				break;
			}
			else {
				component = component.getParent();
			}
		}
		if (component != null) {
			centerOver(window, component);
		}
	}

	public static Frame getParentFrame(Component comp) {
		Frame parentFrame = null;
		Component parent = comp;
		while (parent != null) {
			if (parent instanceof Frame) {
				parentFrame = (Frame)parent;
				parent = null;
			}
			else {
				parent = parent.getParent();
			}
		}
		return parentFrame;
	}

	public static Window getParentWindow(Component comp) {
		Window parentWindow = null;
		Component parent = comp;
		while (parent != null) {
			if (parent instanceof Window) {
				parentWindow = (Window)parent;
				parent = null;
			}
			else {
				parent = parent.getParent();
			}
		}
		return parentWindow;
	}

	public static void fixupJComboBox(JComboBox c) {
		c.setBackground(SystemColor.window);
		c.setRenderer(new BetterComboRenderer());
		c.setBorder(BorderFactory.createBevelBorder(
			BevelBorder.LOWERED,
			SystemColor.controlLtHighlight,
			SystemColor.controlHighlight,
			SystemColor.controlDkShadow,
			SystemColor.controlShadow));
	}

	static class BetterComboRenderer extends JLabel implements ListCellRenderer {

		private static final long serialVersionUID = 1L;

		public BetterComboRenderer() {
			setOpaque(true);
			setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		}

		public Component getListCellRendererComponent(
			JList list,
			Object value,
			int index,
			boolean isSelected,
			boolean cellHasFocus) {
			// A null value keeps the text left from the previous cell.
			if (value != null) {
				setText(value.toString());
			}
			setBackground(isSelected ? SystemColor.textHighlight : SystemColor.window);
			setForeground(isSelected ? SystemColor.textHighlightText : SystemColor.textText);
			return this;
		}
	}

	/**
	 * Return a Dimension that should fit comfortably within current screen bounds,
	 * if original Dimension does not fit.
	 */
	public static Dimension getBestWindowSize(Dimension x) {
		Toolkit tkt = Toolkit.getDefaultToolkit();
		Dimension realSize = tkt.getScreenSize();

		Dimension retDim = new Dimension(x);
		// If either side is too large, both sides take the full screen size; the aspect ratio is
		// not kept.
		if (x.height > realSize.height || x.width > realSize.width) {
			retDim.height = realSize.height;
			retDim.width = realSize.width;
		}

		return retDim;
	}

	public static void setDeepEnabled(Component comp, boolean state) {
		comp.setEnabled(state);
		if (comp instanceof Container) {
			Container container = (Container) comp;
			Component[] compArray = container.getComponents();
			for (int index=0; index<compArray.length; index++) {
				// The enabled state is set on every descendant, so individual child states are
				// overwritten.
				setDeepEnabled(compArray[index], state);
			}
		}
	}

	public static void printStackTrace() {
		try {
			// The Throwable is thrown only to print the current call stack.
			throw new Throwable();
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
