// Stand-in for com.ralnoro.prompts.definitions.ColorDefinitionInterface of the maker's library: a color prompt.
package com.ralnoro.prompts.definitions;

public interface ColorDefinitionInterface extends PromptDefinitionInterface {
}
