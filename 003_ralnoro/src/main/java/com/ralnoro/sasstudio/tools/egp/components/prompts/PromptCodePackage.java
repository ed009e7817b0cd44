package com.ralnoro.sasstudio.tools.egp.components.prompts;

/**
 * The code generated for all prompts of a step; cleanupNeeded tells whether it defines macro
 * variables that must be deleted after the step.
 */
public class PromptCodePackage {

	String code = "";
	/**
	 * Starts false and stays so unless a prompt's code needs cleanup.
	 */
	boolean cleanupNeeded = false;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isCleanupNeeded() {
		return cleanupNeeded;
	}

	public void setCleanupNeeded(boolean cleanupNeeded) {
		this.cleanupNeeded = cleanupNeeded;
	}
}
