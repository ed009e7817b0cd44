package com.ralnoro.sasstudio.tools.egp.components.prompts;

public class DateRangeDefinition extends PromptDefinition {

	/**
	 * Unlike DateDefinition, the date fields here default to empty strings, so emptiness rather
	 * than null means "not specified".
	 */
	boolean required = false;
	
	/**
	 └────Specifies the type of date to retrieve, for example DATE, TIME or TIMESTAMP. 
	 The default value is DATE.
	 * (type: string)
	 */
	String dateType = "DATE";

	/**
	 └────Specifies the lowest range for a date. 
	 This is the default cutoff, so values below this will be invalidated.
	 The value of this element is in a data format (for example: "2000-01-01" or "unspecified").
	 * (type: string)
	 */
	String min = "";		//String
	
	/**
	 └────Specifies the highest range for a date. 
	 This is the default cutoff, so values above this will be invalidated.
	 The value of this element is in a data format (for example: "2000-01-01" or "unspecified").
	 * (type: string)
	 */
	String max = "";		//string
	
	/**
	 └────Defines the low end of the default range. 
	 It always works on the left side (the first box) of the range.
	 The value may use the $Now() function to make relative defaults,
	 for example $Now(-1, year).
	 * (type: string)
	 */
	String defaultMin = "";		//string
	
	/**
	 └────Defines the high end of the default range. 
	 It always works on the right side (the second box) of the range.
	 The value for this tag has the same syntax as the DefaultMin tag.
	 * (type: string)
	 */
	String defaultMax = "";		//string
	
	
	public DateRangeDefinition() {
		super.setDefinitionType("DateRange");
	}
	

	/**
	 └────Returns the required. 
	 * @return the required
	 */
	public boolean isRequired() {
		return required;
	}



	/**
	──Sets the required. 
	 * @param required set the required to set
	 */
	public void setRequired(boolean required) {
		this.required = required;
	}



	/**
	 └────Returns the dateType. 
	 * @return the dateType
	 */
	public String getDateType() {
		return dateType;
	}


	/**
	──Sets the dateType. 
	 * @param dateType set the dateType to set
	 */
	public void setDateType(String dateType) {
		this.dateType = dateType;
	}


	/**
	 └────Returns the defaultMin. 
	 * @return the defaultMin
	 */
	public String getDefaultMin() {
		return defaultMin;
	}


	/**
	──Sets the defaultMin. 
	 * @param defaultMin set the defaultMin to set
	 */
	public void setDefaultMin(String defaultMin) {
		this.defaultMin = defaultMin;
	}
	
	/**
	 * Returns the single tag for range defaults; only TIMESTAMP and TIME differ, and any other
	 * type, including an unknown one, gives "Date". Case sensitive, so "time" gives "Date".
	 */
	public String getDefaultTag() {
		if (this.dateType.equals("TIMESTAMP")) {
			return "Timestamp";
		} else if (this.dateType.equals("TIME")) {
			return "Time";
		} else {
			return "Date";
		}
	}

	/**
	 └────Returns the defaultMax. 
	 * @return the defaultMax
	 */
	public String getDefaultMax() {
		return defaultMax;
	}


	/**
	──Sets the defaultMax. 
	 * @param defaultMax set the defaultMax to set
	 */
	public void setDefaultMax(String defaultMax) {
		this.defaultMax = defaultMax;
	}


	/**
	 └────Returns the min. 
	 * @return the min
	 */
	public String getMin() {
		return min;
	}


	/**
	──Sets the min. 
	 * @param min set the min to set
	 */
	public void setMin(String min) {
		this.min = min;
	}


	/**
	 └────Returns the max. 
	 * @return the max
	 */
	public String getMax() {
		return max;
	}


	/**
	──Sets the max. 
	 * @param max set the max to set
	 */
	public void setMax(String max) {
		this.max = max;
	}
	
	@Override
	public String getPrintableType() {
		// An empty type gives "Date Range"; otherwise the type is lower-cased, e.g. "TIMESTAMP"
		// gives "Date Range - timestamp".
		if (this.dateType.length() > 0) {
			return "Date Range - " + dateType.toLowerCase();
		}
		return "Date Range";
	}
}
