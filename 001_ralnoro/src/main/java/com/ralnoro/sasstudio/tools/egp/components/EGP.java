/*
 * Holds one parsed process flow: its code, link, container, note and task-graphic elements, maps
 * of data, files, information maps and decisions, plus settings such as grid submission and
 * metadata connection strings. Most collections start as null and stay so until a caller sets
 * them, so readers must set or check them first. Four further collections are package-level
 * indexes kept beside the stored structure; promptGroups and parentIndexedShortcuts start empty
 * rather than null. Lookup by id in getPFDElement and getContainerElement walks the matching
 * vector, so those vectors must be set before either lookup runs.
 */
package com.ralnoro.sasstudio.tools.egp.components;

import com.ralnoro.sasstudio.tools.egp.components.elements.BaseElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.BaseShortCutElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.CodeElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.LinkElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.PFDElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.containers.ContainerElement;
import com.ralnoro.sasstudio.tools.egp.components.prompts.PromptGroup;

import java.util.HashMap;
import java.util.Vector;

/*
 * This is the main EGP document
 */
public class EGP
{
	private String name = "EG Process Flow";
	/**
	 * Null until setCodeElements is called; the same holds for every field declared from here
	 * through linkElements.
	 */
	private Vector<CodeElement> codeElements = null;
	private HashMap<String, TaskGraphic> taskGraphics = null;
	private Vector<NoteGraphic> noteGraphics = null;
	private HashMap<String, ExternalFile> externalFileList = null;
	private HashMap<String, InformationMap> informationMapList = null;
	private HashMap<String, Data> dataList = null;
	private HashMap<String, Decision> decisions = null;
	private ProcessFlowView processFlowView = null;
	private Vector<ContainerElement> containerElements = null;
	
	private Vector<LinkElement> linkElements = null;
	private String modifiedByEGID = "";
	private String modifiedBy = "";
	private String modifiedByEGVer = "";
	private boolean hasSerializationError = false;
	private String inputIDs = "";
	private boolean submitToGrid = false;
	/**
	 * Defaults to true while submitToGrid defaults to false; both are plain flags that this class
	 * stores without checking.
	 */
	private boolean queueSubmitsForServer = true;
	
	private String metadataHost = "";
	private String metadataPort = "";
	private String providerName = "";
	
	//fields below are NOT part of the EGP struct
	HashMap<String, BaseElement> baseElements = null;
	Vector<PFDElement> pfdElements = null;
	/**
	 * Starts as an empty vector, so callers can add prompt groups without setting one first.
	 */
	Vector<PromptGroup> promptGroups = new Vector<PromptGroup>();
	
	// field below is NOT part of EGP struct. tracks parent id reference to all shortcut elements
	HashMap<String, BaseShortCutElement> parentIndexedShortcuts = new HashMap<String, BaseShortCutElement>();
    
	
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public HashMap<String, TaskGraphic> getTaskGraphics()
	{
		// Returns the stored map itself, not a copy, so changes made through the result are seen
		// by this document; the other collection getters here do the same.
		return taskGraphics;
	}
	public void setTaskGraphics(HashMap<String, TaskGraphic> taskGraphics)
	{
		this.taskGraphics = taskGraphics;
	}
	public Vector<NoteGraphic> getNoteGraphics()
	{
		return noteGraphics;
	}
	public void setNoteGraphics(Vector<NoteGraphic> noteGraphics)
	{
		this.noteGraphics = noteGraphics;
	}
	public Vector<LinkElement> getLinkElements()
	{
		return linkElements;
	}
	public void setLinkElements(Vector<LinkElement> linkElements)
	{
		this.linkElements = linkElements;
	}
	public Vector<CodeElement> getCodeElements()
	{
		return codeElements;
	}
	public void setCodeElements(Vector<CodeElement> codeElements)
	{
		this.codeElements = codeElements;
	}
	public Vector<PFDElement> getPfdElements()
	{
		return pfdElements;
	}
	public void setPfdElements(Vector<PFDElement> pfdElements)
	{
		this.pfdElements = pfdElements;
	}
	
