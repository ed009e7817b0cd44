/*
 * Holds the submission state shared by element subclasses that run as steps: input ids, target
 * server and type, parameter text, submit option flags, error and warning flags, expected output
 * data, the JobRecipe with its code, log and output ids, and prompt preamble and postamble code.
 * Every member is a plain field behind a getter and setter with no checks. No field updates
 * another, so the setters may be called in any order. Strings start empty, the two vectors start
 * null and jobRecipe starts as a new instance.
 */
package com.ralnoro.sasstudio.tools.egp.components.elements;

import com.ralnoro.sasstudio.tools.egp.components.DataDescriptor;

import java.util.Vector;

public class BaseSubmitableElement extends BaseElement {

	/**
	 * Starts null rather than empty, so callers must test for null before iterating. The setter
	 * keeps the vector reference it is given, so later changes to that vector show up here.
	 */
	private Vector<String> inputIds = null;

	public Vector<String> getInputIds() {
		return inputIds;
	}

	public void setInputIds(Vector<String> inputIds) {
		this.inputIds = inputIds;
	}

	// subclass of BaseSubmitableElement can simply leave it as default if not
	// used
	private boolean hasSerializationError = false;

	public boolean isHasSerializationError() {
		return hasSerializationError;
	}

	public void setHasSerializationError(boolean hasSerializationError) {
		this.hasSerializationError = hasSerializationError;
	}

	private String type = "";

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	// submitableElement can simply leave server as "" if not used
	private String server = "";

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	/**
	 * This flag is separate from hasSerializationError and hasWarning, and setting one leaves the
	 * others as they were.
	 */
	private boolean hasError = false;

	public boolean isHasError() {
		return hasError;
	}

	public void setHasError(boolean hasError) {
		this.hasError = hasError;
	}

	private boolean hasWarning = false;

	public boolean isHasWarning() {
		return hasWarning;
	}

	public void setHasWarning(boolean hasWarning) {
		this.hasWarning = hasWarning;
	}

	/**
	 * Also null until set, unlike the text fields, which start as empty strings.
	 */
	private Vector<DataDescriptor> expectedOutputDataList = null;

	public Vector<DataDescriptor> getExpectedOutputDataList() {
		return expectedOutputDataList;
	}

	public void setExpectedOutputDataList(Vector<DataDescriptor> expectedOutputDataList) {
		this.expectedOutputDataList = expectedOutputDataList;
	}

	private String parameters = "";

	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

	/**
	 * Defaults true, as does queueSubmitsForServer, while submitToGrid defaults false.
	 */
	private boolean useProjectSubmitOptions = true;

	public boolean isUseProjectSubmitOptions() {
		return useProjectSubmitOptions;
	}

	public void setUseProjectSubmitOptions(boolean useProjectSubmitOptions) {
		this.useProjectSubmitOptions = useProjectSubmitOptions;
	}

	private boolean submitToGrid = false;

	public boolean isSubmitToGrid() {
		return submitToGrid;
	}

	public void setSubmitToGrid(boolean submitToGrid) {
		this.submitToGrid = submitToGrid;
	}

	private boolean queueSubmitsForServer = true;

	public boolean isQueueSubmitsForServer() {
		return queueSubmitsForServer;
	}

	public void setQueueSubmitsForServer(boolean queueSubmitsForServer) {
		this.queueSubmitsForServer = queueSubmitsForServer;
	}

	// stores codeId, logId and data references of the step
	private JobRecipe jobRecipe = new JobRecipe();

	/**
	 * Non-null from construction because the field starts as a new JobRecipe, unless setJobRecipe
	 * is given null.
	 */
	public JobRecipe getJobRecipe() {
		return jobRecipe;
	}

	public void setJobRecipe(JobRecipe jobRecipe) {
		this.jobRecipe = jobRecipe;
	}

	private String promptPreambleCode = "";

	public String getPromptPreambleCode() {
		return promptPreambleCode;
	}

	public void setPromptPreambleCode(String promptPreambleCode) {
		this.promptPreambleCode = promptPreambleCode;
	}

	private String promptPostambleCode = "";

	public String getPromptPostambleCode() {
		return promptPostambleCode;
	}

	public void setPromptPostambleCode(String promptPostambleCode) {
		this.promptPostambleCode = promptPostambleCode;
	}

}/*
 * END public class BaseSubmitableElement extends BaseElement
 */
