// Stand-in for com.ralnoro.services.ServiceException of the maker's library: the error of its services.
package com.ralnoro.services;

import java.rmi.RemoteException;

public class ServiceException extends Exception {
    private static final long serialVersionUID = 1L;

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(RemoteException cause, String message) {
        super(message, cause);
    }
}
