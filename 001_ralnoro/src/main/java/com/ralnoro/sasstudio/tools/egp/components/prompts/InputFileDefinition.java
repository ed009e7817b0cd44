/*
 * Describes an input file prompt whose printable type reports a directory or a file, depending on
 * the selection mode inherited from FileDefinition.
 */
package com.ralnoro.sasstudio.tools.egp.components.prompts;

public class InputFileDefinition extends FileDefinition {

	public InputFileDefinition() {
		super();
		super.setDefinitionType("Input File");
	}

	@Override
	public String getPrintableType() {
		// Every mode other than "2" yields "Input file".
		String fileSelectionMode = this.getFileSelectionMode();
		// selection mode "2" selects a directory
		if(fileSelectionMode.equalsIgnoreCase("2")) return "Input directory";
		return "Input file";
	}
}
