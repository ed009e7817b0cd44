package com.ralnoro.ep.sascoder.rest.representations;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Date;

/**
 * This class is responsible for keeping all the attributes related to a batch job
 * that are returned in a response. It does not include the ip address.
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class BatchJobMedia implements Comparable {
  /**
   * the userId of the user running the job
   */
  String userId = "";
  /**
   * fileName is the name of the file including the full path that will be run
   */
  String fileName = "";
  /**
   * fileNameRoot is the name of the file excluding the full path and extension that will be run (for example myPrograms.sas would be this)
   */
  String fileNameRoot = "";
  /**
   * The URI of the file that contains the batch program
   */
  String fileURI = "";
  /**
   * The URI to that will run the log file
   * Example: /k5gYYo/file/file/sccat/jslogs/p271ad5ad-d5ad-422a-a528-2e3759c7e3e7/sccat_10:16:23.log
   */
  String logFileURI = "";
  /**
   * The URI that will return the HTML file
   * Example: /k5gYYo/file/file/sccat/jslogs/p271ad5ad-d5ad-422a-a528-2e3759c7e3e7/sccat_10:16:23.html
   */
  String htmlFileURI = "";
  /**
   * The full path to where the response file will be created
   */
  String outputLocation = "";
  /**
   * The directory of the images created by the job
   */
  String imageDirectory = "";
  /**
   * Right now this can either by file or svo
   */
  String fileType = "file";
  /**
   * Unique ID of the job this copy was made from.
   */
  String batchSubmissionUUID = "";
  /**
   * Should the system prompt the user to overwrite the current output folder, or one of the other options
   */
  String outputChoice = "prompt";
  /**
   * Shares the source job's list when built from a BatchJob, so messages added to either one show
   * in both.
   */
  ArrayList<String> serverExceptionMsg = new ArrayList<String>();
  /**
   * When the job was requested
   */
  Date startTime = null;
  /**
   * When the job was completed, failed or cancelled
   */
  Date endTime = null;
  /**
   * Copied from the source job when built from a BatchJob; otherwise the job is shown as queued.
   */
  MessageType status = MessageType.BatchJobQueued;
  /**
   * Process ID of the java JVM process that ran this job
   */
  String processId;
  /**
   * Host name of the machine that ran the job
   */
  String hostName;
  
  /**
   * Defult value should be none, and set as others pop up
   */
  BatchJob.FailureCode failure = BatchJob.FailureCode.None;
  
  /**
   * empty constructor
   */
  public BatchJobMedia() {}

  /**
   * If given the batch job from the pool, create this batch job media to populate the reponse
   * @param bj the batch job to copy
   */
  public BatchJobMedia(BatchJob bj) {
    // Copies every response field from the pool's job. ipAddress is left out on purpose so it
    // never reaches the response.
    this.userId = bj.getUserId();           
    this.fileName = bj.getFileName();          
    this.fileNameRoot = bj.getFileNameRoot();      
    this.fileURI = bj.getFileURI();           
    this.logFileURI = bj.getLogFileURI();        
    this.htmlFileURI = bj.getHtmlFileURI();       
    this.outputLocation = bj.getOutputLocation();     
    this.imageDirectory = bj.getImageDirectory();     
    this.fileType = bj.getFileType();            
    this.batchSubmissionUUID = bj.getBatchSubmissionUUID();
    this.outputChoice = bj.getOutputChoice(); 
    // Only the list reference is copied; both objects then share one list.
    this.serverExceptionMsg = bj.getServerExceptionMsg();
    // The Date objects are shared with the source job, not cloned.
    this.startTime = bj.getStartTime();
    this.endTime = bj.getEndTime();
    this.status = bj.getStatus();
    // Unlike BatchJob, processId and hostName have no empty-string default, so they stay null
    // unless copied or set.
    this.processId = bj.getProcessId();
    this.hostName = bj.getHostName();
    this.failure = bj.getFailureCode();
  }
  
  /**
   * Return the filename of the job run
   */
  @JsonProperty("fileName")
  public String getFileName() {
    return fileName;
  }
  @JsonProperty("serverExceptionMsg")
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
  /**
   * Return the URI of the file that containst the batch program that was run
   */
  @JsonProperty("fileURI")
  public String getFileURI() {
    return fileURI;
  }
  public void setFileURI(String fileURI) {
    this.fileURI = fileURI;
  }
  @JsonProperty("logFileURI")
  public String getLogFileURI() {
    return logFileURI;
  }
  public void setLogFileURI(String logFileURI) {
    this.logFileURI = logFileURI;
  }

  /**
   * Return the URI of the file that is created when you ask for HTML output
   */
  @JsonProperty("htmlFileURI")
  public String getHtmlFileURI() {
    return htmlFileURI;
  }

  public void setHtmlFileURI(String htmlFileURI) {
    this.htmlFileURI = htmlFileURI;
  }

  @JsonProperty("imageDirectory")
  public String getImageDirectory() {
    return imageDirectory;
  }

  public void setImageDirectory(String imageDirectory) {
    this.imageDirectory = imageDirectory;
  }

  @JsonProperty("batchSubmissionUUID")
  public String getBatchSubmissionUUID() {
    return batchSubmissionUUID;
  }
  public void setBatchSubmissionUUID(String batchSubmissionUUID) {
    this.batchSubmissionUUID = batchSubmissionUUID;
  }
  /**
   * Returns the start time the job was submitted
   */
  @JsonProperty("startTime")
  public Date getStartTime() {
    return startTime;
  }

  /**
   * Return the date and time that the job was completed (failed or cancelled too)
   * @return may return null if job has not completed yet
   */
  @JsonProperty("endTime")
  public Date getEndTime() {
    return endTime;
  }
  
  /**
   * Returns the formatted start time the job was submitted
   * @return the start time as given by Date.toString()
   */
  @JsonProperty("formattedStartTime")
  public String getFormattedStartTime() {
    // Throws NullPointerException when startTime is null, as it is after the empty constructor.
    return startTime.toString();
  }

  /**
   * Return the date and time the job was completed (failed or cancelled too)
   * @return an empty string if the job has not completed yet
   */
  @JsonProperty("formattedEndTime")
  public String getFormattedEndTime() {
    if (endTime != null)
      return endTime.toString();
    else
      return "";
  }
  
  /**
   * Return the file type of the file that ran the job
   */
  @JsonProperty("fileType")
  public String getFileType() {
    return fileType;
  }
  public void setFileType(String fileType) {
    this.fileType = fileType;
  }

  @JsonProperty("status")
  public MessageType getStatus() {
    return status;
  }

  public void setStatus(MessageType status) {
    // Same rule as BatchJob: the first final status stamps endTime, and later calls keep it.
    this.status = status;
    
    //We want to set the end time regardless of where you update the status
    if ((status == MessageType.BatchJobCancelled) ||
        (status == MessageType.BatchJobComplete) ||
        (status == MessageType.BatchJobFailed)) {
      
      if (endTime == null)
        endTime = new Date();
    }
  }
  
  public void setFailureType(BatchJob.FailureCode failure) {
    this.failure = failure;
  }
  
  @JsonProperty("failureCode")
  public BatchJob.FailureCode getFailureCode() {
    return failure;
  }
  /**
   * Return the location of where the batch program ran and created output was located
   */
  @JsonProperty("outputLocation")
  public String getOutputLocation() {
    return outputLocation;
  }
  public void setOutputLocation(String outputLocation) {
    this.outputLocation = outputLocation;
  }
  /**
   * Returns a String indicating what we should do if the output folder already exists
   */
  @JsonProperty("outputChoice")
  public String getOutputChoice() {
    return outputChoice;
  }
  public void setOutputChoice(String outputChoice) {
    this.outputChoice = outputChoice;
  }
  /**
   * Returns the name of the file.  It will not have the full path information, and will not have the file extension included
   * @return If the file is littlepgms.sas, then littlepgms will be returned
   */
  @JsonProperty("fileNameRoot")
  public String getFileNameRoot() {
    return fileNameRoot;
  }
  public void setFileNameRoot(String fileNameRoot) {
    this.fileNameRoot = fileNameRoot;
  }
  
  
  @JsonProperty("userId")
  public String getUserId() {
    return userId;
  }
  public void setUserId(String userId) {
    this.userId = userId;
  }
  
  @JsonProperty("failure")
  public String getFailure() {
    // Throws if failure was set to null.
    return failure.toString();
  }
  /**
   * The Java JVM process Id of the process that runs this job
   */
  @JsonProperty("processId")
  public String getProcessId() {
    return processId;
  }

  public void setProcessId(String processId) {
    this.processId = processId;
  }

  /**
   * The host name of the JVM process that runs this job
   */
  @JsonProperty("hostName")
  public String getHostName() {
    return hostName;
  }
  public void setHostName(String hostName) {
    this.hostName = hostName;
  }
  
  /**
   * Compares the start times of two batch jobs.
   */
  @Override
  public int compareTo(Object bj) {
    //We want to put the later job in front of the earlier one
    if (this.startTime.equals(((BatchJobMedia)bj).getStartTime()))
      return 0;
    else if (this.startTime.before(((BatchJobMedia)bj).getStartTime()))
      return 1;
    else
      return -1;
  }
}
