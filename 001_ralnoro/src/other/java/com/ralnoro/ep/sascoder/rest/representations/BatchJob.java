/*
 * Tracks one batch submission: its file and output locations, status, failure reason, server
 * messages and timing. The constructor stamps the start time. setStatus stamps the end time
 * whenever a terminal status is set. compareTo puts the most recently started job first.
 */
package com.ralnoro.ep.sascoder.rest.representations;

import java.util.ArrayList;
import java.util.Date;

public class BatchJob implements Comparable {
	String fileName = "";
	String fileNameRoot = "";
	String fileURI = "";
	String logFileURI = "";
	String htmlFileURI = "";
	String outputLocation = "";
	String imageDirectory = "";
	String fileType = "file";
	String batchSubmissionUUID = "";
	String outputChoice = "prompt";
	
	/**
	 * The getter returns this same list, so callers that add to it change the job's own messages.
	 */
	ArrayList<String> serverExceptionMsg = new ArrayList<String>();
	
	Date startTime = null;
	Date endTime = null;
	
	/**
	 * Every new job starts as queued, with failure None and no end time.
	 */
	MessageType status = MessageType.BatchJobQueued;  // we create this object as waiting/queued
	
	public enum FailureCode {
		None,
		MaxJobs,
		MaxTotalJobs,
		AlreadyRunning,
		LogAlreadyExists,
		OutputAlreadyExists,
		LogAndOutputAlreadyExist,
		CannotWriteLog,
		CannotWriteOutput,
		CannotWriteLogAndOutput		
	}
	FailureCode failure = FailureCode.None;
	
	public BatchJob(String batchSubmissionUUID) {
		this.batchSubmissionUUID = batchSubmissionUUID;
		// The start time is when the object is built, not when the job starts running, and no
		// setter changes it later.
		startTime = new Date(); 
	}
	
	public String getFileName() {
		return fileName;
	}

	public ArrayList<String> getServerExceptionMsg() {
		return serverExceptionMsg;
	}
	public void setServerExceptionMsg(ArrayList<String> serverExceptionMsg) {
		this.serverExceptionMsg = serverExceptionMsg;
	}	
	public void addServerExceptionMsg(String exceptionMsg) {
		this.serverExceptionMsg.add(exceptionMsg);
	}	

	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFileURI() {
		return fileURI;
	}
	public void setFileURI(String fileURI) {
		this.fileURI = fileURI;		
	}
	public String getLogFileURI() {
		return logFileURI;
	}
	public void setLogFileURI(String logFileURI) {
		this.logFileURI = logFileURI;		
	}
	public String getHtmlFileURI() {
		return htmlFileURI;
	}
	public void setHtmlFileURI(String htmlFileURI) {
		this.htmlFileURI = htmlFileURI;		
	}
	public String getImageDirectory() {
		return imageDirectory;
	}
	public void setImageDirectory(String imageDirectory) {
		this.imageDirectory = imageDirectory;		
	}
	public String getBatchSubmissionUUID() {
		return batchSubmissionUUID;
	}
	public void setBatchSubmissionUUID(String batchSubmissionUUID) {
		this.batchSubmissionUUID = batchSubmissionUUID;
	}
	public Date getStartTime() {
		return startTime;
	}
	public Date getEndTime() {
		return endTime;
	}
	public String getFormattedStartTime() {
		// Never null, because the constructor always sets startTime; Date.toString uses the
		// default time zone.
		return startTime.toString();
	}
	public String getFormattedEndTime() {
		// Empty until a terminal status has been set.
		if (endTime != null) {
			return endTime.toString();
		} else {
			return "";
		}
	}
	
	
	public String getFileType() {
		return fileType;
	}
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	public MessageType getStatus() {
		return status;
	}
	public void setStatus(MessageType status) {
		this.status = status;
		// Each call with a terminal status restamps endTime, so setting Complete twice keeps the
		// later time.
		if (status == MessageType.BatchJobCancelled || 
				status == MessageType.BatchJobComplete || 
				status == MessageType.BatchJobFailed) {
			endTime = new Date();
		}
	}
	public void setFailureType(FailureCode failure) {
		this.failure = failure;
	}
	public FailureCode getFailureCode() {
		return failure;
	}
	public String getOutputLocation() {
		return outputLocation;
	}
	public void setOutputLocation(String outputLocation) {
		this.outputLocation = outputLocation;
	}
	public String getOutputChoice() {
		return outputChoice;
	}
	public void setOutputChoice(String outputChoice) {
		this.outputChoice = outputChoice;
	}
	public String getFileNameRoot() {
		return fileNameRoot;
	}
	public void setFileNameRoot(String fileNameRoot) {
		this.fileNameRoot = fileNameRoot;
	}
	
	// later start times sort first
	@Override
	public int compareTo(Object bj) {
		// Orders by start time, newest first: if A started at 10:00 and B at 10:05, A.before(B)
		// returns 1 and A sorts after B. An argument that is not a BatchJob throws
		// ClassCastException.
		if (startTime.equals(((BatchJob)bj).getStartTime())) { return 0; }
		if (startTime.before(((BatchJob)bj).getStartTime())) { return 1; }
		return -1;
	}
	

	

}
