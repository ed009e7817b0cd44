// Stand-in for com.ralnoro.prompts.definitions.BaseDefinitionRangeInterface of the maker's library: a prompt for a range (a lower and an upper value).
package com.ralnoro.prompts.definitions;

import java.util.Locale;

public interface BaseDefinitionRangeInterface extends PromptDefinitionInterface {
    String getMinLabel(Locale locale);

    String getMaxLabel(Locale locale);
}
