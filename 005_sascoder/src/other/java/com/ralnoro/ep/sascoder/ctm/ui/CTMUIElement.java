package com.ralnoro.ep.sascoder.ctm.ui;

import com.ralnoro.ep.sascoder.ctm.meta.CTMOption;
import com.ralnoro.ep.sascoder.ctm.meta.CTMRole;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * A node in a UI tree: renderUI writes the layout elements and renderOption writes the Option
 * definitions of this node and all of its descendants.
 */
public class CTMUIElement {
	protected String uiName;
	protected List<CTMUIElement> children;
	protected String optionName;
	protected CTMOption option;
	protected CTMRole role;
	
	/**
	 * Constructor for CTMUIElement. 
	 */
	public CTMUIElement(String optionName) {
		// uiName, option and role stay null here, so subclasses or callers must set them before
		// rendering or delegating.
		this.optionName = optionName;
	}

	/**
	 * Method renderUI. 
	 */
	public String renderUI() {
		StringBuffer text = new StringBuffer();
		// Only optionName is escaped; uiName is written as given.
		text.append("<" + uiName + " option=\""
				+ StringEscapeUtils.escapeXml(optionName) + "\">\n");
		text.append(this.renderChildren());
		text.append("</" + uiName + ">\n");
		return text.toString();
	}

	/**
	 * Method renderOption. 
	 */
	public String renderOption() {
		StringBuffer text = new StringBuffer();

		// Writes this node's option first, then the children's options in depth-first order.
		if (option != null)
			text.append(option.renderOption());

		if (children != null) {
			Iterator<CTMUIElement> iter = children.iterator();
			while (iter.hasNext()) {
				CTMUIElement child = iter.next();
				text.append(child.renderOption());
			}
		}
		return text.toString();
	}

	/**
	 * Method renderChildren. 
	 */
	public String renderChildren() {
		StringBuffer text = new StringBuffer();
		if (children != null) {
			Iterator<CTMUIElement> iter = children.iterator();
			while (iter.hasNext()) {
				CTMUIElement child = iter.next();
				text.append(child.renderUI());
			}
		}
		return text.toString();
	}

	/**
	 * Method addChild. 
	 * @param child
	 */
	public void addChild(CTMUIElement child) {
		// The children list is created on first add, so getChildren returns null until then.
		if (children == null)
			children = new ArrayList<>();
		children.add(child);
	}

	/**
	 * Returns the children.
	 * 
	 * @return List
	 */
	public List<CTMUIElement> getChildren() {
		return children;
	}

	/**
	 * Sets the indentation level of a CTMUIElement.
	 */
	public void setIndent(int i) throws Exception {
		if (option != null)
			option.setIndent(i);
	}

	/**
	 * Returns the indent.
	 * 
	 * @return int
	 */
	public int getIndent() {
		if (option != null)
			return option.getIndent();
		return 0;
	}

	/**
	 * Sets the default value.
	 * 
	 * @param defaultValue
	 *            The defaultValue to set
	 */
	public void setDefaultValue(String defaultValue) {
		if (option != null)
			option.setDefaultValue(defaultValue);
	}

	/**
	 * Returns the defaultValue.
	 * 
	 * @return String
	 */
	public String getDefaultValue() {
		if (option != null)
			return option.getDefaultValue();
		return null;
	}

	/**
	 * Sets the width.
	 * 
	 * @param width
	 *            The width to set
	 */
	public void setWidth(String width) {
		if (option != null)
			option.setWidth(width);
	}

	/**
	 * Returns the width.
	 * 
	 * @return String
	 */
	public String getWidth() {
		// With no option, width and label come back as "" but the default value as null.
		if (option != null)
			return option.getWidth();
		return "";
	}

	/**
	 * Returns the label.
	 * 
	 * @return String
	 */
	public String getLabel() {
		if (option != null)
			return option.getLabel();
		return "";
	}

	/**
	 * Sets the label.
	 * 
	 * @param label
	 *            The label to set
	 */
	public void setLabel(String label) {
		if (option != null)
			option.setLabel(label);
	}

	/**
	 * Sets the required.
	 * 
	 * @param required
	 *            The required to set
	 */
	public void setRequired(boolean required) {
		// Unlike the other delegates, this has no null check and throws NullPointerException when
		// no option is set.
		option.setRequired(required);
	}

	public boolean isRequired() {
 		return option.isRequired();
	}
	
	/**
	 * Returns the option.
	 * 
	 * @return CTMOption
	 */
	public CTMOption getOption() {
		return option;
	}

	/**
	 * Method gatherRoles. 
	 * @param sourceMap
	 */
	public void gatherRoles(Map<String, List<CTMRole>> sourceMap) {
		if(role != null) {
			// Roles are grouped by data source and appended in tree order; a null data source
			// becomes its own key if the map accepts it.
			List<CTMRole> roles = sourceMap.get(role.getDataSource());
			if(roles == null) {
				roles = new ArrayList<>();
				roles.add(role);
				sourceMap.put(role.getDataSource(), roles);
			} else {
				roles.add(role);
				// Putting the list back again is harmless because it is the same list already in
				// the map.
				sourceMap.put(role.getDataSource(), roles);
			}
		}
		// Recurses depth-first through all descendants into the same map.
		if (children != null) {
			Iterator<CTMUIElement> iter = children.iterator();
			while (iter.hasNext()) {
				CTMUIElement ui = iter.next();
				ui.gatherRoles(sourceMap);
			}
		}
	}

}
