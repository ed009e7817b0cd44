/*
 * Shortcut element that starts in node status DATA_CONVERTED_TO_BOGUS_CODE_NODE and stores a
 * parent string plus a list of input ids.
 */
package com.ralnoro.sasstudio.tools.egp.components.elements;

import java.util.Vector;

public class ShortCutToDataElement extends BaseShortCutElement{
    
    String shortcutParent="";
    /**
     * Null until setInputListIds runs, so callers must check before iterating; the getter hands
     * back the same Vector it was given.
     */
    Vector<String> inputListIds=null;

    public ShortCutToDataElement() {
        super.setNodeStatus(NodeStatus.DATA_CONVERTED_TO_BOGUS_CODE_NODE);
    }

    public String getShortcutParent() {
        return shortcutParent;
    }

    public void setShortcutParent(String shortcutParent) {
        this.shortcutParent = shortcutParent;
    }

    public Vector<String> getInputListIds() {
        return inputListIds;
    }

    public void setInputListIds(Vector<String> inputListIds) {
        this.inputListIds = inputListIds;
    }

}
