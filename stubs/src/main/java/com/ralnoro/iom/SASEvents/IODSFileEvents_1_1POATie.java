// Stand-in for the compute server client library's POA tie of event interface IODSFileEvents_1_1.
package com.ralnoro.iom.SASEvents;

import com.ralnoro.iom.orb.TieServant;

public class IODSFileEvents_1_1POATie extends TieServant {
	public IODSFileEvents_1_1POATie(IODSFileEvents_1_1Operations delegate) {
		super(delegate, IODSFileEvents_1_1Helper.id());
	}
}
