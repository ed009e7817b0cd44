// Stand-in for com.ralnoro.util.JavaCollectionPermuter of the maker's library, with only the members this project calls.
package com.ralnoro.util;

import java.util.List;

public class JavaCollectionPermuter {
    public static void move(List a0, int a1, int a2) {
        throw new UnsupportedOperationException("move");
    }

    public static void move(List a0, int[] a1, int a2) {
        throw new UnsupportedOperationException("move");
    }
}
