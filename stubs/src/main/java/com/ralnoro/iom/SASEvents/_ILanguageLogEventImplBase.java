// Stand-in for the compute server client library's implementation base of event interface ILanguageLogEvent: an
// in-process object the server calls back once it is advised on a connection point.
package com.ralnoro.iom.SASEvents;

import com.ralnoro.iom.orb.IOMObject;

public abstract class _ILanguageLogEventImplBase extends IOMObject implements ILanguageLogEventOperations {
	@Override
	public String[] _ids() {
		return new String[] { ILanguageLogEventHelper.id() };
	}
}
