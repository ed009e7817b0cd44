/*
 * Shortcut element that starts in node status NO_NODE and keeps its own serialization error flag
 * (false by default) and a parent string (empty by default); neither value is derived, and both
 * change only through their setters.
 */
package com.ralnoro.sasstudio.tools.egp.components.elements;

public class ShortCutToInfoMap extends BaseShortCutElement{

    private boolean hasSerializationError=false;
    private String parent="";
    
    public ShortCutToInfoMap() {
        super.setNodeStatus(NodeStatus.NO_NODE);
    }


    public boolean isHasSerializationError() {
        return hasSerializationError;
    }


    public void setHasSerializationError(boolean hasSerializationError) {
        this.hasSerializationError = hasSerializationError;
    }


    public String getParent() {
        return parent;
    }


    public void setParent(String parent) {
        this.parent = parent;
    }



}
