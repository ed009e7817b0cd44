// Stand-in for com.ralnoro.services.user.UserContextInterface of the maker's library, with only the members this project calls.
package com.ralnoro.services.user;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.security.RemoteCallbackHandler;
import java.rmi.RemoteException;
import java.util.List;

public interface UserContextInterface {
    RemoteCallbackHandler getChallengeCallbackHandler() throws RemoteException;

    void setChallengeCallbackHandler(Object a0) throws RemoteException;

    ServerInterface getAuthServer() throws ServiceException, RemoteException;

    void setChallengeCallbackHandler(RemoteCallbackHandler a0) throws RemoteException;

    void destroy() throws RemoteException;

    List getIdentities() throws RemoteException;

    String getResolvedUserId() throws ServiceException, RemoteException;

    void addIdentity(UserIdentityInterface a0) throws ServiceException, RemoteException;

    void removeIdentity(UserIdentityInterface a0) throws RemoteException;

    com.ralnoro.services.information.metadata.IdentityInterface getPerson() throws ServiceException, RemoteException;

    String getName() throws ServiceException, RemoteException;

    java.util.Locale getLocale() throws ServiceException, RemoteException;

    java.util.Set<com.ralnoro.services.security.login.PFSCredential> getPrivateCredentials() throws ServiceException, RemoteException;

    List getActions(String softwareComponentName, boolean includeDenied) throws ServiceException, RemoteException;

    java.util.Map<String, com.ralnoro.services.security.ApplicationAuthorization> getGrantedApplicationActions(String[] softwareComponentNames) throws ServiceException, RemoteException;
}
