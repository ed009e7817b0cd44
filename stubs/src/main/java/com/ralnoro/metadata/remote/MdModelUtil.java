// Stand-in for com.ralnoro.metadata.remote.MdModelUtil of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

import com.ralnoro.services.user.UserContextInterface;
import java.rmi.RemoteException;

public class MdModelUtil {
    public static MdLibGenInterface getInstance(UserContextInterface a0, String a1, int a2) throws MdException, RemoteException {
        throw new UnsupportedOperationException("getInstance");
    }
}
