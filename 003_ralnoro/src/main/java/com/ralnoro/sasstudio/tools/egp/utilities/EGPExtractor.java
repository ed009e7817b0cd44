/*
 * Turns the parsed DOM of an EG project file into the in-memory EGP model held by an
 * EGProcessFlowExtractor, and later fills single elements with details read from per-task XML
 * files and code files under the extractor's temp directory. The project collection pass checks
 * the EG version and records project-wide settings, metadata, prompts, decisions, view layout and
 * the data, file and information-map lists. The element pass sorts every Element tag by its Type
 * attribute into links, containers, code elements and an id-keyed map of base elements. Task
 * graphics are then read into a map keyed by element id and attached to the process elements of
 * each PFD container, while progress, unsupported features and failures are reported through the
 * extractor's writeMessage, mostly with templates from its resource bundle.
 */
package com.ralnoro.sasstudio.tools.egp.utilities;

import com.ralnoro.ep.sascoder.utilities.xml.XDocument;
import com.ralnoro.sasstudio.tools.egp.components.AddCondition;
import com.ralnoro.sasstudio.tools.egp.components.BaseGraphic;
import com.ralnoro.sasstudio.tools.egp.components.ConditionDialog;
import com.ralnoro.sasstudio.tools.egp.components.ConditionPanel;
import com.ralnoro.sasstudio.tools.egp.components.Data;
import com.ralnoro.sasstudio.tools.egp.components.Decision;
import com.ralnoro.sasstudio.tools.egp.components.EGP;
import com.ralnoro.sasstudio.tools.egp.components.ExternalFile;
import com.ralnoro.sasstudio.tools.egp.components.FieldInfoData;
import com.ralnoro.sasstudio.tools.egp.components.InformationMap;
import com.ralnoro.sasstudio.tools.egp.components.Log;
import com.ralnoro.sasstudio.tools.egp.components.NoteGraphic;
import com.ralnoro.sasstudio.tools.egp.components.ODSResult;
import com.ralnoro.sasstudio.tools.egp.components.PFDProcessElement;
import com.ralnoro.sasstudio.tools.egp.components.ProcessFlowView;
import com.ralnoro.sasstudio.tools.egp.components.ProjectLog;
import com.ralnoro.sasstudio.tools.egp.components.TaskGraphic;
import com.ralnoro.sasstudio.tools.egp.components.elements.AppendTask;
import com.ralnoro.sasstudio.tools.egp.components.elements.BIRDReportElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.BaseElement;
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
import com.ralnoro.sasstudio.tools.egp.components.elements.egtask.ImportFile;
import com.ralnoro.sasstudio.tools.egp.components.elements.egtask.Settings;
import com.ralnoro.sasstudio.tools.egp.components.elements.egtask.TransferOperation;
import com.ralnoro.sasstudio.tools.egp.components.prompts.ColorDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.DataSourceColumnDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.DataSourceDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.DateDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.DateRangeDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.DoubleDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.DoubleRangeDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.HyperlinkDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.InputFileDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.IntegerDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.IntegerRangeDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.OutputFileDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.PromptDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.PromptGroup;
import com.ralnoro.sasstudio.tools.egp.components.prompts.SASLibraryDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.StringRangeDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.TextDefinition;
import com.ralnoro.sasstudio.tools.pfd.components.CPF;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds only static methods and no fields; all state lives in the extractor, EGP and DOM nodes
 * passed to each call.
 */
public class EGPExtractor {

	/**
	 * Processes an XML EGPX file to extract the process flow.
	 * 
	 * @param processFlowExtractor
	 * @throws Exception
	 */
	public static void processEgpProjectXML(EGProcessFlowExtractor processFlowExtractor) throws Exception {
		// First extract all elements
		EGPExtractor.extractEgpElements(processFlowExtractor);
		// Project-wide settings from extractEGPProjectCollection are not read in this sequence,
		// which handles only elements and graphics.
		EGPExtractor.extractTaskGraphics(processFlowExtractor);

		EGP egp = processFlowExtractor.getEgp();

		// Both the container vector and the task graphics map must already be on the EGP when this
		// runs, since it reads both from there; the two calls above store them.
		EGPExtractor.combineEgpParts(egp);
	}

	/**
	 * Attaches the task graphic with the matching id to each process element
	 * of every PFD container.
	 * 
	 * @param egp
	 */
	private static void combineEgpParts(EGP egp) {

		Vector<ContainerElement> containerElements = egp.getContainerElements();

		for (int j = 0; j < containerElements.size(); j++) {
			ContainerElement containerElement = containerElements.get(j);
			// Only PFD containers carry process elements; the Publish, Report, Schedule and
			// ordered list containers that share this vector are skipped.
			if (containerElement instanceof PFDElement) {
				PFDElement pfdElement = (PFDElement) containerElement;
				Vector<PFDProcessElement> pfdProcessElements = pfdElement
						.getPfdProcessElements();

				// One task graphics map serves every PFD, so process elements in different
				// containers that share an id receive the same graphic.
				HashMap<String, TaskGraphic> taskGraphics = egp
						.getTaskGraphics();
				for (int i = 0; i < pfdProcessElements.size(); i++) {
					PFDProcessElement ele = pfdProcessElements.get(i);
					String eleId = ele.getId();
					// The key is the graphic's Element child text, set in
					// populateBaseGraphicsAttributes; a process element with no matching graphic
					// gets null, and when two graphics named the same element only the later one
					// is in the map.
					TaskGraphic tg = taskGraphics.get(eleId);
					ele.setTaskGraphic(tg);
				}
			}

		}
	}

