// Stand-in for the compute server client library's helper of ILanguageService_1_1.
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.orb.IOMObject;

public final class ILanguageService_1_1Helper {
	private ILanguageService_1_1Helper() {
	}

	public static ILanguageService_1_1 narrow(org.omg.CORBA.Object obj) {
		return IOMObject.narrow(obj, ILanguageService_1_1.class);
	}
}
