package com.ralnoro.ep.sascoder.persistence.model;

import com.ralnoro.ep.sascoder.utilities.xml.XElement;

/**
 * One property of an Entity: the item field it sets (Name), the request element it is read from
 * (MapTo; "{text}" for the request's text, or a comma separated list for Xml), how it is read (Type
 * and Kind), whether the request must hold it, and the file extension of an External property.
 */
public class Property
{
	public enum eFieldType { Enum, Date, String, External, Xml }

	/** Enum: Inferred from the file name, else Mapped; Date: Once, Every, Never; External: Inline, File */
	public enum eFieldKind { Mapped, Inferred, Once, Every, Never, Inline, File }

	public enum eFieldRequirement { Optional, Required }

	public String Name;
	public String MapTo;
	public eFieldType Type;
	public eFieldKind Kind;
	public eFieldRequirement Requirement;
	public String Extension;

	public Property(XElement xe)
	{
		Name = xe.getAttributeValue("Name");
		MapTo = xe.getAttributeValue("MapTo");
		// Type has no default, so the value must match a constant name exactly, case included, or
		// valueOf throws.
		Type = eFieldType.valueOf(xe.getAttributeValue("Type"));
		String kind = xe.getAttributeValue("Kind");
		// A missing Kind means Mapped whatever the Type is. A Kind that is given must be an exact
		// constant name.
		Kind = (kind == null) ? eFieldKind.Mapped : eFieldKind.valueOf(kind);
		String requirement = xe.getAttributeValue("Requirement");
		// A missing Requirement means Optional.
		Requirement = (requirement == null) ? eFieldRequirement.Optional : eFieldRequirement.valueOf(requirement);
		Extension = xe.getAttributeValue("Extension");
	}
}
