/*
 * Applies an update request to the pattern graph: processRequest takes the request's first child,
 * finds or creates the matching graph element, copies mapped values into its Item, then rebuilds
 * that element's links. Per-type rules come from the Entity schemas in the shared m_Models map,
 * which give each Property's mapping and kind and each Relation's pattern, target and optional
 * handler. Finder and handler strings of the form "Class:method" are resolved by reflection, and
 * bare method names resolve on this class. File-backed properties are written or copied into
 * m_TempFolder, and only the file name is kept on the Item.
 */
package com.ralnoro.ep.sascoder.persistence.model;

import com.ralnoro.ep.sascoder.persistence.Item;
import com.ralnoro.ep.sascoder.utilities.FileUtil;
import com.ralnoro.ep.sascoder.utilities.StringUtil;
import com.ralnoro.ep.sascoder.utilities.Util;
import com.ralnoro.ep.sascoder.utilities.patterngraph.Element;
import com.ralnoro.ep.sascoder.utilities.patterngraph.Pattern;
import com.ralnoro.ep.sascoder.utilities.patterngraph.PatternGraph;
import com.ralnoro.ep.sascoder.utilities.rmp.Decoder;
import com.ralnoro.ep.sascoder.utilities.rmp.Mapper;
import com.ralnoro.ep.sascoder.utilities.xml.XElement;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

public class Builder extends CommonBase
{	
	public Builder(PatternGraph pg, String tempFolder)
	{
		m_PG =  pg ;
		m_TempFolder =  tempFolder;
	}

	/**
	 * Takes the request's first child, e.g. the Folder element of <Request><Folder
	 * label="x"/></Request>, so its element name must decode to an Item.eItemType that has a
	 * loaded model.
	 */
	public String processRequest(XElement reqObject) throws Exception
	{
		XElement rootObject = reqObject.firstChild();
		Element curElement = null;

		Item.eItemType modelType = (Item.eItemType)Decoder.createEnum(Item.eItemType.class, new XElement("Type", rootObject.Name));
		Entity model = m_Models.get(modelType.toString());
		
		// A finder may return null, for example dataFinder when no URI matches; the element is
		// then found or created by getElement.
		if (!StringUtil.isNullOrEmpty(model.Finder))
		{
			int ndx = model.Finder.indexOf(':');
			String className;
			String methodName;
			if (ndx != -1)
			{
				className = model.Finder.substring(0, ndx);
				methodName = model.Finder.substring(ndx+1);
			}
			else
			{
				className = this.getClass().getName();
				methodName = model.Finder;
			}
			Class<?> cls = Class.forName(className);
			Method m = Mapper.getMethod(cls, methodName);
			// The receiver is ignored for static methods, so a finder in another class must be
			// static and take (PatternGraph, XElement, Entity).
			curElement = (Element)m.invoke(this, new Object[] { m_PG, rootObject, model });
		}
		
		curElement = (curElement!=null) ? curElement : getElement(rootObject, rootObject.Name);
		Item curItem = (Item)curElement.Data;
		// Properties are set before relations because buildRelations reads curItem.Type and the
		// new values to build reverse links.
		setProperties(rootObject, curItem);
		buildRelations(rootObject, curItem, curElement);
		
		return curElement.ID;
	}
	
	/**
	 * Creates one Step element for each Step child, labelled by its label attribute and holding
	 * the Producer child's value.
	 */
	public static void pfHandler(PatternGraph pg, XElement reqObject, Element curElement, Relation relation)
	{
		ArrayList<Element> al = new ArrayList();
		for (XElement step : reqObject.elements("Step"))
		{
			Item item = new Item(Item.eItemType.Step, step.element("Producer").getValue());
			Element e = pg.newElement(step.attribute("label").Value, item);
			al.add(e);
		}
	}
	
