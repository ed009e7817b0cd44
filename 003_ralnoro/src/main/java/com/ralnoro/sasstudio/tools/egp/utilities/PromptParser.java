/*
 * Turns DOM elements that describe prompt definitions into the matching definition objects. Each
 * parseXxxDefinition method works in the same way, either directly or through parseFileDefinition.
 * It creates a new object and copies the shared attributes through
 * parseCommonDefinitionAttributes, then copies its own attributes. It then walks the node's direct
 * element children: DefaultValue, SupportedSpecialValues, ValueProvider and a few type-specific
 * tags go to inline code or private helpers. The remaining children, and in two parsers every
 * child, go to parseCommonDefinitionAttributeTags, which handles Label, Description and UserInfo.
 * The class keeps no state, and definition nodes are cast to Element, so callers must pass element
 * nodes.
 */
package com.ralnoro.sasstudio.tools.egp.utilities;

import com.ralnoro.sasstudio.tools.egp.components.prompts.ColorDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.DataSource;
import com.ralnoro.sasstudio.tools.egp.components.prompts.DataSourceColumn;
import com.ralnoro.sasstudio.tools.egp.components.prompts.DataSourceColumnDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.DataSourceDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.DateDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.DateRangeDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.DefaultValue;
import com.ralnoro.sasstudio.tools.egp.components.prompts.DefaultValueBlock;
import com.ralnoro.sasstudio.tools.egp.components.prompts.DoubleDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.DoubleRangeDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.FileDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.FileLocation;
import com.ralnoro.sasstudio.tools.egp.components.prompts.HyperlinkDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.InputFileDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.IntegerDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.IntegerRangeDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.OutputFileDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.PromptColumnValueProvider;
import com.ralnoro.sasstudio.tools.egp.components.prompts.PromptDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.SASLibraryDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.SASLibraryLocation;
import com.ralnoro.sasstudio.tools.egp.components.prompts.SimplePromptDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.StaticValueProvider;
import com.ralnoro.sasstudio.tools.egp.components.prompts.StringRangeDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.SupportedSpecialValues;
import com.ralnoro.sasstudio.tools.egp.components.prompts.TextDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.Value;

import java.util.HashMap;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds only static methods and no fields, so nothing carries over between calls. Each call builds
 * its object from the node alone, and the methods can be called in any order.
 */
public class PromptParser {

	/***
	 * Fills ColorDefinition with the values from the XML node
	 * @param definitionNode
	 * @return
	 */
	public static ColorDefinition parseColorDefinition(Node definitionNode) {
		// A new definition object is created on every call; the XML node is only read and is never
		// modified.
		ColorDefinition pd = new ColorDefinition();
		// The cast needs an element node; any other kind of node raises ClassCastException before
		// any value is stored.
		Element defEle = (Element) definitionNode;
		parseCommonDefinitionAttributes(definitionNode, pd);
		String required = defEle.getAttribute("required");
		// Boolean parsing gives true only for the text true in any letter case, so a missing
		// required attribute or any other text leaves required false.
		if(required != null) {
			pd.setRequired(new Boolean(required));
		}

		NodeList definitionChildrenNodes = definitionNode.getChildNodes();
		// Only direct children are visited, and the element-type check skips text, whitespace and
		// comment nodes between the tags.
		for(int i = 0; i<definitionChildrenNodes.getLength(); i++) {
			Node promptGroupNode = definitionChildrenNodes.item(i);
			if(promptGroupNode.getNodeType() == Node.ELEMENT_NODE) {
				// Child tag names are compared ignoring case, so defaultValue or DEFAULTVALUE are
				// handled the same as DefaultValue.
				if(promptGroupNode.getNodeName().equalsIgnoreCase("DefaultValue")) {//$NON-NLS-1$
					Element eleEle = (Element) promptGroupNode;
					// ColorDefinition parsing
					NodeList colorNode = eleEle.getElementsByTagName("Color");//$NON-NLS-1$
					if(colorNode.getLength()>0) {
						Element colorEle = (Element) colorNode.item(0);
						String value = colorEle.getAttribute("value");//$NON-NLS-1$
						pd.setDefaultValue(value);
					}
				}
				else {
					// Any other child goes to the shared tag handler, which acts on Label,
					// Description and UserInfo and silently ignores every other name.
					parseCommonDefinitionAttributeTags(promptGroupNode, pd);
				}
			}
		}
		return pd;
	}

	/***
	 * Fills DataSourceDefinition with the values from the XML node
	 * @param definitionNode
	 * @return
	 */
	public static DataSourceDefinition parseDataSourceDefinition(Node definitionNode) {
		DataSourceDefinition pd = new DataSourceDefinition();
		Element defEle = (Element) definitionNode;
		// The shared attributes name, hidden, fixed and macroVarOutputLevel are read first;
		// required is a separate attribute read just below.
		parseCommonDefinitionAttributes(definitionNode, pd);
		String required = defEle.getAttribute("required");
		if(required != null) {
			pd.setRequired(new Boolean(required));
		}

		NodeList definitionChildrenNodes = definitionNode.getChildNodes();
		for(int i = 0; i<definitionChildrenNodes.getLength(); i++) {
			Node promptGroupNode = definitionChildrenNodes.item(i);
			if(promptGroupNode.getNodeType() == Node.ELEMENT_NODE) {
				String name = promptGroupNode.getNodeName();
				if(name.equalsIgnoreCase("DefaultValue")) {//$NON-NLS-1$
					Element eleEle = (Element) promptGroupNode;
					// Only the first DataSource descendant of DefaultValue becomes the default;
					// parseDataSource copies just its type and location attributes into a new
					// DataSource.
					NodeList dataSourceNodes = eleEle.getElementsByTagName("DataSource");//$NON-NLS-1$
					if(dataSourceNodes.getLength()>0) {
						Element dsnEle = (Element) dataSourceNodes.item(0);
						DataSource ds = parseDataSource(dsnEle);
						pd.setDefaultValue(ds);
					}
				}
				else
				{
					parseCommonDefinitionAttributeTags(promptGroupNode,pd);
				}
			}
		}
		return pd;
	}

	/***
	 * Fills DateDefinition with the values from the XML node
	 * @param definitionNode
	 * @return
	 */
	public static DateDefinition parseDateDefinition(Node definitionNode) {
		DateDefinition dd = new DateDefinition();
		Element defEle = (Element) definitionNode;
		parseCommonDefinitionAttributes(definitionNode,dd);
		String minValueCount = defEle.getAttribute("minValueCount");//$NON-NLS-1$
		// Count attributes are converted only when present and non-empty. A non-numeric count
		// still makes new Integer throw NumberFormatException, which leaves the method without
		// returning a definition.
		if(minValueCount != null && minValueCount.length() > 0) {
			dd.setMinValueCount(new Integer(minValueCount));
		}
		String maxValueCount = defEle.getAttribute("maxValueCount");//$NON-NLS-1$
		if(maxValueCount != null && maxValueCount.length() > 0) {
			dd.setMaxValueCount(new Integer(maxValueCount));
		}
		String selectionOrdered = defEle.getAttribute("selectionOrdered");//$NON-NLS-1$
		if(selectionOrdered != null && selectionOrdered.length() > 0) {
			// selectionOrdered and allowUserValues are set only when non-empty, so an absent
			// attribute leaves whatever value the definition object starts with.
			dd.setSelectionOrdered(new Boolean(selectionOrdered));
		}
		String allowUserValues = defEle.getAttribute("allowUserValues");//$NON-NLS-1$
		if(allowUserValues != null && allowUserValues.length() > 0) {
			dd.setAllowUserValues(new Boolean(allowUserValues));
		}
		String dateType = defEle.getAttribute("dateType");//$NON-NLS-1$
		// dateType, min and max are stored as raw strings without any conversion, so their format
		// is not checked by this parser.
		if(dateType != null) {
			dd.setDateType(dateType);
		}
		String min = defEle.getAttribute("min");//$NON-NLS-1$
		if(min != null) {
			dd.setMin(min);
		}
		String max = defEle.getAttribute("max");//$NON-NLS-1$
		if(max != null) {
			dd.setMax(max);
		}
		NodeList definitionChildrenNodes = definitionNode.getChildNodes();
		for(int i = 0; i<definitionChildrenNodes.getLength(); i++) {
			Node promptGroupNode = definitionChildrenNodes.item(i);
			if(promptGroupNode.getNodeType() == Node.ELEMENT_NODE) {
				if(promptGroupNode.getNodeName().equalsIgnoreCase("DefaultValue")) {//$NON-NLS-1$
					// parseDefaultTag stamps the default block with this definition's type and
					// fills it from the DefaultValue children, unwrapping a Collection into a list
					// of values.
					parseDefaultTag(promptGroupNode, dd);
				}
				else if(promptGroupNode.getNodeName().equalsIgnoreCase("SupportedSpecialValues")) { //$NON-NLS-1$
					// The special-values object is fetched from the definition and filled in
					// place, so no setter call is needed afterwards.
					SupportedSpecialValues ssv = dd.getSupportedSpecialValues();
					parseSupportedSpecialValues(promptGroupNode, ssv);
				}
				else if(promptGroupNode.getNodeName().equalsIgnoreCase("ValueProvider")) {//$NON-NLS-1$
					// The same ValueProvider node is given to both provider parsers. Each looks
					// for its own element and returns null when it is absent, and both setters are
					// called even with a null.
					StaticValueProvider svp = parseStaticValueProviderNode(promptGroupNode);
					PromptColumnValueProvider pcvp = parsePromptColumnValueProviderNode(promptGroupNode);
					dd.setStaticValueProvider(svp);
					dd.setPromptColumnValueProvider(pcvp);
				}
				else
				{
					parseCommonDefinitionAttributeTags(promptGroupNode, dd);
				}
			}
		}
		return dd;
	}

