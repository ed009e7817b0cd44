// Stand-in for com.ralnoro.datatypes.CollectionType of the maker's library: the type of a prompt that
// takes several values, each of the type of data it wraps.
package com.ralnoro.datatypes;

import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

import java.util.Locale;
import java.util.Map;

public class CollectionType implements DataTypeInterface {
    private final DataTypeInterface _typeOfData;

    public CollectionType(DataTypeInterface typeOfData) {
        _typeOfData = typeOfData;
    }

    public DataTypeInterface getTypeOfData() {
        return _typeOfData;
    }

    public Object coerceValue(Object value, Locale locale) {
        return _typeOfData.coerceValue(value, locale);
    }

    public Object getDisplayString(Object value, Locale locale) {
        return _typeOfData.getDisplayString(value, locale);
    }

    public Map<String, String> getMacroVariableValues(PromptDefinitionInterface prompt, Object value, Locale locale) {
        return _typeOfData.getMacroVariableValues(prompt, value, locale);
    }
}
