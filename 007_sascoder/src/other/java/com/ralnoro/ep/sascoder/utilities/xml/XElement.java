package com.ralnoro.ep.sascoder.utilities.xml;

import com.ralnoro.ep.sascoder.utilities.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Tree node with ordered children, a name-to-children map that keeps duplicates, attributes keyed
 * by name, and its own text in m_Value.
 */
public class XElement
{
    //-------------------------------------------------------------------------------------
    //
    // Purpose:
    //
    //  XElement constructor
    //
    // Syntax:
    //
    //  node         Document node
    //  parent       Parent element
    //
    //  Returns:
    //
    //    Void
    //
    //-------------------------------------------------------------------------------------
    public XElement(Node node, XElement parent)
    {
        // Text, comment and CDATA nodes get DOM names like "#text", "#comment" and
        // "#cdata-section", which toString uses to pick their delimiters.
        Name = node.getNodeName();
        Parent = parent;
        
        NodeList nodes = node.getChildNodes();
        if (nodes != null)
        {
            // A CDATA node has no children, so its text is taken straight from the node.
            if (nodes.getLength() <= 0 && node.getNodeType() == Node.CDATA_SECTION_NODE)
                setValue(node.getTextContent());
            else
            {
                for (int n = 0; n < nodes.getLength(); n++)
                {
                    Node child = nodes.item(n);
                    
                    // Each text child overwrites m_Value, so with mixed content only the last text
                    // run is kept.
                    if (child.getNodeType() != Node.TEXT_NODE)
                    {
                        XElement e = new XElement(child, this);
                        m_Elements.add(e);
                        addToMap(e.Name, e);
                    }
                    else
                    {
                        // Non-blank text is trimmed; blank text is kept as is, e.g. "\n  " stays
                        // "\n  ".
                        if (!StringUtils.isWhitespace(child.getTextContent()))
                            setValue(StringUtils.trim(child.getTextContent()));
                        else
                            setValue(child.getTextContent());
                    }
                }
            }
        }
        
        // Attributes are read after children; non-element nodes return null here and get none.
        NamedNodeMap attributes = node.getAttributes();
        if (attributes != null)
        {
            for (int n = 0; n < attributes.getLength(); n++)
            {
                XAttribute xa = new XAttribute(attributes.item(n));
                m_Attributes.put(xa.Name, xa);
            }
        }
    }
    
    //-------------------------------------------------------------------------------------
    //
    // Purpose:
    //
    //  XElement constructor
    //
    // Syntax:
    //
    //  tag          Tag value
    //  content      Element content
    //
    //  Returns:
    //
    //    Void
    //
    //-------------------------------------------------------------------------------------
    public XElement(String tag, String content)
    {
        Name = tag;
        setValue(content);     
    }
    
    //-------------------------------------------------------------------------------------
    //
    // Purpose:
    //
    //  XElement constructor
    //
    // Syntax:
    //
    //    name...         Node name
    //    content...      Node content
    //
    //  Returns:
    //
    //    Void
    //
    //-------------------------------------------------------------------------------------
    public XElement(Object... content)
    {
        // The first argument is the name; later ones sort by type into attributes, children or
        // text, and any other object sets the value, the last one winning.
        boolean fFirst = true;
        
        for (Object obj : content)
        {
            if (fFirst)
            {
                Name = obj != null ? obj.toString() : null;
                fFirst = false;
            }
            else if (obj instanceof XAttribute)
            {
                XAttribute xa = (XAttribute)obj;
                m_Attributes.put(xa.Name, xa);
            }
            else if (obj instanceof XElement)
            {
                XElement e = (XElement)obj;
                m_Elements.add(e);
                addToMap(e.Name, e);
            }
            else
                setValue(obj != null ?  obj.toString() : null);
        }
    }
    
    //-------------------------------------------------------------------------------------
    //
    // Purpose:
    //
    //  Gets a child XElement object by name.
    //
    // Syntax:
    //
    //  name         Element name
    //
    // Call to:
    //     Client
    //
    //-------------------------------------------------------------------------------------
    public XElement element(String name)
    {
        // With duplicate names the first child added under that name is returned.
        if (hasElements(name))
            return m_ElementMap.get(name).get(0);
        return null;
    }
    
