package com.ralnoro.sasstudio.tools.egp.utilities;

import com.ralnoro.sasstudio.tools.egp.components.Data;
import com.ralnoro.sasstudio.tools.egp.components.DataDescriptor;
import com.ralnoro.sasstudio.tools.egp.components.EGP;
import com.ralnoro.sasstudio.tools.egp.components.Log;
import com.ralnoro.sasstudio.tools.egp.components.ODSResult;
import com.ralnoro.sasstudio.tools.egp.components.PFDProcessElement;
import com.ralnoro.sasstudio.tools.egp.components.ProjectLog;
import com.ralnoro.sasstudio.tools.egp.components.elements.AppendTask;
import com.ralnoro.sasstudio.tools.egp.components.elements.BIRDReportElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.BaseElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.BaseShortCutElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.BaseSubmitableElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.CodeElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.CodeTaskElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.CubeDetailExElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.CubeElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.EGTaskElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.ExportTaskElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.ImportTaskElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.LinkElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.NoteElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.OMDataElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.OrderList;
import com.ralnoro.sasstudio.tools.egp.components.elements.PublishAction;
import com.ralnoro.sasstudio.tools.egp.components.elements.QueryElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.ReportBuilderElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.ReportSnapshotElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.ReportWRSElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.ScheduleElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.SendToTaskElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.ShortCutToDataElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.ShortCutToFileElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.ShortCutToInfoMap;
import com.ralnoro.sasstudio.tools.egp.components.elements.ShortCutToReport;
import com.ralnoro.sasstudio.tools.egp.components.elements.ShortCutToTask;
import com.ralnoro.sasstudio.tools.egp.components.elements.SimpleQueryElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.StoredProcessElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.containers.ContainerElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.containers.OrderedListContainer;
import com.ralnoro.sasstudio.tools.egp.components.elements.containers.PFDElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.containers.Publish;
import com.ralnoro.sasstudio.tools.egp.components.elements.containers.Report;
import com.ralnoro.sasstudio.tools.egp.components.elements.containers.Schedule;

import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**	Class for parsing individual EG Elements. Elements are passed as W3C nodes. For each element type,
 * 	the XML elements and attributes are parsed into a corresponding Component object.
 *
 */
public class ElementParser {

	//Logger for all messages
	private final static Logger _logger = Logger.getLogger(ElementParser.class);

	/**
	 * 	parses an AppendTask element
	 * @param e	{@link Element} containing XML for an AppendTask
	 * @return {@link AppendTask}
	 */
	public static AppendTask parseAppendTask(Element e)
	{
		// AppendTask carries nothing beyond the submitable base fields, so every value comes from
		// populateBaseSubmitableElement, which searches the whole subtree of e for its thirteen
		// required tags.
		AppendTask appendTask = new AppendTask();

		populateBaseSubmitableElement(e,appendTask);

		return appendTask;
	}

	/**
	 *   parses a BIRDReportElement
	 * @param e
	 * @return {@link BIRDReportElement}
	 */
	public static BIRDReportElement parseBIRDReportElement(Element e)
	{
		// Only direct children named Element, matched ignoring case, are read; Element tags nested
		// deeper are ignored. If several direct Element children exist, each call overwrites
		// label, id and container, so the last one in document order wins.
		BIRDReportElement brp = new BIRDReportElement();
		//Element element
		NodeList childNodes = e.getChildNodes();
    	for (int j = 0; j < childNodes.getLength(); j++) {
    		Node eleNode = childNodes.item(j);
    		String nodeName = eleNode.getNodeName();
    		if (eleNode.getNodeType() == Node.ELEMENT_NODE) {
    			if (nodeName.equalsIgnoreCase("Element")){
    				Element eleEle = (Element)eleNode;
    				// parseElement itself searches all descendants of this child, so the Label, ID
    				// and Container it reads need not be direct children of the Element tag.
    				parseElement(brp, eleEle);
    			}
    		}
    	}
		return brp;
	}

	/**
	 *	parse CodeElement EG element containing any associated code.
	 * @param e
	 * @return {@link CodeElement}
	 */
	public static CodeElement parseCodeElement (Element e)
	{
		// Unlike parseBIRDReportElement, the three tag groups below are found with descendant
		// searches, so matching tags anywhere under e are used, not only direct children.
		CodeElement codeElement = new CodeElement ();

		// getElementsByTagName returns every Element descendant in document order, so an Element
		// tag nested inside another one is parsed too; each match overwrites the previous label,
		// id, container and input id, and the last match wins.
		NodeList ele = e.getElementsByTagName("Element");
	    for (int j = 0; j < ele.getLength(); j++) {
	    		Node eleNode = ele.item(j);
	    		if (eleNode.getNodeType() == Node.ELEMENT_NODE) {
    			Element eleEle = (Element)eleNode;
    			parseElement(codeElement, eleEle);
    			// InputIDs is stored as its raw text without splitting, unlike
    			// populateBaseSubmitableElement, which splits on commas; each matched Element must
    			// contain an InputIDs tag or item(0) is null and getTextContent throws.
    			String inputId = eleEle.getElementsByTagName("InputIDs").item(0).getTextContent();
    			codeElement.setInputId(inputId);
    		}
	    }
	    // When several TextElement tags exist, setCode is called for each one and the code from
	    // the last one is kept; each TextElement must contain a Text tag.
	    NodeList textElement = e.getElementsByTagName("TextElement");
	    for (int j = 0; j < textElement.getLength(); j++) {
	    		Node textEleNode = textElement.item(j);
	    		if (textEleNode.getNodeType() == Node.ELEMENT_NODE) {
	    			Element textEle = (Element)textEleNode;
	    			String code = textEle.getElementsByTagName("Text").item(0).getTextContent();
	    		codeElement.setCode(code);
    		}
	    }
	    // Every Code tag must contain all four of BeginUserCode, EndUserCode, MacroAssign_Code and
	    // MacroUnassign_Code; with several Code tags, the values of the last one win.
	    NodeList codeEle = e.getElementsByTagName("Code");
	    for (int j = 0; j < codeEle.getLength(); j++) {
	    		Node codeEleNode = codeEle.item(j);
	    		if (codeEleNode.getNodeType() == Node.ELEMENT_NODE) {
	    			Element cEle = (Element)codeEleNode;
	    			String beginUserCode = cEle.getElementsByTagName("BeginUserCode").item(0).getTextContent();
	    			codeElement.setBeginUserCode(beginUserCode);
	    			String endUserCode = cEle.getElementsByTagName("EndUserCode").item(0).getTextContent();
	    			codeElement.setEndUserCode(endUserCode);
	    			String macroAssignCode = cEle.getElementsByTagName("MacroAssign_Code").item(0).getTextContent();
	    			codeElement.setMacroAssignCode(macroAssignCode);
	    			String macroUnassignCode = cEle.getElementsByTagName("MacroUnassign_Code").item(0).getTextContent();
	    			codeElement.setMacroUnAssignCode(macroUnassignCode);
    		}
	    }
	    return codeElement;
	}

