// Stand-in for the compute server client library's helper of ConnectionPointContainer.
package com.ralnoro.iom.SASIOMDefs;

import com.ralnoro.iom.orb.IOMObject;

public final class ConnectionPointContainerHelper {
	private ConnectionPointContainerHelper() {
	}

	public static ConnectionPointContainer narrow(org.omg.CORBA.Object obj) {
		return IOMObject.narrow(obj, ConnectionPointContainer.class);
	}
}