	/**
	 * Reads the document's top-level ProjectCollection and copies project-wide properties into the
	 * EGP and CPF, writing notes and warnings as it goes. It returns false only when a top-level
	 * node's EGVersion names a version EGPUtility rejects; an empty document, unknown child tags
	 * and failed prompt parsing still return true. Lists and decisions it finds are handed to the
	 * extract methods below, each of which replaces the matching collection on the EGP.
	 */
	public static boolean extractEGPProjectCollection(EGProcessFlowExtractor processFlowExtractor) {
		EGP egp = processFlowExtractor.getEgp();
		CPF cpf = processFlowExtractor.getCpf();
		Document doc = processFlowExtractor.getDoc();
		ResourceBundle bundle = processFlowExtractor.getBundle();

		boolean isOK = true;
		String name = "";
		String modifiedBy = "";
		String modifiedByEGID = "";
		String inputIDs = "";
		String modifiedByEGVer = "";
		boolean hasSerializationError = false;
		// Local switches: showInfo gates the informational notes about name, modifier and version,
		// and suppressSerializationError, while true, keeps the serialization warning from being
		// written even when the project flags an error.
		boolean showInfo = true;
		boolean suppressSerializationError = true;

		//
		// Give some EGPX info
		//
		// The EGPX file should have exactly one root tag "ProjectCollection".
		//
		NodeList nodes = doc.getChildNodes();
		// A document with no child nodes yields a warning but still counts as OK, so the caller
		// carries on with an empty project.
		if (nodes.getLength() == 0) {
			processFlowExtractor.writeMessage("sasWarning", bundle.getString("NoProjectCollection.txt"), "debug");
			return isOK;
		}
		// Extra top-level nodes, such as a comment beside the root, only produce a note; all of
		// them are walked below.
		if (nodes.getLength() > 1) {
			processFlowExtractor.writeMessage("sasNote", bundle.getString("MultipleRoots.txt"), "debug");
		}

		//
		// Node. deal with EGP tag
		//
		// We need to verify this file is a supported version. Let's
		// verify that the version is supported.
		//
		for (int i = 0; i < nodes.getLength(); i++) {

			Node node = nodes.item(i);
			String nodeName = node.getNodeName();

			// Only nodes with attributes are version-checked, and text, comment and
			// processing-instruction nodes have none. A node that does have attributes must
			// include EGVersion, since getNamedItem returns null for an absent one and the next
			// line dereferences it.
			if (node.hasAttributes()) {

				NamedNodeMap nodeMap = node.getAttributes();

				Node egVersion = nodeMap.getNamedItem("EGVersion");
				String egVer = egVersion.getNodeValue().toString();

				if (showInfo) {
					processFlowExtractor.writeMessage("sasNote",
							bundle.getString("EGVersion.txt").replace("${0}",
									egVer),
							"general");
				}

				// An unsupported version stops the whole pass at once, before any
				// ProjectCollection child is read, and is the only path that returns false.
				if (!EGPUtility.versionSupported(egVer)) {

					processFlowExtractor.writeMessage("sasError",
							bundle.getString("EGVersionNotSupported.txt")
									.replace("${0}",egVer),"general");

					isOK = false;
					return isOK;
				}
			}
			//
			// ProjectCollection tag
			//
			if (nodeName.equalsIgnoreCase("ProjectCollection")) {
				// Only direct children of ProjectCollection are dispatched; tag names are compared
				// ignoring case, and whitespace text and other non-element children are dropped by
				// the node type test.
				NodeList childNodes = node.getChildNodes();
				for (int j = 0; j < childNodes.getLength(); j++) {
					Node projectCollectionChildNode = childNodes.item(j);
					String childNodeName = projectCollectionChildNode
							.getNodeName();

					if (projectCollectionChildNode.getNodeType() == Node.ELEMENT_NODE) {
						if (childNodeName.equalsIgnoreCase("Element")) {
							Element projectCollectionChildNodeElement = (Element) projectCollectionChildNode;
							// Each field is the text of the first descendant with that exact tag
							// name, since DOM tag lookup is case-sensitive unlike the dispatch
							// above; all six tags must exist under the project Element or item(0)
							// is null and the call throws.
							name = projectCollectionChildNodeElement
									.getElementsByTagName("Label").item(0)
									.getTextContent();
							egp.setName(name);

							modifiedByEGID = projectCollectionChildNodeElement
									.getElementsByTagName("ModifiedByEGID")
									.item(0).getTextContent();
							egp.setModifiedByEGID(modifiedByEGID);

							modifiedBy = projectCollectionChildNodeElement
									.getElementsByTagName("ModifiedBy").item(0)
									.getTextContent();
							egp.setModifiedBy(modifiedBy);

							inputIDs = projectCollectionChildNodeElement
									.getElementsByTagName("InputIDs").item(0)
									.getTextContent();
							egp.setInputIDs(inputIDs);

							modifiedByEGVer = projectCollectionChildNodeElement
									.getElementsByTagName("ModifiedByEGVer")
									.item(0).getTextContent();
							egp.setModifiedByEGVer(modifiedByEGVer);

							String hasSerializationErrorString = projectCollectionChildNodeElement
									.getElementsByTagName("HasSerializationError")
									.item(0).getTextContent();
							// new Boolean(String) is true only for the text true in any case, so
							// True gives true while 1, yes or empty text give false.
							hasSerializationError = (new Boolean(
									hasSerializationErrorString)).booleanValue();
							egp.setHasSerializationError(hasSerializationError);

							if (showInfo) {
								processFlowExtractor.writeMessage("sasNote",
										bundle.getString("EGPName.txt").replace("${0}", egp.getName()),
										"general");
								processFlowExtractor.writeMessage(
										"sasNote",
										bundle.getString("ModifiedByEGID.txt").replace("${0}", egp.getModifiedByEGID()),
										"general");
								processFlowExtractor.writeMessage("sasNote", bundle.getString("ModifiedBy.txt").replace("${0}", egp.getModifiedBy()),
										"general");
								// InputIDs is reported only when non-empty; the other fields are
								// reported even when blank.
								if (egp.getInputIDs().length() > 0) {
									processFlowExtractor.writeMessage(
											"sasNote",
											bundle.getString("InputIDS.txt").replace("${0}",egp.getInputIDs()),
											"general");
								}
								processFlowExtractor.writeMessage(
										"sasNote",
										bundle.getString("ModifiedByEGVersion.txt").replace("${0}", egp.getModifiedByEGVer()),
										"general");

								if (!suppressSerializationError) {
									if (egp.isHasSerializationError()) {
										processFlowExtractor.writeMessage(
												"sasWarning",
												bundle.getString("SerializationError.txt"),
												"general");
									}
								} // SuppressSerializationError
							} // ShowInfo

						} // Element
						else if (childNodeName.equalsIgnoreCase("MetaDataInfo")) {

							Element projectCollectionChildNodeElement = (Element) projectCollectionChildNode;
							String providerName = projectCollectionChildNodeElement
									.getElementsByTagName("MetaDataProviderName")
									.item(0).getTextContent();
							String host = projectCollectionChildNodeElement
									.getElementsByTagName("MetaDataHost").item(0)
									.getTextContent();
							String port = projectCollectionChildNodeElement
									.getElementsByTagName("MetaDataPort").item(0)
									.getTextContent();
							// The three metadata values are stored before the environment status
							// messages are written, and those messages are written once for each
							// MetaDataInfo tag.
							egp.setMetadataHost(host);
							egp.setMetadataPort(port);
							egp.setProviderName(providerName);
                            WarningUtilities.writeEnvironmentMatchStatusMessages(processFlowExtractor);

						} // MetaDataInfo

						else if (childNodeName.equalsIgnoreCase("UseRelativePaths")) {
							String useRelativePaths = projectCollectionChildNode
									.getTextContent();
							// The relative-path setting is not stored on the project; it only
							// raises an environment warning, and only for the text True in any
							// case.
							if (useRelativePaths.equalsIgnoreCase("True")) {
								processFlowExtractor.writeMessage(
										"sasWarning envIssues",
										bundle.getString("UseRelativePath.txt"),
										"general");
							}
						} else if (childNodeName.equalsIgnoreCase("SubmitToGrid")) {
							String submitToGrid = projectCollectionChildNode
									.getTextContent();
							// The stored flag and the warning come from the same text: TRUE sets
							// the flag and warns, anything else clears the flag with no message.
							egp.setSubmitToGrid((new Boolean(submitToGrid))
									.booleanValue());

							if (submitToGrid.equalsIgnoreCase("True")) {
								processFlowExtractor.writeMessage(
										"sasWarning envIssues",
										bundle.getString("SubmitToGrid.txt"),
										"general");
							}
						} else if (childNodeName.equalsIgnoreCase("QueueSubmitsForServer")) {
							String queueSubmitsForServer = projectCollectionChildNode
									.getTextContent();

							// Only the text False in any case writes the parallel note and sets
							// the CPF priority to Normal. An empty or misspelt value still stores
							// false through Boolean but leaves priority and messages alone; for
							// example false stores false and sets Normal, while an empty tag
							// stores false and does nothing more.
							egp.setQueueSubmitsForServer((new Boolean(queueSubmitsForServer)).booleanValue());

							if (queueSubmitsForServer.equalsIgnoreCase("False")) {
								processFlowExtractor.writeMessage(
										"sasNote envIssues",
										bundle.getString("AllowParallel.txt"),
										"general");
								cpf.getParameters().setPriority("Normal");
							}
						} else if (childNodeName.equalsIgnoreCase("GitSourceControl")) {
							NodeList gitChildren = projectCollectionChildNode.getChildNodes();
							// Any child node counts, a whitespace text node included, so only an
							// empty or self-closing GitSourceControl tag avoids the not-supported
							// warning.
							if (gitChildren.getLength() > 0) {
								processFlowExtractor.writeMessage(
										"sasWarning envIssues notSupported", bundle.getString("GIT.txt"), "general");
							}

						} else if (childNodeName.equalsIgnoreCase("ExploreDataList")) {

							//
							// Explore data lists are skipped.
							//

						} else if (childNodeName.equalsIgnoreCase("Parameters")) {
							//
							// Parameters tag
							//
							NodeList pChildNodes = projectCollectionChildNode.getChildNodes();
							for (int k = 0; k < pChildNodes.getLength(); k++) {
								Node pChildNode = pChildNodes.item(k);
								// Each ParameterCollection is parsed on its own, and failures are
								// printed and swallowed so the rest of the collection is still
								// read. Because extractParameterCollection stores its groups only
								// after all parsed, a failure leaves this collection's groups
								// unstored; when several collections parse, each call replaces the
								// groups stored by the one before.
								if(pChildNode.getNodeType() == Node.ELEMENT_NODE && pChildNode.getNodeName().equalsIgnoreCase("ParameterCollection")) {
									NodeList pNodeChildren = pChildNode.getChildNodes();
									if (pNodeChildren.getLength() > 0) {
										try {
											EGPExtractor.extractParameterCollection(processFlowExtractor,pNodeChildren);
										} catch (Exception e) {
											e.printStackTrace();													
										}
									}
								}
							}
						} else if (childNodeName.equalsIgnoreCase("DecisionManager")) {
							//
							// DecisionsManager tag
							//
							NodeList dmChildNodes = projectCollectionChildNode
									.getChildNodes();
							for (int k = 0; k < dmChildNodes.getLength(); k++) {
								Node dmChildNode = dmChildNodes.item(k);
								if (dmChildNode.getNodeType() == Node.ELEMENT_NODE) {
									String dmNodeName = dmChildNode.getNodeName();

									// Each Decisions tag is passed on whole; extractDecisions
									// builds a fresh map and sets it on the EGP, so a second
									// Decisions tag replaces the first one's decisions instead of
									// adding to them.
									if (dmNodeName.equalsIgnoreCase("Decisions")) {
										NodeList decisionNodeChildren = dmChildNode.getChildNodes();
										if (decisionNodeChildren.getLength() > 0) {
											EGPExtractor.extractDecisions(processFlowExtractor, decisionNodeChildren);
										}
									}

								}

							}
						} else if (childNodeName.equalsIgnoreCase("External_Objects")) {
							Element projectCollectionChildNodeElement = (Element) projectCollectionChildNode;
							NodeList processFlowViewNodeList = projectCollectionChildNodeElement
									.getElementsByTagName("ProcessFlowView");
							// Only the first ProcessFlowView descendant is used, and its Zoom,
							// Grid and Layout tags are required; Grid and Layout are true only for
							// the text true in any case.
							if (processFlowViewNodeList != null && processFlowViewNodeList.getLength() > 0) {
								ProcessFlowView processFlowView = new ProcessFlowView();
								Element processFlowViewNode = (Element) processFlowViewNodeList.item(0);
								String zoom = processFlowViewNode.getElementsByTagName("Zoom").item(0).getTextContent();
								processFlowView.setZoom(zoom);
								String grid = processFlowViewNode.getElementsByTagName("Grid").item(0).getTextContent();
								processFlowView.setGrid((new Boolean(grid)).booleanValue());
								String layout = processFlowViewNode.getElementsByTagName("Layout").item(0)
										.getTextContent();
								processFlowView.setLayout((new Boolean(layout)).booleanValue());
								// Every Properties descendant of the view, at any depth, becomes
								// one container entry in document order, and each must hold ID,
								// BackgroundColor and Align.
								NodeList containerList = processFlowViewNode.getElementsByTagName("Properties");
								for (int c = 0; c < containerList.getLength(); c++) {
									Node containerNode = containerList.item(c);
									Element containerElement = (Element) containerNode;
									String id = containerElement.getElementsByTagName("ID").item(0).getTextContent();
									String backgroundColor = containerElement.getElementsByTagName("BackgroundColor")
											.item(0).getTextContent();
									String align = containerElement.getElementsByTagName("Align").item(0)
											.getTextContent();
									processFlowView.addContainer(id, backgroundColor, align);

								}
								egp.setProcessFlowView(processFlowView);

							}

						} else if (childNodeName.equalsIgnoreCase("ExternalFileList")) {
							// The three list extractors each build a new map and replace the list
							// on the EGP, so a repeated list tag keeps only the entries from its
							// last occurrence.
							EGPExtractor.extractExternalFileList(egp, projectCollectionChildNode);
						} else if (childNodeName.equalsIgnoreCase("DataList")) {
							EGPExtractor.extractDataList(egp, projectCollectionChildNode);
						} else if (childNodeName.equalsIgnoreCase("InformationMap_List")) {
							EGPExtractor.extractInformationMapList(egp, projectCollectionChildNode);
						}
					}
				} // loop for project child nodes

			}
		}
		return isOK;
	}

