// Stand-in for com.ralnoro.prompts.definitions.TextDefinitionInterface of the maker's library: a text prompt.
package com.ralnoro.prompts.definitions;

import java.util.Locale;

public interface TextDefinitionInterface extends PromptDefinitionInterface {
    String getHint(Locale locale);

    boolean isMasked();

    boolean isAllowMultipleLines();

    /** -1 when not set */
    int getMinimumLength();

    /** -1 when not set */
    int getMaximumLength();
}
