/*
 * Checks an XML request against the entity models in m_Models, which, like ErrorMessage, come from
 * CommonBase. validateRequest re-parses the request into a copy, checks the first child's
 * properties through validateObject and validateProperty, then checks the children of the copy's
 * first element against the model's relations in validateRelations. Property checks remove each
 * matched element from the copy's root object, and any child that neither a property nor a
 * relation claims fails the request. Each failure returns false and records a rule number in
 * ErrorMessage through setError.
 */
package com.ralnoro.ep.sascoder.persistence.model;

import com.ralnoro.ep.sascoder.utilities.StringUtil;
import com.ralnoro.ep.sascoder.utilities.xml.XElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Validator extends CommonBase {
	
	public boolean validateRequest(XElement request){
		
		XElement copy = null;
		try {
			// Round-tripping through toString builds a separate tree, so the removals made during
			// property checks leave the caller's request untouched.
			copy = XElement.parse(request.toString());
		} catch (Exception e) {
			// A parse failure is only logged, and ErrorMessage is not set on this path.
			_logger.error("Exception during XML parsing: ", e);
			return false;
		}
		
		
		XElement rootObject = copy.firstChild();
		
		if (!validateObject(rootObject)) return false;
		// The model lookup cannot miss here, because validateObject already rejected unknown
		// names. validateRelations has no catch, so its exceptions reach the caller.
		if (!validateRelations(m_Models.get(rootObject.Name), copy)) return false;
		
		return true;
	}
	
	private void setError(String id, String msg){
		
		// Produces, for example, "Failed by rule 104: Required relation [Item] not found", and
		// each call overwrites the previous message.
		ErrorMessage = String.format("Failed by rule %s: %s", id, msg);
	}
	
	private boolean validateObject(XElement candidate){
		
		boolean bRetVal = false;
		
		try{
			if (candidate == null){
				setError("101", "Entity node is missing");
				return false;
			}
			
			// check for known object
			if (!m_Models.containsKey(candidate.Name)){
				setError("102", String.format("Entity type [%s] does not exist", candidate.Name));
				return false;
			}
			
			// check the model's properties
			Entity model = m_Models.get(candidate.Name);
			
			// Properties are checked in map order and the first failure stops the loop, so
			// ErrorMessage names only that property.
			for (Map.Entry<String, Property> entry : model.Properties.entrySet()) {
			    
				Property property = entry.getValue();
			    if (!validateProperty(property, candidate)) return false;
			}
			
			// passed
			bRetVal = true;
		}catch(Exception ex){
			
			// Any exception from the lookup or a property check becomes a false result with an
			// internal-error message instead of propagating.
			ErrorMessage = String.format("Internal error: %s", ex.getMessage());
			return false;
		}
		
		return bRetVal;
	}
	
	private boolean validateRelations(Entity model, XElement request){
		
		boolean bRetVal = false;
		
		// Expect some kids
		List<XElement> elements = request.elements().get(0).elements();
		List<XElement> matches;
		
		// Expect only expected relations
		for (Relation relation : model.Relations) {
			
			// Names match case-insensitively, so a MapTo of "Item" also picks up <item> and
			// <ITEM>, and a null MapTo matches nothing.
			matches = searchElements(elements, relation.MapTo);
			
			// check for presence
			if (relation.Min > 0 && matches.size() == 0 && !StringUtil.isNullOrEmpty(relation.MapTo)){
				setError("104", String.format("Required relation [%s] not found", relation.MapTo));
				return false;
			}
			
			// check for exceeded max
			if (matches.size() > relation.Max){
				// Example: with Max 2, three matching children give 3 > 2 and fail rule 105.
				setError("105", String.format("Maximum entries [%s] exceeded for relation [%s]", relation.Max, relation.MapTo));
				return false;
			}
			
			// if passed, remove from elements list to keep track of non-matched
			for (XElement xe : matches){
				// Matched children are dropped from the list, so the extraneous check below sees
				// only elements no relation claimed.
				elements.remove(xe);
			}
		}
		
		// check for un-matched elements
		if (elements.size() > 0){
			// Only the first leftover element is reported, even if several remain.
			setError("103", String.format("Extraneous property or relation found in request [%s]", elements.get(0)));
			return false;
		}
		
		bRetVal = true;
		return bRetVal;
	}
	
	/**
	 * Looks up the element or elements a property maps to and removes each one found from the
	 * candidate, so the relation pass does not count them as extra. An empty MapTo passes
	 * untouched, and a missing element fails rule 107 only when the property is Required.
	 */
	private boolean validateProperty(Property property, XElement candidate){
		
		// can't check on something that has no map to
		if (StringUtil.isNullOrEmpty(property.MapTo)) return true;
		
		// check for text
		if (property.MapTo.equalsIgnoreCase("{text}")){
			// The {text} form, in any case, tests the candidate's own text and fails when it is
			// empty, whatever the Requirement.
			if (StringUtil.isNullOrEmpty(candidate.getValue())){
				setError("107", String.format("Required property [%s] not found", property.Name));
				return false;
			}
		}else if (property.MapTo.contains(",") && property.Type == Property.eFieldType.Xml){
			
			// may be a comma delimited list for mapTo
			String[] tokens = property.MapTo.split(",");
			
			// split keeps surrounding spaces, so "a, b" looks up "a" and " b". A comma list on a
			// non-Xml type takes the single-name branch below with the whole string.
			for (String token : tokens){
				
				// find element
				XElement xe = candidate.element(token);
				
				// check for null
				if (property.Requirement == Property.eFieldRequirement.Required && xe == null) {
					setError("107", String.format("Required property [%s] not found", property.Name));
					return false;
				}
				
				if (xe != null){
					// remove property from candidate
					candidate.remove(xe);
				}
			}
		}else{
			
			// find element
			XElement xe = candidate.element(property.MapTo);
			
			// check for null
			if (property.Requirement == Property.eFieldRequirement.Required && xe == null) {
				setError("107", String.format("Required property [%s] not found", property.Name));
				return false;
			}
			
			if (xe != null){
				// remove property from candidate
				candidate.remove(xe);
			}
		}
		
		return true;
	}
	
	/**
	 * A linear, case-insensitive scan that returns matches in list order. An empty input gives an
	 * empty list, not null.
	 */
	private List<XElement> searchElements(List<XElement> elements, String name){
		
		List<XElement> matches = new ArrayList<XElement>();
		
		for (int i=0; i<elements.size(); i++){
			if (elements.get(i).Name.equalsIgnoreCase(name)) matches.add(elements.get(i));
		}
		
		return matches;
	}
	
	private static final Logger _logger = LogManager.getLogger(Validator.class.getName());
}
