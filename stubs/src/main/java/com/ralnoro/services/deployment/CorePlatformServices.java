// Stand-in for com.ralnoro.services.deployment.CorePlatformServices of the maker's library, with only the members this project calls.
package com.ralnoro.services.deployment;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.security.AuthenticationServiceInterface;
import com.ralnoro.services.session.SessionServiceInterface;
import com.ralnoro.services.user.UserServiceInterface;
import java.rmi.RemoteException;

public class CorePlatformServices {
    public static InformationServiceInterface getInformationService() throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("getInformationService");
    }

    public static UserServiceInterface getUserService() throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("getUserService");
    }

    public static SessionServiceInterface getSessionService() throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("getSessionService");
    }

    public static void setEnvironment(Environment a0) throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("setEnvironment");
    }

    public static void startServices() throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("startServices");
    }

    public static AuthenticationServiceInterface getAuthenticationService() throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("getAuthenticationService");
    }

    public static void terminateServices() throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("terminateServices");
    }
}
