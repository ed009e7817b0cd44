// Stand-in for com.ralnoro.services.information.metadata.PersonInterface of the maker's library, with only the members this project calls.
package com.ralnoro.services.information.metadata;

public interface PersonInterface {
    java.util.List getEmails() throws com.ralnoro.services.ServiceException, java.rmi.RemoteException;

}