	/***
	 * Fills DateRangeDefinition with the values from the XML node
	 * @param definitionNode
	 * @return
	 */
	public static DateRangeDefinition parseDateRangeDefinition(Node definitionNode) {
		DateRangeDefinition pd = new DateRangeDefinition();
		Element defEle = (Element) definitionNode;
		parseCommonDefinitionAttributes(definitionNode, pd);
		// Same conversion as the other flags: only the text true, in any case, makes the range
		// required.
		String required = defEle.getAttribute("required");//$NON-NLS-1$
		if(required != null) {
			pd.setRequired(new Boolean(required));
		}
		String dateType = defEle.getAttribute("dateType");//$NON-NLS-1$
		if(dateType != null) {
			pd.setDateType(dateType);
		}

		String min = defEle.getAttribute("min");//$NON-NLS-1$
		if(min != null) {
			pd.setMin(min);
		}
		String max = defEle.getAttribute("max");//$NON-NLS-1$
		if(max != null) {
			pd.setMax(max);
		}
		NodeList definitionChildrenNodes = definitionNode.getChildNodes();
		for(int i = 0; i<definitionChildrenNodes.getLength(); i++) {
			Node promptGroupNode = definitionChildrenNodes.item(i);
			if(promptGroupNode.getNodeType() == Node.ELEMENT_NODE) {
				if(promptGroupNode.getNodeName().equalsIgnoreCase("DefaultValue")) {//$NON-NLS-1$
					NodeList defaultChildrenNodes = promptGroupNode.getChildNodes();
					for(int j = 0; j<defaultChildrenNodes.getLength(); j++) {
						Node stringRangeNode = defaultChildrenNodes.item(j);
						if(stringRangeNode.getNodeType() == Node.ELEMENT_NODE) {
							// The default is expected as DefaultValue, then DateRange, then Min
							// and Max, then value elements. Other children of DefaultValue are
							// ignored, and range defaults do not go through parseDefaultTag.
							if(stringRangeNode.getNodeName().equalsIgnoreCase("DateRange")) {//$NON-NLS-1$
								NodeList minORmaxNode = stringRangeNode.getChildNodes();
								for(int k = 0; k<minORmaxNode.getLength(); k++) {
									Node mmNode = minORmaxNode.item(k);
									if(mmNode.getNodeType() == Node.ELEMENT_NODE) {
										if(mmNode.getNodeName().equalsIgnoreCase("Min")) {//$NON-NLS-1$
											Element mmNodeElement = (Element) mmNode;
											// The element name searched for under Min comes from
											// the definition's getDefaultTag, so which tag is
											// accepted depends on that class. The value attribute
											// of each match is passed to setDefaultMin in document
											// order.
											NodeList minChildren = mmNodeElement.getElementsByTagName(pd.getDefaultTag());
											for(int s = 0; s<minChildren.getLength(); s++) {
												Node minChild = minChildren.item(s);
												Element eleEle = (Element) minChild;
												String val = eleEle.getAttribute("value");//$NON-NLS-1$
												pd.setDefaultMin(val);
											}
										}
										else if(mmNode.getNodeName().equalsIgnoreCase("Max")) {//$NON-NLS-1$
											Element mmNodeElement = (Element) mmNode;
											// Max mirrors Min: it uses the same tag name from
											// getDefaultTag, and each match's value attribute goes
											// to setDefaultMax as a string.
											NodeList maxChildren = mmNodeElement.getElementsByTagName(pd.getDefaultTag());
											for(int s = 0; s<maxChildren.getLength(); s++) {
												Node maxChild = maxChildren.item(s);
												Element eleEle = (Element) maxChild;
												String val = eleEle.getAttribute("value");//$NON-NLS-1$
												pd.setDefaultMax(val);
											}
										}
									}
								}
							}
						}
					}
				}
				else
				{
					parseCommonDefinitionAttributeTags(promptGroupNode, pd);
				}
			}
		}
		return pd;
	}

	/***
	 * Fills DoubleDefinition with the values from the XML node
	 * @param definitionNode
	 * @return
	 */
	public static DoubleDefinition parseDoubleDefinition(Node definitionNode) {
		DoubleDefinition dd = new DoubleDefinition();
		Element defEle = (Element) definitionNode;
		parseCommonDefinitionAttributes(definitionNode, dd);
		String minValueCount = defEle.getAttribute("minValueCount");//$NON-NLS-1$
		if(minValueCount != null && minValueCount.length() > 0) {
			dd.setMinValueCount(new Integer(minValueCount));
		}
		String maxValueCount = defEle.getAttribute("maxValueCount");//$NON-NLS-1$
		if(maxValueCount != null && maxValueCount.length() > 0) {
			dd.setMaxValueCount(new Integer(maxValueCount));
		}
		String allowUserValues = defEle.getAttribute("allowUserValues");//$NON-NLS-1$
		if(allowUserValues != null && allowUserValues.length() > 0) {
			dd.setAllowUserValues(new Boolean(allowUserValues));
		}
		String min = defEle.getAttribute("min");//$NON-NLS-1$
		// Unlike the date parser, min and max are skipped when empty here, so an absent bound
		// leaves the definition's own value in place.
		if(min != null && min.length() > 0) {
			dd.setMin(min);
		}
		String max = defEle.getAttribute("max");//$NON-NLS-1$
		if(max != null && max.length() > 0) {
			dd.setMax(max);
		}
		String minDecimalPlaces = defEle.getAttribute("minDecimalPlaces");//$NON-NLS-1$
		if(minDecimalPlaces != null && minDecimalPlaces.length() > 0) {
			// Decimal-place limits are converted to integers only when non-empty; non-numeric text
			// throws NumberFormatException out of the method.
			dd.setMinDecimalPlaces(new Integer(minDecimalPlaces));
		}
		String maxDecimalPlaces = defEle.getAttribute("maxDecimalPlaces");//$NON-NLS-1$
		if(maxDecimalPlaces != null && maxDecimalPlaces.length() > 0) {
			dd.setMaxDecimalPlaces(new Integer(maxDecimalPlaces));
		}
		String selectionOrdered = defEle.getAttribute("selectionOrdered");//$NON-NLS-1$
		if(selectionOrdered != null && selectionOrdered.length() > 0) {
			dd.setSelectionOrdered(new Boolean(selectionOrdered));
		}
		NodeList definitionChildrenNodes = definitionNode.getChildNodes();
		for(int i = 0; i<definitionChildrenNodes.getLength(); i++) {
			Node promptGroupNode = definitionChildrenNodes.item(i);
			if(promptGroupNode.getNodeType() == Node.ELEMENT_NODE) {
				if(promptGroupNode.getNodeName().equalsIgnoreCase("DefaultValue")) {//$NON-NLS-1$
					// Single values and Collection lists of defaults are both handled by
					// parseDefaultTag, the same helper used for dates, integers and text.
					parseDefaultTag(promptGroupNode, dd);
				}
				else if(promptGroupNode.getNodeName().equalsIgnoreCase("SupportedSpecialValues")) { //$NON-NLS-1$
					SupportedSpecialValues ssv = dd.getSupportedSpecialValues();
					parseSupportedSpecialValues(promptGroupNode, ssv);
				}
				else if(promptGroupNode.getNodeName().equalsIgnoreCase("ValueProvider")) {//$NON-NLS-1$
					// Both provider kinds are parsed from the one ValueProvider element; whichever
					// element is missing under it gives null for that provider.
					StaticValueProvider svp = parseStaticValueProviderNode(promptGroupNode);
					PromptColumnValueProvider pcvp = parsePromptColumnValueProviderNode(promptGroupNode);
					dd.setStaticValueProvider(svp);
					dd.setPromptColumnValueProvider(pcvp);
				}
				else
				{
					parseCommonDefinitionAttributeTags(promptGroupNode, dd);
				}
			}
		}
		return dd;
	}

