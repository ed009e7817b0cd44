package com.ralnoro.workspace.visuals.pfd;

import com.ralnoro.graphics.components.pfd.PFDAbstractNode;
import com.ralnoro.graphics.components.pfd.PFDDirectionalNodeInterface;
import com.ralnoro.graphics.components.pfd.PFDLink;
import com.ralnoro.graphics.components.pfd.PFDModel;
import com.ralnoro.graphics.components.pfd.PFDPort;
import com.ralnoro.graphics.components.pfd.PFDPrimitive;

import java.awt.Dimension;
import java.awt.Point;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class that models the information in a PFDView.
 *
 */
public class WsPFDModel
    extends
    PFDModel
    {
    private static final long serialVersionUID = 1L;
    
    /** The model has changed */
    public static final int MODEL_CHANGED = 1000;

    /** A mapping of keys to nodes */
    private Map m_mapNodes;

    /** The editable state */
    private boolean m_bEditable;

    /**
     * Construct a new WsPFDModel.
     */
    public WsPFDModel()
    {
        // Create the mapping
        m_mapNodes = createNodeMap();

        // Default settings
        setEditable(true);
    }

    /**
     * Get the interface reference node size.
     *
     * @return The reference node size
     */
    public Dimension getReferenceNodeSize()
    {
        // A new Dimension is returned each time, so callers can change it without affecting the
        // model.
        return (new Dimension(105, 105));
    }

    /**
     * Set the edit ability of the model.
     *
     * @param bEditable true if the model is editable
     */
    public void setEditable(boolean bEditable)
    {
        // The primitives are updated only when the state changes; primitives added later keep
        // their own editable state.
        if (m_bEditable == bEditable)
        {
            return;
        }

        m_bEditable = bEditable;

        // Set the editable state of all the primitives
        for (int iPrimitive = 0; iPrimitive < getNumPrimitives(); iPrimitive++)
        {
            PFDPrimitive primitive = getPrimitive(iPrimitive);
            // Primitives that are not WsPFDPrimitive are not affected by the editable state.
            if (primitive instanceof WsPFDPrimitive)
            {
                ((WsPFDPrimitive)primitive).setEditable(bEditable);
            }
        }
    }

    /**
     * Determine if the model is editable.
     *
     * @return true if the model is editable
     */
    public boolean isEditable()
    {
        return (m_bEditable);
    }

    /**
     * Remove all primitives in the model.
     */
    public void removeAllPrimitives()
    {
        // Remove all primitives
        while (getNumPrimitives() > 0)
        {
            // Removing index 0 until the model is empty does not depend on how the indices shift
            // after each removal.
            removePrimitive(0);
        }

        // Clear the node map
        m_mapNodes.clear();
    }

    /**
     * Clear the key to node mapping without removing any primitives.
     */
    public void clearKeyedNodes(){
    	// The nodes stay in the model, but getKeyedNode returns null for every key afterwards.
    	m_mapNodes.clear();    	
    }
    
    /**
     * Add the primitive to the model.  If the primitive is a node type that
     * has a flow direction, then the flow direction of the node will be set
     * as the node is added. This is so that a new node will inherit the
     * direction of the model.
     *
     * @param prim The PFDPrimitive to add
     *
     * @return The result of adding the primitive
     */
    public boolean addPrimitive(PFDPrimitive prim)
    {
        // If adding a node type that uses direction, then set the direction to
        // match the model.
        if (prim instanceof PFDDirectionalNodeInterface)
        {
            ((PFDDirectionalNodeInterface)prim).setFlowDirection(getFlowDirection());
        }

        // Add the primitive
        return (super.addPrimitive(prim));
    }

    /**
     * This adds the specified node with the key. If the key already exists,
     * it is mapped to the new node.
     *
     * @param key The node key
     * @param node The PFDNode to map to the key
     */
    public void addKeyedNode(Object key,
                             PFDAbstractNode node)
    {
        // Add the node as a primitive
        addNode(node);

        // Map the key to the node
        m_mapNodes.put(key,
                       node);
    }

    /**
     * Get the PFDNode associated with the specified key.
     *
     * @param key The key to the node
     *
     * @return The PFDNode associated with the key
     */
    public PFDAbstractNode getKeyedNode(Object key)
    {
        // Returns null for an unknown key; removing the node through removeNode does not remove
        // its key.
        return ((PFDAbstractNode)m_mapNodes.get(key));
    }

    /**
     * Remove the node and key mapping. The node is removed from the model.
     *
     * @param key The node key
     */
    public void removeKeyedNode(Object key)
    {
        // Remove the primitive
        PFDAbstractNode node = getKeyedNode(key);
        // The key mapping is removed whether or not a node was found for it.
        if (node != null)
        {
            removePrimitive(node);
        }

        // Remove the mapping
        m_mapNodes.remove(key);
    }

    /**
     * Add a node to the model.
     *
     * @param node The PFDNode to add
     */
    public void addNode(PFDAbstractNode node)
    {
        // Add the node as a primitive
        addPrimitive(node);
    }

    /**
     * Remove a node from the model.
     *
     * @param node The PFDNode to remove
     */
    public void removeNode(PFDAbstractNode node)
    {
        // Remove the node as a primitive
        removePrimitive(node);
    }

    /**
     * Add a link to the model between two nodes. If either the from or to node
     * are null, then the associated link port is set to null.
     *
     * @param nodeSource The node where the link starts
     * @param link The link
     * @param nodeTarget The node where the link ends
     */
    public void addLink(PFDAbstractNode nodeSource,
                        PFDLink link,
                        PFDAbstractNode nodeTarget)
    {
        // Get the default from and to ports
        PFDPort portSource = (nodeSource != null ? nodeSource.getOutputPort() : null);
        // Each link uses the source node's output port and the target node's input port.
        PFDPort portTarget = (nodeTarget != null ? nodeTarget.getInputPort() : null);

        // Assign to link
        link.setFromPort(portSource);
        // Ports are set before the link is added, so the model never holds a link with stale
        // ports.
        link.setToPort(portTarget);

        // Add the link
        addPrimitive(link);
    }

    /**
     * Add a link to the model.
     *
     * @param link The PFDLink to add
     */
    public void addLink(PFDLink link)
    {
        // Add the link
        addPrimitive(link);
    }

    /**
     * Remove the PFDLink from the model.
     *
     * @param link The PFDLink to remove
     */
    public void removeLink(PFDLink link)
    {
        // Remove the link
        removePrimitive(link);
    }

    /**
     * Clear the model of nodes and links.
     */
    public void clear()
    {
        // Remove all primitives
        removeAllPrimitives();
    }

    /**
     * Determine if the drop is valid for the model.  Drops are always
     * rejected.
     *
     * @param ptEvent The location of the drop event
     * @param lObjects The list of objects associated with the drop
     *
     * @return true if the drop is valid
     */
    public boolean isDropValid(Point ptEvent,
                               List lObjects)
    {
        // No drops allowed
        return (false);
    }

    /**
     * Drop the objects onto this model.
     *
     * @param ptEvent The location of the drop event
     * @param lObjects The list of objects dropped
     *
     * @return true if the drop was successful
     */
    public boolean drop(Point ptEvent,
                        List lObjects)
    {
        // No drops allowed
        return (false);
    }

    /**
     * Dispose of this model.
     */
    public void dispose()
    {
        // Nothing to dispose
    }

    /**
     * Create the mapping of keys to nodes. This can be overridden by a
     * subclass.
     *
     * @return The map instance
     */
    protected Map createNodeMap()
    {
        // A HashMap permits a null key and uses equals and hashCode, so keys should not change
        // while they are mapped.
        return (new HashMap());
    }
}
