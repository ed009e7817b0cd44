// Stand-in for com.ralnoro.prompts.groups.TransparentGroupInterface of the maker's library: a group
// whose prompts are shown as part of the group that holds it.
package com.ralnoro.prompts.groups;

public interface TransparentGroupInterface extends PromptGroupInterface {
}
