package com.ralnoro.sasstudio.tools.egp.components.prompts;

public class PromptColumnValueProvider {

	/**
	 └────Specifies the fileuri for the SAS data source that supplies the 
	 label and value columns in the resulting list of values.
	 * (type: string)
	 */
	private String tableUrl = "";		//pattern value="/Tables/.*"	
	
	/**
	 └────Indicates whether the prompt should format the label column 
	 of the prompt table with the format that is assigned to that column.
	 * (type: boolean, possible values: [true,false])
	 */
	private boolean formatLabels = false;
	
	/**
	 └────Specifies which table to use as the source of prompt values.
	 * (type: string)
	 */
	private String tableName = "";		//pattern value="WORK\..*"
	
	/**
	 └────Specifies how the prompt values are sorted.
	 Possible values are SortNone, SortLabel, and SortValue.
	 * (type: PrimaryOrdering, possible values: SortNone,SortLabel,SortValue)
	 */
	private String sortFirst = "";		//PrimaryOrdering, possible values: SortNone,SortLabel,SortValue
	
	/**
	 └────Specifies the name of the library that the prompt refers to.
	 * (type: Ident)
	 */
	private String libref = "";		//Ident
	
	/**
	 └────Specifies the maximum number of rows, in percent, that can be 
	 returned in the prompt table.
	 * (type: string,possible values: [0-9]{1,3})
	 */
	private String threshold = "";		//[0-9]{1,3}
	
	/**
	 └────Specifies whether only distinct values are used.
	 * (type: boolean, possible values: [true,false])
	 */
	private boolean distinct = false;		//boolean
	
	/**
	 └────Boolean element; if set to true, then the label and value columns are the same.
	 * (type: boolean, possible values: [true,false])
	 */
	private boolean useValueAsLabel = false;		//boolean
	
	
	/**
	 └────Identifies the column in the table that the 
	 prompt can display as labels in a list of values.
	 * (type: PromptColumnLabelColumnType)
	 */
	LabelColumn labelColumn = new LabelColumn();
	
	/**
	 └────Identifies the column in the table that the 
	 prompt values come from.
	 * (type: PromptColumnValueColumnType)
	 */
	ValueColumn valueColumn = new ValueColumn();
	
	
	/**
	 * An inner (non-static) class, so each instance is tied to an enclosing provider and must be
	 * created through one.
	 */
	public class LabelColumn {
	    /**
	     └────Specifies the column that is the source of the prompt labels. 
	     * (type: Ident)
	     */
		private String name = "";
		
		/**
		 └────Specifies the name of the format that is used 
		 for label column values.
		 * (type: Ident)
		 */
		private String format = "";
		
		/**
		 └────Specifies the sort order for the formatted values of the label column.
		 This attribute can have a value of Ascending or Descending.
		 * (type: Ident)
		 */
		private String sortOrder = "";

		/**
		 └────Returns the name. 
		 * @return the name
		 */
		public String getName() {
			return name;
		}

		/**
		──Sets the name. 
		 * @param name set the name to set
		 */
		public void setName(String name) {
			this.name = name;
		}

		/**
		 └────Returns the format. 
		 * @return the format
		 */
		public String getFormat() {
			return format;
		}

		/**
		──Sets the format. 
		 * @param format set the format to set
		 */
		public void setFormat(String format) {
			this.format = format;
		}

		/**
		 └────Returns the sortOrder. 
		 * @return the sortOrder
		 */
		public String getSortOrder() {
			return sortOrder;
		}

		/**
		──Sets the sortOrder. 
		 * @param sortOrder set the sortOrder to set
		 */
		public void setSortOrder(String sortOrder) {
			this.sortOrder = sortOrder;
		}
	}
	
	/**
	 * Also an inner class; it has no format, because the value column is sorted by its unformatted
	 * values.
	 */
	public class ValueColumn {

	    /**
	     └────Identifies the column that is the source of the prompt values.
	     * (type: Name)
	     */
		private String name = "";
		
		 /**
		 └────Specifies the sort order for the values of the value column.
		 This attribute can have a value of Ascending or Descending.
		 * (type: Ident, possible values: Ascending,Descending)
		 */
		private String sortOrder = "";
		
		/**
		 └────Returns the name. 
		 * @return the name
		 */
		public String getName() {
			return name;
		}
		
		/**
		──Sets the name. 
		 * @param name set the name to set
		 */
		public void setName(String name) {
			this.name = name;
		}
		
		/**
		 └────Returns the sortOrder. 
		 * @return the sortOrder
		 */
		public String getSortOrder() {
			return sortOrder;
		}
		
		/**
		──Sets the sortOrder. 
		 * @param sortOrder set the sortOrder to set
		 */
		public void setSortOrder(String sortOrder) {
			this.sortOrder = sortOrder;
		}
	}
	
	
	
	
	/**
	 └────Returns the tableUrl. 
	 * @return the tableUrl
	 */
	public String getTableUrl() {
		return tableUrl;
	}

