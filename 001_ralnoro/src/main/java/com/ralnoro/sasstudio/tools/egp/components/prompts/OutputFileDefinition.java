/*
 * Describes an output file prompt; its printable type reads the inherited fileSelectionMode field
 * directly and reports a directory when the mode is "2".
 */
package com.ralnoro.sasstudio.tools.egp.components.prompts;

public class OutputFileDefinition extends FileDefinition {

	public OutputFileDefinition() {
		super();
		super.setDefinitionType("Output File");
	}

	@Override
	public String getPrintableType() {
		// selection mode "2" selects a directory
		if(fileSelectionMode.equalsIgnoreCase("2")) return "Output directory";
		return "Output file";
	}

}
