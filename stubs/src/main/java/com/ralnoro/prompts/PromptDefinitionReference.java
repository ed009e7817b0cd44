// Stand-in for com.ralnoro.prompts.PromptDefinitionReference of the maker's library, with only the members this project calls.
package com.ralnoro.prompts;

public class PromptDefinitionReference {
    public int getValue() {
        throw new UnsupportedOperationException("getValue");
    }
}
