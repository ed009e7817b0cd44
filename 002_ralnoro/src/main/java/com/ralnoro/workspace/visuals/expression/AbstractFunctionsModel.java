/*
 * Keeps a set of function categories, each holding functions, and converts that set to and from an
 * XML document. Subclasses fill the model through acquireCategory or addCategory. getCategories
 * and getAllFunctions read it back as arrays. saveXML writes a Categories root with one Category
 * element per category, and each function writes its own child element. loadXML reads such a
 * document back and merges its categories and functions into the current content. The cached
 * category array is shared between the readers and the mutators: every mutator discards it so the
 * next read rebuilds it from the set.
 */
package com.ralnoro.workspace.visuals.expression;

import com.ralnoro.workspace.Workspace;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public abstract class AbstractFunctionsModel implements FunctionsModel {

	/**
	 * Kept in the categories' natural order. For BaseCategory that order is the display name
	 * ignoring case, so a second category whose display name matches ignoring case is not added.
	 */
	private Set				m_setCategories	= new TreeSet();
	/**
	 * Cached copy of the set, or null after any change until getCategories is next called.
	 */
	private Category[]		m_aCategories;

	private static final String	CATEGORIES		= "Categories";
	private static final String	CATEGORY		= "Category";
	private static final String	NAME			= "Name";
	private static final String	DISPLAYNAME		= "DisplayName";

	/**
	 * @see com.ralnoro.workspace.visuals.expression.FunctionsModel#getCategories()
	 */
	@Override
	public Category[] getCategories() {
		// Rebuilt only after addCategory or clear has reset the cache, so repeated calls return
		// the same array instance in set order.
		if (m_aCategories == null) {
			m_aCategories = (Category[]) m_setCategories
					.toArray(new Category[m_setCategories.size()]);
		}

		return m_aCategories;
	}

	/**
	 * @see com.ralnoro.workspace.visuals.expression.FunctionsModel#getFunctions(com.ralnoro.workspace.visuals.expression.Category)
	 */
	@Override
	public Function[] getFunctions(Category category) {
		// Returns whatever the category itself returns; the model keeps no separate function list.
		return category.getFunctions();
	}

	/**
	 * @see com.ralnoro.workspace.visuals.expression.FunctionsModel#getAllFunctions()
	 */
	@Override
	public Function[] getAllFunctions() {
		List all = new ArrayList();

		Category[] aCategories = getCategories();
		for (int iCategory = 0; iCategory < aCategories.length; iCategory++) {
			Function[] aFunctions = aCategories[iCategory].getFunctions();
			for (int iFunction = 0; iFunction < aFunctions.length; iFunction++) {
				// Duplicates are found with Function.equals. Across categories only the first
				// occurrence is kept: if categories A and B both hold f, the result contains f
				// once, taken from A.
				if (all.contains(aFunctions[iFunction])) {
					Workspace.getDefaultLogger().debug("Duplicate removed from all: "+aFunctions[iFunction].getDisplayName());
				} else {
					all.add(aFunctions[iFunction]);
				}
			}
		}
		Function[] aAll = (Function[]) all.toArray(new Function[all.size()]);
		// Sorted by the functions' natural ordering, so the result does not follow category order.
		Arrays.sort(aAll);

		return aAll;
	}

	/**
	 * Acquires the category with the given name. If no such category exists it
	 * will be created.
	 * 
	 * @param sName
	 *            the Name of the category to acquire
	 * @param sDisplayName
	 *            The displayName for the Category
	 * @return Category with the given name (new or found).
	 */
	protected Category acquireCategory(String sName, String sDisplayName) {
		// Looks the category up by name ignoring case. The display name is used only when a new
		// category must be created; an existing category keeps its own.
		Category category = findCategory(sName);
		if (category == null) {
			category = new BaseCategory(sName, sDisplayName);
			addCategory(category);
		}

		return category;
	}

	/**
	 * Adds the given category to this model.
	 * 
	 * @param category
	 *            The new category.
	 */
	protected void addCategory(Category category) {
		m_setCategories.add(category);
		// Dropping the cache makes getCategories include the new category.
		m_aCategories = null;
	}

	/**
	 * Linear scan comparing names ignoring case; returns null when no category matches.
	 */
	public Category findCategory(String sName) {
		Iterator iterCategories = m_setCategories.iterator();
		while (iterCategories.hasNext()) {
			Category category = (Category) iterCategories.next();
			if (category.getName().equalsIgnoreCase(sName)) {
				return category;
			}
		}

		return null;
	}

	/**
	 * Clears all categories.
	 */
	public void clear() {
		m_setCategories.clear();
		// The cache is reset as well, so getCategories returns an empty array afterwards.
		m_aCategories = null;
	}

	/**
	 * saves the function categories to xml.
	 * 
	 * @param strm
	 */
	public void saveXML(OutputStream strm) throws IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.newDocument();

			// Create Document
			Element eleCategories = doc.createElement(CATEGORIES);
			doc.appendChild(eleCategories);

			Category[] aCategories = getCategories();
			for (int iCategory = 0; iCategory < aCategories.length; iCategory++) {
				Category category = aCategories[iCategory];
				Element eleCategory = doc.createElement(CATEGORY);
				// The attribute names here must match the ones loadXML reads for a save followed
				// by a load to restore the categories.
				eleCategory.setAttribute(NAME, category.getName());
				eleCategory
						.setAttribute(DISPLAYNAME, category.getDisplayName());

				Function[] aFunctions = category.getFunctions();
				for (int iFunction = 0; iFunction < aFunctions.length; iFunction++) {
					// Each function builds its own element in this document, so its XML layout is
					// decided by the Function implementation.
					eleCategory.appendChild(aFunctions[iFunction]
							.saveToXML(doc));
				}
				// Save Category
				eleCategories.appendChild(eleCategory);
			}

			// Save Categories
			saveDocument(doc, strm);
		} catch (ParserConfigurationException ex) {
			// A parser configuration failure is only logged, and nothing is written to the stream.
			Workspace.getDefaultLogger().error("", ex);
		}
	}

	/**
	 * Stores the xml doc to the given stream.
	 * 
	 * @param document
	 * @param strm
	 */
	private void saveDocument(Document document, OutputStream strm)
			throws IOException {
		DOMSource domSource = new DOMSource(document);
		// The writer encodes in UTF-8, which matches the encoding declared to the transformer
		// below.
		Writer fw = new BufferedWriter(new OutputStreamWriter(strm, "UTF-8"));
		StreamResult streamResult = new StreamResult(fw);

		try {
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = factory.newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			// Indentation only affects layout; loadXML ignores the whitespace between elements.
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			transformer.transform(domSource, streamResult);
			// Closing the buffered writer also closes the stream the caller passed in.
			fw.flush();
			fw.close();
		} catch (TransformerConfigurationException ex) {
			// All three transformer failures are wrapped in an IOException with the original as
			// its cause, so callers only handle IOException.
			IOException ioex = new IOException(ex.getLocalizedMessage());
			ioex.initCause(ex);
			throw ioex;
		} catch (TransformerFactoryConfigurationError ex) {
			IOException ioex = new IOException(ex.getLocalizedMessage());
			ioex.initCause(ex);
			throw ioex;
		} catch (TransformerException ex) {
			IOException ioex = new IOException(ex.getLocalizedMessage());
			ioex.initCause(ex);
			throw ioex;
		}
	}

	/**
	 * Loads the function categories from xml.
	 * 
	 * @param strm
	 */
	public void loadXML(InputStream strm) throws IOException {
		Document doc = loadDocument(strm);
		Element eleCategories = doc.getDocumentElement();
		// When the root element is not Categories (ignoring case), the method returns and the
		// model is left unchanged.
		if (!CATEGORIES.equalsIgnoreCase(eleCategories.getNodeName())) {
			return;
		}

		// getElementsByTagName matches Category elements at any depth below the root, not only
		// direct children.
		NodeList lCategories = eleCategories.getElementsByTagName(CATEGORY);
		for (int iCategory = 0; iCategory < lCategories.getLength(); iCategory++) {
			Element eleCategory = (Element) lCategories.item(iCategory);
			String sCategoryName = eleCategory.getAttribute(NAME);
			String sCategoryDisplayName = eleCategory
					.getAttribute(DISPLAYNAME);
			// A missing DisplayName attribute comes back as an empty string, so the name is used
			// as the display name instead.
			if (sCategoryDisplayName.length() == 0) {
				sCategoryDisplayName = sCategoryName;
			}
			// An existing category with the same name is reused. Loading therefore merges with the
			// current content; call clear first to replace it.
			Category category = acquireCategory(sCategoryName,
					sCategoryDisplayName);

			// Also matches at any depth below this Category element.
			NodeList lFunctions = eleCategory.getElementsByTagName("Function");
			for (int iFunction = 0; iFunction < lFunctions.getLength(); iFunction++) {
				BaseFunction function = new BaseFunction();
				function
						.loadFromXML((Element) lFunctions.item(iFunction));
				function.setCategory(category);
				// The category drops a function that matches an existing one in display name, name
				// and insert string, so loading the same file twice adds nothing.
				category.addFunction(function);
			}
		}
	}

	private Document loadDocument(InputStream strmXML) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// Do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			return builder.parse(strmXML);
		} catch (ParserConfigurationException ex) {
			IOException exception = new IOException(ex.getLocalizedMessage());
			exception.initCause(ex);
			throw exception;
		} catch (SAXException ex) {
			IOException exception = new IOException(ex.getLocalizedMessage());
			exception.initCause(ex);
			throw exception;
		}
	}
	
	@Override
	public boolean equals(Object object) {
		// Equality is decided by categories alone, compared position by position. The order comes
		// from each model's getCategories, so two models holding the same categories in a
		// different order are not equal.
		if (object instanceof FunctionsModel) {
			FunctionsModel mdl = (FunctionsModel) object;
			Category[] aCategories1 = getCategories();
			Category[] aCategories2 = mdl.getCategories();
			if (aCategories1.length != aCategories2.length) {
				return false;
			}
			for (int iCategory = 0; iCategory < aCategories1.length; iCategory++) {
				if (!aCategories1[iCategory].equals(aCategories2[iCategory])) {
					return false;
				}
			}
			return true;
			
		}
		return false;
	}
}
