/*
 * Mutable holder of macro variable options: base name, output level, list format, quote, delimiter
 * and minimum decimal places. Each setter stores its value as given, and each getter returns it
 * unchanged.
 */
package com.ralnoro.util.macrovar;

public class BaseMacroInfoSource 
				implements MutableMacroVariableListOptionInterface, MacroVariableDecimalValueOptionInterface {

	private String name;
	private int outputLevel;
	private int listFormat;
	private String quote;
	private String delimiter;
	private int minimumDecimalPlaces;
	
	/**
	 * Only the name comes from the caller. Output level starts at 1 and list format at 2, the same
	 * fallback MacroInfoSourceFacade uses. Quote and delimiter stay null and minimum decimal
	 * places stays 0 until set.
	 */
	public BaseMacroInfoSource(String name) {
		this.name = name;
		//reasonable defaults
		outputLevel = 1;
		listFormat = 2;
	}
	
	public String getMacroVariableBaseName() {
		return name;
	}
	
	public void setMacroVariableBaseName(String name) {
		this.name = name;
	}
	
	public int getMacroVariableOutputLevel() {
		return outputLevel;
	}

	public void setMacroVariableOutputLevel(int outputLevel) {
		this.outputLevel = outputLevel;
	}

	public int getMacroVariableListFormat() {
		return listFormat;
	}

	public void setMacroVariableListFormat(int listFormat) {
		this.listFormat = listFormat;
	}

	public String getMacroVariableQuote() {
		return quote;
	}

	public void setMacroVariableQuote(String quote) {
		this.quote = quote;
	}

	public String getMacroVariableListDelimiter() {
		return delimiter;
	}

	public void setMacroVariableListDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}
	
	public int getMinimumDecimalPlaces() {
		return minimumDecimalPlaces;
	}
	
	public void setMinimumDecimalPlaces(int minimumDecimalPlaces) {
		this.minimumDecimalPlaces = minimumDecimalPlaces;
	}
}
