/*
 * Carries the options for reading an Excel source, with defaults fixed in the constructor and
 * plain accessors for each.
 */
package com.ralnoro.sasstudio.tools.egp.components;

public class ExcelSpecificInfo
{
	private boolean firstRowHasFieldNames;
	
	private boolean useV7FieldNames;
	
	private boolean excel4Workbook;
	
	/**
	 * Stored independently of selectedTableOrRange; setting one never changes the other, and the
	 * string itself starts empty rather than null.
	 */
	private boolean selectedTableOrRangeIsNull;
	
	private String selectedTableOrRange;
	
	private boolean autoExpandRange;
	
	/**
	 * Defaults: field names come from the first row and V7 field names are on, while the Excel 4
	 * workbook, null-selection and auto-expand flags are off and no table or range is selected.
	 */
	public ExcelSpecificInfo()
	{
		firstRowHasFieldNames = true;
		useV7FieldNames = true;
		excel4Workbook = false;
		selectedTableOrRangeIsNull = false;
		selectedTableOrRange = "";
		autoExpandRange = false;
	}

	public boolean isFirstRowHasFieldNames() {
		return firstRowHasFieldNames;
	}

	public void setFirstRowHasFieldNames(boolean firstRowHasFieldNames) {
		this.firstRowHasFieldNames = firstRowHasFieldNames;
	}

	public boolean isUseV7FieldNames() {
		return useV7FieldNames;
	}

	public void setUseV7FieldNames(boolean useV7FieldNames) {
		this.useV7FieldNames = useV7FieldNames;
	}

	public boolean isExcel4Workbook() {
		return excel4Workbook;
	}

	public void setExcel4Workbook(boolean excel4Workbook) {
		this.excel4Workbook = excel4Workbook;
	}

	public boolean isSelectedTableOrRangeIsNull() {
		return selectedTableOrRangeIsNull;
	}

	public void setSelectedTableOrRangeIsNull(boolean selectedTableOrRangeIsNull) {
		this.selectedTableOrRangeIsNull = selectedTableOrRangeIsNull;
	}

	public String getSelectedTableOrRange() {
		return selectedTableOrRange;
	}

	public void setSelectedTableOrRange(String selectedTableOrRange) {
		this.selectedTableOrRange = selectedTableOrRange;
	}

	public boolean isAutoExpandRange() {
		return autoExpandRange;
	}

	public void setAutoExpandRange(boolean autoExpandRange) {
		this.autoExpandRange = autoExpandRange;
	}

	
	
}
