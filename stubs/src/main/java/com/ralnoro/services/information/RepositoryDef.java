// Stand-in for com.ralnoro.services.information.RepositoryDef of the maker's library, with only the members this project calls.
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;
import java.rmi.RemoteException;

public class RepositoryDef {
    public RepositoryDef(String a0, String a1, String a2, String a3, String a4, String a5) {
    }

    public void setAuto(boolean a0) throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("setAuto");
    }

    public String getName() throws RemoteException {
        throw new UnsupportedOperationException("getName");
    }
}