	/***
	 * Fills DoubleRangeDefinition with the values from the XML node
	 * @param definitionNode
	 * @return
	 */
	public static DoubleRangeDefinition parseDoubleRangeDefinition(Node definitionNode) {
		DoubleRangeDefinition pd = new DoubleRangeDefinition();
		Element defEle = (Element) definitionNode;
		// This parser reads its own attributes before calling parseCommonDefinitionAttributes,
		// which reads a different set of attribute names, so the order does not change what is
		// stored.
		String required = defEle.getAttribute("required");//$NON-NLS-1$
		if(required != null) {
			pd.setRequired(new Boolean(required));
		}

		String min = defEle.getAttribute("min");//$NON-NLS-1$
		if(min != null && min.length() > 0) {
			pd.setMin(min);
		}
		String max = defEle.getAttribute("max");//$NON-NLS-1$
		if(max != null && max.length() > 0) {
			pd.setMax(max);
		}
		String minDecimalPlaces = defEle.getAttribute("minDecimalPlaces");//$NON-NLS-1$
		if(minDecimalPlaces != null && minDecimalPlaces.length() > 0) {
			pd.setMinDecimalPlaces(new Integer(minDecimalPlaces));
		}
		String maxDecimalPlaces = defEle.getAttribute("maxDecimalPlaces");//$NON-NLS-1$
		if(maxDecimalPlaces != null && maxDecimalPlaces.length() > 0) {
			pd.setMaxDecimalPlaces(new Integer(maxDecimalPlaces));
		}
		parseCommonDefinitionAttributes(definitionNode, pd);

		NodeList definitionChildrenNodes = definitionNode.getChildNodes();
		for(int i = 0; i<definitionChildrenNodes.getLength(); i++) {
			Node promptGroupNode = definitionChildrenNodes.item(i);
			if(promptGroupNode.getNodeType() == Node.ELEMENT_NODE) {
				if(promptGroupNode.getNodeName().equalsIgnoreCase("DefaultValue")) {//$NON-NLS-1$
					NodeList defaultChildrenNodes = promptGroupNode.getChildNodes();
					for(int j = 0; j<defaultChildrenNodes.getLength(); j++) {
						Node stringRangeNode = defaultChildrenNodes.item(j);
						if(stringRangeNode.getNodeType() == Node.ELEMENT_NODE) {
							// Only a DoubleRange child of DefaultValue is examined; inside it, Min
							// and Max are matched by name ignoring case and any other child is
							// skipped.
							if(stringRangeNode.getNodeName().equalsIgnoreCase("DoubleRange")) {//$NON-NLS-1$
								NodeList minORmaxNode = stringRangeNode.getChildNodes();
								for(int k = 0; k<minORmaxNode.getLength(); k++) {
									Node mmNode = minORmaxNode.item(k);
									if(mmNode.getNodeType() == Node.ELEMENT_NODE) {
										if(mmNode.getNodeName().equalsIgnoreCase("Min")) {//$NON-NLS-1$
											Element mmNodeElement = (Element) mmNode;
											NodeList minChildren = mmNodeElement.getElementsByTagName("Double");//$NON-NLS-1$
											for(int s = 0; s<minChildren.getLength(); s++) {
												Node minChild = minChildren.item(s);
												Element eleEle = (Element) minChild;
												String val = eleEle.getAttribute("value");//$NON-NLS-1$
												// The value text is converted to a Double and
												// unboxed. A missing or non-numeric value attribute
												// throws NumberFormatException; for example, Min
												// containing Double value="2.5" calls
												// setDefaultMin(2.5).
												double minVal = new Double(val);
												pd.setDefaultMin(minVal);
											}
										}
										else if(mmNode.getNodeName().equalsIgnoreCase("Max")) {//$NON-NLS-1$
											Element mmNodeElement = (Element) mmNode;
											NodeList maxChildren = mmNodeElement.getElementsByTagName("Double");//$NON-NLS-1$
											for(int s = 0; s<maxChildren.getLength(); s++) {
												Node maxChild = maxChildren.item(s);
												Element eleEle = (Element) maxChild;
												String val = eleEle.getAttribute("value");//$NON-NLS-1$
												// Each Double found under Max, at any depth, calls
												// setDefaultMax in document order with its converted
												// value.
												double maxVal = new Double(val);
												pd.setDefaultMax(maxVal);
											}
										}
									}
								}
							}
						}
					}
				}
				else
				{
					parseCommonDefinitionAttributeTags(promptGroupNode, pd);
				}
			}
		}
		return pd;
	}

	/***
	 * Populates the parameter FileDefinition with the values from the XML node.
	 * This is a simple helper method because InputFileDefinition and OutputFileDefinition
	 * are very similar.
	 *
	 * @param ifd
	 * @param definitionNode
	 */
	public static void parseFileDefinition(FileDefinition ifd, Node definitionNode) {
		Element defEle = (Element) definitionNode;
		// The caller creates the object, so one body serves both the input and the output file
		// definitions.
		parseCommonDefinitionAttributes(definitionNode, ifd);
		// name is read again from the same attribute that parseCommonDefinitionAttributes has just
		// stored.
		String name = defEle.getAttribute("name");//$NON-NLS-1$
		ifd.setName(name);
		// logicalServerName and fileSelectionMode are stored as raw strings with no presence
		// check.
		String lsn = defEle.getAttribute("logicalServerName");//$NON-NLS-1$
		ifd.setLogicalServerName(lsn);
		String fsm = defEle.getAttribute("fileSelectionMode");//$NON-NLS-1$
		ifd.setFileSelectionMode(fsm);
		String required = defEle.getAttribute("required");//$NON-NLS-1$
		if(required != null) {
			ifd.setRequired(new Boolean(required));
		}
		NodeList definitionChildrenNodes = definitionNode.getChildNodes();
		for(int i = 0; i<definitionChildrenNodes.getLength(); i++) {
			Node promptGroupNode = definitionChildrenNodes.item(i);
			if(promptGroupNode.getNodeType() == Node.ELEMENT_NODE) {
				if(promptGroupNode.getNodeName().equalsIgnoreCase("DefaultValue")) {// $NON-NLS-1$
					Element eleEle = (Element) promptGroupNode;
					// Only the first FileLocation descendant is read. Its fileLocation, serverName
					// and isDirectory attributes form one FileLocation object, and isDirectory is
					// true only for the text true in any case.
					NodeList fileLocationNode = eleEle.getElementsByTagName("FileLocation");//$NON-NLS-1$
					if(fileLocationNode.getLength()>0) {
						FileLocation fileLocation = new FileLocation();
						Element flEle = (Element) fileLocationNode.item(0);
						String value = flEle.getAttribute("fileLocation");//$NON-NLS-1$
						fileLocation.setFileLocation(value);
						String serverName = flEle.getAttribute("serverName");//$NON-NLS-1$
						fileLocation.setServerName(serverName);
						String isDirectory = flEle.getAttribute("isDirectory");//$NON-NLS-1$
						if(isDirectory != null) {
							fileLocation.setDirectory(new Boolean(isDirectory));
						}
						ifd.setDefaultValue(fileLocation);
					}
				}
				else if(promptGroupNode.getNodeName().equalsIgnoreCase("FileTypes")) {//$NON-NLS-1$
					Element eleEle = (Element) promptGroupNode;
					// Each String descendant of FileTypes adds its value attribute in document
					// order. For example, two String children with values sas and txt give the
					// list [sas, txt]. With no String elements, setFileTypes is not called.
					NodeList fileTypeNodes = eleEle.getElementsByTagName("String");//$NON-NLS-1$
					if(fileTypeNodes.getLength()>0) {
						Vector<String> fileTypes = new Vector<String>();
						for(int j = 0; j<fileTypeNodes.getLength(); j++) {
							Element ftEle = (Element) fileTypeNodes.item(j);
							String fileType = ftEle.getAttribute("value");//$NON-NLS-1$
							fileTypes.add(fileType);
						}
						ifd.setFileTypes(fileTypes);
					}
				}
				else
				{
					parseCommonDefinitionAttributeTags(promptGroupNode,ifd);
				}
			}
		}
	}

