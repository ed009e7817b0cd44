package com.ralnoro.workspace.imsmc.visuals;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

/**
 * <p>A component listener that prevents the Window it's attached to from being resized too small.</p>
 *
 */
public class MinimumResizeListener implements ComponentListener {

    Window    _window      = null;
    Dimension _minimumSize = null;
    
    public MinimumResizeListener(Window window) {
        // The window's current size becomes the minimum, so the window must already be sized when
        // this constructor runs.
        this(window,window.getSize());
    }
    
    /**
     * Creates and attaches a component listener to the given Window that prevents it from being resized to be
     * smaller than the given minimum Dimension.
     * 
     * @param window The Window to attach this listener to.
     * @param minimumSize The minimum window size.
     */
    public MinimumResizeListener(Window window, Dimension minimumSize) {

        _window      = window;
        _minimumSize = minimumSize;

        // The size is checked before the listener is attached, so a visible window that is already
        // too small is corrected at once.
        checkSize();

        _window.addComponentListener(this);

    }

    /**
     * <p>Removes this listener from the attached Window</p>
     */
    public void dispose() {
        _window.removeComponentListener(this);
        _window = null;
        _minimumSize = null;
    }

    /**
     * <p>Returns the set minimum size</p>
     * 
     * @return The set minimum size.
     */
    public Dimension getMinimumSize() {
        return _minimumSize;
    }

    /**
     * <p>Sets the minimum size</p>
     * 
     * @param min The desired minimum size.  If the listened Window is resized smaller than this Dimension, it will
     * be resized back to this size.
     */
    public void setMinimumSize(Dimension min) {
        _minimumSize = min;
    }

    /* (non-Javadoc)
     * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent)
     */
    public void componentMoved(ComponentEvent event) {

    }

    /* (non-Javadoc)
     * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)
     */
    public void componentHidden(ComponentEvent event) {

    }

    /* (non-Javadoc)
     * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
     */
    public void componentShown(ComponentEvent event) {
        // Events from any other component are ignored.
        if( event.getSource() != _window ) return;

        checkSize();
    }

    /* (non-Javadoc)
     * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
     */
    public void componentResized(ComponentEvent event) {
        if( event.getSource() != _window ) return;
        
        checkSize();
    }

    void checkSize() {
        try {
        
            // Hidden windows are skipped. componentShown runs the check again once the window
            // appears.
            if( !_window.isVisible() ) return;
    
            Dimension newSize = _window.getSize();
    
            boolean update = false;
    
            // Width and height are clamped independently. For example, with a minimum of 400x300,
            // a 350x500 window becomes 400x500.
            if( newSize.width < _minimumSize.width ) {
                update       = true;
                newSize.width = _minimumSize.width;
            }
    
            if( newSize.height < _minimumSize.height ) {
                update        = true;
                newSize.height = _minimumSize.height;
            }
    
            if( update ) {
                _window.setSize(newSize);
                _window.validate();
                _window.repaint();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
