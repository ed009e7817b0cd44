package com.ralnoro.sasstudio.tools.egp.components.elements;

/**
 * Base for shortcut elements that point at another element by its input refId.
 */
public class BaseShortCutElement extends BaseElement {

	//refId of input
	String inputId = "";
	//used to indicate if step has been created
	boolean stepCreated = false;

	public String getInputId() {
		return inputId;
	}

	public void setInputId(String inputId) {
		this.inputId = inputId;
	}

	public boolean isStepCreated() {
		return stepCreated;
	}

	public void setStepCreated(boolean stepCreated) {
		this.stepCreated = stepCreated;
	}
}
