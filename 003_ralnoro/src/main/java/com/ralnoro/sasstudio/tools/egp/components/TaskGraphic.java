package com.ralnoro.sasstudio.tools.egp.components;

/**
 * Graphic of a task node. includedInCPF is set once the node became a step of the converted flow,
 * so the nodes left out can be reported.
 */
public class TaskGraphic extends BaseGraphic {

	/**
	 * Width and height stay 0 until the node is sized.
	 */
	private int width = 0;
	private int height = 0;
	/**
	 * Starts false for every node and stays false for the nodes that were left out.
	 */
	private boolean includedInCPF = false;

	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public boolean isIncludedInCPF() {
		return includedInCPF;
	}
	public void setIncludedInCPF(boolean includedInCPF) {
		this.includedInCPF = includedInCPF;
	}
}
