/*
 * Holds the parts of one process flow: code, link and container elements, task and note graphics,
 * external files, information maps, data, decisions, prompt groups and shortcuts keyed by string,
 * along with descriptive strings and submit flags. Nearly every collection starts null and exists
 * only after its setter is called; promptGroups and parentIndexedShortcuts alone start as empty
 * collections. Getters return the stored collection objects themselves, so a caller that changes a
 * returned map or vector changes this object's state. getContainerElement is the one method with
 * logic: a case-insensitive linear search that needs setContainerElements to have run first.
 */
package com.ralnoro.sasstudio.tools.egp.components;

import com.ralnoro.sasstudio.tools.egp.components.elements.BaseElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.BaseShortCutElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.CodeElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.LinkElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.containers.ContainerElement;
import com.ralnoro.sasstudio.tools.egp.components.prompts.PromptGroup;

import java.util.HashMap;
import java.util.Vector;

public class EGP {

    /**
     * Kept unless setName replaces it; the setter accepts any string, null included.
     */
    private String name = "EG Process Flow";
    /**
     * This collection and the ones below through linkElements start null, so code that reads them
     * before their setters run must handle null.
     */
    private Vector<CodeElement> codeElements = null;
    private HashMap<String, TaskGraphic> taskGraphics = null;
    private Vector<NoteGraphic> noteGraphics = null;
    private HashMap<String, ExternalFile> externalFileList = null;
    private HashMap<String, InformationMap> informationMapList = null;
    private HashMap<String, Data> dataList = null;
    private HashMap<String, Decision> decisions = null;
    private Vector<LinkElement> linkElements = null; 
    /**
     * The modifiedBy fields and inputIDs start as empty strings, not null, and the setters store
     * whatever they are given.
     */
    private String modifiedByEGID = "";
    private String modifiedBy =  "";
    private String modifiedByEGVer = "";
    /**
     * Stays false until setHasSerializationError changes it; nothing in this class sets it on its
     * own.
     */
    private boolean hasSerializationError = false;
    private String inputIDs = "";
    /**
     * The defaults differ: submitToGrid starts false while queueSubmitsForServer starts true.
     */
    private boolean submitToGrid = false;
    private boolean queueSubmitsForServer = true;
    
    private String metadataHost = "";
    /**
     * The port is held as a String, with no parsing or range check in the setter.
     */
    private String metadataPort = "";
    private String providerName = ""; 
    /**
     * Null until setProcessFlowView; the stored reference is the same object the caller passed in.
     */
    private ProcessFlowView processFlowView = null;
    /**
     * Has no access modifier, so other classes in this package can read or replace the map
     * directly, bypassing setBaseElements.
     */
    HashMap<String, BaseElement> baseElements = null;
    private Vector <ContainerElement>containerElements = null;
    /**
     * Unlike the other collections, promptGroups and parentIndexedShortcuts start as empty
     * collections, though their setters can still replace them with null.
     */
    private Vector<PromptGroup> promptGroups = new Vector<PromptGroup>();    
    private HashMap<String, BaseShortCutElement> parentIndexedShortcuts = new HashMap<String, BaseShortCutElement>();  
    
    
    
