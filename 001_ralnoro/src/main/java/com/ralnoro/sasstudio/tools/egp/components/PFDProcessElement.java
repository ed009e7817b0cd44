/*
 * Element holding its own id, an optional TaskGraphic, a code string that starts empty, and a
 * Vector of dependency ids that starts null; getId and setId are overridden to use this class's id
 * field.
 */
package com.ralnoro.sasstudio.tools.egp.components;

import com.ralnoro.sasstudio.tools.egp.components.elements.BaseElement;

import java.util.Vector;

public class PFDProcessElement  extends BaseElement {
	String id;
	TaskGraphic  taskGraphic = null;
	String code = "";
	/**
	 * Ids of the decisions the element depends on; null until set.
	 */
	Vector<String> dependencies = null;
	
	
	@Override
	public String getId() {
		return id;
	}
	@Override
	public void setId(String id) {
		this.id = id;
	}
	public TaskGraphic getTaskGraphic() {
		return taskGraphic;
	}
	public void setTaskGraphic(TaskGraphic taskGraphic) {
		this.taskGraphic = taskGraphic;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	

	/**
	 * Returns the stored Vector itself, so callers share and can change it, and it is null until
	 * setDependencies runs.
	 */
	public Vector<String> getDependencies() {
		return dependencies;
	}
	public void setDependencies(Vector<String> dependencies) {
		this.dependencies = dependencies;
	}

}
