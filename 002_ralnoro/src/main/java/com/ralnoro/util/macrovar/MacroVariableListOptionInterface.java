package com.ralnoro.util.macrovar;

/**
 * The options of a macro variable that holds a list of values: its list format, quote and delimiter.
 */
public interface MacroVariableListOptionInterface extends MacroVariableOptionInterface {

	/**
	 * The format is an int code whose values are not defined here.
	 */
	public int getMacroVariableListFormat();

	public String getMacroVariableQuote();

	public String getMacroVariableListDelimiter();
}