	/***
	 * Fills a HyperlinkDefinition with the values from the XML node
	 * @param definitionNode
	 * @return
	 */
	public static HyperlinkDefinition parseHyperlinkDefinition(Node definitionNode) {
		HyperlinkDefinition pd = new HyperlinkDefinition();
		Element defEle = (Element) definitionNode;
		// required is read before the shared attributes; the two steps read different attribute
		// names, so their order has no effect on the result.
		String required = defEle.getAttribute("required");//$NON-NLS-1$
		if(required != null) {
			pd.setRequired(new Boolean(required));
		}
		parseCommonDefinitionAttributes(definitionNode, pd);

		NodeList definitionChildrenNodes = definitionNode.getChildNodes();
		for(int i = 0; i<definitionChildrenNodes.getLength(); i++) {
			Node promptGroupNode = definitionChildrenNodes.item(i);
			if(promptGroupNode.getNodeType() == Node.ELEMENT_NODE) {
				if(promptGroupNode.getNodeName().equalsIgnoreCase("DefaultValue")) {//$NON-NLS-1$
					Element eleEle = (Element) promptGroupNode;
					// Only the first Hyperlink descendant is used. Its dataSourceLocation
					// attribute is stored, and the text content of its first Text descendant,
					// including any text of nested elements, becomes the default value.
					NodeList hyperlinkNodes = eleEle.getElementsByTagName("Hyperlink");//$NON-NLS-1$
					if(hyperlinkNodes!= null && hyperlinkNodes.getLength() >0) {
						Element hyperlinkEle = (Element) hyperlinkNodes.item(0);
						String dataSourceLocation = hyperlinkEle.getAttribute("dataSourceLocation");//$NON-NLS-1$
						pd.setDataSourceLocation(dataSourceLocation);
						NodeList defaultTextNodes = hyperlinkEle.getElementsByTagName("Text");//$NON-NLS-1$
						if(defaultTextNodes.getLength()>0) {
							String text = defaultTextNodes.item(0).getTextContent();
							pd.setDefaultValue(text);
						}
					}
				}
				else
				{
					parseCommonDefinitionAttributeTags(promptGroupNode, pd);
				}
			}
		}
		return pd;
	}

	/***
	 * Fills IntegerDefinition with the values from the XML node
	 * @param definitionNode
	 * @return
	 */
	public static IntegerDefinition parseIntegerDefinition(Node definitionNode) {
		IntegerDefinition pd = new IntegerDefinition();
		Element defEle = (Element) definitionNode;
		parseCommonDefinitionAttributes(definitionNode, pd);
		String minValueCount = defEle.getAttribute("minValueCount");//$NON-NLS-1$
		// minValueCount and maxValueCount are converted to integers only when non-empty; bad
		// numeric text throws NumberFormatException to the caller.
		if(minValueCount != null && minValueCount.length() > 0) {
			pd.setMinValueCount(new Integer(minValueCount));
		}
		String maxValueCount = defEle.getAttribute("maxValueCount");//$NON-NLS-1$
		if(maxValueCount != null && maxValueCount.length() > 0) {
			pd.setMaxValueCount(new Integer(maxValueCount));
		}
		String min = defEle.getAttribute("min");//$NON-NLS-1$
		if(min != null && min.length() > 0) {
			pd.setMin(min);
		}
		String max = defEle.getAttribute("max");//$NON-NLS-1$
		if(max != null && max.length() > 0) {
			pd.setMax(max);
		}
		String selectionOrdered = defEle.getAttribute("selectionOrdered");//$NON-NLS-1$
		if(selectionOrdered != null && selectionOrdered.length() > 0) {
			pd.setSelectionOrdered(new Boolean(selectionOrdered));
		}
		String allowUserValues = defEle.getAttribute("allowUserValues");//$NON-NLS-1$
		if(allowUserValues != null && allowUserValues.length() > 0) {
			pd.setAllowUserValues(new Boolean(allowUserValues));
		}
		NodeList definitionChildrenNodes = definitionNode.getChildNodes();
		for(int i = 0; i<definitionChildrenNodes.getLength(); i++) {
			Node promptGroupNode = definitionChildrenNodes.item(i);
			if(promptGroupNode.getNodeType() == Node.ELEMENT_NODE) {
				if(promptGroupNode.getNodeName().equalsIgnoreCase("DefaultValue")) {//$NON-NLS-1$
					// A DefaultValue child fills the definition's default block through
					// parseDefaultTag, either as one value or as a Collection list.
					parseDefaultTag(promptGroupNode, pd);
				}
				else if(promptGroupNode.getNodeName().equalsIgnoreCase("SupportedSpecialValues")) { //$NON-NLS-1$
					// The definition's own special-values object is filled in place by the helper.
					SupportedSpecialValues ssv = pd.getSupporteSpecialValues();
					parseSupportedSpecialValues(promptGroupNode, ssv);
				}
				else if(promptGroupNode.getNodeName().equalsIgnoreCase("ValueProvider")) {//$NON-NLS-1$
					StaticValueProvider svp = parseStaticValueProviderNode(promptGroupNode);
					// The static provider is stored before the column provider is parsed. The two
					// parsers read the node independently, so this order has no effect on the
					// result.
					pd.setStaticValueProvider(svp);
					PromptColumnValueProvider pcvp = parsePromptColumnValueProviderNode(promptGroupNode);
					pd.setPromptColumnValueProvider(pcvp);
				}
				else
				{
					parseCommonDefinitionAttributeTags(promptGroupNode, pd);
				}
			}
		}
		return pd;
	}

	/***
	 * Fills an InputFileDefinition with the values from the XML node
	 * @param definitionNode
	 * @return
	 */
	public static InputFileDefinition parseInputFileDefinition(Node definitionNode) {
		InputFileDefinition infd = new InputFileDefinition();
		// The shared file parser fills this subclass object, so input file prompts accept exactly
		// the same XML as output file prompts.
		parseFileDefinition(infd,definitionNode);
		return infd;
	}

	/***
	 * Fills IntegerRangeDefinition with the values from the XML node
	 * @param definitionNode
	 * @return
	 */
	public static IntegerRangeDefinition parseIntegerRangeDefinition(Node definitionNode) {
		IntegerRangeDefinition pd = new IntegerRangeDefinition();
		Element defEle = (Element) definitionNode;
		// min and max below are stored only when non-empty; required is always converted, so an
		// absent attribute leaves it false.
		String required = defEle.getAttribute("required");//$NON-NLS-1$
		if(required != null) {
			pd.setRequired(new Boolean(required));
		}

		String min = defEle.getAttribute("min");//$NON-NLS-1$
		if(min != null && min.length() > 0) {
			pd.setMin(min);
		}
		String max = defEle.getAttribute("max");//$NON-NLS-1$
		if(max != null && max.length() > 0) {
			pd.setMax(max);
		}
		parseCommonDefinitionAttributes(definitionNode, pd);

		NodeList definitionChildrenNodes = definitionNode.getChildNodes();
		for(int i = 0; i<definitionChildrenNodes.getLength(); i++) {
			Node promptGroupNode = definitionChildrenNodes.item(i);
			if(promptGroupNode.getNodeType() == Node.ELEMENT_NODE) {
				if(promptGroupNode.getNodeName().equalsIgnoreCase("DefaultValue")) {//$NON-NLS-1$
					NodeList defaultChildrenNodes = promptGroupNode.getChildNodes();
					for(int j = 0; j<defaultChildrenNodes.getLength(); j++) {
						Node stringRangeNode = defaultChildrenNodes.item(j);
						if(stringRangeNode.getNodeType() == Node.ELEMENT_NODE) {
							// Only an IntegerRange child of DefaultValue is read, and its Min and
							// Max children are matched ignoring case.
							if(stringRangeNode.getNodeName().equalsIgnoreCase("IntegerRange")) {//$NON-NLS-1$
								NodeList minORmaxNode = stringRangeNode.getChildNodes();
								for(int k = 0; k<minORmaxNode.getLength(); k++) {
									Node mmNode = minORmaxNode.item(k);
									if(mmNode.getNodeType() == Node.ELEMENT_NODE) {
										if(mmNode.getNodeName().equalsIgnoreCase("Min")) {//$NON-NLS-1$
											Element mmNodeElement = (Element) mmNode;
											NodeList minChildren = mmNodeElement.getElementsByTagName("Integer");//$NON-NLS-1$
											for(int s = 0; s<minChildren.getLength(); s++) {
												Node minChild = minChildren.item(s);
												Element eleEle = (Element) minChild;
												String val = eleEle.getAttribute("value");//$NON-NLS-1$
												// new Integer parses the value text, which is then
												// unboxed. Text such as 2.5, or a missing value,
												// throws NumberFormatException. For example, Min
												// containing Integer value="3" calls
												// setDefaultMin(3).
												int minVal = new Integer(val);
												pd.setDefaultMin(minVal);
											}
										}
										else if(mmNode.getNodeName().equalsIgnoreCase("Max")) {//$NON-NLS-1$
											Element mmNodeElement = (Element) mmNode;
											NodeList maxChildren = mmNodeElement.getElementsByTagName("Integer");//$NON-NLS-1$
											for(int s = 0; s<maxChildren.getLength(); s++) {
												Node maxChild = maxChildren.item(s);
												Element eleEle = (Element) maxChild;
												String val = eleEle.getAttribute("value");//$NON-NLS-1$
												// Each Integer under Max, at any depth, calls
												// setDefaultMax in document order with its parsed
												// number.
												int maxVal = new Integer(val);
												pd.setDefaultMax(maxVal);
											}
										}
									}
								}
							}
						}
					}
				}
				else
				{
					parseCommonDefinitionAttributeTags(promptGroupNode, pd);
				}
			}
		}
		return pd;
	}

