// Stand-in for com.ralnoro.prompts.definitions.DateDefinitionInterface of the maker's library: a date prompt.
package com.ralnoro.prompts.definitions;

import com.ralnoro.util.DateTypes;

public interface DateDefinitionInterface extends PromptDefinitionInterface {
    DateTypes getDateType();
}