	/**
	 * Walks every tag named Element anywhere in the document, in document order, and sorts each by
	 * its Type attribute into four collections stored on the EGP at the end: links, code elements,
	 * containers and base elements keyed by id. Types reported as unsupported are still parsed
	 * where a container or the map needs them; unknown non-empty types only get a warning.
	 */
	public static void extractEgpElements(EGProcessFlowExtractor processFlowExtractor) {

		// Local switches: notes are reported with their contents while suppressNoteNotSupported is
		// false, and log and project-log warnings are withheld while their switches are true.
		boolean suppressNoteNotSupported = false;
		boolean suppressLogNotSupported = true;
		boolean suppressProjectLogNotSupported = true;
		
		EGP egp = processFlowExtractor.getEgp();
		ResourceBundle bundle = processFlowExtractor.getBundle();
		Document doc = processFlowExtractor.getDoc();

		Vector<LinkElement> linkElements = new Vector<LinkElement>();
		Vector<CodeElement> codeElements = new Vector<CodeElement>();
		
		// Keyed by element id, so a later element with the same id replaces the earlier entry;
		// getCodeForElement looks process elements up here.
		HashMap<String, BaseElement> baseElements = new HashMap<String, BaseElement>();
		Vector<ContainerElement> containerElements = new Vector<ContainerElement>();

		// The lookup matches at any depth, so nested Element tags such as the one read under each
		// PFD Process are visited too; a tag with no Type attribute gets an empty string from
		// getAttribute and falls through every branch without a message.
		NodeList elements = doc.getElementsByTagName("Element");

		// With no Element tags the four collections are still stored, empty, after the debug
		// message.
		if(elements.getLength() > 0) {
			for (int i = 0; i < elements.getLength(); i++) {
				Node elementNode = elements.item(i);
				if (elementNode.getNodeType() == Node.ELEMENT_NODE) {
					Element e = (Element) elementNode;
					String elementType = e.getAttribute("Type");

					BaseElement baseElement = null;

					// Type names are compared ignoring case. Links go to their own vector through
					// ElementParser, PFD, Publish, Report, OrderListContainer and Schedule go to
					// the container vector, Code goes to the code vector, DataExplorerElement is
					// only reported, and the remaining known types are put in baseElements.
					if (elementType.equalsIgnoreCase("SAS.EG.ProjectElements.Link")) {
						ElementParser.parseLinkElement(linkElements, e);
					}
					else if (elementType.equalsIgnoreCase("SAS.EG.ProjectElements.PFD")) {
						PFDElement pfdElement = ElementParser.parsePFDElement(e);
						containerElements.add(pfdElement);
					}
					else if (elementType.equalsIgnoreCase("SAS.EG.ProjectElements.Query")) {
						QueryElement queryElement = ElementParser.parseQueryElement(e);
						baseElement = queryElement;
						baseElements.put(queryElement.getId(),queryElement);
					}
					else if (elementType.equalsIgnoreCase("SAS.EG.ProjectElements.ExportTask")) {
						ExportTaskElement exportTaskElement = ElementParser.parseExportTaskElement(e);
						baseElement = exportTaskElement;
						baseElements.put(exportTaskElement.getId(),exportTaskElement);
					}
					else if (elementType.equalsIgnoreCase("SAS.EG.ProjectElements.SimpleQuery")) {
						SimpleQueryElement simpleQueryElement = ElementParser.parseSimpleQueryElement(e);
						baseElements.put(simpleQueryElement.getId(),simpleQueryElement);
						baseElement = simpleQueryElement;
					}
					else if (elementType.equalsIgnoreCase("SAS.EG.ProjectElements.ImportTask")) {
						ImportTaskElement importTask = ElementParser.parseImportTaskElement(e);
						baseElement = importTask;
						baseElements.put(importTask.getId(),importTask);
					}
					else if (elementType.equalsIgnoreCase("SAS.EG.ProjectElements.EGTask")) {
						// EGTask parsing receives the extractor itself, while the other parsers
						// take only the element or the EGP and the element.
						EGTaskElement egTask = ElementParser.parseEGTaskElement(processFlowExtractor,e);
						baseElement = egTask;
						baseElements.put(egTask.getId(),egTask);
					}
					else if (elementType.equalsIgnoreCase("SAS.EG.ProjectElements.ShortCutToData")) {
						ShortCutToDataElement shortcutElement = ElementParser.parseShortCutToDataElement(egp, e);
						baseElements.put(shortcutElement.getId(),shortcutElement);
						baseElement = shortcutElement;
					}
					else if (elementType.equalsIgnoreCase("SAS.EG.ProjectElements.Log")) {
						// Logs are stored like any base element; their not-supported warning is
						// written only when suppressLogNotSupported is false, and the same holds
						// for project logs below.
						Log log = ElementParser.parseLogElement(e);
						baseElement = log;
						baseElements.put(log.getId(),log);
						if(!suppressLogNotSupported) {
							processFlowExtractor.writeMessage("sasWarning notSupported",
								bundle.getString("NodeNoSup.txt")
										.replace("${0}", log.getLabel())
										.replace("${1}", EGPUtility.getNodeType(bundle, elementType, baseElement)),
										"general");
						}
					}
					else if (elementType.equalsIgnoreCase("SAS.EG.ProjectElements.ProjectLog")) {
						ProjectLog projectLog = ElementParser.parseProjectLogElement(e);
						baseElement = projectLog;
						baseElements.put(projectLog.getId(),projectLog);
						if(!suppressProjectLogNotSupported) {
							processFlowExtractor.writeMessage("sasWarning notSupported",
								bundle.getString("NodeNoSup.txt")
								.replace("${0}",projectLog.getLabel())
								.replace("${1}",EGPUtility.getNodeType(bundle, elementType,baseElement)),
								"general");
						}
					}
					else if (elementType.equalsIgnoreCase("SAS.EG.ProjectElements.ShortCutToFile")) {
						ShortCutToFileElement shortcutToFileElement = ElementParser.parseShortCutToFileElement(egp, e);
						baseElement = shortcutToFileElement;
						baseElements.put(shortcutToFileElement.getId(),shortcutToFileElement);
					}
					else if (elementType.equalsIgnoreCase("SAS.EG.ProjectElements.CodeTask")) {
						CodeTaskElement codeTaskElement = ElementParser.parseCodeTaskElement(e);
						baseElements.put(codeTaskElement.getId(),codeTaskElement);
						baseElement = codeTaskElement;
					}
					else if (elementType.equalsIgnoreCase("SAS.EG.ProjectElements.Code")) {
						// Code elements stay out of baseElements and are found later by a linear
						// search on id or input id; when several share an input id the first in
						// document order wins.
						CodeElement codeElement = ElementParser.parseCodeElement(e);
						baseElement = codeElement;
						codeElements.add(codeElement);
					}
					else if (elementType.equalsIgnoreCase("SAS.EG.ProjectElements.ShortCutToInfoMap")) {
						ShortCutToInfoMap shortCutToInfoMap = ElementParser.parseShortCutToInfoMap(e);
						baseElement = shortCutToInfoMap;
						baseElements.put(shortCutToInfoMap.getId(),shortCutToInfoMap);
					}
					else if (elementType.equalsIgnoreCase("SAS.EG.ProjectElements.ShortCutToReport")) {
						ShortCutToReport shortCutToReport = ElementParser.parseShortCutToReport(e);
						baseElement = shortCutToReport;
						baseElements.put(shortCutToReport.getId(),shortCutToReport);
					}
					else if (elementType.equalsIgnoreCase("SAS.EG.ProjectElements.ShortCutToTask")) {
						ShortCutToTask shortCutToTask = ElementParser.parseShortCutToTask(e);
						baseElement = shortCutToTask;
						baseElements.put(shortCutToTask.getId(),shortCutToTask);
					}
					else if (elementType.equalsIgnoreCase("SAS.EG.ProjectElements.ReportWRSElement")) {
						ReportWRSElement rwe = ElementParser.parseReportWRSElement(e);
						baseElement = rwe;
						baseElements.put(rwe.getId(),rwe);
					}
					else if (elementType.equalsIgnoreCase("SAS.EG.ProjectElements.BIRDReportElement")) {
						BIRDReportElement brp = ElementParser.parseBIRDReportElement(e);
						baseElement = brp;
						baseElements.put(brp.getId(),brp);
					}
					else if (elementType.equalsIgnoreCase("SAS.EG.ProjectElements.Publish")) {
						// Publish is kept as a container and warned about but is not put in
						// baseElements, so a process element with its id finds no base element in
						// getCodeForElement.
						Publish pub = ElementParser.parsePublish(e);
						containerElements.add(pub);
						processFlowExtractor.writeMessage("sasWarning notSupported",
								bundle.getString("PublishNoSup.txt")
										.replace("${0}", pub.getLabel()),
										"general");
						baseElement = pub;
					}
					else if (elementType.equalsIgnoreCase("SAS.EG.ProjectElements.PublishAction")) {
						PublishAction pub = ElementParser.parsePublishAction(e);
						baseElement = pub;
						baseElements.put(pub.getId(),pub);
					}
					else if (elementType.equalsIgnoreCase("SAS.EG.ProjectElements.AppendTask")) {
						AppendTask appendTask = ElementParser.parseAppendTask(e);
						baseElement = appendTask;
						baseElements.put(appendTask.getId(),appendTask);
					}
					else if (elementType.equalsIgnoreCase("SAS.EG.ProjectElements.Cube")) {
						CubeElement cubeElement = ElementParser.parseCubeElement(e);
						baseElements.put(cubeElement.getId(),cubeElement);
						baseElement = cubeElement;
					}
					else if (elementType.equalsIgnoreCase("SAS.EG.ProjectElements.CubeDetailEx")) {
						CubeDetailExElement cubeDetailExElement = ElementParser.parseCubeDetailExElement(e);
						baseElements.put(cubeDetailExElement.getId(),cubeDetailExElement);
						baseElement = cubeDetailExElement;
					}
					else if (elementType.equalsIgnoreCase("SAS.EG.ProjectElements.Report")) {
						// Report follows the Publish pattern: kept as a container, warned about,
						// and left out of baseElements.
						Report report = ElementParser.parseReport(e);
						baseElement = report;
						containerElements.add(report);

						processFlowExtractor.writeMessage("sasWarning notSupported",
								bundle.getString("ReportNoSup.txt")
										.replace("${0}", report.getLabel()),
								"general");
					}
					else if (elementType.equalsIgnoreCase("SAS.EG.ProjectElements.ReportSnapshotElement")) {
						ReportSnapshotElement reportSE = ElementParser.parseReportSnapshotElement(e);
						baseElement = reportSE;
						baseElements.put(reportSE.getId(),reportSE);
					}
					else if (elementType.equalsIgnoreCase("SAS.EG.ProjectElements.ReportBuilderElement")) {
						ReportBuilderElement rbe = ElementParser.parseReportBuilderElement(e);
						baseElement = rbe;
						baseElements.put(rbe.getId(),rbe);
					}
					else if (elementType.equalsIgnoreCase("SAS.EG.ProjectElements.OMData")) {
						OMDataElement omDataElement = ElementParser.parseOMDataElement(egp, e);
						baseElements.put(omDataElement.getId(),omDataElement);
						baseElement = omDataElement;
					}
					else if (elementType.equalsIgnoreCase("SAS.EG.ProjectElements.ODSResult")) {
						ODSResult odsResult = ElementParser.parseODSResult(e);
						baseElement = odsResult;
						baseElements.put(odsResult.getId(),odsResult);
					}
					else if (elementType.equalsIgnoreCase("SAS.EG.ProjectElements.SendToTask")) {
						SendToTaskElement stt = ElementParser.parseSendToTaskElement(e);
						baseElement = stt;
						baseElements.put(stt.getId(),stt);
					}
					else if (elementType.equalsIgnoreCase("SAS.EG.ProjectElements.StoredProcess")) {
						StoredProcessElement storedProcessElement = ElementParser.parseStoredProcessElement(e);
						baseElements.put(storedProcessElement.getId(),storedProcessElement);
						baseElement = storedProcessElement;
					}
					else if (elementType.equalsIgnoreCase("SAS.EG.ProjectElements.Note")) {
						// Unlike other unsupported types, a note writes two messages addressed by
						// the note's own id rather than general: the warning, with a null element
						// passed to getNodeType, and the note text wrapped in pre tags.
						NoteElement noteElement = ElementParser.parseNoteElement(e);
						baseElement = noteElement;
						baseElements.put(noteElement.getId(),noteElement);
						if(!suppressNoteNotSupported) {
							String id = noteElement.getId();
							processFlowExtractor.writeMessage("sasWarning",
								bundle.getString("NoteContents.txt")
										.replace("${0}", noteElement.getLabel())
										.replace("${1}", EGPUtility.getNodeType(bundle, elementType, null)),
										id);
							processFlowExtractor.writeMessage("noteContents","<pre>" + noteElement.getTextElement().getText() + "</pre>", id);
						}
					}
					else if (elementType.equalsIgnoreCase("SAS.EG.ProjectElements.OrderListContainer")) {
						// Ordered list containers go to the container vector only and are not
						// registered in baseElements.
						OrderedListContainer olc = ElementParser.parseOrderedListContainer(e);

						containerElements.add(olc);
						processFlowExtractor.writeMessage("sasWarning notSupported",
								bundle.getString("OrderedListNoSup.txt")
										.replace("${0}", olc.getLabel()),
										"general");
					}
					else if (elementType.equalsIgnoreCase("SAS.EG.ProjectElements.Schedule")) {
						Schedule schedule = ElementParser.parseSchedule(e);
						processFlowExtractor.writeMessage("sasWarning notSupported",
								bundle.getString("ScheduleNoSup.txt")
										.replace("${0}", schedule.getLabel()),
										"general");
						// The schedule warning is written before the container is added; like
						// other containers the schedule is not in baseElements.
						containerElements.add(schedule);
					}
					else if (elementType.equalsIgnoreCase("SAS.EG.ProjectElements.ScheduleElement")) {
						ScheduleElement scheduleElement = ElementParser.parseScheduleElement(e);
						baseElements.put(scheduleElement.getId(),scheduleElement);
						baseElement = scheduleElement;
					}
					else if (elementType.equalsIgnoreCase("SAS.EG.ProjectElements.DataExplorerElement")) {
						String label = ElementParser.parseLabel(e);
						processFlowExtractor.writeMessage("sasWarning notSupported",
								bundle.getString("ExploreNoSup.txt")
								.replace("${0}", label),
								"general");						
					}
					else if (elementType.equalsIgnoreCase("SAS.EG.ProjectElements.OrderList")) {
						// OrderList items, unlike the OrderListContainer above, are registered in
						// baseElements by id.
						OrderList orderList = ElementParser.parseOrderList(e);
						baseElements.put(orderList.getId(),orderList);
						baseElement = orderList;
					}
					else if (elementType.length() > 0) {
						String label = ElementParser.parseLabel(e);						
						processFlowExtractor.writeMessage("sasWarning notSupported",
								bundle.getString("NodeNoSup.txt")
								.replace("${0}", label)
								.replace("${1}", EGPUtility.getNodeType(bundle, elementType, baseElement)),
								"general");
					}
				}
			}
		}
		else {

			// This message uses the literal type DEBUG and inline text rather than a bundle
			// template.
			processFlowExtractor.writeMessage("DEBUG","There are no elements in the EGP.","debug");			
		}

		// All four collections replace what the EGP held, even when empty, so a second pass keeps
		// only its own results.
		egp.setContainerElements(containerElements);
		egp.setLinkElements(linkElements);
		egp.setCodeElements(codeElements);
		egp.setBaseElements(baseElements);
	}

	/**
	 * Parses every PWParameter child of one ParameterCollection into a PromptGroup in document
	 * order and stores the vector on the EGP only after all have parsed; any exception from the
	 * nested parse escapes to the caller and nothing is stored.
	 */
	private static void extractParameterCollection(
			EGProcessFlowExtractor processFlowExtractor, NodeList pwParameters) throws Exception {

		EGP egp = processFlowExtractor.getEgp();
		
		processFlowExtractor.writeMessage("sasNote","Processing prompts...","ignore");
		
		// One DocumentBuilder from XDocument is reused for all embedded documents of this
		// collection, unlike the task detail readers, which use the extractor's builder.
		DocumentBuilder builder = XDocument.getDocumentBuilder();
		
		Vector<PromptGroup> promptGroups = new Vector<PromptGroup>();
		
		for(int i=0;i<pwParameters.getLength();i++) {
			
			Node pwParmNode = pwParameters.item(i);
			
			if(pwParmNode.getNodeType() == Node.ELEMENT_NODE && pwParmNode.getNodeName().equalsIgnoreCase("PWParameter")) {
				
				// The PWParameter text is itself an XML document held as character data in the
				// project file, and getTextContent returns it unescaped, ready for a second parse.
				String pwParameterRawXML = pwParmNode.getTextContent();
				
				PromptGroup pg = EGPExtractor.extractPromptGroup(pwParameterRawXML,builder);
				
				promptGroups.add(pg);						
			}
		}
		
		egp.setPromptGroups(promptGroups);
		
	}
	
