// Stand-in for com.ralnoro.prompts.definitions.SelectableDefinitionInterface of the maker's library: a prompt whose values are chosen from a list.
package com.ralnoro.prompts.definitions;

public interface SelectableDefinitionInterface extends PromptDefinitionInterface {
    int getMinimumValueCount();

    int getMaximumValueCount();

    /** How the list is shown; 302 is the list whose chosen values can be reordered */
    int getSelectionType();
}
