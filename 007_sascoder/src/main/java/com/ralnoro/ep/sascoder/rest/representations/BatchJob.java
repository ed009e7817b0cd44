package com.ralnoro.ep.sascoder.rest.representations;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Date;

/**
 * This class is responsible for keeping all the attributes related to a batch job
 * The attributes are all annotated and the Jackson(http://jackson.codehaus.org/) serializer and deserializer is used
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class BatchJob implements Comparable {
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
   * Unique ID of this job, set by the one-argument constructor.
   */
  String batchSubmissionUUID = "";
  /**
   * Should the system prompt the user to overwrite the current output folder, or one of the other options
   */
  String outputChoice = "prompt";
  /**
   * Messages collected from server-side exceptions; addServerExceptionMsg appends to this list, so
   * it starts empty rather than null.
   */
  ArrayList<String> serverExceptionMsg = new ArrayList<String>();
  /**
   * Set when the job is requested
   */
  Date startTime = null;
  /**
   * When the job was completed, failed or cancelled
   */
  Date endTime = null;
  /**
   * A new job starts as queued; setStatus moves it on and stamps endTime when it reaches a final
   * state.
   */
  MessageType status = MessageType.BatchJobQueued;
  /**
   * Optional field
   * The ip address of the request
   */
  String ipAddress = "";
  /**
   * Process ID of the java JVM process that ran this job
   */
  String processId = "";
  /**
   * Host name of the machine that ran the job
   */
  String hostName = "";
  
  /**
   * The reasons this job can fail
   *
   */
  public static enum FailureCode {
    /**
     * No failure has been recorded; this is the default for every new job.
     */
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
  /**
   * Defult value should be none, and set as others pop up
   */
  FailureCode failure = FailureCode.None;
  
  /**
   * empty constructor
   */
  public BatchJob() {}

  /**
   * Creates a batch job for a given UUID, and set only the UUID and the start time
   * @param batchSubmissionUUID the unique ID per batch job
   */
  public BatchJob(String batchSubmissionUUID) {
    // The UUID is stored as given; no format or null check is made here.
    this.batchSubmissionUUID = batchSubmissionUUID;
    // Only this constructor sets startTime; a job made with the empty constructor keeps a null
    // startTime, which getFormattedStartTime and compareTo then dereference.
    startTime = new Date();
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
    // Returns the live list, not a copy, so callers that add to it change this job.
    return serverExceptionMsg;
  }
  public void setServerExceptionMsg(ArrayList<String> serverExceptionMsg) {
    this.serverExceptionMsg = serverExceptionMsg;
  }
  public void addServerExceptionMsg(String exceptionMsg) {
    // Appends to whatever list is current; after setServerExceptionMsg(null) this call throws
    // NullPointerException.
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
  public void setEndTime(Date endTime) {
    this.endTime = endTime;
  }
  
  /**
   * Returns the formatted start time the job was submitted
   * @return the start time as given by Date.toString()
   */
  @JsonProperty("formattedStartTime")
  public String getFormattedStartTime() {
    // Throws NullPointerException when startTime was never set, for example after the empty
    // constructor or deserialization without a start time.
    return startTime.toString();
  }

  /**
   * Return the date and time the job was completed (failed or cancelled too)
   * @return an empty string if the job has not completed yet
   */
  @JsonProperty("formattedEndTime")
  public String getFormattedEndTime() {
    // endTime stays null until the job reaches a final state, so an unfinished job yields an empty
    // string here.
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
    // The status is always stored first; the end time is then filled in only for cancelled,
    // complete or failed.
    this.status = status;
    
    //We want to set the end time regardless of where you update the status
    if ((status == MessageType.BatchJobCancelled) ||
        (status == MessageType.BatchJobComplete) ||
        (status == MessageType.BatchJobFailed)) {
      
      // The first final status fixes the end time; later final statuses do not move it. A
      // non-final status never clears it.
      if (endTime == null)
        endTime = new Date();
    }
  }
  
  public void setFailureType(FailureCode failure) {
    this.failure = failure;
  }
  
  /**
   * Serialized as the enum value; getFailure below emits the same code a second time, as its name
   * string, under "failure".
   */
  @JsonProperty("failureCode")
  public FailureCode getFailureCode() {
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
    // The name of the enum constant, for example "MaxJobs"; throws if failure was set to null.
    return failure.toString();
  }
  /**
   * Return the ip address of the request
   */
  @JsonProperty("ipAddress")
  public String getIpAddress() {
    return ipAddress;
  }
  public void setIpAddress(String ipAddress) {
    this.ipAddress = ipAddress;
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
    if (this.startTime.equals(((BatchJob)bj).getStartTime()))
      return 0;
    else if (this.startTime.before(((BatchJob)bj).getStartTime()))
      return 1;
    else
      return -1;
  }
}
