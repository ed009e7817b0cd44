// Stand-in for com.ralnoro.services.user.UserIdentityInterface of the maker's library, with only the members this project calls.
package com.ralnoro.services.user;

import com.ralnoro.services.ServiceException;
import java.rmi.RemoteException;

public interface UserIdentityInterface {
    String getDomain() throws RemoteException;

    Object getPrincipal() throws RemoteException;

    Object getCredential() throws RemoteException;

    boolean isPrimary() throws RemoteException;

    void setAuthenticated(boolean value);

    void setDomain(String domain);

    Object getUserIdentity();

    void setUserIdentity(Object identity);

    String getResolvedUserName();

    void setPrincipal(Object principal);

    void setCredential(Object credential);

    String getMechanism();
}
