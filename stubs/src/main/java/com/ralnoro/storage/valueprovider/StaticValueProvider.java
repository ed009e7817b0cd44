// Stand-in for com.ralnoro.storage.valueprovider.StaticValueProvider of the maker's library: a value
// provider holding a fixed list of values.
package com.ralnoro.storage.valueprovider;

import com.ralnoro.util.ValueItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StaticValueProvider implements ValueProviderInterface {
    private final List<ValueItem> _values;

    public StaticValueProvider(List<ValueItem> values) {
        _values = new ArrayList<ValueItem>(values);
    }

    public List<?> getValues(Locale locale, ValueType type) {
        return new ArrayList<ValueItem>(_values);
    }
}
