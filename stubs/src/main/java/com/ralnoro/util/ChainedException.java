// Stand-in for com.ralnoro.util.ChainedException of the maker's library, with only the members this project calls.
package com.ralnoro.util;

import com.ralnoro.services.ServiceException;
import org.omg.CORBA.COMM_FAILURE;

public class ChainedException extends Exception {
    public static boolean chainContains(ServiceException a0, Class<COMM_FAILURE> a1) {
        throw new UnsupportedOperationException("chainContains");
    }
}
