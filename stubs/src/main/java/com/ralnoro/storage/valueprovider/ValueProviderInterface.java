// Stand-in for com.ralnoro.storage.valueprovider.ValueProviderInterface of the maker's library: gives
// the values a prompt may choose from.
package com.ralnoro.storage.valueprovider;

import java.util.List;
import java.util.Locale;

public interface ValueProviderInterface {
    List<?> getValues(Locale locale, ValueType type) throws ValueProviderException;
}
