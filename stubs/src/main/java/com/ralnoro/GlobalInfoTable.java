// Stand-in for com.ralnoro.GlobalInfoTable of the maker's library, with only the members this project calls.
package com.ralnoro;

public class GlobalInfoTable {
    public static Class loadClass(String a0) throws ClassNotFoundException {
        return Class.forName(a0);
    }
}
