// Stand-in for the compute server client library's helper of event interface IODSFileEvents_1_1.
package com.ralnoro.iom.SASEvents;

import com.ralnoro.iom.orb.IOMObject;

public final class IODSFileEvents_1_1Helper {
	private IODSFileEvents_1_1Helper() {
	}

	public static String id() {
		return IOMObject.eventId(IODSFileEvents_1_1Operations.class);
	}
}
