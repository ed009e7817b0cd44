/*
 * Builds a mutable tree of XML elements, either copied recursively from a DOM node or assembled
 * from names, attributes, values and child elements, and prints it back as indented text. Each
 * element keeps its children twice: in order in one list and grouped by name in a map, and every
 * path that adds or removes a child writes to both, so a child listed in one is also found in the
 * other. Text goes into a single value field and attributes into a map keyed by name. Parsing a
 * string goes through XDocument after entities are escaped once more, and toString walks the tree
 * depth first, passing indent levels down to children.
 */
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

public class XElement {

    /**
     * Nesting depth used for padding; toString sets it on each child from the parent's level, so
     * it only reflects the last print.
     */
    private int m_IndentLevel;
    private String m_Value;
    /**
     * Children in document or insertion order; this is what toString prints and getValue walks.
     */
    private ArrayList<XElement> m_Elements = new ArrayList<XElement>();
    /**
     * Keyed by attribute name, so a later attribute with the same name replaces the earlier one;
     * printing follows HashMap order, not insertion order.
     */
    private HashMap<String,XAttribute> m_Attributes = new HashMap<String,XAttribute>();
    /**
     * Child name to the children with that name, in the order they were added; element(name) and
     * elements(name) read it.
     */
    private HashMap<String,List<XElement>> m_ElementMap = new HashMap<String,List<XElement>>();
	
    public String Name;
    public XElement Parent;
    
    public XElement(Node node,XElement parent)
    {
    	this.Name = node.getNodeName();
    	this.Parent = parent;
        NodeList nodes = node.getChildNodes();
        if(nodes != null)
        {
            // a CDATA section has no child nodes, so its text content is used as the value
            if(nodes.getLength() <= 0 && node.getNodeType() == Node.CDATA_SECTION_NODE)
            {
            	this.setValue(node.getTextContent());
            }
            else
            {
                for(int n=0;n< nodes.getLength();n++)
                {
                    Node child = nodes.item(n);
                    // text nodes hold this element's value, any other node becomes a child element
                    if(child.getNodeType() != Node.TEXT_NODE)
                    {
                        XElement e = new XElement(child,this);
                        this.m_Elements.add(e);
                        this.addToMap(e.Name, e);
                    }
                    else
                    {
                        // Non-blank text is trimmed, while whitespace-only text is kept as is;
                        // with several text nodes the last one wins, so for <a>x<b/> followed by a
                        // newline and </a> the value ends up as that newline.
                        if(!StringUtils.isWhitespace(child.getTextContent()))
                        {
                            this.setValue(StringUtils.trim(child.getTextContent()));
                        }
                        else
                        {
                            this.setValue(child.getTextContent());
                        }
                    }
                }
            }
        }
        
        
        // Non-element nodes such as comments return null here in DOM, so only elements collect
        // attributes.
        NamedNodeMap attributes = node.getAttributes();
        if(attributes != null)
        {
            for(int n = 0; n < attributes.getLength(); n++)
            {
                XAttribute xa = new XAttribute(attributes.item(n));
                this.m_Attributes.put(xa.Name,xa);
            }
        }
    }
	
    public XElement(String tag,String content)
    {
        this.Name = tag;
        this.setValue(content);
    }
    
    /**
     * 
     * <p>
     * The first item is the tag name; XAttribute and XElement items are added,
     * any other item becomes the value.
     * </p>
     * @param content
     */
    public XElement(Object... content)
    {
        boolean fFirst = true;
        for(Object obj : content)
        {
            if(fFirst)
            {
                // A null first item leaves the name null, which toString prints as a bare line
                // break instead of tags.
                this.Name = (obj != null ? obj.toString() : null);
                fFirst = false;
            }
            else
            {
                if(obj instanceof XAttribute)
                {
                    XAttribute xa = (XAttribute)obj;
                    this.m_Attributes.put(xa.Name,xa);
                }
                else if(obj instanceof XElement)
                {
                    XElement e = (XElement) obj;
                    this.m_Elements.add(e);
                    this.addToMap(e.Name, e);
                }
                else
                {
                    // Each further plain item replaces the value, so XElement("a", "x", "y") ends
                    // with value y; children passed here keep their own Parent.
                    this.setValue((obj != null ? obj.toString() : null));
                }
            }
        }
    }
    
    public XElement element(String name)
    {
        // Returns the first child added under this name, or null if none; later same-named
        // children are reachable only through elements(name).
        if(this.m_ElementMap.containsKey(name) && !this.m_ElementMap.get(name).isEmpty())
            return this.m_ElementMap.get(name).get(0);
        
        return null;
    }

    public List<XElement> elements() { return this.m_Elements; }
    
