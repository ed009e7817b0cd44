package com.ralnoro.sasstudio.tools.egp.utilities;

import com.ralnoro.sasstudio.tools.egp.components.Decision;
import com.ralnoro.sasstudio.tools.egp.components.EGP;
import com.ralnoro.sasstudio.tools.egp.components.elements.BaseElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.NodeStatus;
import com.ralnoro.sasstudio.tools.egp.components.elements.PFDElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.ShortCutToDataElement;
import com.ralnoro.sasstudio.tools.pfd.components.CodeStep;
import com.ralnoro.sasstudio.tools.pfd.components.Step;

import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

/**
 * This class contains information about the conversion and there are processes to write
 * out a conversion report.
 *
 */
public class EGPConversionInformation {
	
	
	/**
	 * Starts as an empty environment set, so the getter returns null only after the setter is
	 * given null.
	 */
	private ConversionSASEnvironments conversionSASEnvironments = new ConversionSASEnvironments();
	
	// the EGP extracted directory that was converted to a CPF
	private String extractionDirectory = "";
	
	/**
	 * Defaults to true; only setConverted changes it in this class.
	 */
	private boolean converted = true;
	
	// the saved node conversion information for all nodes
	private Vector<NodeConversionInformation> nodeConversionInformation = null;
	
	
	// any sub-flows in the process flow
	private Vector<Step> subflows = null;
	
	// debug flag for the conversion
	private boolean debug = false;
	
	// this holds information about each node that we will write in the conversion report
	private Vector<ConversionReportNodeObject> conversionReportNodeObjects = new Vector<ConversionReportNodeObject>();
	
	// the conversion report
	private EGPConversionReport report = null;
	
	// the report as shown to the user, and the parts it is made of
	private Vector<ConversionReportNodeObject> convertedNodes = null;
	/**
	 * These report parts stay null until their setters run; spewEGPConversionInfo builds its own
	 * local lists and does not fill them.
	 */
	private Vector<ConversionReportNodeObject> notConvertedNodes = null;
	private Vector<String> processFlowNames = null;
	private Vector<Message> generalMessages = null;
	private Vector<Message> debugMessages = null;
	private Vector<Message> environmentMessages = null;
	private HashMap<String, Decision> decisions = null;
	private String conversionReportString = "";
	
	
	
	public ConversionSASEnvironments getConversionSASEnvironments() {
		
		return conversionSASEnvironments;
	}


	
	public void setConversionSASEnvironments(ConversionSASEnvironments conversionSASEnvironments) {
		
		this.conversionSASEnvironments = conversionSASEnvironments;
	}


	// gets the extracted directory that was converted to a CPF
	public String getExtractionDirectory() {
		
		return extractionDirectory;
	}
	
	
	// sets the extracted directory that was converted to a CPF
	public void setExtractionDirectory(String extractionDirectory) {
		
		this.extractionDirectory = extractionDirectory;
	}
	
	
	

	/**
	 * @return the converted
	 */
	public boolean isConverted() {
		
		return converted;
	}
	
	
	

	/**
	 * @param converted the converted to set
	 */
	public void setConverted(boolean converted) {
		
		this.converted = converted;
	}
	
	
	/**
	 * Null until set, and generateConversionReportNodeObjects then does nothing.
	 */
	public Vector<NodeConversionInformation> getNodeConversionInformation() {
		
		return nodeConversionInformation;
	}


	
	public void setNodeConversionInformation(Vector<NodeConversionInformation> nodeConversionInformation) {
		
		this.nodeConversionInformation = nodeConversionInformation;
	}



	public Vector<Step> getSubflows() {
		
		return subflows;
	}


	
	public void setSubflows(Vector<Step> subflows) {
		
		this.subflows = subflows;
	}


	
	public boolean isDebug() {
		
		return debug;
	}



	
	public void setDebug(boolean debug) {
		
		this.debug = debug;
	}


	
	public EGPConversionReport getReport() {
		
		return report;
	}


	
	public void setReport(EGPConversionReport report) {
		
		this.report = report;
	}
	
	
	