    //-------------------------------------------------------------------------------------
    //
    // Purpose:
    //
    //  Gets all child XElement objects.
    //
    // Call to:
    //     Client
    // 
    //-------------------------------------------------------------------------------------
    public List<XElement> elements()
    {
        return m_Elements;
    }
    
	/**
	 * Never returns null; an unknown name gives an immutable empty list.
	 */
	public List<XElement> elements(String name) {
        if (m_ElementMap.get(name) == null) {
        	return Collections.emptyList();
        }
		return m_ElementMap.get(name);
	}
    
    //-------------------------------------------------------------------------------------
    //
    // Purpose:
    //
    //  Gets the XAttribute object by name.
    //
    // Syntax:
    //
    //  name         Attribute name
    //
    // Call to:
    //     Client
    // 
    //-------------------------------------------------------------------------------------
    public XAttribute attribute(String name)
    {
        if (m_Attributes.containsKey(name))
            return m_Attributes.get(name);
        return null;
    }
    
    //-------------------------------------------------------------------------------------
    //
    // Purpose:
    //
    //  Gets the attribute value by name.
    //
    // Syntax:
    //
    //  name         Atribute name
    //
    // Call to:
    //     Client
    // 
    //-------------------------------------------------------------------------------------
    public String getAttributeValue(String name)
    {
        if (m_Attributes.containsKey(name))
            return m_Attributes.get(name).Value;
        return null;
    }
    
    //-------------------------------------------------------------------------------------
    //
    // Purpose:
    //
    //  Adds an XAttribute to the element.
    //
    // Syntax:
    //
    //  attribute      XAttribute object
    //
    // Call to:
    //     Client
    //
    //-------------------------------------------------------------------------------------
    public void add(XAttribute attribute)
    {
        m_Attributes.put(attribute.Name, attribute);
    }
    
    //-------------------------------------------------------------------------------------
    //
    // Purpose:
    //
    //  Adds an XElement to the element.
    //
    // Syntax:
    //
    //    element      XElement object
    //    content...   XElelements or string content
    //
    // Call to:
    //     Client
    //
    //-------------------------------------------------------------------------------------
    public void add(XElement element)
    {
        // Only this overload sets Parent; the Object... constructor and insertElement leave the
        // child's Parent unchanged.
        element.Parent = this;
        m_Elements.add(element);
        addToMap(element.Name, element);
    }
    
    public void add(Object... content)
    {
        for (Object obj : content)
        {
            if (obj instanceof XElement)
                add((XElement)obj);
            else if (obj instanceof Object[]) {
                Object[] oValues = (Object[])obj;
                for (Object xe : oValues)
                    add((XElement)xe);
            }
            else if (obj instanceof List<?>) {
                @SuppressWarnings("unchecked")
				List<XElement> xeValues = (List<XElement>)obj;
                for (XElement xe : xeValues)
                    add(xe);
            }
            else
            {
                // Text is refused once children exist, but children may still be added after text.
                if (hasElements())
                    throw new IllegalArgumentException("Content contains by child elements and a string value");
                
                // Anything not matched above must be a String; null ends up here and fails at
                // startsWith.
                String s = (String)obj;
                // A string shaped like a tag is parsed into a child; if parsing throws, it is
                // stored as plain text.
                if (s.startsWith("<") && s.endsWith(">"))
                    try
                {
                        add(parse((String)obj));
                    }
                    catch(Exception ex)
                {
                    setValue(obj != null ? obj.toString() : null);
                }
                else
                    setValue(obj != null ? obj.toString() : null);
            }
        }
    }
    
    //-------------------------------------------------------------------------------------
    //
    // Purpose:
    //
    //  Removes an XElement node.
    //
    // Syntax:
    //
    //  element      XElement node to remove
    //
    // Call to:
    //     Client
    //
    //-------------------------------------------------------------------------------------
    public void remove(XElement element)
    {
        // Removes the first equal element from both the list and the name map, keeping them in
        // step.
        if (m_ElementMap.containsKey(element.Name))
        {
        	m_ElementMap.get(element.Name).remove(element);
            m_Elements.remove(element);
        }
    }
    