	/**
	 * Parses one embedded PromptGroup document and collects its prompt definitions after encoding
	 * the string as UTF-8 bytes. Only definitions directly under a DefinitionsAndSubgroups child
	 * of a PromptGroup root are kept, in document order, and tag names not listed below are
	 * skipped.
	 */
	private static PromptGroup extractPromptGroup(String pwParameterRawXML,DocumentBuilder builder) throws Exception {
		
		PromptGroup pg = new PromptGroup();
		
		InputStream is = new ByteArrayInputStream(pwParameterRawXML.getBytes(Charset.forName("UTF-8")));
		Document doc = builder.parse(is);
		
		NodeList promptGroupNodes = doc.getChildNodes();
		
		for(int i=0;i<promptGroupNodes.getLength();i++) {
			
			Node promptGroupNode = promptGroupNodes.item(i);
			
			if(promptGroupNode.getNodeType() == Node.ELEMENT_NODE && promptGroupNode.getNodeName().equalsIgnoreCase("PromptGroup")) {
				
				NodeList definitionsAndSubgroups = promptGroupNode.getChildNodes();
				
				for(int j=0;j<definitionsAndSubgroups.getLength();j++) {
					
					Node definitionNode = definitionsAndSubgroups.item(j);
					
					if(definitionNode.getNodeType() == Node.ELEMENT_NODE) {
						
						String nodeName = definitionNode.getNodeName();
						
						if(nodeName.equalsIgnoreCase("DefinitionsAndSubgroups")) {
							
							NodeList definitionNodes = definitionNode.getChildNodes();
							// Definitions are appended to the vector the group's getter returns,
							// so they are kept only as part of that list.
							Vector<PromptDefinition> defsAndSubs = pg.getDefinitionsAndSubgroups();
														
							for(int k=0;k<definitionNodes.getLength();k++) {
								
								Node dn = definitionNodes.item(k);
								
								if(dn.getNodeType() == Node.ELEMENT_NODE) {									
									
									// nodeName is reused here for the definition tag; each
									// recognised name maps to one PromptParser method, compared
									// ignoring case.
									nodeName = dn.getNodeName();
									
									if(nodeName.equalsIgnoreCase("DateDefinition")) {
										
										DateDefinition dd = PromptParser.parseDateDefinition(dn);
										defsAndSubs.add(dd);
										
									} else if(nodeName.equalsIgnoreCase("DateRangeDefinition")) {
										
										DateRangeDefinition dd = PromptParser.parseDateRangeDefinition(dn);
										defsAndSubs.add(dd);
									} else if(nodeName.equalsIgnoreCase("InputFileDefinition")) {
										
										InputFileDefinition ifd = PromptParser.parseInputFileDefinition(dn);
										defsAndSubs.add(ifd);
										
									} else if(nodeName.equalsIgnoreCase("OutputFileDefinition")) {

										OutputFileDefinition ifd = PromptParser.parseOutputFileDefinition(dn);
										defsAndSubs.add(ifd);
										
									} else if(nodeName.equalsIgnoreCase("DoubleDefinition")) {

										DoubleDefinition dd = PromptParser.parseDoubleDefinition(dn);
										defsAndSubs.add(dd);
										
									} else if(nodeName.equalsIgnoreCase("IntegerDefinition")) {

										IntegerDefinition dd = PromptParser.parseIntegerDefinition(dn);
										defsAndSubs.add(dd);
									} else if(nodeName.equalsIgnoreCase("TextDefinition")) {

										TextDefinition td = PromptParser.parseTextDefinition(dn);
										defsAndSubs.add(td);
										
									} else if(nodeName.equalsIgnoreCase("StringRangeDefinition")) {

										StringRangeDefinition td = PromptParser.parseStringRangeDefinition(dn);
										defsAndSubs.add(td);
										
									} else if(nodeName.equalsIgnoreCase("ColorDefinition")) {

										ColorDefinition td = PromptParser.parseColorDefinition(dn);
										defsAndSubs.add(td);
										
									} else if(nodeName.equalsIgnoreCase("DataSourceColumnDefinition")) {

										DataSourceColumnDefinition td = PromptParser.parseDataSourceColumnDefinition(dn);
										defsAndSubs.add(td);
									} else if(nodeName.equalsIgnoreCase("DataSourceDefinition")) {

										DataSourceDefinition td = PromptParser.parseDataSourceDefinition(dn);
										defsAndSubs.add(td);
									} else if(nodeName.equalsIgnoreCase("SASLibraryDefinition")) {

										SASLibraryDefinition td = PromptParser.parseSASLibraryDefinition(dn);
										defsAndSubs.add(td);
									} else if(nodeName.equalsIgnoreCase("HyperlinkDefinition")) {

										HyperlinkDefinition td = PromptParser.parseHyperlinkDefinition(dn);
										defsAndSubs.add(td);
									} else if(nodeName.equalsIgnoreCase("DoubleRangeDefinition")) {
										
										DoubleRangeDefinition td = PromptParser.parseDoubleRangeDefinition(dn);
										defsAndSubs.add(td);
									} else if(nodeName.equalsIgnoreCase("IntegerRangeDefinition")) {
										
										IntegerRangeDefinition td = PromptParser.parseIntegerRangeDefinition(dn);
										defsAndSubs.add(td);
									}
									
								}
							}
						}				
					}
				}
			}
		}
		
		// The group is returned even when no PromptGroup root or definitions were found, so the
		// caller gets one entry per PWParameter.
		return pg;
	}
	
	/**
	 * Extracts data lists.
	 * 
	 * @param egp
	 * @param dataListNode
	 */
	public static void extractDataList(EGP egp, Node dataListNode) {

		HashMap<String, Data> dataList = new HashMap<String, Data>();

		String id = "";

		NodeList childNodes = dataListNode.getChildNodes();

		for (int j = 0; j < childNodes.getLength(); j++) {

			Node eleNode = childNodes.item(j);

			if (eleNode.getNodeType() == Node.ELEMENT_NODE) {

				String nodeName = eleNode.getNodeName();

				// Only direct Data children are read; each must contain ID, Label, Type, Server,
				// DisplayName, ActiveDataSource, Table, TableState, MemberType and
				// RawActiveDataSourceState, taken from the first matching descendant.
				if (nodeName.equalsIgnoreCase("Data")) {

					Data data = new Data();

					Element ef = (Element) eleNode;

					id = ef.getElementsByTagName("ID").item(0).getTextContent();
					String label = ef.getElementsByTagName("Label").item(0)
							.getTextContent();
					String type = ef.getElementsByTagName("Type").item(0)
							.getTextContent();
					String server = ef.getElementsByTagName("Server").item(0)
							.getTextContent();
					String displayName = ef.getElementsByTagName("DisplayName")
							.item(0).getTextContent();
					String activeDataSource = ef
							.getElementsByTagName("ActiveDataSource").item(0)
							.getTextContent();
					String table = ef.getElementsByTagName("Table").item(0)
							.getTextContent();
					String tableState = ef.getElementsByTagName("TableState")
							.item(0).getTextContent();
					String memberType = ef.getElementsByTagName("MemberType")
							.item(0).getTextContent();

					String raw = ef
							.getElementsByTagName("RawActiveDataSourceState")
							.item(0).getTextContent();

					data.setLabel(label);
					data.setType(type);
					data.setId(id);
					data.setServer(server);
					data.setTableState(tableState);
					data.setMemberType(memberType);
					data.setRaw(raw);
					data.setTable(table);
					data.setDisplayName(displayName);
					data.setActiveDataSource(activeDataSource);

					// Keyed by ID, so a repeated ID keeps the last Data entry; the finished map
					// replaces any data list already on the EGP.
					dataList.put(id, data);

				}
			}

		}

		egp.setDataList(dataList);

	}

	/**
	 * Extracts information maps.
	 * 
	 * @param egp
	 * @param informationMapListNode
	 */
	public static void extractInformationMapList(EGP egp,
			Node informationMapListNode) {

		HashMap<String, InformationMap> informationMapList = new HashMap<String, InformationMap>();

		String id = "";

		NodeList childNodes = informationMapListNode.getChildNodes();

		for (int j = 0; j < childNodes.getLength(); j++) {

			Node eleNode = childNodes.item(j);

			if (eleNode.getNodeType() == Node.ELEMENT_NODE) {

				String nodeName = eleNode.getNodeName();

				if (nodeName.equalsIgnoreCase("InformationMap")) {

					InformationMap informationMap = new InformationMap();

					Element ef = (Element) eleNode;

					// ID, Label, DNA and ShortCutID are required in each InformationMap; the DNA
					// text is stored raw with no parsing here, and a repeated ID keeps the last
					// entry.
					id = ef.getElementsByTagName("ID").item(0).getTextContent();
					String label = ef.getElementsByTagName("Label").item(0)
							.getTextContent();
					String dna = ef.getElementsByTagName("DNA").item(0)
							.getTextContent();
					String shortcutId = ef.getElementsByTagName("ShortCutID")
							.item(0).getTextContent();

					informationMap.setLabel(label);
					informationMap.setId(id);
					informationMap.setRawDNA(dna);
					informationMap.setShortCutId(shortcutId);

					informationMapList.put(id, informationMap);

				}
			}

		}

		egp.setInformationMapList(informationMapList);

	}

	/**
	 * Reads every TaskGraphic and NoteGraphic tag anywhere in the document. Task graphics go into
	 * a map keyed by the id of the element they draw, which combineEgpParts uses, and note
	 * graphics into a vector in document order. The task map is always replaced, even when empty,
	 * while the note vector is stored only when at least one NoteGraphic exists, so the EGP keeps
	 * its earlier value otherwise.
	 */
	public static void extractTaskGraphics(EGProcessFlowExtractor processFlowExtractor) {

		EGP egp = processFlowExtractor.getEgp();
		Document doc = processFlowExtractor.getDoc();

		HashMap<String, TaskGraphic> taskGraphics = new HashMap<String,TaskGraphic>();

		NodeList taskGraphicsNodes = doc.getElementsByTagName("TaskGraphic");
		int numTaskGraphics = taskGraphicsNodes.getLength();

		if(numTaskGraphics > 0) {

			for(int i=0;i<numTaskGraphics;i++) {

				// The cast holds because getElementsByTagName returns only element nodes.
				Element graphElement = (Element) taskGraphicsNodes.item(i);

				TaskGraphic taskGraphic = new TaskGraphic();

				// Populate the base attributes from the base element.

				populateBaseGraphicsAttributes(taskGraphic,graphElement);

				// Now do the same for the element specific parts.
				String width = graphElement.getElementsByTagName("Width").item(0).getTextContent();
				// Width and Height must be plain integers; Integer.parseInt throws
				// NumberFormatException for text such as 12.5 or an empty tag, and nothing in this
				// method catches it.
				taskGraphic.setWidth(Integer.parseInt(width));

				String height = graphElement.getElementsByTagName("Height").item(0).getTextContent();
				taskGraphic.setHeight(Integer.parseInt(height));

				// Two TaskGraphic tags naming the same element leave only the later one in the
				// map.
				taskGraphics.put(taskGraphic.getElementId(),taskGraphic);
			}
		}

		egp.setTaskGraphics(taskGraphics);

		NodeList noteGraphicsNodes = doc.getElementsByTagName("NoteGraphic");
		int numNoteGraphics = noteGraphicsNodes.getLength();

		if(numNoteGraphics > 0) {

			Vector<NoteGraphic> noteGraphics = new Vector<NoteGraphic>();

			for(int i=0;i<numNoteGraphics;i++) {

				Element graphElement = (Element) noteGraphicsNodes.item(i);

				NoteGraphic noteGraphic = new NoteGraphic();

				// Populate the base attributes from the base element.

				populateBaseGraphicsAttributes(noteGraphic,graphElement);

				// Now do the same for the element specific parts.

				String widthCollapsed = graphElement.getElementsByTagName("WidthCollapsed").item(0).getTextContent();
				// Note graphics keep separate collapsed and expanded sizes, all four of which must
				// parse as integers, while Pinned and WordWrap are true only for the text true in
				// any case.
				noteGraphic.setWidthCollapsed(Integer.parseInt(widthCollapsed));

				String heightCollapsed = graphElement.getElementsByTagName("HeightCollapsed").item(0).getTextContent();
				noteGraphic.setHeightCollapsed(Integer.parseInt(heightCollapsed));

				String widthExpanded = graphElement.getElementsByTagName("WidthExpanded").item(0).getTextContent();
				noteGraphic.setWidthExpanded(Integer.parseInt(widthExpanded));

				String heightExpanded = graphElement.getElementsByTagName("HeightExpanded").item(0).getTextContent();
				noteGraphic.setHeightExpanded(Integer.parseInt(heightExpanded));

				String pinned = graphElement.getElementsByTagName("Pinned").item(0).getTextContent();
				noteGraphic.setPinned((new Boolean(pinned)).booleanValue());

				String wordWrap = graphElement.getElementsByTagName("WordWrap").item(0).getTextContent();
				noteGraphic.setWordWrap((new Boolean(wordWrap)).booleanValue());

				noteGraphics.add(noteGraphic);
			}

			egp.setNoteGraphics(noteGraphics);
		}
	}