	/**
	 * parses a CodeTaskElement EG element
	 * @param e
	 * @return CodeTaskElement EG element
	 */
	public static CodeTaskElement parseCodeTaskElement(Element e)
	{
		CodeTaskElement codeTaskElement = new CodeTaskElement();
		// Base fields are filled first from the whole subtree; the task-specific tags below are
		// then read from anywhere under e as well, taking the first match of each.
		populateBaseSubmitableElement(e,codeTaskElement);

	    // All three tags are required, since a missing one throws on item(0).
	    String includeWrapper = e.getElementsByTagName("IncludeWrapper").item(0).getTextContent();
	    String embedded = e.getElementsByTagName("Embedded").item(0).getTextContent();
	    String rawDNA = e.getElementsByTagName("DNA").item(0).getTextContent();

	    if (includeWrapper != null) {
	    		// new Boolean(String) yields true only for the text true in any letter case; any
	    		// other text, including an empty string, yields false, so for example yes or 1
	    		// become false.
	    		codeTaskElement.setIncludeWrapper(new Boolean(includeWrapper));
	    }
	    if (embedded != null) {
    			codeTaskElement.setEmbedded(new Boolean(embedded));
    	}
	    // The DNA text is kept as one unparsed string.
	    codeTaskElement.setRawDNA(rawDNA);

	    return codeTaskElement;
	}

	/**
	 * parse a cube element
	 * @param e {@link Element}
	 * @return {@link CubeElement}
	 */
	public static CubeElement parseCubeElement(Element e)
	{
		// Uses the same direct-child scan as parseBIRDReportElement, so only the base label, id
		// and container are captured and the last direct Element child wins.
		CubeElement cubeElement = new CubeElement();
		//Element element
		NodeList childNodes = e.getChildNodes();
    	for (int j = 0; j < childNodes.getLength(); j++) {
    		Node eleNode = childNodes.item(j);
    		String nodeName = eleNode.getNodeName();
    		if (eleNode.getNodeType() == Node.ELEMENT_NODE) {
    			if (nodeName.equalsIgnoreCase("Element")){
    				Element eleEle = (Element)eleNode;
    				parseElement(cubeElement, eleEle);
    			}
    		}
    	}
		return cubeElement;
	}

	/**
	 * parse a cubeDetail element
	 * @param e {@link Element}
	 * @return {@link CubeDetailExElement}
	 */
	public static CubeDetailExElement parseCubeDetailExElement(Element e)
	{
		// Same shape as parseCubeElement, producing a CubeDetailExElement that holds only base
		// fields.
		CubeDetailExElement cubeDetailExElement = new CubeDetailExElement();
		//Element element
		NodeList childNodes = e.getChildNodes();
    	for (int j = 0; j < childNodes.getLength(); j++) {
    		Node eleNode = childNodes.item(j);
    		String nodeName = eleNode.getNodeName();
    		if (eleNode.getNodeType() == Node.ELEMENT_NODE) {
    			if (nodeName.equalsIgnoreCase("Element")){
    				Element eleEle = (Element)eleNode;
    				parseElement(cubeDetailExElement, eleEle);
    			}
    		}
    	}
		return cubeDetailExElement;
	}

	/**
	 * parse a EGTaskElement
	 * @param processFlowExtractor {@link EGProcessFlowExtractor}
	 * @param e {@link Element}
	 * @return {@link EGTaskElement}
	 */
    public static EGTaskElement parseEGTaskElement(EGProcessFlowExtractor processFlowExtractor, Element e)
    {
    		// The Element descendants only decide whether the loop body runs; each pass reads from
    		// e itself rather than from the matched node, so every pass sets the same base values.
    		EGTaskElement egTask = new EGTaskElement();
 		NodeList ele = e.getElementsByTagName("Element");
 		//base submitable element
 	    for (int j = 0; j < ele.getLength(); j++) {
 	    	Node eleNode = ele.item(j);
 	    	if (eleNode.getNodeType() == Node.ELEMENT_NODE) {
 	    		populateBaseSubmitableElement(e,egTask);
 	    		//EGSysTaskTaskEntry - extended attributes
 	    		String parameters = e.getElementsByTagName("VarNameParameters").item(0).getTextContent();
 	    		if (parameters != null && parameters.length()>0){
 	    			Vector<String> varNameParameters = new Vector<String>();
 	    			egTask.setVarNameParameters(varNameParameters);
 	    		}
 	    	}
 	    }
 	    //parse the EGTaskDetails
 	    EGPExtractor.getEGTaskDetails(processFlowExtractor, egTask);
 	    return egTask;
    }

    /**
     * parse the EGP export task
     * @param e element
     * @return {@link ExportTaskElement}
     */
    public static ExportTaskElement parseExportTaskElement(Element e)
    {
    	// As in parseEGTaskElement, both calls inside the loop read from e, so the loop only
    	// decides whether they run; parseExportTaskDetails then needs every EXPORT_ tag to exist
    	// under e.
    	ExportTaskElement exportTaskElement = new ExportTaskElement();
		NodeList ele = e.getElementsByTagName("Element");
		//base submitable element
	    for (int j = 0; j < ele.getLength(); j++) {
	    		Node eleNode = ele.item(j);
	    		if (eleNode.getNodeType() == Node.ELEMENT_NODE) {
	    			populateBaseSubmitableElement(e,exportTaskElement);
	    		parseExportTaskDetails(e, exportTaskElement);
	    	}
	    }
		return exportTaskElement;
    }

    /**
     * parse the EGP ImportTaskElement element
     * @param e {@link Element}
     * @return {@link ImportTaskElement}
     */
    public static ImportTaskElement parseImportTaskElement(Element e)
    {
    	// Only base submitable fields are captured, and only if e has at least one Element
    	// descendant; with none, the returned task keeps whatever its constructor set.
    	ImportTaskElement importTask = new ImportTaskElement();
 		NodeList ele = e.getElementsByTagName("Element");
 		//base submitable element
 	    for (int j = 0; j < ele.getLength(); j++) {
 	    	Node eleNode = ele.item(j);
 	    	if (eleNode.getNodeType() == Node.ELEMENT_NODE) {
 	    		populateBaseSubmitableElement(e,importTask);
 		    }
 	    }
 	    return importTask;
    }

    /**
     * Parse a  LinkElement
     * @param linkElements
     * @param e a 'Link' element from the EGP process flow.
     * @return {@link LinkElement}
     */
    public static LinkElement parseLinkElement(Vector<LinkElement>linkElements,Element e)
    {
    	// Stays null when e has no Log descendant, and null is then what the caller receives.
    	LinkElement linkElement = null;
    	NodeList childNodes = e.getChildNodes();
    	// The empty string is kept as the container when no direct Element child has a Container
    	// descendant; if several do, the last one found wins.
    	String container = "";
   		for (int j = 0; j < childNodes.getLength(); j++) {
      		Node eleNode = childNodes.item(j);
      		String nodeName = eleNode.getNodeName();
      		if (eleNode.getNodeType() == Node.ELEMENT_NODE) {
      			if (nodeName.equalsIgnoreCase("Element")){
      				Element eleEle = (Element)eleNode;
      				// Container is looked up with a length check, so unlike the Log tags below it
      				// is optional.
      				NodeList containerNode = eleEle.getElementsByTagName("Container");
      				if (containerNode != null && containerNode.getLength()>0){
      					container =  containerNode.item(0).getTextContent();
      				}
      			}
      		}
   		}
   		// One LinkElement is built per Log descendant and appended to the caller's vector, so a
   		// Link with two Log tags adds two entries sharing the same container, while only the last
   		// one created is returned.
   		NodeList log = e.getElementsByTagName("Log");
   		for (int j = 0; j < log.getLength(); j++) {
   			Node logNode = log.item(j);
	  		if (logNode.getNodeType() == Node.ELEMENT_NODE) {
	  			Element logElement = (Element)logNode;
	  			// Parent, LinkFrom and LinkTo must each be present under every Log tag or the
	  			// lookup throws before that link is added.
	  			String parent = logElement.getElementsByTagName("Parent").item(0).getTextContent();
	  			String linkFrom = logElement.getElementsByTagName("LinkFrom").item(0).getTextContent();
	  			String linkTo = logElement.getElementsByTagName("LinkTo").item(0).getTextContent();
	  			linkElement  = new LinkElement(parent,linkFrom, linkTo, container);
	  			linkElements.add(linkElement);
	  		}
   		}
   		return linkElement;
    }

