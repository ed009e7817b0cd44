/*
 * Loads functions from an XML file. Each FunctionRecord child of the root supplies a name, a
 * category and a function text, and each record becomes a BaseFunction added to the category
 * acquired under that category text. Parser errors are rethrown as IOException, so callers handle
 * one exception type, and the file stream is closed even on failure.
 */
package com.ralnoro.workspace.visuals.expression;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XMLFunctionsModel extends AbstractFunctionsModel {
	private static final String FUNCTION_RECORD = "FunctionRecord";

	public void load(String sFileName) throws FileNotFoundException, IOException {
		InputStream strm = new FileInputStream(sFileName);
		try {
			Document doc = loadXMLFile(strm);
			// getFirstChild returns the first node of any kind, so the file must start directly
			// with its root element; only direct children named FunctionRecord are read.
			NodeList lNodes = doc.getFirstChild().getChildNodes();
			for (int iNode = 0; iNode < lNodes.getLength(); iNode++) {
				Node node = lNodes.item(iNode);

				if (!"FunctionRecord".equals(node.getNodeName()))
					continue;
				Element ele = (Element) node;

				Element eleName = getElementByTagName(ele, "Name");
				Element eleCategory = getElementByTagName(ele, "Category");
				Element eleFunction = getElementByTagName(ele, "Function");

				// getElementsByTagName searches all descendants and the first match in document
				// order is used, while a missing element gives an empty string. The Function text
				// becomes both the display and the insert string.
				String sName = eleName != null ? eleName.getTextContent() : "";
				String sCategory = eleCategory != null ? eleCategory
						.getTextContent() : "";
				String sDisplayName = eleFunction != null ? eleFunction
						.getTextContent() : "";

				Category category = acquireCategory(sCategory, sCategory);
				Function function = new BaseFunction(category, sName,
						sDisplayName);
				category.addFunction(function);
			}
		} finally {
			strm.close();
		}
	}

	/**
	 * setFeature throws ParserConfigurationException when the parser does not support one of these
	 * features, and that also surfaces as IOException.
	 */
	private Document loadXMLFile(InputStream strmXML) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// Do not resolve external entities or DTDs
			factory.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			factory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			factory.setFeature(
					"http://apache.org/xml/features/nonvalidating/load-external-dtd",
					false);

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

	private Element getElementByTagName(Element node, String sTagName) {
		NodeList lNodes = node.getElementsByTagName(sTagName);

		if ((lNodes != null) && (lNodes.getLength() > 0)) {
			return (Element) lNodes.item(0);
		}
		return null;
	}
}
