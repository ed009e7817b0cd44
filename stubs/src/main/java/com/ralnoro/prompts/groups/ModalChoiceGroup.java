// Stand-in for com.ralnoro.prompts.groups.ModalChoiceGroup of the maker's library: one choice of a
// modal group, with the value that selects it and the prompts it shows.
package com.ralnoro.prompts.groups;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ModalChoiceGroup implements PromptGroupInterface {
    private final String _value;
    private final String _label;
    private final List<Object> _members = new ArrayList<Object>();

    public ModalChoiceGroup(String value, String label) {
        _value = value;
        _label = label;
    }

    public String getValue() {
        return _value;
    }

    public String getPromptGroupLabel(Locale locale) {
        return _label;
    }

    public List<Object> getPromptDefinitionsAndSubgroups() {
        return _members;
    }
}
