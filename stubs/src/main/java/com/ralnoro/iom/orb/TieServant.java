// Stand-in for the compute server client library: common base of the event POA ties; the in-process server
// calls the tie's delegate directly instead of dispatching marshalled requests.
package com.ralnoro.iom.orb;

import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.ServerRequest;
import org.omg.PortableServer.DynamicImplementation;
import org.omg.PortableServer.POA;

public abstract class TieServant extends DynamicImplementation {
	private final Object impl;
	private final String id;

	protected TieServant(Object impl, String id) {
		this.impl = impl;
		this.id = id;
	}

	public Object _delegate() {
		return impl;
	}

	@Override
	public void invoke(ServerRequest request) {
		// Unlike a real servant, never handles a request.
		throw new NO_IMPLEMENT("requests are not marshalled in the in-process stand-in");
	}

	@Override
	public String[] _all_interfaces(POA poa, byte[] objectId) {
		return new String[] { id };
	}
}
