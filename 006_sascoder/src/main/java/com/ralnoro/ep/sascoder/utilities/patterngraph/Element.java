package com.ralnoro.ep.sascoder.utilities.patterngraph;

import com.ralnoro.ep.sascoder.utilities.StringUtil;
import com.ralnoro.ep.sascoder.utilities.Util;
import com.ralnoro.ep.sascoder.utilities.xml.XAttribute;
import com.ralnoro.ep.sascoder.utilities.xml.XElement;

import java.text.MessageFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;

/************************************************************************************************************

Class Description:

	This class represents an element in a pattern graph.  An element has a unique ID and contains
	label/data.  An element can have links to other elements; each link is associated with a pattern.
	This class is intended for internal use in the PatternGraph class and should not be accessed directly.

************************************************************************************************************/
public class Element {
	
	// Constructors
	// Note: this is for internal use by PatternGraph
	Element(String label, IPatternGraphData data) {

		// Only this constructor validates; the id constructor accepts null data, which fromXML
		// relies on before filling Data in.
		if (StringUtil.isNullOrEmpty(label))
			throw(new IllegalArgumentException("label cannot be null"));
		if (data == null)
			throw(new IllegalArgumentException("data cannot be null"));
		Label = label;
		Data = data;
		// The random ID can collide, so PatternGraph.newElement retries until the key is unused.
		ID = Util.getUniqueKey(c_KeySize, false);
		Links = new HashMap<String, ArrayList<Element>>();
	}
	// Note: this is for internal use by PatternGraph
	Element(String label, IPatternGraphData data, String id) {

		Label = label;
		Data = data;
		ID = id;
		Links = new HashMap<String, ArrayList<Element>>();
	}

	// Public members
	public String ID;
	public String Label;
	public IPatternGraphData Data;

	// Internal methods: the following are called by PatternGraph after error-checking
	// Note: addPattern really only needs to be called on linked elements where the pattern is not
	//		 part of the publicly-accessible pattern collection in PatternGraph; adding it regardless
	//		 saves some error-checking time but requires the internal methods to be coordinated
	void addPattern(String pattern) {
		
		// An empty list under a pattern marks the element as belonging to that pattern even with
		// no outgoing links.
		if (!Links.containsKey(pattern))
			Links.put(pattern, new ArrayList<Element>());
	}
	/**
	 * Dropping the pattern also drops every outgoing link stored under it.
	 */
	void removePattern(String pattern) {
		
		if (Links.containsKey(pattern))
			Links.remove(pattern);
	}
	void addLink(String pattern, Element to) {

		// Make sure pattern is there
		if (!Links.containsKey(pattern))
			addPattern(pattern);

		// Forward link
		if (Links.get(pattern).contains(to))
			throw(new IllegalArgumentException(MessageFormat.format("Link already exists [{0}] {1} -> {2}", pattern, ID, to.ID)));
		// Duplicate links in one pattern are rejected by the check above, so each list holds a
		// target at most once.
		Links.get(pattern).add(to);

		// Reverse link
		to.addPattern(pattern);
	}
	/**
	 * This removes only the forward link; the pattern entry on the target stays, even if it came
	 * from addLink.
	 */
	void removeLink(String pattern, Element to) {
		
		if (!Links.containsKey(pattern))
			throw(new IllegalArgumentException("From element not in pattern"));
		if (!Links.get(pattern).contains(to))
			throw(new IllegalArgumentException("Link does not exist"));
		// The pattern key stays behind with a possibly empty list.
		Links.get(pattern).remove(to);
	}
	XElement getDataXML() throws Exception {
		
		String classname = Data.getClass().getName();
		// The class name is written so fromXML can load the data type by reflection and call its
		// no-argument constructor.
		return new XElement("Data", new XAttribute("id", ID), new XAttribute("class", classname), XElement.parse(Data.toXML()));
	}
	
	// Find all elements in the specified pattern
	static ArrayList<Element> getElements(String pattern, Object start) {

		// Breadth-first walk; queued is keyed by ID and guards against cycles and revisiting
		// shared elements.
		ArrayList<Element> elements = new ArrayList<Element>();
		HashMap<String, Boolean> queued = new HashMap<String, Boolean>();
		ArrayDeque<Element> toVisit = new ArrayDeque<Element>();
		// The start parameter can be either a PatternGraph pattern or an Element.  If it is a pattern, we add all root
		// elements of that pattern.  If it is an Element then we start with that element.
		if (start.getClass() == Pattern.class) {
			// When starting from a Pattern, its root elements are already queued, and because none
			// of them equals start, they are all returned.
			Pattern p = (Pattern) start;
			for(Element e : p.Links) {
				toVisit.add(e);
				queued.put(e.ID, true);
			}
		}
		else
			toVisit.add((Element) start);
			
		// Links in the AllPatterns entry are followed in every pattern walk, so pattern "x" also
		// reaches elements linked under "*".
		while (toVisit.size() > 0) {
			Element current = toVisit.pop();
			// Don't store the start element
			if (current != start)
				elements.add(current);
			for (String s : new String[] {pattern, PatternGraph.AllPatterns}) {
				if (current.Links.containsKey(s)) {
					for (Element e : current.Links.get(s)) {
						if (!queued.containsKey(e.ID)) {
							toVisit.add(e);
							queued.put(e.ID, true);
						}
					}
				}
			}
		}
		
		return elements;
	}
	// Find all elements directly linked from the specified element in the specified pattern
	static ArrayList<Element> getAdjacentElements(String pattern, Element element) {

		ArrayList<Element> elements = new ArrayList<Element>();
		if (element.Links.containsKey(pattern)) {
			for (Element e : element.Links.get(pattern))
				elements.add(e);
		}
		return elements;
	}

	// Members
	HashMap<String, ArrayList<Element>> Links;

	// Constants
	private final int c_KeySize = 8;
}
