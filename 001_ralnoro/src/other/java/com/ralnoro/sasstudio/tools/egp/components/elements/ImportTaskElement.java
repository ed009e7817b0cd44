/*
 * Represents an import task, marked TASK_CONVERTED_TO_CODE_NODE at construction. It holds the
 * Excel, text and HTML source info objects, the source type, and the destination server, library,
 * member and location string. It also holds flags for how the data is read and what code is
 * produced, the page to import, a read-failure flag, the maximum record length and a list of field
 * info. Each member is a plain field behind a getter and setter with no checks, so fields can be
 * set in any order and none updates another.
 */
package com.ralnoro.sasstudio.tools.egp.components.elements;

import com.ralnoro.sasstudio.tools.egp.components.ExcelSpecificInfo;
import com.ralnoro.sasstudio.tools.egp.components.FieldInfoData;
import com.ralnoro.sasstudio.tools.egp.components.HTMLSpecificInfo;
import com.ralnoro.sasstudio.tools.egp.components.TextSpecificInfo;

import java.util.Vector;

public class ImportTaskElement extends BaseSubmitableElement {

	public ImportTaskElement() {
		super.setNodeStatus(NodeStatus.TASK_CONVERTED_TO_CODE_NODE);
	}

	//
	// Used to hold import task properties, grouped into ExcelSpecific,
	// TextSpecific and HTMLSpecific.
	//
	private ExcelSpecificInfo excelInfo = new ExcelSpecificInfo();
	/**
	 * All three info objects exist from construction whatever the source type, so their getters
	 * are non-null unless a setter is given null. Nothing here checks sourceType against which
	 * object was filled.
	 */
	private TextSpecificInfo textInfo = new TextSpecificInfo();
	private HTMLSpecificInfo htmlInfo = new HTMLSpecificInfo();

	// Indicate import data source type
	private String sourceType = "";

	private String destServer = "";
	private String destLibrary = "";
	private String destMember = "";
	private String destFSDLocationString = "";
	//
	// true when expected data specific info is missing
	//
	private boolean sourceSpecificInfoIsNull = false;
	//
	// indicate where data should be read in code
	// if false then read file in task
	// if true then embbed data to SAS code
	//
	private boolean embedDataInCode = false;
	/**
	 * Defaults false, like preProcessASCIIChars and every other flag in this class.
	 */
	private boolean useAccPCFFIfAvail = false;
	private boolean preProcessASCIIChars = false;
	//
	// for stored process code
	//
	private boolean generateStoredProcessCode = false;

	//
	// page number to import
	//
	private int currentPage = -1;
	/**
	 * Stays false unless a caller records a read failure through its setter, because this class
	 * never sets it.
	 */
	private boolean failedToReadImportTaskXMLFile = false;


	/**
	 * Starts at 0, and the setter accepts any int, negative values included.
	 */
	private int maxRecordLength = 0;
	/**
	 * Starts as an empty vector, unlike the null lists in BaseSubmitableElement, so it can be
	 * iterated without a null check unless setFieldInfoData stores null.
	 */
	private Vector<FieldInfoData> fieldInfoData = new Vector<FieldInfoData>();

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

	/**
	 * Returns -1 until setCurrentPage stores another number, and the setter applies no range
	 * check.
	 */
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

	/**
	 * Keeps the given vector reference in place of the empty default; passing null means callers
	 * must then check for null.
	 */
	public void setFieldInfoData(Vector<FieldInfoData> fieldInfoData) {
		this.fieldInfoData = fieldInfoData;
	}

	public int getMaxRecordLength() {
		return maxRecordLength;
	}

	public void setMaxRecordLength(int maxRecordLength) {
		this.maxRecordLength = maxRecordLength;
	}

}/*
 * end of public class ImportTaskElement extends BaseSubmitableElement
 */
