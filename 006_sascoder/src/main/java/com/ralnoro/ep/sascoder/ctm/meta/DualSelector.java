/*
 * Select variant with inputType "dualselector"; Select's setters refuse multiple and sourceLink
 * for it.
 */
package com.ralnoro.ep.sascoder.ctm.meta;

public class DualSelector extends Select
{
	public DualSelector()
	{
		typeName = "dualselector";
	}
}
