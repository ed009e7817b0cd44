package com.ralnoro.util.macrovar;

/**
 * The option of a macro variable holding a decimal value: the fewest decimal places written.
 */
public interface MacroVariableDecimalValueOptionInterface {

	/**
	 * This does not extend MacroVariableOptionInterface, unlike the list option interface.
	 */
	public int getMinimumDecimalPlaces();
}
