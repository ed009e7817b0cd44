/*
 * Holds the fields shared by the prompt definitions: a name, label, description, type string,
 * three behaviour flags, a macro variable output level and a map of user info pairs.
 * SASLibraryDefinition and TextDefinition set the type string in their constructors and override
 * getPrintableType to return a readable type name. The base version returns an empty string, and
 * so does any subclass that does not override it.
 */
package com.ralnoro.sasstudio.tools.egp.components.prompts;

import java.util.HashMap;

public class PromptDefinition {
    private String name = "";
    private String label = "";
    private String description = "";
    private String definitionType = "";
    boolean readOnlyValues = false;
    boolean hideAtRuntime = false;
    boolean usePromptThroughoutProject = false;
    /**
     * The output level is kept as a string that starts as "2"; the setter stores any string as
     * given.
     */
    String macroVarOutputLevel = "2";
    String getPrintableType = "";

    /**
     * Each instance creates its own map, so user info added to one definition never appears on
     * another.
     */
    private HashMap<String, String> userInfo = new HashMap<String, String>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDefinitionType(String definitionType) {
        this.definitionType = definitionType;
    }

    public String getDefinitionType() {
        return definitionType;
    }

    public boolean isHideAtRuntime() {
        return hideAtRuntime;
    }

    public void setHideAtRuntime(boolean hideAtRuntime) {
        this.hideAtRuntime = hideAtRuntime;
    }

    public boolean isReadOnlyValues() {
        return readOnlyValues;
    }

    public void setReadOnlyValues(boolean readOnlyValues) {
        this.readOnlyValues = readOnlyValues;
    }

    public boolean isUsePromptThroughoutProject() {
        return usePromptThroughoutProject;
    }

    public void setUsePromptThroughoutProject(boolean usePromptThroughoutProject) {
        this.usePromptThroughoutProject = usePromptThroughoutProject;
    }

    public String getMacroVarOutputLevel() {
        return macroVarOutputLevel;
    }

    public void setMacroVarOutputLevel(String macroVarOutputLevel) {
        this.macroVarOutputLevel = macroVarOutputLevel;
    }

    /**
     * Returns the map itself rather than a copy, so a caller that puts or removes entries changes
     * this definition's user info directly.
     */
    public HashMap<String, String> getUserInfo() {
        return userInfo;
    }

    /**
     * A repeated key replaces the earlier value because HashMap keeps one value per key, and
     * HashMap also accepts a null key or value.
     */
    public void addUserInfoMapItem(String key, String val) {
        this.userInfo.put(key, val);
    }

    public String getPrintableType() {
        return "";
    }
}
