/*
 * Holds a task element marked TASK_CONVERTED_TO_CODE_NODE at construction. It carries a run flag,
 * import-file, settings and transfer-operation objects, and a list of variable name parameters.
 * Unlike the other elements that store objects, every object field here starts null, so callers
 * must set each one or check for null before use.
 */
package com.ralnoro.sasstudio.tools.egp.components.elements;

import com.ralnoro.sasstudio.tools.egp.components.elements.egtask.ImportFile;
import com.ralnoro.sasstudio.tools.egp.components.elements.egtask.Settings;
import com.ralnoro.sasstudio.tools.egp.components.elements.egtask.TransferOperation;

import java.util.Vector;

public class EGTaskElement extends BaseSubmitableElement{
	
	public EGTaskElement(){
		super.setNodeStatus(NodeStatus.TASK_CONVERTED_TO_CODE_NODE);
	}
	
	private boolean canRun=false;
	private ImportFile importFile=null;
	private Settings settings=null;
	private TransferOperation transferOperation=null;
	/**
	 * Starts null rather than empty, so getVarNameParameters returns null until a list is stored.
	 */
	private Vector<String> varNameParameters = null;
	
	public boolean isCanRun() {
		return canRun;
	}

	public void setCanRun(boolean canRun) {
		this.canRun = canRun;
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

	public ImportFile getImportFile() {
		return importFile;
	}

	public void setImportFile(ImportFile importFile) {
		this.importFile = importFile;
	}

	public Vector<String> getVarNameParameters() {
		return varNameParameters;
	}

	public void setVarNameParameters(Vector<String> varNameParameters) {
		this.varNameParameters = varNameParameters;
	}
	
	
}
