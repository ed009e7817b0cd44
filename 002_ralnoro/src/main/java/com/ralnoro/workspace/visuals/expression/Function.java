/*
 * Contract for one insertable function: its category link, names, description, tooltip, insert
 * text, help file and page range, plus saving to and loading from a DOM element named by FUNCTION.
 */
package com.ralnoro.workspace.visuals.expression;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract interface Function {
	public static final String FUNCTION = "Function";

	public abstract String getCategoryName();

	public abstract void setCategory(Category category);

	public abstract Category getCategory();

	public abstract String getName();

	public abstract String getDisplayName();

	public abstract String getDescription();

	public abstract String getToolTip();

	public abstract String getInsertString();

	public abstract String getHelpFileName();

	public abstract int[] getHelpPageRange();

	public abstract Element saveToXML(Document document);

	public abstract void loadFromXML(Element element);
}
