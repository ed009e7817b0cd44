/*
 * Represents one insertable expression function: identifier, display name, description, tooltip,
 * category, help file and page range, plus an insert string that is either given directly or built
 * on first use by MessageFormat from a format and argument display names. Constructors fill it
 * from a resource bundle, from explicit values or from a server function signature, and three of
 * them trim the parenthesized tail of the display name. The category is kept as both an object and
 * a name, so bundle-built instances can be linked later by name through setCategory. saveToXML and
 * loadFromXML write and read the same attributes, not including the category.
 */
package com.ralnoro.workspace.visuals.expression;

import com.ralnoro.iquery.metadata.serverprop.FunctionSignature;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BaseFunction implements Function, Comparable {
	/**
	 * Stays null for bundle-built instances until setCategory is called; equals compares it by
	 * display name.
	 */
	private Category m_category;
	/**
	 * Category name, set even without m_category; hackDisplayName tests it and
	 * PropertiesFunctionsModel matches categories by it.
	 */
	private String m_sCategory;
	private String m_sName;
	private String m_sDisplayName;
	private String m_sHelpFileName;
	private String m_sDescription;
	private String m_sToolTip;
	private String m_sInsert;

	private String m_sFormat;
	private String[] m_aArguments;

	/**
	 * Held as {first, last}; saveToXML reads both entries, so any array passed in needs at least
	 * two.
	 */
	private int[] m_aPageRange;

	private static final String NAME = "Name";
	private static final String DISPLAYNAME = "DisplayName";
	private static final String DESCRIPTION = "Description";
	private static final String INSERT = "Insert";
	private static final String TOOLTIP = "ToolTip";
	private static final String HELPFILENAME = "HelpFileName";
	private static final String HELPFIRSTPAGE = "HelpFirstPage";
	private static final String HELPLASTPAGE = "HelpLastPage";

	public BaseFunction() {
	}

	/**
	 * sKeyPrefix must contain a dot, because the text before the first dot is the type prefix for
	 * argument keys; without one, substring(0, -1) throws. Example: prefix SQL.Function.Format.ABS
	 * with argument type T reads SQL.Function.ArgumentType.T.DisplayName.txt.
	 */
	public BaseFunction(WAdminResource aBundle, String sKeyPrefix) {
		m_sName = aBundle.getString(sKeyPrefix + ".DisplayName.txt");

		m_sDescription = aBundle.getRawString(sKeyPrefix + ".Description.txt");

		m_sFormat = aBundle.getString(sKeyPrefix + ".fmt.notrans");

		m_sToolTip = aBundle.getRawString(sKeyPrefix + ".ToolTip.txt");
		if (m_sToolTip == null)
			m_sToolTip = aBundle.getRawString(sKeyPrefix + ".Tooltip.txt");
		m_sCategory = aBundle.getRawString(sKeyPrefix + ".Category.notrans");
		if (m_sCategory == null)
			m_sCategory = aBundle.getRawString(sKeyPrefix + ".Category");
		m_sDisplayName = m_sName;
		// Runs after m_sCategory is set because the trimming depends on the category name.
		hackDisplayName();

		String sTypePrefix = sKeyPrefix.substring(0, sKeyPrefix
				.indexOf('.'));

		List lArguments = new ArrayList();
		// Indices are read from 0 up to the first missing one, so a gap drops all later arguments;
		// m_sInsert stays null, so getInsertString later formats these names.
		for (int iArgument = 0; true; iArgument++) {
			String sArgument = aBundle.getRawString(sKeyPrefix + ".arg."
					+ iArgument + ".type.notrans");
			if (sArgument == null)
				break;
			String sArgumentDisplayName = aBundle.getString(sTypePrefix
					+ ".Function.ArgumentType." + sArgument
					+ ".DisplayName.txt");
			lArguments.add(sArgumentDisplayName);
		}
		m_aArguments = (String[]) lArguments
				.toArray(new String[lArguments.size()]);
	}

	public BaseFunction(Category category, String sName, String sDisplayName) {
		m_category = category;
		m_sCategory = category.getName();
		m_sName = sName;
		m_sDisplayName = sDisplayName;
		// Taken before hackDisplayName, so display text Abs(x) in category Math gives display name
		// Abs but insert string Abs(x).
		m_sInsert = sDisplayName;
		hackDisplayName();
	}

	/**
	 * Neither this nor the next constructor calls hackDisplayName, so the display name is kept as
	 * given.
	 */
	public BaseFunction(Category category, String sName, String sDisplayName,
			String sDescription, String sToolTip, String sInsertString,
			String sHelpFileName) {
		m_category = category;
		m_sCategory = category.getName();
		m_sName = sName;
		m_sDisplayName = sDisplayName;
		m_sDescription = sDescription;
		m_sToolTip = sToolTip;
		m_sInsert = sInsertString;
		m_sHelpFileName = sHelpFileName;
	}

	public BaseFunction(Category category, String sName, String sDisplayName,
			String sDescription, String sToolTip, String sInsertString,
			String sHelpFileName, int[] aHelpPageRange) {
		m_category = category;
		m_sCategory = category.getName();
		m_sName = sName;
		m_sDisplayName = sDisplayName;
		m_sDescription = sDescription;
		m_sToolTip = sToolTip;
		m_sInsert = sInsertString;
		m_sHelpFileName = sHelpFileName;
		m_aPageRange = aHelpPageRange;
	}

	/**
	 * Builds the entry for one signature, so a function with several signatures yields several
	 * objects with the same name.
	 */
	public BaseFunction(Category category,
			com.ralnoro.iquery.metadata.serverprop.Function function,
			FunctionSignature signature) {
		m_category = category;
		m_sCategory = category.getName();
		m_sName = function.getID();
		m_sDisplayName = function.getLabel();
		m_sDescription = function.getDescription();
		m_sToolTip = function.getToolTip();
		m_sFormat = signature.getDefaultSyntaxTemplate();

		List lParameters = signature.getParameters();
		m_aArguments = new String[lParameters.size()];
		for (int iArgument = 0; iArgument < m_aArguments.length; iArgument++) {
			m_aArguments[iArgument] = lParameters.get(iArgument).toString();
		}

		hackDisplayName();
	}

	// Strips the parenthesized part from the display name, except for
	// aggregation categories.
	private void hackDisplayName() {
		// A '(' at index 0 is not cut, and a null display name throws here. Example: Round (n) in
		// category Math becomes Round.
		int iParenthesis = m_sDisplayName.indexOf('(');
		if ((iParenthesis > 0)
				&& (!"Aggregate".equals(m_sCategory))
				&& ((!"Counting Aggregation".equals(m_sCategory)))
				&& (!"Non-counting Aggregation".equals(m_sCategory)))
			m_sDisplayName = m_sDisplayName.substring(0, iParenthesis).trim();
	}

	public void setCategory(Category category) {
		m_category = category;
		m_sCategory = category.getName();
	}

	public Category getCategory() {
		return m_category;
	}

	public String getCategoryName() {
		return m_sCategory;
	}

	public String getName() {
		return m_sName;
	}

	public String getDisplayName() {
		return m_sDisplayName;
	}

	public String getDescription() {
		return m_sDescription;
	}

	public String getToolTip() {
		return m_sToolTip;
	}

	public String getInsertString() {
		if (m_sInsert == null) {
			// Example: format SUBSTR({0}, {1}) with arguments String and Number yields
			// SUBSTR(String, Number); without a format the display name is used.
			m_sInsert = (m_sFormat != null) ? MessageFormat.format(m_sFormat,
					(Object[]) m_aArguments) : m_sDisplayName;
		}
		return m_sInsert;
	}

	public String getHelpFileName() {
		return m_sHelpFileName;
	}

	public void setHelpFileName(String sHelpFileName) {
		m_sHelpFileName = sHelpFileName;
	}

	public int[] getHelpPageRange() {
		return m_aPageRange;
	}

	/**
	 * Non-Function arguments compare by their toString; a null argument throws.
	 */
	public int compareTo(Object object) {
		if ((object instanceof Function)) {
			return m_sDisplayName
					.compareToIgnoreCase(((Function) object).getDisplayName());
		}
		return m_sDisplayName.compareToIgnoreCase(object.toString());
	}

	/**
	 * Compares name, display name, description, tooltip, insert string and category display name;
	 * null values compare equal only to null.
	 */
	public boolean equals(Object object) {
		if (object == null)
			return false;
		if ((object instanceof BaseFunction)) {
			Function function = (Function) object;
			Category otherCategory = function.getCategory();
			// getInsertString may build and cache the insert string on both objects.
			return (isSame(m_sName, function.getName()))
					&& (isSame(m_sDisplayName, function.getDisplayName()))
					&& (isSame(m_sDescription, function.getDescription()))
					&& (isSame(m_sToolTip, function.getToolTip()))
					&& (isSame(getInsertString(), function.getInsertString()))
					&& ((m_category == null) ? (otherCategory == null)
							: ((otherCategory != null) && isSame(m_category
									.getDisplayName(), otherCategory
									.getDisplayName())));
		}
		return false;
	}

	private static boolean isSame(Object first, Object second) {
		return (first == null) ? (second == null) : first.equals(second);
	}

	public String toString() {
		return m_sDisplayName;
	}

	public Element saveToXML(Document document) {
		Element eleFunction = document.createElement("Function");
		eleFunction.setNodeValue("Function");
		eleFunction.setAttribute("Name", getName());
		eleFunction.setAttribute("DisplayName", getDisplayName());
		eleFunction.setAttribute("Description", getDescription());
		eleFunction.setAttribute("Insert", getInsertString());
		eleFunction.setAttribute("ToolTip", getToolTip());
		eleFunction.setAttribute("HelpFileName", getHelpFileName());
		// Written only when a range exists; loadFromXML restores it only when both attributes are
		// present.
		if (m_aPageRange != null) {
			eleFunction.setAttribute("HelpFirstPage", Integer
					.toString(m_aPageRange[0]));
			eleFunction.setAttribute("HelpLastPage", Integer
					.toString(m_aPageRange[1]));
		}
		return eleFunction;
	}

	public void loadFromXML(Element eleFunction) {
		// DOM getAttribute returns an empty string for a missing attribute, so absent fields
		// become empty, not null; category and format keep their previous values.
		m_sName = eleFunction.getAttribute("Name");
		m_sDisplayName = eleFunction.getAttribute("DisplayName");
		m_sDescription = eleFunction.getAttribute("Description");
		m_sInsert = eleFunction.getAttribute("Insert");
		m_sToolTip = eleFunction.getAttribute("ToolTip");
		m_sHelpFileName = eleFunction.getAttribute("HelpFileName");
		if (m_sDisplayName.length() == 0) {
			m_sDisplayName = m_sName;
		}
		if (m_sHelpFileName.length() == 0) {
			m_sHelpFileName = null;
		}
		String sFirstPage = eleFunction.getAttribute("HelpFirstPage");
		String sLastPage = eleFunction.getAttribute("HelpLastPage");
		// Both page attributes must be non-empty. Example: 5 and 3 log a warning and leave
		// m_aPageRange unchanged; a non-numeric first page skips parsing the last one.
		if ((sFirstPage.length() > 0) && (sLastPage.length() > 0))
			try {
				int iFirstPage = Integer.parseInt(sFirstPage);
				try {
					int iLastPage = Integer.parseInt(sLastPage);
					if (iFirstPage > iLastPage)
						Workspace.getDefaultLogger().warn(
								"First help page (" + iFirstPage
										+ ") must be less than or equal "
										+ "to last help page (" + iLastPage
										+ ")");
					else
						m_aPageRange = new int[] { iFirstPage, iLastPage };
				} catch (NumberFormatException ex) {
					Workspace.getDefaultLogger().warn(
							"Last page is not an integer value: " + sLastPage);
				}
			} catch (NumberFormatException ex) {
				Workspace.getDefaultLogger().warn(
						"First page is not an integer value: " + sFirstPage);
			}
	}
}
