// Stand-in for com.ralnoro.services.information.browse.BrowseMetadataInterface of the maker's library, with only the members this project calls.
package com.ralnoro.services.information.browse;

import com.ralnoro.services.ServiceException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;

public interface BrowseMetadataInterface {
    Object get(String a0);

    Collection getSubfolders() throws ServiceException, RemoteException;

    Collection getMembers() throws ServiceException, RemoteException;

    List getParents();

    boolean isAFolder();

    Object getSmartType() throws ServiceException, RemoteException;

    String getNativeType();

    String getName();

    String getReposId();

    String getISEntityKey();
}
