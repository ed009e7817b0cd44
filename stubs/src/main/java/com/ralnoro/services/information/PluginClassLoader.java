// Stand-in for com.ralnoro.services.information.PluginClassLoader of the maker's library, with only the members this project calls.
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.List;

public class PluginClassLoader {
    public ClassLoader getChildLoader(URL[] a0, List a1) throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("getChildLoader");
    }
}