	public Vector<ConversionReportNodeObject> getConversionReportNodeObjects() {
		
		return conversionReportNodeObjects;
	}



	
	public void setConversionReportNodeObjects(Vector<ConversionReportNodeObject> conversionReportNodeObjects) {
		
		this.conversionReportNodeObjects = conversionReportNodeObjects;
	}


	
	/**
	 * Returns any conversion report messages that we intercepted for the node.
	 * 
	 * @param nci
	 */
	private Vector<Message> getNodeMessages(NodeConversionInformation nci) {
		
		// get the element for the node, this signifies the element that was converted to a step
		Object element = nci.getElement();
		
		// Report messages belong to a node when their name equals the node's id, ignoring case.
		// They are read from the report given to setReport, which must be set before the first
		// call. An element that is not a BaseElement never gets messages.
		Vector<Message> crnoMessages = new Vector<Message>();
		
		// first get all messages and look for any messages that reference the current node
		Vector<EGPConversionReport.Message> messages = report.getMessages();
		
		for (int i = 0; i < messages.size(); i++) {
			
			EGPConversionReport.Message msg = messages.get(i);
			
			// get the message id
			String messageId = msg.getMessageName();
			
			if (element instanceof BaseElement) {
				
				BaseElement be = (BaseElement)element;
				
				if (be.getId().equalsIgnoreCase(messageId)) {
					
					crnoMessages.add(new Message(msg.getMessage(), msg.getMessageTags(), msg.getMessageName()));
					
				} else if (element instanceof ShortCutToDataElement) {
					
					// Reached only when the element's own id did not match; a data shortcut then
					// also collects messages named after its shortcut parent.
					ShortCutToDataElement bse = (ShortCutToDataElement)element;
					
					String parentId = bse.getShortcutParent();
					
					if (parentId != null && parentId.equalsIgnoreCase(messageId)) {
						
						crnoMessages.add(new Message(msg.getMessage(), msg.getMessageTags(), msg.getMessageName()));
					}
				}
			}

		} // end for all messages

		return crnoMessages;
	}
	
	
	public Vector<ConversionReportNodeObject> getConvertedNodes() {
		return convertedNodes;
	}

	public void setConvertedNodes(Vector<ConversionReportNodeObject> convertedNodes) {
		this.convertedNodes = convertedNodes;
	}

	public Vector<ConversionReportNodeObject> getNotConvertedNodes() {
		return notConvertedNodes;
	}

	public void setNotConvertedNodes(Vector<ConversionReportNodeObject> notConvertedNodes) {
		this.notConvertedNodes = notConvertedNodes;
	}

	public Vector<String> getProcessFlowNames() {
		return processFlowNames;
	}

	public void setProcessFlowNames(Vector<String> processFlowNames) {
		this.processFlowNames = processFlowNames;
	}

	public Vector<Message> getGeneralMessages() {
		return generalMessages;
	}

	public void setGeneralMessages(Vector<Message> generalMessages) {
		this.generalMessages = generalMessages;
	}

	public Vector<Message> getDebugMessages() {
		return debugMessages;
	}

	public void setDebugMessages(Vector<Message> debugMessages) {
		this.debugMessages = debugMessages;
	}

	public Vector<Message> getEnvironmentMessages() {
		return environmentMessages;
	}

	public void setEnvironmentMessages(Vector<Message> environmentMessages) {
		this.environmentMessages = environmentMessages;
	}

	public HashMap<String, Decision> getDecisions() {
		return decisions;
	}

	public void setDecisions(HashMap<String, Decision> decisions) {
		this.decisions = decisions;
	}

	public String getConversionReportString() {
		return conversionReportString;
	}

	public void setConversionReportString(String conversionReportString) {
		this.conversionReportString = conversionReportString;
	}

