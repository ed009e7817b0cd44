// Stand-in for com.ralnoro.prompts.definitions.DataSourceColumnDefinitionInterface of the maker's library: a prompt for a column of a data source.
package com.ralnoro.prompts.definitions;

public interface DataSourceColumnDefinitionInterface extends PromptDefinitionInterface {
}
