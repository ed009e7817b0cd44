/*
 * Keeps an ordered, synchronized Vector of prompt definitions for one group. The setter stores the
 * caller's Vector itself, so later changes made through either reference show up in both.
 */
package com.ralnoro.sasstudio.tools.egp.components.prompts;

import java.util.Vector;

public class PromptGroup {

    Vector<PromptDefinition> definitionsAndSubgroups = new Vector<PromptDefinition>();

    public Vector<PromptDefinition> getDefinitionsAndSubgroups() {
        return definitionsAndSubgroups;
    }

    public void setDefinitionsAndSubgroups(Vector<PromptDefinition> definitionsAndSubgroups) {
        this.definitionsAndSubgroups = definitionsAndSubgroups;
    }

}
