/*
 * A checked exception that carries a message and the batch submission UUID it concerns, plus two
 * flags that start false and are set after construction. The flags mark a job that is already
 * running or a batch limit that has been exceeded.
 */
package com.ralnoro.ep.sascoder.service.submission;

public class SubmissionException extends  Exception{

	boolean alreadyRunning=false;
	boolean maxBatchesAllowedExceeded=false;
	/**
	 * Starts as an empty string, but the constructor always overwrites it with the value passed
	 * in, even null.
	 */
	String batchSubmissionUUID="";

	public SubmissionException(String message, String batchSubmissionUUID) {
		super(message);
		this.batchSubmissionUUID=batchSubmissionUUID;
	}
	public boolean isAlreadyRunning() {
		return alreadyRunning;
	}
	public void setAlreadyRunning(boolean alreadyRunning) {
		this.alreadyRunning = alreadyRunning;
	}
	public boolean isMaxBatchesAllowedExceeded() {
		return maxBatchesAllowedExceeded;
	}
	public void setMaxBatchesAllowedExceeded(boolean maxBatchesAllowedExceeded) {
		this.maxBatchesAllowedExceeded = maxBatchesAllowedExceeded;
	}
	public String getBatchSubmissionUUID() {
		return batchSubmissionUUID;
	}
	public void setBatchSubmissionUUID(String batchSubmissionUUID) {
		this.batchSubmissionUUID = batchSubmissionUUID;
	}
}
