// Stand-in for com.ralnoro.prompts.groups.ModalGroupInterface of the maker's library: a group whose
// choice prompt decides which of its choice groups is shown.
package com.ralnoro.prompts.groups;

import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

public interface ModalGroupInterface extends TransparentGroupInterface {
    PromptDefinitionInterface getChoiceDefinition();
}
