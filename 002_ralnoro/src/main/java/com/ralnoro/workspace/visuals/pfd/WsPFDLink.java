package com.ralnoro.workspace.visuals.pfd;

import com.ralnoro.graphics.components.pfd.PFDLink;
import com.ralnoro.graphics.components.pfd.PFDPort;

import java.awt.Color;
import java.awt.Point;
import java.util.List;

import javax.swing.Action;
import javax.swing.JPopupMenu;

/**
 * This extends PFDLink by implementing the WsPFDPrimitive interface for the
 * workspace.
 */
public class WsPFDLink
    extends
    PFDLink
    implements
    WsPFDPrimitive
    {
    /**
     * Links start editable, not active, with no actions set.
     */
    private static final long serialVersionUID = 1L;
    
    /** The active state of the link */
    private boolean m_bActive;

    /** The editable state of the link */
    private boolean m_bEditable;

    /** The default action */
    private Action m_actDefault;

    /** The delete action */
    private Action m_actDelete;

    /**
     * Constructs a WsPFDLink using no ports.
     */
    public WsPFDLink()
    {
        // A link with no ports can be attached later, for example through WsPFDModel.addLink.
        this(null, null);
    }

    /**
     * Constructs a WsPFDLink using the indicated ports.
     *
     * @param portFrom The starting port of the link
     * @param portTo The ending port of the link
     */
    public WsPFDLink(PFDPort portFrom, PFDPort portTo)
    {
        // Create the link
        super(portFrom, portTo);

        // Set the arrow shape
        setArrowShape(1);

        // Scale up the arrow head
        setArrowBase(8.0f);

        // Change the line color of the link
        getPen().setColor(Color.black);

        // Change the line thickness at the node source end
        setFromElbowLineWidth(5.0f);

        // Links are not draggable but are selectable
        setDraggable(false);
        // A selected link still reaches the selection model only if its type flag allows links.
        setSelectable(true);

        // Set editable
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
            // A newly assigned delete action takes on the link's current editable state.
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
     * Drops are always rejected for this link.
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
