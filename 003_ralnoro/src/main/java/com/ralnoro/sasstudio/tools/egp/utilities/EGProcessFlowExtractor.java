/*
 * Converts a project archive into a CPF flow and a list of messages that describe the conversion.
 * The constructor copies the archive from the session's content workspace into a temp file,
 * unpacks it into a fresh temp directory, parses its project.xml and hands itself to EGPExtractor,
 * which fills the shared EGP model. Each process flow in that model becomes Steps, then Ports
 * registered by element id in the shared portPairs map, then Connectors resolved through that map,
 * so ports must exist before any connector is built. Messages are collected through writeMessage.
 * The extractor itself is passed to ConversionReportUtilities, whose report is embedded in the CPF
 * written as JSON, or stored on conversionInfo as a string when extraction fails.
 */
package com.ralnoro.sasstudio.tools.egp.utilities;

import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.service.contentworkspace.ContentWorkspaceProviderIntegrated;
import com.ralnoro.ep.sascoder.utilities.FileUtil;
import com.ralnoro.ep.sascoder.utilities.NLSUtils;
import com.ralnoro.ep.sascoder.utilities.xml.XDocument;
import com.ralnoro.ep.sascoder.web.SessionController;
import com.ralnoro.ep.sascoder.webdms.service.sas.SasWorkspaceService;
import com.ralnoro.sasstudio.tools.egp.components.Data;
import com.ralnoro.sasstudio.tools.egp.components.DataDescriptor;
import com.ralnoro.sasstudio.tools.egp.components.Decision;
import com.ralnoro.sasstudio.tools.egp.components.EGP;
import com.ralnoro.sasstudio.tools.egp.components.InformationMap;
import com.ralnoro.sasstudio.tools.egp.components.Log;
import com.ralnoro.sasstudio.tools.egp.components.NoteGraphic;
import com.ralnoro.sasstudio.tools.egp.components.ODSResult;
import com.ralnoro.sasstudio.tools.egp.components.PFDProcessElement;
import com.ralnoro.sasstudio.tools.egp.components.ProjectLog;
import com.ralnoro.sasstudio.tools.egp.components.TaskGraphic;
import com.ralnoro.sasstudio.tools.egp.components.elements.AppendTask;
import com.ralnoro.sasstudio.tools.egp.components.elements.BaseElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.BaseShortCutElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.BaseSubmitableElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.CodeElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.CodeTaskElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.CubeDetailExElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.EGTaskElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.ExportTaskElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.ImportTaskElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.LinkElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.NoteElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.OMDataElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.PublishAction;
import com.ralnoro.sasstudio.tools.egp.components.elements.QueryElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.SendToTaskElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.ShortCutToDataElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.ShortCutToFileElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.ShortCutToInfoMap;
import com.ralnoro.sasstudio.tools.egp.components.elements.ShortCutToTask;
import com.ralnoro.sasstudio.tools.egp.components.elements.SimpleQueryElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.StoredProcessElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.containers.PFDElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.egtask.ImportFile;
import com.ralnoro.sasstudio.tools.egp.components.prompts.PromptCodePackage;
import com.ralnoro.sasstudio.tools.pfd.components.CPF;
import com.ralnoro.sasstudio.tools.pfd.components.CodeStep;
import com.ralnoro.sasstudio.tools.pfd.components.Connector;
import com.ralnoro.sasstudio.tools.pfd.components.Port;
import com.ralnoro.sasstudio.tools.pfd.components.Step;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;
import java.util.zip.ZipException;

import javax.xml.parsers.DocumentBuilder;

import org.codehaus.jackson.map.AnnotationIntrospector;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.introspect.JacksonAnnotationIntrospector;
import org.codehaus.jackson.xc.JaxbAnnotationIntrospector;
import org.springframework.context.ApplicationContext;
import org.w3c.dom.Document;

/**
 * An instance does its whole conversion inside the constructor. Callers then read isConverted,
 * getMessages, getConversionInfo and the local file paths, and call clearLocalFiles once they no
 * longer need those files.
 */
public class EGProcessFlowExtractor {
	private EGP egp = null;
	private CPF cpf = null;
	/**
	 * Returned through getConversionInfo. It always receives the environment details and the
	 * converted flag, receives the node information only after success, and receives the report
	 * string only after failure.
	 */
	private EGPConversionInformation conversionInfo = new EGPConversionInformation();
	private ConversionSASEnvironments conversionSASEnvironments = new ConversionSASEnvironments();
	/**
	 * Gets one entry for each graphic turned into a step by createStep or createStepForData. It
	 * also gets entries for skipped graphics whose parent is a process flow and for every note
	 * graphic, both added by writeSkippedTaskGraphicNotifications.
	 */
	private Vector<NodeConversionInformation> nodeConversionInformation = new Vector<NodeConversionInformation>();
	/**
	 * Maps an element id, the step's egId, to that step's input and output ports.
	 * generatePortsFromSteps fills it and every connector builder reads it. It is never cleared
	 * between flows, and a later step with the same egId replaces the earlier pair.
	 */
	private HashMap<String, PortPair> portPairs = new HashMap<String, PortPair>();
	/**
	 * Starts true and is set to false only in generateCPF, when extraction of the project fails.
	 */
	private boolean converted = true;
	private SasWorkspaceService sasWorkspaceService;
	private RestSession session = null;
	private ResourceBundle bundle = null;
	private String uuid = "";
	private Document doc = null;
	private DocumentBuilder builder = null;
	/**
	 * Set by generateCPF to the unpack directory; the three paths below name temp files that the
	 * constructor creates.
	 */
	private String tempDir = "";
	private String localCPFFile = "";
	private String localEGPFile = "";
	private String localHTMLFile = "";
	/**
	 * Messages are kept in the order they were written. The field has package access, so classes
	 * in the same package can reach it without going through getMessages.
	 */
	Vector<Message> messages = new Vector<Message>();
	private boolean debug = false;
	
