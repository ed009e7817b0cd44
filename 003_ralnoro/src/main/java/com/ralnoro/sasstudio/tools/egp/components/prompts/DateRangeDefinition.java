/*
 * Describes a date range prompt. The constructor sets the inherited definition type to DateRange,
 * and the date type string drives both getDefaultTag and getPrintableType. Bounds and defaults are
 * kept as unparsed strings.
 */
package com.ralnoro.sasstudio.tools.egp.components.prompts;

public class DateRangeDefinition extends PromptDefinition {

	boolean required = false;
	String dateType = "DATE";
	String min = "";
	String max = "";
	String defaultMin = "";
	String defaultMax = "";
	
	public DateRangeDefinition() {
		super.setDefinitionType("DateRange");
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public String getDateType() {
		return dateType;
	}

	public void setDateType(String dateType) {
		this.dateType = dateType;
	}

	public String getDefaultMin() {
		return defaultMin;
	}

	public void setDefaultMin(String defaultMin) {
		this.defaultMin = defaultMin;
	}

	/**
	 * Maps the date type to a tag by exact, case-sensitive match; any other value, such as
	 * lowercase month or the initial DATE, falls through to Date.
	 */
	public String getDefaultTag() {
		if (this.dateType.equals("TIMESTAMP"))
			return "Timestamp";

		if (this.dateType.equals("TIME"))
			return "Time";
		
		if (this.dateType.equals("QUARTER"))
			return "Quarter";

		if (this.dateType.equals("MONTH"))
			return "Month";
		
		if (this.dateType.equals("WEEK"))
			return "Week";
		
		if (this.dateType.equals("YEAR"))
			return "Year";
		
		return "Date";
		
	}

	public String getDefaultMax() {
		return defaultMax;
	}

	public void setDefaultMax(String defaultMax) {
		this.defaultMax = defaultMax;
	}

	public String getMin() {
		return min;
	}

	public void setMin(String min) {
		this.min = min;
	}

	public String getMax() {
		return max;
	}

	public void setMax(String max) {
		this.max = max;
	}
	
	@Override
	public String getPrintableType() {
		// An empty date type gives plain Date Range; otherwise the type is lowercased, so DATE
		// prints as Date Range - date.
		if (this.dateType.length() > 0) {
			return "Date Range - " + this.dateType.toLowerCase();
		} else {
			return "Date Range";
		}
	}
}
