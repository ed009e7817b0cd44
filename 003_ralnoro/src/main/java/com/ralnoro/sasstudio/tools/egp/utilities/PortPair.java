package com.ralnoro.sasstudio.tools.egp.utilities;

import com.ralnoro.sasstudio.tools.pfd.components.Port;

/**
 * The input and the output port made for one step, kept together so connectors can find them by
 * the step's EG id.
 */
public class PortPair {

	private Port inputPort;
	private Port outputPort;

	/**
	 * Both ports are fixed here; the class has no setters.
	 */
	public PortPair(Port inputPort, Port outputPort) {
		this.inputPort = inputPort;
		this.outputPort = outputPort;
	}

	public Port getInputPort() {
		return inputPort;
	}

	public Port getOutputPort() {
		return outputPort;
	}
}