	/**
	 * Runs the whole conversion. The session, debug flag and resource bundle are set first,
	 * because gatherSASExecutionEnvironmentInformation reads the session and the message texts
	 * below come from the bundle. Failures during extraction become messages inside generateCPF.
	 * Any exception that still escapes is printed and rethrown to the caller.
	 */
	public EGProcessFlowExtractor(String egpFile, RestSession session, boolean debug) throws Exception{
		this.session = session;	
		this.debug = debug;
		uuid = session.getId();
		Locale locale = session.lookupLocale();
		this.bundle = NLSUtils.getResourceBundle(EGProcessFlowExtractor.class, locale);		
		gatherSASExecutionEnvironmentInformation();
		try {
			// The project is copied from the workspace path into a local temp file, whose path is
			// kept in localEGPFile. The stream is closed before unpacking reads that file.
			File tempEGP = File.createTempFile("Import",".egp");
			localEGPFile = tempEGP.getAbsolutePath();
			FileOutputStream os = new FileOutputStream(tempEGP);
			ContentWorkspaceProviderIntegrated.readFile(session, egpFile, os);
			os.close();

			// Only the paths are needed from these two temp files. generateCPF writes the CPF JSON
			// into the first one, and both paths stay reachable through the getters until
			// clearLocalFiles deletes them.
			File tempCPF = File.createTempFile("ouptut",".cpf");
			localCPFFile = tempCPF.getAbsolutePath();
			
			File tempHTML = File.createTempFile("notes",".html");
			localHTMLFile = tempHTML.getAbsolutePath();
			
			// builder, egp and cpf must exist before generateCPF runs, because it parses
			// project.xml with builder and fills egp and cpf.
			builder = XDocument.getDocumentBuilder();
			egp = new EGP();
			cpf = new CPF();
			generateCPF(tempEGP.getAbsolutePath(), tempCPF.getAbsolutePath(), tempHTML.getAbsolutePath());
			
			// Outside debug mode the unpacked directory is removed right after conversion. tempDir
			// is assigned before unpacking starts, so the directory is removed even when
			// extraction failed. The downloaded archive and the CPF file are separate temp files
			// and are not affected.
			if (debug == false){
				FileUtil.deleteRecursive(new File(tempDir));
			} else {	
				// Keep the extracted files for debugging
				writeMessage("sasNote egpDebug",bundle.getString("TmpDirNotDel.txt"), "debug");
			}			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Records the environment the conversion runs in: the metadata host and port from the
	 * workspace service bean, and the session's server name. A null host becomes an empty string.
	 * A server named localhost, in any letter case, becomes "Local", which is the name the
	 * import-task branch of generateStepsForPFDElement compares data server names against.
	 */
	private void gatherSASExecutionEnvironmentInformation(){
		ApplicationContext ctxt = SessionController.getApplicationContext();
		sasWorkspaceService = (SasWorkspaceService) ctxt.getBean("sasWorkspaceService");
		String studioMetadataHost = sasWorkspaceService.getSasMetadataService().getMetadataHost();
		if (studioMetadataHost == null) studioMetadataHost = "";
		int studioMetadataPort = sasWorkspaceService.getSasMetadataService().getMetadataPort();
		String studioWorkspaceName = session.getServerName();
		if (studioWorkspaceName.equalsIgnoreCase("localhost")){
			studioWorkspaceName = "Local";
		}
		conversionSASEnvironments.setStudioMetadataHost(studioMetadataHost);
		conversionSASEnvironments.setStudioMetadataPort(studioMetadataPort);
		conversionSASEnvironments.setStudioWorkspaceName(studioWorkspaceName);
		conversionInfo.setConversionSASEnvironments(conversionSASEnvironments);
	}
		
	/**
	 * Unpacks the archive into a new directory named by a random UUID under the Java temp folder,
	 * parses its project.xml into doc and lets EGPExtractor build the project collection. A
	 * failure at any of these steps becomes an error message and leaves isOK false. The flows are
	 * processed and the CPF is written only when isOK is true. Otherwise converted becomes false
	 * and the report goes into conversionInfo as a string, and no CPF content is written.
	 */
	private void generateCPF(String egpFile, String cpFile, String reportFile) throws Exception{
		
		writeMessage("sasNote",bundle.getString("Extracting.txt"),"ignore");
		
		File tempUnpackDir = new File(FileUtil.getJavaTempFolder(), UUID.randomUUID().toString());
		FileUtil.createDirectoryWithRetry(tempUnpackDir);
		this.tempDir = tempUnpackDir.getAbsolutePath();
		// The ${0} placeholder in the bundle text is replaced literally with the directory path.
		// Every localized message in this class fills its ${n} placeholders the same way.
		writeMessage("sasNote", bundle.getString("ExtractDir.txt").replace("${0}", tempDir), "debug");
		EGPUtility egpUtility = new EGPUtility();
		boolean isOK = false;
		try {
			egpUtility.unpack(egpFile, tempDir);
			InputStream is  = new FileInputStream(tempDir + File.separator + "project.xml");
	        doc = builder.parse(is);            
	        isOK = EGPExtractor.extractEGPProjectCollection(this);
		} catch (ZipException ze){
			String message = ze.getMessage();
			// An encrypted archive is recognised only by this exact exception message, compared
			// ignoring case. Any other ZipException gets the generic error text with its message.
			if ("encrypted ZIP entry not supported".equalsIgnoreCase(message)){
				writeMessage("sasError", bundle.getString("PWEncodedNoSup.txt"), "general");
			} else {
				writeMessage("sasError",bundle.getString("Error.txt").replace("${0}", String.valueOf(ze.getMessage())),"general");
			}
		} catch (Exception e){
			isOK = false;
			writeMessage("sasError", bundle.getString("Error.txt").replace("${0}", String.valueOf(e.getMessage())),"general");					 
		} 
				
		// The order matters. processEgpProjectXML and the process-flow warnings run on the
		// extracted model first. generateCPFFromEGP then builds the flow and records node
		// information. Only after that is the information attached and the CPF written, so the
		// report embedded in the CPF sees everything gathered up to that point.
		if (isOK){
			EGPExtractor.processEgpProjectXML(this);
			WarningUtilities.writeProcessFlowViewWarnings(this);
			// Generate CPF
			generateCPFFromEGP();
			conversionInfo.setNodeConversionInformation(nodeConversionInformation);
			writeCPF(cpFile);		
			
		} else {			
			converted = false;
			conversionInfo.setConversionReportString(ConversionReportUtilities.generateReport(this));	
		}
		conversionInfo.setConverted(converted);
	}
	
	/**
	 * True unless extraction failed in generateCPF. Exceptions thrown later propagate out of the
	 * constructor instead of changing this flag.
	 */
	public boolean isConverted(){
		return converted;
	}
	
	/**
	 * Builds the CPF tree from the model's process flows. With exactly one flow, its steps, ports
	 * and connectors go straight onto the CPF. With any other count, including zero, each flow
	 * becomes a child step of type job that holds its own steps, ports and connectors, and a flow
	 * yielding no steps is dropped with a warning. writeSkippedTaskGraphicNotifications always
	 * runs last, after createStep and createStepForData have marked the graphics they used.
	 */
	private void generateCPFFromEGP(){
		
		cpf.setId(UUID.randomUUID().toString());
		String name = egp.getName();
		cpf.setName(name);
		cpf.setLabel(name);
		   
		Vector<PFDElement> pfdElements = EGPUtility.getPFDElements(egp);
		if (pfdElements.size() == 1){
		   	PFDElement pfdElement = pfdElements.get(0);
		   	Vector<Step> steps = generateStepsForPFDElement(pfdElement);
		   	cpf.setSteps(steps);		   	
		   	// Ports are generated before either connector pass because both passes look ports up
		   	// in portPairs. With the order reversed, every lookup would return null and each
		   	// connector would be dropped.
		   	Vector<Port> ports = generatePortsFromSteps(steps);
		   	cpf.setPorts(ports);
			// Link-based connectors come first and get a dashed line style. Connectors derived
			// from element inputs and outputs are appended after them.
			Vector<Connector> connectors = generateConnectorsFromLinkElements(pfdElement);
			Vector<Connector> newConnectors = generateConnectorsFromElementInputandOutputIDs(pfdElement);
			// Move all connectors from newConnectors to connectors
			for (int i=0;i<newConnectors.size();i++){
				connectors.add(newConnectors.get(i));
			}
			cpf.setConnectors(connectors);
		   	
		} else {
		   	// We have multiple top level process flows
		   	// Now create a subflow of type job for each top level flow		   		
		      writeMessage("sasNote",bundle.getString("MultipleFlows.txt"),"general");
		   	// Places the job steps vertically. The first job keeps its default top, and each later
		   	// one moves down by its own height plus 50. With a height of 100, the second job sits
		   	// at 30 + 100 + 50 = 180 and the third at 180 + 100 + 50 = 330. top also advances for
		   	// a flow that is later dropped for having no steps.
		   	int top = 30;
		   	

		   	Vector<Step> subflows = new Vector<Step>();
		   	for (int j=0;j<pfdElements.size();j++){
		   		PFDElement pfdElement = pfdElements.get(j);		   		
		   		Step subflow = new Step();
			   	String id = UUID.randomUUID().toString();			   	
			   	subflow.setId(id);
			   	subflow.setType("job");
			   	String label = pfdElement.getLabel();
			   	writeMessage("sasNote", bundle.getString("CreatingSubflow.txt").replace("${0}", label), "general");
			   	subflow.setLabel(label);
			   	subflow.setName(label);
			   	if (j > 0){
				   	top = top + subflow.getProperties().getHeight() + 50;
				   	subflow.getProperties().setAbsoluteTop(top);
			   	}
			   	// steps is a fresh vector for each flow, but portPairs and each shortcut's
			   	// stepCreated flag carry over from earlier flows.
			   	Vector<Step> steps = generateStepsForPFDElement(pfdElement);
			   	if (steps.size() >  0){			   	
				   	subflow.setSteps(steps);
				   	Vector<Port> ports = generatePortsFromSteps(steps);
				   	subflow.setPorts(ports);
				   	Vector<Connector> connectors = generateConnectorsFromLinkElements(pfdElement);
					Vector<Connector> newConnectors = generateConnectorsFromElementInputandOutputIDs(pfdElement);
					// Move all connectors from newConnectors to connectors
					for (int i=0;i<newConnectors.size();i++){
						connectors.add(newConnectors.get(i));
					}
					subflow.setConnectors(connectors);
					subflows.add(subflow);
			   	} else {
			   		writeMessage("sasWarning",bundle.getString("NoStepsInSubflow.txt").replace("${0}",label),"general");			   		
			   	}
		   	}		   	
		   	
			// The job steps' ports are registered in portPairs like any other step's ports. No
			// top-level connectors are set in this branch.
			Vector<Port> subflowPorts = generatePortsFromSteps(subflows);
			cpf.setPorts(subflowPorts);
			
		   	cpf.setSteps(subflows);
		}
		
		writeSkippedTaskGraphicNotifications();		
	}
	
	/**
	 * Reports graphics that never became steps, that is, those still not marked as included in the
	 * CPF. Each one gets a not-supported warning with its label and type, except exports and file
	 * shortcuts. It is also added to the node report when its element is found and its parent is a
	 * process flow. When no element is found at all, a debug message also names the missing id.
	 * Every note graphic is added to the node report as well, and its element may be null.
	 */
	private void writeSkippedTaskGraphicNotifications (){
		HashMap<String, BaseElement> baseElements = egp.getBaseElements();
		HashMap<String, TaskGraphic> taskGraphics = egp.getTaskGraphics();
		Set<String> taskGraphicsKeys = taskGraphics.keySet();
	   	Iterator<String> tgIterator = taskGraphicsKeys.iterator();
	   	while (tgIterator.hasNext()){
	   		String key = tgIterator.next();
	   		TaskGraphic taskGraphic = taskGraphics.get(key);
	   		// Within this class, only createStep and createStepForData set isIncludedInCPF to
	   		// true, so this test picks out the graphics that neither of them used.
	   		if (taskGraphic.isIncludedInCPF() == false){
	   		   	String elementId = taskGraphic.getElementId();
	   		   	BaseElement baseElement = baseElements.get(elementId);
	   		   	// An id missing from base elements is retried as a code element, as elsewhere in
	   		   	// this class. The type name then falls back to one derived from the graphic when
	   		   	// the element gives none.
	   		   	if (baseElement == null){
	   		   		baseElement = EGPExtractor.getCodeElementForId(this, elementId);
	   		   	}	   		   	   	
		   		String nodeType = EGPUtility.getElementTypeName(bundle, baseElement);
		   		if (nodeType == null){
		   			nodeType = EGPUtility.getNodeTypeFromTaskGraphic(bundle, taskGraphic);
		   		}
	   		   	
	   		   	if (baseElement instanceof ExportTaskElement || baseElement instanceof ShortCutToFileElement){
	   		   		// write nothing if the base element is an export element or if the base element is a shortcut to file
	   		   	} else {	   		   	
			   		writeMessage("sasWarning notSupported",bundle.getString("NodeNoSup.txt").replace("${0}",taskGraphic.getLabel()).replace("${1}",nodeType),key);
	   		   	}
	   		   	if (baseElement == null){
	   		   		writeMessage("egpDebug", bundle.getString("ElementNotFound.txt").replace("${0}", elementId), "debug");
	   		   	} else {	   		   		
	   		   		if (includeInNodeReport(baseElement)){
	   		   			NodeConversionInformation nci = new NodeConversionInformation();
	   		   			nci.setBaseGraphic(taskGraphic);
	   		   			nci.setElement(baseElement);
	   		   			nodeConversionInformation.add(nci);
	   		   		}
	   		   	}
	   		}
	   	}
	   	
	   	Vector<NoteGraphic> noteGraphics = egp.getNoteGraphics();
	   	if (noteGraphics != null){	   		
		   	for (int i=0;i<noteGraphics.size();i++){
		   		NoteGraphic noteGraphic = noteGraphics.get(i);
		   		String elementId = noteGraphic.getElementId();
		   		BaseElement baseElement = baseElements.get(elementId);
	   		   	NodeConversionInformation nci = new NodeConversionInformation();
	   		   	nci.setBaseGraphic(noteGraphic);
	   		   	nci.setElement(baseElement);
	   		   	nodeConversionInformation.add(nci);
		   	}
	   	}		
	}
	
	/**
	 * Only elements whose parent is a process flow, as EGPUtility decides, appear in the node
	 * report. Other elements still get their warning from the caller.
	 */
	private boolean includeInNodeReport(BaseElement baseElement){
		if (EGPUtility.parentIsProcessFlow(egp, baseElement)){
			return true;
		}
		return false;
	}
	
	/**
	 * Decides whether a process element becomes a step. It returns true only when the id maps to a
	 * BaseSubmitableElement that is not a PublishAction, SendToTaskElement or CubeDetailExElement.
	 * An id missing from base elements always gives false. A debug note is written for it unless
	 * it is a known decision, or there is no decisions map and its graphic is excluded.
	 */
	private boolean stepIsNeeded(EGP egp, PFDProcessElement ele){

		HashMap<String, BaseElement> baseElements = egp.getBaseElements();
		BaseElement element = baseElements.get(ele.getId());
		
		if (element == null){
		   	HashMap<String, Decision> decisions = egp.getDecisions();
		   	if (decisions == null ){
		   		if (ele.getTaskGraphic().isIncludedInCPF() == false){
		   			return false;
		   		}
		   	}
		   	Decision decision = decisions == null ? null : decisions.get(ele.getId());
		   	if (decision != null){
		   		return false;
		   	}
		   	writeMessage("egpDebug", "WARNING: Need processing for  " + ele.getId(), "debug");
		   	return false;
		}

	   	// These three exclusions are tested before the BaseSubmitableElement check, so they take
	   	// effect even if these types are submittable.
	   	if (element instanceof PublishAction){
	   		return false;
	   	}
	   	
	   	if (element instanceof SendToTaskElement){
	   		return false;
	   	}
	   	
	   	if (element instanceof CubeDetailExElement){
	   		return false;
	   	}
	   	
	   	if (element instanceof BaseSubmitableElement){
		   	return true;
	   	}
	   	
	   	writeMessage("egpDebug", "WARNING: Need processing for  " + element.getClass() + " : " + element.getLabel(), "debug");
	   	return false;
	}
	
	/**
	 * Writes a debug note for any element outside the eight handled types listed here, and does
	 * nothing else. The element is still dispatched by the branches in generateStepsForPFDElement.
	 */
	private void checkForUnprocessedElement(BaseElement element){
		if (element instanceof EGTaskElement){
			return;
		}		
		if (element instanceof CodeTaskElement){
			return;
		}
		if (element instanceof SimpleQueryElement){
			return;
		}
		if (element instanceof QueryElement){
			return;
		}
		if (element instanceof ImportTaskElement){
			return;
		}
		if (element instanceof StoredProcessElement){
			return;
		}	
		if (element instanceof ExportTaskElement){
			return;
		}
		if (element instanceof AppendTask){
			return;
		}
		
		writeMessage("egpDebug", "WARNING: Need processing for  " + element.getClass() + " : " + element.getLabel(), "debug");
	}
	
	/**
	 * Walks the flow's process elements in order. Each needed element becomes a task step plus
	 * steps for its input and output data, all appended to one vector. Code is set up before the
	 * type dispatch because createStep reads it from the process element. Stored processes produce
	 * only warnings and no step. Shortcuts that still have no step afterwards are added by
	 * generateDataIslands.
	 */
	private Vector<Step> generateStepsForPFDElement(PFDElement pfdElement){

		HashMap<String, BaseElement> baseElements = egp.getBaseElements();
		
	   	Vector<PFDProcessElement> pfdProcessElements = pfdElement.getPfdProcessElements();
	   	Vector<Step> steps = new Vector<Step>();
	   	
	   	for (int i=0;i<pfdProcessElements.size();i++){
	   		PFDProcessElement ele = pfdProcessElements.get(i);
	   		BaseElement element = baseElements.get(ele.getId());
	   		
	   		if (stepIsNeeded(egp, ele)){	   			
		   		// This cast holds because stepIsNeeded returns true only for BaseSubmitableElement
		   		// instances.
		   		BaseSubmitableElement bse = (BaseSubmitableElement) element;
		   		handleCodeSetup(ele, bse);
				
		   		checkForUnprocessedElement(element);
	   			   			
		   		
		   		if (element instanceof ImportTaskElement){
		   			ImportTaskElement importTaskElement = (ImportTaskElement) element;
		   			EGPExtractor.getImportTaskDetails(this, importTaskElement);
		   			generateStepWithInputsAndOutputs(bse, ele, steps);
		   		} else if (element instanceof StoredProcessElement){
		     		StoredProcessElement storedProcessElement = (StoredProcessElement) element;	   			
		     		// The element type name appears twice in this message, as ${0} and ${2}. No
		     		// step is added for a stored process, only this warning and the note with its
		     		// path.
		     		writeMessage("sasWarning envIssues notSupported",bundle.getString("ElementNoSup.txt").replace("${0}", EGPUtility.getElementTypeName(bundle, (BaseSubmitableElement) element)).replace("${1}", storedProcessElement.getLabel()).replace("${2}", EGPUtility.getElementTypeName(bundle, (BaseSubmitableElement) element)),element.getId());
		     		writeMessage("sasNote envIssues notSupported",bundle.getString("StoredProcessPath.txt").replace("${0}", storedProcessElement.getStoredProcess().getPath()),element.getId());
		   		} else if (element instanceof ExportTaskElement){
	    			ExportTaskElement exportTaskElement = (ExportTaskElement) element;
	    			Vector<String> inputIds = exportTaskElement.getInputIds();
	    			// Only the first input id is examined to decide whether the export stays in
	    			// the flow. If that id names a code element, the export is marked eliminated.
	    			// If it is found nowhere, the export gets neither a step nor a message.
	    			String inputId = inputIds.get(0);
	    			BaseElement inputElement = baseElements.get(inputId);
	    			if (inputElement == null){	   				
	    				CodeElement codeElement = EGPExtractor.getCodeElementForId(this, inputId);
	    				if (codeElement != null){
	    					writeMessage("sasError",bundle.getString("OmitExportCodeInput.txt").replace("${0}", exportTaskElement.getLabel()),exportTaskElement.getId());
	    					exportTaskElement.setEliminatedFromFlow(true);	    					
	    				}
	    			} else {
	    				// Exports of an ODSResult, CodeTaskElement, Log or ProjectLog are marked
	    				// eliminated with an error and get no step.
	    				// generateConnectorsFromLinkElements later uses that flag to drop their
	    				// links silently.
	    				if (inputElement instanceof ODSResult){
	    					writeMessage("sasError",bundle.getString("OmitExport.txt").replace("${0}", exportTaskElement.getLabel()),exportTaskElement.getId());
	    					exportTaskElement.setEliminatedFromFlow(true);
	    				} else if (inputElement instanceof CodeTaskElement){
	    					writeMessage("sasError",bundle.getString("ExportProgramNoSup.txt").replace("${0}", exportTaskElement.getLabel()),exportTaskElement.getId());
	    					exportTaskElement.setEliminatedFromFlow(true);
	    				} else if (inputElement instanceof Log){
	    					writeMessage("sasError",bundle.getString("ExportLogNoSup.txt").replace("${0}", exportTaskElement.getLabel()),exportTaskElement.getId());
	    					exportTaskElement.setEliminatedFromFlow(true);
	    				} else if (inputElement instanceof ProjectLog){
	    					writeMessage("sasError",bundle.getString("ProjectLogNoSup.txt").replace("${0}", exportTaskElement.getLabel()),exportTaskElement.getId());
	    					exportTaskElement.setEliminatedFromFlow(true);
	    				} else {
		   			   		// An export of ordinary data stays as a code step. The export code
		   			   		// that handleCodeSetup placed on the process element is shown in the
		   			   		// report, wrapped in pre tags.
		   			   		writeMessage("sasWarning",bundle.getString("ElementReplaced.txt").replace("${0}", exportTaskElement.getLabel()),exportTaskElement.getId());
		   			   		writeMessage("sasCode viewCode dataNode","<pre>" + ele.getCode() + "</pre>", exportTaskElement.getId());	
		   			   		
		   			   		// Warn when the export does not overwrite existing output
		   			   		boolean overwriteExisting = exportTaskElement.getExportTask().isOverwriteExistingOutput();
		   			   		if (overwriteExisting == false){
		   			   			writeMessage("sasWarning",bundle.getString("NoOverwriteExisting.txt"),exportTaskElement.getId());
		   			   		}
		   			     		
		   			   		//Add message about expected output dataset for codegen to pick up and write to the report
		   			        WarningUtilities.writeExpectedOutputDataList(this, (BaseSubmitableElement) element);
		   			        
		   			        generateStepWithInputsAndOutputs(bse, ele, steps);
	    				}
	    			}
		   		} else if (element instanceof AppendTask){
		   			// Append tasks always get a step. The report shows the process element's code
		   			// in pre tags next to the replacement warning.
		   			AppendTask appendTask = (AppendTask) element;
			   		writeMessage("sasWarning",bundle.getString("AppendTableReplaced.txt").replace("${0}", appendTask.getLabel()),appendTask.getId());
	   			   	writeMessage("sasCode viewCode dataNode","<pre>" + ele.getCode() + "</pre>", appendTask.getId());		   			
		   			//Add message about expected output dataset for codegen to pick up and write to the report
		   			WarningUtilities.writeExpectedOutputDataList(this, (BaseSubmitableElement) element);
		   			generateStepWithInputsAndOutputs(bse, ele, steps);
		   		} else if (EGPUtility.isImportTypeTask(element)){
		   			EGTaskElement egTask = (EGTaskElement) element;
		   			ImportFile importFile = egTask.getImportFile();
		   			if (importFile.getName().length() > 0){
		   				Vector<DataDescriptor> eodl = egTask.getExpectedOutputDataList();
		   				for (int k=0; k<eodl.size(); k++){
		   					DataDescriptor dd = eodl.get(k);
		   					String serverName = dd.getServerName();
		   					if (serverName.equalsIgnoreCase("Local") == false){
		   						writeMessage("sasError",bundle.getString("ManualImport.txt").replace("${0}",importFile.getName()).replace("${1}",serverName).replace("${2}",element.getLabel()),element.getId());
		   					}
		   				}
		   			}
		     		generateStepWithInputsAndOutputs(bse, ele, steps);				
		   		} else {
		   			generateStepWithInputsAndOutputs(bse, ele, steps);
		   		}
	   		}
	   	}		   
	   	
	   	// Data islands are collected only after all task steps of this flow exist, so shortcuts
	   	// already given a step as a task's input or output are skipped there.
	   	generateDataIslands(pfdElement, steps);
	   	
	   	return steps;
	}	
	
	/**
	 * Adds the task's step first, then its input data steps, then its output data steps, so the
	 * task comes before its data in the vector. The task step is passed to the data helpers, where
	 * code for an external-file input to an import task is generated onto it.
	 */
	private void generateStepWithInputsAndOutputs(BaseSubmitableElement bse, PFDProcessElement ele, Vector<Step> steps){
   		CodeStep step = createStep(bse, ele);
   		steps.add(step);
		WarningUtilities.writeDependencyWarnings(this, ele, bse);
    	
		// Add messages about the conversion of the element
        WarningUtilities.writeBaseSubmitableElementMessages(this, bse, step);
        
        //retrieve inputs
        generateInputDataSteps(egp, bse, steps, step);
       
        // Add Output data steps
		generateOutputDataSteps(egp, bse, steps, step);
	}

	/**
	 * Generates prompt preamble code from the element's parameters and stores it on the element. A
	 * postamble that calls the cleanup macro, framed by two localized comment lines, is set only
	 * when the package reports that cleanup is needed. Otherwise the element's postamble is left
	 * untouched. createStep wraps the task code between the two.
	 */
	private void setupPromptCode(BaseSubmitableElement bse){
		PromptCodePackage pcp = CodeGenerator.generatePromptCode(egp, bundle, session.lookupLocale(), bse.getParameters());
		bse.setPromptPreambleCode(pcp.getCode());
		if (pcp.isCleanupNeeded()){		
			String postCode = "\n";
			postCode += "/*------------ " + bundle.getString("PromptCleanup.txt") + "-------------- */" + "\n";
			postCode += "%cleanupPromptValues();\n";
			postCode += "/*---------- " + bundle.getString("EndPromptCleanup.txt") + "------------ */\n";
			bse.setPromptPostambleCode(postCode);
		} 	

	}		
	
	/**
	 * Puts the element's code onto its process element, or reports why there is none. Exports get
	 * freshly generated export code. Copy-files and transfer tasks get only an error, and a
	 * transfer is reported as an upload when its operation lists any files and as a download
	 * otherwise. Stored processes get nothing here. Every other type has its code fetched by
	 * EGPExtractor, and createStep later reads that code from the process element.
	 */
	private void handleCodeSetup(PFDProcessElement ele, BaseSubmitableElement element){
		if (element instanceof ExportTaskElement){
			ExportTaskElement exportTaskElement = (ExportTaskElement) element;
			String code = CodeGenerator.generateExportCode(this, exportTaskElement);		  
			ele.setCode(code);
		} else if (EGPUtility.isCopyFilesTask(element)){
		   	writeMessage("sasError",bundle.getString("CopyFilesNoSup.txt").replace("${0}", element.getLabel()),element.getId());
		} else if (EGPUtility.isTransferTask(element)){
		   	EGTaskElement egTask = (EGTaskElement) element;
		   	if (egTask.getTransferOperation().getFiles().size() > 0){
			   	writeMessage("sasError",bundle.getString("UploadTaskNoSup.txt").replace("${0}", element.getLabel()),element.getId());
		   	} else {
			   	writeMessage("sasError",bundle.getString("DownloadTaskNoSup.txt").replace("${0}", element.getLabel()),element.getId());
		   	}
		} else if (!(element instanceof StoredProcessElement)){
			EGPExtractor.getCodeForElement(this, ele);
		}
	}	
	
	/**
	 * Adds steps for data the task produces. An export's output shortcut is found in the
	 * parent-indexed shortcut map under the export's own id. The job recipe's output list adds the
	 * rest, keeping only ids that name a BaseShortCutElement. A null from createStepForOutputData
	 * means that shortcut already has a step, so nothing is added.
	 */
	private void generateOutputDataSteps(EGP egp, BaseSubmitableElement bse, Vector<Step> steps, CodeStep step){
	   	HashMap<String, BaseElement> baseElements = egp.getBaseElements();

	   	// Add ExportTask  pointed to data children, ie, exports
	   	if (bse instanceof ExportTaskElement){
	   		HashMap<String, BaseShortCutElement> pis = egp.getParentIndexedShortcuts();
	   		BaseShortCutElement outputDataElement = pis.get(bse.getId());
	   		if (outputDataElement != null){
	   			CodeStep dataCodeStep = createStepForOutputData(bse, outputDataElement, step);
	   			if (dataCodeStep != null){
	   				steps.add(dataCodeStep);
	   			}
	   		}
	   	}
	   	
	   	Vector<String> outputDataList = bse.getJobRecipe().getOutputDataList();
	   	if (outputDataList != null){			    	  
	   		for (int k=0;k<outputDataList.size();k++){
	   			String outputDataId = outputDataList.get(k);
	   			BaseElement outputDataElement = baseElements.get(outputDataId);				
	   			if (outputDataElement != null){
	   				if (outputDataElement instanceof BaseShortCutElement){
	   					BaseShortCutElement baseShortcutElement = (BaseShortCutElement) outputDataElement;				    					
	   					CodeStep dataCodeStep = createStepForOutputData(bse, baseShortcutElement, step);
	   					if (dataCodeStep != null){
	   						steps.add(dataCodeStep);
	   					}	    	  
	   				}
	   			}				
	   		}
	   	}		   
	}
		
	/**
	 * Adds steps for the task's inputs that are shortcuts. Non-shortcut inputs get only a debug
	 * note. An id missing from base elements is looked up among code elements. A CodeElement found
	 * there gets an error saying last-submitted code is not supported, and anything else gets a
	 * debug note.
	 */
	private void generateInputDataSteps(EGP egp, BaseSubmitableElement bse, Vector<Step> steps, CodeStep step){

	   	HashMap<String, BaseElement> baseElements = egp.getBaseElements();
	   	Vector<String> inputDataList = bse.getInputIds();
	   	if (inputDataList != null){
	   		for (int k=0;k<inputDataList.size();k++){
	   			String inputDataId = inputDataList.get(k);
	   			BaseElement inputDataElement = baseElements.get(inputDataId);
	   			if (inputDataElement != null){	   						    				
	   				if (inputDataElement instanceof BaseShortCutElement){
	   					BaseShortCutElement baseShortcutElement = (BaseShortCutElement) inputDataElement;
	   					CodeStep dataCodeStep = createStepForInputData(bse, baseShortcutElement, step);					
	   						    					
						// The shortcut's own step was created just above, and the import code is
						// generated onto the task step, not onto the data step. This happens even
						// when the data step already existed. The report shows the code only when
						// the generator returns true.
						if (baseShortcutElement instanceof ShortCutToFileElement && bse instanceof ImportTaskElement){
							ShortCutToFileElement shortcutToFileElement = (ShortCutToFileElement) baseShortcutElement;
							ImportTaskElement importTaskElement = (ImportTaskElement) bse;
							boolean showCodeInReport = CodeGenerator.generateImportExternalFileCode(this, shortcutToFileElement, importTaskElement, step);
							if (showCodeInReport){
						   		writeMessage("sasWarning",bundle.getString("StudioGen.txt").replace("${0}",step.getLabel()),importTaskElement.getId());
						   		writeMessage("sasCode viewCode dataNode","<pre>" + step.getParameters().getCode() + "</pre>", importTaskElement.getId());	
							}
						} 
	   					if (dataCodeStep != null){
	   						steps.add(dataCodeStep);
	   					}		    					
	   				} else {
	   					writeMessage("egpDebug","WARNING: Input " + inputDataElement.getLabel() + " to " + bse.getLabel() + " is not a BaseShortCutElement", "debug");
	   				}
	  			}	else {
	  				inputDataElement = EGPExtractor.getCodeElementForId(this, inputDataId);
	  				if (inputDataElement != null){
	  					if (inputDataElement instanceof CodeElement){
	  						writeMessage("sasError",bundle.getString("LastSubmittedCodeNoSup.txt").replace("${0}",inputDataElement.getLabel()).replace("${1}", bse.getLabel()),bse.getId());
	  					} else {
	  						writeMessage("egpDebug", "WARNING: Input " + inputDataId + " not found in base elements.", "debug");	  						
	  					}
	  				} else {
	  					writeMessage("egpDebug", "WARNING: Input " + inputDataId + " not found in base elements.", "debug");
	  				}	  				
	  			}
	   		}
	   	} 		
	}
	
	   /****************
	    * 
	    *    Look for data islands and create steps
	    */
	
	private void generateDataIslands(PFDElement pfdElement, Vector<Step> steps){
		// Creates steps for shortcuts in this flow that no task consumed or produced. Shortcuts in
		// other containers, ODSResult shortcuts and shortcuts to tasks are skipped. A shortcut fed
		// by an export that has no step yet gets an error and no step. Steps come out in HashMap
		// key order, so their order is not that of the project file.
		HashMap<String, BaseElement> baseElements = egp.getBaseElements();
	    	 		
	   	Set<String> baseElementKeys = baseElements.keySet();
	   	Iterator<String> beIterator = baseElementKeys.iterator();
	   	while (beIterator.hasNext()){
	   		String key = beIterator.next();
	   		BaseElement be = baseElements.get(key);
			if (be instanceof BaseShortCutElement){
				BaseShortCutElement baseShortCutElement = (BaseShortCutElement) be;	
				BaseElement inputElement = null;
				String inputId = baseShortCutElement.getInputId();
				if (inputId != null && inputId.length() > 0){
					inputElement = baseElements.get(inputId);
				}
				// Only do for elements of this flow, skipping ODSResult elements
				if (be instanceof ODSResult == false){
					if (be.getContainer().equalsIgnoreCase(pfdElement.getId())){		
						if (inputElement != null && inputElement instanceof ExportTaskElement){
			   				if (baseShortCutElement.isStepCreated() == false){
								writeMessage("sasError",bundle.getString("OmitExportedFile.txt").replace("${0}", be.getLabel()).replace("${1}", inputElement.getLabel()),be.getId());
								continue;
			   				}
						}; 		
						if (baseShortCutElement instanceof ShortCutToTask == false) {
							// A null task and a null task step are passed for islands. The call
							// returns null for a shortcut that already got a step, which keeps it
							// from being added twice.
							CodeStep step = createStepForInputData(null, baseShortCutElement, null);
							if (step != null){
								steps.add(step);
							}
						}
					}
				}
			}	   		
	   	}				
	}
	
	/**
	 * Builds the step for a task. The step id is the graphic's id and the egId is the element id,
	 * so portPairs and the connectors address the step by element id. Prompt code is generated
	 * first because both branches wrap the task code in its preamble and postamble. The graphic is
	 * then marked as included, which keeps it out of the skipped-node warnings, and a node report
	 * entry links the graphic, the step and the element.
	 */
	private CodeStep createStep(BaseSubmitableElement element, PFDProcessElement ele){
		TaskGraphic taskGraphic = ele.getTaskGraphic();
		CodeStep step = new CodeStep();
		step.setEgId(ele.getId());
		step.setId(taskGraphic.getId());
		setupPromptCode(element);
		
		// For a studio task, the code is the preamble, then the stored code, then the postamble.
		// The serialized parameter list gets the same wrapping inside its code template.
		if (EGPUtility.isSASStudioTask(element)){
			step.setType("task");
			EGTaskElement studioTask = (EGTaskElement) element;
			CodeStep.Parameters parameters = step.getParameters();
			parameters.setCode(element.getPromptPreambleCode() + studioTask.getSettings().getCtmSsdCode() + element.getPromptPostambleCode());
			String codeTemplate = studioTask.getSettings().getCtmParmsList();
			String promptPreamble = element.getPromptPreambleCode();
			String promptPostamble = element.getPromptPostambleCode(); 
			if (promptPreamble.length() > 0 || promptPostamble.length() > 0 ){
				// The preamble goes right after the opening CDATA marker and the postamble right
				// before the closing one. With the template
				// <CodeTemplate><![CDATA[X]]></CodeTemplate>, preamble P and postamble Q, the
				// result is <CodeTemplate><![CDATA[PXQ]]></CodeTemplate>. The closing marker is
				// searched for in the already modified string, and a missing marker leaves that
				// side unchanged.
				int codeTemplateStartIndex = codeTemplate.indexOf("<CodeTemplate><![CDATA[");
				if (codeTemplateStartIndex > -1){
					codeTemplateStartIndex += (new String("<CodeTemplate><![CDATA[").length());					
					codeTemplate = codeTemplate.substring(0, codeTemplateStartIndex) + promptPreamble + codeTemplate.substring(codeTemplateStartIndex, codeTemplate.length()) ;
				}
				int codeTemplateEndIndex = codeTemplate.indexOf("]]></CodeTemplate>");
				if (codeTemplateEndIndex > -1){
					codeTemplate = codeTemplate.substring(0, codeTemplateEndIndex) + promptPostamble + codeTemplate.substring(codeTemplateEndIndex, codeTemplate.length());
				}
			}
			parameters.setSerializedData(codeTemplate);
		} else {					
			// Only graphics of type Task, ignoring case, get the type code here. Other steps keep
			// whatever type a new CodeStep starts with.
			if (taskGraphic.getType().equalsIgnoreCase("Task")) {
				step.setType("code");
			}
			String code = ele.getCode();
			// Code consisting of exactly one CR LF pair is treated as empty, so the step code is
			// then only the prompt preamble and postamble.
			if (ele.getCode().equals("\r\n")){
				code="";
			}
			step.getParameters().setCode(element.getPromptPreambleCode() + code + element.getPromptPostambleCode());
		}	
		
		if (element != null){
			step.setLabel(element.getLabel());
			step.setName(element.getLabel());
		}
		// The step takes the graphic's position and visibility, so the converted flow keeps the
		// drawn layout.
		step.getProperties().setLeft(taskGraphic.getPosX());
		step.getProperties().setTop(taskGraphic.getPosY());
		step.getProperties().setVisible(taskGraphic.isVisible());

		taskGraphic.setIncludedInCPF(true);
		NodeConversionInformation nci = new NodeConversionInformation();
		nci.setBaseGraphic(taskGraphic);
		nci.setCodeStep(step);
		nci.setElement(element);
		nodeConversionInformation.add(nci);
		return step;
	}
	
	/**
	 * Builds one step for a data shortcut, at most once per shortcut. The stepCreated flag makes
	 * every later call return null, and it is set only after the type-specific code has been
	 * generated. Code comes from one of four handlers chosen by shortcut type, and any other type
	 * gets a step with no code set here. Calls for inputs also write the input data warning, with
	 * bse null for data islands.
	 */
	private CodeStep createStepForData(BaseShortCutElement baseShortcutElement, BaseSubmitableElement bse, CodeStep codeStep, boolean isOutput){
		
	   	if (baseShortcutElement.isStepCreated()){
	   		return null;
	   	}	  
	   	CodeStep step = new CodeStep();
	   	// Graphics are keyed by the same id as the shortcut element. The step's label comes from
	   	// the graphic, not from the element.
	   	TaskGraphic taskGraphic = egp.getTaskGraphics().get(baseShortcutElement.getId());	
	   	String label = taskGraphic.getLabel();    
	   	step.setLabel(label);	
	   	step.setName(label);
	   		
	   	taskGraphic.setIncludedInCPF(true);
	   	step.setEgId(baseShortcutElement.getId());	   	    
	   	step.setId(taskGraphic.getId());
	   	
	   	step.setType("code");
	   	step.getProperties().setLeft(taskGraphic.getPosX());
	   	step.getProperties().setTop(taskGraphic.getPosY());
	   	step.getProperties().setVisible(taskGraphic.isVisible());
	   		    	  
	   	NodeConversionInformation nci = new NodeConversionInformation();
	   	nci.setBaseGraphic(taskGraphic);
	   	nci.setCodeStep(step);
	   	nci.setElement(baseShortcutElement);
	   	nodeConversionInformation.add(nci);
	   		
	   	if (baseShortcutElement instanceof ShortCutToDataElement){
	   		processShortCutToDataElementStep(this, step, bse, baseShortcutElement, isOutput);
	   	}
	   	else if (baseShortcutElement instanceof ShortCutToFileElement){
	   		processShortCutToFileStep(step, bse, baseShortcutElement, codeStep);    			   		  
	   	}
	   	else if (baseShortcutElement instanceof OMDataElement){
	   		processOMDataElementStep(step, bse, baseShortcutElement, codeStep);
		}
		else if (baseShortcutElement instanceof ShortCutToInfoMap){
			processShortCutToInfoMapStep(this, step, baseShortcutElement, codeStep);
		}
		baseShortcutElement.setStepCreated(true);		
		if(isOutput == false){
			WarningUtilities.writeInputElementDataWarning(this, bse, baseShortcutElement, baseShortcutElement.getId());
		}
		return step;
	}
	
	/**
	 * The Data record is found through the shortcut's parent id. CodeGenerator.generateViewCode
	 * runs first, and then the step takes the data's view code, which the report also shows under
	 * the data id. Without a matching Data record, only a debug note is written and the step gets
	 * no code. processFlowExtractor is always this at the call site.
	 */
	private void processShortCutToDataElementStep(EGProcessFlowExtractor processFlowExtractor, CodeStep step, BaseSubmitableElement bse, BaseShortCutElement baseShortcutElement, boolean output){
 		HashMap<String, Data> dataList = egp.getDataList();
       	
 		Data data = dataList.get(((ShortCutToDataElement)baseShortcutElement).getShortcutParent());
 		if (data != null){
 			
	   		CodeGenerator.generateViewCode(processFlowExtractor, data, bse, step, output);
			step.getParameters().setCode(data.getSasViewCode());	 			
			
	   	  	writeMessage("sasWarning",bundle.getString("BogusDataNode.txt").replace("${0}", step.getLabel()).replace("${1}", EGPUtility.getElementTypeName(bundle, baseShortcutElement)),data.getId());
	   	  	writeMessage("sasCode viewCode dataNode", "<pre>" + data.getSasViewCode() + "</pre>",data.getId());		
	   	} else {
	   		writeMessage("sasDebug", "DEBUG: The data element was not found for " + baseShortcutElement.getLabel(), "debug");
	   	}    	
	}
	
	/**
	 * Unlike a shortcut to data, the Data record here is looked up under the OM element's own id.
	 * The generator receives the task step codeStep, which is null for data islands, and the data
	 * step then copies the data's view code.
	 */
	private void processOMDataElementStep(CodeStep step, BaseSubmitableElement bse, BaseShortCutElement baseShortcutElement, CodeStep codeStep){
   		OMDataElement omDataElement = (OMDataElement) baseShortcutElement;
   		Data dataObject = egp.getDataList().get(omDataElement.getId());
   		CodeGenerator.generateOMDataCode(this, omDataElement,bse,dataObject,codeStep);

   		step.getParameters().setCode(dataObject.getSasViewCode());
   		writeMessage("sasWarning",bundle.getString("GeneratedImportNode.txt").replace("${0}", step.getLabel()).replace("${1}", EGPUtility.getElementTypeName(bundle, baseShortcutElement)),omDataElement.getId());
   		writeMessage("sasCode viewCode dataNode","<pre>" + dataObject.getSasViewCode() + "</pre>", omDataElement.getId());
	}
	
	/**
	 * The information map is found through the shortcut's parent. The generator writes the code
	 * straight onto the data step, and the report then shows that code.
	 */
	private void processShortCutToInfoMapStep(EGProcessFlowExtractor processFlowExtractor, CodeStep step, BaseShortCutElement baseShortcutElement, CodeStep codeStep){
		ShortCutToInfoMap imDataElement = (ShortCutToInfoMap) baseShortcutElement;
   		HashMap<String, InformationMap> informationMapHash = egp.getInformationMapList();
   		InformationMap informationMap = informationMapHash.get(imDataElement.getParent());
   		CodeGenerator.generateInformationMapCode(processFlowExtractor,imDataElement,informationMap,step);
   		writeMessage("sasWarning",bundle.getString("GeneratedImportNode.txt").replace("${0}", step.getLabel()).replace("${1}", EGPUtility.getElementTypeName(bundle, baseShortcutElement)),imDataElement.getId());
   		writeMessage("sasCode viewCode dataNode","<pre>" + step.getParameters().getCode() + "</pre>",imDataElement.getId());			
	}
	
	/**
	 * Data is embedded in the code only when the task reading the file is an ImportTaskElement
	 * that asks for it. For any other task, or a null task as for data islands, the flag is false.
	 * The generator stores the code on the shortcut, and the step copies it from there.
	 */
	private void processShortCutToFileStep(CodeStep step, BaseSubmitableElement bse, BaseShortCutElement baseShortcutElement, CodeStep codeStep){
   		boolean isEmbedDataInCode = false;
   		if (bse instanceof ImportTaskElement){
   			ImportTaskElement importTaskElement = (ImportTaskElement) bse;
    		isEmbedDataInCode = importTaskElement.isEmbedDataInCode();
   		}
   		ShortCutToFileElement shortcutToFileElement = (ShortCutToFileElement) baseShortcutElement;
   		CodeGenerator.generateExternalFileCode(egp,shortcutToFileElement,codeStep,bundle,isEmbedDataInCode);    		   		   		
   		step.getParameters().setCode(shortcutToFileElement.getCode());
   		writeMessage("sasWarning",bundle.getString("GeneratedImportNode.txt").replace("${0}", step.getLabel()).replace("${1}", EGPUtility.getElementTypeName(bundle, baseShortcutElement)) ,shortcutToFileElement.getId());
   		writeMessage("sasCode viewCode dataNode","<pre>" + shortcutToFileElement.getCode() + "</pre>",shortcutToFileElement.getId());
	}
	
	/**
	 * The two wrappers differ only in the isOutput flag. The flag decides whether the input
	 * warning is written and is passed to the view code generator for shortcuts to data.
	 */
	private CodeStep createStepForOutputData(BaseSubmitableElement bse, BaseShortCutElement baseShortcutElement, CodeStep codeStep){
		return createStepForData(baseShortcutElement, bse, codeStep, true);
	}
	
	private CodeStep createStepForInputData(BaseSubmitableElement bse, BaseShortCutElement baseShortcutElement, CodeStep codeStep){			
		return createStepForData(baseShortcutElement, bse, codeStep, false);
	}
		
	/**
	 * Creates an input port and then an output port for each step, in step order, and registers
	 * the pair under the step's egId. Three steps give six ports: in1, out1, in2, out2, in3, out3.
	 * Connector builders resolve ids only through this map, so a step that is not registered here
	 * cannot be connected.
	 */
	private Vector<Port> generatePortsFromSteps(Vector<Step> steps){
		Vector<Port> ports = new Vector<Port>();
		for (int i=0;i<steps.size();i++){
			Step step = steps.get(i);
			Port inputPort = new Port(step, "input");
			ports.add(inputPort);
			Port outputPort = new Port(step, "output");
			ports.add(outputPort);
			PortPair pp = new PortPair(inputPort, outputPort);
			portPairs.put(step.getEgId(), pp);
		}
		return ports;
	}
	
	/**
	 * Derives connectors from the data lists of every submittable element whose container matches
	 * this flow, ignoring case. Shortcut inputs are wired by generateConnectorForShortcut. An
	 * export's parent-indexed output shortcut and each recipe output shortcut are wired by
	 * generateConnectorForOutputShortcut. Empty input ids are skipped, and inputs that are a
	 * ProjectLog, CodeTaskElement or Log are passed over without a message.
	 */
	private Vector<Connector> generateConnectorsFromElementInputandOutputIDs(PFDElement pfdElement){
		Vector<Connector> connectors = new Vector<Connector>();
		
		writeMessage("sasNote", bundle.getString("Relinking.txt"),"ignore");
		HashMap<String, BaseElement> baseElements = egp.getBaseElements();
	   	
	   	Set<String> baseElementKeys = baseElements.keySet();
	   	Iterator<String> beIterator = baseElementKeys.iterator();
	   	while (beIterator.hasNext()){
	   		String key = beIterator.next();
	   		BaseElement be = baseElements.get(key);
			if (be.getContainer().equalsIgnoreCase(pfdElement.getId())){
		   		if (be instanceof BaseSubmitableElement){
		   			BaseSubmitableElement bte = (BaseSubmitableElement) be;	   	
		   			Vector<String> inputIds = bte.getInputIds();		   			
		   			if (inputIds != null){
		   				for (int j=0;j<inputIds.size();j++){
		   					String bteInputId = inputIds.get(j);
		   					if (bteInputId.equalsIgnoreCase("") == false){
				   				BaseElement inputDataElement = baseElements.get(bteInputId);
				   				if (inputDataElement != null){
				   					if (inputDataElement instanceof BaseShortCutElement){
				   						generateConnectorForShortcut(bte, (BaseShortCutElement) inputDataElement, connectors);
				   					} else {
				   						if (inputDataElement instanceof ProjectLog || inputDataElement instanceof CodeTaskElement || inputDataElement instanceof Log){
				   						} else {
				   							writeMessage("sasWarning egpDebug","WARNING: Input Data Element not a BaseShortCutElement. More code is needed.", "debug");
				   						}
				   					}
				   				}
		   					}
		   				}		   				
		   			}
		   			
		   			if (bte instanceof ExportTaskElement){
		   		   		HashMap<String, BaseShortCutElement> parentIndexedShortcuts = egp.getParentIndexedShortcuts();		   				
		   				BaseShortCutElement outputDataElement = parentIndexedShortcuts.get(bte.getId());
			   			if (outputDataElement != null){
			   				generateConnectorForOutputShortcut (bte, outputDataElement, connectors);
			   			}
		   			}
					
		   			Vector<String> outputDataList = bte.getJobRecipe().getOutputDataList();
				  	if (outputDataList != null && outputDataList.size() > 0){
		                for (int m=0;m<outputDataList.size();m++){
		                   	String outputId = outputDataList.get(m);
		                   	BaseElement outputDataElement = baseElements.get(outputId);		               		
		                   	if (outputDataElement != null){
		                   		if (outputDataElement instanceof BaseShortCutElement){
		                   			generateConnectorForOutputShortcut (bte, (BaseShortCutElement) outputDataElement, connectors);
		                   		} else {
		                   			writeMessage("sasWarning egpDebug","WARNING: Output Data Element not a BaseShortCutElement. More code is needed.", "debug");
		                   		}
		                   	}
		                }
		           	}
		        }
			}
	   	}
		return connectors;
	}
	
	/**
	 * Connects the task's output port to the shortcut's input port, in that direction. If either
	 * side has no registered pair, nothing is added.
	 */
	private void generateConnectorForOutputShortcut (BaseSubmitableElement baseSubmitableElement, BaseShortCutElement outputDataElement, Vector<Connector> connectors){

		Port outputPort = getPortIdForElement(baseSubmitableElement.getId(), false, portPairs);
		Port inputPort = getPortIdForElement(outputDataElement.getId(), true, portPairs);
		if (inputPort != null && outputPort != null){
			String outputPortId = outputPort.getId();
			String inputPortId = inputPort.getId();
			Connector connector = new Connector(outputPortId, inputPortId);
			connectors.add(connector);
		}		
	}
	
	
	/**
	 * Wires a data shortcut into the task that reads it, from the shortcut's output port to the
	 * task's input port. It then wires the shortcut's own upstream sources into the shortcut's
	 * input port. A shortcut to data may list several sources, and each one gives a connector. A
	 * shortcut to a file has at most one source. Any end without a registered pair drops that
	 * connector without a message.
	 */
	private void generateConnectorForShortcut(BaseSubmitableElement baseSubmitableElement, BaseShortCutElement shortCutElement, Vector<Connector> connectors){
		String baseSubmitableElementId = baseSubmitableElement.getId();
		Connector connector = null;		
		String shortCutId = shortCutElement.getId();
		HashMap<String, BaseElement> baseElements = egp.getBaseElements();
		
		// The shortcut is looked up again under its own id, and connectors are made only when it
		// is found. An empty id takes the else branch, which tries the port lookup with the empty
		// key and checks whether the data is reachable.
		if (shortCutId.equalsIgnoreCase("") == false){
			String shortcutElementId = null;
			BaseElement shortcutElement = baseElements.get(shortCutId);
			if (shortcutElement != null){
				shortcutElementId = shortcutElement.getId();
				Port inputPort = getPortIdForElement (baseSubmitableElementId, true, portPairs);
				Port outputPort = getPortIdForElement (shortcutElementId, false, portPairs);
				if (inputPort != null && outputPort != null){	
					String outputPortId = outputPort.getId();
					String inputPortId = inputPort.getId();
					connector = new Connector(outputPortId, inputPortId);					
					connectors.add(connector);				
				}

				if (shortCutElement instanceof ShortCutToDataElement){
					// The cast is applied to the element found under the shortcut's id, not to the
					// parameter itself.
					ShortCutToDataElement sde = (ShortCutToDataElement) shortcutElement;
					Vector<String> inputIds = sde.getInputListIds();
					if (inputIds != null){
						for (int k=0;k<inputIds.size();k++){
							String id = inputIds.get(k);				
							Port inputPort1 = getPortIdForElement (shortcutElementId, true,portPairs);
							Port outputPort1 = getPortIdForElement(id,false,portPairs);
							if (inputPort1 != null && outputPort1 != null){				
								String outputPortId = outputPort1.getId();
								String inputPortId = inputPort1.getId();
								connector = new Connector(outputPortId, inputPortId);
								connectors.add(connector);					
							}
						}
					}			
				} else if (shortCutElement instanceof ShortCutToFileElement) {
					ShortCutToFileElement sde = (ShortCutToFileElement) shortcutElement;
					String inputId = sde.getInputId();
					if (inputId != null && inputId.length() > 0){
						Port inputPort1 = getPortIdForElement (shortcutElementId, true, portPairs);
						Port outputPort1 = getPortIdForElement (inputId, false, portPairs);
						if (inputPort1 != null && outputPort1 != null){				
							String outputPortId = outputPort1.getId();
							String inputPortId = inputPort1.getId();
							connector = new Connector(outputPortId,inputPortId);
							connectors.add(connector);					
						}
					}					
				} 
			}
		} else {
			writeMessage("sasNote", bundle.getString("ConnectingData.txt").replace("${0}", shortCutElement.getLabel()).replace("${1}", baseSubmitableElement.getLabel()),"ignore");						

			Port inputPort = getPortIdForElement (baseSubmitableElementId, true, portPairs);
			Port outputPort = getPortIdForElement (shortCutElement.getId(),false, portPairs);
			if (inputPort != null && outputPort != null){				
				String outputPortId = outputPort.getId();
				String inputPortId = inputPort.getId();
				connector = new Connector(outputPortId, inputPortId);
				connectors.add(connector);					
			} else if (outputPort == null){
				writeMessage("sasWarn","WARNING: Output port for shortcut element not found.","debug");
			}			
			
			if (shortCutElement instanceof ShortCutToDataElement){
				boolean available = EGPUtility.dataAvailable((ShortCutToDataElement) shortCutElement);
				if (available == false){
					// The label is appended after the bundle text rather than placed into a
					// placeholder.
					writeMessage("sasError", bundle.getString("DataAccessFailed.txt") + shortCutElement.getLabel(),"debug");
				}
			}
		}	
	}
	
	/**
	 * Turns each link drawn in this flow into a connector from the source's output port to the
	 * target's input port. When the direct lookup fails, findConnectingPort retries, and that
	 * retry succeeds only for a shortcut to data. An unresolved link gives a warning on both ends
	 * when either end is a note. It gives nothing when the target is an export eliminated earlier,
	 * and a debug note otherwise.
	 */
	private Vector<Connector> generateConnectorsFromLinkElements(PFDElement pfdElement){
		writeMessage("sasNote", bundle.getString("GeneratingConnectors.txt"),"ignore");
		
		Vector<LinkElement>linkElements = egp.getLinkElements();
		
	   	Vector<Connector> connectors = new Vector<Connector>();
	   	for (int i=0;i<linkElements.size();i++){
	   		LinkElement linkElement = linkElements.get(i);
	   		if (pfdElement.getId().equalsIgnoreCase(linkElement.getContainer())){
		   		String sourceEGId = linkElement.getLinkFrom();
		   		String targetEGId = linkElement.getLinkTo();
		   		
		   		String inputPortId=null, outputPortId=null;

		   		Port inputPort = getPortIdForElement(targetEGId,true,portPairs);        	
		   		if (inputPort != null){
		   			inputPortId = inputPort.getId();
		   		} else {
		   			inputPort = findConnectingPort(targetEGId, true, portPairs);
		   			if (inputPort != null){
		   				inputPortId = inputPort.getId();
		   			}
		   		}
		   		
		   		Port outputPort = getPortIdForElement(sourceEGId, false, portPairs);
		   		if (outputPort != null){
		   			outputPortId = outputPort.getId();
		   		} else {
		   			outputPort = findConnectingPort(sourceEGId, false, portPairs);
		   			if (outputPort != null){
		   				outputPortId = outputPort.getId();
		   			}
		   		}
	   			
		   		if (inputPort != null && outputPort != null){			   			
		   			Connector c = new Connector(outputPortId, inputPortId);		   			
		   			// Only link-derived connectors get the Dash line style in this class.
		   			c.getProperties().setLinestyle("Dash");		   			
		   			connectors.add(c);
		   		} else {
		   			HashMap<String, BaseElement> baseElements = egp.getBaseElements();
		   			BaseElement sourceElement = baseElements.get(sourceEGId);
		   			BaseElement targetElement = baseElements.get(targetEGId);
		   			if (sourceElement != null && targetElement != null){
		   				if (sourceElement instanceof NoteElement  ||  targetElement instanceof NoteElement ){
		   					String message = bundle.getString("LinkEliminated.txt").replace("${0}", sourceElement.getLabel()).replace("${1}", targetElement.getLabel());
		   					writeMessage("sasWarning", message, sourceEGId);		   					
		   					writeMessage("sasWarning",message, targetEGId);
		   				} else if (targetElement instanceof ExportTaskElement && ((ExportTaskElement)targetElement).isEliminatedFromFlow()) {
		   					
		   				} else {
		   					writeMessage("egpDebug","DEBUG: No connector for " + sourceEGId + " to " + targetEGId, "debug");
		   				}
		   			} else {
		   				writeMessage("egpDebug","DEBUG: No connector for " + sourceEGId + " to " + targetEGId,"debug");
		   			}
		   		}
	   		}
	   	}

		return connectors;			
	}
	
	/**
	 * Fallback lookup for an element that has no pair under the given id. Only a
	 * ShortCutToDataElement is retried, under the id the element reports for itself. Anything
	 * else, or an unknown id, gives null.
	 */
	private Port findConnectingPort(String elementId, boolean inputPort, HashMap<String, PortPair> portPairs ){
		Port connectingPort = null;
		HashMap<String, BaseElement> baseElements = egp.getBaseElements();
		BaseElement element = baseElements.get(elementId);
		if (element != null){
			if (element instanceof ShortCutToDataElement) {
				return getPortIdForElement(element.getId(), inputPort, portPairs);
			}
		}		
		return connectingPort;
	}
		
	/**
	 * Returns the input or output half of the pair registered for the id. Returns null when no
	 * step was registered under that id.
	 */
	private Port getPortIdForElement(String elementId, boolean inputPort, HashMap<String, PortPair> portPairs){
		PortPair pp = portPairs.get(elementId);
		if (pp != null){
			if (inputPort){
				return pp.getInputPort();
			} else {
				return pp.getOutputPort();
			}
		}
		return null;
	}
	
	/**
	 * Generates the conversion report first and stores it in the CPF properties, so the JSON
	 * carries a report built from the state at this point. The whole CPF is serialized into one
	 * string and written as UTF-8 to the given file, replacing any previous content.
	 */
	private void writeCPF(String cpfFileName) throws Exception {
		cpf.getProperties().setConversionReport(ConversionReportUtilities.generateReport(this));
		OutputStreamWriter w = new OutputStreamWriter(new FileOutputStream(cpfFileName), "UTF-8");
		PrintWriter out = new PrintWriter(w);
		ObjectMapper mapper = new ObjectMapper();
		// serializer uses Jackson annotations first, then JAXB annotations
		AnnotationIntrospector primary = new JacksonAnnotationIntrospector();
		AnnotationIntrospector secondary = new JaxbAnnotationIntrospector();
		AnnotationIntrospector pair = new AnnotationIntrospector.Pair(primary, secondary);
		mapper.getSerializationConfig().setAnnotationIntrospector(pair);
		String cpfJson = mapper.writeValueAsString(cpf);	   		
		out.write(cpfJson);
		w.close();
		out.close();
	}

	/**
	 * Appends a message, with no filtering or deduplication. tags is a space-separated set such as
	 * sasWarning notSupported. name is either the id of the element concerned or a bucket word
	 * such as debug, general or ignore, as the calls in this class use it.
	 */
	public void writeMessage(String tags, String message, String name){
		Message msg = new Message(message, tags, name);
		messages.add(msg);
	}

	public Vector<Message> getMessages(){
		return messages;
	}
	
	public String getLocalCPFFile() {
		return localCPFFile;
	}

	public void setLocalCPFFile(String localCPFFile) {
		this.localCPFFile = localCPFFile;
	}

	public String getLocalEGPFile() {
		return localEGPFile;
	}

	public void setLocalEGPFile(String localEGPFile) {
		this.localEGPFile = localEGPFile;
	}
	
	public String getLocalHTMLFile() {
		return localHTMLFile;
	}

	public void setLocalHTMLFile(String localHTMLFile) {
		this.localHTMLFile = localHTMLFile;
	}
	
	/**
	 * Deletes the downloaded project, the CPF file and the HTML temp file. Each deletion has its
	 * own try block, so a failure on one still lets the others run. The unpacked directory is not
	 * included here; the constructor removes it outside debug mode.
	 */
	public void clearLocalFiles () {
		File f = null;
	
		try {
			f = new File(localCPFFile);
			f.delete();
		} catch (Exception e){
			e.printStackTrace();
		}
		
		try {			
			f = new File(localEGPFile);
			f.delete();
		} catch (Exception e){
			e.printStackTrace();
		}
		
		try {
			f = new File(localHTMLFile);
			f.delete();
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public EGPConversionInformation getConversionInfo(){
		return conversionInfo;
	}

	public EGP getEgp() {
		return egp;
	}

	public CPF getCpf() {
		return cpf;
	}

	public ResourceBundle getBundle() {
		return bundle;
	}

	public String getTempDir() {
		return tempDir;
	}

	public DocumentBuilder getBuilder() {
		return builder;
	}

	public Document getDoc() {
		return doc;
	}

	public boolean isDebug() {
		return debug;
	}

	public RestSession getSession() {
		return session;
	}

	public String getUuid() {
		return uuid;
	}


	public ConversionSASEnvironments getConversionSASEnvironments() {
		return conversionSASEnvironments;
	}

}
