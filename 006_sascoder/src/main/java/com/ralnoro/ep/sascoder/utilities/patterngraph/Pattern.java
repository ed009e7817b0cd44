package com.ralnoro.ep.sascoder.utilities.patterngraph;

import java.util.ArrayList;

/************************************************************************************************************

Class Description:

	This class represents a pattern in a pattern graph.  A pattern has a unique name and contains
	a label.  A pattern contains links to only root elements (elements in the the pattern which originate additional graphs)
	This class is intended for internal use in the PatternGraph class and should not be accessed directly.

************************************************************************************************************/
public class Pattern {
	
	// Constructors
	public Pattern(String name, String label) {

		// Name is the key in PatternGraph's pattern map and must be unique there.
		Name = name;
		Label = label;
	}

	// Public members
	public String Name;
	public String Label;

	// Members
	ArrayList<Element> Links = new ArrayList<Element>();		// links which only point at root elements in the pattern
}