    public List<XElement> elements(String name)
    {
        // Returns the stored list itself, so changes to it change this element's name map, or an
        // immutable empty list when the name is unknown.
        if(this.m_ElementMap.get(name)==null)
            return Collections.emptyList();
        else
            return this.m_ElementMap.get(name);
    }
    
    public XAttribute attribute(String name)
    {
        if(this.m_Attributes.containsKey(name))
            return this.m_Attributes.get(name);
        
        return null;
    }
    
    public String getAttributeValue(String name)
    {
        if(this.m_Attributes.containsKey(name))
            return this.m_Attributes.get(name).Value;

        return null;
    }
    
    public void add(XAttribute attribute)
    {
        // Replaces any attribute already under this name.
        this.m_Attributes.put(attribute.Name, attribute);
    }
    
    public void add(XElement element)
    {
        // Sets the parent, then records the child in both the ordered list and the name map.
        element.Parent = this;
        this.m_Elements.add(element);
        this.addToMap(element.Name, element);
    }
    
    /**
     * 
     * <p>
     * Adds elements, arrays or lists of elements, or a string that is either
     * parsed as xml or used as the value.
     * </p>
     * @param content
     */
    public void add(Object...content)
    {
        for(Object obj : content)
        {
            if(obj instanceof XElement)
            {
                XElement xe = (XElement) obj;
                this.add(xe);
            }
            else if (obj instanceof Object[])
            {
                // Arrays and lists must hold only XElement items; each goes through add(XElement)
                // so Parent is set.
                for(Object xe : ((Object[]) obj))
                {
                    this.add((XElement) xe);
                }
            }
            else if (obj instanceof List)
            {
                for(XElement xe : (List<XElement>) obj)
                {
                    this.add(xe);
                }
            }
            else
            {
                // A value can't be mixed with children: once this element has any child, any plain
                // item throws, even one that would parse as XML.
                if(this.hasElements())
                {
                    throw new IllegalArgumentException("Content contains by child elements and a string value");
                }                
                String s = (String)obj;
                // Text that looks like a tag is parsed and added as a child, e.g. "<b>x</b>" adds
                // child b with value x; if parsing throws, as for "<not xml>", the text becomes
                // the value instead.
                if(s.startsWith("<") && s.endsWith(">"))
                {
                    try
                    {
                        this.add(XElement.parse((String)obj));
                    }
                    catch(Exception ex)
                    {
                        this.setValue((obj != null ? obj.toString() : null));
                    }
                }
                else
                {
                    this.setValue((obj != null ? obj.toString() : null));
                }
            }
        }
    }
    
    public void remove(XElement element)
    {
        // Matching is by identity because XElement does not override equals; an element whose name
        // has no entry is ignored.
        if(this.m_ElementMap.containsKey(element.Name))
        {
            this.m_ElementMap.get(element.Name).remove(element);
            this.m_Elements.remove(element);
        }
    }
    
    public void remove(XAttribute attribute)
    {
        // Removes by name, so any attribute stored under that name goes, not only this object.
        this.m_Attributes.remove(attribute.Name);
    }
    
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        
        this.toString(sb);
        