    /**
     * parse a Log element
     * @param e {@link Element}
     * @return {@link Log}
     */
	public static Log parseLogElement(Element e)
	{
		// Uses a descendant search, so every Element tag anywhere under e updates the same Log and
		// the last one in document order determines label, id and container.
		Log log = new Log();
		NodeList ele = e.getElementsByTagName("Element");
	    for (int j = 0; j < ele.getLength(); j++) {
	    	Node eleNode = ele.item(j);
	    	if (eleNode.getNodeType() == Node.ELEMENT_NODE) {
	    		Element eleEle = (Element)eleNode;
	    		parseElement(log, eleEle);
	    	}
	    }
 	    return log;
	}

	/**
	 * parse a NoteElement
	 * @param e {@link Element}
	 * @return {@link NoteElement}
	 */
	public static NoteElement parseNoteElement(Element e)
	{
		NoteElement noteElement = new NoteElement();
		// Starts empty so the text stays empty when no TextElement child exists.
		String noteText = "";
		NodeList childNodes = e.getChildNodes();
   		for (int j = 0; j < childNodes.getLength(); j++) {
      		Node eleNode = childNodes.item(j);
      		String nodeName = eleNode.getNodeName();
      		if (eleNode.getNodeType() == Node.ELEMENT_NODE) {
      			Element eleEle = (Element)eleNode;
      			if (nodeName.equalsIgnoreCase("Element")){
      				parseElement(noteElement, eleEle);
      				// Type is read from within the Element child and is required there, in
      				// addition to the Label, ID and Container that parseElement needs.
      				String type = eleEle.getElementsByTagName("Type").item(0).getTextContent();
      				noteElement.setType(type);
      			}
      			else if (nodeName.equalsIgnoreCase("TextElement")) {
      				// The TextElement child must contain Text, ReadOnly and DefExt; the values are
      				// written into the object returned by getTextElement.
      				noteText = eleEle.getElementsByTagName("Text").item(0).getTextContent();
      				noteElement.getTextElement().setText(noteText);
      				String readOnly = eleEle.getElementsByTagName("ReadOnly").item(0).getTextContent();
      				// ReadOnly follows the true-only rule of new Boolean, so a missing value in
      				// the text or any other word reads as false.
      				noteElement.getTextElement().setReadOnly(new Boolean(readOnly));
      				String defExt = eleEle.getElementsByTagName("DefExt").item(0).getTextContent();
      				noteElement.getTextElement().setDefExt(defExt);
      			}
      			else if (nodeName.equalsIgnoreCase("Note")) {
      				// The Note child must carry all six tags Parent, WordWrap, Collapsed, Pinned,
      				// Height and Width; they are written into the object returned by getNote.
      				String parent = eleEle.getElementsByTagName("Parent").item(0).getTextContent();
      				noteElement.getNote().setParent(parent);
      				String wordWrap = eleEle.getElementsByTagName("WordWrap").item(0).getTextContent();
      				noteElement.getNote().setWordWrap(new Boolean(wordWrap));
      				String collapsed = eleEle.getElementsByTagName("Collapsed").item(0).getTextContent();
      				noteElement.getNote().setCollapsed(new Boolean(collapsed));
      				String pinned = eleEle.getElementsByTagName("Pinned").item(0).getTextContent();
      				noteElement.getNote().setPinned(new Boolean(pinned));
      				String height = eleEle.getElementsByTagName("Height").item(0).getTextContent();
      				// Height and Width go through new Integer, so an empty or non-numeric value
      				// throws NumberFormatException; for example 120 parses while 120px fails.
      				noteElement.getNote().setHeight(new Integer(height));
      				String width = eleEle.getElementsByTagName("Width").item(0).getTextContent();
      				noteElement.getNote().setWidth(new Integer(width));
      			}
      		}
   		}
   		return noteElement;
	}

	/**
	 * parse an ODSResult node.
	 * @param e {@link Element}
	 * @return {@link ODSResult}
	 */
	public static ODSResult parseODSResult(Element e)
	{
		// Reads direct Element children only; each must contain Label, ID, Container and InputIDs,
		// and InputIDs is kept as its raw text.
		ODSResult odsResult = new ODSResult();
		NodeList childNodes = e.getChildNodes();
    	for (int j = 0; j < childNodes.getLength(); j++) {
    		Node eleNode = childNodes.item(j);
    		String nodeName = eleNode.getNodeName();
    		if (eleNode.getNodeType() == Node.ELEMENT_NODE) {
    			if (nodeName.equalsIgnoreCase("Element")){
    				Element eleEle = (Element)eleNode;
    				parseElement(odsResult, eleEle);
    				String inputId = eleEle.getElementsByTagName("InputIDs").item(0).getTextContent();
    				odsResult.setInputId(inputId);
    			}
    		}
    	}
    	return odsResult;
	}

	/**
	 * parse an Order List container
	 * @param e {@link Element}
	 * @return {@link OrderedListContainer}
	 */
	public static OrderedListContainer parseOrderedListContainer(Element e)
	{
		OrderedListContainer olc = new OrderedListContainer();
		// All work is delegated; parseContainerElement fills base fields from an Element child and
		// the container type from a ContainerElement child.
		parseContainerElement(olc,e);
		return olc;
	}

	/**
	 * parse an OrderList
	 * @param e {@link Element}
	 * @return {@link OrderList}
	 */
	public static OrderList parseOrderList(Element e)
	{
		// Same direct-child scan as parseBIRDReportElement; an OrderList keeps only base label, id
		// and container.
		OrderList ol = new OrderList();
		NodeList childNodes = e.getChildNodes();
    	for (int j = 0; j < childNodes.getLength(); j++) {
    		Node eleNode = childNodes.item(j);
    		String nodeName = eleNode.getNodeName();
    		if (eleNode.getNodeType() == Node.ELEMENT_NODE) {
    			if (nodeName.equalsIgnoreCase("Element")){
    				Element eleEle = (Element)eleNode;
    				parseElement(ol, eleEle);
    			}
    		}
    	}
    	return ol;
	}

