// Stand-in for the compute server client library's POA tie of event interface ILanguageLogEvent.
package com.ralnoro.iom.SASEvents;

import com.ralnoro.iom.orb.TieServant;

public class ILanguageLogEventPOATie extends TieServant {
	public ILanguageLogEventPOATie(ILanguageLogEventOperations delegate) {
		super(delegate, ILanguageLogEventHelper.id());
	}
}