	/**
	──Sets the tableUrl. 
	 * @param tableUrl set the tableUrl to set
	 */
	public void setTableUrl(String tableUrl) {
		this.tableUrl = tableUrl;
	}

	/**
	 └────Returns the formatLabels. 
	 * @return the formatLabels
	 */
	public boolean isFormatLabels() {
		return formatLabels;
	}

	/**
	──Sets the formatLabels. 
	 * @param formatLabels set the formatLabels to set
	 */
	public void setFormatLabels(boolean formatLabels) {
		this.formatLabels = formatLabels;
	}

	/**
	 └────Returns the tableName. 
	 * @return the tableName
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	──Sets the tableName. 
	 * @param tableName set the tableName to set
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 └────Returns the sortFirst. 
	 * @return the sortFirst
	 */
	public String getSortFirst() {
		return sortFirst;
	}

	/**
	──Sets the sortFirst. 
	 * @param sortFirst set the sortFirst to set
	 */
	public void setSortFirst(String sortFirst) {
		this.sortFirst = sortFirst;
	}

	/**
	 └────Returns the libref. 
	 * @return the libref
	 */
	public String getLibref() {
		return libref;
	}

	/**
	──Sets the libref. 
	 * @param libref set the libref to set
	 */
	public void setLibref(String libref) {
		this.libref = libref;
	}

	/**
	 └────Returns the threshold. 
	 * @return the threshold
	 */
	public String getThreshold() {
		return threshold;
	}

	/**
	──Sets the threshold. 
	 * @param threshold set the threshold to set
	 */
	public void setThreshold(String threshold) {
		this.threshold = threshold;
	}

	/**
	 └────Returns the distinct. 
	 * @return the distinct
	 */
	public boolean isDistinct() {
		return distinct;
	}

	/**
	──Sets the distinct. 
	 * @param distinct set the distinct to set
	 */
	public void setDistinct(boolean distinct) {
		this.distinct = distinct;
	}

	/**
	 └────Returns the labelColumn. 
	 * @return the labelColumn
	 */
	public LabelColumn getLabelColumn() {
		return labelColumn;
	}

	/**
	──Sets the labelColumn. 
	 * @param labelColumn set the labelColumn to set
	 */
	public void setLabelColumn(LabelColumn labelColumn) {
		this.labelColumn = labelColumn;
	}

	/**
	 └────Returns the valueColumn. 
	 * @return the valueColumn
	 */
	public ValueColumn getValueColumn() {
		return valueColumn;
	}

	/**
	──Sets the valueColumn. 
	 * @param valueColumn set the valueColumn to set
	 */
	public void setValueColumn(ValueColumn valueColumn) {
		this.valueColumn = valueColumn;
	}

	/**
	 └────Returns the useValueAsLabel. 
	 * @return the useValueAsLabel
	 */
	public boolean isUseValueAsLabel() {
		return useValueAsLabel;
	}

	/**
	──Sets the useValueAsLabel. 
	 * @param useValueAsLabel set the useValueAsLabel to set
	 */
	public void setUseValueAsLabel(boolean useValueAsLabel) {
		this.useValueAsLabel = useValueAsLabel;
	}

	/**
	 * Builds a display label for the sort setting. SortLabel uses the label column's order and
	 * describes formatted values; SortValue uses the value column's order and unformatted values.
	 * Matching is case-insensitive, e.g. SortValue with "descending" gives "Descending by
	 * unformatted value".
	 */
	public String getSortOrderString() {
		// Both orders are read before branching, so a null label or value column throws even when
		// sortFirst is SortNone.
		String labelSortOrder = getLabelColumn().getSortOrder();
		String valueSortOrder = getValueColumn().getSortOrder();
		
		if (sortFirst.equalsIgnoreCase("SortNone")) {
			return "Default sort order";
		}
		else if (sortFirst.equalsIgnoreCase("SortLabel")) {
			if (labelSortOrder.equalsIgnoreCase("ASCENDING")) {
				return "Ascending by formatted value";
			}
			else if (labelSortOrder.equalsIgnoreCase("DESCENDING")) {
				return "Descending by formatted value";
			}
		} else if (sortFirst.equalsIgnoreCase("SortValue")) {
			if (valueSortOrder.equalsIgnoreCase("ASCENDING")) {
				return "Ascending by unformatted value";
			}
			else if (valueSortOrder.equalsIgnoreCase("DESCENDING")) {
				return "Descending by unformatted value";
			}
		}
		// Reached for an unknown sortFirst, or a known one whose column order is neither Ascending
		// nor Descending, including empty; the raw sortFirst is put in the text.
		return "@todo Need to figure out what sortFirst " + sortFirst + " is.";
	}	

}
