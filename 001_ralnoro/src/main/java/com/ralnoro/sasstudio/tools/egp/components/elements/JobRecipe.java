/*
 * Records the ids that tie a submitted step to its code, its log, its output data and its ODS
 * results. The ids start as empty strings and both lists start null until set.
 */
package com.ralnoro.sasstudio.tools.egp.components.elements;

import java.util.Vector;

public class JobRecipe {
	String logId = "";
	String codeId = "";

	public String getLogId() {
		return logId;
	}

	public void setLogId(String logId) {
		this.logId = logId;
	}

	public String getCodeId() {
		return codeId;
	}

	public void setCodeId(String codeId) {
		this.codeId = codeId;
	}

	// list of output data reference ids
	Vector<String> outputDataList = null;

	/**
	 * Returns the stored vector itself, so changes a caller makes to it show up here.
	 */
	public Vector<String> getOutputDataList() {
		return outputDataList;
	}

	public void setOutputDataList(Vector<String> outputDataList) {
		this.outputDataList = outputDataList;
	}

	// list of ODS result ids
	Vector<String> ODSResultList = null;

	public Vector<String> getODSResultList() {
		return ODSResultList;
	}

	public void setODSResultList(Vector<String> oDSResultList) {
		ODSResultList = oDSResultList;
	}
}/*
 * end of public class JobRecipe
 */
