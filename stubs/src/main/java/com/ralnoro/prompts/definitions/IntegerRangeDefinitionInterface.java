// Stand-in for com.ralnoro.prompts.definitions.IntegerRangeDefinitionInterface of the maker's library: a range of whole numbers.
package com.ralnoro.prompts.definitions;

public interface IntegerRangeDefinitionInterface extends BaseDefinitionRangeInterface {
    int getMinimum();

    int getMaximum();
}