	/***
	 * Fills an OutputFileDefinition with the values from the XML node
	 * @param definitionNode
	 * @return
	 */
	public static OutputFileDefinition parseOutputFileDefinition(Node definitionNode) {
		OutputFileDefinition outfd = new OutputFileDefinition();
		// The output file definition is filled by the same code path as the input file definition.
		parseFileDefinition(outfd,definitionNode);
		return outfd;
	}

	/***
	 * Populates a SASLibraryDefinition based on the contents of the definitionNode
	 * @param definitionNode
	 * @return
	 */
	public static SASLibraryDefinition parseSASLibraryDefinition(Node definitionNode) {
		SASLibraryDefinition pd = new SASLibraryDefinition();
		Element defEle = (Element) definitionNode;
		parseCommonDefinitionAttributes(definitionNode, pd);
		String required = defEle.getAttribute("required");//$NON-NLS-1$
		if(required != null) {
			pd.setRequired(new Boolean(required));
		}

		NodeList definitionChildrenNodes = definitionNode.getChildNodes();
		for(int i = 0; i<definitionChildrenNodes.getLength(); i++) {
			Node promptGroupNode = definitionChildrenNodes.item(i);
			if(promptGroupNode.getNodeType() == Node.ELEMENT_NODE) {
				if(promptGroupNode.getNodeName().equalsIgnoreCase("DefaultValue")) {// $NON-NLS-1$
					Element eleEle = (Element) promptGroupNode;
					// Only the first SASLibraryLocation descendant is read; its location and
					// libref attributes become the default library location.
					NodeList SASLibraryLocationNodes = eleEle.getElementsByTagName("SASLibraryLocation");//$NON-NLS-1$
					if(SASLibraryLocationNodes != null && SASLibraryLocationNodes.getLength()>0) {
						SASLibraryLocation sll = new SASLibraryLocation();
						Element SASLibraryLocationEle = (Element) SASLibraryLocationNodes.item(0);
						String location = SASLibraryLocationEle.getAttribute("location");//$NON-NLS-1$
						sll.setLocation(location);
						String libref = SASLibraryLocationEle.getAttribute("libref");//$NON-NLS-1$
						sll.setLibref(libref);
						pd.setDefaultValue(sll);
					}
				}
				// This call runs for every child element, DefaultValue included. The shared
				// handler acts only on Label, Description and UserInfo, so a DefaultValue child
				// passes through it unchanged.
				parseCommonDefinitionAttributeTags(promptGroupNode,pd);
			}
		}
		return pd;
	}

	/***
	 * Fills StringRangeDefinition with the values from the XML node
	 * @param definitionNode
	 * @return
	 */
	public static StringRangeDefinition parseStringRangeDefinition(Node definitionNode) {
		StringRangeDefinition srd = new StringRangeDefinition();
		Element defEle = (Element) definitionNode;
		parseCommonDefinitionAttributes(definitionNode, srd);
		String required = defEle.getAttribute("required");//$NON-NLS-1$
		if(required != null) {
			srd.setRequired(new Boolean(required));
		}
		// The attribute is named maxLength; both length limits are converted to integers only when
		// non-empty.
		String maximumLength = defEle.getAttribute("maxLength");//$NON-NLS-1$
		if(maximumLength != null && maximumLength.length() > 0) {
			srd.setMaxLength(new Integer(maximumLength));
		}
		String minLength = defEle.getAttribute("minLength");//$NON-NLS-1$
		if(minLength != null && minLength.length() > 0) {
			srd.setMinLength(new Integer(minLength));
		}
		String min = defEle.getAttribute("min");//$NON-NLS-1$
		// min and max are stored as strings without a presence check, unlike the length limits
		// above.
		if(min != null) {
			srd.setMin(min);
		}
		String max = defEle.getAttribute("max");//$NON-NLS-1$
		if(max != null) {
			srd.setMax(max);
		}

		NodeList definitionChildrenNodes = definitionNode.getChildNodes();
		for(int i = 0; i<definitionChildrenNodes.getLength(); i++) {
			Node promptGroupNode = definitionChildrenNodes.item(i);
			if(promptGroupNode.getNodeType() == Node.ELEMENT_NODE) {
				if(promptGroupNode.getNodeName().equalsIgnoreCase("DefaultValue")) {//$NON-NLS-1$
					NodeList defaultChildrenNodes = promptGroupNode.getChildNodes();
					for(int j = 0; j<defaultChildrenNodes.getLength(); j++) {
						Node stringRangeNode = defaultChildrenNodes.item(j);
						if(stringRangeNode.getNodeType() == Node.ELEMENT_NODE) {
							if(stringRangeNode.getNodeName().equalsIgnoreCase("StringRange")) {// $NON-NLS-1$
								NodeList minORmaxNode = stringRangeNode.getChildNodes();
								for(int k = 0; k<minORmaxNode.getLength(); k++) {
									Node mmNode = minORmaxNode.item(k);
									if(mmNode.getNodeType() == Node.ELEMENT_NODE) {
										if(mmNode.getNodeName().equalsIgnoreCase("Min")) {//$NON-NLS-1$
											Element mmNodeElement = (Element) mmNode;
											// Range defaults come from String descendants of Min
											// and Max; each match passes its value attribute to
											// setDefaultMin or setDefaultMax in document order.
											NodeList minChildren = mmNodeElement.getElementsByTagName("String");//$NON-NLS-1$
											for(int s = 0; s<minChildren.getLength(); s++) {
												Node minChild = minChildren.item(s);
												Element eleEle = (Element) minChild;
												String val = eleEle.getAttribute("value");//$NON-NLS-1$
												srd.setDefaultMin(val);
											}
										}
										else if(mmNode.getNodeName().equalsIgnoreCase("Max")) {//$NON-NLS-1$
											Element mmNodeElement = (Element) mmNode;
											NodeList maxChildren = mmNodeElement.getElementsByTagName("String");//$NON-NLS-1$
											for(int s = 0; s<maxChildren.getLength(); s++) {
												Node maxChild = maxChildren.item(s);
												Element eleEle = (Element) maxChild;
												String val = eleEle.getAttribute("value");//$NON-NLS-1$
												srd.setDefaultMax(val);
											}
										}
									}
								}
							}
						}
					}
				}
				else
				{
					parseCommonDefinitionAttributeTags(promptGroupNode,srd);
				}
			}
		}
		return srd;
	}

