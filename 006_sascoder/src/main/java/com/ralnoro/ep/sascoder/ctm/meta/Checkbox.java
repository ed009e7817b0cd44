/*
 * Checkbox option that only changes inputType to "checkbox" and renders through the base blocks.
 */
package com.ralnoro.ep.sascoder.ctm.meta;

public class Checkbox extends CTMOption
{
	public Checkbox()
	{
		typeName = "checkbox";
	}
}
