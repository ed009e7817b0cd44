/*
 * Represents an export task, marked TASK_CONVERTED_TO_CODE_NODE at construction, whose settings
 * live in an inner ExportTask created with each element. ExportTask groups the output file
 * identity (type, path name, default extension, name and path, and an overwrite flag) with the
 * data set properties (location type, description and a column label flag). Every member is a
 * plain field behind a getter and setter with no checks. The location type starts as "Local" and
 * the other strings start empty.
 */
package com.ralnoro.sasstudio.tools.egp.components.elements;

public class ExportTaskElement extends BaseSubmitableElement {

	public ExportTaskElement() {
		super.setNodeStatus(NodeStatus.TASK_CONVERTED_TO_CODE_NODE);
	}

	/**
	 * Package-private and created along with the element, so getExportTask is non-null unless
	 * setExportTask is given null.
	 */
	ExportTask exportTask = new ExportTask();

	public ExportTask getExportTask() {
		return exportTask;
	}

	public void setExportTask(ExportTask exportTask) {
		this.exportTask = exportTask;
	}

	/**
	 * An inner class, not a static one, so a new instance needs an enclosing element, as in
	 * element.new ExportTask().
	 */
	public class ExportTask {
		String exportElementId = "";
		//
		// ExportFile identity properties
		//
		String outputFileType = "";
		String outputFilePathname = "";
		String defaultFileExt = "";
		String defaultFileName = "";
		String defaultFilePath = "";
		/**
		 * Defaults true, while useColumnLabels defaults false.
		 */
		boolean overwriteExistingOutput = true;

		//
		// Export data set properties
		//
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

	}/*
	 * end of public class ExportTask
	 */

}/*
 * end of public class ExportTaskElement extends BaseSubmitableElement
 */
