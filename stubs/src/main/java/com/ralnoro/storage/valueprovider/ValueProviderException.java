// Stand-in for com.ralnoro.storage.valueprovider.ValueProviderException of the maker's library: a
// prompt's value provider failed to give its values.
package com.ralnoro.storage.valueprovider;

public class ValueProviderException extends Exception {
    public ValueProviderException(String message) {
        super(message);
    }
}
