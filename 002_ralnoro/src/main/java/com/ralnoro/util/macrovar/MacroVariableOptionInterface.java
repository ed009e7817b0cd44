package com.ralnoro.util.macrovar;

/**
 * The options of a macro variable a value is written to: its base name and output level.
 */
public interface MacroVariableOptionInterface {

	public String getMacroVariableBaseName();

	/**
	 * The output level is an int code whose values are not defined here.
	 */
	public int getMacroVariableOutputLevel();
}
