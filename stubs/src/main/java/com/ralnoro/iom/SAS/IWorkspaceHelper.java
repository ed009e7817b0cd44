// Stand-in for the compute server client library's helper of IWorkspace.
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.orb.IOMObject;

public final class IWorkspaceHelper {
	private IWorkspaceHelper() {
	}

	public static IWorkspace narrow(org.omg.CORBA.Object obj) {
		return IOMObject.narrow(obj, IWorkspace.class);
	}
}
