// Stand-in for the compute server client library's helper of IFileInfo.
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.orb.IOMObject;

public final class IFileInfoHelper {
	private IFileInfoHelper() {
	}

	public static IFileInfo narrow(org.omg.CORBA.Object obj) {
		return IOMObject.narrow(obj, IFileInfo.class);
	}
}