	/**
	 * Copies the fields shared by task and note graphics from the first descendant of each named
	 * tag. Lookup is case-sensitive, so the graphic's own id is read from Id while the lists
	 * elsewhere in this class use ID. Integer fields throw NumberFormatException on non-numeric
	 * text, and every tag read here must be present.
	 */
	private static void populateBaseGraphicsAttributes(BaseGraphic baseGraphic, Element graphicElement) {

		// Type

		String tgType = graphicElement.getElementsByTagName("Type").item(0).getTextContent();
		baseGraphic.setType(tgType);

		// ID

		String id = graphicElement.getElementsByTagName("Id").item(0).getTextContent();
		baseGraphic.setId(id);

		// PosX

		String posX = graphicElement.getElementsByTagName("PosX").item(0).getTextContent();
		baseGraphic.setPosX(Integer.parseInt(posX));

		// PosY

		String posY = graphicElement.getElementsByTagName("PosY").item(0).getTextContent();
		baseGraphic.setPosY(Integer.parseInt(posY));

		// Visible

		String visible = graphicElement.getElementsByTagName("Visible").item(0).getTextContent();
		// Visible, Fill, Border, AutoSize, Removable, Child and Selected become true only for the
		// text true in any case; an empty tag gives false.
		baseGraphic.setVisible((new Boolean(visible)).booleanValue());

		// Fill

		String fill = graphicElement.getElementsByTagName("Fill").item(0).getTextContent();
		baseGraphic.setFill((new Boolean(fill)).booleanValue());

		// Border

		String border = graphicElement.getElementsByTagName("Border").item(0).getTextContent();
		baseGraphic.setBorder((new Boolean(border)).booleanValue());

		// AutoSize

		String autosize = graphicElement.getElementsByTagName("AutoSize").item(0).getTextContent();
		baseGraphic.setAutosize((new Boolean(autosize)).booleanValue());

		// Removable

		String removable = graphicElement.getElementsByTagName("Removable").item(0).getTextContent();
		baseGraphic.setRemovable((new Boolean(removable)).booleanValue());

		// Child

		String child = graphicElement.getElementsByTagName("Child").item(0).getTextContent();
		baseGraphic.setChild((new Boolean(child)).booleanValue());

		// Selected

		String selected = graphicElement.getElementsByTagName("Selected").item(0).getTextContent();
		baseGraphic.setSelected((new Boolean(selected)).booleanValue());

		// Label.

		String label = graphicElement.getElementsByTagName("Label").item(0).getTextContent();
		baseGraphic.setLabel(label);

		// Rotation

		String rotation = graphicElement.getElementsByTagName("Rotation").item(0).getTextContent();
		// Rotation and LineWidth must be whole numbers; a value such as 90.0 fails to parse.
		baseGraphic.setRotation(Integer.parseInt(rotation));

		// Line Width

		String lineWidth = graphicElement.getElementsByTagName("LineWidth").item(0).getTextContent();
		baseGraphic.setLineWidth(Integer.parseInt(lineWidth));

		//
		// Element - This is actually the elementId. Set the elementId here and
		// look it up later if needed.

		String elementId = graphicElement.getElementsByTagName("Element").item(0).getTextContent();
		// The Element text ties the graphic to a project element id, and combineEgpParts uses it
		// as the task graphic map key.
		baseGraphic.setElementId(elementId);

	}

	/**
	 * Builds a map from the direct ExternalFile children and replaces the EGP's external file list
	 * with it. Each child needs ID, Label, Type, FileTypeType, DNA and ShortCutID; the DNA text is
	 * handed to the file's own DNA object as its raw value, and a repeated ID keeps the last
	 * entry.
	 */
	public static void extractExternalFileList(EGP egp, Node externalFileListNode) {

		HashMap<String, ExternalFile> externalFileList = new HashMap<String, ExternalFile>();

		String id = "";

		NodeList childNodes = externalFileListNode.getChildNodes();

		for (int j = 0; j < childNodes.getLength(); j++) {

			Node eleNode = childNodes.item(j);

			if (eleNode.getNodeType() == Node.ELEMENT_NODE) {

				String nodeName = eleNode.getNodeName();

				if (nodeName.equalsIgnoreCase("ExternalFile")) {

					ExternalFile externalFile = new ExternalFile();

					Element ef = (Element) eleNode;

					id = ef.getElementsByTagName("ID").item(0).getTextContent();
					String label = ef.getElementsByTagName("Label").item(0)
							.getTextContent();
					String type = ef.getElementsByTagName("Type").item(0)
							.getTextContent();
					String fileType = ef.getElementsByTagName("FileTypeType")
							.item(0).getTextContent();
					String dna = ef.getElementsByTagName("DNA").item(0)
							.getTextContent();
					String shortcutId = ef.getElementsByTagName("ShortCutID")
							.item(0).getTextContent();

					externalFile.setLabel(label);
					externalFile.setType(type);
					externalFile.setId(id);
					externalFile.setFileType(fileType);
					externalFile.getDna().setRaw(dna);
					externalFile.setShortcutId(shortcutId);

					externalFileList.put(id, externalFile);

				}
			}

		}

		egp.setExternalFileList(externalFileList);

	}

	/**
	 * Populates the decisions map.
	 * 
	 * @param processFlowExtractor
	 * @param decisions
	 */
	public static void extractDecisions(EGProcessFlowExtractor processFlowExtractor, NodeList decisions) {

		EGP egp = processFlowExtractor.getEgp();
		// A new map per call, set on the EGP at the end, so each call replaces the decisions from
		// any earlier call.
		HashMap<String, Decision> decisionHash = new HashMap<String, Decision>();

		for (int i = 0; i < decisions.getLength(); i++) {

			Node decision = decisions.item(i);
			String id;

			String nodeName = decision.getNodeName();

			// Only direct Decision children count; each needs ID and Number, and Number is kept as
			// text.
			if (decision.getNodeType() == Node.ELEMENT_NODE
					&& nodeName.equalsIgnoreCase("Decision")) {

				Decision decisionElement = new Decision();

				Element e = (Element) decision;

				id = e.getElementsByTagName("ID").item(0).getTextContent();
				decisionElement.setId(id);

				String number = e.getElementsByTagName("Number").item(0)
						.getTextContent();
				decisionElement.setNumber(number);

				// The decision is in the map before its dialog is built; the dialog is attached to
				// the same object afterwards, so the map entry carries it.
				decisionHash.put(decisionElement.getId(), decisionElement);

				NodeList conditionDialogNodeList = e
						.getElementsByTagName("ConditionDialog");

				// Only the first ConditionDialog descendant is read, and a decision without one
				// keeps no dialog.
				if (conditionDialogNodeList != null
						&& conditionDialogNodeList.getLength() > 0) {

					ConditionDialog conditionDialog = new ConditionDialog();

					Node conditionDialogNode = conditionDialogNodeList
							.item(0);

					NodeList conditionDialogChildren = conditionDialogNode
							.getChildNodes();
					for (int j = 0; j < conditionDialogChildren.getLength(); j++) {

						Node conditionDialogChild = conditionDialogChildren
								.item(j);

						// These name tests also pass over whitespace text nodes, whose name is
						// #text, so no node type check is needed.
						if (conditionDialogChild.getNodeName()
								.equalsIgnoreCase("ElseElement")) {

							conditionDialog.setElseElement(
									conditionDialogChild.getTextContent());

						} else if (conditionDialogChild.getNodeName()
								.equalsIgnoreCase("ConditionPanels")) {

							NodeList conditionPanelsChildren = conditionDialogChild
									.getChildNodes();

							// Any child, whitespace included, creates the panel vector, so a
							// ConditionPanels tag holding only whitespace stores an empty vector
							// rather than none.
							if (conditionPanelsChildren != null
									&& conditionPanelsChildren
									.getLength() > 0) {
								Vector<ConditionPanel> conditionPanels = new Vector<ConditionPanel>();
								for (int k = 0; k < conditionPanelsChildren
										.getLength(); k++) {
									if (conditionPanelsChildren.item(k).getNodeName().equalsIgnoreCase("ConditionPanel")) {
										ConditionPanel conditionPanel = new ConditionPanel();
										Node conditionPanelsChild = conditionPanelsChildren.item(k);
										NodeList conditionPanelChildren = conditionPanelsChild
												.getChildNodes();
										for (int n = 0; n < conditionPanelChildren.getLength(); n++) {
											Node conditionPanelChild = conditionPanelChildren.item(n);
											String cNodeName = conditionPanelChild.getNodeName();
											// A panel may hold a ThenElement, an AddConditions
											// list, both or neither; a panel with no AddConditions
											// never has a list set.
											if (cNodeName.equalsIgnoreCase("ThenElement")) {
												conditionPanel.setThenElement(conditionPanelChild.getTextContent());
											} else if (cNodeName.equalsIgnoreCase("AddConditions")) {
												NodeList addConditionsChildren = conditionPanelChild
														.getChildNodes();
												if (addConditionsChildren.getLength() > 0) {
													Vector<AddCondition> addConditions = new Vector<AddCondition>();
													for (int q = 0; q < addConditionsChildren
															.getLength(); q++) {
														if (addConditionsChildren.item(q)
																.getNodeName()
																.equalsIgnoreCase("AddCondition")) {
															AddCondition addCondition = new AddCondition();
															// Each AddCondition must contain all sixteen tags
															// read below, each kept as text; a missing tag makes
															// item(0) null and the whole extraction throws.
															Element acElement = (Element) addConditionsChildren.item(q);
															String basedOn = acElement.getElementsByTagName("BasedOn")
																	.item(0)
																	.getTextContent();
															addCondition.setBasedOn(basedOn);
															String condition = acElement.getElementsByTagName("Condition").item(0).getTextContent();
															addCondition.setCondition(condition);
															String type = acElement.getElementsByTagName("Type").item(0).getTextContent();
															addCondition.setType(type);
															String fileName = acElement.getElementsByTagName("FileName").item(0).getTextContent();
															addCondition.setFileName(fileName);
															String dataId = acElement.getElementsByTagName("DataId").item(0).getTextContent();
															addCondition.setDataId(dataId);
															String macroParameter = acElement.getElementsByTagName("MacroParameter").item(0).getTextContent();
															addCondition.setMacroParameter(macroParameter);
															String operator = acElement.getElementsByTagName("Operator").item(0).getTextContent();
															addCondition.setOperator(operator);
															String row = acElement.getElementsByTagName("Row").item(0).getTextContent();
															addCondition.setRow(row);
															String rowSasCode = acElement.getElementsByTagName("RowSasCode").item(0).getTextContent();
															addCondition.setRowSasCode(rowSasCode);
															String rowType = acElement.getElementsByTagName("RowType").item(0).getTextContent();
															addCondition.setRowType(rowType);
															String value = acElement.getElementsByTagName("Value").item(0).getTextContent();
															addCondition.setValue(value);
															String var = acElement.getElementsByTagName("Var").item(0).getTextContent();
															addCondition.setVar(var);
															String variableType = acElement.getElementsByTagName("VariableType").item(0).getTextContent();
															addCondition.setVariableType(variableType);
															String dateTimeValue = acElement.getElementsByTagName("DateTimeValue").item(0).getTextContent();
															addCondition.setDateTimeValue(dateTimeValue);
															String dateTimeType = acElement.getElementsByTagName("DateTimeType").item(0).getTextContent();
															addCondition.setDateTimeType(dateTimeType);
															String andOrType = acElement.getElementsByTagName("AndOrType").item(0).getTextContent();
															addCondition.setAndOrType(andOrType);
															// Conditions, like panels, keep their document
															// order.
															addConditions.add(addCondition);
														}
													}
													conditionPanel.setAddConditions(addConditions);
												}
											}
										}

										conditionPanels.add(conditionPanel);
									}

								}

								conditionDialog.setConditionPanels(
										conditionPanels);
							}
						}
					}
					decisionElement.setConditionDialog(conditionDialog);
				}

			}

		}
		egp.setDecisions(decisionHash);
	}

