/*
 * Scrolls a table sideways while the mouse is dragged near the visible edges. This only works when
 * the table sits in a JViewport inside a JScrollPane. The drag x is compared against the
 * horizontal bar's value, which is the left edge of the visible area. Each drag event within 10
 * pixels of that edge, or of the right edge, moves the bar one unit in that direction.
 */
package com.ralnoro.workspace;

import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

class WAHeaderMouse extends MouseMotionAdapter
{
    WATable table = null;

    public WAHeaderMouse(WATable t) 
    {
        table = t;
    }

    public void mouseDragged(MouseEvent e)
    {
        // check if this table is inside a scrollpane
        Container parent = table.getParent();
        if (parent instanceof JViewport)
        {
            Container grandParent = parent.getParent();
            if (grandParent instanceof JScrollPane)
            {
                JScrollPane scrollPane = (JScrollPane)grandParent;

                //handle horizontal scroll
                JScrollBar horzBar = scrollPane.getHorizontalScrollBar();
                                       
                // Worked example: with bar value 200 and viewport width 400, x below 210 scrolls
                // left and x above 590 scrolls right.
                if (horzBar != null && e.getX() < horzBar.getValue() + 10) 
                    horzBar.setValue(horzBar.getValue() - horzBar.getUnitIncrement(-1));
                
                if (horzBar != null && e.getX() > horzBar.getValue() + parent.getBounds().width - 10) 
                    horzBar.setValue(horzBar.getValue() + horzBar.getUnitIncrement(1));
            }
        }
    }
}