	/**
	 * Builds a conversion report node object for each saved node conversion information.
	 */
	public void generateConversionReportNodeObjects(EGP egp) {
		
		// Nothing to do without saved node information. Each call appends to
		// conversionReportNodeObjects without clearing it, so a second call lists every node
		// again.
		if (nodeConversionInformation == null || nodeConversionInformation == null || 
				nodeConversionInformation.size() <= 0) {
			
			return;
		}
		
		for (int i = 0; i < nodeConversionInformation.size(); i++) {
			
			NodeConversionInformation nci = nodeConversionInformation.get(i);
			
			// create our report node object
			ConversionReportNodeObject crno = new ConversionReportNodeObject();
			
			
			// get the code step for our node conversion information
			CodeStep codeStep = nci.getCodeStep();
			
			// A node counts as converted exactly when a code step was made for it;
			// spewEGPConversionInfo splits the summary on this flag.
			if (codeStep != null) {
				
				crno.setHasStepInCPF(true);
				
			} else {
				
				crno.setHasStepInCPF(false);
			}
			
			
			// get the element that the code step represents, this may be a BaseElement or another Object
			Object element = nci.getElement();
			
			// Defaults kept for elements that are not a BaseElement: empty id and container and no
			// status, so such nodes get no process flow name.
			String label = "";
			String id = "";
			String container = "";
			NodeStatus status = null;
			
			// Without an element the label comes from the base graphic, which must then be set;
			// the type and status stay null.
			if (element != null) {
				
				if (element instanceof BaseElement) {
					
					BaseElement be = (BaseElement)element;
					
					status = ((BaseElement)element).getNodeStatus();
					
					label = be.getLabel();
					
					id = be.getId();
					
					container = be.getContainer();
					
					
				} else {
					
					// Any other element object is labelled by its toString().
					label = element.toString();
				}
				
			// else we have no element
			} else {
				
				// if we have no element then get the label from the base graphic
				label = nci.getBaseGraphic().getLabel();
			}
			
			
			// set the label in our conversion report node object
			crno.setLabel(label);
			
			// set the node id in our conversion report node object
			crno.setId(id);
			
			// set the containing process flow in our conversion report node object
			if (container != null && container.length() > 0) {
				
				String pfName = "";
				
				// A container id that names no process flow gives an empty container name, not the
				// id.
				PFDElement pf = egp.getPFDElement(container);
				
				if (pf != null) {
					
					pfName = pf.getLabel();
				}
				
				crno.setContainerName(pfName);
			}
			
			
			// set the node type in our conversion report node object
			crno.setType(EGPUtility.getElementTypeName(element));
			
			// set the node status from the element
			crno.setNodeStatus(status);
			
			
			// Messages come from the report set with setReport, not from a report passed to
			// spewEGPConversionInfo.
			Vector<Message> messages = getNodeMessages(nci);
			
			crno.setMessages(messages);
			
			
			// add our conversion report node to our node summary
			conversionReportNodeObjects.add(crno);
			
		} // end of node conversion objects
	}
	
	
	
	
	/**
	 * Determines if a name is in a vector.
	 * 
	 * 
	 * @param vec
	 * @param name
	 * @return true if an entry of the vector equals the name
	 */
	private boolean nameInVector(Vector vec, String name) {
		
		// A null name matches nothing; the entries themselves must not be null.
		for (int i = 0; i < vec.size(); i++) {
			
			if (vec.get(i).equals(name)) {
				
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Writes the node summary of the conversion to the report.
	 */
	public void spewEGPConversionInfo(EGPConversionReport report, EGP egp) {
		
		// Contains the base name for the process flows in the EGP, used in group nodes by process flow
		Vector<String> processFlowNames = new Vector<String>();
		
		// prepare our conversion report node objects so we can write them out to the report
		generateConversionReportNodeObjects(egp);
		
		// With no nodes nothing is written to the report, not even the heading.
		if (conversionReportNodeObjects == null || conversionReportNodeObjects.size() <= 0) {
			
			return;
		}
		
		
		// separate the ConversionReportNodeObjects into those that have a step in the CPF and those that do not 
		Vector<ConversionReportNodeObject> converted = new Vector<ConversionReportNodeObject>();
		
		Vector<ConversionReportNodeObject> notConverted = new Vector<ConversionReportNodeObject>();
		
		for (int i = 0; i < conversionReportNodeObjects.size(); i++) {
			
			ConversionReportNodeObject crno = conversionReportNodeObjects.get(i);
			
			if (crno.isHasStepInCPF()) {
				
				converted.add(crno);
				
			} else {
				
				notConverted.add(crno);
			}
			
			// Each distinct container name is kept once. The count decides whether the heading
			// names the single flow and whether each node lists its flow. A node without a
			// container adds its unset container name, so it can raise the count.
			if (!nameInVector(processFlowNames, crno.getContainerName())) {
				
				processFlowNames.add(crno.getContainerName());
			}
		}
		
		
		// sort the node objects
		try {
			
			// Sorting uses the report node objects' own ordering. A failure is printed and the
			// summary is still written, in whatever order the lists are left.
			Collections.sort(converted);
			Collections.sort(notConverted);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		
		// write to the report
		report.writeBreak();
		
		report.writeBreak();
		
		// With exactly one flow, its name goes in the heading and is left off each node.
		if (processFlowNames.size() == 1) {
			
			report.writeMessage("sasNote", "<b>"+processFlowNames.get(0)+" Node Summary</b>", null);
			
		} else {
			
			report.writeMessage("sasNote", "<b>Node Summary</b>", null);
		}
		
		report.writeBreak();
		
		// write the ones we converted
		if (converted.size() > 0) {
			
			report.writeMessage("sasNote", "<b>Steps converted:</b>", null);
			
			report.writeBreak();
			
			for (int i = 0; i < converted.size(); i++) {
				
				ConversionReportNodeObject crno = converted.get(i);
				
				writeNodeInfo(report, crno, (processFlowNames.size() == 1));
			}
			
		} else {
			
			// An empty converted list is written as a warning, while an empty omitted list writes
			// nothing.
			report.writeMessage("sasWarn", "<b>No steps were converted.</b>", null);
		}
		
		
		report.writeBreak();
		
		// write the ones we did not convert
		if (notConverted.size() > 0) {
			
			report.writeMessage("sasNote", "<b>Steps omitted:</b>", null);
			
			report.writeBreak();
			
			for (int i = 0; i < notConverted.size(); i++) {
				
				ConversionReportNodeObject crno = notConverted.get(i);
				
				writeNodeInfo(report, crno, (processFlowNames.size() == 1));
			}
			
			report.writeBreak();
		}
		
	}
	
	
	
	// writes the label, type, process flow (if more than one) and messages of a node
	private void writeNodeInfo(EGPConversionReport report, ConversionReportNodeObject crno, boolean oneFlow) {
		
		// Labels and messages reach formatMessage unescaped, so any markup in them is rendered.
		report.writeMessage("sasNote", "<b>"+crno.getLabel()+"</b>", null);
		
		report.writeMessage("sasNote", "Type:         "+crno.getType(), null);
		
		if (!oneFlow) {
			
			report.writeMessage("sasNote", "Process flow: "+crno.getContainerName(), null);
		}
		
		// generateConversionReportNodeObjects always sets a vector here, possibly empty.
		Vector<Message> messages = crno.getMessages();
		
		if (messages.size() > 0) {
			
			report.writeMessage("sasNote", "Messages:", null);
			
			for (int i = 0; i < messages.size(); i++) {
				
				Message msg = messages.get(i);
				
				// Each message keeps its own tags as the CSS class; its name is not carried into
				// this entry.
				report.writeMessage(msg.getMessageTags(), msg.getMessage(), null);
			}
		}
		
		report.writeBreak();
	}

}
