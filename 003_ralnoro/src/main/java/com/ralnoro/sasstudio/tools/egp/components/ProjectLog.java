package com.ralnoro.sasstudio.tools.egp.components;

import com.ralnoro.sasstudio.tools.egp.components.elements.BaseElement;

/**
 * The project log of an EGP: whether it is enabled and whether anything was written to it.
 */
public class ProjectLog extends BaseElement {

	/**
	 * Both flags start false, so a new log is disabled and unwritten until they are set.
	 */
	private boolean enabled = false;
	private boolean writtenTo = false;

	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public boolean isWrittenTo() {
		return writtenTo;
	}
	public void setWrittenTo(boolean writtenTo) {
		this.writtenTo = writtenTo;
	}
}
