package com.ralnoro.workspace;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * Layout manager that arranges uniformly sized buttons in a single row or
 * column with a fixed spacing between them.
 */
public class WsButtonsLayout implements LayoutManager, SwingConstants {

    /**
     * Holds the orientation to that this layout is operating with, either
     * SwingConstants.HORIZONTAL or SwingConstants.VERTICAL
     */
    protected int m_eOrientation;

    /**
     * Holds the alignment that this layout is operating with, which is a
     * SwingConstants.HORIZONTAL_ALIGNMENT value if orientation is HORIZONTAL,
     * or a SwingConstants.VERTICAL_ALIGNMENT value.
     */
    protected int m_eAlignment;

    /**
     * Defines the pixel distance between buttons to be applied to either the
     * horizontal or vertical axis, depending upon the layout's orientation.
     */
    protected int m_cSpacing;

    /**
     * Constructor for WsButtonsLayout Default constructs a horizontal layout
     */
    public WsButtonsLayout() {
        this( HORIZONTAL, RIGHT, 5 );
    }

    /**
     * Constructor for WsButtonsLayout with a given orientation.
     * 
     * @param eOrientation, must be one of HORIZONTAL or VERTICAL from
     *            SwingConstants
     */
    public WsButtonsLayout( int eOrientation ) {
        // The default alignment is RIGHT for horizontal and TOP for vertical.
        this( eOrientation, ( eOrientation == HORIZONTAL ) ? RIGHT : TOP, 5 );
    }

    /**
     * Constructor for WsButtonsLayout with a given orientation and a given
     * alignment for the buttons. If the orientation is HORIZONTAL then the
     * alignment must be one of LEFT, CENTER or RIGHT. If the orientation is
     * VERTICAL then the alignment must be one of TOP, CENTER or BOTTOM.
     */
    public WsButtonsLayout( int eOrientation, int eAlignment ) {
        this( eOrientation, eAlignment, 5 );
    }

    /**
     * Constructor for WsButtonsLayout with a given orientation, alignment and
     * spacing
     * 
     * @param eOrientation
     * @param eAlignment
     * @param cSpacing
     */
    public WsButtonsLayout( int eOrientation, int eAlignment, int cSpacing ) {
        // Orientation and alignment are checked once here. layoutContainer relies on them being
        // valid, and its default branches leave the start at the insets.
        if ( eOrientation != HORIZONTAL && eOrientation != VERTICAL )
            throw new UnsupportedOperationException( "Invalid orientation in WsButtonsLayout" );
        m_eOrientation = eOrientation;
        // Horizontal needs LEFT, CENTER or RIGHT. Vertical needs TOP, CENTER or BOTTOM. CENTER is
        // valid for both.
        if ( eOrientation == HORIZONTAL && eAlignment != LEFT && eAlignment != CENTER && eAlignment != RIGHT || eOrientation == VERTICAL && eAlignment != TOP
                && eAlignment != CENTER && eAlignment != BOTTOM ) {
            throw new UnsupportedOperationException( "Invalid alignment in WsButtonsLayout" );
        }
        m_eAlignment = eAlignment;
        m_cSpacing = cSpacing;
    }

    /* (non-Javadoc)
     * @see java.awt.LayoutManager#addLayoutComponent(java.lang.String, java.awt.Component)
     */
    public void addLayoutComponent( String sName, Component cmp ) {
        // Class must be JButton
        if ( !( cmp instanceof JButton ) ) {
            // Checked only when the component is added with a name. Sizing relies solely on
            // getPreferredSize, so it works for any component.
            throw new UnsupportedOperationException( "WsButtonsLayout requires child " +
                                                         "components to be instances of JButton" );
        }
    }

