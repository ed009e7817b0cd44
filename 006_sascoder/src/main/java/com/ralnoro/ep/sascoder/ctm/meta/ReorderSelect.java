/*
 * Select variant with inputType "reorderselect"; Select.setSourceLink refuses it.
 */
package com.ralnoro.ep.sascoder.ctm.meta;

public class ReorderSelect extends Select
{
	public ReorderSelect()
	{
		typeName = "reorderselect";
	}
}
