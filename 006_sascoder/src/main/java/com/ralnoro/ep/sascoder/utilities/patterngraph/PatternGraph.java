package com.ralnoro.ep.sascoder.utilities.patterngraph;

import com.ralnoro.ep.sascoder.utilities.StringUtil;
import com.ralnoro.ep.sascoder.utilities.Util;
import com.ralnoro.ep.sascoder.utilities.xml.XAttribute;
import com.ralnoro.ep.sascoder.utilities.xml.XDocument;
import com.ralnoro.ep.sascoder.utilities.xml.XElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/************************************************************************************************************

Class Description:

	This class represents a pattern graph.  An pattern graph can be a person's social graph, all of the pages
	in a website, or a client/server topology graph.  It's a very flexible data structure.
	
	A graph contains elements.  Each element has a unique key and can contain label and general data (objects).
	The "data" object must implement IPatternGraphData.

	Undo is supported and is optional.  Redo is the reverse of undo and is initiated only by calling "redo".

	Not all methods are thread safe.

************************************************************************************************************/
public class PatternGraph {

	/**
	 * stackCommand uses the mode to choose a stack: Normal and Redo push onto undo, Undo pushes
	 * onto redo, and Initialize and Off push nothing.
	 */
	enum eTrackMode {

		Initialize,		// until end of constructor, and while fromXML adds the loaded links
		Normal,			// undo/redo enabled
		Off,			// undo/redo disabled
		Redo,			// capture changes in the Redo stack
		Undo			// capture changes in the Undo stack
	}
	
	// Constructors
	public PatternGraph() {
		
		// Nothing to do here.  So don't use this.  :)
	}
	public PatternGraph(String name) throws Exception {
		
		Name = name;
		// AllPatterns is added here while the mode is Initialize, so creating it is never
		// undoable.
		ID = Util.getUniqueKey(8, false);
		addPattern(AllPatterns, "ALL");
		m_Mode = eTrackMode.Normal;
	}

	// Use this method to add a new pattern.
	public void addPattern(String name, String label) throws Exception {

		if (StringUtil.isNullOrEmpty(name))
			throw(new IllegalArgumentException("Name cannot be null"));
			
		if (StringUtil.isNullOrEmpty(label))
			throw(new IllegalArgumentException("Label cannot be null"));
			
		if (m_Patterns.containsKey(name))
			throw(new IllegalArgumentException("Pattern already exists"));
			
		// Each mutator stacks its inverse before changing state; replaying that inverse through
		// the public method stacks the opposite command in turn.
		stackCommand(new Command(getClass().getMethod("removePattern", String.class), new Object[] {name}));
		m_Patterns.put(name, new Pattern(name, label));
	}
	// Use this method to remove an existing pattern.
	// This method does NOT remove any elements linked to the pattern, only the pattern itself.
	public void removePattern(String name) throws Exception {

		if (StringUtil.isNullOrEmpty(name))
			throw(new IllegalArgumentException("Name cannot be null"));
			
		if (!m_Patterns.containsKey(name))
			throw(new IllegalArgumentException("Pattern not found"));
			
		stackCommand(new Command(getClass().getMethod("addPattern", String.class, String.class), new Object[] {name, m_Patterns.get(name).Label}));
		m_Patterns.remove(name);
	}

	// Use this method to add a root element link to the specified pattern
	public void addLink(String pattern, Element element) throws Exception {
		
		if (!m_Patterns.containsKey(pattern))
			throw(new IllegalArgumentException("Pattern not found"));
			
		if (m_Patterns.get(pattern).Links.contains(element))
			return;

		// If the link already exists, the method returns before stacking, so no undo entry is
		// recorded for the duplicate.
		stackCommand(new Command(getClass().getMethod("removeLink", String.class, Element.class), new Object[] {pattern, element}));
		m_Patterns.get(pattern).Links.add(element);
		element.addPattern(pattern);
	}
	// Use this method to add a new link specified by fromElement to toElement for pattern named "pattern".
	public void addLink(String pattern, Element from, Element to) throws Exception {

		if (!m_Patterns.containsKey(pattern))
			throw(new IllegalArgumentException(String.format("Pattern not found [%s]", pattern)));
			
		// Don't need to check for link -- Element handles that
		stackCommand(new Command(getClass().getMethod("removeLink", String.class, Element.class, Element.class), new Object[] {pattern, from, to}));
		from.addLink(pattern, to);
	}
	// Use this method to add a new link to the all-patterns pattern
	public void addLink(Element from, Element to) throws Exception {
		
		addLink(AllPatterns, from, to);
	}
	// Use this method to remove an existing root element link
	public void removeLink(String pattern, Element element) throws Exception {

		if (!m_Patterns.containsKey(pattern))
			throw(new IllegalArgumentException("Pattern not found"));
			
		if (!m_Patterns.get(pattern).Links.contains(element))
			throw(new IllegalArgumentException("Element not found"));
			
		stackCommand(new Command(getClass().getMethod("addLink", String.class, Element.class), new Object[] {pattern, element}));
		m_Patterns.get(pattern).Links.remove(element);
		// This clears all of the element's outgoing links in this pattern, not just the root
		// marker; undoing restores the root marker only.
		element.removePattern(pattern);
	}
	public void removeLink(String pattern, Element from, Element to) throws Exception {
		
		if (!m_Patterns.containsKey(pattern))
			throw(new IllegalArgumentException("Pattern not found"));
			
		stackCommand(new Command(getClass().getMethod("addLink", String.class, Element.class, Element.class), new Object[] {pattern, from, to}));
		from.removeLink(pattern, to);
	}
	public void removeLink(Element from, Element to) throws Exception {
		
		removeLink(AllPatterns, from, to);
	}

