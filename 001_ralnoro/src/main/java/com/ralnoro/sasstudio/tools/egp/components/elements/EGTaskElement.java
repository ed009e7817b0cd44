/*
 * Represents a task node whose status follows one flag. The constructor passes
 * TASK_CONVERTED_TO_CODE_NODE to the inherited status setter, and setSASStudioTask switches
 * between that value and SAME_SASSTUDIO_TASK. Besides the flag, the element holds the ctm fields,
 * input data, a run flag, and optional import file, settings, transfer operation and variable-name
 * parameter objects. All of these are plain fields behind getters and setters.
 */
package com.ralnoro.sasstudio.tools.egp.components.elements;

import com.ralnoro.sasstudio.tools.egp.components.elements.egtask.ImportFile;
import com.ralnoro.sasstudio.tools.egp.components.elements.egtask.Settings;
import com.ralnoro.sasstudio.tools.egp.components.elements.egtask.TransferOperation;

import java.util.Vector;

public class EGTaskElement extends BaseSubmitableElement {
	private boolean isSASStudioTask = false;
	private String ctmGuid = "";
	private String inputData = "";
	private String ctmParmsList = "";
	private String ctmSsdCode = "";
	/**
	 * False until set; nothing in this class derives it from the other fields.
	 */
	private boolean canRun = false;
	/**
	 * These four fields start null, so their getters return null until the matching setter runs,
	 * unlike the string fields, which start empty.
	 */
	private ImportFile importFile = null;
	private Settings settings = null;
	private TransferOperation transferOperation = null;
	private Vector<String> varNameParameters = null;

	public EGTaskElement() {
		super.setNodeStatus(NodeStatus.TASK_CONVERTED_TO_CODE_NODE);
	}

	public boolean isSASStudioTask() {
		return isSASStudioTask;
	}

	/**
	 * Sets SAME_SASSTUDIO_TASK when true is passed, and the converted status otherwise.
	 */
	public void setSASStudioTask(boolean isSASStudioTask) {
		// Overwrites any status set earlier through setNodeStatus, so a status set directly only
		// survives if it is set after this call.
		super.setNodeStatus(isSASStudioTask ? NodeStatus.SAME_SASSTUDIO_TASK : NodeStatus.TASK_CONVERTED_TO_CODE_NODE);
		this.isSASStudioTask = isSASStudioTask;
	}

	public String getCtmGuid() {
		return ctmGuid;
	}

	public void setCtmGuid(String ctmGuid) {
		this.ctmGuid = ctmGuid;
	}

	public String getInputData() {
		return inputData;
	}

	public void setInputData(String inputData) {
		this.inputData = inputData;
	}

	public String getCtmParmsList() {
		return ctmParmsList;
	}

	public void setCtmParmsList(String ctmParmsList) {
		this.ctmParmsList = ctmParmsList;
	}

	public String getCtmSsdCode() {
		return ctmSsdCode;
	}

	public void setCtmSsdCode(String ctmSsdCode) {
		this.ctmSsdCode = ctmSsdCode;
	}

	public boolean isCanRun() {
		return canRun;
	}

	public void setCanRun(boolean canRun) {
		this.canRun = canRun;
	}

	public ImportFile getImportFile() {
		return importFile;
	}

	public void setImportFile(ImportFile importFile) {
		this.importFile = importFile;
	}

	public Settings getSettings() {
		return settings;
	}

	public void setSettings(Settings settings) {
		this.settings = settings;
	}

	public TransferOperation getTransferOperation() {
		return transferOperation;
	}

	public void setTransferOperation(TransferOperation transferOperation) {
		this.transferOperation = transferOperation;
	}

	public Vector<String> getVarNameParameters() {
		return varNameParameters;
	}

	public void setVarNameParameters(Vector<String> varNameParameters) {
		this.varNameParameters = varNameParameters;
	}

}/*
 * end of public class EGTaskElement extends BaseSubmitableElement
 */
