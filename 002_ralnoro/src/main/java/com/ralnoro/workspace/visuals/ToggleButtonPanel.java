package com.ralnoro.workspace.visuals;

import com.ralnoro.workspace.WAdminResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;

/**
 * A specialized container which enables or disables its components based on the
 * state of a separate {@link JToggleButton}. The provided <tt>JToggleButton</tt>
 * appears at the top or bottom left of a border which encloses this panel.
 */
public class ToggleButtonPanel extends JPanel
{
    private static final long serialVersionUID = 1L;
    protected String title;
    protected Border border;
    protected Border wrappedBorder;
    protected int titlePosition;
    protected JToggleButton m_toggleButton;
    protected JPanel m_interiorPanel;
    protected JPanel m_filler;
    
    public static final int DEFAULT_POSITION = 0;
    public static final int ABOVE_TOP = 1;
    public static final int TOP = 2;
    public static final int BELOW_TOP = 3;
    public static final int ABOVE_BOTTOM = 4;
    public static final int BOTTOM = 5;
    public static final int BELOW_BOTTOM = 6;

    private final static WAdminResource bundle = WAdminResource.getBundle(ToggleButtonPanel.class);
    
    /**
     * Constructs an instance of a <tt>ToggleButtonPanel</tt> containing the indicated
     * <tt>JToggleButton</tt> as its title.
     * @param metTitle the <tt>String</tt> to appear on the <tt>JToggleButton</tt>
     * @param toggleButton the <tt>JToggleButton</tt> to use
     */
    public ToggleButtonPanel( String metTitle, JToggleButton toggleButton )
    {
        this( null, metTitle, TOP, false, toggleButton );
    }
    
    /**
     * Constructs an instance of a <tt>ToggleButtonPanel</tt>, applying the specified border
     * @param methBorder the <tt>Border</tt> to apply
     * @param toggleButton the <tt>JToggleButton</tt> to use
     */
    public ToggleButtonPanel( Border methBorder, JToggleButton toggleButton )
    {
        this( methBorder, "", TOP, false, toggleButton );
    }
    
    /**
     * Constructs an instance of a <tt>ToggleButtonPanel</tt>, applying the specified border
     * and title. Uses TOP for <tt>methTitlePosition</tt>.
     * @param methBorder the <tt>Border</tt> to apply
     * @param methTitle the <tt>String</tt> to appear on the <tt>JToggleButton</tt>
     * @param toggleButton the <tt>JToggleButton</tt> to use
     */
    public ToggleButtonPanel( Border methBorder, String methTitle, JToggleButton toggleButton )
    {
        this( methBorder, methTitle, TOP, false, toggleButton );
    }
    
    /**
     * Constructs an instance of a <tt>ToggleButtonPanel</tt> with the specified border, title,
     * and <tt>JToggleButton</tt> position.
     * @param methBorder the <tt>Border</tt> to apply
     * @param methTitle the <tt>String</tt> to appear on the <tt>JToggleButton</tt>
     * @param methTitlePosition the position for the <tt>JToggleButton</tt>. One of:
     * <ul>
     *   <li><tt>DEFAULT_POSITION</tt></li>
     *   <li><tt>ABOVE_TOP</tt></li>
     *   <li><tt>TOP</tt></li>
     *   <li><tt>BELOW_TOP</tt></li>
     *   <li><tt>ABOVE_BOTTOM</tt></li>
     *   <li><tt>BOTTOM</tt></li>
     *   <li><tt>BELOW_BOTTOM</tt></li>
     * </ul>
     * @param toggleButton the <tt>JToggleButton</tt> to use
     */
    public ToggleButtonPanel( Border methBorder, String methTitle, int methTitlePosition, JToggleButton toggleButton )
    {
        this( methBorder, methTitle, methTitlePosition, false, toggleButton );
    }
    
    /**
     * Constructs an instance of a <tt>ToggleButtonPanel</tt> with the specified title
     * and <tt>JToggleButton</tt> position.
     * @param methTitle the <tt>String</tt> to appear on the <tt>JToggleButton</tt>
     * @param methTitlePosition the position for the <tt>JToggleButton</tt>. One of:
     * <ul>
     *   <li><tt>DEFAULT_POSITION</tt></li>
     *   <li><tt>ABOVE_TOP</tt></li>
     *   <li><tt>TOP</tt></li>
     *   <li><tt>BELOW_TOP</tt></li>
     *   <li><tt>ABOVE_BOTTOM</tt></li>
     *   <li><tt>BOTTOM</tt></li>
     *   <li><tt>BELOW_BOTTOM</tt></li>
     * </ul>
     * @param toggleButton the <tt>JToggleButton</tt> to use
     */
    public ToggleButtonPanel( String methTitle, int methTitlePosition, JToggleButton toggleButton )
    {
        this( null, methTitle, methTitlePosition, false, toggleButton );
    }
    