        return sb.toString();
    }
    
    public void toString(StringBuilder sb)
    {
        // Two spaces per level, e.g. level 2 gives four spaces.
        String pad = StringUtils.leftPad("", this.m_IndentLevel * 2);
        
        // A new line is only started after a tag's closing bracket, so a value's text stays on the
        // line of its start tag.
        if(sb.length()>0 && sb.charAt(sb.length()-1) == '>')
        {
            sb.append("\r\n");
        }
        
        if(this.Name != null)
        {
             // DOM names CDATA and comment nodes #cdata-section and #comment; they print as
             // markers around their value, with no attributes.
             if(this.Name.startsWith("#cdata"))
             {
                 sb.append(pad);
                 sb.append("<![CDATA[");
             }
            else if(this.Name.startsWith("#comment"))
            {
                sb.append(pad);
                sb.append("<!--");
            }
            else
            {
                sb.append(pad);
                sb.append("<");
                sb.append(this.Name);

                for(XAttribute xa:this.m_Attributes.values())
                {
                    xa.toString(sb);
                }
                // With no children and an empty value the element is self-closed, e.g. <b />, and
                // the rest is skipped.
                if ((this.m_Elements.size()==0) && StringUtil.isNullOrEmpty(this.getValue()))
                {
                    sb.append(" />");
                    return;
                }
                else
                {
                    sb.append(">");
                }
            }
        }
        else
        {
            // An unnamed element prints just a line break and then its children and value, with no
            // tags.
            sb.append("\r\n");
        }
        
        if(this.hasElements())
        {
            // Children are printed one level deeper, then the level is restored so this element's
            // closing tag uses its own pad; a with child b gives <a>, CRLF, two spaces and <b />,
            // CRLF, </a>.
            this.m_IndentLevel++;
            for(XElement xe:this.m_Elements)
            {
                xe.m_IndentLevel = this.m_IndentLevel;
                xe.toString(sb);
            }
            this.m_IndentLevel--;
        }
        
        // The value is written raw, after the children, with no escaping.
        if(!StringUtil.isNullOrEmpty(this.m_Value))
        {
            sb.append(this.m_Value);
        }
        
        if(this.Name!= null)
        {
            if(this.Name.startsWith("#cdata"))
            {
                sb.append("]]>");
            }
           else if(this.Name.startsWith("#comment"))
           {
               sb.append("-->");
           }
           else
           {
                // The closing tag goes on its own padded line when there are children or a
                // multi-line value; otherwise it follows the value on the same line, e.g.
                // <b>x</b>.
                if(this.m_Elements.size()>0 || (this.getValue()!= null && this.getValue().contains("\r\n")))
                {
                    sb.append("\r\n");
                    sb.append(pad);
                }
                sb.append("</");
                sb.append(this.Name);
                sb.append(">");
           }
         }
    }
    
    public boolean hasElements()
    {
        return this.m_Elements.size()> 0;
    }
    
    public boolean hasElements(String name)
    {
        List<XElement> oValues = this.m_ElementMap.get(name);
        if(oValues != null)
            return oValues.size() > 0;
        else
            return  false;
    }
    
    public boolean hasAttributes()
    {
        return this.m_Attributes.size()> 0;
    }
    
    public String getValue()
    {
        // Concatenates every descendant's value, children first, then this element's own; for
        // <a>x<b>y</b></a> that gives yx. Never returns null.
        String value = "";

        // get child values
        for(XElement xe:this.m_Elements)
        {
            value += xe.getValue();
        }

        // get node value
        if(this.m_Value != null)
        {
            value += this.m_Value;
        }

        return value;
    }

    public void setValue(String value)
    {
        this.m_Value = value;
    }
    
    /**
    * Only returns the string value of THIS node, unlike getValue() which will return the 
    * values of the nodes children as well as THIS node.
    */
    public String getText()
    {
        return this.m_Value;
    }
    
    public XElement firstChild()
    {
        if(this.hasElements())
            return this.m_Elements.get(0);
        else
            return null;
    }
    
    public void insertElement(XElement element, int index)
    {   
        // A null element or negative index is ignored; an index above the child count makes
        // ArrayList throw. The name map gets the element at the end whatever the index, and Parent
        // is not set.
        if(element != null && index >= 0 )
        {
            this.m_Elements.add(index, element);
            this.addToMap(element.Name, element);
        }
    }

    public static XElement parse(String content) throws Exception
    {
        // Null or empty content gives null rather than an exception.
        if(StringUtil.isNullOrEmpty(content))
            return null;
        
        // Return the first child of document being parsed
        XDocument doc = new XDocument(XElement.doubleEscapeXMLFixHACK(content));
        // A parse failure throws from XDocument. The first top-level node may also be a comment,
        // not the root.
        return doc.elements().get(0);
    }
    
    private void addToMap(String name,XElement element)
    {
        // Creates the name's list on first use, so every name in the map has a list.
        List<XElement> oValues = this.m_ElementMap.get(name);
        if(oValues == null)
        {
            oValues = new ArrayList<XElement>();
            this.m_ElementMap.put(name, oValues);
        }
        
        oValues.add(element);
    }

    private static String doubleEscapeXMLFixHACK(String value)
    {
        // Empty input is returned unchanged.
        if(value.isEmpty())
            return value;
        
        // a CDATA section is kept as it is, as the parser does not unescape its text; only the
        // text around it is escaped once more
        String[] parts = value.split("(?=<!\\[CDATA\\[)|(?<=]]>)");
        // More than one part means a CDATA section was found; each other part is escaped
        // recursively, e.g. a&amp;b<![CDATA[x&amp;]]> becomes a&amp;amp;b<![CDATA[x&amp;]]>.
        if(parts.length > 1)
        {
            StringBuilder sb = new StringBuilder();
            for(String part : parts)
                sb.append(part.startsWith("<![CDATA[") ? part : doubleEscapeXMLFixHACK(part));
            return sb.toString();
        }
        
        // escape entities once more so they are still escaped after parsing
        value = value.replaceAll("&amp;", "&amp;amp;");
        // These follow the &amp; replacement, because running that one last would turn the
        // &amp;lt; they add into &amp;amp;lt;.
        value = value.replaceAll("&apos;", "&amp;apos;");
        value = value.replaceAll("&gt;", "&amp;gt;");
        value = value.replaceAll("&lt;", "&amp;lt;");
        value = value.replaceAll("&quot;", "&amp;quot;");
        
        return value;
    }


}
