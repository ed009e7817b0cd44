// Stand-in for com.ralnoro.prompts.groups.PromptGroupInterface of the maker's library: a group of
// prompts (of a stored process).
package com.ralnoro.prompts.groups;

public interface PromptGroupInterface {
}