	/**
	 * parse a OMDataElement to populate and {@link OMDataElement} Object.
	 * @param egp {@link EGP}
	 * @param e {@link Element}
	 * @return {@link OMDataElement}
	 */
	public static OMDataElement parseOMDataElement(EGP egp,Element e)
	{
		// Walks direct children: an Element child supplies label, id, container and the
		// serialization flag, and an OMDataSet child supplies the data model and a Data record.
		OMDataElement omDataElement = new OMDataElement();
		//Element element
		NodeList childNodes = e.getChildNodes();
    	for (int j = 0; j < childNodes.getLength(); j++) {
    		Node eleNode = childNodes.item(j);
    		String nodeName = eleNode.getNodeName();
    		if (eleNode.getNodeType() == Node.ELEMENT_NODE) {
    			if (nodeName.equalsIgnoreCase("Element")){
    				Element eleEle = (Element)eleNode;
    				parseElement(omDataElement, eleEle);
    				// HasSerializationError is required inside the Element child and is converted
    				// with the true-only rule of new Boolean.
    				String hasSerializationErrorString = eleEle.getElementsByTagName("HasSerializationError").item(0).getTextContent();
    				boolean hasSerializationError = new Boolean(hasSerializationErrorString).booleanValue();
					omDataElement.setHasSerializationError(hasSerializationError);
    			}
    			else if (nodeName.equalsIgnoreCase("OMDataSet")){
    				Element eleEle = (Element)eleNode;
    				// All nine OMDataSet tags must be present; a missing one throws before any
    				// value from this child is stored.
    				String dna = eleEle.getElementsByTagName("DNA").item(0).getTextContent();
    				String parent = eleEle.getElementsByTagName("Parent").item(0).getTextContent();
    				String server = eleEle.getElementsByTagName("Server").item(0).getTextContent();
    				String activeDataSource = eleEle.getElementsByTagName("ActiveDataSource").item(0).getTextContent();
    				String displayName = eleEle.getElementsByTagName("DisplayName").item(0).getTextContent();
    				String table = eleEle.getElementsByTagName("Table").item(0).getTextContent();
    				String rawActiveDataSourceState = eleEle.getElementsByTagName("RawActiveDataSourceState").item(0).getTextContent();
    				String tableState = eleEle.getElementsByTagName("TableState").item(0).getTextContent();
    				String memberType = eleEle.getElementsByTagName("MemberType").item(0).getTextContent();
    				// The same values go to two places, the element's own data model here and a
    				// separate Data record built below.
    				omDataElement.getDna().setRawDna(dna);
    				omDataElement.setParent(parent);
    				OMDataElement.DataModel dataModel = omDataElement.getDataModel();
    				dataModel.setActiveDataSource(activeDataSource);
    				dataModel.setServer(server);
    				dataModel.setDisplayName(displayName);
    				dataModel.setTable(table);
    				dataModel.setRawActiveDataSourceState(rawActiveDataSourceState);
    				dataModel.setTableState(tableState);
    				dataModel.setMemberType(memberType);
    				//Create a DATA object
    				try {
    					Data dataObject = new Data();
    					// The id comes from the Element child, so it holds the parsed id only if
    					// that child came before OMDataSet in document order; otherwise the Data
    					// record gets whatever id the element held at that moment.
    					dataObject.setId(omDataElement.getId());
    					dataObject.setDisplayName(displayName);
    					dataObject.setTable(table);
    					dataObject.setRaw(rawActiveDataSourceState);
    					dataObject.setTableState(tableState);
    					dataObject.setServer(server);
    					dataObject.setMemberType(memberType);
    					dataObject.setActiveDataSource(activeDataSource);
    					// Registers the record in the project's data list under the element id,
    					// which is how data parsed here becomes reachable from the EGP object.
    					egp.getDataList().put(dataObject.getId(), dataObject);
    				}catch (Exception e2){
    					_logger.debug("Unable to parse OM data", e2);
    				}
    			}
    		}
    	}
		return omDataElement;
	}

	/**
	 * parse a PFD element
	 * @param e
	 * @return {@link PFDElement}
	 */
	public static PFDElement parsePFDElement(Element e)
	{
		PFDElement pfdElement = new PFDElement();
		// parseContainerElement can also handle a PFD child here, since the object passed is a
		// PFDElement and its cast succeeds.
		parseContainerElement(pfdElement,e);
		return pfdElement;
	}

	/**
	 * parse a ProjectLog element
	 * @param e
	 * @return a Projectlog object
	 */
	public static ProjectLog parseProjectLogElement(Element e)
	{
		// Element descendants fill the base fields; afterwards every ProjectLog descendant
		// overwrites Enabled and WrittenTo, so the last one in document order wins.
		ProjectLog projectLog = new ProjectLog();
		NodeList ele = e.getElementsByTagName("Element");
	    for (int j = 0; j < ele.getLength(); j++) {
	    	Node eleNode = ele.item(j);
	    	if (eleNode.getNodeType() == Node.ELEMENT_NODE) {
	    		Element eleEle = (Element)eleNode;
	    		parseElement(projectLog, eleEle);
	    	}
	    }

	    // getElementsByTagName returns descendants only, never e itself, so if e is a ProjectLog
	    // tag its own flags are read only through a nested ProjectLog tag.
	    NodeList shortcutNodeList = e.getElementsByTagName("ProjectLog");
	    for (int j = 0; j < shortcutNodeList.getLength(); j++) {
	    		Node plNode = shortcutNodeList.item(j);
	    		if (plNode.getNodeType() == Node.ELEMENT_NODE) {
	    			Element pl = (Element)plNode;

    			// Enabled and WrittenTo are both required inside each matched ProjectLog node and
    			// are converted with the true-only rule.
    			String enabledString = pl.getElementsByTagName("Enabled").item(0).getTextContent();
    			String wt = pl.getElementsByTagName("WrittenTo").item(0).getTextContent();

    			boolean enabled = new Boolean(enabledString).booleanValue();
    			projectLog.setEnabled(enabled);
    			boolean writtenTo = new Boolean(wt).booleanValue();
    			projectLog.setWrittenTo(writtenTo);
    		}
	    }
	    return projectLog;
	}

	/**
	 * parse a Publish element
	 * @param e
	 * @return {@link Publish}
	 */
	public static Publish parsePublish(Element e)
	{
		Publish publish = new Publish();
		// Publish carries only the generic container fields handled by parseContainerElement.
		parseContainerElement(publish, e);

		return publish;
	}

	/**
	 * parse a Publish Action object
	 * @param e
	 * @return {@link PublishAction}
	 */
	public static PublishAction parsePublishAction(Element e)
	{
		// Same direct-child scan as parseBIRDReportElement, keeping only the base fields of the
		// last direct Element child.
		PublishAction pub = new PublishAction ();
		//Element element
		NodeList childNodes = e.getChildNodes();
    	for (int j = 0; j < childNodes.getLength(); j++) {
    		Node eleNode = childNodes.item(j);
    		String nodeName = eleNode.getNodeName();

    		if (eleNode.getNodeType() == Node.ELEMENT_NODE) {
    			if (nodeName.equalsIgnoreCase("Element")){
    				Element eleEle = (Element)eleNode;
    				parseElement(pub, eleEle);
    			}
    		}
    	}
    	return pub;
	}

	/**
	 * parse a QueryElement
	 * @param e
	 * @return {@link QueryElement}
	 */
	public static QueryElement parseQueryElement(Element e)
	{
		// Only base submitable fields are captured, and only when e has at least one Element
		// descendant, as in parseImportTaskElement.
		QueryElement queryElement = new QueryElement();
		NodeList ele = e.getElementsByTagName("Element");
		//base submitable element
	    for (int j = 0; j < ele.getLength(); j++) {
	    	Node eleNode = ele.item(j);
	    	if (eleNode.getNodeType() == Node.ELEMENT_NODE) {
	    		populateBaseSubmitableElement(e,queryElement);

			}
		}
		return queryElement;
	}

	/**
	 * parse a report element
	 * @param e {@link Element}
	 * @return {@link Report}
	 */
	public static Report parseReport(Element e)
	{
		Report report = new Report();
		// Report carries only the generic container fields: base fields and container type.
		parseContainerElement(report, e);
		return report;
	}

	/**
	 * parse a report builder element
	 * @param e {@link Element}
	 * @return {@link ReportBuilderElement}
	 */
	public static ReportBuilderElement parseReportBuilderElement(Element e)
	{
		// Same direct-child scan as parseBIRDReportElement; a report builder keeps only base
		// fields.
		ReportBuilderElement rbe = new ReportBuilderElement();
		NodeList childNodes = e.getChildNodes();
    	for (int j = 0; j < childNodes.getLength(); j++) {
    		Node eleNode = childNodes.item(j);
    		String nodeName = eleNode.getNodeName();
    		if (eleNode.getNodeType() == Node.ELEMENT_NODE) {
    			if (nodeName.equalsIgnoreCase("Element")){
    				Element eleEle = (Element)eleNode;
    				parseElement(rbe, eleEle);
    			}
    		}
    	}

		return rbe;
	}

