// Stand-in for the compute server client library: base of the in-process server objects (a CORBA object
// reference whose ORB is the stand-in's own small ORB).
package com.ralnoro.iom.orb;

import java.util.Arrays;

import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.ObjectImpl;

public abstract class IOMObject extends ObjectImpl {
	@Override
	public String[] _ids() {
		return new String[] { getClass().getName() };
	}

	@Override
	public ORB _orb() {
		return StubORB.get();
	}

	@Override
	public boolean _is_a(String repositoryId) {
		return Arrays.asList(_ids()).contains(repositoryId);
	}

	/**
	 * Always false here; a remote CORBA reference asks its server.
	 */
	@Override
	public boolean _non_existent() {
		return false;
	}

	@Override
	public void _release() {
	}

	/** IDL-style narrow: the object itself when it has the wanted type, else BAD_PARAM. */
	public static <T> T narrow(org.omg.CORBA.Object obj, Class<T> type) {
		if (obj == null) {
			return null;
		}
		if (!type.isInstance(obj)) {
			throw new org.omg.CORBA.BAD_PARAM("not a " + type.getName());
		}
		return type.cast(obj);
	}

	/** Repository id of an event interface: "IDL:" + a GUID made from the interface name + ":1.0". */
	public static String eventId(Class<?> type) {
		return "IDL:" + java.util.UUID.nameUUIDFromBytes(type.getName().getBytes()) + ":1.0";
	}
}
