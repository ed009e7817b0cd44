package com.ralnoro.sasstudio.tools.egp.utilities;

/**
 * 
 * Holds the results of an EGP conversion.
 * 
 * 
 */
public class EGPConversionResult {
	
	
	// if true then a CPF was created, if false then we were unable to create a CPF
	private boolean converted = true;
	
	// the CPF contents
	private String cpfContents = "";
	
	// the conversion report
	private EGPConversionReport report = null;
	
	
	
	/*
	 *  getCpfContents()
	 *  
	 * @return String - the converted CPF contents.
	 */
	public String getCpfContents() {
		
		// Empty until set.
		return cpfContents;
	}


	
	/*
	 *  setCpfContents(String cpfContents)
	 *  
	 *  @param cpfContents - The contents of the converted CPF.
	 */
	public void setCpfContents(String cpfContents) {
		
		this.cpfContents = cpfContents;
	}
	
	
	
	

	/**
	 * @return the converted
	 */
	public boolean isConverted() {
		
		// Defaults to true, so a result reads as converted until setConverted(false) is called.
		return converted;
	}
	
	
	

	/**
	 * @param converted the converted to set
	 */
	public void setConverted(boolean converted) {
		
		this.converted = converted;
	}
	
	
	
	
	public EGPConversionReport getReport() {
		
		// Null until setReport is called.
		return report;
	}


	
	public void setReport(EGPConversionReport report) {
		
		this.report = report;
	}
}
