// Stand-in for the compute server client library's helper of ISessionControl.
package com.ralnoro.iom.SASIOMCommon;

import com.ralnoro.iom.orb.IOMObject;

public final class ISessionControlHelper {
	private ISessionControlHelper() {
	}

	public static ISessionControl narrow(org.omg.CORBA.Object obj) {
		return IOMObject.narrow(obj, ISessionControl.class);
	}
}
