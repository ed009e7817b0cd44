// Stand-in for com.ralnoro.prompts.definitions.ModalGroupDefinition of the maker's library: the choice
// prompt of a modal group, whose value picks one of the group's choice groups.
package com.ralnoro.prompts.definitions;

import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.datatypes.StringType;
import com.ralnoro.prompts.groups.ModalChoiceGroup;
import com.ralnoro.prompts.groups.ModalGroupInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ModalGroupDefinition implements PromptDefinitionInterface {
    private final String _name;
    private final String _label;
    private final Object _defaultValue;

    public ModalGroupDefinition(String name, String label, Object defaultValue) {
        _name = name;
        _label = label;
        _defaultValue = defaultValue;
    }

    /** The choice groups among the modal group's members, in their order */
    public List<ModalChoiceGroup> getModalChoiceGroups(ModalGroupInterface group) {
        List<ModalChoiceGroup> choices = new ArrayList<ModalChoiceGroup>();
        for (Object member : group.getPromptDefinitionsAndSubgroups())
            if (member instanceof ModalChoiceGroup)
                choices.add((ModalChoiceGroup) member);
        return choices;
    }

    public String getPromptName() {
        return _name;
    }

    public String getPromptLabel(Locale locale) {
        return _label;
    }

    public DataTypeInterface getPromptDataType() {
        return new StringType();
    }

    public boolean isRequired() {
        return true;
    }

    public boolean isHidden() {
        return false;
    }

    public boolean isFixed() {
        return false;
    }

    public boolean isDefaultValueSet() {
        return _defaultValue != null;
    }

    public Object getDefaultValue() {
        return _defaultValue;
    }
}