    /* (non-Javadoc)
     * @see java.awt.LayoutManager#layoutContainer(java.awt.Container)
     */
    public void layoutContainer( final Container cnt ) {
        // Every child gets the same size, the largest preferred width and height among them.
        Insets insContainer = cnt.getInsets();
        int nButtons = cnt.getComponentCount();
        int xButton = insContainer.left;
        int yButton = insContainer.top;
        Dimension dimButton = getPreferredButtonSize( cnt );

        // Determine buttons pane preferred size according to orientation
        Dimension dimLayout = calculatePreferredSize( nButtons, dimButton );

        // Determine the buttons horizontal and vertical starting points
        // (depending upon active orientation), and the incremental change
        // that is to be applied for each button as we iterate over them.
        int cButtonIncr;
        if ( m_eOrientation == HORIZONTAL ) {
            switch ( m_eAlignment ) {
                case LEFT:
                    xButton = insContainer.left;
                    break;
                case RIGHT:
                    // Right-aligned: the row ends at the right inset. For example, width 400,
                    // right inset 10 and row 250 give x = 140.
                    xButton = cnt.getWidth() - insContainer.right - dimLayout.width;
                    break;
                case CENTER:
                    // Integer division, so an odd gap puts the extra pixel on the right. The gap
                    // goes negative when the container is narrower than the row.
                    int cxWhite = cnt.getWidth() - dimLayout.width - insContainer.left - insContainer.right;
                    xButton = insContainer.left + cxWhite / 2;
                    break;
                default:
                    break;
            }
            cButtonIncr = dimButton.width + m_cSpacing;
            
            // If the container's orientation is not left-to-right then we need
            // to change the starting x position of the first button (it starts
            // from the right instead of the left) and we need to reverse the
            // direction the buttons travel in!
            if ( !cnt.getComponentOrientation().isLeftToRight() ) {
                // Mirrors the start within the container. For example, width 400, x 140 and button
                // 80 give x 180, and the buttons then step leftward.
                xButton = cnt.getWidth() - xButton - dimButton.width;
                cButtonIncr = -cButtonIncr;
            }
        } else {
            switch ( m_eAlignment ) {
                case TOP:
                    yButton = insContainer.top;
                    break;
                case BOTTOM:
                    yButton = cnt.getHeight() - insContainer.bottom - dimLayout.height;
                    break;
                case CENTER:
                    // Same as the horizontal case: an odd gap puts the extra pixel at the bottom.
                    int cyWhite = cnt.getHeight() - dimLayout.height - insContainer.top - insContainer.bottom;
                    yButton = insContainer.top + cyWhite / 2;
                    break;
                default:
                    break;
            }
            cButtonIncr = dimButton.height + m_cSpacing;
        }

        // Iterate through the buttons and exactly size and place them
        for ( int iButton = 0; iButton < nButtons; ++iButton ) {
            cnt.getComponent( iButton ).setBounds( xButton, yButton, dimButton.width, dimButton.height );
            if ( m_eOrientation == HORIZONTAL )
                // Change the horizontal starting position
                xButton += cButtonIncr;
            else
                // Change the vertical starting position
                yButton += cButtonIncr;
        }
    }

    /* (non-Javadoc)
     * @see java.awt.LayoutManager#minimumLayoutSize(java.awt.Container)
     */
    public Dimension minimumLayoutSize( Container cnt ) {
        // The minimum size equals the preferred size, so the layout never asks to shrink the
        // buttons.
        return preferredLayoutSize( cnt );
    }

    /* (non-Javadoc)
     * @see java.awt.LayoutManager#preferredLayoutSize(java.awt.Container)
     */
    public Dimension preferredLayoutSize( Container cnt ) {
        Dimension dimLayout = calculatePreferredSize( cnt.getComponentCount(), getPreferredButtonSize( cnt ) );
        Insets insContainer = cnt.getInsets();
        // calculatePreferredSize excludes insets, so they are added only here.
        dimLayout.width += insContainer.left + insContainer.right;
        dimLayout.height += insContainer.top + insContainer.bottom;
        return dimLayout;
    }

    /* (non-Javadoc)
     * @see java.awt.LayoutManager#removeLayoutComponent(java.awt.Component)
     */
    public void removeLayoutComponent( Component cmp ) {
        // We didn't reserve any component-associated memory in addComponent so
        // there is nothing to remove here
    }

    /**
     * Iterate through the layout's child components (must all be JButtons) and
     * determine the maximum preferred size of the buttons in the pane
     */
    protected Dimension getPreferredButtonSize( Container cnt ) {
        // Starting from 0 x 0 means an empty container yields a zero button size.
        cMaxDimension dim = new cMaxDimension( 0, 0 );
        int nCmps = cnt.getComponentCount();
        for ( int iCmp = 0; iCmp < nCmps; ++iCmp )
            dim.max( cnt.getComponent( iCmp ).getPreferredSize() );
        return dim;
    }

    /**
     * Calculates the buttons pane size based on the current orientation.
     * 
     * @param nButtons A count of the number of buttons in the pane
     * @param dimButtons Uniform dimensions for the buttons (they are all the
     *            same size).
     * @return The preferred buttons pane size.
     */
    protected Dimension calculatePreferredSize( int nButtons, Dimension dimButtons ) {
        Dimension dimLayout = new Dimension();
        if ( m_eOrientation == HORIZONTAL ) {
            // Spacing goes only between buttons. For example, 3 buttons 80 wide with spacing 5
            // give 3*85-5 = 250. With 0 buttons the result is -5.
            dimLayout.width = ( dimButtons.width + m_cSpacing ) * nButtons - m_cSpacing;
            dimLayout.height = dimButtons.height;
        } else {
            dimLayout.width = dimButtons.width;
            dimLayout.height = ( dimButtons.height + m_cSpacing ) * nButtons - m_cSpacing;
        }
        return dimLayout;
    }

    /**
     * Protected helper class for calculating maximum component size
     */
    protected class cMaxDimension extends Dimension {
        private static final long serialVersionUID = 1L;

        public cMaxDimension( int mWidth, int mHeight )
        {
            super( mWidth, mHeight );
        }

        public void max( Dimension dim )
        {
            // Width and height are maximised separately, so the result may match no single child.
            width = Math.max( width, dim.width );
            height = Math.max( height, dim.height );
        }
    }
}
