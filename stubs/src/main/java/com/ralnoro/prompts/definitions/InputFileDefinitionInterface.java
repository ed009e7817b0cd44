// Stand-in for com.ralnoro.prompts.definitions.InputFileDefinitionInterface of the maker's library: a prompt for a file to read.
package com.ralnoro.prompts.definitions;

public interface InputFileDefinitionInterface extends PromptDefinitionInterface {
}
