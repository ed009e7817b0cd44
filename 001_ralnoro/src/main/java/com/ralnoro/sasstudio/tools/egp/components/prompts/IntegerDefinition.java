package com.ralnoro.sasstudio.tools.egp.components.prompts;

public class IntegerDefinition extends SimplePromptDefinition {

	boolean selectionOrdered = false;
	
	/**
	 * Limits are text; an empty string means none is given, and nothing checks that they are
	 * integers.
	 */
	String max = "";
	
	String min = "";

    StaticValueProvider staticValueProvider = null;
    
    PromptColumnValueProvider promptColumnValueProvider = null;
    
    /**
     * The field and accessor names are spelled "supporte"; code that looks accessors up by name
     * must use this spelling, not the one in DoubleDefinition.
     */
    SupportedSpecialValues supporteSpecialValues = new SupportedSpecialValues();
    
    /**
     * Defaults to true, as in the other simple numeric prompts.
     */
    boolean allowUserValues = true;		//boolean
    


	public IntegerDefinition() {
		super.setDefinitionType("Integer");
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
	 └────Returns the supporteSpecialValues. 
	 * @return the supporteSpecialValues
	 */
	public SupportedSpecialValues getSupporteSpecialValues() {
		return supporteSpecialValues;
	}

	/**
	──Sets the supporteSpecialValues. 
	 * @param supporteSpecialValues set the supporteSpecialValues to set
	 */
	public void setSupporteSpecialValues(
			SupportedSpecialValues supporteSpecialValues) {
		this.supporteSpecialValues = supporteSpecialValues;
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
		return "Numeric - Integer";
	}
}
