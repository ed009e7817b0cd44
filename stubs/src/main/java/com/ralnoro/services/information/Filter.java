// Stand-in for com.ralnoro.services.information.Filter of the maker's library, with only the members this project calls.
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;
import java.rmi.RemoteException;

public class Filter {
    private String type;
    private String omrTemplate;
    private int omrFlags;

    public Filter(String a0, int a1, String a2) {
    }

    public Filter() {
    }

    public void setType(String a0) {
        type = a0;
    }

    /** The metadata type the found objects must have, or null for any */
    public String getType() {
        return type;
    }

    public void setFilterComponent(FilterComponent a0) {
        throw new UnsupportedOperationException("setFilterComponent");
    }

    public void setOMRTemplate(String a0) {
        omrTemplate = a0;
    }

    public void setOMRFlags(int a0) {
        omrFlags = a0;
    }

    public String getOMRTemplate() throws ServiceException, RemoteException {
        return omrTemplate;
    }

    public int getOMRFlags() throws ServiceException, RemoteException {
        return omrFlags;
    }
}
