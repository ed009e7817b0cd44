// Stand-in for com.ralnoro.net.crypto.Crypto of the maker's library, with only the members this project calls:
// a cryptography service named by the algorithm it uses.
package com.ralnoro.net.crypto;

public class Crypto {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
