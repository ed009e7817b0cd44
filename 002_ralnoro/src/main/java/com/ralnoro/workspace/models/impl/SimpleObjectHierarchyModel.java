/*
 * Answers hierarchy questions about an object: whether it may have children, and what its children
 * and parents are. Each question is passed to the single handler registered for the object's
 * public type. When no handler is registered, the answer is false or an empty array rather than
 * null.
 */
package com.ralnoro.workspace.models.impl;

import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.workspace.models.ISimpleObjectHierarchyElement;
import com.ralnoro.workspace.models.ISimpleObjectHierarchyModel;
import com.ralnoro.workspace.models.SimpleBrowseObject;
import com.ralnoro.workspace.models.SimpleObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Allocates Hierarchy model Handlers
 */
public class SimpleObjectHierarchyModel implements ISimpleObjectHierarchyModel
{

    /**
     * Holds one handler per public type. Adding a handler for a type that already has one replaces
     * the old handler.
     */
    private Map m_elements = new HashMap();
    
    private ServerInterface m_server;
  
    public SimpleObjectHierarchyModel(ServerInterface server)
    {
        super();
        m_server = server;        
    }
    
    public void addElement(ISimpleObjectHierarchyElement element, String sPublicType)
    {
        // The handler gets the server before it is stored, so it is ready when the first lookup
        // reaches it.
        element.setServer(m_server);
        m_elements.put(sPublicType, element);
    }
    
    @Override
    public boolean areChildrenAllowed(SimpleObject simpleObject)
    {
        ISimpleObjectHierarchyElement element = (ISimpleObjectHierarchyElement) m_elements .get(simpleObject.getPublicType());
        if (element!=null)
        {
            return element.areChildrenAllowed(simpleObject);
        }
        return false;
    }
    
    @Override
    public SimpleBrowseObject[] getChildrenOf(SimpleObject simpleObject)
    {
        ISimpleObjectHierarchyElement element = 
            (ISimpleObjectHierarchyElement) m_elements .get(simpleObject.getPublicType());
        if (element!=null)
        {
            return element.getChildrenOf(simpleObject);
        }
        // An empty array lets callers loop over the result without checking for null.
        return new SimpleBrowseObject[0];
    }
    
    @Override
    public SimpleBrowseObject[] getParentsOf(SimpleObject simpleObject)
    {
        ISimpleObjectHierarchyElement element = 
            (ISimpleObjectHierarchyElement) m_elements .get(simpleObject.getPublicType());
        if (element!=null)
        {
            return element.getParentsOf(simpleObject);
        }
        return new SimpleBrowseObject[0];
    }
}
