package com.ralnoro.sasstudio.tools.egp.components.elements;

import java.util.Vector;

/**
 * Shortcut to a task: the id of the task it points at and the ids of its inputs.
 */
public class ShortCutToTask extends BaseShortCutElement {

	private String parent = "";
	/**
	 * Null until set, so callers must check for null before iterating.
	 */
	private Vector<String> inputIds = null;

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	/**
	 * Returns the held vector itself, or null if none was set; changes made through it change this
	 * shortcut.
	 */
	public Vector<String> getInputIds() {
		return inputIds;
	}

	public void setInputIds(Vector<String> inputIds) {
		this.inputIds = inputIds;
	}
}
