// Stand-in for com.ralnoro.prompts.definitions.OutputFileDefinitionInterface of the maker's library: a prompt for a file to write.
package com.ralnoro.prompts.definitions;

public interface OutputFileDefinitionInterface extends PromptDefinitionInterface {
}
