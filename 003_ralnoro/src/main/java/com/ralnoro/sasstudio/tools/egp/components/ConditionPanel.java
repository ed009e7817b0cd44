package com.ralnoro.sasstudio.tools.egp.components;

import java.util.Vector;

/**
 * A then value together with the conditions that lead to it.
 */
public class ConditionPanel {
    private String thenElement = "";
    /**
     * Null until set, so callers must check before they iterate.
     */
    private Vector<AddCondition> addConditions = null;
    
    
    /**
     * @return the thenElement
     */
    public String getThenElement() {
        return thenElement;
    }
    /**
     * @param thenElement the thenElement to set
     */
    public void setThenElement(String thenElement) {
        this.thenElement = thenElement;
    }
    /**
     * @return the addConditions
     */
    public Vector<AddCondition> getAddConditions() {
        return addConditions;
    }
    /**
     * @param addConditions the addConditions to set
     */
    public void setAddConditions(Vector<AddCondition> addConditions) {
        this.addConditions = addConditions;
    }
  
}
