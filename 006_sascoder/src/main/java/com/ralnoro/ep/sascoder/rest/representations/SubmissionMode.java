/*
 * Selects synchronous execution or execution on an interactive workspace.
 */
package com.ralnoro.ep.sascoder.rest.representations;

public enum SubmissionMode {
	SYNC, 
	INTERACTIVE
}