    /**
     * Constructs an instance of a <tt>ToggleButtonPanel</tt> with the specified title
     * and initial state of the <tt>JToggleButton</tt>. Uses TOP for <tt>methTitlePosition</tt>.
     * @param methTitle the <tt>String</tt> to appear on the <tt>JToggleButton</tt>
     * @param initialstate initial state of the <tt>JToggleButton</tt> component
     * @param toggleButton the <tt>JToggleButton</tt> to use
     */
    public ToggleButtonPanel( String methTitle, boolean initialstate, JToggleButton toggleButton )
    {
        this( null, methTitle, TOP, initialstate, toggleButton );
    }
    
    /**
     * Constructs an instance of a <tt>ToggleButtonPanel</tt> with the specified border, title,
     * and <tt>JToggleButton</tt> position.
     * @param methBorder the <tt>Border</tt> to apply
     * @param methTitle the <tt>String</tt> to appear on the <tt>JToggleButton</tt>
     * @param methTitlePosition the position for the <tt>JToggleButton</tt>. One of:
     * <ul>
     *   <li><tt>DEFAULT_POSITION</tt></li>
     *   <li><tt>ABOVE_TOP</tt></li>
     *   <li><tt>TOP</tt></li>
     *   <li><tt>BELOW_TOP</tt></li>
     *   <li><tt>ABOVE_BOTTOM</tt></li>
     *   <li><tt>BOTTOM</tt></li>
     *   <li><tt>BELOW_BOTTOM</tt></li>
     * </ul>
     * @param initialState initial state of the <tt>JToggleButton</tt> component 
     * @param toggleButton the <tt>JToggleButton</tt> to use
     */
    public ToggleButtonPanel( Border methBorder, String methTitle, int methTitlePosition, boolean initialState, JToggleButton toggleButton )
    {
        // Set the layout manager for this panel.
        GridBagLayout gridBagLayout = new GridBagLayout();
        setLayout(gridBagLayout);
        
        setBorder( methBorder );

        // Keep track of the position of the toggle button.
        titlePosition = methTitlePosition;

        m_toggleButton = toggleButton;
        m_toggleButton.setText( methTitle ); // set button label
        m_toggleButton.setSelected( initialState ); // initial selection state
        
        //-------------- build toggle button row ----------
        
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        // The 12-pixel left inset keeps the button clear of the border's left corner.
        gbc.insets = new Insets( 0, 12, 0, 0 );
        // Positions below ABOVE_BOTTOM put the button in row 0 above the content; the others put
        // it in row 2 below the content.
        if (methTitlePosition < ABOVE_BOTTOM)
            gbc.gridy = 0;
        else gbc.gridy = 2;
        
        // add to this container
        gridBagLayout.setConstraints( m_toggleButton, gbc );
        add( m_toggleButton );
        
        //----------- build interior panel, below or above the toggle button ----------
        
        m_interiorPanel = new JPanel(); // create a panel for the contents
        m_interiorPanel.setLayout( new BorderLayout(0,0) );

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        if (methTitlePosition < ABOVE_BOTTOM)
            gbc.gridy = 2;
        else gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        // The interior panel takes all extra space, so the button row keeps its preferred height.
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets( 0, 5, 0, 0 );
        
        // add contents at indicated location on this container
        gridBagLayout.setConstraints( m_interiorPanel, gbc );
        add( m_interiorPanel );

        // use for button state change
        m_toggleButton.addItemListener( new ToggleButtonHandler() );

        // Puts the children in step with the button's initial state; children added later stay
        // unchanged until the button next changes.
        setState();
    }

    public JPanel getInteriorPanel() { return m_interiorPanel; }
    
    public JToggleButton getToggleButton() { return m_toggleButton; }
    
    public void setBorder( Border newBorder )
    {
        border = newBorder;
        // A null border is replaced with the look-and-feel titled-border border, so the wrapper
        // never delegates to null.
        if( border==null ) border = UIManager.getBorder( "TitledBorder.border" );
        wrappedBorder = new ToggleButtonBorder();
        super.setBorder( wrappedBorder );
    }
    
    public int getTitlePosition()
    {
        return titlePosition;
    }
    
