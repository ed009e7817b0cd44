/*
 * Shortcut element that starts in node status DATA_CONVERTED_TO_BOGUS_CODE_NODE and holds a parent
 * string and a code string, both empty rather than null until set.
 */
package com.ralnoro.sasstudio.tools.egp.components.elements;

public class ShortCutToFileElement extends BaseShortCutElement{
    
    String shortcutParent="";
    String code="";

    public ShortCutToFileElement() {
        super.setNodeStatus(NodeStatus.DATA_CONVERTED_TO_BOGUS_CODE_NODE);
    }

    public String getShortcutParent() {
        return shortcutParent;
    }

    public void setShortcutParent(String shortcutParent) {
        this.shortcutParent = shortcutParent;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

}
