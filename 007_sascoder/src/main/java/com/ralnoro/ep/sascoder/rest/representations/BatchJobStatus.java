package com.ralnoro.ep.sascoder.rest.representations;

/**
 * Status summary of a batch job.
 *
 */
public class BatchJobStatus implements Comparable {

  /**
   * All fields are preformatted strings for display; nothing here parses or checks them.
   */
  String fileName = "";
  String startTime = "";
  String timeTaken = "";
  MessageType status = MessageType.BatchJobQueued;
  
  
  public String getFileName() {
    return fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public String getStartTime() {
    return startTime;
  }
  
  public String getTimeTaken() {
    return timeTaken;
  }

  public MessageType getStatus() {
    return status;
  }

  public void setStartTime(String startTime) {
    this.startTime = startTime;
  }
  
  public void setTimeTaken(String timeTaken) {
    this.timeTaken = timeTaken;
  }

  public void setStatus(MessageType status) {
    this.status = status;
  }
  
  /**
   * Orders by start time string; returns 0 when both start times are equal.
   */
  @Override
  public int compareTo(Object bj) {
    // Compares the start strings as text, which gives a consistent ordering.
    return this.startTime.compareTo(((BatchJobStatus)bj).getStartTime());
  }
}
