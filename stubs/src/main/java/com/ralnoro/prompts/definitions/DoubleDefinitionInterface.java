// Stand-in for com.ralnoro.prompts.definitions.DoubleDefinitionInterface of the maker's library: a prompt for a decimal number.
package com.ralnoro.prompts.definitions;

public interface DoubleDefinitionInterface extends PromptDefinitionInterface {
    double getMinimum();

    double getMaximum();

    int getMinimumDecimalPlaces();

    int getMaximumDecimalPlaces();
}