	/**
	 * parse a SAS report snapshot element
	 * @param e {@link Element}
	 * @return {@link ReportSnapshotElement}
	 */
	public static ReportSnapshotElement parseReportSnapshotElement(Element e)
	{
		// Same direct-child scan as parseBIRDReportElement; a report snapshot keeps only base
		// fields.
		ReportSnapshotElement rse = new ReportSnapshotElement();
		NodeList childNodes = e.getChildNodes();
    	for (int j = 0; j < childNodes.getLength(); j++) {
    		Node eleNode = childNodes.item(j);
    		String nodeName = eleNode.getNodeName();
    		if (eleNode.getNodeType() == Node.ELEMENT_NODE) {
    			if (nodeName.equalsIgnoreCase("Element")){
    				Element eleEle = (Element)eleNode;
    				parseElement(rse, eleEle);
    			}
    		}
    	}
		return rse;
	}

	/**
	 * parse a ReportWRSElement
	 * @param e {@link Element}
	 * @return {@link ReportWRSElement}
	 */
	public static ReportWRSElement parseReportWRSElement(Element e)
	{
		// Same direct-child scan as parseBIRDReportElement; a WRS report keeps only base fields.
		ReportWRSElement rwe = new ReportWRSElement();
		NodeList childNodes = e.getChildNodes();
    	for (int j = 0; j < childNodes.getLength(); j++) {
    		Node eleNode = childNodes.item(j);
    		String nodeName = eleNode.getNodeName();
    		if (eleNode.getNodeType() == Node.ELEMENT_NODE) {
    			if (nodeName.equalsIgnoreCase("Element")){
    				Element eleEle = (Element)eleNode;
    				parseElement(rwe, eleEle);
    			}
    		}
    	}
		return rwe;
	}

	/**
	 * Parse a ScheduleElement
	 * @param e a schedule element
	 * @return a ScheduleElement
	 */
	public static ScheduleElement parseScheduleElement(Element e)
	{
		// Same direct-child scan as parseBIRDReportElement; a schedule element keeps only base
		// fields, unlike the Schedule container built by parseSchedule.
		ScheduleElement scheduleElement = new ScheduleElement();
		NodeList childNodes = e.getChildNodes();
    	for (int j = 0; j < childNodes.getLength(); j++) {
    		Node eleNode = childNodes.item(j);
    		String nodeName = eleNode.getNodeName();

    		if (eleNode.getNodeType() == Node.ELEMENT_NODE) {
    			if (nodeName.equalsIgnoreCase("Element")){
    				Element eleEle = (Element)eleNode;
    				parseElement(scheduleElement, eleEle);
    			}
    		}
    	}
		return scheduleElement;
	}

	/**
	 * parse a Schedule element
	 * @param e
	 * @return {@link Schedule}
	 */
	public static Schedule parseSchedule(Element e)
	{
		Schedule schedule = new Schedule();
		// Schedule is a container, so it is filled through parseContainerElement rather than by a
		// direct-child scan.
		parseContainerElement(schedule,e);
		return schedule;
	}


	/**
	 * parse a Send To Task element
	 * @param e {@link Element}
	 * @return {@link SendToTaskElement}
	 */
	public static SendToTaskElement parseSendToTaskElement(Element e)
	{
		// Same direct-child scan as parseBIRDReportElement; a send-to task keeps only base fields.
		SendToTaskElement stt = new SendToTaskElement();

		NodeList childNodes = e.getChildNodes();
    	for (int j = 0; j < childNodes.getLength(); j++) {
    		Node eleNode = childNodes.item(j);
    		String nodeName = eleNode.getNodeName();
    		if (eleNode.getNodeType() == Node.ELEMENT_NODE) {
    			if (nodeName.equalsIgnoreCase("Element")){
    				Element eleEle = (Element)eleNode;
    				parseElement(stt, eleEle);
    			}
    		}
    	}
		return stt;
	}

	/**
	 * parse a shortcut to data element
	 * @param egp {@link EGP}
	 * @param e {@link Element}
	 * @return {@link ShortCutToDataElement}
	 */
	public static ShortCutToDataElement parseShortCutToDataElement(EGP egp, Element e)
	{
	    // The map is obtained from egp, so the registrations made at the end of this method change
	    // the project's shared state, not just the returned shortcut.
	    HashMap<String,BaseShortCutElement> parentIndexedShortcuts = egp.getParentIndexedShortcuts();
	    ShortCutToDataElement shortcutElement = new ShortCutToDataElement ();
		// Starts empty and is replaced only when a SHORTCUT tag has INPUTID descendants, so a
		// shortcut without them is never added to the map.
		Vector<String>inputIds = new Vector<String>();
		NodeList ele = e.getElementsByTagName("Element");
	    for (int j = 0; j < ele.getLength(); j++) {
	    	Node eleNode = ele.item(j);
	    	if (eleNode.getNodeType() == Node.ELEMENT_NODE) {
	    		Element eleEle = (Element)eleNode;
	    		parseElement(shortcutElement, eleEle);
	    		// Each Element descendant must carry an InputIDs tag; its raw text is kept as the
	    		// single input id, separate from the INPUTID list below.
	    		String inputId = eleEle.getElementsByTagName("InputIDs").item(0).getTextContent();
	    		shortcutElement.setInputId(inputId);
	    	}
	    }

	    // SHORTCUT and INPUTID are matched case-sensitively by getElementsByTagName, whereas the
	    // direct-child scans elsewhere compare names ignoring case.
	    NodeList shortcutNodeList = e.getElementsByTagName("SHORTCUT");
	    for (int j = 0; j < shortcutNodeList.getLength(); j++) {
	    		Node shortcutNode = shortcutNodeList.item(j);
	    		if (shortcutNode.getNodeType() == Node.ELEMENT_NODE) {
	    			Element shortcutNodeElement = (Element)shortcutNode;
	    			String parent = shortcutNodeElement.getElementsByTagName("Parent").item(0).getTextContent();
	    			shortcutElement.setShortcutParent(parent);
	    			NodeList inputIdNodes  = shortcutNodeElement.getElementsByTagName("INPUTID");

	    			if (inputIdNodes.getLength()>0){
	    				// A fresh vector per SHORTCUT means the last SHORTCUT with INPUTID tags
	    				// determines both setInputListIds and the map keys registered below.
	    				inputIds = new Vector<String>();
	    				for (int k = 0; k<inputIdNodes.getLength();k++){
	    					String id = inputIdNodes.item(k).getTextContent();
	    					inputIds.add(id);
	    				}
	    				shortcutElement.setInputListIds(inputIds);
	    			}
    		}
	    }

	    // Each input id becomes a key pointing at this same shortcut object; for ids d1 and d2 two
	    // keys are added, and HashMap.put replaces any shortcut already stored under either id.
	    if (inputIds.size()>0){
		    for (int k = 0; k<inputIds.size();k++){
		   		String inputId = inputIds.get(k);
		    	parentIndexedShortcuts.put(inputId, shortcutElement);
	    	}
	    }

	    return shortcutElement;
	}

