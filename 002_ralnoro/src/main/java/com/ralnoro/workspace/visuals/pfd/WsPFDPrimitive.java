/*
 * Contract for primitives that take part in the workspace panel: activation, editability, their
 * own popup items, default and delete actions, and drops, where the panel passes points relative
 * to getLocation.
 */
package com.ralnoro.workspace.visuals.pfd;

import java.awt.Point;
import java.util.List;

import javax.swing.Action;
import javax.swing.JPopupMenu;

public interface WsPFDPrimitive 
{
    public abstract Point getLocation();
	public abstract void addPopupMenuItems(JPopupMenu menu);
	public abstract void setActive(boolean bActive);
	public abstract boolean isActive();
	public abstract void setEditable(boolean bEditable);
	public abstract boolean isEditable();
	public abstract void setDefaultAction(Action actDefault);
	public abstract Action getDefaultAction(); 
	public abstract void setDeleteAction(Action actDelete);
	public abstract Action getDeleteAction(); 
	public abstract boolean isDropValid(Point ptEvent, List lObjects);
	public abstract boolean drop(Point ptEvent, List lObjects);
}