    /**
     * @return the name
     */
    public String getName() {
        return name;
    }
    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }
   
    public HashMap<String, TaskGraphic> getTaskGraphics() {
        return taskGraphics;
    }
    public void setTaskGraphics(HashMap<String, TaskGraphic> taskGraphics) {
        this.taskGraphics = taskGraphics;
    }
    public Vector<NoteGraphic> getNoteGraphics() {
        return noteGraphics;
    }
    public void setNoteGraphics(Vector<NoteGraphic> noteGraphics) {
        this.noteGraphics = noteGraphics;
    }
    public Vector<LinkElement> getLinkElements() {
        return linkElements;
    }
    public void setLinkElements(Vector<LinkElement> linkElements) {
        this.linkElements = linkElements;
    }
    public Vector<CodeElement> getCodeElements() {
        return codeElements;
    }
    public void setCodeElements(Vector<CodeElement> codeElements) {
        this.codeElements = codeElements;
    }
    public HashMap<String, BaseElement> getBaseElements() {
        return baseElements;
    }
    public void setBaseElements(HashMap<String, BaseElement> baseElements) {
        this.baseElements = baseElements;
    }

    public String getModifiedByEGID() {
        return modifiedByEGID;
    }

    public void setModifiedByEGID(String modifiedByEGID) {
        this.modifiedByEGID = modifiedByEGID;
    }

    public String getModifiedByEGVer() {
        return modifiedByEGVer;
    }

    public void setModifiedByEGVer(String modifiedByEGVer) {
        this.modifiedByEGVer = modifiedByEGVer;
    }

    public boolean isHasSerializationError() {
        return hasSerializationError;
    }

    public void setHasSerializationError(boolean hasSerializationError) {
        this.hasSerializationError = hasSerializationError;
    }

    public String getInputIDs() {
        return inputIDs;
    }

    public void setInputIDs(String inputIDs) {
        this.inputIDs = inputIDs;
    }
	public String getModifiedBy() {
		return modifiedBy;
	}
	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}
	public HashMap<String, ExternalFile> getExternalFileList() {
		return externalFileList;
	}
	public void setExternalFileList(HashMap<String, ExternalFile> externalFileList) {
		this.externalFileList = externalFileList;
	}
	
	
	
	/**
     * @return the informationMapList
     */
    public HashMap<String, InformationMap> getInformationMapList() {
        return informationMapList;
    }
    /**
     * @param informationMapList the informationMapList to set
     */
    public void setInformationMapList(
            HashMap<String, InformationMap> informationMapList) {
        this.informationMapList = informationMapList;
    }
    /**
     * @return the submitToGrid
     */
    public boolean isSubmitToGrid() {
        return submitToGrid;
    }
    /**
     * @param submitToGrid the submitToGrid to set
     */
    public void setSubmitToGrid(boolean submitToGrid) {
        this.submitToGrid = submitToGrid;
    }
    /**
     * @return the queueSubmitsForServer
     */
    public boolean isQueueSubmitsForServer() {
        return queueSubmitsForServer;
    }
    /**
     * @param queueSubmitsForServer the queueSubmitsForServer to set
     */
    public void setQueueSubmitsForServer(boolean queueSubmitsForServer) {
        this.queueSubmitsForServer = queueSubmitsForServer;
    }
    /**
     * @return the dataList
     */
    public HashMap<String, Data> getDataList() {
        return dataList;
    }
    /**
     * @param dataList the dataList to set
     */
    public void setDataList(HashMap<String, Data> dataList) {
        this.dataList = dataList;
    }
    /**
     * @return the metadataHost
     */
    public String getMetadataHost() {
        return metadataHost;
    }
    /**
     * @param metadataHost the metadataHost to set
     */
    public void setMetadataHost(String metadataHost) {
        this.metadataHost = metadataHost;
    }
    /**
     * @return the metadataPort
     */
    public String getMetadataPort() {
        return metadataPort;
    }
    /**
     * @param metadataPort the metadataPort to set
     */
    public void setMetadataPort(String metadataPort) {
        this.metadataPort = metadataPort;
    }
    /**
     * @return the providerName
     */
    public String getProviderName() {
        return providerName;
    }
    /**
     * @param providerName the providerName to set
     */
    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }
    /**
     * @return the promptGroups
     */
    public Vector<PromptGroup> getPromptGroups() {
        return promptGroups;
    }
    /**
     * @param promptGroups the promptGroups to set
     */
    public void setPromptGroups(Vector<PromptGroup> promptGroups) {
        this.promptGroups = promptGroups;
    }
    /**
     * @return the parentIndexedShortcuts
     */
    public HashMap<String,BaseShortCutElement> getParentIndexedShortcuts() {
        // Returns the live map, so entries a caller adds show up in this EGP.
        return parentIndexedShortcuts;
    }
    /**
     * @param parentIndexedShortcuts the parentIndexedShortcuts to set
     */
    public void setParentIndexedShortcuts(
            HashMap<String,BaseShortCutElement> parentIndexedShortcuts) {
        // Accepts null, after which getParentIndexedShortcuts returns null instead of the initial
        // empty map.
        this.parentIndexedShortcuts = parentIndexedShortcuts;
    }
    /**
     * @return the container element whose id matches the given id (ignoring case), or null
     */
    public ContainerElement getContainerElement(String id) {
       
        // Walks containerElements in order and returns the first match, so with ids "c1" then
        // "C1", a lookup of "c1" gets the first. A null containerElements, or an element whose
        // getId returns null, throws NullPointerException; a null argument matches nothing,
        // because equalsIgnoreCase(null) is false.
        for (int i = 0; i < containerElements.size();i++) {
            if (containerElements.get(i).getId().equalsIgnoreCase(id)) {
                return containerElements.get(i);
            }
        }  
        // Reached for an empty vector or when no id matches.
        return null;
    }
    /**
     * @return the decisions
     */
    public HashMap<String, Decision> getDecisions() {
        return decisions;
    }
    /**
     * @param decisions the decisions to set
     */
    public void setDecisions(HashMap<String, Decision> decisions) {
        // Replaces the whole map; the previous one is not merged into it.
        this.decisions = decisions;
    }
    /**
     * @return the processFlowView
     */
    public ProcessFlowView getProcessFlowView() {
        return processFlowView;
    }
    /**
     * @param processFlowView the processFlowView to set
     */
    public void setProcessFlowView(ProcessFlowView processFlowView) {
        this.processFlowView = processFlowView;
    }
    /**
     * @return the containerElements
     */
    public Vector <ContainerElement> getContainerElements () {
        // Returns the stored vector itself, the same one getContainerElement searches.
        return containerElements;
    }
    /**
     * @param containerElements the containerElements to set
     */
    public void setContainerElements(Vector <ContainerElement> containerElements) {
        this.containerElements = containerElements;
    }
    
    
    
    
    
    
}