    /**
     * Only the listed position constants are accepted. A new position is not applied to the
     * layout, which the constructor already fixed; only the border painting uses it.
     */
    public void setToggleButtonPosition( int methTitlePosition )
    {
        switch (methTitlePosition )
        {
        case DEFAULT_POSITION:
        case ABOVE_TOP:
        case TOP:
        case BELOW_TOP:
        case ABOVE_BOTTOM:
        case BOTTOM:
        case BELOW_BOTTOM:
            titlePosition = methTitlePosition;
            return;
        default: throw new IllegalArgumentException( bundle.formatString( "ToggleButtonPanel.InternalError.msg.txt" , Integer.toString( methTitlePosition ) ) ); //$NON-NLS-1$
        }
    }
    
    public void setTitlePosition( int methTitlePosition )
    {
        switch( methTitlePosition )
        {
        case DEFAULT_POSITION:
        case ABOVE_TOP:
        case TOP:
        case BELOW_TOP:
        case ABOVE_BOTTOM:
        case BOTTOM:
        case BELOW_BOTTOM:
            titlePosition = methTitlePosition;
            return;
        default: throw new IllegalArgumentException( bundle.formatString( "ToggleButtonPanel.InternalError.msg.txt", Integer.toString( methTitlePosition ) )  ); //$NON-NLS-1$
        }
    }

    public void setState()
    {
      // obtain button state
      boolean enableState = m_toggleButton.isSelected();

      // need to recursively enable child components
      Component[] kids = m_interiorPanel.getComponents();

      for( int i=0; i<kids.length; i++ )
      {
        _setState( kids[ i ], enableState );
      }
    }

    /**
     * Recurses through every nested container, so the deepest components are enabled or disabled
     * too, not only the direct children.
     */
    protected void _setState( Component comp, boolean state )
    {
      // enable or disable current component
      comp.setEnabled( state );

      if( comp instanceof Container )
      {
        Container container = (Container)comp;

        // recursively disable or enable children
        Component[] kids = container.getComponents();

        for( int i=0; i<kids.length; i++ )
        {
          _setState( kids[ i ], state );
        }
      }
    }

    /**
     * Enables or disables the sub-components when the state of the toggle
     * button changes
     */
    class ToggleButtonHandler implements ItemListener
    {
        public void itemStateChanged( ItemEvent event )
        {
            setState();
        }
    }
    
    /**
     * A specialization of <tt>AbstractBorder</tt> which provides a border
     * for this <tt>ToggleButtonPanel</tt>. The position of the label (i.e. the associated
     * <tt>JToggleButton</tt>) is obtained from the <tt>titlePosition</tt> field
     * of the <tt>ToggleButtonPanel</tt> containing this border.
     */
    private class ToggleButtonBorder extends AbstractBorder
    {
        private static final long serialVersionUID = 1L;
        /**
         * Worked out again on each paint from the button's current height; for TOP with a 20-pixel
         * button and a top inset of 2 it is 12.
         */
        private int yoffset = 0;
        
        ToggleButtonBorder() { }

        public Insets getBorderInsets( Component c )
        {
            return border.getBorderInsets( c );
        }
        
        public boolean isBorderOpaque()
        {
            return border.isBorderOpaque();
        }
        
        public void paintBorder( Component c, Graphics g, int x, int y, int width, int height )
        {
            Insets myBorderInsets = border.getBorderInsets( c );
            
            switch( titlePosition )
            {
            case ABOVE_TOP:
                yoffset = m_toggleButton.getHeight();
                break;
            case BOTTOM:
                yoffset = ( m_toggleButton.getHeight() / 2 ) + myBorderInsets.bottom;
                break;
            case BELOW_TOP:
                yoffset = 0;
                break;
            case TOP:
                yoffset = ( m_toggleButton.getHeight() / 2 ) + myBorderInsets.top;
                break;
            case ABOVE_BOTTOM:
                yoffset = 0;
                break;
            case BELOW_BOTTOM:
                yoffset = m_toggleButton.getHeight();
                break;
            default:
                yoffset = ( m_toggleButton.getHeight() / 2 ) + myBorderInsets.top;
                break;
            }

            /* For positions at the top the border is shifted down by the offset;
             * for positions at the bottom it is shortened by the offset.
             */
            if (titlePosition < ABOVE_BOTTOM)
                border.paintBorder( c, g, x, y + yoffset, width, height - yoffset );
            else border.paintBorder( c, g, x, y, width, height - yoffset );
        }        
    }
}