	/***
	 * Fills TextDefinition with the values from the XML node
	 * @param definitionNode
	 * @return
	 */
	public static TextDefinition parseTextDefinition(Node definitionNode) {
		TextDefinition td = new TextDefinition();
		// The shared attributes are read before the node is cast; both steps read the same node,
		// so their order has no effect.
		parseCommonDefinitionAttributes(definitionNode,td);
		Element defEle = (Element) definitionNode;
		// parse the values that are attributes of the prompt
		String allowMultipleLines = defEle.getAttribute("allowMultipleLines");//$NON-NLS-1$
		if(allowMultipleLines != null && allowMultipleLines.length() > 0) {
			td.setAllowMultipleLines(new Boolean(allowMultipleLines));
		}
		String maxLines = defEle.getAttribute("maxLines");//$NON-NLS-1$
		if(maxLines != null && maxLines.length() > 0) {
			// maxLines and displayedLines are converted to integers only when non-empty.
			td.setMaxLines(new Integer(maxLines));
		}
		String displayedLines = defEle.getAttribute("displayedLines");//$NON-NLS-1$
		if(displayedLines != null && displayedLines.length() > 0) {
			td.setDisplayedLines(new Integer(displayedLines));
		}
		String allowUserValues = defEle.getAttribute("allowUserValues");//$NON-NLS-1$
		if(allowUserValues != null && allowUserValues.length() > 0) {
			td.setAllowUserValues(new Boolean(allowUserValues));
		}
		String minValueCount = defEle.getAttribute("minValueCount");//$NON-NLS-1$
		if(minValueCount != null && minValueCount.length() > 0) {
			td.setMinValueCount(new Integer(minValueCount));
		}
		String maxValueCount = defEle.getAttribute("maxValueCount");//$NON-NLS-1$
		if(maxValueCount != null && maxValueCount.length() > 0) {
			td.setMaxValueCount(new Integer(maxValueCount));
		}
		String macroVarListDelimiter = defEle.getAttribute("macroVarListDelimiter");//$NON-NLS-1$
		// The macro-variable list delimiter and quote are stored as raw strings without a presence
		// check.
		td.setMacroVarListDelimiter(macroVarListDelimiter);
		String macroVarListQuote = defEle.getAttribute("macroVarListQuote");//$NON-NLS-1$
		td.setMacroVarListQuote(macroVarListQuote);
		String selectionOrdered = defEle.getAttribute("selectionOrdered");//$NON-NLS-1$
		// selectionOrdered is converted even when absent, unlike the other flags here, so a
		// missing attribute sets it to false instead of keeping the definition's initial value.
		if(selectionOrdered != null) {
			td.setSelectionOrdered(new Boolean(selectionOrdered));
		}
		String maximumLength = defEle.getAttribute("maxLength");//$NON-NLS-1$
		if(maximumLength != null && maximumLength.length() > 0) {
			td.setMaxLength(new Integer(maximumLength));
		}
		String minLength = defEle.getAttribute("minLength");//$NON-NLS-1$
		if(minLength != null && minLength.length() > 0) {
			td.setMinLength(new Integer(minLength));
		}

		NodeList definitionChildrenNodes = definitionNode.getChildNodes();
		for(int i = 0; i<definitionChildrenNodes.getLength(); i++) {
			Node promptGroupNode = definitionChildrenNodes.item(i);
			if(promptGroupNode.getNodeType() == Node.ELEMENT_NODE) {
				// Hint is handled only by this parser: the text content of its first Text
				// descendant becomes the hint, and a Hint with no Text changes nothing.
				if(promptGroupNode.getNodeName().equalsIgnoreCase("Hint")) {//$NON-NLS-1$
					Element eleEle = (Element) promptGroupNode;
					NodeList hints = eleEle.getElementsByTagName("Text");//$NON-NLS-1$
					if(hints != null && hints.getLength() > 0) {
						String hint = hints.item(0).getTextContent();
						td.setHint(hint);
					}
				}
				else if(promptGroupNode.getNodeName().equalsIgnoreCase("DefaultValue")) {//$NON-NLS-1$
					parseDefaultTag(promptGroupNode, td);
				}
				else if(promptGroupNode.getNodeName().equalsIgnoreCase("SupportedSpecialValues")) { //$NON-NLS-1$
					// Text definitions expose their special-values object through
					// getSupportableSpecialValues, which is filled in place.
					SupportedSpecialValues ssv = td.getSupportableSpecialValues();
					parseSupportedSpecialValues(promptGroupNode, ssv);
				}
				else if(promptGroupNode.getNodeName().equalsIgnoreCase("ValueProvider")) {//$NON-NLS-1$
					// Both providers are parsed from the same ValueProvider node; a missing
					// provider element gives null for that provider.
					StaticValueProvider svp = parseStaticValueProviderNode(promptGroupNode);
					PromptColumnValueProvider pcvp = parsePromptColumnValueProviderNode(promptGroupNode);
					td.setStaticValueProvider(svp);
					td.setPromptColumnValueProvider(pcvp);
				}
				else
				{
					parseCommonDefinitionAttributeTags(promptGroupNode,td);
				}
			}
		}
		return td;
	}

	/***
	 * Fills DataSourceColumnDefinition with the values from the XML node
	 * @param definitionNode
	 * @return
	 */
	public static DataSourceColumnDefinition parseDataSourceColumnDefinition(Node definitionNode) {
		DataSourceColumnDefinition pd = new DataSourceColumnDefinition();
		Element defEle = (Element) definitionNode;
		parseCommonDefinitionAttributes(definitionNode, pd);
		String minValueCount = defEle.getAttribute("minValueCount");//$NON-NLS-1$
		if(minValueCount != null && minValueCount.length() > 0) {
			pd.setMinValueCount(new Integer(minValueCount));
		}
		String maxValueCount = defEle.getAttribute("maxValueCount");//$NON-NLS-1$
		if(maxValueCount != null && maxValueCount.length() > 0) {
			pd.setMaxValueCount(new Integer(maxValueCount));
		}

		NodeList definitionChildrenNodes = definitionNode.getChildNodes();
		for(int i = 0; i<definitionChildrenNodes.getLength(); i++) {
			Node promptGroupNode = definitionChildrenNodes.item(i);
			if(promptGroupNode.getNodeType() == Node.ELEMENT_NODE) {
				// The shared tag handler runs first for every child element, before the
				// DefaultValue and DataSources checks below. It changes the definition only for
				// Label, Description and UserInfo.
				parseCommonDefinitionAttributeTags(promptGroupNode,pd);
				if(promptGroupNode.getNodeName().equalsIgnoreCase("DefaultValue")) {//$NON-NLS-1$
					Element eleEle = (Element) promptGroupNode;
					NodeList dscNode = eleEle.getElementsByTagName("DataSourceColumn");// $NON-NLS-1$
					// The number of DataSourceColumn descendants decides where the default goes.
					// Exactly one is stored as the single default, two or more are gathered into a
					// list, and none leaves the list null.
					int numDSC = dscNode.getLength();
					Vector<DataSourceColumn> dscs = null;
					for(int k = 0; k<numDSC; k++) {
						Element dEle = (Element) dscNode.item(k);
						String columnType = dEle.getAttribute("columnType");//$NON-NLS-1$
						String columnName = dEle.getAttribute("columnName");//$NON-NLS-1$
						String columnLabel = dEle.getAttribute("columnLabel");//$NON-NLS-1$

						DataSourceColumn dsc = new DataSourceColumn();
						dsc.setColumnLabel(columnLabel);
						dsc.setColumnName(columnName);
						dsc.setColumnType(columnType);

						// A column's data source is read only from a DataSource nested inside
						// another DataSource. The first DataSource descendant is found, then the
						// first DataSource inside it is parsed. A single level of DataSource gives
						// the column no data source.
						NodeList dscNodes = dEle.getElementsByTagName("DataSource");// $NON-NLS-1$
						if(dscNodes.getLength()>0) {
							Element dsEle = (Element) dscNodes.item(0);
							NodeList dscChildNodes = dsEle.getElementsByTagName("DataSource");// $NON-NLS-1$
							if(dscChildNodes.getLength() >0) {
								Element dscChildEle = (Element) dscChildNodes.item(0);
								DataSource ds = parseDataSource(dscChildEle);
								dsc.setDataSource(ds);
							}
						}
						// For example, with numDSC of 1 the column goes to setDefaultValue and
						// dscs stays null. With numDSC of 3, the list is created when k is 0 and
						// ends up holding all three columns in document order.
						if(numDSC == 1) {
							pd.getDataSourceColumnDefaultBlock().setDefaultValue(dsc);
						}
						else
						{
							if(k == 0) {
								dscs = new Vector<DataSourceColumn>();
							}
							dscs.add(dsc);
						}
					}
					// setDefaultValues is called on every DefaultValue child, receiving null when
					// there were zero columns or exactly one.
					pd.getDataSourceColumnDefaultBlock().setDefaultValues(dscs);
				}
				else if(promptGroupNode.getNodeName().equalsIgnoreCase("DataSources")) {
					Element eleEle = (Element) promptGroupNode;
					NodeList dscNodes = eleEle.getElementsByTagName("DataSource");// $NON-NLS-1$
					if(dscNodes.getLength()>0) {
						Vector<DataSource> dataSources = new Vector<DataSource>();
						for(int k = 0; k<dscNodes.getLength(); k++) {
							Element dEle = (Element) dscNodes.item(k);
							DataSource ds = parseDataSource(dEle);
							dataSources.add(ds);
						}
						pd.setDataSources(dataSources);
					}
				}
			}
		}
		return pd;
	}

