// Stand-in for the compute server client library's POA tie of event interface IDataServiceMemEvents.
package com.ralnoro.iom.SASEvents;

import com.ralnoro.iom.orb.TieServant;

public class IDataServiceMemEventsPOATie extends TieServant {
	public IDataServiceMemEventsPOATie(IDataServiceMemEventsOperations delegate) {
		super(delegate, IDataServiceMemEventsHelper.id());
	}
}