	/**
	 * Extracts detailed information about each of the process elements in the PFD Element node.
	 * Details may include dependencies.<br><br>
	 *
	 * @param pfdElementNode The PFD outer container node.
	 * @return A vector of PFDProcessElement objects for each process.
	 */
	public static Vector<PFDProcessElement> extractPFDProcessElements(Node pfdElementNode) {

		Vector<PFDProcessElement> pfdElements = new Vector<PFDProcessElement>();

		NodeList processes = pfdElementNode.getChildNodes();

		for (int i = 0; i < processes.getLength(); i++) {
			Node process = processes.item(i);

			String nodeName = process.getNodeName();

			// Only direct Process children become process elements, and the returned vector keeps
			// their document order.
			if (process.getNodeType() == Node.ELEMENT_NODE
					&& nodeName.equalsIgnoreCase("Process")) {

				PFDProcessElement pfdElement = new PFDProcessElement();

				Element e = (Element) process;

				// The id is the first ID under the first Element descendant of the Process; a
				// Process with no Element yields an element whose id is never set.
				NodeList processElements = e.getElementsByTagName("Element");

				if (processElements != null && processElements.getLength() > 0) {

					Element peElement = (Element) processElements.item(0);

					pfdElement.setId(peElement.getElementsByTagName("ID")
							.item(0).getTextContent());
				}

				NodeList dependencyElements = e
						.getElementsByTagName("Dependencies");

				if (dependencyElements != null
						&& dependencyElements.getLength() > 0) {

					// Only the first Dependencies tag is read, but every DepID under it at any
					// depth is collected in order; with no DepID the dependencies stay unset
					// rather than becoming an empty vector.
					Element dElement = (Element) dependencyElements.item(0);

					if (dElement != null) {
						NodeList depIdElements = dElement.getElementsByTagName("DepID");
						if(depIdElements.getLength() > 0) {
							Vector<String> depIds = new Vector<String>();
							for (int deIdx = 0; deIdx < depIdElements.getLength(); deIdx++) {
								Element depIdElement = (Element) depIdElements.item(deIdx);
								depIds.add(depIdElement.getTextContent());
							}
							pfdElement.setDependencies(depIds);
						}
					}
				}

				pfdElements.add(pfdElement);
			}
		}
		return pfdElements;
	}

	/**
	 * Populates the EGTaskElement object's import file, settings and transfer operation by reading
	 * the details for this task from an external XML file named &lt;taskID&gt;.xml
	 *
	 * @param processFlowExtractor
	 * @param egTask
	 */
	public static void getEGTaskDetails(EGProcessFlowExtractor processFlowExtractor, EGTaskElement egTask) {
		// The builder comes from the extractor, unlike extractParameterCollection, which takes one
		// from XDocument.
		DocumentBuilder builder = processFlowExtractor.getBuilder();
		String tempDir = processFlowExtractor.getTempDir();
		ResourceBundle bundle = processFlowExtractor.getBundle();

		String egTaskId = egTask.getId();
		String egTaskFileName = "";
		try {
			// The details file sits at tempDir, then the task id folder, then the task id with
			// .xml; for temp dir base and task id T1 with a slash separator this is
			// base/T1/T1.xml.
			egTaskFileName = tempDir + File.separator + egTaskId
					+ File.separator + egTaskId + ".xml";

			processFlowExtractor.writeMessage("sasNote",
					bundle.getString("TaskDetails.txt")
					.replace("${0}",egTask.getLabel())
					.replace("${1}",egTaskFileName),
					"debug");

			Document egTaskdoc = null;

			// The file is first read and parsed as UTF-8; any failure in either step retries the
			// whole read and parse as UTF-16, and a failure in the retry goes to the outer catch.
			try {
				String data1 = EGPUtility.readFileXML(egTaskFileName, "UTF-8");
				byte[] encoded = data1.getBytes(Charset.forName("UTF-8"));
				egTaskdoc = builder.parse(new ByteArrayInputStream(encoded));
			} catch (Exception e) {
				String data1 = EGPUtility.readFileXML(egTaskFileName, "UTF-16");
				byte[] encoded = data1.getBytes(Charset.forName("UTF-16"));
				egTaskdoc = builder.parse(new ByteArrayInputStream(encoded));
			}
			//
			// Lets process nodes.
			//
			NodeList nodes = egTaskdoc.getChildNodes();
			// An empty document is only warned about, and the task keeps whatever details it
			// already had.
			if (nodes.getLength() == 0) {
				processFlowExtractor.writeMessage("sasWarning",
						bundle.getString("NoNodesTask.txt")
						.replace("${0}",egTaskFileName),
						"debug");
			} else {

				// Only the document's top-level nodes are examined, so ImportFile, Settings or
				// TransferOperation is read only when it is the root.
				for (int i = 0; i < nodes.getLength(); i++) {

					Node node = nodes.item(i);
					String nodeName = node.getNodeName();

					if (nodeName.equalsIgnoreCase("ImportFile")) {
						ImportFile importFile = new ImportFile();
						String val = "";
						Node attrNode = null;
						// ImportFile's Version, Name and Table attributes are all required;
						// getNamedItem returns null for a missing one, and the resulting exception
						// lands in the outer catch.
						NamedNodeMap nodeMap = node.getAttributes();
						attrNode = nodeMap.getNamedItem("Version");
						val = attrNode.getNodeValue().toString();
						importFile.setVersion(val);
						attrNode = nodeMap.getNamedItem("Name");
						val = attrNode.getNodeValue().toString();
						importFile.setName(val);
						attrNode = nodeMap.getNamedItem("Table");
						val = attrNode.getNodeValue().toString();
						importFile.setTable(val);
						egTask.setImportFile(importFile);
					} else if (nodeName.equalsIgnoreCase("Settings")) {
						Settings settings = new Settings();
						NodeList childNodes = node.getChildNodes();
						for (int k = 0; k < childNodes.getLength(); k++) {
							Node childNode = childNodes.item(k);
							// Child names are matched ignoring case; text nodes and unknown
							// children fall through.
							if (childNode.getNodeName().equalsIgnoreCase("CtmGuid")) {
								settings.setCtmGuid(childNode.getTextContent());
							} else if (childNode.getNodeName().equalsIgnoreCase("InputData")) {
								settings.setInputData(childNode.getTextContent());
							} else if (childNode.getNodeName().equalsIgnoreCase("CTM_ParmsList")) {
								settings.setCtmParmsList(childNode.getTextContent());
							} else if (childNode.getNodeName().equalsIgnoreCase("CTM_SasCode")) {
								settings.setCtmSsdCode(childNode.getTextContent());
							}
						}
						Node attrNode = null;
						NamedNodeMap nodeMap = node.getAttributes();
						// Settings attributes are optional and looked up by exact lower-case
						// names; resolveMacro, overwrite and fixCRLF are true only for the text
						// true in any case.
						attrNode = nodeMap.getNamedItem("version");
						if (attrNode != null) {
							settings.setVersion(attrNode.getNodeValue().toString());
						}
						attrNode = nodeMap.getNamedItem("source");
						if (attrNode != null) {
							settings.setSource(attrNode.getNodeValue().toString());
						}
						attrNode = nodeMap.getNamedItem("destination");
						if (attrNode != null) {
							settings.setDestination(attrNode.getNodeValue().toString());
						}
						attrNode = nodeMap.getNamedItem("resolveMacro");
						if (attrNode != null) {
							settings.setResolveMacro(new Boolean(attrNode.getNodeValue().toString()));
						}
						attrNode = nodeMap.getNamedItem("overwrite");
						if (attrNode != null) {
							settings.setOverwrite(new Boolean(attrNode.getNodeValue().toString()));
						}
						attrNode = nodeMap.getNamedItem("fixCRLF");
						if (attrNode != null) {
							settings.setFixCRLF(new Boolean(attrNode.getNodeValue().toString()));
						}
						attrNode = nodeMap.getNamedItem("direction");
						if (attrNode != null) {
							settings.setDirection(attrNode.getNodeValue().toString());
						}
						egTask.setSettings(settings);
						// settings that name a task (CtmGuid) come from a SAS Studio task
						if (settings.getCtmGuid().length() > 0) {
							egTask.setSASStudioTask(true);
						}
					} else if (nodeName.equalsIgnoreCase("TransferOperation")) {
						TransferOperation transferOperation = new TransferOperation();
						NodeList childNodes = node.getChildNodes();
						for (int k = 0; k < childNodes.getLength(); k++) {
							Node childNode = childNodes.item(k);
							if (childNode.getNodeName().equalsIgnoreCase("Files")) {
								NodeList filesChildren = childNode.getChildNodes();
								// File names are appended, in order, to the vector the transfer
								// operation already holds, and only children named string in any
								// case are taken.
								Vector<String> files = transferOperation.getFiles();
								for (int fc = 0; fc < filesChildren.getLength(); fc++) {
									Node fcNode = filesChildren.item(fc);
									if (fcNode.getNodeName().equalsIgnoreCase("string")) {
										files.add(fcNode.getTextContent());
									}
								}
							} else if (childNode.getNodeName().equalsIgnoreCase("DestinationType")) {
								transferOperation.setDestinationType(childNode.getTextContent());
							} else if (childNode.getNodeName().equalsIgnoreCase("TargetLibrary")) {
								transferOperation.setTargetLibrary(childNode.getTextContent());
							} else if (childNode.getNodeName().equalsIgnoreCase("TargetPath")) {
								transferOperation.setTargetPath(childNode.getTextContent());
							} else if (childNode.getNodeName().equalsIgnoreCase("OverwriteExisting")) {
								String val = childNode.getTextContent();
								transferOperation.setOverwriteExisting(new Boolean(val));
							} else if (childNode.getNodeName().equalsIgnoreCase("AddDataToProject")) {
								String val = childNode.getTextContent();
								transferOperation.setAddDataToProject(new Boolean(val));
							} else if (childNode.getNodeName().equalsIgnoreCase("Server")) {
								transferOperation.setServer(childNode.getTextContent());
							}
						}
						egTask.setTransferOperation(transferOperation);
					}
				}
			}
		} catch (Exception e) {

			// Any failure, including one in the UTF-16 retry, ends here with an error addressed to
			// the task id; the text is built inline instead of from the bundle, and details set
			// before the failure stay on the task.
			processFlowExtractor.writeMessage("sasError",
					"ERROR: Failed to read EG Task \"${0}\" details from: \"${1}\""
					.replace("${0}", egTask.getLabel())
					.replace("${1}", egTaskFileName), egTask
					.getId());
		}

	}

