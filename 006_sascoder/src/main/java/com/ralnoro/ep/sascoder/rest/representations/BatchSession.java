/*
 * Holds one user's batch submission: the code, its wrapped form, a label and a workspace, plus a
 * BatchJob that tracks the file URI, file type and status. Those three are read and written
 * through the job, so the session and anyone holding getBatchJob() see the same values.
 */
package com.ralnoro.ep.sascoder.rest.representations;

import com.ralnoro.ep.sascoder.directory.workspace.ISASWorkspace;
import com.ralnoro.ep.sascoder.utilities.GeneralUtilities;

public class BatchSession {
	String userid = "";
	ISASWorkspace batchWorkspace = null;

	String fileURI = "";
	String code = "";
	String label = "";
	String wrappedCode = "";

	BatchJob bj = null;

	/**
	 * Each session gets a fresh id from GeneralUtilities.generateUuid and its own BatchJob; the
	 * label copies the fileURI field, which is still empty at this point.
	 */
	public BatchSession(String userid) {
		String batchSubmissionUUID = GeneralUtilities.generateUuid();
		bj = new BatchJob(batchSubmissionUUID);

		this.userid = userid;
		this.label = fileURI;
	}

	public String getUserid() {
		return userid;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public ISASWorkspace getBatchWorkspace() {
		return batchWorkspace;
	}

	public void setBatchWorkspace(ISASWorkspace batchWorkspace) {
		this.batchWorkspace = batchWorkspace;
	}

	public String getWrappedCode() {
		return wrappedCode;
	}

	public void setWrappedCode(String wrappedCode) {
		this.wrappedCode = wrappedCode;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public BatchJob getBatchJob() { return this.bj; }
	
	public String getBatchSubmissionUUID() {
		return this.bj.getBatchSubmissionUUID();
	}

	public String getFileURI() {
		return this.bj.getFileURI();
	}

	public void setFileURI(String fileURI) {
		this.bj.setFileURI(fileURI);
	}

	public void setFileType(String fileType) {
		this.bj.setFileType(fileType);
	}

	public MessageType getStatus() {
		return this.bj.getStatus();
	}

	/**
	 * A cancelled, complete or failed status also stamps the job's end time.
	 */
	public void setStatus(MessageType status) {
		this.bj.setStatus(status);
	}
}
