// Stand-in for com.ralnoro.net.crypto.Crypto of the maker's library, with only the members this project calls.
package com.ralnoro.net.crypto;

public class Crypto {
    public String getName() {
        throw new UnsupportedOperationException("getName");
    }
}
