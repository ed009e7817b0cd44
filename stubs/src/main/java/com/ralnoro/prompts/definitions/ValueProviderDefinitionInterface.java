// Stand-in for com.ralnoro.prompts.definitions.ValueProviderDefinitionInterface of the maker's library: a prompt whose values come from a value provider.
package com.ralnoro.prompts.definitions;

import com.ralnoro.storage.valueprovider.ValueProviderInterface;

public interface ValueProviderDefinitionInterface extends PromptDefinitionInterface {
    ValueProviderInterface getValueProvider();

    /** Whether a value not in the provider's list may be typed in */
    boolean isAllowUserValues();
}
