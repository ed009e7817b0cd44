// Stand-in for the compute server client library's implementation base of event interface IODSFileEvents_1_1: an
// in-process object the server calls back once it is advised on a connection point.
package com.ralnoro.iom.SASEvents;

import com.ralnoro.iom.orb.IOMObject;

public abstract class _IODSFileEvents_1_1ImplBase extends IOMObject implements IODSFileEvents_1_1Operations {
	@Override
	public String[] _ids() {
		return new String[] { IODSFileEvents_1_1Helper.id() };
	}
}
