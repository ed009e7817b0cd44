// Stand-in for the compute server client library's helper of IFileService_1_4.
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.orb.IOMObject;

public final class IFileService_1_4Helper {
	private IFileService_1_4Helper() {
	}

	public static IFileService_1_4 narrow(org.omg.CORBA.Object obj) {
		return IOMObject.narrow(obj, IFileService_1_4.class);
	}
}
