// Stand-in for the compute server client library's connection point container.
package com.ralnoro.iom.SASIOMDefs;

public interface ConnectionPointContainer extends org.omg.CORBA.Object {
	void FindConnectionPoint(CP_ID id, ConnectionPointHolder holder);
}