	/**
	 * parse the shortcut to file element
	 * @param egp {@link EGP}
	 * @param e
	 * @return {@link ShortCutToFileElement}
	 */
	public static ShortCutToFileElement parseShortCutToFileElement(EGP egp, Element e)
	{
		// Same project-wide map as in parseShortCutToDataElement, here given at most one entry.
		HashMap<String,BaseShortCutElement> parentIndexedShortcuts = egp.getParentIndexedShortcuts();
		ShortCutToFileElement shortcutToFileElement = new ShortCutToFileElement();
		String parent = "";
		// Holds the raw InputIDs text of the last Element descendant, so the map key is that whole
		// string; a value with commas is not split into several keys.
		String inputId = "";
		NodeList ele = e.getElementsByTagName("Element");
	    for (int j = 0; j < ele.getLength(); j++) {
	    	Node eleNode = ele.item(j);
	    	if (eleNode.getNodeType() == Node.ELEMENT_NODE) {
	    		Element eleEle = (Element)eleNode;
	    		parseElement(shortcutToFileElement, eleEle);
	    		inputId = eleEle.getElementsByTagName("InputIDs").item(0).getTextContent();
	    		shortcutToFileElement.setInputId(inputId);
	    	}
	    }
	    NodeList shortcutNodeList = e.getElementsByTagName("SHORTCUT");
	    for (int j = 0; j < shortcutNodeList.getLength(); j++) {
	    		Node shortcutNode = shortcutNodeList.item(j);
	    		if (shortcutNode.getNodeType() == Node.ELEMENT_NODE) {
	    			Element shortcutNodeElement = (Element)shortcutNode;
	    			// Parent is required inside each SHORTCUT tag, and the last SHORTCUT in
	    			// document order sets the shortcut parent.
	    			parent = shortcutNodeElement.getElementsByTagName("Parent").item(0).getTextContent();
	    			shortcutToFileElement.setShortcutParent(parent);
    		}
	    }
	    //index this shortcut by its inputId if one exists
	    if (inputId.length()>0){
	    	// Registration depends only on the Element's InputIDs text, so it happens even when no
	    	// SHORTCUT tag exists; an empty InputIDs text adds nothing.
	    	parentIndexedShortcuts.put(inputId, shortcutToFileElement);
	    }
	    return shortcutToFileElement;
	}

	/**
	 * parse a ShortCutToInfoMap element
	 * @param e
	 * @return {@link ShortCutToInfoMap}
	 */
	public static ShortCutToInfoMap parseShortCutToInfoMap(Element e)
	{
		// Direct children only: an Element child gives base fields plus the serialization flag,
		// and a SHORTCUT child gives the parent; both names are matched ignoring case.
		ShortCutToInfoMap shortCutToInfoMap = new ShortCutToInfoMap();
      //Element element
		NodeList childNodes = e.getChildNodes();
    	for (int j = 0; j < childNodes.getLength(); j++) {
    		Node eleNode = childNodes.item(j);
    		String nodeName = eleNode.getNodeName();
    		if (eleNode.getNodeType() == Node.ELEMENT_NODE) {
    			Element eleEle = (Element)eleNode;
    			if (nodeName.equalsIgnoreCase("Element")){
    				parseElement(shortCutToInfoMap, eleEle);
    				String hasSerializationErrorString = eleEle.getElementsByTagName("HasSerializationError").item(0).getTextContent();
    				boolean hasSerializationError = new Boolean(hasSerializationErrorString).booleanValue();
					shortCutToInfoMap.setHasSerializationError(hasSerializationError);
					}
    			else if (nodeName.equalsIgnoreCase("SHORTCUT")) {
    				String parent = eleEle.getElementsByTagName("Parent").item(0).getTextContent();
    				shortCutToInfoMap.setParent(parent);
    			}
    		}
    	}
    	return shortCutToInfoMap;
	}

	/**
	 * parse a ShortCutToReport object
	 * @param e
	 * @return {@link ShortCutToReport}
	 */
	public static ShortCutToReport parseShortCutToReport(Element e)
	{
		// Only direct Element children are read; a SHORTCUT child is not read here, unlike the
		// task and info-map shortcuts.
		ShortCutToReport shortCutToReport = new ShortCutToReport();
      //Element element
		NodeList childNodes = e.getChildNodes();
    	for (int j = 0; j < childNodes.getLength(); j++) {
    		Node eleNode = childNodes.item(j);
    		String nodeName = eleNode.getNodeName();
    		if (eleNode.getNodeType() == Node.ELEMENT_NODE) {
    			Element eleEle = (Element)eleNode;
    			if (nodeName.equalsIgnoreCase("Element")){
    				parseElement(shortCutToReport, eleEle);
    			}
    		}
    	}
    	return shortCutToReport;
	}

	/**
	 * parse a ShortCuttoTask element
	 * @param e
	 * @return {@link ShortCutToTask}
	 */
	public static ShortCutToTask parseShortCutToTask(Element e)
	{
		// Direct children only: an Element child gives base fields, while a SHORTCUT child gives
		// the parent and the input id list.
		ShortCutToTask shortCutToTask = new ShortCutToTask();
    		//Element element
		NodeList childNodes = e.getChildNodes();
    	for (int j = 0; j < childNodes.getLength(); j++) {
    		Node eleNode = childNodes.item(j);
    		String nodeName = eleNode.getNodeName();
    		if (eleNode.getNodeType() == Node.ELEMENT_NODE) {
    			Element eleEle = (Element)eleNode;
    			if (nodeName.equalsIgnoreCase("Element")){
    				parseElement(shortCutToTask, eleEle);
    			}
    			else if (nodeName.equalsIgnoreCase("SHORTCUT")) {
    				String parent = eleEle.getElementsByTagName("Parent").item(0).getTextContent();
    				shortCutToTask.setParent(parent);
    				// Only the first INPUTLIST under the SHORTCUT is read; without one,
    				// setInputIds is not called and the task keeps its earlier input ids.
    				NodeList inputList = eleEle.getElementsByTagName("INPUTLIST");
    				if (inputList !=null && inputList.getLength() > 0){
    					Vector<String>inputIds = new Vector<String>();
    					// All child nodes of the INPUTLIST are taken, not only elements, so the
    					// vector holds the text content of every child node in document order.
    					NodeList inputIdNodes = inputList.item(0).getChildNodes();
    					if (inputIdNodes != null){
    						for (int k = 0; k<inputIdNodes.getLength();k++){
    							String inputId = inputIdNodes.item(k).getTextContent();
    							inputIds.add(inputId);
    						}
    					}
    					shortCutToTask.setInputIds(inputIds);
    				}
    			}
    		}
    	}
    	return shortCutToTask;
	}

	/**
	 * parse a SimpleQueryElement element
	 * @param e {@link Element}
	 * @return {@link SimpleQueryElement}
	 */
	public static SimpleQueryElement parseSimpleQueryElement(Element e)
	{
		SimpleQueryElement simpleQueryElement = new SimpleQueryElement();
		NodeList ele = e.getElementsByTagName("Element");
		//base submitable element
	    for (int j = 0; j < ele.getLength(); j++) {
	    		Node eleNode = ele.item(j);
	    		if (eleNode.getNodeType() == Node.ELEMENT_NODE) {
	    			populateBaseSubmitableElement(e,simpleQueryElement);
			}
		}
		return simpleQueryElement;
	}

	/**
	 * parse a stored process element
	 * @param e {@link Element}
	 * @return {@link StoredProcessElement}
	 */
	public static StoredProcessElement parseStoredProcessElement(Element e)
	{
		//create a StoredProcessElement object
		StoredProcessElement storedProcessElement = new StoredProcessElement();
		// Direct children only: an Element child supplies base fields and the serialization flag,
		// and a StoredProcess child supplies parent and DNA.
		NodeList childNodes = e.getChildNodes();
    	for (int j = 0; j < childNodes.getLength(); j++) {
      		Node eleNode = childNodes.item(j);
      		String nodeName = eleNode.getNodeName();
      		if (eleNode.getNodeType() == Node.ELEMENT_NODE) {
      			//parse the element (Base)element attributes
      			if (nodeName.equalsIgnoreCase("Element")){
      				Element eleEle = (Element)eleNode;
      				parseElement(storedProcessElement, eleEle);
      				// HasSerializationError is required inside the Element child and is converted
      				// with the true-only rule of new Boolean.
      				String hasSerializationErrorString = eleEle.getElementsByTagName("HasSerializationError").item(0).getTextContent();
      				boolean hasSerializationError = new Boolean(hasSerializationErrorString).booleanValue();
  					storedProcessElement.setHasSerializationError(hasSerializationError);
      			}
      			else if (nodeName.equalsIgnoreCase("StoredProcess")) {
      				Element eleEle = (Element)eleNode;
      				// DNA and Parent are required inside the StoredProcess child; the parent goes
      				// on the element while the raw DNA goes on its nested StoredProcess object.
      				String dna = eleEle.getElementsByTagName("DNA").item(0).getTextContent();
      				String parent = eleEle.getElementsByTagName("Parent").item(0).getTextContent();
      				storedProcessElement.setParent(parent);
      				StoredProcessElement.StoredProcess storedProcess = storedProcessElement.getStoredProcess();
      				storedProcess.setRawDNA(dna);
      			}
      		}
   		}

		return storedProcessElement;
	}

