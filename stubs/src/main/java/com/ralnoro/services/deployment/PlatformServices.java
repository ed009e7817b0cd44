// Stand-in for com.ralnoro.services.deployment.PlatformServices of the maker's library, with only the members this project calls.
package com.ralnoro.services.deployment;

import com.ralnoro.services.ServiceException;
import java.rmi.RemoteException;
import javax.security.auth.login.AppConfigurationEntry;

public class PlatformServices {
    public static void setJAASAppConfigurationEntry(AppConfigurationEntry[] a0) throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("setJAASAppConfigurationEntry");
    }

    public static void setServicesConfiguration(PlatformServicesConfiguration a0) throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("setServicesConfiguration");
    }
}
