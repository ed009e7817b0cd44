// Stand-in for com.ralnoro.prompts.definitions.DataSourceDefinitionInterface of the maker's library: a prompt for a data source.
package com.ralnoro.prompts.definitions;

public interface DataSourceDefinitionInterface extends PromptDefinitionInterface {
}
