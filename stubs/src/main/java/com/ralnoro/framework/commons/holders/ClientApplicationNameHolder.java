// Stand-in for com.ralnoro.framework.commons.holders.ClientApplicationNameHolder of the maker's library, with only the members this project calls.
package com.ralnoro.framework.commons.holders;

public class ClientApplicationNameHolder {
    public static Object set(String a0) {
        throw new UnsupportedOperationException("set");
    }
}
