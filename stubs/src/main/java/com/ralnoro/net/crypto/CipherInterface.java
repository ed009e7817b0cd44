// Stand-in for com.ralnoro.net.crypto.CipherInterface of the maker's library, with only the members this project calls.
package com.ralnoro.net.crypto;

public interface CipherInterface {

}
