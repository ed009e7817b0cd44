/*
 * Text input option that adds width, required, missingMessage and promptMessage attributes between
 * the base start and end blocks, each only when set. The two messages go through escapeXml, so
 * quotes or angle brackets in them cannot break the attribute, while width is written unchanged.
 */
package com.ralnoro.ep.sascoder.ctm.meta;

import org.apache.commons.lang.StringEscapeUtils;

public class InputText extends CTMOption
{
	protected String missingMessage;
	protected String promptMessage;
	public InputText()
	{
		typeName = "inputtext";
	}
	public String renderOption()
	{
		StringBuffer text = new StringBuffer();
		text.append(this.renderStartBlock());
		if(width!=null)
		{
			text.append("width=\""+width+"\" ");
		}
		if(required)
		{
			text.append("required=\""+required+"\" ");
		}
		// The attribute names here are missingMessage and promptMessage; NumberText writes fields
		// of these names as missingMsg and promptMsg instead.
		if(missingMessage!=null)
		{
			text.append("missingMessage=\""+StringEscapeUtils.escapeXml(missingMessage)+"\" ");
		}
		if(promptMessage!=null)
		{
			text.append("promptMessage=\""+StringEscapeUtils.escapeXml(promptMessage)+"\" ");
		}
		text.append(this.renderEndBlock());
		return text.toString();
	}
	/**
	 * @return Returns the missingMessage.
	 */
	public String getMissingMessage()
	{
		return missingMessage;
	}
	/**
	 * @param missingMessage The missingMessage to set.
	 */
	public void setMissingMessage(String missingMessage)
	{
		this.missingMessage = missingMessage;
	}

	/**
	 * @return Returns the promptMessage.
	 */
	public String getPromptMessage()
	{
		return promptMessage;
	}
	/**
	 * @param promptMessage The promptMessage to set.
	 */
	public void setPromptMessage(String promptMessage)
	{
		this.promptMessage = promptMessage;
	}

}
