// Stand-in for com.ralnoro.services.deployment.CorePlatformServices of the maker's library, with only the members this project calls.
package com.ralnoro.services.deployment;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.security.AuthenticationServiceInterface;
import com.ralnoro.services.session.SessionServiceInterface;
import com.ralnoro.services.user.UserServiceInterface;
import java.rmi.RemoteException;

public class CorePlatformServices {
    public static InformationServiceInterface getInformationService() {
        throw new UnsupportedOperationException("getInformationService");
    }

    public static UserServiceInterface getUserService() {
        throw new UnsupportedOperationException("getUserService");
    }

    public static SessionServiceInterface getSessionService() {
        throw new UnsupportedOperationException("getSessionService");
    }

    public static void setEnvironment(Environment a0) throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("setEnvironment");
    }

    public static void startServices() throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("startServices");
    }

    public static AuthenticationServiceInterface getAuthenticationService() {
        throw new UnsupportedOperationException("getAuthenticationService");
    }

    public static void terminateServices() {
        throw new UnsupportedOperationException("terminateServices");
    }
}
