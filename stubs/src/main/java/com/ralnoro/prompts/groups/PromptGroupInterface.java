// Stand-in for com.ralnoro.prompts.groups.PromptGroupInterface of the maker's library: a group of
// prompts (of a stored process).
package com.ralnoro.prompts.groups;

public interface PromptGroupInterface {
    /** The group's prompt definitions and subgroups, in their order */
    java.util.List<?> getPromptDefinitionsAndSubgroups();

    String getPromptGroupLabel(java.util.Locale locale);
}
