package com.ralnoro.sasstudio.tools.egp.components.prompts;

public class DoubleDefinition extends SimplePromptDefinition{

	boolean selectionOrdered = false;
	
	/**
	 * Limits are kept as text; an empty string means no limit, and nothing here parses them as
	 * numbers.
	 */
	String max = "";
	
	String min = "";
	
	/**
	 * -1 means the decimal-place bound was not given; no check keeps min at or below max.
	 */
	private int minDecimalPlaces = -1;
    private int maxDecimalPlaces = -1;
    
    StaticValueProvider staticValueProvider = null;
    
    PromptColumnValueProvider promptColumnValueProvider = null;
    
    /**
     * Created eagerly so the getter does not return null by default.
     */
    SupportedSpecialValues supportedSpecialValues = new SupportedSpecialValues();
    
    /**
     * Defaults to true, allowing values outside any list until turned off.
     */
    boolean allowUserValues = true;		//boolean
    

    /**
     * Registers the definition type as "Double", while the printable type is "Numeric".
     */
    public DoubleDefinition() {
    	super.setDefinitionType("Double");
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
	
	@Override
	public String getPrintableType() {
		return "Numeric";
	}
}
