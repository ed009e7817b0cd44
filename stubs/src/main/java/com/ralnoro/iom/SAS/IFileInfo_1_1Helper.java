// Stand-in for the compute server client library's helper of IFileInfo_1_1.
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.orb.IOMObject;

public final class IFileInfo_1_1Helper {
	private IFileInfo_1_1Helper() {
	}

	public static IFileInfo_1_1 narrow(org.omg.CORBA.Object obj) {
		return IOMObject.narrow(obj, IFileInfo_1_1.class);
	}
}
