// Stand-in for com.ralnoro.prompts.DynamicValueProviderInterface of the maker's library: a value
// provider whose values are looked up when the prompt is shown.
package com.ralnoro.prompts;

import com.ralnoro.storage.valueprovider.ValueProviderInterface;

public interface DynamicValueProviderInterface extends ValueProviderInterface {
}
