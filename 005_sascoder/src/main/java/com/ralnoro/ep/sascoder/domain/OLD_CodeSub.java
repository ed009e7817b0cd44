/*
 * JAXB-bound record of a code submission with a numeric id, the submitted code as one string, and
 * two URIs for a log and an output. Only getters and setters touch the fields.
 */
package com.ralnoro.ep.sascoder.domain;

import java.net.URI;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class OLD_CodeSub {

	long id;
	
	private URI logURI;
	private URI outputURI;

	private String submittedCode;
	
	
	public OLD_CodeSub(){
		
	}
	
	/**
	 * Sets every field at once, whereas the no-argument constructor leaves id at 0 and the rest
	 * null.
	 */
	public OLD_CodeSub(long id, String submittedCode, URI logURI, URI outputURI) {
		super();
		this.id = id;
		this.submittedCode = submittedCode;
		this.logURI = logURI;
		this.outputURI = outputURI;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public URI getLogURI() {
		return logURI;
	}

	public void setLogURI(URI logURI) {
		this.logURI = logURI;
	}

	public URI getOutputURI() {
		return outputURI;
	}

	public void setOutputURI(URI outputURI) {
		this.outputURI = outputURI;
	}

	
	public String getSubmittedCode() {
		return submittedCode;
	}

	public void setSubmittedCode(String submittedCode) {
		this.submittedCode = submittedCode;
	}
	
}
