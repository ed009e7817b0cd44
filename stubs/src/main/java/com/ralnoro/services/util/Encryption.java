// Stand-in for com.ralnoro.services.util.Encryption of the maker's library, with only the members this project calls.
package com.ralnoro.services.util;

import com.ralnoro.services.ServiceException;
import java.rmi.RemoteException;

public class Encryption {
    public static String decrypt(String a0) throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("decrypt");
    }
}