    //-------------------------------------------------------------------------------------
    //
    // Purpose:
    //
    //  Removes an XAttribute node.
    //
    // Syntax:
    //
    //  attribute    XAttribute to remove
    //
    // Call to:
    //     Client
    //
    //-------------------------------------------------------------------------------------
    public void remove(XAttribute attribute)
    {
        m_Attributes.remove(attribute.Name);
    }
    
    //-------------------------------------------------------------------------------------
    //
    // Purpose:
    //
    //  Gets the element as text.
    //
    // Syntax:
    //
    // Call to:
    //     Client
    //
    //-------------------------------------------------------------------------------------
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        toString(sb);
        return sb.toString();
    }
    
    //-------------------------------------------------------------------------------------
    //
    // Purpose:
    //
    //  Gets the element as text optimized with a string buffer.
    //
    // Syntax:
    //
    //  sb        String buffer
    //
    // Call to:
    //     XDocument.toString()
    //
    //-------------------------------------------------------------------------------------
    public void toString(StringBuilder sb)
    {
        // Two spaces per level, e.g. level 3 gives six spaces.
        String pad = StringUtils.leftPad("", (int)(m_IndentLevel * 2));
        
        // A line break is added only after a tag, so text runs join the preceding tag on the same
        // line.
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) == '>')
            sb.append("\r\n");
        
        if (Name != null)
        {
            if (Name.startsWith("#cdata"))
            {
                sb.append(pad);
                sb.append("<![CDATA[");
            }
            else if (Name.startsWith("#comment"))
            {
                sb.append(pad);
                sb.append("<!--");
            }
            else
            {
                sb.append(pad);
                sb.append("<");
                sb.append(Name);
                
                for (XAttribute xa : m_Attributes.values())
                    xa.toString(sb);
                
                // Self-closing only when there are no children and no text anywhere below.
                if (m_Elements.size() == 0 && StringUtil.isNullOrEmpty(getValue()))
                {
                    sb.append(" />");
                    return;
                }
                else
                    sb.append(">");
            }
        }
        else
            sb.append("\r\n");
        
        if (hasElements())
        {
            // Children are given this level plus one; the level is restored afterwards so repeated
            // calls indent the same.
            m_IndentLevel++;
            
            for (XElement xe : m_Elements)
            {
                xe.m_IndentLevel = m_IndentLevel;
                xe.toString(sb);
            }
            
            m_IndentLevel--;
        }
        
        if (!StringUtil.isNullOrEmpty(m_Value))
            sb.append(m_Value);
        
        if (Name != null)
        {
            if (Name.startsWith("#cdata"))
                sb.append("]]>");
            else if (Name.startsWith("#comment"))
                sb.append("-->");
            else
            {
                // The closing tag gets its own line when there are children or the text spans
                // several lines.
                if (m_Elements.size() > 0 || getValue() != null && getValue().contains("\r\n"))
                {
                    sb.append("\r\n");
                    sb.append(pad);
                }
                
                sb.append("</");
                sb.append(Name);
                sb.append(">");
            }
        }
    }
    
    //-------------------------------------------------------------------------------------
    //
    // Purpose:
    //
    //  Tests whether an element object has elements.
    //
    // Syntax:
    //
    // Call to:
    //     Client
    //
    //-------------------------------------------------------------------------------------
    public boolean hasElements()
    {
        return m_Elements.size() > 0;
    }
    
    public boolean hasElements(String name) {
    	List<XElement> oValues = m_ElementMap.get(name);
    	if (oValues != null) {
        	return oValues.size() > 0;
    	}
        return false;
    }
    
    //-------------------------------------------------------------------------------------
    //
    // Purpose:
    //
    //  Tests whether an element object has attributes.
    //
    // Syntax:
    //
    // Call to:
    //     Client
    //
    //-------------------------------------------------------------------------------------
    public boolean hasAttributes()
    {
        return m_Attributes.size() > 0;
    }
    
    //-------------------------------------------------------------------------------------
    //
    // Purpose:
    //
    //  Gets the element content.
    //
    // Syntax:
    //
	// Call to:
	//     Client
    //
    //-------------------------------------------------------------------------------------
    public String getValue()
    {
        // Concatenates all descendant text before this node's own text; never returns null.
        String value = "";
        
        for (XElement xe : m_Elements)
            value += xe.getValue();
        
        if (m_Value != null)
            value += m_Value;
        
        return value;
    }
    
    //-------------------------------------------------------------------------------------
    //
    // Purpose:
    //
    //  Sets the element content.
    //
    // Syntax:
    //
    //  value    String value
    //
	// Call to:
	//     Client
    //
    //-------------------------------------------------------------------------------------
    public void setValue(String value)
    {
        m_Value = value;    
    }
    
    //-------------------------------------------------------------------------------------
    //
    // Purpose:
    //
    //  Gets this element's own text, without the content of child elements.
    //
    //-------------------------------------------------------------------------------------
    public String getText()
    {
        return m_Value;    
    }
    
    //-------------------------------------------------------------------------------------
    //
    // Purpose:
    //
    //  Gets the first child XElement object.
    //
    // Syntax:
    //
	// Call to:
	//     Client
    //
    //-------------------------------------------------------------------------------------
    public XElement firstChild()
    {
        if (hasElements())
            return m_Elements.get(0);
        return null;
    }

    //-------------------------------------------------------------------------------------
    //
    // Purpose:
    //
    //  Inserts XElement into existing XElement.
    //
    // Syntax:
    //
    //  element      XElement to add
    //  index        Index before which to add element
    //
	// Call to:
	//     Client
    //
    //-------------------------------------------------------------------------------------
	public void insertElement(XElement element, int index)
	{
		// Indexes past the end throw IndexOutOfBoundsException; negative indexes and null are
		// ignored.
		if (element != null && index >= 0)
		{
			m_Elements.add(index, element);
			addToMap(element.Name, element);
		}
	}

    //-------------------------------------------------------------------------------------
    //
    // Purpose:
    //
    //  Parses an xml string and returns its first top-level element.
    //
    //-------------------------------------------------------------------------------------
    public static XElement parse(String content) throws Exception
    {
        // Returns null for null or empty input; a parse failure in XDocument makes get(0) throw
        // IndexOutOfBoundsException.
        if (StringUtil.isNullOrEmpty(content))
            return null;
        
        // The extra escaping lets escaped entities survive parsing as literal text; e.g.
        // "&amp;lt;" in the input becomes "&amp;lt;" in the value instead of "<".
        XDocument doc = new XDocument(doubleEscapeXMLFixHACK(content));
        return doc.elements().get(0);
    }

    private void addToMap(String name, XElement element)
    {
    	List<XElement> oValues = m_ElementMap.get(name);
    	if (oValues == null) {
    		oValues = new ArrayList<XElement>();
    		m_ElementMap.put(name, oValues);
    	}
		oValues.add(element);
    }

    /**
     * Escapes the leading '&' of each predefined entity, so after parsing "&lt;" reads back as the
     * text "&lt;".
     */
    private static String doubleEscapeXMLFixHACK(final String value) {
        if (value.isEmpty()) {
            return value;
        }
        // A CDATA section is kept as it is, as the parser does not unescape its text; only the
        // text around it is escaped once more.
        String[] parts = value.split("(?=<!\\[CDATA\\[)|(?<=]]>)");
        if (parts.length > 1) {
            StringBuilder sb = new StringBuilder();
            for (String part : parts)
                sb.append(part.startsWith("<![CDATA[") ? part : doubleEscapeXMLFixHACK(part));
            return sb.toString();
        }
        return value
            .replaceAll("&amp;", "&amp;amp;")
            .replaceAll("&apos;", "&amp;apos;")
            .replaceAll("&gt;", "&amp;gt;")
            .replaceAll("&lt;", "&amp;lt;")
            .replaceAll("&quot;", "&amp;quot;");

    }

    //******************************************************************************************
    //
    // Members
    //
    //******************************************************************************************
    public String Name;
    public XElement Parent;
    private ArrayList<XElement> m_Elements = new ArrayList<XElement>();
    private HashMap<String, XAttribute> m_Attributes = new HashMap<String, XAttribute>();
    // this will allow for multiple values and preserve order when index and get functions are used
    private HashMap<String, List<XElement>> m_ElementMap = new HashMap<>();
    private int m_IndentLevel;
    private String m_Value;
}
