// Stand-in for com.ralnoro.prompts.definitions.DoubleRangeDefinitionInterface of the maker's library: a range of decimal numbers.
package com.ralnoro.prompts.definitions;

public interface DoubleRangeDefinitionInterface extends BaseDefinitionRangeInterface {
    double getMinimum();

    double getMaximum();

    int getMinimumDecimalPlaces();

    int getMaximumDecimalPlaces();
}
