// Stand-in for the compute server client library's helper of IWorkspace_1_1.
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.orb.IOMObject;

public final class IWorkspace_1_1Helper {
	private IWorkspace_1_1Helper() {
	}

	public static IWorkspace_1_1 narrow(org.omg.CORBA.Object obj) {
		return IOMObject.narrow(obj, IWorkspace_1_1.class);
	}
}
