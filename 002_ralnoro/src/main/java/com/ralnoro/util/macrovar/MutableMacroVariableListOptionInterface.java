package com.ralnoro.util.macrovar;

/**
 * List options of a macro variable that can be changed.
 */
public interface MutableMacroVariableListOptionInterface extends MacroVariableListOptionInterface {

	/**
	 * There is one setter for each getter of the list options, including the two inherited from
	 * MacroVariableOptionInterface.
	 */
	public void setMacroVariableBaseName(String name);

	public void setMacroVariableOutputLevel(int outputLevel);

	public void setMacroVariableListFormat(int listFormat);

	public void setMacroVariableQuote(String quote);

	public void setMacroVariableListDelimiter(String delimiter);
}
