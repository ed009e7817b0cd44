// Stand-in for the compute server client library's connection point: event sinks are advised and unadvised.
package com.ralnoro.iom.SASIOMDefs;

import org.omg.CORBA.IntHolder;

public interface ConnectionPoint extends org.omg.CORBA.Object {
	void Advise(org.omg.CORBA.Object sink, IntHolder cookie);

	void Unadvise(int cookie);
}