	/*****************
	 * Static Helper Methods to parse other parts of the eGP file
	 *****************/
	private static void parseCommonDefinitionAttributes(Node definitionNode, PromptDefinition pd) {
		// Reads the attributes that every definition type shares and writes them onto the
		// definition passed in; it is called by each definition parser.
		Element defEle = (Element) definitionNode;
		// name is stored without a presence check, while hidden and fixed are converted to the
		// runtime-hidden and read-only flags only when non-empty.
		String name = defEle.getAttribute("name");//$NON-NLS-1$
		pd.setName(name);
		String hidden = defEle.getAttribute("hidden");//$NON-NLS-1$
		if(hidden != null && hidden.length() > 0) {
			pd.setHideAtRuntime(new Boolean(hidden));
		}
		String fixed = defEle.getAttribute("fixed");//$NON-NLS-1$
		if(fixed != null && fixed.length() > 0) {
			pd.setReadOnlyValues(new Boolean(fixed));
		}
		// macroVarOutputLevel is stored as a raw string with no presence check.
		String macroVarOutputLevel = defEle.getAttribute("macroVarOutputLevel");//$NON-NLS-1$
		pd.setMacroVarOutputLevel(macroVarOutputLevel);
	}

	/**
	 * Fallback for child elements that a definition parser does not handle itself. It recognises
	 * Label, Description and UserInfo by name, ignoring case, and ignores anything else, so
	 * unknown tags never raise an error.
	 */
	private static void parseCommonDefinitionAttributeTags(Node promptGroupNode, PromptDefinition pd) {
		String nodeName = promptGroupNode.getNodeName();
		if(nodeName.equalsIgnoreCase("Label")) {//$NON-NLS-1$
			Element eleEle = (Element) promptGroupNode;
			// Label takes the text of its first Text descendant; a Label with none keeps the label.
			NodeList labels = eleEle.getElementsByTagName("Text");//$NON-NLS-1$
			if(labels.getLength() > 0) {
				String text = labels.item(0).getTextContent();
				pd.setLabel(text);
			}
		}
		else if(nodeName.equalsIgnoreCase("Description")) { //$NON-NLS-1$
			Element eleEle = (Element) promptGroupNode;
			// Description keeps the text content of its first Text descendant; with no Text, the
			// description is left as it was.
			NodeList descriptions = eleEle.getElementsByTagName("Text");//$NON-NLS-1$
			if(descriptions != null && descriptions.getLength() >0) {
				String text = descriptions.item(0).getTextContent();
				pd.setDescription(text);
			}
		}
		else if(nodeName.equalsIgnoreCase("UserInfo")) { //$NON-NLS-1$
			// only the first MapText tag is read
			Element eleEle = (Element) promptGroupNode;
			NodeList mapTextNodes = eleEle.getElementsByTagName("MapText");// $NON-NLS-1$
			if(mapTextNodes != null && mapTextNodes.getLength() > 0) {
				Node mapTextNode = mapTextNodes.item(0);
				Element mapTextEle = (Element) mapTextNode;
				// The key attribute and the element's full text content together form one
				// user-info entry.
				String key = mapTextEle.getAttribute("key");//$NON-NLS-1$
				String val = mapTextNode.getTextContent();
				// A key of EGkeepValues, compared ignoring case, also sets the
				// use-throughout-project flag: the text true in any case turns it on and any other
				// text turns it off. The entry goes into the user-info map in either case.
				if(key.equalsIgnoreCase("EGkeepValues")) {//$NON-NLS-1$
					pd.setUsePromptThroughoutProject(new Boolean(val));
				}
				pd.addUserInfoMapItem(key, val);
			}
		}
	}

	/**
	 * Returns null when the node has no PromptColumnValueProvider descendant; otherwise builds a
	 * new provider from the first one found at any depth.
	 */
	public static PromptColumnValueProvider parsePromptColumnValueProviderNode(Node promptGroupNode) {
		Element eleEle = (Element) promptGroupNode;
		PromptColumnValueProvider pcvp = null;
		NodeList promptColumnValueProviderNodes = eleEle.getElementsByTagName("PromptColumnValueProvider");//$NON-NLS-1$
		if(promptColumnValueProviderNodes.getLength()>0) {
			pcvp = new PromptColumnValueProvider();
			Node pcvpNode = promptColumnValueProviderNodes.item(0);
			Element pcvpEle = (Element) pcvpNode;
			// tableUrl, tableName, sortFirst, libref and threshold are stored as raw strings.
			// formatLabels, distinct and useValueAsLabel are converted to booleans only when
			// non-empty.
			String tableUrl = pcvpEle.getAttribute("tableUrl");//$NON-NLS-1$
			pcvp.setTableUrl(tableUrl);
			String formatLabels = pcvpEle.getAttribute("formatLabels");//$NON-NLS-1$
			if(formatLabels != null && formatLabels.length() > 0) {
				pcvp.setFormatLabels(new Boolean(formatLabels));
			}
			String tableName = pcvpEle.getAttribute("tableName");//$NON-NLS-1$
			pcvp.setTableName(tableName);
			String sortFirst = pcvpEle.getAttribute("sortFirst");//$NON-NLS-1$
			pcvp.setSortFirst(sortFirst);
			String libref = pcvpEle.getAttribute("libref");//$NON-NLS-1$
			pcvp.setLibref(libref);
			String threshold = pcvpEle.getAttribute("threshold");//$NON-NLS-1$
			pcvp.setThreshold(threshold);
			String distinct = pcvpEle.getAttribute("distinct");//$NON-NLS-1$
			if(distinct != null && distinct.length() > 0) {
				pcvp.setDistinct(new Boolean(distinct));
			}
			String useValueAsLabel = pcvpEle.getAttribute("useValueAsLabel");//$NON-NLS-1$
			if(useValueAsLabel != null && useValueAsLabel.length() > 0) {
				pcvp.setUseValueAsLabel(new Boolean(useValueAsLabel));
			}
			// parse the children of the PromptColumnValueProviderNode
			NodeList pcvpChildren = pcvpNode.getChildNodes();
			// Only direct children of the provider element are examined here, while ColumnInfo
			// below is found at any depth inside LabelColumn or ValueColumn.
			for(int i = 0; i<pcvpChildren.getLength(); i++) {
				Node pcvpChild = pcvpChildren.item(i);
				if(pcvpChild.getNodeType() == Node.ELEMENT_NODE) {
					String nodeName = pcvpChild.getNodeName();
					if(nodeName.equalsIgnoreCase("LabelColumn")) {//$NON-NLS-1$
						Element nodeEle = (Element) pcvpChild;
						NodeList columnInfoNodes = nodeEle.getElementsByTagName("ColumnInfo");//$NON-NLS-1$
						if(columnInfoNodes.getLength() > 0) {
							Node columnInfo = columnInfoNodes.item(0);
							Element colEle = (Element) columnInfo;
							String name = colEle.getAttribute("name");//$NON-NLS-1$
							// Values are written into the label column object the provider already
							// holds, so no setter for the column itself is called.
							pcvp.getLabelColumn().setName(name);
							String format = colEle.getAttribute("format");//$NON-NLS-1$
							pcvp.getLabelColumn().setFormat(format);
							String sortOrder = colEle.getAttribute("sortOrder");//$NON-NLS-1$
							pcvp.getLabelColumn().setSortOrder(sortOrder);
						}
					}
					else if(nodeName.equalsIgnoreCase("ValueColumn")) {//$NON-NLS-1$
						Element nodeEle = (Element) pcvpChild;
						NodeList columnInfoNodes = nodeEle.getElementsByTagName("ColumnInfo");//$NON-NLS-1$
						if(columnInfoNodes.getLength() > 0) {
							Node columnInfo = columnInfoNodes.item(0);
							Element colEle = (Element) columnInfo;
							// ValueColumn reads only name and sortOrder from the first ColumnInfo;
							// unlike LabelColumn, no format attribute is read for it.
							String name = colEle.getAttribute("name");//$NON-NLS-1$
							pcvp.getValueColumn().setName(name);
							String sortOrder = colEle.getAttribute("sortOrder");//$NON-NLS-1$
							pcvp.getValueColumn().setSortOrder(sortOrder);
						}
					}
				}
			}
		}
		return pcvp;
	}

