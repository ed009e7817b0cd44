package com.ralnoro.sasstudio.tools.pfd.components;

import java.util.UUID;

/**
 * An input or output port of a step; connectors join an output port to an input port.
 */
public class Port {

	private String id;
	private String stepId;
	private String type;

	/**
	 * @param step the step the port belongs to
	 * @param type "input" or "output"
	 */
	public Port(Step step, String type) {
		// Each port gets a fresh random id. Only the step's id is copied, so a later setId on the
		// step is not seen here.
		this.id = UUID.randomUUID().toString();
		this.stepId = step.getId();
		this.type = type;
	}

	public String getId() {
		return id;
	}
	public String getStepId() {
		return stepId;
	}
	public String getType() {
		return type;
	}
}
