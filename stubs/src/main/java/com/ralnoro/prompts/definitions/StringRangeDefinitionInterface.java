// Stand-in for com.ralnoro.prompts.definitions.StringRangeDefinitionInterface of the maker's library: a range of text values.
package com.ralnoro.prompts.definitions;

public interface StringRangeDefinitionInterface extends BaseDefinitionRangeInterface {
    /** -1 when not set */
    int getMinimumLength();

    /** -1 when not set */
    int getMaximumLength();
}
