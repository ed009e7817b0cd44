// Stand-in for com.ralnoro.meta.SASOMI.IServer of the maker's library, with only the members this project calls.
package com.ralnoro.meta.SASOMI;

import org.omg.CORBA.StringHolder;

public interface IServer {
    void Status(String a0, StringHolder a1, String a2);
}
