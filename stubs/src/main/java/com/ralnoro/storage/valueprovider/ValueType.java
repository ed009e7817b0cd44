// Stand-in for com.ralnoro.storage.valueprovider.ValueType of the maker's library: the form in which a
// value provider hands out its values.
package com.ralnoro.storage.valueprovider;

public enum ValueType {
    LIST
}
