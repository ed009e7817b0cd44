/*
 * Holds the drawing state of one node of a flow view as plain fields with getters and setters and
 * no logic: a type and id, a position, display flags, a label, a rotation and line width, and the
 * id of the element shown. Nothing is checked or derived, so each value reads back exactly as it
 * was set, and subclasses add their own size or state.
 */
package com.ralnoro.sasstudio.tools.egp.components;

/**
 * Common part of the graphics of a process flow view: where and how a node is drawn, and the id
 * of the element it shows.
 */
public class BaseGraphic {

	/**
	 * The strings start empty rather than null, but the setters store whatever they are given,
	 * null included.
	 */
	private String type = "";
	private String id = "";
	/**
	 * The position is kept in whole units starting at 0,0; negative values are accepted as they
	 * are.
	 */
	private int posX = 0;
	private int posY = 0;
	/**
	 * Visible is the only flag that starts true; every other flag starts false.
	 */
	private boolean visible = true;
	private boolean fill = false;
	private boolean border = false;
	private boolean autosize = false;
	private boolean removable = false;
	private boolean child = false;
	private boolean selected = false;
	private String label = "";
	private int rotation = 0;
	private int lineWidth = 0;
	// id of the element this graphic shows
	private String elementId = "";

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getPosX() {
		return posX;
	}
	public void setPosX(int posX) {
		this.posX = posX;
	}
	public int getPosY() {
		return posY;
	}
	public void setPosY(int posY) {
		this.posY = posY;
	}
	public boolean isVisible() {
		return visible;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	public boolean isFill() {
		return fill;
	}
	public void setFill(boolean fill) {
		this.fill = fill;
	}
	public boolean isBorder() {
		return border;
	}
	public void setBorder(boolean border) {
		this.border = border;
	}
	public boolean isAutosize() {
		return autosize;
	}
	public void setAutosize(boolean autosize) {
		this.autosize = autosize;
	}
	public boolean isRemovable() {
		return removable;
	}
	public void setRemovable(boolean removable) {
		this.removable = removable;
	}
	public boolean isChild() {
		return child;
	}
	public void setChild(boolean child) {
		this.child = child;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public int getRotation() {
		return rotation;
	}
	public void setRotation(int rotation) {
		this.rotation = rotation;
	}
	public int getLineWidth() {
		return lineWidth;
	}
	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}
	public String getElementId() {
		return elementId;
	}
	public void setElementId(String elementId) {
		this.elementId = elementId;
	}
}
