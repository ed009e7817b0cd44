/*
 * Tracks one batch run: its file, log, HTML output and image locations, file type, submission id,
 * start and end times, status and failure code. Status changes drive the end time, and compareTo
 * orders jobs by start time, newest first.
 */
package com.ralnoro.ep.sascoder.rest.representations;

import java.util.Date;

public class BatchJob implements Comparable {
	/**
	 * Failure reasons that can be recorded on a job; None is the default.
	 */
	public enum FailureCode {
		None, MaxJobs, MaxTotalJobs, AlreadyRunning, LogAlreadyExists, OutputAlreadyExists, LogAndOutputAlreadyExist
	}
	
	String fileName = "";
	String fileURI = "";
	String logFileURI = "";
	String htmlFileURI = "";
	String imageDirectory = "";
	String fileType = "file";
	String batchSubmissionUUID = "";
	Date startTime = null;
	Date endTime = null;
	MessageType status = MessageType.BatchJobQueued;
	FailureCode failure = FailureCode.None;

	/**
	 * Start time is the moment of construction, so a job that is still queued already has a start
	 * time.
	 */
	public BatchJob(String batchSubmissionUUID) {
		this.batchSubmissionUUID = batchSubmissionUUID;
		this.startTime = new Date();
	}

	public String getFileName() {
		return fileName;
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
		return this.startTime;
	}

	public Date getEndTime() {
		return this.endTime;
	}

	public String getFormattedStartTime() {
		return startTime.toString();
	}

	/**
	 * Returns an empty string until a terminal status has been set.
	 */
	public String getFormattedEndTime() {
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

	/**
	 * Cancelled, complete and failed each reset endTime to now, so setting a terminal status twice
	 * moves the end time to the later call.
	 */
	public void setStatus(MessageType status) {
		this.status = status;

		if (status == MessageType.BatchJobCancelled
			|| status == MessageType.BatchJobComplete
			|| status == MessageType.BatchJobFailed) { 
			endTime = new Date();
		}
	}
	
	public void setFailureType(FailureCode failure) {
		this.failure = failure;
	}

	public FailureCode getFailureCode() {
		return this.failure;
	}

	/**
	 * A job that started earlier returns 1, so an ascending sort puts the latest start first; a
	 * job at 10:00 compared with one at 10:05 gives 1. A non-BatchJob argument throws
	 * ClassCastException.
	 */
	@Override
	public int compareTo(Object bj) {
		if (this.startTime.equals(((BatchJob)bj).getStartTime()))
			return 0;
		else if (this.startTime.before(((BatchJob)bj).getStartTime())) 
			return 1;
		else return -1;
	}
}
