/*
 * WorkspaceObject that holds an ordered Vector of child workspace objects, empty on construction
 * and replaceable as a whole through setChildren.
 */
package com.ralnoro.ep.sascoder.rest.representations;

import java.util.Vector;

public class Folder extends WorkspaceObject {
	private Vector<WorkspaceObject> children;
	
	public Folder() {
		children = new Vector<WorkspaceObject>();
	}
	
	public Vector<WorkspaceObject> getChildren() {
		return children;
	}

	public void setChildren(Vector<WorkspaceObject> children) {
		this.children = children;
	}
}
