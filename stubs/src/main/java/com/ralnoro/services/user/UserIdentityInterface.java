// Stand-in for com.ralnoro.services.user.UserIdentityInterface of the maker's library, with only the members this project calls.
package com.ralnoro.services.user;

import com.ralnoro.services.ServiceException;
import java.rmi.RemoteException;

public interface UserIdentityInterface {
    Object getDomain() throws ServiceException, RemoteException;

    Object getPrincipal() throws ServiceException, RemoteException;

    Object getCredential() throws ServiceException, RemoteException;

    boolean isPrimary() throws ServiceException, RemoteException;

    void setAuthenticated(boolean value);

    void setDomain(String domain);

    Object getUserIdentity();

    void setUserIdentity(Object identity);

    String getResolvedUserName();

    void setPrincipal(Object principal);

    void setCredential(Object credential);

    String getMechanism();
}
