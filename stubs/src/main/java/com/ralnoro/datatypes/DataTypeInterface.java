// Stand-in for com.ralnoro.datatypes.DataTypeInterface of the maker's library, with only the members this project calls.
package com.ralnoro.datatypes;

import java.util.Locale;

public interface DataTypeInterface {
    Object coerceValue(Object a0, Locale a1);

    Object getDisplayString(Object a0, Locale a1);

    /** The macro variables (name to value) that carry the value of the prompt */
    java.util.Map<String, String> getMacroVariableValues(com.ralnoro.prompts.definitions.PromptDefinitionInterface prompt, Object value, Locale locale);
}