	// Use this method to get a label for any element.
	public String getLabel(Element e) {
		
		return e.Label;
	}
	// Use this method to update an element's label.
	public void setLabel(Element e, String label) throws Exception {
		
		// The old label is captured as the argument, so undo calls setLabel with it and records
		// the new label for redo.
		stackCommand(new Command(getClass().getMethod("setLabel", Element.class, String.class), new Object[] {e, e.Label}));
		e.Label = label;
	}
	// Use this method to get data from any element.
	public IPatternGraphData getData(Element e) {
		
		// While undo is tracked, return a clone of the data so that the underlying data is never touched
		if (m_Mode == eTrackMode.Off)
			return e.Data;
		else
			return e.Data.clone();
	}
	// Use this method to set data for any element.
	public void setData(Element e, IPatternGraphData data) throws Exception {
		
		// The previous Data reference is kept for undo, so later changes to that object also
		// change what undo restores.
		stackCommand(new Command(getClass().getMethod("setData", Element.class, IPatternGraphData.class), new Object[] {e, e.Data}));
		e.Data = data;
	}
	
	// Use this method to add a new element.
	public Element newElement(String label, IPatternGraphData data) {
		
		// Element creation is not undoable; no command is stacked.
		Element e;
		do {
			e = new Element(label, data);
		} while (m_Elements.containsKey(e.ID));	// ensure we don't have a random ID collision
		m_Elements.put(e.ID, e);
		return e;
	}
	// Use this method to add a new element with an ID.
	public Element newElement(String label, IPatternGraphData data, String id) {
		
		if (m_Elements.containsKey(id))
			throw(new IllegalArgumentException("Element with specified ID already exists"));
		Element e = new Element(label, data, id);
		m_Elements.put(id, e);
		return e;
	}
	
	// Use this method to undo a specified number of changes to the collection
	public void undo(int count) throws Exception {

		if (m_Mode == eTrackMode.Off)
			throw(new IllegalStateException("Undo is not enabled"));
			
		// During replay, each invoked inverse stacks its own inverse onto the redo stack.
		m_Mode = eTrackMode.Undo;
		try {
			for (int i = 0; i < count; i++) {
				if (m_UndoStack.size() > 0) {
					Command cmd = m_UndoStack.pop();
					// Reflection wraps any exception from the invoked method in
					// InvocationTargetException; the mode is still reset below.
					cmd.Method.invoke(this, cmd.Args);
				}
				else
					break;
			}
		} finally {
			// After undo or redo, even a failed one, the mode returns to Normal.
			m_Mode = eTrackMode.Normal;
		}
	}
	// Undoes the changes created with undo()
	public void redo(int count) throws Exception {

		if (m_Mode == eTrackMode.Off)
			throw(new IllegalStateException("Redo is not enabled"));
			
		m_Mode = eTrackMode.Redo;
		try {
			for (int i = 0; i < count; i++) {
				if (m_RedoStack.size() > 0) {
					Command cmd = m_RedoStack.pop();
					cmd.Method.invoke(this, cmd.Args);
				}
				else
					break;
			}
		} finally {
			m_Mode = eTrackMode.Normal;
		}
	}

