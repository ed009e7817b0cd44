package com.ralnoro.sasstudio.tools.egp.components.prompts;

import java.util.Vector;

public class DataSourceColumnDefinition extends PromptDefinition{
	/**
	 └────The minimum number of columns the user must select. 
	 Possible values: 0, 1, others. 0 if this option is set to "Optional", 
	1 if this option is set to "Required", and the specified number of 
	columns if this option is set to "Exactly". Specify 1 or greater 
	to indicate the number of columns the user can select for this option.
	 * (type: int, possible values: 0, 1, others)
	 */
	int minValueCount = -1;
	
	/**
	 └────The maximum number of columns the user can select. 
	 Possible values: 0, 1, others. A value of 0 is valid only if the MinValueCount value is also 
	 0, and this value is ignored if MinValueCount represents a constant 
	 value. A value of others specifies an integer greater than MinValueCount.
	 * (type: int, possible values: 0, 1, others)
	 */
	int maxValueCount = -1;
	
	/**
	 └────Specifies whether the user can select columns from multiple 
	 data sources. 
	 The default value is false. Set the value to true to allow the user 
	 to select columns from multiple data sources.
	 * (type: boolean, possible values: [true,false])
	 */
	boolean allowMultipleDataSources = false;
	
	/**
	 └────Specifies the data source location that is valid for the data 
	 that the user selects. 
	 The asterisk (*) means that all data sources are valid. 
	 To allow only certain data sources, specify a comma-delimited list of full paths 
	 or fileuris for which the user can select resources for the prompt. Specify the 
	 path or fileuri for folders, tables, or selected columns. You can also specify the 
	 input token "DATALOC" to use the directory path and table name of the primary data 
	 source as the path for table columns:
	 <AllowedDataSources>fileuri1,fileuri2,fileuri3,.../AllowedDataSources>
	 * (type: string)
	 */
	String allowedDataSources = "";
	
	/**
	 └────Specifies the column types that the user can select as values 
	 for this prompt.
	 The asterisk (*) means that any column can be selected. 
	 Use a space to specify multiple column types, and enclose the column types in quotes:
	 <AllowedColumnTypes>"char or varchar" integer real decimal double date datetime "string list" "number list"
	 * (type: string)
	 */
	String allowedColumnTypes = "";
	
	/**
	 └────Specify one or more data declarations in this element.
	 This element is not required if "Prompt from another resource" is 
	 set to false or if the user will be able to select any data source 
	 as part of selecting one or more columns (that is "*" is the value 
	 of the "allowedDataSources" attribute of the DataSourceColumnDefinition element).
	 If specified, this element is the last child element of the DataSourceColumnDefinition 
	 element, and it specifies one or more DataSource elements as its child elements.
	 * (type: DataSourceType)
	 */
	Vector<DataSource> dataSources = null;
	
	
	/**
	 └────Identifies the default values for a prompt. If the Default 
	 block of information is empty, there is no default value for the prompt.
	 * (type: DataSourceColumnDefaultBlock)
	 */
	DataSourceColumnDefaultBlock dataSourceColumnDefaultBlock = new DataSourceColumnDefaultBlock();
	

	/**
	 * The definition type string is set here once, so code that dispatches on it sees
	 * "DataSourceColumn" for every instance.
	 */
	public DataSourceColumnDefinition() {
		super.setDefinitionType("DataSourceColumn");
	}

	public int getMinValueCount() {
		return minValueCount;
	}

	public void setMinValueCount(int minValueCount) {
		this.minValueCount = minValueCount;
	}

	public int getMaxValueCount() {
		return maxValueCount;
	}

	public void setMaxValueCount(int maxValueCount) {
		this.maxValueCount = maxValueCount;
	}

	public boolean isAllowMultipleDataSources() {
		return allowMultipleDataSources;
	}

	public void setAllowMultipleDataSources(boolean allowMultipleDataSources) {
		this.allowMultipleDataSources = allowMultipleDataSources;
	}

    /**
     └────Returns the allowed data sources. 
     * @return the allowedDataSources
     */
    public String getAllowedDataSources() {
		return allowedDataSources;
	}
    
	/**
	──Sets the allowed data sources. 
	 * @param allowedDataSources set the allowedDataSources to set
	 */
	public void setAllowedDataSources(String allowedDataSources) {
		this.allowedDataSources = allowedDataSources;
	}

    /**
     └────Returns the allowed column types. 
     * @return the allowedColumnTypes
     */
    public String getAllowedColumnTypes() {
		return allowedColumnTypes;
	}
    
	/**
	──Sets the allowed column types. 
	 * @param allowedColumnTypes set the allowedColumnTypes to set
	 */
	public void setAllowedColumnTypes(String allowedColumnTypes) {
		this.allowedColumnTypes = allowedColumnTypes;
	}

	public Vector<DataSource> getDataSources() {
		return dataSources;
	}

	public void setDataSources(Vector<DataSource> dataSources) {
		this.dataSources = dataSources;
	}

	public DataSourceColumnDefaultBlock getDataSourceColumnDefaultBlock() {
		return dataSourceColumnDefaultBlock;
	}

	public void setDataSourceColumnDefaultBlock(
			DataSourceColumnDefaultBlock dataSourceColumnDefaultBlock) {
		this.dataSourceColumnDefaultBlock = dataSourceColumnDefaultBlock;
	}

    @Override
    public String getPrintableType() {
    	return "Data Source Column"; 
	}
}
