// Stand-in for the compute server client library's helper of event interface ILanguageLogEvent.
package com.ralnoro.iom.SASEvents;

import com.ralnoro.iom.orb.IOMObject;

public final class ILanguageLogEventHelper {
	private ILanguageLogEventHelper() {
	}

	public static String id() {
		return IOMObject.eventId(ILanguageLogEventOperations.class);
	}
}