	/**
	 * Links a folder either under its Parent or at the top level. It throws if a same-typed
	 * element with the same label is already there.
	 */
	public static void folderHandler(PatternGraph pg, XElement reqObject, Element curElement, Relation relation) throws Exception
	{
		String pattern = relation.Pattern;
		String parentID = (reqObject.element("Parent")!=null) ? reqObject.element("Parent").getValue() : null;

		if (relation.Target.equalsIgnoreCase("{self}"))
		{
			if (StringUtil.isNullOrEmpty(parentID))
			{
				// With no parent, every element pg holds for the pattern counts as a sibling for
				// the name check.
				for (Element e : pg.getElements(pattern))
				{
					if (!isChildNameUnique(curElement, e)) 
						throw new Exception("The folder already contains an object with the specified name");
				}
				pg.addLink(pattern, curElement);
			}
			else
			{
				Element parent = pg.findElement(parentID);
				for (Element e : pg.getElements(pattern, parent))
				{
					if (!isChildNameUnique(curElement, e)) 
						throw new Exception("The folder already contains an object with the specified name");
				}
				pg.addLink(pattern, parent, curElement);
			}
		}
		else if (relation.Target.equalsIgnoreCase("Folder") && relation.MapTo.equalsIgnoreCase("parent") && !StringUtil.isNullOrEmpty(parentID))
		{
			// A Folder target mapped to "parent" links the current element to the parent, the
			// reverse direction of the {self} case above.
			Element parent = pg.findElement(parentID);
			pg.addLink(pattern, curElement, parent);
		}
	}
	
