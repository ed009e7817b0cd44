// Stand-in for the compute server client library's helper of the original language events interface (the
// stand-in's language service offers the 1.1 events only).
package com.ralnoro.iom.SASEvents;

import com.ralnoro.iom.orb.IOMObject;

public final class ILanguageEventsHelper {
	private ILanguageEventsHelper() {
	}

	public static String id() {
		return IOMObject.eventId(ILanguageEventsHelper.class);
	}
}
