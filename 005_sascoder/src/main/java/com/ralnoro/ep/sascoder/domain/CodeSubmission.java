package com.ralnoro.ep.sascoder.domain;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The no-argument constructor is needed for JAXB to build the object from XML.
 */
@XmlRootElement
public class CodeSubmission {

	/*Identifier for tracking the submission*/
	Identifier id;

	/*The code submitted typically
	 * one string for each line of code.
	 */
	private List<String> submittedCode;
	
	
	
	public CodeSubmission(){
		
	}
	
	/**
	 * The list is stored as given, so later changes to it by the caller show here.
	 */
	public CodeSubmission(List<String> submittedCode) {
		this.submittedCode = submittedCode;
	}

	public Identifier getId() {
		return id;
	}


	public void setId(Identifier id) {
		this.id = id;
	}

	
	
	public List<String> getSubmittedCode() {
		return submittedCode;
	}

	public void setSubmittedCode(List<String> submittedCode) {
		this.submittedCode = submittedCode;
	}
	
}
