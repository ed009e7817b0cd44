// Stand-in for com.ralnoro.services.util.XMLUtil of the maker's library, with only the members this project calls.
package com.ralnoro.services.util;

import com.ralnoro.services.ServiceException;
import java.rmi.RemoteException;

public class XMLUtil {
    public static String normalize(String a0) throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("normalize");
    }
}