	public HashMap<String, BaseElement> getBaseElements()
	{
		return baseElements;
	}
	public void setBaseElements(HashMap<String, BaseElement> baseElements)
	{
		this.baseElements = baseElements;
	}
	public String getModifiedByEGID()
	{
		return modifiedByEGID;
	}
	public void setModifiedByEGID(String modifiedByEGID)
	{
		this.modifiedByEGID = modifiedByEGID;
	}
	public String getModifiedByEGVer()
	{
		return modifiedByEGVer;
	}
	public void setModifiedByEGVer(String modifiedByEGVer)
	{
		this.modifiedByEGVer = modifiedByEGVer;
	}
	public boolean isHasSerializationError()
	{
		return hasSerializationError;
	}
	public void setHasSerializationError(boolean hasSerializationError)
	{
		this.hasSerializationError = hasSerializationError;
	}
	public String getInputIDs()
	{
		return inputIDs;
	}
	public void setInputIDs(String inputIDs)
	{
		this.inputIDs = inputIDs;
	}
	public String getModifiedBy()
	{
		return modifiedBy;
	}
	public void setModifiedBy(String modifiedBy)
	{
		this.modifiedBy = modifiedBy;
	}
	public HashMap<String, ExternalFile> getExternalFileList()
	{
		return externalFileList;
	}
	public void setExternalFileList(HashMap<String, ExternalFile> externalFileList)
    {
		this.externalFileList = externalFileList;
	}
	public HashMap<String, InformationMap> getInformationMapList()
	{
		return informationMapList;
	}
	public void setInformationMapList(HashMap<String, InformationMap> informationMapList)
	{
		this.informationMapList = informationMapList;
	}
	public boolean isSubmitToGrid()
	{
		return submitToGrid;
	}
	public void setSubmitToGrid(boolean submitToGrid)
	{
		this.submitToGrid = submitToGrid;
	}
	public boolean isQueueSubmitsForServer()
	{
		return queueSubmitsForServer;
	}
	public void setQueueSubmitsForServer(boolean queueSubmitsForServer)
	{
		this.queueSubmitsForServer = queueSubmitsForServer;
	}
    public HashMap<String, Data> getDataList() {
		return dataList;
	}
	public void setDataList(HashMap<String, Data> dataList) {
		this.dataList = dataList;
	}	
	
	public String getMetadataHost() {return metadataHost;}
	public void setMetadataHost(String metadataHost) {this.metadataHost = metadataHost;}
	
	public String getMetadataPort() {return metadataPort;}
	public void setMetadataPort(String metadataPort) {this.metadataPort = metadataPort;}
	
	public String getProviderName() {return providerName;}
	public void setProviderName(String providerName) {this.providerName = providerName;}
	public Vector<PromptGroup> getPromptGroups() {
		return promptGroups;
	}
	public void setPromptGroups(Vector<PromptGroup> promptGroups) {
		this.promptGroups = promptGroups;
	}
	public HashMap<String, BaseShortCutElement> getParentIndexedShortcuts() {
		return parentIndexedShortcuts;
	}
	/**
	 * Replacing the map drops every shortcut index held so far; passing null makes
	 * getParentIndexedShortcuts return null.
	 */
	public void setParentIndexedShortcuts(
			HashMap<String, BaseShortCutElement> parentIndexedShortcuts) {
		this.parentIndexedShortcuts = parentIndexedShortcuts;
	}
	// returns the PFDElement based on id
	public PFDElement getPFDElement(String id)
	{
	    // Linear scan that compares ids ignoring case and returns the first match, so an id of abc
	    // finds an element whose id is ABC; pfdElements must have been set, since the field starts
	    // null and is dereferenced here without a check.
	    for (int i=0;i<this.pfdElements.size();i++)
	    {
	        if (this.pfdElements.get(i).getId().equalsIgnoreCase(id))
	        {
	            // return the PFD element
	            return this.pfdElements.get(i);
	        }
	    }
	    
	    // Reached when no element matched, including when the vector is empty.
	    return null;
	}
	public HashMap<String, Decision> getDecisions() {
		return decisions;
	}
	public void setDecisions(HashMap<String, Decision> decisions) {
		this.decisions = decisions;
	}
	public ProcessFlowView getProcessFlowView() {
		return processFlowView;
	}
	public void setProcessFlowView(ProcessFlowView processFlowView) {
		this.processFlowView = processFlowView;
	}
	public Vector<ContainerElement> getContainerElements() {
		return containerElements;
	}
	public void setContainerElements(Vector<ContainerElement> containerElements) {
		this.containerElements = containerElements;
	}
	// returns the container element based on id
	public ContainerElement getContainerElement(String id)
	{
	    // Same first-match, case-insensitive scan as getPFDElement; containerElements starts null,
	    // so setContainerElements must run before this lookup.
	    for (int i=0;i<this.containerElements.size();i++)
	    {
	        if (this.containerElements.get(i).getId().equalsIgnoreCase(id))
	        {
	            return this.containerElements.get(i);
	        }
	    }
	    // Null signals that no container with that id exists.
	    return null;
	}
}
