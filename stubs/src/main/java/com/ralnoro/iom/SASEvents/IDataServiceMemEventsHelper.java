// Stand-in for the compute server client library's helper of event interface IDataServiceMemEvents.
package com.ralnoro.iom.SASEvents;

import com.ralnoro.iom.orb.IOMObject;

public final class IDataServiceMemEventsHelper {
	private IDataServiceMemEventsHelper() {
	}

	public static String id() {
		return IOMObject.eventId(IDataServiceMemEventsOperations.class);
	}
}
