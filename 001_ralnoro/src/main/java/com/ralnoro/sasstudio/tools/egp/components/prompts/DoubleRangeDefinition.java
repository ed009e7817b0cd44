package com.ralnoro.sasstudio.tools.egp.components.prompts;

public class DoubleRangeDefinition extends PromptDefinition {

	boolean required = false;
	
	/**
	 * Needed because the primitive default of 0 cannot tell "no default" from a real default of 0.
	 */
	boolean defaultMinSpecified = false;
	/**
	 └────Defines the low end of the default range. 
	 It always works on the left side (the first box) of the range.
	 This attribute is not required, but if used, it must be a valid value for the data type Double. 
	 * (type: Double, possible values: Double)
	 */
	private double defaultMin = 0;
	
	boolean defaultMaxSpecified = false;
	/**
	 └────Defines the high end of the default range.
	 It always works on the right side (the second box) of the range.
	 This attribute is not required, but if used, it must be a valid value for the data type Double. 
	 * (type: Double, possible values: Double)
	 */
	private double defaultMax = 0;
	
	/**
	 └────Specifies the lowest value allowed for this prompt.
	 This is the default cutoff, so values below this will be invalidated.
	 This element is not required, but if used, it must be a valid value for the Double data type. 
	 * (type: string)
	 */
	private String min = "";		//string
    
    /**
     └────Specifies the highest range for this prompt.
	 This is the default cutoff, so values above this will be invalidated. 
     This element is not required, but if used, it must be a valid value for the Double data type. 
     * (type: string)
     */
    private String max = "";		//string
	
	
    /**
     └────Specifies the fewest number of decimal places allowed for a prompt.
     * (type: int)
     */
    private int minDecimalPlaces = -1;
    
    /**
     └────Specifies the greatest number of decimal places allowed for a prompt.
     * (type: int)
     */
    private int maxDecimalPlaces = -1;
	
	public DoubleRangeDefinition() {
		super.setDefinitionType("DoubleRange");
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
	 └────Returns the defaultMin. 
	 * @return the defaultMin
	 */
	public double getDefaultMin() {
		return defaultMin;
	}

	/**
	──Sets the defaultMin. 
	 * @param defaultMin set the defaultMin to set
	 */
	public void setDefaultMin(double defaultMin) {
		// Any call, including one with 0, marks the default as given, so later code reads the
		// value instead of skipping it.
		this.defaultMinSpecified = true;
		this.defaultMin = defaultMin;
	}

	/**
	 └────Returns the defaultMax. 
	 * @return the defaultMax
	 */
	public double getDefaultMax() {
		return defaultMax;
	}

	/**
	──Sets the defaultMax. 
	 * @param defaultMax set the defaultMax to set
	 */
	public void setDefaultMax(double defaultMax) {
		// Setting the value always sets the flag; clearing the flag later leaves the stored number
		// in place.
		this.defaultMaxSpecified = true;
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

	/**
	 └────Returns the minDecimalPlaces. 
	 * @return the minDecimalPlaces
	 */
	public int getMinDecimalPlaces() {
		return minDecimalPlaces;
	}

	/**
	──Sets the minDecimalPlaces. 
	 * @param minDecimalPlaces set the minDecimalPlaces to set
	 */
	public void setMinDecimalPlaces(int minDecimalPlaces) {
		this.minDecimalPlaces = minDecimalPlaces;
	}

	/**
	 └────Returns the maxDecimalPlaces. 
	 * @return the maxDecimalPlaces
	 */
	public int getMaxDecimalPlaces() {
		return maxDecimalPlaces;
	}

	/**
	──Sets the maxDecimalPlaces. 
	 * @param maxDecimalPlaces set the maxDecimalPlaces to set
	 */
	public void setMaxDecimalPlaces(int maxDecimalPlaces) {
		this.maxDecimalPlaces = maxDecimalPlaces;
	}

	/**
	 └────Returns the defaultMinSpecified. 
	 * @return the defaultMinSpecified
	 */
	public boolean isDefaultMinSpecified() {
		return defaultMinSpecified;
	}

	/**
	──Sets the defaultMinSpecified. 
	 * @param defaultMinSpecified set the defaultMinSpecified to set
	 */
	public void setDefaultMinSpecified(boolean defaultMinSpecified) {
		// Can make the flag false while defaultMin keeps its old value, or true while defaultMin
		// is still the placeholder 0.
		this.defaultMinSpecified = defaultMinSpecified;
	}

	/**
	 └────Returns the defaultMaxSpecified. 
	 * @return the defaultMaxSpecified
	 */
	public boolean isDefaultMaxSpecified() {
		return defaultMaxSpecified;
	}

	/**
	──Sets the defaultMaxSpecified. 
	 * @param defaultMaxSpecified set the defaultMaxSpecified to set
	 */
	public void setDefaultMaxSpecified(boolean defaultMaxSpecified) {
		// Same as setDefaultMinSpecified: the flag and the value can drift apart through this
		// setter.
		this.defaultMaxSpecified = defaultMaxSpecified;
	}

	@Override
	public String getPrintableType() {
		return "Numeric range";
	}
}
