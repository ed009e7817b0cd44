// Stand-in for the connection services' connection: the object reference of the server connected to.
package com.ralnoro.services.connection;

import java.rmi.RemoteException;

import com.ralnoro.services.ServiceException;

public interface ConnectionInterface {
	org.omg.CORBA.Object getObject() throws RemoteException;

	void close();
}