	/**
	 * Linear scan that matches Data items by exact, case-sensitive Location equal to the URI text.
	 * It returns the first hit.
	 */
	public static Element dataFinder(PatternGraph pg, XElement reqObject, Entity model) throws Exception
	{
		String uri = reqObject.element("URI").getText();
		
		for (Element e : pg.getElements())
		{
			if (((Item)e.Data).Type==Item.eItemType.Data)
			{
				if (((Item)e.Data).Location.equals(uri))
				{
					return e;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * An id attribute reuses the element with that id, or creates one under that id. Without an
	 * id, a new element is always made, typed from xe.Name instead of the type argument.
	 */
	private Element getElement(XElement xe, String type) throws Exception
	{
		Element curElement;
		String label = (xe.attribute("label")!=null) ? xe.attribute("label").Value : type;		
		if (xe.attribute("id")!=null)
		{
			String id = xe.attribute("id").Value;
			curElement = m_PG.findElement(id);
			if (curElement==null)
			{
				Item curItem = new Item();
				curItem.Type = (Item.eItemType)Decoder.createEnum(Item.eItemType.class, new XElement("Type", type));
				curElement = m_PG.newElement(label, curItem, id);
			}
			else
			{
				Item curItem = (Item)curElement.Data;
				// An existing element keeps its label unless the request supplies a new one.
				curElement.Label = (xe.attribute("label")!=null) ? xe.attribute("label").Value : curElement.Label;
			}
		}
		else
		{
			Item curItem = new Item();
			curItem.Type = (Item.eItemType)Decoder.createEnum(Item.eItemType.class, new XElement("Type", xe.Name));
			curElement = m_PG.newElement(label, curItem);
		}

		return curElement;
	}

	/**
	 * Xml and String properties share setString. Property types not listed in the switch are left
	 * untouched.
	 */
	private void setProperties(XElement reqObject, Item curItem) throws Exception
	{
		Entity model = m_Models.get(curItem.Type.toString());
		for (Map.Entry<String,Property> entry : model.Properties.entrySet())
		{
			Property property = entry.getValue();
			switch (property.Type)
			{
				case Enum:
					setEnum(property, reqObject, curItem);
					break;
				case Date:
					setDate(property, reqObject, curItem);
					break;
				case Xml:
				case String:
					setString(property, reqObject, curItem);
					break;
				case External:
					setExternal(property, reqObject, curItem, model.Name);
					break;
			}
		}	
	}
	
	private void buildRelations(XElement reqObject, Item curItem, Element curElement) throws Exception
	{
		// Every outgoing link of curElement is dropped, along with any link back to it from each
		// former neighbour in any pattern. This way the relations below describe the full new
		// state.
		for(Pattern pattern : m_PG.getPatterns()) {
			for(Element old : m_PG.getAdjacentElements(pattern.Name, curElement)) {
				m_PG.removeLink(pattern.Name, curElement, old);
				for(Pattern pattern2 : m_PG.getPatterns()) {
					for(Element testElement : m_PG.getAdjacentElements(pattern2.Name, old)) {
						if(testElement == curElement) {
							m_PG.removeLink(pattern2.Name, old, curElement);
						}
					}
				}
			}
			
		}

		// Relations are looked up by the request element's name, which is the same name used to
		// decode curItem's type in processRequest.
		Entity model = m_Models.get(reqObject.Name);
		for (Relation relation : model.Relations)
		{
			// Handlers are invoked as (PatternGraph, XElement, Element, Relation), with the same
			// "Class:method" resolution as finders.
			if (!StringUtil.isNullOrEmpty(relation.Handler))
			{
				int ndx = relation.Handler.indexOf(':');
				String className;
				String methodName;
				if (ndx != -1)
				{
					className = relation.Handler.substring(0, ndx);
					methodName = relation.Handler.substring(ndx+1);
				}
				else
				{
					className = this.getClass().getName();
					methodName = relation.Handler;
				}
				Class<?> cls = Class.forName(className);
				Method m = Mapper.getMethod(cls, methodName);
				m.invoke(this, new Object[] { m_PG, reqObject, curElement, relation });
			}
			else if (relation.Target.equalsIgnoreCase("{self}"))
			{
				m_PG.addLink(relation.Pattern, curElement);
			}
			else for (XElement e : reqObject.elements(relation.MapTo))
			{
				// Each child named by MapTo becomes or updates a target element. It gets its own
				// properties and a link from the current element.
				Element targetElement = getElement(e, relation.Target);
				Item targetItem = (Item)targetElement.Data;
				setProperties(e, targetItem);
				m_PG.addLink(relation.Pattern, curElement, targetElement);
				
				Entity newItemModel = m_Models.get(relation.Target);
				// Any relation in the target's model that points back at the current item's type
				// adds the reverse link, keeping both directions in step.
				for (Relation r : newItemModel.Relations)
				{
					if (r.Target.equalsIgnoreCase(curItem.Type.toString()))
					{
						m_PG.addLink(r.Pattern, targetElement, curElement);
					}
				}
			}
		
		}		
	}
	
	private Object getProperty(Item item, String name) throws Exception
	{
		Field property = Item.class.getField(name);
		return property.get(item);
	}
	
	/**
	 * Writes a public Item field by name and converts values for enum-typed fields through
	 * Decoder. getField throws if no such public field exists.
	 */
	private void setProperty(Item item, String name, Object value) throws Exception
	{
		Field property = Item.class.getField(name);
		if (property.getType().isEnum())
		{
			value = Decoder.createEnum(property.getType(), new XElement(name, value));
		}
		property.set(item, value);
	}
	
	
	public static boolean isChildNameUnique(Element candidate, Element current)
	{
		if (((Item)candidate.Data).Type!=((Item)current.Data).Type) return true;
		if (candidate.Label.equals(current.Label)) return false;
		return true;
	}
	
	/**
	 * Sets value of enum primitive
	 * @param property Entry of Model.Property sub-element with given enum attributes
	 * @param reqObject Application object from which value is mapped
	 * @param curItem Persistence representation of object being updated
	 * @throws Exception 
	 */
	private void setEnum(Property property, XElement reqObject, Item curItem) throws Exception
	{
		String filename;
		switch (property.Kind)
		{
			case Inferred:
				if (property.MapTo.equalsIgnoreCase("{text}"))
				{
					filename = reqObject.getText();
				}
				else
				{
					filename = reqObject.element(property.MapTo).getValue();
				}
				// Drops the first character of the extension and upper-cases it. For example, if
				// getExtension gives ".sas", the stored value is "SAS".
				String ext = FileUtil.getExtension(filename).substring(1).toUpperCase();
				setProperty(curItem, property.Name, ext);
				break;
			default:
				// Other kinds copy the mapped child's value, and a missing child leaves the field
				// unchanged.
				if (reqObject.element(property.MapTo)!=null)
				{
					setProperty(curItem, property.Name, reqObject.element(property.MapTo).getValue());
				}
				break;
		}
	}

	/**
	 * Sets value of date primitive
	 * @param property Entry of Model.Property sub-element with given date attributes
	 * @param reqObject Application object from which value is mapped
	 * @param curItem Persistence representation of object being updated
	 * @throws Exception 
	 */
	private void setDate(Property property, XElement reqObject, Item curItem) throws Exception
	{
		// Once stamps the current UTC time only while the field is still null, so it keeps the
		// first value. Every restamps it on each update.
		switch (property.Kind)
		{
			case Once:
				if (getProperty(curItem, property.Name) == null)
				{
					setProperty(curItem, property.Name, Calendar.getInstance(TimeZone.getTimeZone("UTC")));
				}
				break;
			case Every:
				setProperty(curItem, property.Name, Calendar.getInstance(TimeZone.getTimeZone("UTC")));
				break;
			case Never:
				break;
			default:
				throw new Exception(String.format("Internal error: Date kind [%s] is invalid", property.Kind));
		}
	}
	

	/**
	 * Sets value of String primitive
	 * @param property Entry of Model.Property sub-element with given string attributes
	 * @param reqObject Application object from which value is mapped
	 * @param curItem Persistence representation of object being updated
	 * @throws Exception 
	 */
	private void setString(Property property, XElement reqObject, Item curItem) throws Exception
	{
		if (property.MapTo.equalsIgnoreCase("{text}"))
		{
			setProperty(curItem, property.Name, reqObject.getText());
		}
		else if (property.MapTo.contains(",") && property.Type == Property.eFieldType.Xml)
		{
			// A comma list is used only for Xml properties. It concatenates the XML of each named
			// child that is present, so "A,B" with only B present stores just B's XML.
			String s = "";
			String[] tokens = property.MapTo.split(",");
			for (String token: tokens)
			{
				if (reqObject.element(token)!=null)
				{
					s += reqObject.element(token).toString();
				}
			}
			setProperty(curItem, property.Name, s);
		}
		else if (reqObject.element(property.MapTo)!=null)
		{
			setProperty(curItem, property.Name, reqObject.element(property.MapTo).getValue());
		}
	}
	
	/**
	 * Sets value of external-type primitive
	 * @param property Entry of Model.Property sub-element with given external attributes
	 * @param reqObject Application object from which new value is mapped
	 * @param curItem Persistence representation of object being updated
	 * @param baseFilename If external file is to be created, name is derived from base filename
	 * @throws Exception 
	 */
	private void setExternal(Property property, XElement reqObject, Item curItem, String baseFilename) throws Exception
	{
		switch (property.Kind)
		{
			case Inline:
				// Each Inline update writes the content to a new file named base_key.extension in
				// the temp folder and stores just that file name.
				String fileName = String.format("%s_%s.%s", baseFilename, Util.getUniqueKey(8, true), property.Extension);
				String path = FileUtil.combinePaths(m_TempFolder, fileName);
				if (property.MapTo.equalsIgnoreCase("{text}"))
				{
					FileUtil.writeAllText(path, reqObject.getText());
				}
				else
				{
					FileUtil.writeAllText(path, reqObject.element(property.MapTo).getValue());
				}
				setProperty(curItem, property.Name, fileName);
				break;
			case File:
				if (!StringUtil.isNullOrEmpty(property.MapTo))
				{
					String srcFilename;
					if (property.MapTo.equalsIgnoreCase("{text}"))
					{
						srcFilename = reqObject.getText();
					}
					else
					{
						srcFilename = reqObject.element(property.MapTo).getValue();
					}
					
					// A File property reuses any file name already stored, so later updates
					// overwrite the same temp copy. A new name keeps the source file's extension.
					fileName = (String)getProperty(curItem, property.Name);
					if (StringUtil.isNullOrEmpty(fileName))
					{
						fileName = String.format("%s_%s%s", baseFilename, Util.getUniqueKey(8, true), FileUtil.getExtension(srcFilename));
						setProperty(curItem, property.Name, fileName);
					}
					path = FileUtil.combinePaths(m_TempFolder, fileName);
					FileUtil.FileCopy(srcFilename, path);
				}
				break;
		}
	}

	/**
	 * Shared with the Project that created this Builder, so updates change that graph directly.
	 */
	PatternGraph m_PG;
	/**
	 * Folder where external property files are written; Item fields hold names relative to it.
	 */
	String m_TempFolder;
}
