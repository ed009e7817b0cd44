package com.ralnoro.sasstudio.tools.egp.components.elements;

/**
 * Starts as a task converted to a code node until it is marked as a SAS Studio task.
 */
public class EGTaskElement extends BaseSubmitableElement {
	private boolean isSASStudioTask = false;
	private String ctmGuid = "";
	private String inputData = "";
	private String ctmParmsList = "";
	private String ctmSsdCode = "";
	private boolean canRun = false;

	public EGTaskElement() {
		super.setNodeStatus(NodeStatus.TASK_CONVERTED_TO_CODE_NODE);
	}

	public boolean isSASStudioTask() {
		return isSASStudioTask;
	}

	/**
	 * Sets SAME_SASSTUDIO_TASK even when false is passed, and never restores the converted status.
	 */
	public void setSASStudioTask(boolean isSASStudioTask) {
		super.setNodeStatus(NodeStatus.SAME_SASSTUDIO_TASK);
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

}/*
 * end of public class EGTaskElement extends BaseSubmitableElement
 */
