/*
 * Holds an entry's id, label and shortcut id together with a raw tag fragment and the values
 * decoded from it. Setting the raw text through setRawDNA immediately runs decodeDna, which
 * searches for nine tag pairs and passes each value it finds to the matching public setter.
 * Decoded fields can also be set one by one, so they match raw only while the setters are not used
 * separately.
 */
package com.ralnoro.sasstudio.tools.egp.components;

public class InformationMap {

	/**
	 * Fields have no access modifier, so code in the same package can assign them directly;
	 * assigning raw that way skips decodeDna and leaves the decoded fields as they were.
	 */
	String id      = "";  
	String label   = ""; 
	String shortCutId = "";
	String raw = "";
	
	/**
	 * Filled by decodeDna from the matching tags in raw; each starts empty and keeps its previous
	 * value when its tag is absent.
	 */
	String name	= "";
	String version = "";
	String assembly = "";
	String factory = "";
	String parentName = "";
	String displayName = "";
	String SBIP = "";
	String path = "";
	String dataType = "";
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getShortCutId() {
		return shortCutId;
	}
	public void setShortCutId(String shortCutId) {
		this.shortCutId = shortCutId;
	}
	
	public String getRawDNA() {
		return raw;
	}
	public void setRawDNA(String rawDNA) {
		this.raw = rawDNA;
		// Decoding follows every assignment, so the decoded fields reflect the latest raw text for
		// every tag it contains; null text changes nothing.
		decodeDna();
	}
	
	// Pulls the tag values out of the raw DNA XML fragment
	private void decodeDna(){
		int beginIndex = -1;
		int endIndex = -1;
		
		if (raw != null){
			// Each tag is found by its first occurrence, and the search uses the full bracketed
			// name, so "<Name>" does not match inside "<ParentName>" or "<DisplayName>". For
			// "<Name>A</Name><Version>2</Version>", Name runs from 0+6=6 to 7, giving "A"; Version
			// begins at 14, its value starts at 14+9=23 and ends at 24, giving "2".
			beginIndex = raw.indexOf("<Name>");
			endIndex = raw.indexOf("</Name>");
			// If a closing tag comes before its opening tag, begin exceeds end and substring
			// throws StringIndexOutOfBoundsException, leaving tags later in this method undecoded.
			if(beginIndex > -1 && endIndex > -1){
				String name = raw.substring(beginIndex + "<Name>".length(), endIndex);
				setName(name);
			}
			
			beginIndex = raw.indexOf("<Version>");
			endIndex = raw.indexOf("</Version>");
			if(beginIndex > -1 && endIndex > -1){
				String version = raw.substring(beginIndex + "<Version>".length(), endIndex);
				setVersion(version);
			}
			
			beginIndex = raw.indexOf("<Assembly>");
			endIndex = raw.indexOf("</Assembly>");
			if(beginIndex > -1 && endIndex > -1){
				String ass = raw.substring(beginIndex + "<Assembly>".length(), endIndex);
				setAssembly(ass);
			}
			
			beginIndex = raw.indexOf("<Factory>");
			endIndex = raw.indexOf("</Factory>");
			if(beginIndex > -1 && endIndex > -1){
				String factory = raw.substring(beginIndex + "<Factory>".length(), endIndex);
				setFactory(factory);
			}
			
			beginIndex = raw.indexOf("<ParentName>");
			endIndex = raw.indexOf("</ParentName>");
			if(beginIndex > -1 && endIndex > -1){
				String parentName = raw.substring(beginIndex + "<ParentName>".length(), endIndex);
				setParentName(parentName);
			}
			
			beginIndex = raw.indexOf("<DisplayName>");
			endIndex = raw.indexOf("</DisplayName>");
			if(beginIndex > -1 && endIndex > -1){
				String displayName = raw.substring(beginIndex + "<DisplayName>".length(), endIndex);
				setDisplayName(displayName);
			}
			
			beginIndex = raw.indexOf("<SBIP>");
			endIndex = raw.indexOf("</SBIP>");
			if(beginIndex > -1 && endIndex > -1){
				String sbip = raw.substring(beginIndex + "<SBIP>".length(), endIndex);
				setSBIP(sbip);
			}
			
			beginIndex = raw.indexOf("<Path>");
			endIndex = raw.indexOf("</Path>");
			if(beginIndex > -1 && endIndex > -1){
				String path = raw.substring(beginIndex + "<Path>".length(), endIndex);
				setPath(path);
			}
			
			beginIndex = raw.indexOf("<DataType>");
			endIndex = raw.indexOf("</DataType>");
			if(beginIndex > -1 && endIndex > -1){
				String dataType = raw.substring(beginIndex + "<DataType>".length(), endIndex);
				setDataType(dataType);
			}
			
		}
		
		
	}
	
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getAssembly() {
		return assembly;
	}
	public void setAssembly(String assembly) {
		this.assembly = assembly;
	}
	public String getFactory() {
		return factory;
	}
	public void setFactory(String factory) {
		this.factory = factory;
	}
	public String getParentName() {
		return parentName;
	}
	public void setParentName(String parentName) {
		this.parentName = parentName;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getSBIP() {
		return SBIP;
	}
	public void setSBIP(String sbip) {
		this.SBIP = sbip;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getDataType() {
		return dataType;
	}
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
	
	
	
	
	
	
	
}
