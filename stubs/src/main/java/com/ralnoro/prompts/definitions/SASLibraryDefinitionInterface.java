// Stand-in for com.ralnoro.prompts.definitions.SASLibraryDefinitionInterface of the maker's library: a prompt for a library.
package com.ralnoro.prompts.definitions;

public interface SASLibraryDefinitionInterface extends PromptDefinitionInterface {
}
