/*
 * Holds an XML attribute's name and value, read from a DOM node or given directly, and appends it
 * to a start tag.
 */
package com.ralnoro.ep.sascoder.utilities.xml;

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Node;

public class XAttribute
{
    public String Name;
    public String Value;
    
    public XAttribute(String name,String value)
    {
        Name = name;
        Value = value;
    }
    
    public XAttribute(Node node)
    {
        Name = node.getNodeName();
        Value = node.getNodeValue();
    }
    
    public void toString(StringBuilder sb)
    {
        sb.append(" ");
        sb.append(Name);
        sb.append("=");
        sb.append("\"");
        // Null is written as empty quotes; other values are XML-escaped, so a<b becomes a&lt;b.
        sb.append((Value==null?"":StringEscapeUtils.escapeXml(Value)));
        sb.append("\"");
    }
   
}
