package com.ralnoro.sasstudio.tools.egp.components.prompts;

import java.util.Vector;

public class DateDefinition extends SimplePromptDefinition{

	/**
	 └────Specifies the type of date to retrieve.
	 Possible values are DATE, MONTH, TIMESTAMP, DAY, WEEK, QUARTER, 
	 YEAR, and TIME.
	 * (type: DateType, possible values: DATE,MONTH,TIMESTAMP,DAY,WEEK,QUARTER,YEAR,TIME)
	 */
	String dateType = "DATE";		//DateType, possible values: DATE,MONTH,TIMESTAMP,DAY,WEEK,QUARTER,YEAR,TIME
	
	
	boolean selectionOrdered = false;
	
	/**
	 └────Specifies the maximum value allowed for this prompt.
	 This element only sets the maximum value of the range in a dropdown 
	 list. The list will still include existing data values that exceed this 
	 maximum value.
	 * (type: string)
	 */
	String max = null;
	
	/**
	 └────Specifies the minimum value allowed for this prompt.
	 This element only sets the minimum value of the range in a dropdown list. The list 
	 will still include existing data values that exceed this minimum value.
	 * (type: string)
	 */
	String min = null;
	
	
	/**
	 └────Indicates how the prompt gets its values from a data source.
	 See the definition of the StaticValueProvider element data 
	 type. For the Date prompt definition, the value of the optionType attribute of the 
	 StaticValueProvider maps to a prompt table as follows:
	 List: All Choices Prompt 
	 MultiList: All Choices Prompt 
	 Note: The value of the optionType attribute cannot be "userEntered" for prompt 
	 definitions of type DateDefinition.
	 * (type: StaticValueProvider)
	 */
	StaticValueProvider staticValueProvider = null;
	
	
	/**
	 * Created eagerly so the getter returns an object even when no special values were declared.
	 */
	SupportedSpecialValues supportedSpecialValues = new SupportedSpecialValues();
	
	/**
	 └────Indicates how the prompt gets its values from a SAS table.
	 Specifies that at run time, the prompt gets its values from a SAS table.
	 * (type: PromptColumnValueProvider)
	 */
	PromptColumnValueProvider promptColumnValueProvider = null;


	/**
	 └────Specifies whether a prompt can generate user-entered text.
	 A true value enables users to enter values that are not 
	 on the generated values list. A value of false indicates that users can 
	 select from only the values provided.
	 * (type: boolean, possible values: [true,false])
	 */
	boolean allowUserValues = true;		//boolean
	
	public DateDefinition(){
		super.setDefinitionType("Date");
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
	 └────Returns the allowUserValues. 
	 * @return the allowUserValues
	 */
	public boolean isAllowUserValues() {
		return allowUserValues;
	}


	/**
	──Sets the allowUserValues. 
	 * @param allowUserValues set the allowUserValues to set
	 */
	public void setAllowUserValues(boolean allowUserValues) {
		this.allowUserValues = allowUserValues;
	}


	/**
	 └────Returns the supportedSpecialValues. 
	 * @return the supportedSpecialValues
	 */
	public SupportedSpecialValues getSupportedSpecialValues() {
		return supportedSpecialValues;
	}


	/**
	──Sets the supportedSpecialValues. 
	 * @param supportedSpecialValues set the supportedSpecialValues to set
	 */
	public void setSupportedSpecialValues(
			SupportedSpecialValues supportedSpecialValues) {
		this.supportedSpecialValues = supportedSpecialValues;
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
	 └────Returns the staticValueProvider. 
	 * @return the staticValueProvider
	 */
	public StaticValueProvider getStaticValueProvider() {
		return staticValueProvider;
	}


	/**
	──Sets the staticValueProvider. 
	 * @param staticValueProvider set the staticValueProvider to set
	 */
	public void setStaticValueProvider(StaticValueProvider staticValueProvider) {
		this.staticValueProvider = staticValueProvider;
	}


	/**
	 └────Returns the selectionOrdered. 
	 * @return the selectionOrdered
	 */
	public boolean isSelectionOrdered() {
		return selectionOrdered;
	}


	/**
	──Sets the selectionOrdered. 
	 * @param selectionOrdered set the selectionOrdered to set
	 */
	public void setSelectionOrdered(boolean selectionOrdered) {
		this.selectionOrdered = selectionOrdered;
	}


	/**
	 └────Returns the promptColumnValueProvider. 
	 * @return the promptColumnValueProvider
	 */
	public PromptColumnValueProvider getPromptColumnValueProvider() {
		return promptColumnValueProvider;
	}


	/**
	──Sets the promptColumnValueProvider. 
	 * @param promptColumnValueProvider set the promptColumnValueProvider to set
	 */
	public void setPromptColumnValueProvider(
			PromptColumnValueProvider promptColumnValueProvider) {
		this.promptColumnValueProvider = promptColumnValueProvider;
	}
	
	/**
	 * Maps dateType to the tags a default value may carry; TIMESTAMP yields two tags, "Timestamp"
	 * then "Time", and every other type yields one. The match is case sensitive, so "month" falls
	 * through to "Date". A null dateType throws NullPointerException.
	 */
	public Vector<String> getDefaultTags() {
		Vector<String> defaultTags = new Vector<String>();
		// Checked first so that a timestamp also accepts a plain "Time" tag.
		if (dateType.equals("TIMESTAMP")) {
			defaultTags.add("Timestamp");
			defaultTags.add("Time");
		} else if (dateType.equals("TIME")) {
			defaultTags.add("Time");
		} else if (dateType.equals("MONTH")) {
			defaultTags.add("Month");
		} else if (dateType.equals("DAY")) {
			defaultTags.add("Day");
		} else if (dateType.equals("WEEK")) {
			defaultTags.add("Week");
		} else if (dateType.equals("QUARTER")) {
			defaultTags.add("Quarter");
		} else if (dateType.equals("YEAR")) {
			defaultTags.add("Year");
		} else {
			// DATE and any other type
			defaultTags.add("Date");
		}
		return defaultTags;
	}
	
	@Override
	public String getPrintableType() {
		// Lower-cases the type for display, e.g. "MONTH" gives "Date - month"; an empty type gives
		// plain "Date".
		String type = this.dateType.toLowerCase();
		if (type.length() > 0) {
			return "Date - " + type;
		}
    	return "Date";	
	}
}
