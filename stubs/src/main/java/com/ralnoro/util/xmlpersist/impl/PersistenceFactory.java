// Stand-in for com.ralnoro.util.xmlpersist.impl.PersistenceFactory of the maker's library, with only the members this project calls.
package com.ralnoro.util.xmlpersist.impl;

import com.ralnoro.util.xmlpersist.PromptsReadingContext;

public class PersistenceFactory {
    public static PromptsReadingContext newReadingContext(Object a0) {
        throw new UnsupportedOperationException("newReadingContext");
    }
}
