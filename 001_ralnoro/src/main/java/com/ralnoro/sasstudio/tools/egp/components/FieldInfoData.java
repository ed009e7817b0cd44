/*
 * Mutable record describing one field, pairing src-prefixed attributes (name, data type, informat,
 * original informat, max text length) with unprefixed ones (name, data type, length, label,
 * format, informat, an output-inclusion flag) plus examination settings. Every accessor reads or
 * writes a single field with no validation or conversion, so any value, including null or a
 * negative number, is stored as given. Defaults are set at declaration: strings are empty except
 * srcDataType and dataType ("String") and PROCIMPORTDataType and examineMode ("Undefined"), ints
 * are 0 except location, and includeInOutput is true.
 */
package com.ralnoro.sasstudio.tools.egp.components;

public class FieldInfoData {
	
	/**
	 * Starts at -1 while every other int starts at 0, so a location that was never set reads as
	 * -1.
	 */
	private int location = -1;
	private String srcName = ""; 
	private String srcDataType = "String";
	private String PROCIMPORTDataType = "Undefined";
	private int srcMaxTextLength = 0;
	private String srcInformat = "";
	/**
	 * Kept apart from srcInformat; neither setter updates the other, so changing one leaves the
	 * other as it was.
	 */
	private String originalSrcInformat = "";
	private String name = "";
	private String dataType = "String";
	private int length = 0;
	private String label	= "";
	private String format	= "";
	private String informat = "";
	private boolean includeInOutput = true;
	private String dataTypeSpecificData = "";
	
	/**
	 * A free-form string rather than an enum, so any text is accepted; nothing here checks it
	 * against examineRows or examineLength.
	 */
	private String examineMode = "Undefined";
	
	private int examineRows = 0;
	private int examineLength = 0;
	
	public int getLocation() {
		return location;
	}

	public void setLocation(int location) {
		this.location = location;
	}

	public String getSrcName() {
		return srcName;
	}

	public void setSrcName(String srcName) {
		this.srcName = srcName;
	}

	public String getSrcDataType() {
		return srcDataType;
	}

	public void setSrcDataType(String srcDataType) {
		this.srcDataType = srcDataType;
	}

	public String getPROCIMPORTDataType() {
		return PROCIMPORTDataType;
	}

	/**
	 * The parameter name differs from the field name, but the value is stored unchanged.
	 */
	public void setPROCIMPORTDataType(String procImportDataType) {
		this.PROCIMPORTDataType = procImportDataType;
	}

	public int getSrcMaxTextLength() {
		return srcMaxTextLength;
	}

	public void setSrcMaxTextLength(int srcMaxTextLength) {
		this.srcMaxTextLength = srcMaxTextLength;
	}

	public String getSrcInformat() {
		return srcInformat;
	}

	public void setSrcInformat(String srcInformat) {
		this.srcInformat = srcInformat;
	}

	public String getOriginalSrcInformat() {
		return originalSrcInformat;
	}

	public void setOriginalSrcInformat(String originalSrcInformat) {
		this.originalSrcInformat = originalSrcInformat;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getInformat() {
		return informat;
	}

	public void setInformat(String informat) {
		this.informat = informat;
	}

	public boolean isIncludeInOutput() {
		return includeInOutput;
	}

	public void setIncludeInOutput(boolean includeInOutput) {
		this.includeInOutput = includeInOutput;
	}

	public String getExamineMode() {
		return examineMode;
	}

	public void setExamineMode(String examineMode) {
		this.examineMode = examineMode;
	}

	public int getExamineRows() {
		return examineRows;
	}

	public void setExamineRows(int examineRows) {
		this.examineRows = examineRows;
	}

	public int getExamineLength() {
		return examineLength;
	}

	public void setExamineLength(int examineLength) {
		this.examineLength = examineLength;
	}

	public String getDataTypeSpecificData() {
		return dataTypeSpecificData;
	}

	public void setDataTypeSpecificData(String dataTypeSpecificData) {
		this.dataTypeSpecificData = dataTypeSpecificData;
	}
	


}