	/**
	 * Returns null unless the node has a StaticValueProvider descendant. Values are collected
	 * first, and labels are then attached to them through the shared index attribute.
	 */
	private static StaticValueProvider parseStaticValueProviderNode(Node promptGroupNode) {
		StaticValueProvider svp = null;
		// Maps each value's index text to its Value so that labels read later can find it. A
		// repeated index keeps only the last Value in the map, though every Value stays in the
		// provider's list.
		HashMap<String, Value> valueHash = new HashMap<String, Value>();
		Element eleEle = (Element) promptGroupNode;

		NodeList staticValueProviderNodes = eleEle.getElementsByTagName("StaticValueProvider");//$NON-NLS-1$
		if(staticValueProviderNodes.getLength() > 0) {
			svp = new StaticValueProvider();
			Node staticValueNode = staticValueProviderNodes.item(0);
			Element svnEle = (Element) staticValueNode;
			String dataType = svnEle.getAttribute("dataType");//$NON-NLS-1$
			svp.setDataType(dataType);
			String valueDisplayed = svnEle.getAttribute("valueDisplayed");//$NON-NLS-1$
			if(valueDisplayed != null && valueDisplayed.length() > 0) {
				svp.setValueDisplayed(new Boolean(valueDisplayed));
			}
			// Values and Labels are searched from the node passed in, not from the
			// StaticValueProvider element, so every Values or Labels element anywhere under that
			// node contributes.
			NodeList valueNodeChildren = eleEle.getElementsByTagName("Values");//$NON-NLS-1$
			for(int j = 0; j<valueNodeChildren.getLength(); j++) {
				Node valueNodeChildNode = valueNodeChildren.item(j);
				if(valueNodeChildNode.getNodeType() == Node.ELEMENT_NODE) {
					NodeList stringNodes = valueNodeChildNode.getChildNodes();
					for(int k = 0; k<stringNodes.getLength(); k++) {
						Node stringNode = stringNodes.item(k);
						if(stringNode.getNodeType() == Node.ELEMENT_NODE) {
							// Only these ten element names count as values, compared ignoring
							// case; a Values child with any other name is skipped.
							if(stringNode.getNodeName().equalsIgnoreCase("String") || stringNode.getNodeName().equalsIgnoreCase("Integer")//$NON-NLS-1$ //$NON-NLS-2$
									|| stringNode.getNodeName().equalsIgnoreCase("Date") || stringNode.getNodeName().equalsIgnoreCase("Week")//$NON-NLS-1$ //$NON-NLS-2$
									|| stringNode.getNodeName().equalsIgnoreCase("Month") || stringNode.getNodeName().equalsIgnoreCase("Quarter")//$NON-NLS-1$ //$NON-NLS-2$
									|| stringNode.getNodeName().equalsIgnoreCase("Year") || stringNode.getNodeName().equalsIgnoreCase("Time")//$NON-NLS-1$ //$NON-NLS-2$
									|| stringNode.getNodeName().equalsIgnoreCase("Timestamp") || stringNode.getNodeName().equalsIgnoreCase("Double")) { // $NON-NLS-1$ //$NON-NLS-2$
								Element strEle = (Element) stringNode;
								String value = strEle.getAttribute("value");//$NON-NLS-1$
								String index = strEle.getAttribute("index");//$NON-NLS-1$
								Value valSelection = new Value();
								valSelection.setIndex(index);
								valSelection.setValue(value);
								valueHash.put(index, valSelection);
								// Values enter the provider's list in document order, whatever
								// their index text says.
								svp.getValues().add(valSelection);
							}
						}
					}
				}
			}
			// Labels are read after all values are collected, because they look values up by
			// index. For example, a value String index="1" value="A" and a label String index="1"
			// value="Alpha" give value A the label Alpha. A label whose index matches no value is
			// dropped.
			NodeList labelNodes = eleEle.getElementsByTagName("Labels");//$NON-NLS-1$
			for(int j = 0; j<labelNodes.getLength(); j++) {
				Node labelNode = labelNodes.item(j);
				Element labelsElements = (Element) labelNode;
				// Unlike values, labels are taken only from String elements, found at any depth
				// under each Labels element.
				NodeList labelNodeChildren = labelsElements.getElementsByTagName("String");//$NON-NLS-1$
				for(int k = 0; k<labelNodeChildren.getLength(); k++) {
					Node stringNode = labelNodeChildren.item(k);
					if(stringNode.getNodeType() == Node.ELEMENT_NODE) {
						if(stringNode.getNodeName().equalsIgnoreCase("String")) {// $NON-NLS-1$
							Element strEle = (Element) stringNode;
							String value = strEle.getAttribute("value");//$NON-NLS-1$
							String index = strEle.getAttribute("index");//$NON-NLS-1$
							Value valSelection = valueHash.get(index);
							if(valSelection != null) {
								valSelection.setLabel(value);
							}
						}
					}
				}
			}
		}
		return svp;
	}

	/**
	 * Fills the caller's SupportedSpecialValues in place from the first
	 * PersistableSupportedSpecialValues descendant; with none, the object is left unchanged.
	 */
	private static void parseSupportedSpecialValues(Node promptGroupNode, SupportedSpecialValues ssv) {
		Element eleEle = (Element) promptGroupNode;
		NodeList persistableSupportedSpecialValueNodes = eleEle.getElementsByTagName("PersistableSupportedSpecialValues");//$NON-NLS-1$
		if(persistableSupportedSpecialValueNodes != null && persistableSupportedSpecialValueNodes.getLength() > 0) {
			Element pssvEle = (Element) persistableSupportedSpecialValueNodes.item(0);
			// Both flags are converted without a presence check, so a missing attribute or any
			// text other than true sets that flag to false.
			String val = pssvEle.getAttribute("allSupported");//$NON-NLS-1$
			ssv.setAllSupported(new Boolean(val));
			val = pssvEle.getAttribute("missingSupported");//$NON-NLS-1$
			ssv.setMissingSupported(new Boolean(val));
		}
	}

	/**
	 * Fills the definition's own DefaultValueBlock instead of returning a value, so the caller
	 * needs no assignment afterwards.
	 */
	private static void parseDefaultTag(Node promptGroupNode, SimplePromptDefinition pd) {
		// DefaultValue Tag may have several children DefaultValue types
		DefaultValueBlock dvb = pd.getDefaultValueBlock();
		// The block is stamped with the prompt's definition type before any default value is read.
		String promptType = pd.getDefinitionType();
		dvb.setPromptType(promptType);

		NodeList defaultValueNodeChildren = promptGroupNode.getChildNodes();
		// Collection Tag can have many children, so need to see whats in it
		for(int k = 0; k<defaultValueNodeChildren.getLength(); k++) {
			Node defValNode = defaultValueNodeChildren.item(k);
			if(defValNode.getNodeType() == Node.ELEMENT_NODE) {
				// if these nodes are children of Collection, take the inner children
				String childNodeName = defValNode.getNodeName();
				// A Collection child keeps its values inside Values elements. Each Values element
				// builds a new list that is then passed to setDefaultValues.
				if(childNodeName.equalsIgnoreCase("Collection")) {//$NON-NLS-1$
					NodeList defValNodeChildren = defValNode.getChildNodes();
					for(int l = 0; l<defValNodeChildren.getLength(); l++) {
						Node dfncNode = defValNodeChildren.item(l);
						if(dfncNode.getNodeType() == Node.ELEMENT_NODE && dfncNode.getNodeName().equalsIgnoreCase("Values")) {// $NON-NLS-1$
							// take the children of this Node and add them to a Vector in the DefaultValueBlock
							NodeList valNodes = dfncNode.getChildNodes();
							Vector<DefaultValue> defaultValueCollection = new Vector<DefaultValue>();
							for(int v = 0; v<valNodes.getLength(); v++) {
								Node strNode = valNodes.item(v);
								if(strNode.getNodeType() == Node.ELEMENT_NODE) {
									DefaultValue defaultValue = new DefaultValue();
									// Each element keeps its tag name along with its value
									// attribute, so a value's type travels as tag text. For
									// example, Values containing Integer value="5" gives a
									// DefaultValue with tag Integer and value 5.
									String tag = strNode.getNodeName();
									defaultValue.setTag(tag);
									Element eleEle = (Element) strNode;
									String val = eleEle.getAttribute("value");//$NON-NLS-1$
									defaultValue.setValue(val);
									defaultValueCollection.add(defaultValue);
								}
							}
							dvb.setDefaultValues(defaultValueCollection);
						}
					}
				}
				else
				{
					// if this is a top-level DefaultValue, not a child of collection, add it to the block
					DefaultValue dv = new DefaultValue();
					// Any child that is not a Collection is a single default: its tag name and
					// value attribute go to setDefaultValue, once for each such child in document
					// order.
					dv.setTag(childNodeName);
					Element eleEle = (Element) defValNode;
					String val = eleEle.getAttribute("value");//$NON-NLS-1$
					dv.setValue(val);
					dvb.setDefaultValue(dv);
				}
			}
		}
	}

	/**
	 * Builds a DataSource from the element's dataSourceType and dataSourceLocation attributes
	 * only; child elements are not read.
	 */
	private static DataSource parseDataSource(Element dEle) {
		DataSource ds = new DataSource();
		String dataSourceType = dEle.getAttribute("dataSourceType");// $NON-NLS-1$
		String dataSourceLocation = dEle.getAttribute("dataSourceLocation");// $NON-NLS-1$
		// The tag is set to DataSource whatever the actual name of the element passed in.
		ds.setTag("DataSource");//$NON-NLS-1$
		ds.setDataSourceLocation(dataSourceLocation);
		ds.setDataSourceType(dataSourceType);
		return ds;
	}
}
