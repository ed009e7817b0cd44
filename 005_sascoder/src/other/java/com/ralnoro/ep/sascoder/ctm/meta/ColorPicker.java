/*
 * Option that renders through the inherited CTMOption output with inputType "color".
 */
package com.ralnoro.ep.sascoder.ctm.meta;

public class ColorPicker extends CTMOption {
	/**
	 * Constructor for ColorPicker.
	 */
	public ColorPicker() {
		super();
		typeName = "color";
	}

}
