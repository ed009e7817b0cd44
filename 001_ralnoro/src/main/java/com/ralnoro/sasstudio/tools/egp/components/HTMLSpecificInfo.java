/*
 * Settings for reading a table from an HTML source: the selected table name, whether and on which
 * record field names appear, where data starts, an optional record limit and a field-naming flag.
 * Each field has one getter and one setter and nothing more, so the setters do not check the
 * record numbers against firstRowHasFieldNames or against each other.
 */
package com.ralnoro.sasstudio.tools.egp.components;

public class HTMLSpecificInfo {


	private String  selectedTableName = "";
	private boolean firstRowHasFieldNames = true;
	/**
	 * Defaults put field names on record 1 and data from record 2, consistent with
	 * firstRowHasFieldNames being true; clearing that flag does not adjust either number.
	 */
	private int     fieldNamesRecordNumber = 1;
	private int     dataStartRecordNumber = 2;
	/**
	 * The limit starts off with a maximum of 0; turning the limit on does not change the maximum,
	 * so it stays 0 until set.
	 */
	private boolean limitRecordsToRead = false;
	private int     maximumNumberOfRecordsToRead = 0;
	private boolean useV7FieldNames = false;
	
	
	
	public String getSelectedTableName() {
		return selectedTableName;
	}
	public void setSelectedTableName(String selectedTableName) {
		this.selectedTableName = selectedTableName;
	}
	public boolean isFirstRowHasFieldNames() {
		return firstRowHasFieldNames;
	}
	public void setFirstRowHasFieldNames(boolean firstRowHasFieldNames) {
		this.firstRowHasFieldNames = firstRowHasFieldNames;
	}
	public int getFieldNamesRecordNumber() {
		return fieldNamesRecordNumber;
	}
	public void setFieldNamesRecordNumber(int fieldNamesRecordNumber) {
		this.fieldNamesRecordNumber = fieldNamesRecordNumber;
	}
	public int getDataStartRecordNumber() {
		return dataStartRecordNumber;
	}
	public void setDataStartRecordNumber(int dataStartRecordNumber) {
		this.dataStartRecordNumber = dataStartRecordNumber;
	}
	public boolean isLimitRecordsToRead() {
		return limitRecordsToRead;
	}
	public void setLimitRecordsToRead(boolean limitRecordsToRead) {
		this.limitRecordsToRead = limitRecordsToRead;
	}
	public int getMaximumNumberOfRecordsToRead() {
		return maximumNumberOfRecordsToRead;
	}
	public void setMaximumNumberOfRecordsToRead(int maximumNumberOfRecordsToRead) {
		this.maximumNumberOfRecordsToRead = maximumNumberOfRecordsToRead;
	}
	public boolean isUseV7FieldNames() {
		return useV7FieldNames;
	}
	public void setUseV7FieldNames(boolean useV7FieldNames) {
		this.useV7FieldNames = useV7FieldNames;
	}
	
	
	
	
}
