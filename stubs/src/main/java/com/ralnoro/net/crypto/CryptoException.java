// Stand-in for com.ralnoro.net.crypto.CryptoException of the maker's library, with only the members this project calls.
package com.ralnoro.net.crypto;

import java.security.GeneralSecurityException;

public class CryptoException extends Exception {
    public CryptoException(String a0) {
        super(a0);
    }

    public CryptoException(GeneralSecurityException a0) {
        super(a0);
    }

    public CryptoException(String a0, InterruptedException a1) {
        super(a0, a1);
    }
}