	/**
	 * Populates the ImportTaskElement object details by reading the details for this task from an
	 * external XML file named &lt;taskID&gt;.xml
	 *
	 * @param processFlowExtractor
	 * @param importTask object that will get the import task details.
	 */
	public static void getImportTaskDetails(EGProcessFlowExtractor processFlowExtractor,
			ImportTaskElement importTask) {

		// Unlike the EG task reader, the debug note below uses inline text instead of a bundle
		// template.
		String tempDir = processFlowExtractor.getTempDir();
		ResourceBundle bundle = processFlowExtractor.getBundle();
		DocumentBuilder builder = processFlowExtractor.getBuilder();

		String importTaskId = importTask.getId();
		String importTaskFileName = "";
		try {
			// Same layout as the EG task details file, tempDir then task id folder then task id
			// with .xml, read through readFile2.
			importTaskFileName = tempDir + File.separator
					+ importTaskId + File.separator + importTaskId + ".xml";

			processFlowExtractor.writeMessage("sasNote",
					"Getting task details from: " + importTaskFileName,
					"debug");

			Document importTaskdoc = null;

			// UTF-8 is tried first with one UTF-16 retry on any exception; a second failure
			// reaches the outer catch, which also sets the task's failure flag.
			try {
				String data1 = EGPUtility.readFile2(importTaskFileName,
						"UTF-8");
				byte[] encoded = data1.getBytes(Charset.forName("UTF-8"));
				importTaskdoc = builder.parse(new ByteArrayInputStream(
						encoded));
			} catch (Exception e) {
				String data1 = EGPUtility.readFile2(importTaskFileName,
						"UTF-16");
				byte[] encoded = data1.getBytes(Charset.forName("UTF-16"));
				importTaskdoc = builder.parse(new ByteArrayInputStream(
						encoded));
			}

			//
			// Lets process nodes.
			//
			NodeList nodes = importTaskdoc.getChildNodes();
			if (nodes.getLength() == 0) {
				processFlowExtractor.writeMessage("sasWarning",
						bundle.getString("NoNodesTask.txt").replace("${0}",importTaskFileName),
						"debug");
			} else {

				for (int i = 0; i < nodes.getLength(); i++) {

					Node node = nodes.item(i);
					String nodeName = node.getNodeName();

					// Only a top-level ImportData node is processed, and within it only direct
					// MainData element children.
					if (nodeName.equalsIgnoreCase("ImportData")) {

						NodeList childNodes = node.getChildNodes();

						for (int j = 0; j < childNodes.getLength(); j++) {
							Node importDataNode = childNodes.item(j);

							String childNodeName = importDataNode.getNodeName();

							if (importDataNode.getNodeType() == Node.ELEMENT_NODE) {

								if (childNodeName.equalsIgnoreCase("MainData")) {

									Element ele = (Element) importDataNode;

									// The common fields below are required in every MainData; the
									// booleans here compare against true ignoring case, which
									// gives the same result as the Boolean constructor used
									// elsewhere.
									String sourceType = ele
											.getElementsByTagName("SourceType")
											.item(0).getTextContent();
									importTask.setSourceType(sourceType);

									String destServer = ele
											.getElementsByTagName("DestServer")
											.item(0).getTextContent();
									importTask.setDestServer(destServer);

									String destLibrary = ele
											.getElementsByTagName(
													"DestLibrary").item(0)
											.getTextContent();
									importTask.setDestLibrary(destLibrary);

									String destMember = ele
											.getElementsByTagName("DestMember")
											.item(0).getTextContent();
									importTask.setDestMember(destMember);

									String userSourceFileEncodingOverride = ele.getElementsByTagName("UserSourceFileEncodingOverride")
											.item(0).getTextContent();
									importTask
										.setUserSourceFileEncodingOverride(userSourceFileEncodingOverride);

									/*
									 * Some ImportData MainData nodes may not have
									 * LocalSourceFileEncoding
									 */
									NodeList localSourceFileEncodingNodes = ele
											.getElementsByTagName("LocalSourceFileEncoding");
									// LocalSourceFileEncoding is optional and left unset when
									// absent.
									if (localSourceFileEncodingNodes != null
											&& localSourceFileEncodingNodes.getLength() > 0) {
										importTask.setLocalSourceFileEncoding(
												localSourceFileEncodingNodes.item(0).getTextContent());
									}

									String generateStoredProcessCode = ele.getElementsByTagName("GenerateStoredProcessCode")
											.item(0).getTextContent();
									boolean generateStoredProcessCodeVal = generateStoredProcessCode
											.equalsIgnoreCase("true");
									importTask.setGenerateStoredProcessCode(generateStoredProcessCodeVal);

									String bypassDataCleansing = ele.getElementsByTagName("BypassDataCleansing")
											.item(0).getTextContent();
									boolean BypassDataCleansingVal = bypassDataCleansing
											.equalsIgnoreCase("true");
									importTask.setBypassDataCleansing(BypassDataCleansingVal);

									String useAccPCFFIfAvail = ele.getElementsByTagName("UseAccPCFFIfAvail").item(0)
											.getTextContent();
									boolean useAccPCFFIfAvailVal = useAccPCFFIfAvail
											.equalsIgnoreCase("true");
									importTask.setUseAccPCFFIfAvail(useAccPCFFIfAvailVal);

									String maxRecordLength = ele.getElementsByTagName("MaxRecordLength").item(0)
											.getTextContent();
									// new Integer(String) throws NumberFormatException for
									// non-integer text such as an empty MaxRecordLength, which
									// sends the whole import into the failure branch.
									int maxRecordLengthVal = new Integer(
											maxRecordLength).intValue();
									importTask.setMaxRecordLength(maxRecordLengthVal);

									String embedDataInCodeString = ele
											.getElementsByTagName("EmbedDataInCode").item(0)
											.getTextContent();
									boolean embedDataInCode = (new Boolean(
											embedDataInCodeString))
											.booleanValue();
									importTask.setEmbedDataInCode(embedDataInCode);

									// The source type picks which extra block is read, ignoring
									// case: TextFile fills the text info, ExcelFile and
									// Excel12XMLFile the Excel info, HTMLFile the HTML info; any
									// other type gets only the common fields and the field list.
									if (sourceType
											.equalsIgnoreCase("TextFile")) {
										// Every text option is required for text sources, and
										// ColumnBreaksCount, FixedRecLen, FieldNamesRecordNumber,
										// DataStartRecordNumber and MaximumNumberOfRecordsToRead
										// must parse as integers.
										String delimitedNotFixedString = ele
												.getElementsByTagName(
														"DelimitedNotFixed").item(0)
												.getTextContent();
										boolean delimitedNotFixed = (new Boolean(delimitedNotFixedString)).booleanValue();
										importTask.getTextInfo().setDelimitedNotFixed(delimitedNotFixed);

										String delimiter = ele
												.getElementsByTagName(
														"Delimiter").item(0)
												.getTextContent();
										importTask.getTextInfo().setDelimiter(delimiter);

										String columnBreaksCountString = ele
												.getElementsByTagName(
														"ColumnBreaksCount").item(0)
												.getTextContent();
										int columnBreaksCount = (new Integer(columnBreaksCountString)).intValue();
										importTask.getTextInfo().setColumnBreaksCount(columnBreaksCount);

										String firstRowHasFieldNamesString = ele
												.getElementsByTagName(
														"FirstRowHasFieldNames")
												.item(0).getTextContent();
										boolean firstRowHasFieldNames = (new Boolean(
												firstRowHasFieldNamesString)).booleanValue();
										importTask.getTextInfo().setFirstRowHasFieldNames(firstRowHasFieldNames);

										String useV7FieldNamesString = ele
												.getElementsByTagName(
														"UseV7FieldNames").item(0)
												.getTextContent();
										boolean useV7FieldNames = (new Boolean(
												useV7FieldNamesString))
												.booleanValue();
										importTask.getTextInfo().setUseV7FieldNames(useV7FieldNames);

										String srcHasLineBreaksString = ele
												.getElementsByTagName(
														"SrcHasLineBreaks").item(0)
												.getTextContent();
										boolean srcHasLineBreaks = (new Boolean(srcHasLineBreaksString)).booleanValue();
										importTask.getTextInfo().setSrcHasLineBreaks(srcHasLineBreaks);

										String fixedRecLenString = ele
												.getElementsByTagName(
														"FixedRecLen").item(0)
												.getTextContent();
										int fixedRecLen = (new Integer(fixedRecLenString)).intValue();
										importTask.getTextInfo().setFixedRecLen(fixedRecLen);

										String limitRecordsToReadString = ele
												.getElementsByTagName(
														"LimitRecordsToRead")
												.item(0).getTextContent();
										boolean limitRecordsToRead = (new Boolean(limitRecordsToReadString)).booleanValue();
										importTask.getTextInfo().setLimitRecordsToRead(limitRecordsToRead);

										String fieldNamesRecordNumberString = ele
												.getElementsByTagName(
														"FieldNamesRecordNumber")
												.item(0).getTextContent();
										int fieldNamesRecordNumber = (new Integer(fieldNamesRecordNumberString)).intValue();
										importTask.getTextInfo().setFieldNamesRecordNumber(fieldNamesRecordNumber);

										String dataStartRecordNumberString = ele
												.getElementsByTagName(
														"DataStartRecordNumber")
												.item(0).getTextContent();
										int dataStartRecordNumber = (new Integer(
												dataStartRecordNumberString))
												.intValue();
										importTask.getTextInfo().setDataStartRecordNumber(dataStartRecordNumber);

										String maximumNumberOfRecordsToReadSting = ele
												.getElementsByTagName(
														"MaximumNumberOfRecordsToRead")
												.item(0).getTextContent();
										int maximumNumberOfRecordsToRead = (new Integer(
												maximumNumberOfRecordsToReadSting))
												.intValue();
										importTask
											.getTextInfo().setMaximumNumberOfRecordsToRead(maximumNumberOfRecordsToRead);

									} else if (sourceType
											.equalsIgnoreCase("ExcelFile")
											|| sourceType.equalsIgnoreCase("Excel12XMLFile")
											) {
										String firstRowHasFieldNamesString = ele
												.getElementsByTagName(
														"FirstRowHasFieldNames")
												.item(0).getTextContent();
										boolean firstRowHasFieldNames = (new Boolean(firstRowHasFieldNamesString)).booleanValue();
										importTask.getExcelInfo().setFirstRowHasFieldNames(firstRowHasFieldNames);

										String useV7FieldNamesString = ele
												.getElementsByTagName("UseV7FieldNames").item(0)
												.getTextContent();
										boolean useV7FieldNames = (new Boolean(useV7FieldNamesString)).booleanValue();
										importTask.getExcelInfo().setUseV7FieldNames(useV7FieldNames);

										String excel4WorkbookString = ele
												.getElementsByTagName("Excel4Workbook").item(0)
												.getTextContent();
										boolean excel4Workbook = (new Boolean(excel4WorkbookString)).booleanValue();
										importTask.getExcelInfo().setExcel4Workbook(excel4Workbook);

										// The null flag and the range text are separate tags, so
										// an empty SelectedTableOrRange is stored as empty text
										// alongside whatever the flag says.
										String selectedTableOrRangeIsNullString = ele
												.getElementsByTagName("SelectedTableOrRangeIsNull").item(0)
												.getTextContent();
										boolean selectedTableOrRangeIsNull = (new Boolean(selectedTableOrRangeIsNullString)).booleanValue();
										importTask.getExcelInfo().setSelectedTableOrRangeIsNull(selectedTableOrRangeIsNull);

										String selectedTableOrRange = ele
												.getElementsByTagName(
														"SelectedTableOrRange")
												.item(0).getTextContent();
										importTask.getExcelInfo().setSelectedTableOrRange(selectedTableOrRange);

										String autoExpandRangeString = ele
												.getElementsByTagName(
														"AutoExpandRange")
												.item(0).getTextContent();
										boolean autoExpandRange = (new Boolean(autoExpandRangeString)).booleanValue();
										importTask.getExcelInfo().setAutoExpandRange(autoExpandRange);

									} else if (sourceType
											.equalsIgnoreCase("HTMLFile")) {
										String firstRowHasFieldNamesString = ele
												.getElementsByTagName(
														"FirstRowHasFieldNames")
												.item(0).getTextContent();
										boolean firstRowHasFieldNames = (new Boolean(firstRowHasFieldNamesString)).booleanValue();
										importTask.getHtmlInfo().setFirstRowHasFieldNames(firstRowHasFieldNames);

										String useV7FieldNamesString = ele
												.getElementsByTagName(
														"UseV7FieldNames").item(0)
												.getTextContent();
										boolean useV7FieldNames = (new Boolean(
												useV7FieldNamesString))
												.booleanValue();
										importTask.getHtmlInfo().setUseV7FieldNames(useV7FieldNames);

										String selectedTableName = ele
												.getElementsByTagName(
														"SelectedTableName").item(0)
												.getTextContent();
										importTask.getHtmlInfo().setSelectedTableName(selectedTableName);

										String fieldNamesRecordNumberString = ele
												.getElementsByTagName(
														"FieldNamesRecordNumber")
												.item(0).getTextContent();
										int fieldNamesRecordNumber = (new Integer(fieldNamesRecordNumberString)).intValue();
										importTask.getHtmlInfo().setFieldNamesRecordNumber(fieldNamesRecordNumber);

										String dataStartRecordNumberString = ele
												.getElementsByTagName("DataStartRecordNumber").item(0)
												.getTextContent();
										int dataStartRecordNumber = (new Integer(dataStartRecordNumberString)).intValue();
										importTask.getHtmlInfo().setDataStartRecordNumber(dataStartRecordNumber);

										String limitRecordsToReadString = ele
												.getElementsByTagName( "LimitRecordsToRead").item(0)
												.getTextContent();
										boolean limitRecordsToRead = (new Boolean(limitRecordsToReadString)).booleanValue();
										importTask.getHtmlInfo().setLimitRecordsToRead(limitRecordsToRead);

										String maximumNumberOfRecordsToReadString = ele
												.getElementsByTagName(
														"MaximumNumberOfRecordsToRead")
												.item(0).getTextContent();
										int maximumNumberOfRecordsToRead = (new Integer(
												maximumNumberOfRecordsToReadString))
												.intValue();
										importTask.getHtmlInfo().setMaximumNumberOfRecordsToRead(maximumNumberOfRecordsToRead);
									}

									//
									// FieldInfo
									//
									NodeList fieldInfoNodes = ele.getElementsByTagName("FieldInfo");
									// Every FieldInfo descendant of MainData, at any depth,
									// becomes one FieldInfoData appended in document order to the
									// task's existing list; Location, SrcMaxTextLength, Length,
									// ExamineRows and ExamineLength must be integers.
									for (int fn = 0; fn < fieldInfoNodes.getLength(); fn++) {
										FieldInfoData fid = new FieldInfoData();
										Node fin = fieldInfoNodes.item(fn);
										Element finEle = (Element) fin;

										// Tag lookups are exact, so Name, Label, Format and
										// Informat do not pick up SrcName, SrcInformat or
										// OriginalSrcInformat.
										String location = finEle.getElementsByTagName("Location").item(0).getTextContent();
										int locationVal = (new Integer(location)).intValue();
										fid.setLocation(locationVal);

										String srcName = finEle.getElementsByTagName("SrcName").item(0).getTextContent();
										fid.setSrcName(srcName);

										String srcDataType = finEle.getElementsByTagName("SrcDataType").item(0).getTextContent();
										fid.setSrcDataType(srcDataType);

										String PROCIMPORTDataType = finEle.getElementsByTagName("PROCIMPORTDataType").item(0).getTextContent();
										fid.setPROCIMPORTDataType(PROCIMPORTDataType);

										String SrcMaxTextLength = finEle.getElementsByTagName("SrcMaxTextLength").item(0).getTextContent();
										int SrcMaxTextLengthVal = (new Integer(SrcMaxTextLength)).intValue();
										fid.setSrcMaxTextLength(SrcMaxTextLengthVal);

										String SrcInformat = finEle.getElementsByTagName("SrcInformat").item(0).getTextContent();
										fid.setSrcInformat(SrcInformat);

										String OriginalSrcInformat = finEle.getElementsByTagName("OriginalSrcInformat").item(0).getTextContent();
										fid.setOriginalSrcInformat(OriginalSrcInformat);

										String Name = finEle.getElementsByTagName("Name").item(0).getTextContent();
										fid.setName(Name);

										String DataType = finEle.getElementsByTagName("DataType").item(0).getTextContent();
										fid.setDataType(DataType);

										String Length = finEle.getElementsByTagName("Length").item(0).getTextContent();
										int LengthVal = (new Integer(Length)).intValue();
										fid.setLength(LengthVal);

										String Label = finEle.getElementsByTagName("Label").item(0).getTextContent();
										fid.setLabel(Label);

										String Format = finEle.getElementsByTagName("Format").item(0).getTextContent();
										fid.setFormat(Format);

										String Informat = finEle.getElementsByTagName("Informat").item(0).getTextContent();
										fid.setInformat(Informat);

										String IncludeInOutput = finEle.getElementsByTagName("IncludeInOutput").item(0).getTextContent();
										boolean IncludeInOutputVal = new Boolean(IncludeInOutput).booleanValue();
										fid.setIncludeInOutput(IncludeInOutputVal);

										String DataTypeSpecificData = finEle.getElementsByTagName("DataTypeSpecificData").item(0).getTextContent();
										fid.setDataTypeSpecificData(DataTypeSpecificData);

										String ExamineRows = finEle.getElementsByTagName("ExamineRows").item(0).getTextContent();
										int ExamineRowsVal = (new Integer(ExamineRows)).intValue();
										fid.setExamineRows(ExamineRowsVal);

										String ExamineLength = finEle.getElementsByTagName("ExamineLength").item(0).getTextContent();
										int ExamineLengthVal = (new Integer(ExamineLength)).intValue();
										fid.setExamineLength(ExamineLengthVal);

										// Entries added before a later failure stay on the task,
										// so a partly read field list can sit alongside the
										// failure flag.
										importTask.getFieldInfoData().addElement(fid);
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {

			// The failure is reported against the task id and recorded on the task through its
			// failure flag.
			processFlowExtractor.writeMessage("sasError",
					bundle.getString("ImportReadFailed.txt")
							.replace("${0}", importTask.getLabel())
							.replace("${1}", importTaskFileName),
							importTask.getId());
			importTask.setFailedToReadImportTaskXMLFile(true);

		}
	}

	/**
	 * Reads the code for the process element and stores it on the element. Code task code is
	 * read from the embedded code file or from the referenced file; other elements use their
	 * associated code element.
	 *
	 * @param processFlowExtractor
	 * @param pfdElement
	 */
	public static void getCodeForElement(EGProcessFlowExtractor processFlowExtractor, PFDProcessElement pfdElement) {

		EGP egp = processFlowExtractor.getEgp();
		ResourceBundle bundle = processFlowExtractor.getBundle();
		String tempDir = processFlowExtractor.getTempDir();

		String code = "";
		String elementId = pfdElement.getId();
		String codeFileName = "";
		String id = pfdElement.getId();

		HashMap<String, BaseElement> baseElements = egp.getBaseElements();
		// Process elements are matched to base elements by id; an id not registered in
		// baseElements falls to the debug warning at the end and gets no code.
		BaseElement be = baseElements.get(id);

		if (be != null) {

			if (be instanceof CodeTaskElement) {

				// The code element is found by input id, not id, and may be null, in which case
				// generateCodeStream returns the file text unchanged.
				CodeElement codeElement = EGPExtractor.getCodeElement(processFlowExtractor,be.getId());

				CodeTaskElement cte = (CodeTaskElement) be;

				// Embedded code is read from code.sas in the element's folder under the temp
				// directory; otherwise the file named by the task's DNA full path is read.
				if (cte.isEmbedded()) {

					try {
						// For temp dir base and element id E7 with a slash separator this gives
						// base/E7/code.sas.
						codeFileName = tempDir
								+ File.separator + elementId
								+ File.separator + "code.sas";							

						String unwrappedCode = EGPUtility.readFile(
								codeFileName, "UTF-8");

						code = EGPExtractor.generateCodeStream(processFlowExtractor,cte,unwrappedCode,codeElement);

						pfdElement.setCode(code);

						processFlowExtractor.writeMessage("sasNote egpDebug",
								bundle.getString("CodeReadFrom.txt").replace("${0}", codeFileName),
								"debug");

					} catch (Exception e) {

						// On failure the message names the process element by its label, falling
						// back to the task graphic's label when that label is empty, and the
						// element's code is left unset.
						TaskGraphic tg = pfdElement.getTaskGraphic();

						String label = pfdElement.getLabel();

						if (pfdElement.getLabel().equalsIgnoreCase("")) {
							label = tg.getLabel();
						}

						processFlowExtractor.writeMessage("sasError",
								bundle.getString("CodeReadFailed.txt")
										.replace("${0}", label)
										.replace("${1}", codeFileName),
										be.getId());
					}

				} else {

					String fullPath = cte.getDna().getFullPath();

					try {
						String unwrappedCode = EGPUtility.readCodeFile(fullPath,"UTF-8");

						code = EGPExtractor.generateCodeStream(processFlowExtractor,cte,unwrappedCode,codeElement);

						pfdElement.setCode(code);

						// Success for an external file is addressed to the task id, while the
						// embedded read reports under debug; both paths wrap the text the same
						// way.
						processFlowExtractor.writeMessage("sasNote egpDebug",
								bundle.getString("CodeReadFrom.txt").replace("${0}", fullPath),
								cte.getId());

					} catch (Exception e) {

						TaskGraphic tg = pfdElement.getTaskGraphic();

						String label = pfdElement.getLabel();

						if (pfdElement.getLabel().equalsIgnoreCase("")) {
							label = tg.getLabel();
						}

						processFlowExtractor.writeMessage("sasError",
								bundle.getString("CodeReadFailed.txt")
										.replace("${0}", label)
										.replace("${1}", fullPath),
										be.getId());
					}
				}
			} else {
				// Every other base element is treated as submittable, with its code taken from the
				// code element whose input id matches and wrapped the same way; the cast throws
				// ClassCastException for a base element that is not a BaseSubmitableElement.
				code = getCodeElementForId(processFlowExtractor, (BaseSubmitableElement) be);
				pfdElement.setCode(code);
			}

		} else {
			// A missing base element produces only a warning under debug, and the process
			// element's code is not touched.
			processFlowExtractor.writeMessage("sasWarning",
					"DEBUG: Base element not found for: " + pfdElement.getLabel(),
							"debug");
		}
	}	

	/**
	 * Get the CodeElement whose id matches the given id.
	 * 
	 * @param processFlowExtractor
	 * @param id The id to look up.
	 * 
	 * @return The code element if it exists, otherwise null.
	 */
	public static CodeElement getCodeElementForId(EGProcessFlowExtractor processFlowExtractor, String id) {

		EGP egp = processFlowExtractor.getEgp();
		Vector<CodeElement> codeElements = egp.getCodeElements();

		for(int i=0;i<codeElements.size();i++){

			CodeElement codeElement = codeElements.get(i);
			// Matching ignores case and returns the first code element in document order;
			// getCodeElement matches on input id instead.
			if(codeElement.getId().equalsIgnoreCase(id)){
				return codeElement;
			}
		}

		return null;
	}

	/**
	 * Finds the first code element, in document order, whose input id equals the given element id
	 * ignoring case, or null; this ties a task to the code element holding its code and its begin,
	 * end and macro code.
	 */
	private static CodeElement getCodeElement(EGProcessFlowExtractor processFlowExtractor,String id) {

		EGP egp = processFlowExtractor.getEgp();
		Vector<CodeElement> codeElements = egp.getCodeElements();

		for(int i=0;i<codeElements.size();i++){

			CodeElement codeElement = codeElements.get(i);

			// Match the code element's input id against the element id
			if(codeElement.getInputId().equalsIgnoreCase(id)){
				return codeElement;
			}
		}

		return null;
	}

	/**
	 * Builds the code for an element that is not a code task from its code element's own code;
	 * with no match it warns under debug and returns an empty string, which getCodeForElement
	 * stores as the element's code.
	 */
	private static String getCodeElementForId(EGProcessFlowExtractor processFlowExtractor, BaseSubmitableElement bse) {

		ResourceBundle bundle = processFlowExtractor.getBundle();
		CodeElement codeElement = getCodeElement(processFlowExtractor, bse.getId());

		if(codeElement != null) {
			return generateCodeStream(processFlowExtractor,bse,codeElement.getCode(),codeElement);
		}
		processFlowExtractor.writeMessage("sasWarning",
				bundle.getString("NoCode.txt")
						.replace("${0}", bse.getId()),
				"debug");

		return "";
	}

	/**
	 * Generate the codestream for the element. If the task was configured with
	 * begin or end code then that will be added around the code, and cleansed
	 * macro assign and unassign code will wrap the result.
	 * 
	 * @param processFlowExtractor
	 * @param bse
	 * @param unwrappedCode
	 * @param codeElement
	 * 
	 * @return The assembled code.
	 */
	private static String generateCodeStream(EGProcessFlowExtractor processFlowExtractor,
			BaseSubmitableElement bse,String unwrappedCode, CodeElement codeElement) {

		ResourceBundle bundle = processFlowExtractor.getBundle();

		String codeStream = "";
		String beginUserCode = "";
		String endUserCode = "";
		String macroAssignCode = "";
		String macroUnassignCode = "";

		// With no code element all four wrappers stay empty and the result is exactly the
		// unwrapped code.
		if (codeElement != null) {

			beginUserCode = codeElement.getBeginUserCode();

			// The note and code listing are written only when the begin code has non-blank text;
			// code tasks and other tasks use different bundle keys for the note, and the end code
			// below works the same way.
			if (beginUserCode.trim().length() > 0) {
				if(bse instanceof CodeTaskElement) {
					processFlowExtractor.writeMessage("sasNote", bundle.getString("BeginCode.txt"), bse.getId());
				}
				else {
					processFlowExtractor.writeMessage("sasNote", bundle.getString("BeginTaskCode.txt"), bse.getId());					
				}
				processFlowExtractor.writeMessage("sasCode viewCode dataNode",
						"<pre>" + beginUserCode + "</pre>",
						bse.getId());
			}

			endUserCode = codeElement.getEndUserCode();
			if (endUserCode.trim().length() > 0) {
				if(bse instanceof CodeTaskElement) {
					processFlowExtractor.writeMessage("sasNote",bundle.getString("EndCode.txt"), bse.getId());
				}
				else {
					processFlowExtractor.writeMessage("sasNote",bundle.getString("EndTaskCode.txt"), bse.getId());
				}
				processFlowExtractor.writeMessage(
						"sasCode viewCode dataNode",
						"<pre>"+ endUserCode + "</pre>",
						bse.getId());
			}

			macroAssignCode = codeElement.getMacroAssignCode();
			// Macro code is cleansed only when it has non-blank text; whitespace-only macro code
			// is kept as is and, having non-zero length, still goes into the stream.
			if (macroAssignCode.trim().length() > 0) {
				macroAssignCode = EGPUtility.cleanseMacroCode(macroAssignCode);
			}

			macroUnassignCode = codeElement.getMacroUnAssignCode();
			if (macroUnassignCode.trim().length() > 0) {
				macroUnassignCode = EGPUtility.cleanseMacroCode(macroUnassignCode);
			}

		}

		// Assembly order is macro assign, begin code, body, end code, macro unassign, joined by
		// single newlines placed so none trails. For A, B, C, E and U this gives A\nB\nC\nE\nU;
		// with only body C and end E the result is C\nE.
		if (macroAssignCode.length() > 0) {
			codeStream = codeStream + macroAssignCode + "\n";
		}

		// The length test, not the trimmed test, decides inclusion, so begin code of only spaces
		// adds its spaces and a newline even though no note was written for it.
		if (beginUserCode.length() > 0) {
			codeStream = codeStream + beginUserCode + "\n";
		}

		codeStream = codeStream + unwrappedCode;

		if (endUserCode.length() > 0) {
			codeStream = codeStream + "\n" + endUserCode;
		}

		if (macroUnassignCode.length() > 0) {
			codeStream = codeStream + "\n" + macroUnassignCode;
		}


		return codeStream;
	}

}
