package com.ralnoro.workspace.visuals.pfd;

import com.ralnoro.graphics.components.pfd.PFDIconNode;
import com.ralnoro.graphics.components.pfd.PFDText;

import java.awt.Dimension;
import java.awt.Point;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 * WsPFDIconNode is an icon node that implements the WsPFDPrimitive interface
 * for the workspace.
 */
public class WsPFDIconNode
    extends
    PFDIconNode
    implements
    WsPFDPrimitive
    {
    /**
     * The shape constants below are the values passed as eShape to PFDIconNode.
     */
    private static final long serialVersionUID = 1L;
    
    /** A rectangle node shape. */
    public static final int RECTANGLE = 2;
    /** A round rectangle node shape. */
    public static final int ROUND_RECTANGLE = 3;
    /** An ellipse node shape. */
    public static final int ELLIPSE = 5;
    /** A diamond node shape. */
    public static final int DIAMOND = 6;
    /** A hexagon node shape. */
    public static final int HEXAGON = 7;
    /** An octagon node shape. */
    public static final int OCTAGON = 10;

    /** The default location */
    protected static final Point DEFAULT_LOCATION = new Point(0, 0);

    /** The default size */
    protected static final Dimension DEFAULT_SIZE = new Dimension(36, 36);

    /** The default border width for the icon */
    protected static final int DEFAULT_BORDER_WIDTH = 3;

    /** The active state of the node */
    private boolean m_bActive;

    /** The editable state of the node */
    private boolean m_bEditable;

    /** The default action */
    private Action m_actDefault;

    /** The delete action */
    private Action m_actDelete;

    /**
     * Construct a new WsPFDIconNode.  It will have the following defaults:
     *
     * <pre>
     * Location:       (0, 0)
     * Size:           (36, 36)
     * Shape:          RECTANGLE
     * Icon:           none
     * Label:          none
     * </pre>
     */
	public WsPFDIconNode()
    {
        // The shared default Point and Dimension are passed to the superclass, which must not
        // modify them.
        this(DEFAULT_LOCATION, DEFAULT_SIZE, null, null);
    }

    /**
     * Construct a new WsPFDIconNode with a RECTANGLE shape using the specified
     * location, size, icon, and label.
     *
     * @param ptLocation The location of the node
     * @param dimSize The size of the node
     * @param icon The icon to display
     * @param sLabel The label of the node
     */
    public WsPFDIconNode(Point ptLocation, Dimension dimSize, Icon icon, String sLabel)
    {
        this(ptLocation, dimSize, RECTANGLE, icon, sLabel);
    }

    /**
     * Construct a new WsPFDIconNode using the specified location, size, shape, icon, and label.
     *
     * @param ptLocation The location of the node
     * @param dimSize The size of the node
     * @param eShape The shape of the node
     * @param icon The icon to display
     * @param sLabel The label of the node
     */
    public WsPFDIconNode(Point ptLocation, Dimension dimSize, int eShape, Icon icon, String sLabel)
    {
        // Create the icon node;
        super(ptLocation, dimSize, eShape, (ImageIcon)icon, sLabel);
    }
    
    /**
     * This is called by the superclass during construction, before the fields of this subclass are
     * initialized.
     */
    protected void initialize()
    {
    	// The superclass must create the label and the ports first, because the code below looks
    	// them up.
    	super.initialize();
    	
        // Configure the label
        PFDText label = getLabel();
        if (label != null)
        {
            label.setMultiline(true);
            // Setting the clip height to Integer.MAX_VALUE means a multiline label is never cut
            // off vertically.
            label.setClipHeight(Integer.MAX_VALUE);
        }

        // Not selectable ports
        getPort("east").setSelectable(false);
        // These ports are assumed to exist; if one is missing, getPort returns null and
        // construction fails.
        getPort("west").setSelectable(false);
        getPort("north").setSelectable(false);
        getPort("south").setSelectable(false);

		// Default state 
		m_bEditable = true;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralnoro.workspace.visuals.pfd.WsPFDPrimitive#addPopupMenuItems(javax.swing.JPopupMenu)
     */
    public void addPopupMenuItems(JPopupMenu menuPopup)
    {
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralnoro.workspace.visuals.pfd.WsPFDPrimitive#setActive(boolean)
     */
    public void setActive(boolean bActive)
    {
        m_bActive = bActive;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralnoro.workspace.visuals.pfd.WsPFDPrimitive#isActive()
     */
    public boolean isActive()
    {
        return (m_bActive);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralnoro.workspace.visuals.pfd.WsPFDPrimitive#setEditable(boolean)
     */
    public void setEditable(boolean bEditable)
    {
        // The delete action is updated only when the editable state actually changes.
        if (m_bEditable == bEditable)
        {
        	// No change
            return;
        }
        
        m_bEditable = bEditable;
        
        if (m_actDelete != null)
        {
            m_actDelete.setEnabled(bEditable);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralnoro.workspace.visuals.pfd.WsPFDPrimitive#isEditable()
     */
    public boolean isEditable()
    {
        return (m_bEditable);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralnoro.workspace.visuals.pfd.WsPFDPrimitive#setDefaultAction(javax.swing.Action)
     */
    public void setDefaultAction(Action actDefault)
    {
        m_actDefault = actDefault;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralnoro.workspace.visuals.pfd.WsPFDPrimitive#getDefaultAction()
     */
    public Action getDefaultAction()
    {
        return (m_actDefault);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralnoro.workspace.visuals.pfd.WsPFDPrimitive#setDeleteAction(javax.swing.Action)
     */
    public void setDeleteAction(Action actDelete)
    {
        m_actDelete = actDelete;

        if (actDelete != null)
        {
            // A newly assigned delete action takes on the node's current editable state.
            actDelete.setEnabled(m_bEditable);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralnoro.workspace.visuals.pfd.WsPFDPrimitive#getDeleteAction()
     */
    public Action getDeleteAction()
    {
        return (m_actDelete);
    }

    /**
     * Drops are always rejected for this node.
     */
    public boolean isDropValid(Point ptEvent, List lObjects)
    {
        // Ignore drag and drop
        return (false);
    }

    public boolean drop(Point ptEvent, List lObjects)
    {
        // Ignore drag and drop
        return (false);
    }
}