	/**
	 *	 parse ExportTaskDetails from the ExportTaskElement.ExportTask XML subnode.
	 * @param e {@link Element}
	 * @param exportTask {@link ExportTaskElement}
	 */
	public static void parseExportTaskDetails (Element e, ExportTaskElement exportTask)
	{
		// Writes into the ExportTask object returned by exportTask rather than creating a new one;
		// every EXPORT_ tag read here must exist somewhere under e and the first match of each is
		// used.
		ExportTaskElement.ExportTask exportTaskDetails = exportTask.getExportTask();
		String exportElementId = e.getElementsByTagName("EXPORT_ELEMENT").item(0).getTextContent();
		String outputFileType = e.getElementsByTagName("EXPORT_OUTPUTFILETYPE").item(0).getTextContent();
		String defaultFileExt = e.getElementsByTagName("EXPORT_DEFAULTFILEEXT").item(0).getTextContent();
		String outputFilePathname = e.getElementsByTagName("EXPORT_OUTPUTFILEPATHNAME").item(0).getTextContent();
		String defaultFileName = e.getElementsByTagName("EXPORT_DEFAULTFILENAME").item(0).getTextContent();
		String defaultFilePath = e.getElementsByTagName("EXPORT_DEFAULTFILEPATH").item(0).getTextContent();
		String exportOutputOverwriteExisting = e.getElementsByTagName("EXPORT_OVERWRITEEXISTINGOUTPUT").item(0).getTextContent();
		// The overwrite and column-label flags use the true-only rule, so any text other than true
		// in some letter case leaves them false.
		boolean overwriteExistingOutput = (new Boolean(exportOutputOverwriteExisting)).booleanValue();
		String exportDescription = e.getElementsByTagName("EXPORT_EXPORTDESCRIPTION").item(0).getTextContent();
		String exportUseColumnLabels = e.getElementsByTagName("EXPORT_USECOLUMNLABELS").item(0).getTextContent();
		boolean useColumnLabels = (new Boolean(exportUseColumnLabels)).booleanValue();
		String defaultLocationType = e.getElementsByTagName("EXPORT_DEFAULTLOCATIONTYPE").item(0).getTextContent();
		exportTaskDetails.setOutputFileType(outputFileType);
		exportTaskDetails.setDefaultFileName(defaultFileName);
		exportTaskDetails.setDefaultFilePath(defaultFilePath);
		exportTaskDetails.setDefaultLocationType(defaultLocationType);
		exportTaskDetails.setExportDescription(exportDescription);
		exportTaskDetails.setExportElementId(exportElementId);
		exportTaskDetails.setOutputFilePathname(outputFilePathname);
		exportTaskDetails.setDefaultFileExt(defaultFileExt);
		exportTaskDetails.setOverwriteExistingOutput(overwriteExistingOutput);
		exportTaskDetails.setUseColumnLabels(useColumnLabels);
	}

	/**
	 * populate an {@link BaseElement} from this element
	 * @param baseElement {@link BaseElement}
	 * @param element
	 */
	private static void parseElement (BaseElement baseElement, Element element)
	{
		// Each lookup takes the first match in document order anywhere under element, so a nested
		// tag with the same name that comes earlier would be read instead; Label, ID and Container
		// are all required.
		String label = element.getElementsByTagName("Label").item(0).getTextContent();
		baseElement.setLabel(label);
		String id = element.getElementsByTagName("ID").item(0).getTextContent();
		baseElement.setId(id);
		String container = element.getElementsByTagName("Container").item(0).getTextContent();
		baseElement.setContainer(container);
	}

	/**
	 * parse a ContainerElement from this element
	 * @param containerElement {@link ContainerElement}
	 * @param element
	 */
	private static void parseContainerElement(ContainerElement containerElement, Element element)
	{
		// Only direct children are examined, and the three recognised names are matched ignoring
		// case; other children are skipped.
		NodeList childNodes = element.getChildNodes();
    	for (int j = 0; j < childNodes.getLength(); j++) {
    		Node eleNode = childNodes.item(j);
    		String nodeName = eleNode.getNodeName();
    		if (eleNode.getNodeType() == Node.ELEMENT_NODE) {
    			//parse the element (Base)element attributes
    			if (nodeName.equalsIgnoreCase("Element")){
    				Element ele = (Element)eleNode;
    				parseElement(containerElement, ele);
    			}
    			else if (nodeName.equalsIgnoreCase("ContainerElement")){
    				Element contEle = (Element)eleNode;
    				// ContainerType is required inside the ContainerElement child; if several such
    				// children exist, the last one sets the type.
    				String containerType = contEle.getElementsByTagName("ContainerType").item(0).getTextContent();
    				containerElement.setContainerType(containerType);
    			}
    			else if (nodeName.equalsIgnoreCase("PFD")){
    				// The cast expects a PFD child only under a PFDElement; any other
    				// ContainerElement given a PFD child would throw ClassCastException here.
    				PFDElement pfdElement = (PFDElement)containerElement;
    				// EGPExtractor builds the process elements from the PFD node itself, and the
    				// resulting vector replaces any set by an earlier PFD child.
    				Vector<PFDProcessElement> pfdProcessElements = EGPExtractor.extractPFDProcessElements(eleNode);
    				pfdElement.setPfdProcessElements(pfdProcessElements);;
    			}
    		}
    	}
	}

