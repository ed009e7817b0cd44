// Stand-in for com.ralnoro.prompts.definitions.PromptDefinitionInterface of the maker's library: a stored process prompt's definition.
package com.ralnoro.prompts.definitions;

import com.ralnoro.datatypes.DataTypeInterface;

import java.util.Locale;

public interface PromptDefinitionInterface {
    String getPromptName();

    String getPromptLabel(Locale locale);

    DataTypeInterface getPromptDataType();

    boolean isRequired();

    boolean isHidden();

    boolean isFixed();

    boolean isDefaultValueSet();

    Object getDefaultValue();
}
