/*
 * Settings for reading a text source: delimited or fixed layout, a delimiter, an integer
 * qualifier, a column break count, field-name and data-start records, an optional record limit, a
 * record length and several flags. Each field has one getter and one setter with no validation, so
 * settings that contradict each other, such as a delimiter kept while delimitedNotFixed is false,
 * are stored as given.
 */
package com.ralnoro.sasstudio.tools.egp.components;

public class TextSpecificInfo {
	
	/**
	 * Defaults describe a comma-delimited layout; fixedRecLen and columnBreaksCount are kept
	 * whatever this flag holds.
	 */
	private boolean delimitedNotFixed = true;
	private String  delimiter = ",";
	/**
	 * Stored as an int with default -1 while the delimiter is a String; no accessor here converts
	 * between them.
	 */
	private int     textQualifier = -1;
	private int     columnBreaksCount = 0;
	private boolean firstRowHasFieldNames = true;
	/**
	 * Field names default to record 1 and data to record 2, consistent with firstRowHasFieldNames
	 * being true; clearing that flag does not shift either number.
	 */
	private int     fieldNamesRecordNumber = 1;
	private int     dataStartRecordNumber = 2;
	private boolean limitRecordsToRead = false;
	/**
	 * The maximum stays 0 by default and does not change when limitRecordsToRead is switched on.
	 */
	private int     maximumNumberOfRecordsToRead = 0;
	private boolean useV7FieldNames = false;
	private boolean srcHasLineBreaks = false;
	/**
	 * Defaults to 16 even though the layout defaults to delimited, so this value is present
	 * whether or not a fixed layout is chosen.
	 */
	private int     fixedRecLen = 16;
	
	public boolean isDelimitedNotFixed() {
		return delimitedNotFixed;
	}
	public void setDelimitedNotFixed(boolean delimitedNotFixed) {
		this.delimitedNotFixed = delimitedNotFixed;
	}
	public String getDelimiter() {
		return delimiter;
	}
	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}
	public int getTextQualifier() {
		return textQualifier;
	}
	public void setTextQualifier(int textQualifier) {
		this.textQualifier = textQualifier;
	}
	public int getColumnBreaksCount() {
		return columnBreaksCount;
	}
	public void setColumnBreaksCount(int columnBreaksCount) {
		this.columnBreaksCount = columnBreaksCount;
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
	public boolean isSrcHasLineBreaks() {
		return srcHasLineBreaks;
	}
	public void setSrcHasLineBreaks(boolean srcHasLineBreaks) {
		this.srcHasLineBreaks = srcHasLineBreaks;
	}
	public int getFixedRecLen() {
		return fixedRecLen;
	}
	public void setFixedRecLen(int fixedRecLen) {
		this.fixedRecLen = fixedRecLen;
	}
	

}
