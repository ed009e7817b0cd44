/*
 * JAXB-bound log tied to a code submission id, with a creation time and an ordered list of LogLine
 * entries.
 */
package com.ralnoro.ep.sascoder.domain;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SASLog {

	String codeSubId;
	Date createdTime;
	
	private List<LogLine> logContents;

	/**
	 * Starts with an empty list, so a log built this way never returns null from getLogContents.
	 */
	public SASLog(){
		
		logContents = new ArrayList<LogLine>();
	}
	
	/**
	 * Keeps the caller's list itself rather than a copy, and a null list stays null.
	 */
	public SASLog(String codeSubId, List<LogLine> logContents, Date createdTime) {
		this.codeSubId = codeSubId;
		this.logContents = logContents;
		this.createdTime = createdTime;
	}

	public String getCodeSubId() {
		return codeSubId;
	}

	public void setCodeSubId(String codeSubId) {
		this.codeSubId = codeSubId;
	}

	public Date getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(Date createdTime) {
		this.createdTime = createdTime;
	}

	public List<LogLine> getLogContents() {
		return logContents;
	}

	public void setLogContents(List<LogLine> logContents) {
		this.logContents = logContents;
	}
	
	
	
}
