/*
 * Stores the settings of an import step: the source type, the destination server, library, member
 * and location, and per-format details for Excel, text and HTML sources. It also keeps field
 * definitions, encodings and a set of processing flags. The constructor marks the node
 * TASK_CONVERTED_TO_CODE_NODE, and every field has a non-null default, so the getters return empty
 * strings, empty collections or fresh info objects until a setter stores something else. No method
 * here checks or combines values; each getter and setter reads or writes one field.
 */
package com.ralnoro.sasstudio.tools.egp.components.elements;

import com.ralnoro.sasstudio.tools.egp.components.ExcelSpecificInfo;
import com.ralnoro.sasstudio.tools.egp.components.FieldInfoData;
import com.ralnoro.sasstudio.tools.egp.components.HTMLSpecificInfo;
import com.ralnoro.sasstudio.tools.egp.components.TextSpecificInfo;

import java.util.Vector;

public class ImportTaskElement extends BaseSubmitableElement 
{
	public ImportTaskElement(){
		super.setNodeStatus(NodeStatus.TASK_CONVERTED_TO_CODE_NODE);
	}
	
	/**
	 * All three format-specific info objects exist from the start, whatever the source type is, so
	 * whether these getters return null does not show which format applies.
	 */
	private ExcelSpecificInfo excelInfo = new ExcelSpecificInfo();
	private TextSpecificInfo textInfo = new TextSpecificInfo();
	private HTMLSpecificInfo htmlInfo = new HTMLSpecificInfo();
	
	private String sourceType = "";
	private String destServer = "";
	private String destLibrary = "";
	private String destMember = "";
	private String destFSDLocationString = "";
	/**
	 * Starts false and is independent of the info objects above, which stay non-null whatever this
	 * flag says.
	 */
	private boolean sourceSpecificInfoIsNull=false;

	private boolean embedDataInCode=false;
	private boolean useAccPCFFIfAvail=false;
	private boolean preProcessASCIIChars=false;
	private boolean generateStoredProcessCode=false;
	
	/**
	 * Starts at -1 rather than 0; the setter stores any int without a range check.
	 */
	private int currentPage = -1; 
	/**
	 * Starts false; only setFailedToReadImportTaskXMLFile changes it.
	 */
	private boolean failedToReadImportTaskXMLFile = false;
	
	/**
	 * Starts at 0 and is set independently of fieldInfoData; nothing here derives it from the
	 * field list.
	 */
	private int  maxRecordLength=0;
	/**
	 * getFieldInfoData returns this same Vector, so callers that add to it change this element's
	 * state directly. setFieldInfoData replaces the reference with the one passed in.
	 */
	private Vector<FieldInfoData> fieldInfoData = new Vector<FieldInfoData>();
	/**
	 * The two encoding values are stored side by side, both starting empty; neither setter reads
	 * or alters the other.
	 */
	private String userSourceFileEncodingOverride="";
	private String localSourceFileEncoding="";
	/**
	 * Starts true, unlike the other flags in this class, which all start false.
	 */
	private boolean bypassDataCleansing = true;

	public ExcelSpecificInfo getExcelInfo() {
		return excelInfo;
	}

	public void setExcelInfo(ExcelSpecificInfo excelInfo) {
		this.excelInfo = excelInfo;
	}

	public TextSpecificInfo getTextInfo() {
		return textInfo;
	}

	public void setTextInfo(TextSpecificInfo textInfo) {
		this.textInfo = textInfo;
	}

	public HTMLSpecificInfo getHtmlInfo() {
		return htmlInfo;
	}

	public void setHtmlInfo(HTMLSpecificInfo htmlInfo) {
		this.htmlInfo = htmlInfo;
	}

	public String getSourceType() {
		return sourceType;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public String getDestServer() {
		return destServer;
	}

	public void setDestServer(String destServer) {
		this.destServer = destServer;
	}

	public String getDestLibrary() {
		return destLibrary;
	}

	public void setDestLibrary(String destLibrary) {
		this.destLibrary = destLibrary;
	}

	public String getDestMember() {
		return destMember;
	}

	public void setDestMember(String destMember) {
		this.destMember = destMember;
	}
	
	public String getDestFSDLocationString() {
		return destFSDLocationString;
	}

	public void setDestFSDLocationString(String destFSDLocationString) {
		this.destFSDLocationString = destFSDLocationString;
	}
	
	public boolean isSourceSpecificInfoIsNull() {
		return sourceSpecificInfoIsNull;
	}

	public void setSourceSpecificInfoIsNull(boolean sourceSpecificInfoIsNull) {
		this.sourceSpecificInfoIsNull = sourceSpecificInfoIsNull;
	}
	
	public boolean isEmbedDataInCode() {
		return embedDataInCode;
	}

	public void setEmbedDataInCode(boolean embedDataInCode) {
		this.embedDataInCode = embedDataInCode;
	}	

	public boolean isUseAccPCFFIfAvail() {
		return useAccPCFFIfAvail;
	}

	public void setUseAccPCFFIfAvail(boolean useAccPCFFIfAvail) {
		this.useAccPCFFIfAvail = useAccPCFFIfAvail;
	}

	public boolean isPreProcessASCIIChars() {
		return preProcessASCIIChars;
	}

	public void setPreProcessASCIIChars(boolean preProcessASCIIChars) {
		this.preProcessASCIIChars = preProcessASCIIChars;
	}

	public boolean isGenerateStoredProcessCode() {
		return generateStoredProcessCode;
	}

	public void setGenerateStoredProcessCode(boolean generateStoredProcessCode) {
		this.generateStoredProcessCode = generateStoredProcessCode;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public boolean isFailedToReadImportTaskXMLFile() {
		return failedToReadImportTaskXMLFile;
	}

	public void setFailedToReadImportTaskXMLFile(
			boolean failedToReadImportTaskXMLFile) {
		this.failedToReadImportTaskXMLFile = failedToReadImportTaskXMLFile;
	}

	public Vector<FieldInfoData> getFieldInfoData() {
		return fieldInfoData;
	}

	public void setFieldInfoData(Vector<FieldInfoData> fieldInfoData) {
		this.fieldInfoData = fieldInfoData;
	}

	public int getMaxRecordLength() {
		return maxRecordLength;
	}

	public void setMaxRecordLength(int maxRecordLength) {
		this.maxRecordLength = maxRecordLength;
	}
	
	public String getUserSourceFileEncodingOverride() {
		return userSourceFileEncodingOverride;
	}

	public void setUserSourceFileEncodingOverride(
			String userSourceFileEncodingOverride) {
		this.userSourceFileEncodingOverride = userSourceFileEncodingOverride;
	}
	
	public String getLocalSourceFileEncoding() {
		return localSourceFileEncoding;
	}

	public void setLocalSourceFileEncoding(String localSourceFileEncoding) {
		this.localSourceFileEncoding = localSourceFileEncoding;
	}
	
	public boolean isBypassDataCleansing() {
		return bypassDataCleansing;
	}

	public void setBypassDataCleansing(boolean bypassDataCleansing) {
		this.bypassDataCleansing = bypassDataCleansing;
	}
}
