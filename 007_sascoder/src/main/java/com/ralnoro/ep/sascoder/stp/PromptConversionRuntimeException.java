package com.ralnoro.ep.sascoder.stp;

/**
 * Thrown when a stored process prompt cannot be turned into a task element.
 */
public class PromptConversionRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so callers converting prompts need not declare it.
	 */
	public PromptConversionRuntimeException(String message) {
		super(message);
	}
}
