/*
 * Holds two flags, allSupported and missingSupported, both false until set. TextDefinition creates
 * one instance for each text prompt and reads and writes it through two pairs of accessors.
 */
package com.ralnoro.sasstudio.tools.egp.components.prompts;

public class SupportedSpecialValues {

    private boolean allSupported = false;
    private boolean missingSupported = false;

    public SupportedSpecialValues() {

    }

    public boolean isAllSupported() {
        return allSupported;
    }

    public void setAllSupported(boolean allSupported) {
        this.allSupported = allSupported;
    }

    public boolean isMissingSupported() {
        return missingSupported;
    }

    public void setMissingSupported(boolean missingSupported) {
        this.missingSupported = missingSupported;
    }

}
