// Stand-in for com.ralnoro.services.information.metadata.prompt.BaseOMRPromptInterface of the maker's
// library: the prompt metadata attached to a metadata object.
package com.ralnoro.services.information.metadata.prompt;

public interface BaseOMRPromptInterface {
}
