/*
 * Records an export step. The element is marked TASK_CONVERTED_TO_CODE_NODE at construction and
 * carries a flag for being eliminated from the flow. It also owns a nested record of export
 * settings such as target file type, path, default name, extension and location. The nested record
 * is created along with the element, so getExportTask returns a non-null object unless a caller
 * stores null.
 */
package com.ralnoro.sasstudio.tools.egp.components.elements;

public class ExportTaskElement extends BaseSubmitableElement 
{
	public ExportTaskElement(){
		super.setNodeStatus(NodeStatus.TASK_CONVERTED_TO_CODE_NODE);
	}
	
	/**
	 * Starts false; only the setter below changes it.
	 */
	boolean eliminatedFromFlow=false;

	
	/**
	 * ExportTask is a non-static inner class, so it can only be created through an enclosing
	 * ExportTaskElement; this field holds the one made for this element.
	 */
	ExportTask exportTask = new ExportTask();

	public ExportTask getExportTask() {
		return exportTask;
	}

	public void setExportTask(ExportTask exportTask) {
		this.exportTask = exportTask;
	}

	public class ExportTask
	{
		String exportElementId = "";
		String outputFileType = "";
		String outputFilePathname = "";
		String defaultFileExt = "";
		String defaultFileName = "";
		String defaultFilePath = "";
		/**
		 * Starts true, so output is overwritten unless a caller turns it off.
		 */
		boolean overwriteExistingOutput = true;
		/**
		 * Unlike the other strings in this record, which start empty, the location type starts as
		 * "Local".
		 */
		String defaultLocationType = "Local";
		String exportDescription = "";
		boolean useColumnLabels = false;
		
		public String getExportElementId() {
			return exportElementId;
		}
		public void setExportElementId(String exportElementId) {
			this.exportElementId = exportElementId;
		}
		public String getOutputFileType() {
			return outputFileType;
		}
		public void setOutputFileType(String outputFileType) {
			this.outputFileType = outputFileType;
		}
		public String getOutputFilePathname() {
			return outputFilePathname;
		}
		public void setOutputFilePathname(String outputFilePathname) {
			this.outputFilePathname = outputFilePathname;
		}
		public String getDefaultFileExt() {
			return defaultFileExt;
		}
		public void setDefaultFileExt(String defaultFileExt) {
			this.defaultFileExt = defaultFileExt;
		}
		public String getDefaultFileName() {
			return defaultFileName;
		}
		public void setDefaultFileName(String defaultFileName) {
			this.defaultFileName = defaultFileName;
		}
		public String getDefaultFilePath() {
			return defaultFilePath;
		}
		public void setDefaultFilePath(String defaultFilePath) {
			this.defaultFilePath = defaultFilePath;
		}
		public boolean isOverwriteExistingOutput() {
			return overwriteExistingOutput;
		}
		public void setOverwriteExistingOutput(boolean overwriteExistingOutput) {
			this.overwriteExistingOutput = overwriteExistingOutput;
		}
		public String getDefaultLocationType() {
			return defaultLocationType;
		}
		public void setDefaultLocationType(String defaultLocationType) {
			this.defaultLocationType = defaultLocationType;
		}
		public String getExportDescription() {
			return exportDescription;
		}
		public void setExportDescription(String exportDescription) {
			this.exportDescription = exportDescription;
		}
		public boolean isUseColumnLabels() {
			return useColumnLabels;
		}
		public void setUseColumnLabels(boolean useColumnLabels) {
			this.useColumnLabels = useColumnLabels;
		}
	}	
	public boolean isEliminatedFromFlow() {
		return eliminatedFromFlow;
	}
	public void setEliminatedFromFlow(boolean eliminatedFromFlow) {
		this.eliminatedFromFlow = eliminatedFromFlow;
	}
}
