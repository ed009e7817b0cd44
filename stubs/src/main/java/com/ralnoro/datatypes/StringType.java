// Stand-in for com.ralnoro.datatypes.StringType of the maker's library: the character data type of a
// prompt's values.
package com.ralnoro.datatypes;

import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

public class StringType implements DataTypeInterface {
    public Object coerceValue(Object value, Locale locale) {
        return value == null ? null : value.toString();
    }

    public Object getDisplayString(Object value, Locale locale) {
        return value == null ? "" : value.toString();
    }

    /** One macro variable, named as the prompt, holding the value's text */
    public Map<String, String> getMacroVariableValues(PromptDefinitionInterface prompt, Object value, Locale locale) {
        return Collections.singletonMap(prompt.getPromptName(), String.valueOf(getDisplayString(value, locale)));
    }
}