	// Serialization
	public String toXML() throws Exception {

		XElement patterns = new XElement("Patterns");
		XElement elements = new XElement("Elements");
		XElement links = new XElement("Links");
		XElement data = new XElement("ElementData");

		XDocument doc = new XDocument(new XElement("PatternGraph", new XAttribute("name", Name), new XAttribute("id", ID),
					new XAttribute("version", c_Version), patterns, elements, links, data));

		// Walk the graph and keep track of everything
		HashMap<String, Boolean> visited = new HashMap<String, Boolean>();
		ArrayList<Element> toVisit = new ArrayList<Element>();
		for (Pattern p : m_Patterns.values()) {
			patterns.add(new XElement("Pattern", new XAttribute("name", p.Name), new XAttribute("label", p.Label)));
			for (Element rootElement : p.Links) {
				// Handle root elements
				links.add(new XElement("Link", new XAttribute("pattern", p.Name), new XAttribute("to", rootElement.ID)));
				// A root element already written under an earlier pattern gets its Link entry but
				// is not emitted again.
				if (!visited.containsKey(rootElement.ID))
					toVisit.add(rootElement);
				// Always mark this as visited
				visited.put(rootElement.ID, true);
			}
			// Handle all links
			while (toVisit.size() > 0) {
				// The walk is first-in first-out, so elements are written in breadth-first order.
				Element current = toVisit.remove(0);
				// Handle store the element
				elements.add(new XElement("Element", new XAttribute("label", current.Label), new XAttribute("id", current.ID)));
				data.add(current.getDataXML());
				for (Map.Entry<String, ArrayList<Element>> kvp : current.Links.entrySet()) {
					for (Element toElement : kvp.getValue()) {
						links.add(new XElement("Link", new XAttribute("pattern", kvp.getKey()),
								new XAttribute("from", current.ID), new XAttribute("to", toElement.ID)));
						if (!visited.containsKey(toElement.ID)) {
							// Keep in mind that we can only get back to this via a link; we always Add the link
							//		and then conditionally add it to the toVisit list if this is our first time traversing this element
							visited.put(toElement.ID, true);
							toVisit.add(toElement);
						}
					}
				}
			}
		}
		// Elements that no pattern root reaches are written too, with their links, so a reload keeps them
		for (Element current : m_Elements.values()) {
			if (visited.containsKey(current.ID))
				continue;
			elements.add(new XElement("Element", new XAttribute("label", current.Label), new XAttribute("id", current.ID)));
			data.add(current.getDataXML());
			for (Map.Entry<String, ArrayList<Element>> kvp : current.Links.entrySet())
				for (Element toElement : kvp.getValue())
					links.add(new XElement("Link", new XAttribute("pattern", kvp.getKey()),
							new XAttribute("from", current.ID), new XAttribute("to", toElement.ID)));
		}
		return doc.toString();
	}
	// Does not clear existing PatternGraph before adding data
	public void fromXML(String xml) throws Exception {

		// A fresh graph already holds AllPatterns, so one pattern is allowed; size 1 means a
		// constructed but unfilled graph.
		if (m_Patterns.size() > 1)
			throw(new IllegalStateException("Attempt to deserialize into an existing PatternGraph."));
				
		// Read back in the graph
		XDocument doc = new XDocument(xml);
		XElement pg = doc.element("PatternGraph");
		Name = pg.attribute("name").Value;
		ID = pg.attribute("id").Value;
		String verstr = pg.attribute("version").Value;
		// A stored version older than c_Version is rejected; newer versions are accepted.
		if (Integer.parseInt(c_Version) > Integer.parseInt(verstr))
			throw(new IllegalStateException("XML contains an unsupported PatternGraph version."));

		try {

			// Extract data
			for (XElement xe : pg.element("Patterns").elements())
				m_Patterns.put(xe.attribute("name").Value, new Pattern(xe.attribute("name").Value, xe.attribute("label").Value));
			for (XElement xe : pg.element("Elements").elements())
				m_Elements.put(xe.attribute("id").Value, new Element(xe.attribute("label").Value, null, xe.attribute("id").Value));

			// Add data to elements
			for (XElement xe : pg.element("ElementData").elements()) {
				@SuppressWarnings("rawtypes")
				Class cls = Class.forName(xe.attribute("class").Value, false, PatternGraph.class.getClassLoader());
				if (!IPatternGraphData.class.isAssignableFrom(cls))
					throw(new IllegalArgumentException("Element data class does not implement IPatternGraphData"));
				IPatternGraphData iData = (IPatternGraphData) cls.newInstance();
				iData.fromXML(xe.elements().get(0).toString());
				m_Elements.get(xe.attribute("id").Value).Data = iData;
			}

			// Add links; they are the loaded state, not changes, so no undo entry is stacked for them
			if (m_Mode != eTrackMode.Off)
				m_Mode = eTrackMode.Initialize;
			for (XElement xe : pg.element("Links").elements()) {
				if (xe.attribute("from") != null)
					addLink(xe.attribute("pattern").Value, m_Elements.get(xe.attribute("from").Value), m_Elements.get(xe.attribute("to").Value));
				else
					addLink(xe.attribute("pattern").Value, m_Elements.get(xe.attribute("to").Value));
			}
			if (m_Mode != eTrackMode.Off)
				m_Mode = eTrackMode.Normal;
		} catch (Exception ex) {
			// The original exception is discarded, so every parse or link failure appears as this
			// message only.
			throw(new IllegalArgumentException("XML contains an invalid or corrupted PatternGraph"));
		}
	}
	
