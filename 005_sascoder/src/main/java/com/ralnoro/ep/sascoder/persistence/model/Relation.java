package com.ralnoro.ep.sascoder.persistence.model;

import com.ralnoro.ep.sascoder.utilities.xml.XElement;

/**
 * One relation of an Entity: the pattern graph pattern it links in, the target entity ("{self}" for
 * the element itself), the request elements it maps (MapTo), how many of them a request may hold
 * (Min, Max; Max unbounded when not given), and an optional handler ("class:method", or a method of
 * the builder) that makes the links itself.
 */
public class Relation
{
	public String Pattern;
	public String Target;
	public String MapTo;
	public String Handler;
	public int Min;
	public int Max;

	public Relation(XElement xe)
	{
		Pattern = xe.getAttributeValue("Pattern");
		Target = xe.getAttributeValue("Target");
		MapTo = xe.getAttributeValue("MapTo");
		Handler = xe.getAttributeValue("Handler");
		String min = xe.getAttributeValue("Min");
		// Min defaults to 0. A value that is not a whole number throws NumberFormatException.
		Min = (min == null) ? 0 : Integer.parseInt(min);
		String max = xe.getAttributeValue("Max");
		// Integer.MAX_VALUE marks an unbounded Max, so adding to it overflows; compare against it
		// instead.
		Max = (max == null) ? Integer.MAX_VALUE : Integer.parseInt(max);
	}
}
