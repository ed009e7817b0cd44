package com.ralnoro.sasstudio.tools.egp.components;

import java.util.Vector;

/**
 * A set of condition panels together with one else value.
 */
public class ConditionDialog {

    private String elseElement = "";
    /**
     * Starts as null, not as an empty vector, so callers must check for null before use.
     */
    private Vector<ConditionPanel> conditionPanels = null;    
    
    
    
    /**
     * @return the elseElement
     */
    public String getElseElement() {
        return elseElement;
    }
    /**
     * @param elseElement the elseElement to set
     */
    public void setElseElement(String elseElement) {
        this.elseElement = elseElement;
    }
    /**
     * @return the conditionPanels
     */
    public Vector<ConditionPanel> getConditionPanels() {
        return conditionPanels;
    }
    /**
     * @param conditionPanels the conditionPanels to set
     */
    public void setConditionPanels(Vector<ConditionPanel> conditionPanels) {
        this.conditionPanels = conditionPanels;
    }
    
    
    
}
