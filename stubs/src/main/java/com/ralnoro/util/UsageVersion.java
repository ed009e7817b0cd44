// Stand-in for com.ralnoro.util.UsageVersion of the maker's library, with only the members this project calls.
package com.ralnoro.util;

public class UsageVersion {
    private final int m_iMajor;
    private final int m_iMinor;

    public UsageVersion(int a0, int a1) {
        m_iMajor = a0;
        m_iMinor = a1;
    }

    /** The value stored in metadata: major * 1000000 + minor * 10000. */
    public double encode() {
        return m_iMajor * 1000000.0 + m_iMinor * 10000.0;
    }

    public int compareMajorMinor(UsageVersion a0) {
        throw new UnsupportedOperationException("compareMajorMinor");
    }

    public static UsageVersion decode(Double a0) {
        throw new UnsupportedOperationException("decode");
    }
}
