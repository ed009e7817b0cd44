package com.ralnoro.workspace.imsmc.visuals;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * Window helpers: finding the owning dialog or frame, centring, and the busy cursor.
 */
public class WindowUtil
{
    /** The dialog that holds the component (the component itself if it is one), or null. */
    public static Dialog getParentDialog(Component comp)
    {
        Component c = comp;
        while (c != null && !(c instanceof Dialog))
            c = c.getParent();
        return (Dialog)c;
    }

    /** The frame that holds the component (the component itself if it is one), or null. */
    public static Frame getParentFrame(Component comp)
    {
        Component c = comp;
        while (c != null && !(c instanceof Frame))
            c = c.getParent();
        return (Frame)c;
    }

    /** Centres the window on the screen. */
    public static void center(Window wnd)
    {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = wnd.getSize();
        // Each axis gets half the free space. A window larger than the screen is kept at 0 rather
        // than given a negative position. Example: a screen 1920 wide and a window 800 wide give x
        // = 560.
        wnd.setLocation(Math.max(0, (screen.width - size.width) / 2), Math.max(0, (screen.height - size.height) / 2));
    }

    /** Centres the window over the other one; on the screen when there is none or it is not shown. */
    public static void centerOverWindow(Window wnd, Component over)
    {
        // getLocationOnScreen throws when the component is not showing, hence this check.
        if (over == null || !over.isShowing())
        {
            center(wnd);
            return;
        }
        Point p = over.getLocationOnScreen();
        Rectangle r = new Rectangle(p, over.getSize());
        Dimension size = wnd.getSize();
        // Uses the same halving as center, against the other component's bounds. Example: over at
        // x 100 with width 600 and a window 200 wide give x 300.
        wnd.setLocation(Math.max(0, r.x + (r.width - size.width) / 2), Math.max(0, r.y + (r.height - size.height) / 2));
    }

    /** Shows the wait cursor over the component's window. */
    public static void busyOn(Component comp)
    {
        // A component not yet placed in a window has no ancestor, and the cursor is left
        // unchanged.
        Window wnd = comp instanceof Window ? (Window)comp : SwingUtilities.getWindowAncestor(comp);
        if (wnd != null)
            wnd.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    /** Restores the normal cursor over the component's window. */
    public static void busyOff(Component comp)
    {
        Window wnd = comp instanceof Window ? (Window)comp : SwingUtilities.getWindowAncestor(comp);
        if (wnd != null)
            wnd.setCursor(Cursor.getDefaultCursor());
    }
}
