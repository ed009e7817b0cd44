// Stand-in for the compute server client library's holder of the same name (IDL out parameter).
package com.ralnoro.iom.SASIOMDefs;

public final class ConnectionPointHolder {
	public ConnectionPoint value;

	public ConnectionPointHolder() {
	}

	public ConnectionPointHolder(ConnectionPoint value) {
		this.value = value;
	}
}
