// Stand-in for the compute server client library's POA tie of event interface ILanguageEvents_1_1.
package com.ralnoro.iom.SASEvents;

import com.ralnoro.iom.orb.TieServant;

public class ILanguageEvents_1_1POATie extends TieServant {
	public ILanguageEvents_1_1POATie(ILanguageEvents_1_1Operations delegate) {
		super(delegate, ILanguageEvents_1_1Helper.id());
	}
}
