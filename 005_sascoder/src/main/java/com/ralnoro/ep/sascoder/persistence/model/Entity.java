package com.ralnoro.ep.sascoder.persistence.model;

import com.ralnoro.ep.sascoder.utilities.xml.XElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The model of one persisted object type, read from its schema: its name, the optional finder
 * ("class:method", or a method of the builder) that locates an existing element, its properties
 * (Property children, by name, in schema order) and its relations (Relation children).
 */
public class Entity
{
	public String Name;
	public String Finder;
	public LinkedHashMap<String, Property> Properties = new LinkedHashMap<String, Property>();
	public ArrayList<Relation> Relations = new ArrayList<Relation>();

	public Entity(XElement xe)
	{
		Name = xe.getAttributeValue("Name");
		Finder = xe.getAttributeValue("Finder");
		for (XElement p : xe.elements("Property"))
		{
			Property property = new Property(p);
			// A later Property with the same Name replaces the earlier one but keeps the earlier
			// one's place in the schema order.
			Properties.put(property.Name, property);
		}
		// Relations keep schema order, and duplicates are kept.
		for (XElement r : xe.elements("Relation"))
		{
			Relations.add(new Relation(r));
		}
	}
}
