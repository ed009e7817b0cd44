package com.ralnoro.ep.sascoder.ctm.meta;

/**
 * Unset fields are omitted: discreteValues only when positive, showButtons only when true.
 */
public class Slider extends CTMOption
{
	private int discreteValues;
	private String maxValue;
	private String minValue;
	private boolean showButtons;

	/**
	 * @return Returns the discreteValues.
	 */
	public int getDiscreteValues()
	{
		return discreteValues;
	}

	/**
	 * @param discreteValues
	 *            The discreteValues to set.
	 */
	public void setDiscreteValues(int discreteValues)
	{
		this.discreteValues = discreteValues;
	}

	/**
	 * @return Returns the maxValue.
	 */
	public String getMaxValue()
	{
		return maxValue;
	}

	/**
	 * @param maxValue
	 *            The maxValue to set.
	 */
	public void setMaxValue(String maxValue)
	{
		this.maxValue = maxValue;
	}

	/**
	 * @return Returns the minValue.
	 */
	public String getMinValue()
	{
		return minValue;
	}

	/**
	 * @param minValue
	 *            The minValue to set.
	 */
	public void setMinValue(String minValue)
	{
		this.minValue = minValue;
	}

	/**
	 * @return Returns the showButtons.
	 */
	public boolean isShowButtons()
	{
		return showButtons;
	}

	/**
	 * @param showButtons
	 *            The showButtons to set.
	 */
	public void setShowButtons(boolean showButtons)
	{
		this.showButtons = showButtons;
	}

	public Slider()
	{
		typeName = "slider";
	}

	/**
	 * Width and required are never written for a slider even though the base class holds them.
	 */
	public String renderOption()
	{
		StringBuffer text = new StringBuffer();
		text.append(this.renderStartBlock());
		if (discreteValues > 0)
		{
			text.append("discreteValues=\"" + discreteValues + "\" ");
		}
		if (maxValue != null)
		{
			text.append("maxValue=\"" + maxValue + "\" ");
		}
		if (minValue != null)
		{
			text.append("minValue=\"" + minValue + "\" ");
		}
		if (showButtons)
		{
			text.append("showButtons=\"" + showButtons + "\" ");
		}

		text.append(this.renderEndBlock());
		return text.toString();
	}
}
