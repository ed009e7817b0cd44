// Stand-in for com.ralnoro.prompts.definitions.OLAPMemberNameDefinitionInterface of the maker's library: a prompt for a cube member.
package com.ralnoro.prompts.definitions;

public interface OLAPMemberNameDefinitionInterface extends PromptDefinitionInterface {
}
