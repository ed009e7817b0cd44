// Stand-in for com.ralnoro.util.UsageVersion of the maker's library, with only the members this project calls.
package com.ralnoro.util;

public class UsageVersion {
    public UsageVersion(int a0, int a1) {
    }

    public int compareMajorMinor(UsageVersion a0) {
        throw new UnsupportedOperationException("compareMajorMinor");
    }

    public static UsageVersion decode(Double a0) {
        throw new UnsupportedOperationException("decode");
    }
}