	/**
	 * Populate a BaseSubmitableElement from this element message
	 * @param e
	 * @param submitableElement the element to populate
	 */
	private static void populateBaseSubmitableElement (Element e, BaseSubmitableElement submitableElement)
	{
		// All thirteen tags read here are required somewhere under e, and each lookup takes the
		// first match in document order across the whole subtree.
		String label = e.getElementsByTagName("Label").item(0).getTextContent();
		String type = e.getElementsByTagName("Type").item(0).getTextContent();
		String id = e.getElementsByTagName("ID").item(0).getTextContent();
		String hasSerializationError = e.getElementsByTagName("HasSerializationError").item(0).getTextContent();
		String server = e.getElementsByTagName("Server").item(0).getTextContent();
		String hasError = e.getElementsByTagName("HASERROR").item(0).getTextContent();
		String hasWarning = e.getElementsByTagName("HASWARNING").item(0).getTextContent();
		String parameters = e.getElementsByTagName("Parameters").item(0).getTextContent();
		String inputId = e.getElementsByTagName("InputIDs").item(0).getTextContent();
		String useProjectSubmitOptions = e.getElementsByTagName("UseProjectSubmitOptions").item(0).getTextContent();
		String submitToGrid = e.getElementsByTagName("SubmitToGrid").item(0).getTextContent();
		String queueSubmitsForServer = e.getElementsByTagName("QueueSubmitsForServer").item(0).getTextContent();
		String container = e.getElementsByTagName("Container").item(0).getTextContent();

		// The plain string fields are copied unchanged; the boolean fields and the input ids are
		// converted below.
		submitableElement.setId(id);
		//Base element
		submitableElement.setLabel(label);
    	submitableElement.setType(type);
    	submitableElement.setParameters(parameters);
    	submitableElement.setServer(server);
		submitableElement.setContainer(container);
		//parse inputIds
		Vector<String> inputIds = new Vector<String>();
		// InputIDs is a comma-separated list: each part is trimmed and empty parts are dropped, so
		// the text ' a1, ,b2,' gives the ids a1 and b2, and an empty text gives an empty vector.
		if (inputId != null && inputId.length() > 0){
			String[] inputIdParts = inputId.split(",");
			for (int j = 0; j < inputIdParts.length;j++){
				//Purge any white space
				if (inputIdParts[j].trim().length()>0){
					inputIds.add(inputIdParts[j].trim());
				}
			}
		}
		submitableElement.setInputIds(inputIds);
		//parse attributes specific to BaseSubmitableElement

    	//BaseSubmitableElement
    	if (hasSerializationError != null) {
    		// Each of the six flags uses the true-only rule of new Boolean, so any value other
    		// than true in some letter case is stored as false.
    		submitableElement.setHasSerializationError(new Boolean(hasSerializationError));
    	}
    	if (hasError != null) {
    		submitableElement.setHasError(new Boolean(hasError));
    	}
    	if (hasWarning != null){
    		submitableElement.setHasWarning(new Boolean(hasWarning));
    	}
    	if (useProjectSubmitOptions != null) {
    		submitableElement.setUseProjectSubmitOptions(new Boolean(useProjectSubmitOptions));
    	}
    	if (submitToGrid != null){
    		submitableElement.setSubmitToGrid(new Boolean(submitToGrid));
    	}
    	if (queueSubmitsForServer != null){
    		submitableElement.setQueueSubmitsForServer((new Boolean(queueSubmitsForServer)));
    	}

		// Each ExpectedOutputDataList descendant can yield one DataDescriptor; unlike the tags
		// above, its sub-tags are optional and stay null when absent.
		NodeList expectedOutputDataListNodes = e.getElementsByTagName("ExpectedOutputDataList");
		Vector<DataDescriptor> dataDescriptors = new Vector<DataDescriptor>();
		for (int i=0; i<expectedOutputDataListNodes.getLength();i++){
			Node eodl = expectedOutputDataListNodes.item(i);
			if (eodl.getNodeType()==Node.ELEMENT_NODE){
				Element eodlElement = (Element)eodl;
				String pathType = null;
				String serverName =null;
				String libraryName=null;
				String eodlLabel = null;
				String member = null;
				String filePath = null;
				//test for PATHTYPE, serverName, libraryName,Label,MEMBER
				if (eodlElement.getElementsByTagName("PATHTYPE") != null && eodlElement.getElementsByTagName("PATHTYPE").getLength()>0){
					pathType = eodlElement.getElementsByTagName("PATHTYPE").item(0).getTextContent();
				}
				if (eodlElement.getElementsByTagName("ServerName") != null && eodlElement.getElementsByTagName("ServerName").getLength()>0){
					serverName = eodlElement.getElementsByTagName("ServerName").item(0).getTextContent();
				}
				if (eodlElement.getElementsByTagName("LibraryName") != null && eodlElement.getElementsByTagName("LibraryName").getLength()>0){
					libraryName = eodlElement.getElementsByTagName("LibraryName").item(0).getTextContent();
				}
				if (eodlElement.getElementsByTagName("Label") != null && eodlElement.getElementsByTagName("Label").getLength()>0){
					eodlLabel = eodlElement.getElementsByTagName("Label").item(0).getTextContent();
				}
				if (eodlElement.getElementsByTagName("Member") != null && eodlElement.getElementsByTagName("Member").getLength()>0){
					member = eodlElement.getElementsByTagName("Member").item(0).getTextContent();
				}
				if (eodlElement.getElementsByTagName("FilePath") != null && eodlElement.getElementsByTagName("FilePath").getLength()>0){
					filePath = eodlElement.getElementsByTagName("FilePath").item(0).getTextContent();
				}

				// A descriptor is kept only when at least one of PATHTYPE, Label, LibraryName,
				// Member or ServerName was found; a list holding only FilePath produces none.
				if (pathType != null || eodlLabel != null || libraryName != null || member != null || serverName != null ){
					DataDescriptor dd = new DataDescriptor();
					dd.setLabel(eodlLabel);
					dd.setServerName(serverName);
					dd.setMember(member);
					dd.setLibraryName(libraryName);
					dd.setPathType(pathType);
					dd.setFilePath(filePath);
					dataDescriptors.add(dd);

				}
			}
		}
			// This JobRecipe block runs once, after the ExpectedOutputDataList loop, whether or
			// not any ExpectedOutputDataList node exists.
			NodeList jobRecipeNodeList = e.getElementsByTagName("JobRecipe");
			// Only the first JobRecipe descendant is used; further JobRecipe tags are not read.
			if (jobRecipeNodeList.getLength() > 0){
				Node jobRecipeNode = jobRecipeNodeList.item(0);
				NodeList jobRecipeChildNodes = jobRecipeNode.getChildNodes();
				// Each element child of the JobRecipe must have log and code descendants, since
				// item(0) is read for both; later children overwrite the log and code ids set by
				// earlier ones.
				for (int k = 0 ; k <jobRecipeChildNodes.getLength();k++){
					Node jrChildNode = jobRecipeChildNodes.item(k);
					if (jrChildNode.getNodeType() == Node.ELEMENT_NODE){
						Element jrElement = (Element)jrChildNode;
							if (jrElement.getElementsByTagName("log") != null){
								submitableElement.getJobRecipe().setLogId(jrElement.getElementsByTagName("log").item(0).getTextContent());
							}
							if (jrElement.getElementsByTagName("code")!=null){
								submitableElement.getJobRecipe().setCodeId(jrElement.getElementsByTagName("code").item(0).getTextContent());
							}
							if (jrElement.getElementsByTagName("OutputDataList")!= null){
								// IDs come from the first OutputDataList of this child only; all
								// its ID descendants are collected in document order, and the
								// vector replaces any set by an earlier child.
								NodeList outputDataListNodes = jrElement.getElementsByTagName("OutputDataList");
								if (outputDataListNodes.getLength()>0){
									Node odlNode = outputDataListNodes.item(0);
									Element odlElement = (Element)odlNode;
									NodeList idNodes = odlElement.getElementsByTagName("ID");
									if (idNodes.getLength()>0){
										Vector<String> ids = new Vector<String>();
										for (int m = 0; m < idNodes.getLength();m++){
											String odlId = idNodes.item(m).getTextContent();
											ids.add(odlId);
										}
										submitableElement.getJobRecipe().setOutputDataList(ids);
									}
								}
							}
							if (jrElement.getElementsByTagName("ODSResultList") != null){

							}
						}

				}

			}
		// Set after the JobRecipe pass, and called even when no descriptor qualified, in which
		// case the vector is empty.
		submitableElement.setExpectedOutputDataList(dataDescriptors);
	}

	/**
	 * Generic method to return the label for an element
	 * @param e {@link Element}
	 * @return {@link String} The label for this element
	 */
	public static String parseLabel(Element e)
	{
		// Returns the empty string when e has no direct Element child; otherwise the first Label
		// under the last such child, which must contain a Label tag.
		String label = "";
		NodeList childNodes = e.getChildNodes();
   		for (int j = 0; j < childNodes.getLength(); j++) {
      		Node eleNode = childNodes.item(j);
      		String nodeName = eleNode.getNodeName();
      		if (eleNode.getNodeType() == Node.ELEMENT_NODE) {
      			Element eleEle = (Element)eleNode;
      			if (nodeName.equalsIgnoreCase("Element")){
      				label = eleEle.getElementsByTagName("Label").item(0).getTextContent();
      			}
      		}
   		}
   		return label;
	}


}