	// Data accessors
	// Returns a clone of the internal list of patterns
	public ArrayList<Pattern> getPatterns() {
		
		return new ArrayList<Pattern>(m_Patterns.values());
	}
	// Returns a clone of the internal list of elements
	public ArrayList<Element> getElements() {
		
		return new ArrayList<Element>(m_Elements.values());
	}
	// Returns all the elements in the specified pattern (which can be PatternGraph.AllPatterns)
	// Remember that the returned list is static in time and does represent the then-current state of the graph.
	public ArrayList<Element> getElements(String pattern) {
		
		if (!m_Patterns.containsKey(pattern))
			throw(new IllegalArgumentException("Pattern not found"));
		// The Pattern object itself is the start, so all of its roots are included in the result.
		return Element.getElements(pattern, m_Patterns.get(pattern));
	}
	// Returns all the elements in the specified pattern linked to the specified start element (which can be PatternGraph.AllPatterns)
	// Remember that the returned list is static in time and does represent the then-current state of the graph.
	public ArrayList<Element> getElements(String pattern, Element startElement) {

		if (!m_Patterns.containsKey(pattern))
			throw(new IllegalArgumentException("Pattern not found"));
		return Element.getElements(pattern, startElement);
	}
	// Returns all immediately adjacent elements specified pattern (which can be PatternGraph.AllPatterns), (only roots to ALL patterns)
	// Remember that the returned list is static in time and does represent the then-current state of the graph.
	public ArrayList<Element> getAdjacentElements(String pattern) {
		
		if (!m_Patterns.containsKey(pattern))
			throw(new IllegalArgumentException("Pattern not found"));
		// Only root links are returned here, not links between elements.
		return new ArrayList<Element>(m_Patterns.get(pattern).Links);
	}
	// Returns all immediately adjacent elements in the specified pattern linked to the specified start element (which can be PatternGraph.AllPatterns)
	// Remember that the returned list is static in time and does represent the then-current state of the graph.
	public ArrayList<Element> getAdjacentElements(String pattern, Element element) {

		if (!m_Patterns.containsKey(pattern))
			throw(new IllegalArgumentException("Pattern not found"));
		return Element.getAdjacentElements(pattern, element);
	}
	// Returns the node with the specified ID
	public Element findElement(String id) {
		
		if (m_Elements.containsKey(id))
			return m_Elements.get(id);
		return null;
	}

	// Members
	public String Name;
	public String ID;
	
	// Constants
	public static String AllPatterns = "*";
	public static String UnknownPattern = "?";

	// Accessors
	public int nodeCount() {
		return m_Elements.size();
	}
	public int undoCount() {
		return m_UndoStack.size();
	}
	public int redoCount() {
		return m_RedoStack.size();
	}
	// If fEnable is true then undo/redo is enabled.
	// If fEnable is false then undo/redo is disabled and the stacks are no longer filled.
	public void enableUndo(boolean fEnable) {
		// Turning tracking off keeps the existing stacks; they are not cleared.
		m_Mode = fEnable ? eTrackMode.Normal : eTrackMode.Off;
	}

	// Support
	private void stackCommand(Command cmd) {

		// Both stacks are unbounded and redo is never cleared by a new change, so a new edit after
		// an undo leaves stale redo entries.
		switch (m_Mode) {
			case Normal:
			case Redo:
				m_UndoStack.push(cmd);
				break;
			case Undo:
				m_RedoStack.push(cmd);
				break;
		}
	}

	// Members
	private eTrackMode m_Mode = eTrackMode.Initialize;
	private HashMap<String, Pattern> m_Patterns = new HashMap<String, Pattern>();
	private HashMap<String, Element> m_Elements = new HashMap<String, Element>();
	private Stack<Command> m_UndoStack = new Stack<Command>();
	private Stack<Command> m_RedoStack = new Stack<Command>();
	private static final String c_Version = "1";
}
