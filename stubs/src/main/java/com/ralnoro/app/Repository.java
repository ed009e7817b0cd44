// Stand-in for com.ralnoro.app.Repository of the maker's library, with only the members this project calls.
package com.ralnoro.app;

public class Repository {
    public static Object getDefaultRepository() {
        throw new UnsupportedOperationException("getDefaultRepository");
    }

    public Plugin[] find(PickList a0) {
        throw new UnsupportedOperationException("find");
    }
}
