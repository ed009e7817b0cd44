package com.ralnoro.util.macrovar;

/**
 * Each option set here overrides the delegate; a null field means "not set", so the delegate's
 * value or a fixed default is used.
 */
public class MacroInfoSourceFacade implements MacroVariableListOptionInterface, MacroVariableDecimalValueOptionInterface {

	private MacroVariableOptionInterface macroInfoSource;
	private String baseName;
	private String suffix;
	private Integer outputLevel;
	private Integer minimumDecimalPlaces;
	private Integer listFormat;
	private String quote;
	private String delimiter;
	
	//takes the source to delegate to and an optional suffix for the base name
	public MacroInfoSourceFacade(MacroVariableOptionInterface macroInfoSource, String suffix) {
		this.macroInfoSource = macroInfoSource;
		this.suffix = suffix;
	}

	/**
	 * With a plain source, the fallback of 2 matches BaseMacroInfoSource's default list format.
	 */
	public int getMacroVariableListFormat() {
		//if the list format has been explicitly set on the facade,
		//return it, 
		//else delegate to the macroInfoSource if it is a list option interface,
		//else return the default
		if(listFormat != null)
			return listFormat;
		else if (macroInfoSource instanceof MacroVariableListOptionInterface) 
			return ((MacroVariableListOptionInterface)macroInfoSource).getMacroVariableListFormat();
		else 
			return 2;
	}

	public String getMacroVariableQuote() {
		//if the quote has been explicitly set on the facade,
		//return it, 
		//else delegate to the macroInfoSource if it is a list option interface,
		//else return the default
		if(quote != null)
			return quote;
		else if (macroInfoSource instanceof MacroVariableListOptionInterface) {
			return ((MacroVariableListOptionInterface)macroInfoSource).getMacroVariableQuote();
		}
		else {
			return null; // we have no default
		}
	}

	public String getMacroVariableListDelimiter() {
		//if the delimiter has been explicitly set on the facade,
		//return it, 
		//else delegate to the macroInfoSource if it is a list option interface,
		//else return the default
		if(delimiter != null) {
			return delimiter;
		}
		else if (macroInfoSource instanceof MacroVariableListOptionInterface) {
			return ((MacroVariableListOptionInterface)macroInfoSource).getMacroVariableListDelimiter();
		}
		else {
			return null;  // we have no default
		}
	}


	/**
	 * The suffix is appended whether the base name comes from the facade or from the source; e.g.
	 * "X" with suffix "_2" gives "X_2". A null base name with a suffix gives "null_2".
	 */
	public String getMacroVariableBaseName() {
		//if the base name has been explicitly set on the facade,
		//use it, 
		//else delegate to the macroInfoSource
		String tempBaseName = baseName == null ? macroInfoSource.getMacroVariableBaseName() : baseName;
		if (suffix != null)
			return tempBaseName + suffix;
		else 
			return tempBaseName;
	}

	/**
	 * The source must not be null here, because there is no default to fall back to.
	 */
	public int getMacroVariableOutputLevel() {
		//if the output level has been explicitly set on the facade,
		//return it, 
		//else delegate to the macroInfoSource
		if(outputLevel != null)
			return outputLevel;
		else 
			return macroInfoSource.getMacroVariableOutputLevel();
	}
	
	/**
	 * Passing null clears the override and goes back to delegating.
	 */
	public void setMacroVariableOutputLevel(Integer outputLevel) {
		this.outputLevel = outputLevel;
	}

	/**
	 * Falls back to 0 when the source has no decimal option.
	 */
	public int getMinimumDecimalPlaces(){
		//if the minimum decimal places option has been explicitly set on the facade,
		//return it, 
		//else delegate to the macroInfoSource if it is a decimal value option interface,
		//else return the default
		if (minimumDecimalPlaces != null)
			return minimumDecimalPlaces;
		else if (macroInfoSource instanceof MacroVariableDecimalValueOptionInterface) {
			return ((MacroVariableDecimalValueOptionInterface)macroInfoSource).getMinimumDecimalPlaces();
		}
		else
			return 0;
	}
	
	public void setMinimumDecimalPlaces(Integer minumumDecimalPlaces) {
		this.minimumDecimalPlaces = minumumDecimalPlaces;
	}
	
	public void setMacroVariableListFormat(Integer listFormat) {
		this.listFormat = listFormat;
	}

	public void setMacroVariableQuote(String quote) {
		this.quote = quote;
	}

	public void setMacroVariableListDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}
	
	public void setMacroVariableBaseName(String baseName) {
		this.baseName = baseName;
	}
}
