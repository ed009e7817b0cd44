/*
 * Extends BaseGraphic with separate collapsed and expanded sizes for a note plus word-wrap and
 * pinned flags. Each accessor reads or writes one field with no checks; all four sizes start at 0,
 * word wrap starts on and pinned starts off.
 */
package com.ralnoro.sasstudio.tools.egp.components;

public class NoteGraphic extends BaseGraphic {


	/**
	 * Collapsed and expanded sizes are stored independently; setting one pair never changes the
	 * other.
	 */
	private int widthCollapsed = 0;
	private int heightCollapsed = 0;
	private int widthExpanded = 0;
	private int heightExpanded = 0;
	private boolean wordWrap = true;
	private boolean pinned = false;
	
	public int getWidthCollapsed() {
		return widthCollapsed;
	}
	public void setWidthCollapsed(int widthCollapsed) {
		this.widthCollapsed = widthCollapsed;
	}
	public int getHeightCollapsed() {
		return heightCollapsed;
	}
	public void setHeightCollapsed(int heightCollapsed) {
		this.heightCollapsed = heightCollapsed;
	}
	public int getWidthExpanded() {
		return widthExpanded;
	}
	public void setWidthExpanded(int widthExpanded) {
		this.widthExpanded = widthExpanded;
	}
	public int getHeightExpanded() {
		return heightExpanded;
	}
	public void setHeightExpanded(int heightExpanded) {
		this.heightExpanded = heightExpanded;
	}
	public boolean isWordWrap() {
		return wordWrap;
	}
	public void setWordWrap(boolean wordWrap) {
		this.wordWrap = wordWrap;
	}
	public boolean isPinned() {
		return pinned;
	}
	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}
	
	
	
	
	
}
