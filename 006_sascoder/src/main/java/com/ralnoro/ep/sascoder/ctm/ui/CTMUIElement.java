package com.ralnoro.ep.sascoder.ctm.ui;

import com.ralnoro.ep.sascoder.ctm.meta.CTMOption;
import com.ralnoro.ep.sascoder.ctm.meta.CTMRole;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Objects that implement this class are the UI Layout elements that make up the 
 * user interface for custom tasks. 
 * 
 * In a standard UI specification, UI elements like the CTMContainer, an OptionItem
 * with a Label, Groups etc constitute the user interface. Each one of these elements
 * encapsulates useful information but by itself cannot describe the user interface.
 * 
 * This class allows for a number of methods to be applied to any UI Element and 
 * provides a means of representing the object hierarchy of a user interface.
 *
 */
public class CTMUIElement  
{
    /**
     * The name of the XML tag that represents the UI Element
     */
    protected String uiName;

    /**
     * The list of UI elements that are children of this object
     */    
    protected List<CTMUIElement> children;

    /**
     * The name of the Option represented by or related to this UI element.
     */
    protected String optionName;

    /**
     * An optional CTMOption associated with this UI element. A CTMContainer
     * would be usually accompanied by a CTMOption for its label etc
     */
    protected CTMOption option;

    /**
     * A role associated with this element.     
     */
    protected CTMRole role;
    
    /**
     * Create a CTMUIElement
     * 
     * @param optionName The name of the option related to this 
     * Element
     */
    public CTMUIElement(String optionName)
    {
        this.optionName = optionName;
    }
    
	/**
	 * uiName must be set by the subclass before rendering. The option name is XML escaped, and
	 * children are rendered inside the element in insertion order.
	 */
	public String renderUI()
    {
        StringBuffer text = new StringBuffer();
        text.append("<"+uiName+" option=\""+
                StringEscapeUtils.escapeXml(optionName)+"\">\n"); 
        text.append(renderChildren());
        text.append("</"+uiName+">\n");
        return text.toString();
    }
    
    /**
     * Options are emitted apart from the layout. This element's option comes first, then each
     * child's options depth-first, so the option list follows the order of the UI tree.
     */
    public String renderOption() 
	{
        StringBuffer text = new StringBuffer();
        if (option != null)
            text.append(option.renderOption());
        if (children !=null)
        {
            Iterator<CTMUIElement> iter = children.iterator();
            while (iter.hasNext())
            {
                CTMUIElement child = iter.next();
                text.append(child.renderOption());
            }
        } 
        return text.toString();
	}
    
    /**
     * Returns the String representation of all children
     * of this Task object
     * 
     * @return A String containing all task children in XML format
     */
    public String renderChildren()
    {
        StringBuffer text = new StringBuffer();
        if (children !=null)
        {
            Iterator<CTMUIElement> iter = children.iterator();
            while (iter.hasNext())
            {
                CTMUIElement child = iter.next();
                text.append(child.renderUI());
            }
        } 
        return text.toString();
    }

    /**
     * Add a child UI element to this UI element
     * 
     * @param child A CTMUIElement
     */    
    public void addChild(CTMUIElement child)
    {
        // The list is created on the first add. Elements that never get a child keep null, which
        // getChildren returns and the render methods treat as empty.
        if (children == null)
            children = new ArrayList<CTMUIElement>();

        children.add(child);
    }
    
    /**
     * Returns the set of UI elements that are children of this object
     * 
     * @return A list of CTMUIElements or null
     */
    public List<CTMUIElement> getChildren()
    {
        return children;
    }
    
    /**
     * Sets the Indent Level on the CTMOption associated with this object
     * 
     * @param indent
     * @throws Exception If the CTMOption rejects the Indent Level
     */
    public void setIndent(int indent)  throws Exception
    {
        // Does nothing when there is no option. Any exception from the option's setIndent
        // propagates to the caller.
        if (option != null)
            option.setIndent(indent);
    }
    
    /**
     * Returns an int representing the Indent Level of the CTMOption 
     * associated with this object.
     * 
     * @return 0 or an integer greater than 0
     */
    public int getIndent()
    {
        if (option != null)
            return option.getIndent();
        return 0;
    }

    /**
     * Sets the default value of this object if it is of an appropriate type
     * 
     * @param defaultValue A default value for the associated CTMOption
     */
    public void setDefaultValue(Object defaultValue)
    {
        if (option != null)
            option.setDefaultValue(defaultValue);
    }

    /**
     * Returns the default value of this Custom Task Item if one has been set
     * 
     * @return An object containing the default value, or null
     */
    public Object getDefaultValue()
    {
        if (option != null)
            return option.getDefaultValue();
        return null;
    }

    
    /**
     * Sets the Width of the option associated with this object
     * 
     * @param width The width of this option
     * 
     */
    public void setWidth(String width)
    {
        if (option != null)
            option.setWidth(width);
    }

    /**
     * Returns the width of the Option associated with this UI element.
     * 
     * @return The width of this option, or an empty string
     */
    public String getWidth()
    {
        if (option != null)
            return option.getWidth();
        // With no option, the getters report an empty string for width and label, 0 for indent and
        // null for the default value. The matching setters do nothing.
        return "";
    }

    /**
     * Returns the label associated with the CTMOption related to this  
     * <strong>CTMUIElement</strong>.
     * 
     * @return The label or an empty string
     */
    public String getLabel()
    {
        if (option != null)
            return option.getLabel();
        return "";
    }
    
    /**
     * Sets the label associated with the CTMOption related to this  
     * <strong>CTMUIElement</strong>.
     * 
     * @param label The label
     */
    public void setLabel(String label)
    {
        if (option != null)
            option.setLabel(label);
    }

    /**
     * Sets whether the CTMOption associated with this UI Element is required 
     * when the tool is run.
     * 
     */
    public void setRequired(boolean required)
    {
        // Unlike the other accessors, setRequired and isRequired need an option. On elements built
        // without one, such as DataItem or RoleItem, they throw NullPointerException.
        option.setRequired(required);
    }

    /**
     * Returns the value of the required property of the CTMOption
     * associated with this UI Element.
     */
    public boolean isRequired()
    {
        return option.isRequired();
    }

    /**
     * Returns the CTMOption associated with this UI Element
     * 
     * @return A CTMOption or null
     */
    public CTMOption getOption()
    {
        return option;
    }
    
    /**
     * Iterates the UI hierarchy collecting the roles associated with
     * each UIElement
     * 
     * @param sourceMap A Map containing the collected roles organised in 
     * lists, associated by DataSourceID. It is an in-out param.
     */
    public void gatherRoles(Map<String,List<CTMRole>> sourceMap)
    {
        // Roles are grouped by data source in depth-first order, parent before children. For
        // example, roles r1 and r2 on source A and r3 on B give {A=[r1, r2], B=[r3]}.
        if (role != null)
        {
            List<CTMRole> roles = sourceMap.get(role.getDataSource());
            if (roles == null)
            {                
                roles = new ArrayList<CTMRole>();
                roles.add(role);
                sourceMap.put(role.getDataSource(),roles);
            }
            else
            {
                // The list is changed in place, so it already sits in the map before this put.
                roles.add(role);    
                sourceMap.put(role.getDataSource(),roles);
            }           
        }
        
        if (children !=null)
        {
            Iterator<CTMUIElement> iter = children.iterator();
            while (iter.hasNext())
            {
                CTMUIElement ui = iter.next();
                ui.gatherRoles(sourceMap);
            }
        }
    }
}
