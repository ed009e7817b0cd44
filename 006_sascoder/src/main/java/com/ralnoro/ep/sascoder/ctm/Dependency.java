/*
 * Groups a condition string with the targets it drives and renders them as one Dependency XML
 * element. That element holds one Target element per target, in the order the targets were added.
 */
package com.ralnoro.ep.sascoder.ctm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

public class Dependency {
    List<Target> targetList = new ArrayList<Target>();
    String condition;
    
    public String getCondition() {
        return condition;
    }

    public void setCondition (String condition) {
        this.condition = condition;
    }
    
    /**
     * Leaves condition null; escapeXml returns null for null, so renderDependency would then write
     * condition="null".
     */
    public Dependency () {
        this(null);
    }
    
    public Dependency(String condition)
    {
        this.condition = condition;
    }
    
    
    public void addTarget (Target t) {
        targetList.add(t);
    }

    public String renderDependency () {
        StringBuffer buff = new StringBuffer();
        // The condition is XML-escaped here; renderTarget escapes a set target's property and value.
        buff.append("<Dependency condition=\""+StringEscapeUtils.escapeXml(condition)+"\" >\n");
        
        Iterator<Target> tIter = targetList.iterator();
        while ( tIter.hasNext() ) 
        {
            Target t = tIter.next();
            // renderTarget already ends with a newline, so this adds a blank line after each
            // target.
            buff.append(t.renderTarget()+"\n");
        }
        buff.append("</Dependency>\n");
        return buff.toString();
    }
}
