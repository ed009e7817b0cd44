// Stand-in for com.ralnoro.prompts.definitions.IntegerDefinitionInterface of the maker's library: a prompt for a whole number.
package com.ralnoro.prompts.definitions;

public interface IntegerDefinitionInterface extends PromptDefinitionInterface {
    int getMinimum();

    int getMaximum();
}
