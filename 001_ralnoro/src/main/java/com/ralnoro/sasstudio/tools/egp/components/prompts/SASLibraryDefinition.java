/*
 * Describes a prompt that selects a SAS library. The constructor fixes the type string to
 * "SASLibrary", and the class adds a required flag and a default library location that stays null
 * until it is set.
 */
package com.ralnoro.sasstudio.tools.egp.components.prompts;

public class SASLibraryDefinition extends PromptDefinition {

    boolean required = false;
    SASLibraryLocation defaultValue = null;

    public SASLibraryDefinition() {
        super.setDefinitionType("SASLibrary");
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public SASLibraryLocation getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(SASLibraryLocation defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public String getPrintableType() {
        return "SAS library";
    }
}
