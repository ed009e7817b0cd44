/*
 * Pairs a connection point with the CORBA integer holder for its handle so the two travel
 * together. Both stay null until set.
 */
package com.ralnoro.ep.sascoder.domain;

import com.ralnoro.iom.SASIOMDefs.ConnectionPoint;

import org.omg.CORBA.IntHolder;

public class OdaDmConnectionPointHolder {
	
	ConnectionPoint cp;
	IntHolder handleHolder;
	

	public ConnectionPoint getCp() {
		return cp;
	}
	public void setCp(ConnectionPoint cp) {
		this.cp = cp;
	}
	public IntHolder getHandleHolder() {
		return handleHolder;
	}
	public void setHandleHolder(IntHolder handleHolder) {
		this.handleHolder = handleHolder;
	}
	
}
