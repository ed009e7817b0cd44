/*
 * Holds one target of a Dependency: a UI element, the condition result it reacts to, an action,
 * and, for the set action, a property and value. renderTarget writes these as one self-closing
 * Target XML element.
 */
package com.ralnoro.ep.sascoder.ctm;

import com.ralnoro.ep.sascoder.ctm.ui.CTMUIElement;

import org.apache.commons.lang.StringEscapeUtils;

public class Target {
    public enum Action {
        enable,
        disable,
        show,
        hide,
        set
    }
    
    Action action;
    boolean conditionResult;
    CTMUIElement option;
    String property;
    String value;
    
    public Target () {
        
    }
    
    public String getProperty () { return property; }
    public void setProperty (String property ) { 
        this.property = property;
    }
    
    public String getValue () { return value; }
    public void setValue (String value) { 
        this.value = value;
    }
    
    /**
     * Property and value stay null here. They are rendered only for the set action, where leaving
     * them unset makes the element show property="null" and value="null".
     */
    public Target(CTMUIElement option, boolean result, Action action)
    {
        this.option = option;
        this.conditionResult = result;
        this.action = action;
    }
    
    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public boolean isConditionResult() {
        return conditionResult;
    }

    public void setConditionResult(boolean conditionResult) {
        this.conditionResult = conditionResult;
    }

    public CTMUIElement getOption() {
        return option;
    }

    public void setOption(CTMUIElement option) {
        this.option = option;
    }
    
    /**
     * Requires action, option and option.getOption() to be non-null, or a NullPointerException
     * follows. The option name is written unescaped, while property and value are XML-escaped. For
     * example, show on an option named age gives conditionResult="true" option="age"
     * action="show".
     */
    public String renderTarget()
    {
        if ( this.action == Action.set ) 
        {
            return "<Target conditionResult=\""+this.conditionResult+"\" option=\""+
                    this.option.getOption().getName()+"\"" +
                    " action=\""+this.action.name()+"\" property=\""+StringEscapeUtils.escapeXml(this.property)
                    +"\" value=\""+StringEscapeUtils.escapeXml(this.value)+"\" />\n";  
        }
        else 
        {
            return "<Target conditionResult=\""+this.conditionResult+"\" option=\""+
                    this.option.getOption().getName()+"\"" +
                    " action=\""+this.action.name()+"\" />\n";            
        }
    }

}
